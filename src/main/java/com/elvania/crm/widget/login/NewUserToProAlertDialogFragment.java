/*
 * Shows a centered, untitled dialog whose close control dismisses it and then reports onChecked(1,
 * true) to an optional listener. Callers can pass login and tenant data and the listener through
 * the setters before showing it. In onCreateView only the close view is looked up and wired; the
 * rest of the layout is shown as inflated.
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

public class NewUserToProAlertDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView closeBtn;

    private TextView goFreeBtn;

    private Button goProBtn;

    private Login login;

    private Tenant tenant;

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

    private OnPreCheckListener onPreCheckListener;

    public void setLoginAndTenant(Login login,Tenant tenant){
        this.login = login;
        this.tenant = tenant;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_go_pro_version, null, false);
        closeBtn = (TextView) view.findViewById(R.id.go_pro_dialog_close);
        closeBtn.setOnClickListener(this);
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
        // Four fifths of the display width, with the height wrapping the content, as in the other
        // dialogs in this package.
        window.setLayout((getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the switch, so every tap closes the dialog. No case in the switch does
        // more, and the listener is told afterwards.
        dismiss();
        switch (v.getId()){
            case  R.id.go_pro_dialog_close:{
                break;
            }
            default:break;
        }

        // Skipped when no listener was set, so closing then has no effect beyond the dismissal.
        if(onPreCheckListener != null) {
            onPreCheckListener.onChecked(1,true);
        }
    }
}
