/*
 * Handles binding the current device. It asks the server for the device's binding record, then
 * either opens the verification screen or loads base data. On that load's no-argument success it
 * stores the privacy flag and opens the main pager. All server calls go through the shared
 * CheckoutInfoManager singleton. Results arrive in callbacks rather than return values, and those
 * callbacks use the activity given at construction to start each screen.
 */
package com.elvania.crm.checkoutinfo;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.login.ForbidUserTipActivity;
import com.elvania.crm.activity.login.LoginVerifyActivity;
import com.elvania.crm.checkoutinfo.beans.UserDeviceBean;
import com.elvania.crm.checkoutinfo.interfaces.ChecklsAboutToExpireListener;
import com.elvania.crm.checkoutinfo.interfaces.CommHttpListener;
import com.elvania.crm.checkoutinfo.interfaces.ICheckoutInfoManager;
import com.elvania.crm.checkoutinfo.interfaces.VerifyEquipmentBindListener;
import com.elvania.crm.checkoutinfo.manager.CheckoutInfoManager;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.ChecklsExpireInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class CheckoutInfoModule {

    /**
     * Host used as the Context of every Intent built here and as the launcher of each screen this
     * module opens.
     */
    private FragmentActivity activity;

    /**
     * Taken from the process-wide singleton, so every module instance shares one manager.
     */
    ICheckoutInfoManager checkoutInfoManager;

    public CheckoutInfoModule(FragmentActivity activity) {
        super();
        this.activity = activity;
        checkoutInfoManager = CheckoutInfoManager.getCheckoutInfoManager();
    }

    /**
     * Starts an asynchronous binding lookup and returns an empty string at once; the real outcome
     * arrives in the listener. When isDealBindEquipment is false, success and failure are both
     * ignored here, and the flag is only forwarded to the manager, where false adds isCheck=false
     * to the request.
     */
    public String getCheckoutEquipmentCode(final boolean isDealBindEquipment) {
        checkoutInfoManager.verifyEquipmentBindCode(new VerifyEquipmentBindListener() {

            @Override
            public void onSuccess(UserDeviceBean data) {
                if (isDealBindEquipment) {
                    dealBindEquipment(data);
                }
            }

            @Override
            public void onFailure() {
                if (isDealBindEquipment) {
                    Utils.dismissDialog();
                    Utils.showToast(R.string.verify_bind_fail);
                }
            }

        }, isDealBindEquipment);

        return "";
    }

    /**
     * A null record opens nothing. Otherwise the whole bean travels to LoginVerifyActivity under
     * the extra key "data", so the bean must remain Parcelable or Serializable for putExtra to
     * accept it.
     */
    private void intentVerifyActivity(UserDeviceBean data) {
        if (data == null) {
            return;
        }

        Intent intent = new Intent(activity, LoginVerifyActivity.class);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    private void intentForbidActivity() {
        Intent intent = new Intent(activity, ForbidUserTipActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns false on every path, null input included, so callers learn the result only from the
     * screen it leads to.
     */
    public boolean dealBindEquipment(UserDeviceBean data) {
        if (data == null) {
            return false;
        }
        // 是否是账号主设备
        if ("1".equals(data.getIsOn()) && "1".equals(data.getBind()) && StringUtils.hasLength(data.getMobile())) {
            // Dismissed here before navigating; on the other branch, dismissal is left to the
            // base-data callbacks.
            Utils.dismissDialog();
            intentVerifyActivity(data);
        } else {
            // 继续下一步操作
            // 获取数据权限
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", String.valueOf(DataUtils.getUserId()));
            getBaseData(params);
        }

        return false;
    }

    /**
     * Sends the validation request with caller-built params; a null listener is allowed. On
     * success with isGetBaseDate true, the base-data request is issued before the listener is
     * notified.
     */
    public void bindEquipmentCode(Map<String, String> params, final onBindEquipmentListener listener,
            final boolean isGetBaseDate) {
        checkoutInfoManager.bindEquipmentCode(new CommHttpListener<Object>() {

            @Override
            public void onSuccess(Object t) {
                if (isGetBaseDate) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", String.valueOf(DataUtils.getUserId()));
                    getBaseData(params);
                }

                if (listener != null) {
                    listener.onBindEquipmentSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        }, params);
    }

    public void dealExpire() {
        checkoutInfoManager.checklsAboutToExpire(new ChecklsAboutToExpireListener() {

            @Override
            public void onSuccess(ChecklsExpireInfo data) {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Requests base data for the given params. The response is described as Result<BaseData>
     * through an anonymous TypeToken subclass, so the generic type survives erasure. Every
     * callback dismisses the dialog, but only the no-argument success also stores
     * isPrivacySelected=true and starts the main pager. Both callers in this class ignore the
     * returned RequestResult.
     */
    private RequestResult<BaseData> getBaseData(Map<String, String> params) {

        TypeToken<Result<BaseData>> typeToken = new TypeToken<Result<BaseData>>() {
        };
        Type type = typeToken.getType();

        RequestResult<BaseData> result = HttpRequestProxy.getInstance().request(type, R.string.act_get_base_data,
                params, new GetBaseDataCallback.OnResultCheckListener() {

                    @Override
                    public void success(BaseData data) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void success() {
                        Utils.dismissDialog();
                        Intent intent = new Intent(activity, MainPagerIndicatorActivity.class);
                        // Written before startActivity, so the flag is set by the time the main
                        // pager is launched.
                        MainApplication.getInstance().getPreferces().putBoolean("isPrivacySelected", true);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void error() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);

        return result;
    }

    /**
     * 发送验证码
     */
    public void sentCode(CommHttpListener<Object> listener, Map<String, String> params) {
        // Passes straight to the manager, whose getVerifyCode shows no toast on failure, so the
        // listener is the only error signal.
        checkoutInfoManager.getVerifyCode(listener, params);
    }

    /**
     * Callbacks for bindEquipmentCode; the lower-case name is used as declared.
     */
    public interface onBindEquipmentListener {
        public void onBindEquipmentSuccess();

        public void onFail();
    }
}
