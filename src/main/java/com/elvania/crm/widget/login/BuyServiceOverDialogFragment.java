/*
 * Shows a centered dialog telling a tenant's user that the service is about to expire or has
 * already expired. An integer type chooses both the message text and which buttons are visible.
 * Callers must call setLoginAndTenant and setType before the view is created, because onCreateView
 * reads both to lay out the buttons and to build the HTML tip from the tenant's service name, end
 * time and remaining days. Any button tap reports onChecked(1, true) to the optional listener. The
 * logout button also clears stored preferences and goes to login through MainApplication.
 */
package com.elvania.crm.widget.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.tenant.RenewCallTimeActivity;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;

public class BuyServiceOverDialogFragment extends DialogFragment implements View.OnClickListener {
    private Login login;

    private Tenant tenant;

    private OnPreCheckListener onPreCheckListener;

    private TextView tvTip;

    private View bottomLayout;

    private Button btnBuy;

    private Button btnKnow;

    private Button btnLogout;

    // 管理员服务到期七天前提示
    public static final int TYPE_MANGER_BUY_7DAY = 1;

    // 管理员服务到期提示
    public static final int TYPE_MANGER_BUY_OVER = 2;

    // 非管理员服务到期七天前提示
    public static final int TYPE_NOT_MANGER_BUY_7DAY = 3;

    // 非管理员服务到期提示
    public static final int TYPE_NOT_MANGER_BUY_OVER = 4;

    // 服务正常使用
    public static final int TYPE_SERVICE_NORMAL = 5;

    /**
     * -1 matches none of the type constants, so until setType is called no tip text is built and
     * no branch of dealBottooLayoutView applies.
     */
    private int type = -1;

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

    public void setLoginAndTenant(Login login, Tenant tenant) {
        this.login = login;
        this.tenant = tenant;
    }

    /**
     * 
     * @param type {@link #TYPE_MANGER_BUY_7DAY}, {@link #TYPE_MANGER_BUY_OVER},
     *        {@link #TYPE_NOT_MANGER_BUY_7DAY}, {@link #TYPE_NOT_MANGER_BUY_OVER} or
     *        {@link #TYPE_SERVICE_NORMAL}
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_service_over, null, false);
        tvTip = (TextView) view.findViewById(R.id.tv_buy_service_over_tip);
        bottomLayout = view.findViewById(R.id.layout_buy_service_over_bottom);
        btnBuy = (Button) view.findViewById(R.id.btn_buy_service_over_buy);
        btnKnow = (Button) view.findViewById(R.id.btn_buy_service_over_know);
        btnLogout = (Button) view.findViewById(R.id.btn_buy_service_logout);
        btnBuy.setOnClickListener(this);
        btnKnow.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        // Reads type to choose button visibility, so setType has to be called before the view is
        // created.
        dealBottooLayoutView();
        // This runs after dealBottooLayoutView, so the buy button ends up hidden whatever the
        // type.
        btnBuy.setVisibility(View.GONE);

        String tipContent = getTipContent();
        // The tip is HTML so font tags can color the service name and date fields. An unmatched
        // type gives an empty string, which renders as no text.
        tvTip.setText(Html.fromHtml(tipContent));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // Four fifths of the display width; for a 1080-pixel display that is 1080/5*4 = 864. The
        // height wraps the content.
        window.setLayout((getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
       // For TYPE_MANGER_BUY_OVER a tap does not close the dialog, and with that type only the
       // logout button is visible. Every other type closes first and then runs the branch.
       if(type != TYPE_MANGER_BUY_OVER) {
           dismiss();
       }
        switch (v.getId()) {
        case R.id.btn_buy_service_over_buy: {
            // 跳转到续费页面
            Intent intent = new Intent(getActivity(), RenewCallTimeActivity.class);
            // Passes the type so the renewal screen knows which case opened it. The activity
            // starts the intent, so result code 1001 goes to the activity's onActivityResult, not
            // to this fragment's.
            intent.putExtra("type", type);
            getActivity().startActivityForResult(intent, 1001);
            break;
        }
        case R.id.btn_buy_service_over_know: {
            break;
        }
        case R.id.btn_buy_service_logout: {
            // After clearing, control falls into default and then still reaches the listener call
            // below.
            MainApplication.getInstance().clearPrefercesAndforwardLogin(getActivity());
        }
        default:
            break;
        }
        // Every button, logout included, reports the same onChecked(1, true), so these arguments
        // don't tell the listener which button was pressed.
        if (onPreCheckListener != null) {
            onPreCheckListener.onChecked(1, true);
        }
    }

    /**
     * Builds one of four HTML messages: manager or non-manager, each before or after expiry.
     * TYPE_SERVICE_NORMAL and unknown types return an empty string. The day shown is the parsed
     * day plus one, and the hour is always 0, so a day field of 15 displays as 16. The two
     * before-expiry texts also show the remaining days as availableDays + 1, so 6 shows as 7.
     */
    private String getTipContent() {
        int availableDays = tenant.getServiceDaysAvailable();
        String servicename = tenant.getServicesname();
        String content = "";
        switch (type) {
            // Manager, before expiry: the text asks the reader to renew and shows the remaining
            // days.
            case TYPE_MANGER_BUY_7DAY: {
                // 服务到期前7天提示
                String dateTime[] = getDate(tenant.getEndTime());
                content = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的["
                        + "<font color=\"#2A99E3\">" + servicename
                        + "</font>"
                        + "]企业账号将于"
                        + "<font color=\"#2A99E3\">" + dateTime[0] + "</font>"
                        + "年"
                        + "<font color=\"#2A99E3\">" + dateTime[1] + "</font>"
                        + "月"
                        + "<font color=\"#2A99E3\">" + (Integer.parseInt(dateTime[2]) + 1) + "</font>"
                        + "日"
                        + "<font color=\"#2A99E3\">" + 0 + "</font>"
                        + "时到期，截止目前仅剩"
                        + "<font color=\"#2A99E3\">" + (availableDays + 1) + "</font>"
                        + "天。请及时续费，以免影响工作的正常开展。咨询服务热线："
                        + "<font color =\"#2A99E3\">0000-00000000"
                        + "</font>。"
                        + "</body></html>";
                break;
            }
            // Manager, expired: same date fields, no remaining-day count, and it points to the
            // customer-service line.
            case TYPE_MANGER_BUY_OVER: {
                // 服务已到期提示
                String dateTime[] = getDate(tenant.getEndTime());
                content = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的["
                        + "<font color=\"#2A99E3\">" + servicename
                        + "</font>"
                        + "]企业账号已于"
                        + "<font color=\"#2A99E3\">" + dateTime[0] + "</font>"
                        + "年"
                        + "<font color=\"#2A99E3\">" + dateTime[1] + "</font>"
                        + "月"
                        + "<font color=\"#2A99E3\">" + (Integer.parseInt(dateTime[2]) + 1) + "</font>"
                        + "日"
                        + "<font color=\"#2A99E3\">" + 0 + "</font>"
                        + "时到期，请联系公司相关负责人及时续费，以免影响工作的正常开展。人工客服热线："
                        + "<font color =\"#2A99E3\">0000-00000000"
                        + "</font>。"
                        + "</body></html>";
                break;
            }
            // Non-manager, before expiry: shows the remaining days but asks the reader to contact
            // the company's responsible person rather than renew.
            case TYPE_NOT_MANGER_BUY_7DAY: {
                String dateTime[] = getDate(tenant.getEndTime());
                content = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的["
                        + "<font color=\"#2A99E3\">" + servicename
                        + "</font>"
                        + "]企业账号将于"
                        + "<font color=\"#2A99E3\">" + dateTime[0] + "</font>"
                        + "年"
                        + "<font color=\"#2A99E3\">" + dateTime[1] + "</font>"
                        + "月"
                        + "<font color=\"#2A99E3\">" + (Integer.parseInt(dateTime[2]) + 1) + "</font>"
                        + "日"
                        + "<font color=\"#2A99E3\">" + 0 + "</font>"
                        + "时到期，截止目前仅剩"
                        + "<font color=\"#2A99E3\">" + (availableDays + 1) + "</font>"
                        + "天。请联系公司相关负责人及时续费，以免影响工作的正常开展。咨询服务热线："
                        + "<font color =\"#2A99E3\">0000-00000000"
                        + "</font>。"
                        + "</body></html>";
                break;
            }
            // Non-manager, expired: same wording as the manager-expired text.
            case TYPE_NOT_MANGER_BUY_OVER: {
                String dateTime[] = getDate(tenant.getEndTime());
                content = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的["
                        + "<font color=\"#2A99E3\">" + servicename
                        + "</font>"
                        + "]企业账号已于"
                        + "<font color=\"#2A99E3\">" + dateTime[0] + "</font>"
                        + "年"
                        + "<font color=\"#2A99E3\">" + dateTime[1] + "</font>"
                        + "月"
                        + "<font color=\"#2A99E3\">" + (Integer.parseInt(dateTime[2]) + 1) + "</font>"
                        + "日"
                        + "<font color=\"#2A99E3\">" + 0 + "</font>"
                        + "时到期，请联系公司相关负责人及时续费，以免影响工作的正常开展。人工客服热线："
                        + "<font color =\"#2A99E3\">0000-00000000"
                        + "</font>。"
                        + "</body></html>";
                break;
            }
            default:break;
        }

        return content;
    }

    /**
     * Splits a timestamp by fixed positions: characters 0-3 are the year, 5-6 the month, 8-9 the
     * day and 11-12 the hour. It expects a yyyy-MM-dd HH layout with one-character separators.
     * Null, empty, or 14-or-fewer-character input returns an array of four nulls.
     */
    private String[] getDate(String s) {
        String dateTime[] = new String[4];
        if (!StringUtils.hasLength(s) || s.length() <= 14) {
            return dateTime;
        }
        dateTime[0] = s.substring(0, 4);
        dateTime[1] = s.substring(5, 7);
        dateTime[2] = s.substring(8, 10);
        dateTime[3] = s.substring(11,13);

        return dateTime;
    }
    
    /**
     * 处理底部按钮样式
     */
    private void dealBottooLayoutView() {
        // Only the three branches here change visibility, so TYPE_MANGER_BUY_7DAY and
        // TYPE_SERVICE_NORMAL keep the layout's defaults. For an expired manager, only logout
        // stays visible.
        if(type == TYPE_MANGER_BUY_OVER) {
            btnBuy.setVisibility(View.GONE);
            btnKnow.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        } else if(type == TYPE_NOT_MANGER_BUY_7DAY) {
            // Non-manager, before expiry: the know button stays so the dialog can be closed.
            btnBuy.setVisibility(View.GONE);
        } else if(type == TYPE_NOT_MANGER_BUY_OVER) {
            // Non-manager, expired: like the manager-expired case, only logout stays visible.
            btnKnow.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        }
        
    }

}
