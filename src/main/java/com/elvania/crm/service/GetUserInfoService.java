/*
 * Fetches the logged-in user's details from the server when the network is available. If the
 * returned record carries a photo URL, it announces that URL through an app-local broadcast.
 * onCreate looks up the DAO once. Each intent then runs doGetUserInfo on the IntentService worker
 * thread, which keeps the latest request handle in a field so that a new intent, a failure or
 * onDestroy can cancel the pending request before it is replaced or the service goes away.
 */
package com.elvania.crm.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class GetUserInfoService extends IntentService {

    private Logger logger = LoggerFactory.getLogger(GetUserInfoService.class);

    /**
     * Set in onCreate; stays null if the DAO lookup threw, and the getter then returns null.
     */
    private UserDetailDaoImpl userDetailDao;

    /**
     * Handle of the most recent request, kept across intents so that later intents, the catch
     * block and onDestroy can cancel it.
     */
    private RequestResult<UserDetail> userDetailRequestResult;

    private Long userId;

    public UserDetailDaoImpl getUserDetailDao() {
        return userDetailDao;
    }

    public GetUserInfoService() {
        super("GetUserInfoService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DBHelper helper = DBHelper.getInstance();
        try {
            // A SQLException is only logged, so the service still starts and the network fetch
            // still runs.
            userDetailDao = (UserDetailDaoImpl) helper.getDao(UserDetail.class);
        }
        catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a connection the intent is dropped; nothing here queues it for a later retry.
        if (!PhoneUtils.isNetAvailable()) {
            return;
        }
        doGetUserInfo();
    }

    private void doGetUserInfo() {
        try {
            // A null anywhere in this chain throws into the catch below; if userId itself is null,
            // String.valueOf sends the text "null".
            userId = MainApplication.getInstance().getPreferces().getLogin().getUserId();
            // Cancel a request left from an earlier intent so two fetches started by this service
            // do not overlap.
            if (this.userDetailRequestResult != null) {
                this.userDetailRequestResult.cancle();
            }
            Map<String, String> params = new HashMap<String, String>();
            // For example, a userId of 42 is sent as the string "42".
            params.put("userId", String.valueOf(userId));
            userDetailRequestResult = HttpRequestProxy.getInstance()
                    .request(new TypeToken<Result<UserDetail>>() {
                             }.getType(),
                            R.string.act_get_user_info, params, new SubRequestCallback<UserDetail>() {

                                @Override
                                public void responseError(int code, String msg) {

                                }

                                @Override
                                public void success(UserDetail userDetail) {
                                    // A null body ends the callback without broadcasting.
                                    if (userDetail == null) {
                                        return;
                                    }

                                    try {
                                        String photoUrl = userDetail.getPhotoUrl();
                                        // Only URLs that pass hasLength are broadcast.
                                        if (StringUtils.hasLength(photoUrl)) {
                                            sendBroad(photoUrl);
                                        }
                                    }
                                    catch (Exception e) {
                                        // Catching here keeps a failure while reading or
                                        // broadcasting from escaping into whatever invoked this
                                        // callback.
                                        logger.error("exception=" + Utils.getStackTrace(e));
                                    }
                                }

                                @Override
                                public void serverFailure(RetrofitError error) {

                                }
                            }, true);
        }
        catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            // Cancel the request if the failure came after its handle was assigned.
            if (this.userDetailRequestResult != null) {
                this.userDetailRequestResult.cancle();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ask any pending request to stop before the service is torn down.
        if (this.userDetailRequestResult != null) {
            this.userDetailRequestResult.cancle();
        }
        super.onDestroy();
    }

    private void sendBroad(String photoUrl) {
        // Receivers must register with LocalBroadcastManager for this action; the URL travels in
        // the "photoUrl" extra.
        Intent intent = new Intent("com.elvania.crm.UPLOAD_CONTACTS_ICON");
        intent.putExtra("photoUrl", photoUrl);
        LocalBroadcastManager.getInstance(MainApplication.getInstance().getContext()).sendBroadcast(intent);
    }
}
