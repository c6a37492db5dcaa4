/*
 * Shows a centered, untitled dialog telling the user that a tenant's service has ended. The text
 * is HTML built from the tenant's service name and end time, and the dialog has one control that
 * logs out. setLoginAndTenant must be called before the view is created, because onCreateView
 * calls setTips, which reads the tenant. getDate cuts the end time into fields by fixed positions,
 * the same way as in BuyServiceOverDialogFragment. Tapping the logout control dismisses the
 * dialog, clears stored preferences and goes to login through MainApplication.
 */
package com.elvania.crm.widget.login;

import android.app.Dialog;
import android.app.DialogFragment;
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
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;

public class ProExperenceOverAlertDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView closeBtn;

    private TextView goFreeBtn;

    private TextView adminTips0Tv;

    private TextView adminTips2Tv;

    private TextView tvTips;

    private Button goProBtn;

    private Login login;

    private Tenant tenant;

    public void setLoginAndTenant(Login login,Tenant tenant){
        this.login = login;
        this.tenant = tenant;
    }

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

    private OnPreCheckListener onPreCheckListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_experence_over, null, false);

        // The field named closeBtn holds the view with the logout id, so a tap on it takes the
        // logout branch in onClick.
        closeBtn = (TextView) view.findViewById(R.id.btn_buy_service_logout);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
        setTips();
        closeBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Shows the service name and the end date with the day plus one and hour 0, so a day field of
     * 15 displays as 16. Unlike the before-expiry messages in BuyServiceOverDialogFragment, no
     * remaining-day count appears.
     */
    private void setTips() {
        tenant.getServiceDaysAvailable();
        String servicename = tenant.getServicesname();
        String content = "";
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
                + "时到期，请联系公司相关负责人及时购买，以免影响工作的正常开展。人工客服热线："
                + "<font color =\"#2A99E3\">0000-00000000"
                + "</font>。"
                + "</body></html>";

        // Html.fromHtml turns the font tags into colored spans.
        tvTips.setText(Html.fromHtml(content));
    }

    /**
     * Characters 0-3, 5-6, 8-9 and 11-12 become the year, month, day and hour. Null, empty, or
     * 14-or-fewer-character input returns four nulls.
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
        // Dismisses first, so the dialog closes whatever was tapped.
        dismiss();
        switch (v.getId()){
            case  R.id.btn_buy_service_logout:{
                // Unlike BuyServiceOverDialogFragment, the logout branch here does not notify
                // onPreCheckListener.
                MainApplication.getInstance().clearPrefercesAndforwardLogin(getActivity());
                break;
            }
            default:{
                // Only ids other than the logout one reach the listener, with the same
                // onChecked(1, true) the other dialogs send.
                if(onPreCheckListener != null) {
                    onPreCheckListener.onChecked(1,true);
                }
                break;
            }
        }

    }
}
