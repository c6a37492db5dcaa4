/*
 * Shows a dialog warning how many trial service days are left, taking the count from the tenant
 * and choosing the wording by whether the current user is an admin. A caller must hand over the
 * login and tenant with setLoginAndTenant before the view is built, because onCreateView reads the
 * tenant right away. The dialog has no title bar, takes four fifths of the screen width and is
 * centred on a transparent background. A click on the close button dismisses it and then reports
 * onChecked(1, true) to the optional pre-check listener.
 */
package com.elvania.crm.widget.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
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
import com.elvania.crm.util.DataUtils;

public class ProUserTimeAlertDialogFragment extends DialogFragment implements View.OnClickListener{

    private Button closeBtn;
    private Button goProBtn;
    private TextView goFreeBtn;

    private TextView adminTips1Tv;
    private TextView adminTips2Tv;
    private TextView adminTips3Tv;
    private TextView adminTips4Tv;

    /**
     * Optional; when null, closing the dialog notifies no one.
     */
    private OnPreCheckListener onPreCheckListener;

    private Login login;
    private Tenant tenant;

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

    /**
     * Must run before the dialog is shown: onCreateView calls tenant.getServiceDaysAvailable(), so
     * a null tenant there throws a NullPointerException.
     */
    public void setLoginAndTenant(Login login, Tenant tenant) {
        this.login = login;
        this.tenant = tenant;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so the size comes from the window layout set in
            // onActivityCreated.
            View view = inflater.inflate(R.layout.fragment_pro_version_time, null, false);
            closeBtn = (Button) view.findViewById(R.id.time_pro_dialog_close);
            closeBtn.setOnClickListener(this);
            adminTips1Tv = (TextView) view.findViewById(R.id.tv_admin_tips_1);
            // Admins get a message asking them to buy in time, and other users get one asking them
            // to contact the person in charge; both embed the remaining day count.
            adminTips1Tv.setText(DataUtils.isAdmin() ? "　　您的智销云体验时间只剩"+tenant.getServiceDaysAvailable()+"天了，请及时购买，以免影响工作的正常开展。咨询服务热线：0000-00000000"
                    : "　　贵公司的智销云体验时间只剩"+tenant.getServiceDaysAvailable()+"天了，请联系公司相关负责人及时购买，以免影响工作的正常开展。咨询服务热线：0000-00000000");
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog content is set, which is why it
        // is done here on the fresh dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // Integer math divides first and then multiplies: a 1080 px wide display gives 1080 / 5 *
        // 4 = 864 px, and 1079 gives 215 * 4 = 860.
        window.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is given this listener, so every click dismisses the dialog and
        // then reports (1, true).
        dismiss();
        switch (view.getId()){
            case R.id.time_pro_dialog_close :
                break;
        }
        if(onPreCheckListener != null) {
            onPreCheckListener.onChecked(1, true);
        }
    }
}
