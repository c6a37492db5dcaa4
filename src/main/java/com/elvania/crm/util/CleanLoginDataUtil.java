/*
 * Tears down a logged-in session on a background thread. It stops network work, clears filters,
 * IM, uploads, notifications and alarms, hands the login code to LogoutService, and empties
 * several local tables and preferences. It then reports completion through a Handler. Callers pass
 * a CleanCallBack, kept in a static field, which the Handler invokes after the worker finishes,
 * whether cleanup succeeded or threw an Exception.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.netease.helper.IMManager;
import com.netease.runnable.IMFileUpload;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.data.model.dynamic.Topic;
import com.elvania.crm.data.model.dynamic.TopicType;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.LogoutService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.storage.dao.TenantDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicTypeDaoImpl;
import com.elvania.crm.util.dynamic.DynamicUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 清理登录数据的工具类。
 */
public class CleanLoginDataUtil {
    /**
     * Holds only the most recent callback. If cleanLoginData is called again before the first run
     * ends, both completion messages reach the newer callback.
     */
    public static CleanCallBack cleanCallBack;

    public interface CleanCallBack {
        /** 清理完成的回调 */
        void cleanBack();
    }

    /** 警告此方法，不在主线程中执行。 */
    public static void cleanLoginData(final Context mContext, CleanCallBack cleanCallBack) {
        CleanLoginDataUtil.cleanCallBack = cleanCallBack;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpRequestProxy.getInstance().shutdownThreadPool();
                    SharedPreferences share = mContext.getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    editor.clear();
                    editor.commit();
                    IMManager.logoutIM();
                    IMFileUpload.clearFileUploadQue();
                    NotificationUtils.getInstance().getNotificationManager().cancelAll();
                    TaskAlarmManager.cancelTaskAlarm();

                    PrefercesService prefercesService = MainApplication.getInstance().getPreferces();

                    // Read before clearModelUser runs, so the code sent to LogoutService is taken
                    // from the session being cleared.
                    final String code = prefercesService.getLogin().getCode();
                    prefercesService.clearModelUser();

                    Intent intent = new Intent(mContext, LogoutService.class);
                    intent.putExtra("code", code);
                    mContext.startService(intent);

                    DynamicUtil.shutdown();

                    DynamicUtil.deleteAllDynamic();

                    // 删除Tenant和ManageUser
                    DBHelper dbHelper = DBHelper.getInstance();
                    ((TenantDaoImpl)dbHelper.getDao(Tenant.class)).deleteAll();
                    ((ManageUserDaoImpl)dbHelper.getDao(ManageUser.class)).deleteAll();
                    ((RightDaoImpl)dbHelper.getDao(Right.class)).deleteAll();
                    ((TopicTypeDaoImpl)dbHelper.getDao(TopicType.class)).deleteAll();
                    ((TopicDaoImpl)dbHelper.getDao(Topic.class)).deleteAll();
                    ((UserDetailDaoImpl)dbHelper.getDao(UserDetail.class)).deleteAll();
                    ((AuthzAppDaoImpl)dbHelper.getDao(AuthzApp.class)).deleteAuthzApps();

                    // Runs after the table deletions. If any deletion throws, this and the
                    // remaining deletions are skipped, and the catch path still signals
                    // completion.
                    Config.clearPreferces();
                    // Sent on both the success and Exception paths so the callback fires in either
                    // case. The finally block then releases HTTP and request-task resources.
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    recordError(e);
                    handler.sendEmptyMessage(0);
                } finally {
                    HttpUtil.releaseResource();
                    RequestTaskUtil.clearResource();
                }
            }

        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * cleanBack runs there rather than on the worker thread. Class initialization must therefore
     * happen on a thread that has a Looper.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (cleanCallBack != null) {
                cleanCallBack.cleanBack();
            }
        }
    };

    /**
     * Logs the stack trace under the MainApplication logger name, not this class's.
     */
    public static void recordError(final Exception e) {
        Logger logger = LoggerFactory.getLogger(MainApplication.class);
        logger.error(Utils.getStackTrace(e));
    }

}
