/*
 * Application object that runs once per process: it fills in default alert preferences, loads an
 * emoticon table from an XML asset on a background thread, sets up image loading and several
 * third-party SDKs, and registers push services only in the main process. It keeps a static
 * reference to itself and a synchronized registry of live activities keyed by class name plus
 * hashCode, which the add, find, remove and contains methods share and removeAllActivities
 * empties. Logout goes through clearPrefercesAndforward: a worker thread cancels notifications and
 * alarms, starts the logout service, wipes the local tables and preferences, then signals a
 * handler on the calling thread that opens the next screen. Failures in background work are logged
 * through recordError.
 */
package com.elvania.crm.storage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.common.ActivityMgr;
import com.iflytek.cloud.SpeechUtility;
import com.sytalin.saas.icrm.R;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.meizu.cloud.pushsdk.PushManager;
import com.netease.helper.DemoMixPushMessageHandler;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.netease.notification.Emotion;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.data.model.dynamic.Topic;
import com.elvania.crm.data.model.dynamic.TopicType;
import com.elvania.crm.service.LogoutService;
import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.storage.dao.TenantDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicTypeDaoImpl;
import com.elvania.crm.util.AppCrashHandler;
import com.elvania.crm.util.AuthImageDownloader;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.RequestTaskUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.TaskAlarmManager;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.widget.customer.WaitDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * getInstance and getPreferces return null until onCreate has run, and getPreferces returns null
 * again after onTerminate.
 */
public class MainApplication extends MultiDexApplication {

    /**
     * Created in onCreate before the defaults and the emoticon thread that read it; onTerminate
     * sets it to null.
     */
    private PrefercesService preferces;
    private ToastUtil mToastUtil;
    /**
     * Assigned as the very first step of onCreate, so any call to getInstance made later in
     * onCreate already sees this object.
     */
    private static MainApplication instance;
    /**
     * Built in onCreate without a Looper argument, so it is bound to the main thread that runs
     * onCreate, and messages posted to it run there.
     */
    public static Handler mHandler;
    /**
     * Created lazily by addActivity as a synchronized map; keys have the form className_hashCode,
     * so two instances of one class are kept apart. removeAllActivities sets it to null, and the
     * next addActivity creates a fresh map.
     */
    private Map<String, Activity> activities;


    /**
     * Filled lazily by getContext with the application context and reused afterwards.
     */
    private Context context;
    private LayoutInflater inflater;
    private String TAG_XIAOMI = "xiaomi";

    public static boolean logger_switch_on = true;

    public static MainApplication app;

    public static HuaweiApiClient mHuaweiApiClient;


    public static final int TAKE_PHOTO_CUSTOM = 100;

    public static final int TAKE_PHOTO_SYSTEM = 200;

    private DaemonClient mDaemonClient;

    private static final String MEIZU_PUSH_APPID = "YOUR_MEIZU_APP_ID";
    private static final String MEIZU_PUSH_APPKEY = "YOUR_MEIZU_APP_KEY";

    /**
     * Android runs this once in every process of the app, including extra processes that SDKs may
     * start, which is why push setup further down is guarded by a main-process check.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        preferces = new PrefercesService();
        AppCrashHandler.initialize(getApplicationContext());
        MobclickAgent.openActivityDurationTrack(false);
        TaskAlarmManager.resetTaskAlarm();

        // Each of the three flags is written as "true" only when StringUtils.hasLength reports the
        // stored value as empty, so a saved choice is kept: a stored "false" stays "false", and a
        // missing value becomes "true".
        String vibrate = preferces.get("isVibrate");
        String sound = preferces.get("isSound");
        String addTail = preferces.get("isAddTail");
        if (!StringUtils.hasLength(vibrate)) {
            preferces.put("isVibrate", String.valueOf(true));
        }

        if (!StringUtils.hasLength(sound)) {
            preferces.put("isSound", String.valueOf(true));
        }

        if (!StringUtils.hasLength(addTail)) {
            preferces.put("isAddTail", String.valueOf(true));
        }
        // Returns at once; the emoticon list and map are filled on another thread and may still be
        // incomplete when onCreate finishes.
        initLoadEmotions();

        initImageLoader();
        // 科大讯飞SDK初始化
        SpeechUtility.createUtility(this,  "appid=" + getResources().getString(R.string.app_id));
        // The guard keeps a single ToastUtil for the life of the process.
        if (mToastUtil == null) {
            mToastUtil = new ToastUtil(getApplicationContext());
        }
        //网易云信
        IMManager.initClient(this);
        //百度地图
        SDKInitializer.initialize(this);

        app = this;
        // Has to run on the main thread because a Handler made without a Looper uses the current
        // thread's Looper.
        mHandler=new Handler();

        Stetho.initializeWithDefaults(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        initBugly();

        //只在主进程初始化推送
        if (NIMUtil.isMainProcess(this)) {
            ActivityMgr.INST.init(this);
            HeytapPushManager.init(this,true);
            // 注册自定义推送消息处理
            NIMPushClient.registerMixPushMessageHandler(new DemoMixPushMessageHandler());
            NIMClient.getService(FriendService.class).setMessageNotify(IMManager.account1, true);

            // If vendor push initialisation throws, the stack trace is printed and turnOnPush
            // below is still attempted.
            try {
                PushClient.getInstance(getApplicationContext()).initialize();
            } catch (VivoPushException e) {
                e.printStackTrace();
            }

            // 开启推送
            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // Only logs the registration id on each state change; nothing is stored.
                    String regId = PushClient.getInstance(context).getRegId();
                    Log.d("VIVO_TAG", "" + regId);
                }
            });
        }

    }

    /**
     * Crash reporting starts with the SDK debug switch off, so crashes are batched and SDK logs
     * stay quiet.
     */
    private void initBugly() {
        // 第三个参数为SDK调试模式开关，调试模式的行为特性如下：
        // 输出详细的Bugly SDK的Log；
        // 每一条Crash都会被立即上报；
        // 自定义日志将会在Logcat中输出。
        // 建议在测试阶段建议设置成true，发布时设置为false。
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDaed() {
        }
    }

    /**
     * MultiDex.install must run here, before onCreate, so that classes from secondary dex files
     * can be loaded by the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The platform calls onTerminate only in emulated processes, so this cleanup cannot be relied
     * on as a shutdown path.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        // Finishes the tracked activities before the preferences reference is dropped; after this
        // getPreferces returns null.
        removeAllActivities();
        if (preferces != null) {
            preferces = null;
        }

        RequestTaskUtil.clearResource();
    }

    public PrefercesService getPreferces() {
        return preferces;
    }

    public ToastUtil getToastUtil() {
        return mToastUtil;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        if (context == null) {
            context = getApplicationContext();
        }
        return context;
    }

    /**
     * Looks up the inflater service once through getContext and caches it.
     */
    public LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    /**
     * 初始化图片加载器
     */


    private void initImageLoader() {
        // Passing the window size caps the dimensions of bitmaps kept in the memory cache, which
        // limits memory use for large images.
        int width = DisplayUtil.getWindowWidth();
        int height = DisplayUtil.getWindowHight();
        // 初始化ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getContext()).memoryCacheExtraOptions(width, height)// 显示图片的时候，把宽和高的值传递进去，防止出现OOM
                .threadPoolSize(5)// 加载图片的线程数
                .threadPriority(Thread.NORM_PRIORITY - 2)// 加载图片的线程的优先级
                .denyCacheImageMultipleSizesInMemory()//拒绝缓存同一个URL的多个大小图像到内存
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5 加密
                .diskCacheSize(214748364)// 磁盘缓存的大小
                .memoryCache(new LRULimitedMemoryCache(4 * 1024 * 1024)) // 缓存的内存大小：4M
                .tasksProcessingOrder(QueueProcessingType.FIFO)// 设置加载显示图片队列进程先进先出，先进队列，先显示
                .imageDownloader(new AuthImageDownloader(getContext()))
                .build();
        // 把参数配置给ImageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * Each child element of the asset's root maps a mipmap resource to a text key: an element
     * named e1 whose text is [a] adds Emotion("[a]", id of mipmap e1) to the list and puts [a] ->
     * id into the map. getIdentifier returns 0 when no such mipmap exists.
     */
    private void initLoadEmotions() {
        new Thread() {
            public void run() {
                try (InputStream inStream = getApplicationContext().getAssets().open("emotion.xml")) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(inStream);
                    Element root = document.getDocumentElement();

                    NodeList emotions = root.getChildNodes();
                    int size = emotions.getLength();
                    for (int i = 0; i < size; i++) {
                        Node node = emotions.item(i);
                        String nodeName = node.getNodeName();

                        // Whitespace between elements is parsed as "#text" nodes, which carry no
                        // emoticon and are skipped.
                        if (nodeName.equals("#text")) {    //空白节点
                            continue;
                        }

                        String emotionKey = node.getTextContent();
                        int emotionValue = getContext().getResources().getIdentifier(nodeName, "mipmap", getContext().getPackageName());
                        getPreferces().getEmotionsList().add(new Emotion(emotionKey, emotionValue));
                        // A repeated key is added to the list twice, but the map keeps only the
                        // last resource id.
                        getPreferces().getEmotionsMap().put(emotionKey, emotionValue);
                    }
                } catch (Exception e) {
                    // A missing asset or a parse error ends the loop; entries already added stay
                    // in the list and map.
                    recordError(e);
                }

            }
        }.start();
    }

    /**
     * Returns null when the package manager cannot find this package, after logging the error.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            recordError(e);
        }
        return pi;
    }

    /**
     * 当前的版本号
     */
    public int getCurrentVersion() {
        PackageInfo pi = getPackageInfo();
        // Falls back to 0 when getPackageInfo returned null.
        return pi == null ? 0 : pi.versionCode;
    }

    public void clearPrefercesAndforwardMarketing(Context context) {
        Bundle args = new Bundle();
        // Both variants open PreLoginActivity; only the "operation" extra differs, 0 here and 1 in
        // the login variants.
        args.putInt("operation", 0);
        clearPrefercesAndforward(context, PreLoginActivity.class, args);
    }

    public void clearPrefercesAndforwardLogin(Context context) {
        Bundle args = new Bundle();
        args.putInt("operation", 1);
        clearPrefercesAndforward(context, PreLoginActivity.class, args);
    }

    public void clearPrefercesAndforwardLogin(Context context, boolean kickout) {
        Bundle args = new Bundle();
        args.putInt("operation", 1);
        // Same as the login variant, with an extra "kickout" flag passed to the login screen.
        args.putBoolean("kickout", kickout);
        clearPrefercesAndforward(context, PreLoginActivity.class, args);
    }


    /**
     * Must be called on a thread that has a Looper, usually the main thread, because the Handler
     * below binds to the calling thread; the dialog dismissal and startActivity in handleMessage
     * then run on that thread.
     */
    public void clearPrefercesAndforward(final Context context, final Class<?> forwardActivity, final Bundle bundle) {
        final WaitDialog2 waitDialog;
        // A wait dialog is shown only for a FragmentActivity; for any other context it stays null
        // and handleMessage skips dismissing it.
        if (context instanceof FragmentActivity) {
            waitDialog = new WaitDialog2((FragmentActivity) context);
            waitDialog.show();
        } else {
            waitDialog = null;
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                Intent intent = new Intent(context, forwardActivity);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-activity context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // Finishing the calling activity keeps it out of the back stack behind the login
                // screen.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Visible notifications and task alarms are cancelled first so nothing fires
                    // for the old session while data is being removed.
                    NotificationUtils.getInstance().getNotificationManager().cancelAll();

                    TaskAlarmManager.cancelTaskAlarm();

                    PrefercesService preferces = getPreferces();
                    // The login code is read before clearModelUser and Config.clearPreferces run,
                    // so the logout service still receives it.
                    String code = preferces.getLogin().getCode();

                    // 清空选择的租户
                    preferces.clearModelUser();

                    // 调用退出系统接口
                    Intent intent = new Intent(context, LogoutService.class);
                    intent.putExtra("code", code);
                    context.startService(intent);

                    // Dynamic-data work is shut down before its stored data is deleted below.
                    DynamicUtil.shutdown();

                    // 清空数据库
                    DynamicUtil.deleteAllDynamic();
                    // Every table is emptied through its DAO; the casts rely on DBHelper.getDao
                    // returning these implementation classes for each model type.
                    DBHelper dbHelper = DBHelper.getInstance();
                    TenantDaoImpl tenantDao = (TenantDaoImpl) dbHelper.getDao(Tenant.class);
                    tenantDao.deleteAll();

                    ManageUserDaoImpl manageUserDao = (ManageUserDaoImpl) dbHelper.getDao(ManageUser.class);
                    manageUserDao.deleteAll();

                    RightDaoImpl rightDao = (RightDaoImpl) dbHelper.getDao(Right.class);
                    rightDao.deleteAll();

                    TopicTypeDaoImpl topicTypeDao = (TopicTypeDaoImpl) dbHelper.getDao(TopicType.class);
                    topicTypeDao.deleteAll();

                    TopicDaoImpl topicDao = (TopicDaoImpl) dbHelper.getDao(Topic.class);
                    topicDao.deleteAll();

                    UserDetailDaoImpl userDetailDao = (UserDetailDaoImpl) dbHelper.getDao(UserDetail.class);
                    userDetailDao.deleteAll();

                    AuthzAppDaoImpl authzDao = (AuthzAppDaoImpl) dbHelper.getDao(AuthzApp.class);
                    authzDao.deleteAuthzApps();
                    
                    // Preferences are cleared last, and only then does the handler get the signal
                    // to leave the screen.
                    Config.clearPreferces();
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // On any failure the remaining cleanup is skipped, but the message is still
                    // sent, so the dialog is dismissed and the user is forwarded anyway.
                    recordError(e);
                    handler.sendEmptyMessage(0);
                } finally {
                    // Runs on both paths, after the message has been sent, releasing the HTTP and
                    // request-task resources.
                    HttpUtil.releaseResource();
                    RequestTaskUtil.clearResource();
                }
            }
        }).start();
    }

    public void removeImFileTask(Long sessionId) {
        // Does nothing when the preferences hold no file-task collection; otherwise removes the
        // entry for this session id.
        if (MainApplication.getInstance().getPreferces().getImFileTasks() != null) {
            MainApplication.getInstance().getPreferces().getImFileTasks().remove(sessionId);
        }
    }

    /**
     * 添加activity项
     */
    public void addActivity(Activity activity) {
        // A null activity is ignored, and the map is created on first use.
        if (activity != null) {
            if (activities == null) {
                activities = Collections.synchronizedMap(new HashMap<String, Activity>());
            }

            String className = activity.getClass().getName();
            //这里用hashcode是防止重复启动
            className = className + "_" + activity.hashCode();
            if (!activities.containsKey(className)) {
                activities.put(className, activity);
            }
        }
    }

    /**
     * 查找activity项
     */
    public Activity getActivity(String className, int hashCode) {
        // Callers must pass the class name and hashCode of the same instance that was added; the
        // result is null when the registry does not exist, the name is null, or no entry matches.
        Activity activity = null;
        if (activities != null) {
            if (className != null) {
                className = className + "_" + hashCode;
                if (activities.containsKey(className)) {
                    activity = activities.get(className);
                }
            }
        }
        return activity;
    }

    /**
     * 删除activity项
     */
    public void removeActivity(String className, int hashCode) {
        if (activities != null) {
            if (className != null) {
                className = className + "_" + hashCode;
                // The matching activity is finished before its entry is dropped, so removal also
                // closes the screen.
                if (activities.containsKey(className)) {
                    Activity activity = activities.get(className);
                    if (activity != null) {
                        activity.finish();
                    }

                    activities.remove(className);
                }
            }
        }
    }

    /**
     * 关闭所有的activity项
     */
    public void removeAllActivities() {
        try {
            if (activities != null) {
                Collection<Activity> collections = activities.values();
                if (collections != null && !collections.isEmpty()) {
                    // Iterator.remove deletes each entry from the backing map right after its
                    // activity is finished; the map itself is then released.
                    Iterator<Activity> iterator = collections.iterator();
                    while (iterator.hasNext()) {
                        Activity activity = iterator.next();
                        activity.finish();
                        iterator.remove();
                    }
                }

                activities = null;
            }
        } catch (Exception e) {
            // An exception while finishing is logged, and the activities after it are left as they
            // were.
            recordError(e);
        }
    }

    public void reStartApp() {
        Intent intent = new Intent(getInstance().getApplicationContext(), MainPagerIndicatorActivity.class);
        // Request code 0 with no extras means repeated calls resolve to the same PendingIntent;
        // FLAG_IMMUTABLE stops receivers from changing it.
        PendingIntent restartIntent = PendingIntent.getActivity(getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getInstance().getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm one second from now launches the main pager screen, and the tracked
        // activities are finished right after it is scheduled.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        getInstance().removeAllActivities();
    }

    /**
     * 判断activity项是否已添加
     */
    public boolean containsActivity(Activity activity) {
        boolean res = false;
        if (activities != null) {
            if (activity != null) {
                // Builds the same className_hashCode key used by addActivity; returns false when
                // the registry or the activity is null.
                String className = activity.getClass().getName() + "_" + activity.hashCode();
                res = activities.containsKey(className);
            }
        }
        return res;
    }

    /**
     * 判断应用是否在后台
     */
    public boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Returns true at the first process entry that has this package's name and is not marked
        // foreground; returns false if no such entry exists.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())
                    && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void generateShareQQAppIconPath() {
        // Copies the app icon into a PNG under external storage and stores its absolute path under
        // the preference key SHARE_QQ_APP_ICON_PATH; nothing is written when storage is not
        // mounted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sdcardStatus = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(sdcardStatus)) {
                        String destDir = Common.APP_IMAGE_DIR;
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        File dirFile = new File(sdcardDir, destDir);
                        // Creates any missing parent directories of Common.APP_IMAGE_DIR under the
                        // storage root.
                        if (!dirFile.exists() || !dirFile.isDirectory()) {
                            dirFile.mkdirs();
                        }

                        File destFile = new File(dirFile, "icon_app_shape.png");
                        if (!destFile.exists() || destFile.isDirectory()) {
                            destFile.createNewFile();
                        }

                        // Opening the stream truncates the file, so the icon is rewritten on every
                        // call; PNG is lossless, so the quality value 100 has no effect.
                        try (FileOutputStream fos = new FileOutputStream(destFile)) {

                            Drawable background = getResources().getDrawable(R.mipmap.icon_app_shape);

                            Bitmap bitmap = drawable2Bitmap(background);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }

                        // The path is saved only after the write has finished, because an
                        // exception jumps straight to the catch.
                        String path = destFile.getAbsolutePath();
                        if (StringUtils.hasLength(path)) {
                            preferces.put("SHARE_QQ_APP_ICON_PATH", path);
                        }
                    }
                } catch (Exception e) {
                    recordError(e);
                }
            }
        }).start();
    }

    public Bitmap drawable2Bitmap(Drawable drawable) {
        // Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap; a drawable without
        // an intrinsic size reports -1, which makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Logs the full stack trace as a single error entry through SLF4J.
     */
    private void recordError(Exception e) {
        Logger logger = LoggerFactory.getLogger(MainApplication.class);
        logger.error(Utils.getStackTrace(e));
    }

    /**
     * 初始化Meizu Push服务
     */
    private void initMeizuPush() {
        // Registers with the vendor push service using the id and key constants declared above.
        PushManager.register(this, MEIZU_PUSH_APPID, MEIZU_PUSH_APPKEY);
    }

}
