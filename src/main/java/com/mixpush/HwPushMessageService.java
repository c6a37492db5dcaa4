/*
 * Handles Huawei push service callbacks through the NIM base class. A new push token is sent to
 * the server together with the current dbId and userId, and the outcome is only printed. The
 * message-received, message-sent, deleted-messages and send-error callbacks only log.
 */
package com.mixpush;

import com.huawei.hms.push.RemoteMessage;
import com.sytalin.saas.icrm.R;
import com.netease.nimlib.sdk.mixpush.HWPushMessageService;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.login.LoginUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class HwPushMessageService extends HWPushMessageService {
    private static final String TAG = "HwPushMessageService";
    private static final Logger logger = LoggerFactory.getLogger(HwPushMessageService.class);

    @Override
    public void onNewToken(String token) {
        logger.info(TAG + " onNewToken, token=" + token);
        // The server receives dbId as a string, a fixed deviceType of "huawei", and the new token
        // under accountId.
        HashMap params=new HashMap<>();
        params.put("dbId", DataUtils.getDbId()+"");
        params.put("userId", DataUtils.getUserId());
        params.put("deviceType", "huawei");
        params.put("accountId", token);
        // The request goes through the shared HttpRequestProxy. Whatever the outcome, each
        // callback only prints to standard error, and nothing stores the token or sends it again.
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_sync_proxy_account, params,
                new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        System.err.println("sync account successful");
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        System.err.println("sync account successful：" + errorCode+",errorMessage："+errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // 请求服务器失败
                        System.err.println("sync account successful， error：" + Utils.getStackTrace(error));
                    }
                }, false);

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        logger.info(TAG + " onMessageReceived");
    }

    @Override
    public void onMessageSent(String msgId) {
        logger.info(TAG + " onMessageSent");
    }

    @Override
    public void onDeletedMessages() {
        logger.info(TAG + " onDeletedMessages");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        logger.error(TAG + " onSendError, " + msgId, exception);
    }

}
