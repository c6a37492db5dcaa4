/*
 * A dialog asks the user for a mobile number and checks it. On confirm, it writes the number into
 * the UserDetail handed over by the showing activity and sends the whole profile to the server.
 * The caller must set the user detail and the callback before showing it. onActivityCreated then
 * sizes and centres the window, and onClick validates the input. updateUserMobiile builds the
 * request parameters and passes the callback to HttpRequestProxy, which handles the
 * Result<UserDetail> reply.
 */
package com.elvania.crm.widget.call;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 【网络电话】绑定手机提示悬浮框
 */
public class CallBundleMobileAlertDialogFragment extends DialogFragment implements View.OnClickListener {
    // 用来设置手机号
    private UserDetail userDetail;
    // 回调方法
    private SubRequestCallback<UserDetail> callback;

    /**
     * Bound in onCreateView and read only by the confirm branch of onClick.
     */
    private EditText inputMobileEt;

    private Button goBundBtn;
    private Button noBundBtn;

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public SubRequestCallback<UserDetail> getCallback() {
        return callback;
    }

    public void setCallback(SubRequestCallback<UserDetail> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so no parent layout params apply to the root; the real
        // window size is set later in onActivityCreated.
        View view = inflater.inflate(R.layout.call_dialog_fragment_bundle_mobile, null, false);

        inputMobileEt = (EditText) view.findViewById(R.id.et_input_mobile);
        goBundBtn = (Button) view.findViewById(R.id.dialog_confirm);
        goBundBtn.setOnClickListener(this);
        noBundBtn = (Button) view.findViewById(R.id.dialog_cancel);
        noBundBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // hide the default titile bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The user detail and callback are set by the activity that shows the dialog, not kept in
        // arguments, so one the system recreates (rotation) has neither and can't be rebuilt: it
        // closes instead of failing on confirm.
        if (userDetail == null || callback == null) {
            dismiss();
            return;
        }
        Window window = getDialog().getWindow();
        // The window takes four fifths of the screen width and half its height, dividing before
        // multiplying: a 1080 by 1920 display gives 1080/5*4 = 864 wide and 960 tall, and a 1082
        // wide one also gives 864.
        window.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4, getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
        window.setGravity(Gravity.CENTER);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /*---------------------------------------------- start make response for events -----------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                // Trimmed so that a spaces-only entry counts as empty. Empty input shows the
                // no-input toast, and anything else is then judged by checkMobile. Both failures
                // return and leave the dialog open for correction.
                String inputMobile = inputMobileEt.getText().toString().trim();
                if (!StringUtils.hasLength(inputMobile)) {
                    Utils.showToast(R.string.call_warning_bundle_toast_no_input);
                    return;
                } else if (!StringUtils.checkMobile(inputMobile)) {
                    Utils.showToast(R.string.call_warning_bundle_toast_input_illegal);
                    return;
                }

                // The dialog closes only after both checks pass, and the outcome of the save
                // reaches the caller through callback, not through this dialog.
                dismiss();
                updateUserMobiile(inputMobile);
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
        }
    }

    private void updateUserMobiile(String mobile) {
        // Callers must call setUserDetail and setCallback before showing; a dialog without them
        // closes in onActivityCreated, so a missing value can't reach this exception.
        if (userDetail == null || callback == null) throw new IllegalArgumentException("UserDetail or callback can not be null !");

        // Changes the caller's own UserDetail in place, so the new number is set there before the
        // server replies and stays set if the request fails.
        userDetail.setMobile(mobile);

        // The cast assumes the host activity is a FragmentActivity; any other host throws
        // ClassCastException.
        Utils.showDialog((FragmentActivity) getActivity());

        // Every profile field is sent, not only the mobile, so the other fields go out with their
        // current values; userId and gender become strings through concatenation with an empty
        // string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", DataUtils.getUserId() + "");
        params.put("mobile", userDetail.getMobile());
        params.put("displayName", userDetail.getDisplayName());
        params.put("addHome", userDetail.getHomeAddress());
        params.put("telWork", userDetail.getWorkTel());
        params.put("gender", userDetail.getGender() + "");
        params.put("remark", userDetail.getRemark());

        // The anonymous TypeToken subclass keeps the full generic type Result<UserDetail> at
        // runtime so the response can be parsed into it.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<UserDetail>>() {
        }.getType(), R.string.act_save_user_info, params, callback, true);
    }

    /*---------------------------------------------- end make response for events -----------------------------------*/
}
