/*
 * Sends the "code" string extra of each intent to the server under the act_login_pwd request
 * action. Intents are skipped when the network is down or the extra is missing. The request is
 * made with no callback, so no response is read here, and its handle is kept only so it can be
 * cancelled if an exception follows.
 */
package com.elvania.crm.service;

import android.app.IntentService;
import android.content.Intent;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutService extends IntentService {

    private final Logger logger = LoggerFactory.getLogger(LogoutService.class);

    private final Gson gson = new Gson();

    public LogoutService() {
        super("IMLogoutService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Declared outside the try so the catch can cancel a request created before the exception.
        RequestResult<String> requestResult = null;
        try {
            if (!PhoneUtils.isNetAvailable()) {
                return;
            }
            String code = intent.getStringExtra("code");
            // An intent without "code" sends nothing.
            if (code == null) {
                return;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("code", code);

            requestResult = HttpRequestProxy.getInstance()
                    .request(new TypeToken<Result<String>>() {
                             }.getType(), R.string.act_login_pwd,
                            params, null, false, false);
            // IntentService stops itself with each intent's start id once the queue is empty.
        }
        catch (Exception e) {
            logger.error("Logout Exception: " + Utils.getStackTrace(e));
            if (requestResult != null) {
                requestResult.cancle();
            }
        }
    }
}
