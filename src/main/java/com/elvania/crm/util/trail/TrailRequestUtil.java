/*
 * Static helpers send two kinds of trail request through HttpRequestProxy, a transfer to another
 * user and a delete, and report each outcome to the caller's Handler as one of the message codes
 * below. Each kind of request keeps its latest RequestResult in a static field, so starting a new
 * one cancels any still pending from any caller. Both requests send the selected trails as one
 * comma-joined id string built by trailListToString. A successful transfer also packs the trail
 * list and target user id into the message; every failure sends an empty message.
 */
package com.elvania.crm.util.trail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailRequestUtil {
    /**
     * Values of Message.what posted to the caller's Handler, so its handleMessage can switch on
     * them.
     */
    public static final int REQUEST_TRANS_TRAIL_SUCCESS = 100000;
    public static final int REQUEST_TRANS_TRAIL_FAILED = 100001;
    public static final int REQUEST_TRANS_DEL_SUCCESS = 100002;
    public static final int REQUEST_TRANS_DEL_FAILED = 100003;

    /**
     * Bundle key under which a successful transfer stores the transferred trail list.
     */
    public static String KEY_TRAIL = "trail";

    /**
     * Latest pending request of each kind. These are static, so they are shared by every caller,
     * not kept per screen.
     */
    private static RequestResult<Object> trailTransRequestResult;
    private static RequestResult<Object> deleteCustomerRequestResult;

    public static void transferCustomer(Context context, final Handler handler,
            final List<TrailInfo> list, final String toUserId, final String CONSTANT_OWNERID) {
        // Cancelling the earlier transfer keeps its callback from reporting after the newer one
        // has been issued.
        if (trailTransRequestResult != null) {
            trailTransRequestResult.cancle();
            trailTransRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("leadsId", trailListToString(list));
        params.put("userId", toUserId);
        params.put("CONSTANT_OWNERID", CONSTANT_OWNERID);
        trailTransRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_trail_transfer, params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object data) {
                        // With a null handler, success does nothing at all, not even the toast.
                        if (handler != null) {
                            Utils.showToast(R.string.trail_tip_transfer_success);
                            Message msg = handler.obtainMessage(REQUEST_TRANS_TRAIL_SUCCESS);
                            Bundle bundle = new Bundle();
                            // The cast throws ClassCastException if the list's class does not
                            // implement Serializable; ArrayList does.
                            bundle.putSerializable(KEY_TRAIL, (Serializable) list);
                            bundle.putString("toUserId", toUserId);
                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void responseError(int errorStatus, String responseMsg) {
                        if (handler != null) {
                            // The error status and message are dropped, so the receiver only
                            // learns that the transfer failed.
                            handler.sendEmptyMessage(REQUEST_TRANS_TRAIL_FAILED);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (handler != null) {
                            handler.sendEmptyMessage(REQUEST_TRANS_TRAIL_FAILED);
                        }
                    }
                }, true);
    }

    /**
     * 将线索列表转成 ,分割的字符串，用以请求提交
     */
    public static String trailListToString(List<TrailInfo> list) {
        // A null list gives an empty string. An empty list also gives one, because the builder
        // stays empty and the trim below is skipped.
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (TrailInfo e : list) {
            sb.append(e.getId());
            sb.append(",");
        }
        String str = sb.toString();
        // Drops the trailing comma. For ids 3 and 7 the builder holds "3,7," and this returns
        // "3,7". The guard avoids substring(0, -1) on an empty string.
        if (!TextUtils.isEmpty(str)) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Unlike transferCustomer, the callbacks call mHandler without a null check, so a non-null
     * handler is required.
     */
    public static void delTrail(List<TrailInfo> mBatchSelectList, long CONSTANT_OWNERID,
            final Handler mHandler) {
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The delete endpoint takes the joined ids under "id", while the transfer endpoint uses
        // "leadsId".
        params.put("id", trailListToString(mBatchSelectList));
        params.put("CONSTANT_OWNERID", String.valueOf(CONSTANT_OWNERID));
        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_trail_del, params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object data) {

                        try {
                            mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_SUCCESS);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_FAILED);
                        }

                    }

                    @Override
                    public void responseError(int errorStatus, String responseMsg) {
                        mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_FAILED);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        mHandler.sendEmptyMessage(REQUEST_TRANS_DEL_FAILED);
                    }
                }, true);
    }
}
