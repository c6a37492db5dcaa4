/*
 * Runs the launch screen. It shows either a cached splash image or the built-in one, creates a
 * home-screen shortcut once, and then decides which screen the user lands on. On a first entry it
 * fetches a newer splash URL from the server. After a 3 second delay it runs the database upgrade
 * check, whose completion triggers forwardEntrance; if the app's activity registry already holds
 * this activity, it routes at once. forwardEntrance checks, in order, forced re-login after an
 * upgrade, first install, login state, company details, tenant and base data, and opens the
 * matching screen.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.login.RegisterSubmitActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.data.model.LoadingPageBean;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.db.DBUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * <pre>
 * 系统启动进入的首页面
 * </pre>
 */
public class StartActivity extends Activity {

    /**
     * 启动页面图片URL的首选项键
     **/
    public static final String START_PAGE_IMG_URL = "start_page_img_url";
    /**
     * 启动页面图片URL
     **/
    private String imageUrl = "";

    private ImageView starPageImg;
    private ImageView downloadPageImg;
    /**
     * 首选项
     **/
    private PrefercesService preference;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Handle of the splash image request; loadPageImage cancels any previous one, and onDestroy
     * cancels it and sets it to null.
     */
    private RequestResult<LoadingPageBean> requestResult;
    /**
     * Cancelled and reset to null by goToExperience and by onDestroy.
     */
    private RequestResult<InitConfigInfo> iniConfigRequestResult;

    /**
     * Holds the 3 second upgrade-check delay so that onDestroy can drop it before it fires.
     */
    private final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        initTingYun();
        //友盟初始化。在线参数。
        MobclickAgent.updateOnlineConfig(this);
        DisplayUtil.translucentStatus(this, null);
        setContentView(R.layout.start);

        goToExperience();

        // 分析界面
        starPageImg = (ImageView) findViewById(R.id.start_page_iv);
        downloadPageImg = (ImageView) findViewById(R.id.start_page_iv_dowload);

        imageLoader = ImageLoader.getInstance();

        // RGB_565 and in-sample scaling keep the full-screen bitmap small; memory and disk caching
        // let a stored splash URL be shown again on later launches.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        /** 默认引导页 **/
        preference = MainApplication.getInstance().getPreferces();
        // A URL stored by an earlier successful loadPageImage replaces the built-in splash with
        // the downloaded one; with no stored URL the built-in image stays.
        imageUrl = preference.get(START_PAGE_IMG_URL);
        if (StringUtils.hasLength(imageUrl)) {
            starPageImg.setVisibility(View.GONE);
            downloadPageImg.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, downloadPageImg, options);
        } else {
            starPageImg.setVisibility(View.VISIBLE);
            downloadPageImg.setVisibility(View.GONE);
        }

        createShotcut();
        // containsActivity is checked before addActivity registers this instance, so only a launch
        // that finds an existing entry skips the wait and the image request.
        if (!MainApplication.getInstance().containsActivity(this)) {
            loadPageImage();
            loadActiveLogo();
        } else {
            forwardEntrance();
        }
        MainApplication.getInstance().addActivity(this);
    }

    /**
     * <pre>
     *  取消进行中的初始化配置请求
     * </pre>
     *
     */
    protected void goToExperience() {
        if (iniConfigRequestResult != null) {
            iniConfigRequestResult.cancle();
            iniConfigRequestResult = null;
        }
    }

    @Override
    protected void onDestroy() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
        }

        MainApplication.getInstance().removeActivity(getClass().getName(), hashCode());

        // Removing every callback stops the pending checkDBUpdate from running on a destroyed
        // activity; cancelling the requests keeps their callbacks from touching its views.
        delayHandler.removeCallbacksAndMessages(null);

        if (requestResult != null) {
            requestResult.cancle();
            requestResult = null;
        }

        if (iniConfigRequestResult != null) {
            iniConfigRequestResult.cancle();
            iniConfigRequestResult = null;
        }
        super.onDestroy();
    }

    /**
     * 创建桌面快捷方式
     **/
    private void createShotcut() {
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        // The preference flag makes this a one-time step: the broadcast, the flag write and
        // MessageHelper.clearRecord all run only while isShotcutExisted is false.
        if (!preferces.getBoolean("isShotcutExisted")) {
            String name = getResources().getString(R.string.app_name);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.icon_app);
            Intent intent = new Intent(this, StartActivity.class);
            intent.setComponent(getComponentName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut targets this component with the main action and launcher category, the
            // same pair a launcher icon uses.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // Asks the launcher not to add a second icon when one with this name already exists.
            shortcut.putExtra("duplicate", false);
            sendBroadcast(shortcut);
            preferces.putBoolean("isShotcutExisted", true);

            MessageHelper.clearRecord();
        }
    }

    /**
     * 3秒后检查数据库升级，然后跳转到应用的首页
     **/
    private void loadActiveLogo() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /** 检查数据库升级 **/
                checkDBUpdate();
            }
        }, 3000);
    }

    /**
     * 检查数据库更新
     */
    private void checkDBUpdate() {
        final TextView tv = (TextView) findViewById(R.id.tv_database_update);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_database_update);
        // The progress UI appears only if an upgrade starts, and its maximum is the total reported
        // in onPreUpdate.
        DBHelper.checkAndUpdate(new DBUtils.OnDatabaseUpdateLitener() {
            private boolean completeUpdate = false;

            @Override
            public void onPreUpdate(int total) {
                pb.setMax(total);
                pb.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onProgressUpdate(int process) {
                pb.setProgress(process);
            }

            @Override
            public void onCompleteUpdate() {
                // completeUpdate keeps a repeated completion callback from starting navigation
                // twice.
                if (completeUpdate == false) {
                    forwardEntrance();
                }
                completeUpdate = true;
            }
        });
    }

    /**
     * 根据版本升级和登录状态跳转到对应页面
     */
    private void forwardEntrance() {
        Intent intent;
        PrefercesService preferences = MainApplication.getInstance().getPreferces();

        PackageInfo info = MainApplication.getInstance().getPackageInfo();
        // A missing package info leaves versionCode at -1.
        int versionCode = -1;
        if (info == null) {
            versionCode = -1;
        } else {
            versionCode = info.versionCode;
        }

        // Forced re-login needs all of these: loginAgain equal to "Y", a stored version other than
        // -1, and a current version above it. For example, stored 5 and current 6 logs out of IM,
        // resets loginAgain to "N", stores 6 and opens PreLoginActivity with operation 1, so the
        // next launch skips this branch.
        int oldVersionCode = preferences.getInt("version");
        // 跳转逻辑 1.是否需要升级后重新登录 2.是否首次安装 3.是否已登录
        if (preferences.get("loginAgain") != null && preferences.get("loginAgain").equals("Y") && oldVersionCode != -1 && versionCode > oldVersionCode) {
            //清除IM数据
            IMManager.logoutIM();
            preferences.put("loginAgain", "N");
            // 写入新版本号
            preferences.putInt("version", versionCode);
            intent = new Intent(this, PreLoginActivity.class);
            intent.putExtra("operation", 1);
        } else if (!preferences.getBoolean("pref_is_not_first_install_and_first_start")) {//首次安装没有运行过程序
            /** 是否第一次启动 **/
            intent = new Intent(this, GuidePageActivity.class);
        } else if (preferences.getLogin() == null) {//未登录的用户
            intent = new Intent(this, PreLoginActivity.class);
            intent.putExtra("operation", 0);
        } else if (preferences.getLogin() != null && preferences.getLogin().getTmpUser() == 1) {//已登录用户，
            // getLogin is non-null from here on, because the previous branch took the null case; a
            // temporary user goes straight to the main screen.
            intent = new Intent(this, MainPagerIndicatorActivity.class);
        } else if (preferences.getLogin().getServices() == null) {
            // Unlike the other branches, this one starts its activity without
            // FLAG_ACTIVITY_CLEAR_TOP and returns early.
            intent = new Intent(this, RegisterSubmitActivity.class);
            /** 需要完善企业信息 **/
            intent.putExtra("title", getString(R.string.company_info_complete));
            intent.putExtra("isFromStartActivity", true);
            startActivity(intent);
            finish();
            return;
        } else if (preferences.getTenant() == null) {
            intent = new Intent(this, ChooseTenantActivity.class);
        } else if (!preferences.getBoolean("is_getbasedate_info")) {
            intent = new Intent(this, PreLoginActivity.class);
            intent.putExtra("operation", 0);
        } else {//自动登录
            intent = new Intent(this, MainPagerIndicatorActivity.class);
        }

        // CLEAR_TOP is applied to every remaining target, and finish takes this launch screen off
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 加载欢迎页图片
     **/
    private void loadPageImage() {
        // Without a database id no request is sent, and the stored or built-in splash remains.
        Long dbId = DataUtils.getDbId();
        if (dbId == null) {
            return;
        }
        // Cancels a request that is still running so that two responses cannot both overwrite the
        // stored URL.
        if (requestResult != null) {
            requestResult.cancle();
        }
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("dbId", dbId + "");

        this.requestResult = HttpRequestProxy.getInstance().request(LoadingPageBean.class, R.string.action_loadingPage, parameter, new SubRequestCallback<LoadingPageBean>() {
            @Override
            public void success(LoadingPageBean t) {
                // A non-empty URL is saved for the next launch's onCreate and is also shown at
                // once; a null or empty result, or any failure, leaves both the stored URL and the
                // image as they were.
                if (t != null && StringUtils.hasLength(t.getLoadingURL())) {
                    String downloadPageUrl = t.getLoadingURL();
                    preference.put(START_PAGE_IMG_URL, downloadPageUrl);
                    imageLoader.displayImage(downloadPageUrl, downloadPageImg, options);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {

            }

            @Override
            public void responseError(int requestCode, String msg) {

            }
        }, false);
    }

    class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


    private void initTingYun() {
        // Starts NBSAppAgent only in non-debuggable builds whose Config.Web.DEFAULT is release;
        // every other case does nothing.
        if (!isApkDebugable(getApplicationContext())) {
            switch (Config.Web.DEFAULT) {
                case release:
                    //发布版
                    NBSAppAgent.setLicenseKey("YOUR_TINGYUN_LICENSE_KEY").withLocationServiceEnabled(true).start(this.getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application info; any exception counts as not
     * debuggable.
     */
    private static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}
