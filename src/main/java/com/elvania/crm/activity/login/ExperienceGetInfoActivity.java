/*
 * Collects a trial user's company, name, position and email and submits them to the experience
 * try-info action. Every field change re-checks that all four are non-empty before enabling
 * submit. A tap then validates the fields and, if they pass, sends one request whose handle is
 * kept so a newer submit or onStop can cancel it. When the server answers with redirect
 * chooseRole, the screen hands over to ChooseRoleActivity and closes. The back key is ignored, so
 * leaving otherwise goes through that success path.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.data.model.login.TryRoles;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class ExperienceGetInfoActivity extends CommonNoTopBarActivity implements View.OnClickListener,
        TextWatcher
{
    private EditText mCompanyName;

    private EditText mName;

    private EditText mPost;

    private EditText mEmail;

    private Button mSubmit;

    /**
     * Handle of the in-flight submit; null when nothing is pending.
     */
    private RequestResult<TryRoles> mGetInfoResult;

    @Override
    protected int getLayoutResID()
    {
        return R.layout.experience_get_info;
    }

    @Override
    protected void findView()
    {
        mCompanyName = (EditText) findViewById(R.id.et_get_info_company_name);
        mName = (EditText) findViewById(R.id.et_get_info_name);
        mPost = (EditText) findViewById(R.id.et_get_info_post);
        mEmail = (EditText) findViewById(R.id.et_get_info_email);
        mSubmit = (Button) findViewById(R.id.btn_get_info_submit);
    }

    @Override
    protected void setListener()
    {
        mSubmit.setOnClickListener(this);

        mCompanyName.addTextChangedListener(this);
        mPost.addTextChangedListener(this);
        mEmail.addTextChangedListener(this);
        mName.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_get_info_submit:

                String name = mName.getText().toString();
                String companyName = mCompanyName.getText().toString();
                String post = mPost.getText().toString();
                String email = mEmail.getText().toString();

                // Validation runs only on tap; the enable check in afterTextChanged only looks for
                // empty fields.
                if (validateFormat(name, companyName, post, email))
                {
                    submitInfo(name, companyName, post, email);
                }
                break;
        }
    }

    /**
     * Left empty so the back key does nothing and the base class behaviour is not invoked.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Checks company, name, position, then email, stopping at the first failure: it shows a toast,
     * clears only the offending field and returns false. Clearing empties that field, so
     * afterTextChanged disables submit again.
     */
    private boolean validateFormat(String name, String companyName, String post, String email)
    {
        if (!StringUtils.notContainSpecial(companyName))
        {
            Utils.showToast("公司名称不能包含特殊字符");
            mCompanyName.setText("");
            return false;
        }

        if (!StringUtils.notContainSpecial(name))
        {
            Utils.showToast("姓名不能包含特殊字符");
            mName.setText("");
            return false;
        }

        if (!StringUtils.notContainSpecial(post))
        {
            Utils.showToast("职位不能包含特殊字符");
            mPost.setText("");
            return false;
        }

        if (!StringUtils.validateEmail(email)) { // 校验邮箱
            Utils.showToast(R.string.mail_receiver_error);
            mEmail.setText("");
            return false;
        }
        return true;
    }

    private void submitInfo(String name, String companyName, String post, String email)
    {
        Utils.showDialog(this);

        // Cancelling the previous request first keeps only one submit in flight, so a double tap
        // cannot produce two redirects.
        if (mGetInfoResult != null)
        {
            mGetInfoResult.cancle();
            mGetInfoResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("companyName", companyName);
        params.put("positionName", post);
        // Email is read again from the field instead of the parameter; both hold the same text
        // here since nothing changes it in between.
        params.put("email", mEmail.getText().toString());

        mGetInfoResult = HttpRequestProxy.getInstance().request(TryRoles.class,
                R.string.action_experience_input_try_info,
                params,
                new SubRequestCallback<TryRoles>()
                {
                    @Override
                    public void success(TryRoles tryRoles)
                    {
                        Utils.dismissDialog();
                        if (tryRoles != null)
                        {
                            String redirect = tryRoles.getRedirect();
                            // Only the chooseRole redirect is handled; any other value, or a null
                            // body, is logged and the user stays on this form with the dialog
                            // dismissed.
                            if ("chooseRole".equals(redirect))
                            {
                                Intent intent = new Intent(ExperienceGetInfoActivity.this,
                                        ChooseRoleActivity.class);
                                // The account and isBackKeyVisible extras this screen received are
                                // passed through unchanged, isBackKeyVisible defaulting to false.
                                intent.putExtra("account", getIntent().getStringExtra("account"));
                                intent.putExtra("isBackKeyVisible", getIntent().getBooleanExtra("isBackKeyVisible", false));
                                startActivity(intent);
                                // Finishing removes this form from the back stack after the
                                // hand-over.
                                finish();
                            }
                            else
                            {
                                logger.error("Service response data error; tryRoles -> "
                                        + tryRoles.toString());
                            }
                        }
                        else
                        {
                            logger.error("Service response data null");
                        }
                    }

                    // Both failure paths only dismiss the dialog, leaving the entered values for
                    // another attempt.
                    @Override
                    public void responseError(int errorCode, String errorString)
                    {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Called for any of the four fields, so it reads all of them rather than the one that was
     * edited.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String companyName = mCompanyName.getText().toString();
        String name = mName.getText().toString();
        String post = mPost.getText().toString();
        String email = mEmail.getText().toString();

        mSubmit.setEnabled(!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(name) &&
                !TextUtils.isEmpty(post) && !TextUtils.isEmpty(email));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Leaving the screen cancels a pending submit so its callback does not start a navigation
        // afterwards.
        if (mGetInfoResult != null)
        {
            mGetInfoResult.cancle();
            mGetInfoResult = null;
        }
    }
}
