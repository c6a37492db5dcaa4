/*
 * Runs an outgoing CRM call: it reads the callee, the caller and the record ids from the launching
 * intent, asks for CALL_PHONE and READ_PHONE_STATE, then either hands the callee number to the
 * system dialer or, when the dataSource extra is positive, checks the network and a server-side
 * switch before posting a dial request to the server. The server's call type decides whether the
 * phone dials the callee itself, dials a number returned by the server through a chosen SIM slot,
 * or just closes. A main-thread Handler runs the dial, redial and cancel steps, and each in-flight
 * request is kept in a field so a repeat cancels the earlier one and onDestroy cancels all of
 * them. A phone-state listener watches for a ringing or off-hook call whose number matches the
 * server's display number, then answers or closes the screen.
 */
package com.elvania.crm.activity.call;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.tenant.BuyCallTimeActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.call.BizCall;
import com.elvania.crm.data.model.call.Dialing;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.SimCardUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.SimCardDialog;
import com.elvania.crm.widget.call.CallBundleMobileAlertDialogFragment;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 拨号中Activity
 */
public class DialingActivity extends CommonNoTopBarActivity implements OnClickListener, SubRequestCallback<UserDetail>, PermissionsResultListener {
    private final Logger             logger                         = LoggerFactory.getLogger(getClass());
    /**
     * True only while the dial request sent by dialSomeOne is in flight; every callback of that
     * request clears it. The cancel button uses it to choose between a server-side stop and a
     * plain finish.
     */
    private boolean                  isDialing                      = false;

    /**
     * 系统拨号权限请求码
     */
    public final static int          CALL_PHONE_PERMISSION          = 9993;

    /**
     * Public constant for a SIM slot key; nothing in this class reads or writes it.
     */
    public static final String       SIM_CARD_SLOT_ID               = "simCardSlotId";

    /**
     * The what values of the messages handled by mainHandler. Dial is sent after setup succeeds,
     * redial by the redial button, and cancel by the cancel button while a request is in flight.
     */
    private final static int         MSG_DIALING                    = 0x00;
    private final static int         MSG_DIALING_CANCLE             = 0x01;
    private final static int         MSG_DIALING_REDIAL             = 0x02;

    /**
     * 手机实时状态监听
     */
    private TelephonyManager         tpm;
    /**
     * 通话状态监听
     */
    private PhoneStateListener       phoneStateListener;

    /**
     * Each RequestResult field holds the latest request of its kind. Starting a new one cancels
     * the old one first, so at most one of each is pending, and onDestroy cancels any that are
     * still open.
     */
    private RequestResult<CallResult> dialOperaResult;
    private RequestResult<Object>    dialStopResult;
    private RequestResult<BizCall>   dialSwitchResult;
    private RequestResult<UserDetail> userDetailResult;
    /**
     * Login user loaded from preferences in initData. When it is null, tpm and phoneStateListener
     * are never set, so init registers no listener.
     */
    private UserDetail               mUserDetail;
    /**
     * Session info that cancleDialing and the phone-state listener read (detail id, session id,
     * display number). When it is null, cancel sends nothing and a ringing state is ignored.
     */
    private Dialing                  dialingCallInfo;
    /**
     * Non-null only while the dialing animation is showing. The normal and ok displays build it
     * only when it is null, and the exception display clears it so the next normal display starts
     * a fresh one.
     */
    private AnimationDrawable        animationDrawable;
    private RelativeLayout           mRootLayout;
    private LinearLayout             userInfoLl;
    private TextView                 userNameTv;
    private TextView                 calleeNameTv;
    private ImageView                animDialingIv;
    private TextView                 animDialingTipsTv;
    private TextView                 redialBtnTv;
    private TextView                 dialCancleBtnTv;
    private TextView                 dialSystemBtnTv;
    private TextView                 dialTipsTv;

    /**
     * 绑定手机号弹框
     */
    private CallBundleMobileAlertDialogFragment callBundleMobileAlertDialogFragment;

    /**
     * Record ids and names from the intent. The ids are sent to the server only when they parse to
     * a value above zero, and the names pick the title shown in findView.
     */
    private String                   customerId;
    private String                   customerName;
    private String                   leadId;
    private String                   leadName;
    /**
     * 联系人ID
     */
    private String                   linkerId;
    /**
     * 联系人姓名
     */
    private String                   contactName;
    /**
     * 客户标识
     */
    private int                      identity;

    /** 拨打（被叫） */
    private String                   calleeNbr;
    /** 拨打（主叫） */
    private String                   callerNbr;
    /** 拨打对象名字 */
    private String                   calleeName;
    /** 来源 */
    private int                      comeFrom;
    /** 拨打类型 */
    private int currentCallType = -1;
    /** 数据源，大于0时走拨号线路，否则直接系统拨号 */
    private Long                     dataSource;

    /** 是否为本地设备电话 */
    private boolean isLocalDevice;

    /**
     * Server reply to the last dial request. currentCallType below copies its type and stays -1
     * until a reply arrives; makeCall treats any type but 0 or 2 as an error.
     */
    private CallResult currentCallResult;

    /**
     * 拨号操作Handler
     */
    private Handler                  mainHandler                    = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // these steps run on the UI thread in the order sent. Dial first switches the screen to
        // the dialing look and then sends the request. Redial repeats the whole init path. Cancel
        // asks the activity to finish and then sends the server-side stop.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIALING:
                    dialingNormalDiaplay();
                    dialSomeOne();
                    break;
                case MSG_DIALING_REDIAL:
                    init();
                    break;
                case MSG_DIALING_CANCLE:
                    finish();
                    cancleDialing();
                    break;
            }
        }
    };

    /**
     * initData runs before super.onCreate, so the intent extras and user fields are already set
     * when any setup in the base class runs. Dialing starts only after permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** 初始化拨号数据 */
        initData();
        super.onCreate(savedInstanceState);
        /** 请求拨号权限 */
        requestPermissions();
    }

    /**
     * 请求拨号权限
     */
    private void requestPermissions() {
        // Both permissions are asked for together: CALL_PHONE for ACTION_CALL and READ_PHONE_STATE
        // for the call-state listener and the line number read. onRequestPermissionsResult expects
        // the results in this same order.
        String[] permissions = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc),
            permissions, CALL_PHONE_PERMISSION, this, new PermissionCancel() {
                @Override
                public void cancelCallback() {
                    // Dismissing the permission prompt leaves the screen without dialing.
                    finish();
                }
            });
    }

    /**
     * 拨号初始化
     */
    private void init() {
        // Registration waits for init because it needs READ_PHONE_STATE. Both fields are null when
        // no user detail was stored, and then no state changes are received.
        if (tpm != null && phoneStateListener != null) {
            tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // dataSource defaults to -1 when the extra is missing, so any value of zero or below skips
        // the server line and calls the callee through the system, leaving the dialing layout
        // hidden.
        if (dataSource <= 0) {
            PhoneUtils.call(this, calleeNbr);
        } else {
            // The root layout is shown only on the server-line path, since the direct path leaves
            // the screen to the system dialer.
            mRootLayout.setVisibility(View.VISIBLE);
            /** 拨号提示显示为拨号中 */
            dialingNormalDiaplay();
            /** 拨号环境准备 */
            prepearDial();
        }
    }

    /**
     * 拨号环境准备
     */
    private void prepearDial() {
        // Without a network the server cannot be asked, so the failure look with the system-call
        // and redial buttons is shown instead of falling back on its own.
        if (!PhoneUtils.isNetAvailable()) {
            Utils.showToast(R.string.net_connection_unavailable);
            /** 网络不可用显示拨号失败 */
            dialingExceptionDiaplay();
            return;
        }
        // Only users for whom isPreUser holds go through the switch query; everyone else is sent
        // straight to the system dialer.
        if (DataUtils.isPreUser()) {
            // A query still pending from an earlier redial is cancelled so only the latest reply
            // can trigger a dial.
            if (dialSwitchResult != null) {
                dialSwitchResult.cancle();
                dialSwitchResult = null;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("Biz_type", "biz_call");
            // The reply body is not inspected. Any success re-checks dataSource, and a positive
            // value posts MSG_DIALING so the dial runs on the Handler.
            dialSwitchResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<BizCall>>() {
            }.getType(), R.string.action_user_setting_switch_query, params, new SubRequestCallback<BizCall>() {
                @Override
                public void success(BizCall pojo) {
                    /** 获取设置成功后拨号 */
                    if (DialingActivity.this.dataSource > 0) {
                        mainHandler.sendEmptyMessage(MSG_DIALING);
                    } else {
                        PhoneUtils.call(DialingActivity.this, calleeNbr);
                    }
                }

                @Override
                public void responseError(int code, String message) {
                    // Either kind of failure shows the failure look, from which the user can
                    // redial or fall back to the system dialer.
                    dialingExceptionDiaplay();
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    dialingExceptionDiaplay();
                }
            }, true);
        } else {
            PhoneUtils.call(this, calleeNbr); 
        }
    }

    /**
     * 获取用户绑定号码后拨号
     */
    private void hasBundleNumber() {
        // Fetches the current user so the caller number comes from the server's copy rather than
        // the cached one. A pending fetch is cancelled first, and the progress dialog shown here
        // is dismissed in every callback.
        if (userDetailResult != null) {
            userDetailResult.cancle();
            userDetailResult = null;
        }

        /** 更新最新的用户信息 */
        Utils.showDialog(this);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", String.valueOf(DataUtils.getUserId()));
        userDetailResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<UserDetail>>() {
        }.getType(), R.string.act_get_user_info, param, new SubRequestCallback<UserDetail>() {
            @Override
            public void success(UserDetail detail) {
                Utils.dismissDialog();
                // With neither a mobile nor a work number there is no caller line, so the failure
                // look is shown and the bind-number dialog opens. Otherwise the mobile is used, or
                // the work number when the mobile is empty, and the dial is posted. A null detail
                // only closes the progress dialog.
                if (detail != null) {
                    if (!StringUtils.hasLength(detail.getMobile()) && !StringUtils.hasLength(detail.getWorkTel())) {
                        dialingExceptionDiaplay();
                        toBundleNumberDialog(detail);
                    } else {
                        callerNbr = StringUtils.hasLength(detail.getMobile()) ? detail.getMobile() : detail.getWorkTel();
                        mainHandler.sendEmptyMessage(MSG_DIALING);
                    }
                }
            }

            @Override
            public void responseError(int code, String message) {
                dialingExceptionDiaplay();
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dialingExceptionDiaplay();
                Utils.dismissDialog();
            }
        }, true);
    }

    /**
     * 绑定拨号绑定手机号弹框
     * 
     * @param detail
     */
    private void toBundleNumberDialog(UserDetail detail) {
        // A single fragment is reused across calls. The activity is its callback, so a successful
        // bind arrives in success(UserDetail) below.
        if (callBundleMobileAlertDialogFragment == null) {
            callBundleMobileAlertDialogFragment = new CallBundleMobileAlertDialogFragment();
        }
        callBundleMobileAlertDialogFragment.setUserDetail(detail);
        callBundleMobileAlertDialogFragment.setCallback(this);
        callBundleMobileAlertDialogFragment.show(getFragmentManager(), "Dialog_CallBundleMobileAlertDialogFragment");
    }

    @Override
    public void success(UserDetail pojo) {
        // Runs when the bind dialog reports success. The argument is not used; the updated user is
        // read back from the fragment instead, and nothing happens when that is null.
        Utils.dismissDialog();
        dialingNormalDiaplay();
        if (callBundleMobileAlertDialogFragment != null) {
            UserDetail userDetail = callBundleMobileAlertDialogFragment.getUserDetail();
            if (userDetail != null) {
                // Only the mobile becomes the caller here, with no fallback to the work number as
                // in hasBundleNumber.
                callerNbr = userDetail.getMobile();

                // The user is saved to preferences twice, as an object and as JSON under
                // SERVICE_USER_DETAIL, so readers of either form see the new number.
                Gson gson = new Gson();
                PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
                prefercesService.setUserDetail(userDetail);
                prefercesService.put("SERVICE_USER_DETAIL", gson.toJson(userDetail));

                // The database row is swapped on a background thread (delete by user id, then
                // save) so the SQL work stays off the UI thread. A failure is only printed, and
                // the dial goes ahead either way.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserDetailDaoImpl dao = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
                            dao.deleteByUserId(DataUtils.getUserId());
                            dao.saveData(userDetail);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }, "Dialing_Activity_save_UserDetail").start();

                if (callBundleMobileAlertDialogFragment != null) {
                    callBundleMobileAlertDialogFragment.dismissAllowingStateLoss();
                }
                // The dial is posted before the broadcast, and the broadcast sends the new display
                // name to any local receiver of ACTION_USER_INFO.
                mainHandler.sendEmptyMessage(MSG_DIALING);
                Intent intent = new Intent("com.elvania.crm.ACTION_USER_INFO");
                intent.putExtra("displayName", userDetail.getDisplayName());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void responseError(int code, String message) {
        // Errors from the bind flow's callback end on the failure look, the same as other failed
        // setup steps.
        Utils.dismissDialog();
        dialingExceptionDiaplay();
    }

    @Override
    public void serverFailure(RetrofitError error) {
        dialingExceptionDiaplay();
        Utils.dismissDialog();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Missing extras fall back to -1 for identity and dataSource and to CALL_COMEFROM_TYPE_0
        // for comeFrom; strings stay null.
        Intent intent = getIntent();
        if (intent != null) {
            customerId = intent.getStringExtra("customerId");
            customerName = intent.getStringExtra("customerName");
            linkerId = intent.getStringExtra("linkerId");
            contactName = intent.getStringExtra("linkerName");
            leadId = intent.getStringExtra("leadId");
            leadName = intent.getStringExtra("leadName");
            identity = intent.getIntExtra("identity", -1);
            callerNbr = intent.getStringExtra("callerNbr");
            calleeNbr = intent.getStringExtra("calleeNbr");
            calleeName = intent.getStringExtra("calleeName");
            dataSource = intent.getLongExtra("dataSource", -1);
            comeFrom = intent.getIntExtra("comeFrom", CallUtil.CALL_COMEFROM_TYPE_0);
        }

        /** 获取登录用户的信息，主叫默认为用户手机号 */
        mUserDetail = MainApplication.getInstance().getPreferces().getUserDetail();
        if (mUserDetail != null) {
            // The labeled block lets a match on the first check skip the second. The listener
            // below the block is made either way, but only when a stored user detail exists.
            also: {
                // A caller number passed in the intent takes priority; the user's mobile is only
                // the default.
                if (!StringUtils.hasLength(callerNbr)) {
                    callerNbr = mUserDetail.getMobile();
                }

                /** 获取和判断是否为本地设备电话 */
                tpm = PhoneUtils.getPhoneInfo();
                String line1Number;
                try {
                    // Reading the line number can throw SecurityException without the phone-state
                    // permission, which has not been granted yet at this point in onCreate. The
                    // catch then skips the local-device checks.
                    line1Number = tpm.getLine1Number();
                } catch (SecurityException e) {
                    break also;
                }
                // Matching is by suffix, so a line number with a country prefix still matches a
                // bare mobile. For example "+8613800000000" ends with "13800000000".
                if (StringUtils.hasLength(line1Number) && StringUtils.hasLength(mUserDetail.getMobile())
                    && line1Number.endsWith(mUserDetail.getMobile())) {
                    isLocalDevice = true;
                    break also;
                }

                // The group id level 1 check needs API 18 and runs only when the line number did
                // not match.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    String deviceId = tpm.getGroupIdLevel1();
                    if (StringUtils.hasLength(deviceId) && StringUtils.hasLength(mUserDetail.getMobile())
                        && deviceId.endsWith(mUserDetail.getMobile())) {
                        isLocalDevice = true;
                        break also;
                    }
                }
            }
            
            /** 通话状态监听初始化 (registered in init, once READ_PHONE_STATE is granted) */
            phoneStateListener = new SystemPhoneStateListener();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        // Layout ids here must exist in call_dialing, the layout returned by getLayoutResID.
        userInfoLl = (LinearLayout)findViewById(R.id.tv_call_dialing_user_info);
        userNameTv = (TextView)findViewById(R.id.tv_call_dialing_name);
        calleeNameTv = (TextView)findViewById(R.id.tv_call_dialing_number);

        // The title takes the first non-empty of lead name, contact name and callee name, and
        // otherwise the customer name, which may itself be null.
        String displayName = StringUtils.hasLength(leadName) ? leadName : StringUtils.hasLength(contactName) ? contactName
            : (StringUtils.hasLength(calleeName) ? calleeName : customerName);
        userNameTv.setText(displayName);
        // The watcher mode is 0 for a mobile and 1 for any other number. It is added before
        // setText so the initial number also passes through it; an empty number gets no watcher.
        if (StringUtils.hasLength(calleeNbr)) {
            if (StringUtils.checkMobile(calleeNbr)) {
                calleeNameTv.addTextChangedListener(new PhoneNumberTextWatcher(calleeNameTv, 0));
            } else {
                calleeNameTv.addTextChangedListener(new PhoneNumberTextWatcher(calleeNameTv, 1));
            }
        }
        calleeNameTv.setText(calleeNbr);

        animDialingIv = (ImageView)findViewById(R.id.iv_call_dialing_anim);
        animDialingTipsTv = (TextView)findViewById(R.id.tv_call_dialing_tips);

        dialSystemBtnTv = (TextView)findViewById(R.id.tv_call_dial_system);
        redialBtnTv = (TextView)findViewById(R.id.tv_call_redial);
        dialCancleBtnTv = (TextView)findViewById(R.id.tv_call_dial_cancle);
        dialTipsTv = (TextView)findViewById(R.id.tv_call_tips);

        mRootLayout = (RelativeLayout)findViewById(R.id.rl_root_call_dialing);
    }

    /**
     * 拨号中提示
     */
    private void dialingNormalDiaplay() {
        userInfoLl.setVisibility(View.VISIBLE);

        // The animation is built only once per run of the dialing look, so a repeated call leaves
        // a running animation alone.
        if (animationDrawable == null) {
            animDialingIv.setImageResource(R.drawable.call_dialing_anim);
            animationDrawable = (AnimationDrawable)animDialingIv.getDrawable();
            if (!animationDrawable.isRunning()) {
                // Starting is posted to the image view's queue instead of done inline. The
                // runnable checks the field again because a failure display may clear it before
                // the post runs.
                animDialingIv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animationDrawable != null && !animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                });
            }
        }
        // The dialing look hides the system-call and redial buttons and shows the first tip line;
        // the failure display does the reverse.
        animDialingTipsTv.setText(getString(R.string.call_dialing_ing));

        dialSystemBtnTv.setVisibility(View.GONE);
        redialBtnTv.setVisibility(View.GONE);
        dialTipsTv.setVisibility(View.VISIBLE);
        dialTipsTv.setText(getString(R.string.call_dialing_tips_0));
    }

    /**
     * 拨号失败提示
     */
    private void dialingExceptionDiaplay() {
        // The failure look hides the callee info, swaps the animation for a static failure image
        // and shows the system-call and redial buttons.
        userInfoLl.setVisibility(View.GONE);
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animDialingIv.post(new Runnable() {
                @Override
                public void run() {
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
            });
        }
        // The field is cleared at once, so the next normal display creates a new animation from
        // the resource instead of reusing this one.
        animationDrawable = null;
        animDialingIv.setImageResource(R.mipmap.call_dial_phone_exception);
        animDialingTipsTv.setText(getString(R.string.call_dialing_exception_info));

        dialSystemBtnTv.setVisibility(View.VISIBLE);
        redialBtnTv.setVisibility(View.VISIBLE);
        dialTipsTv.setVisibility(View.GONE);
        // The tip text is reset even though the view is hidden, so it reads correctly when the
        // dialing look shows it again.
        dialTipsTv.setText(getString(R.string.call_dialing_tips_0));
    }

    /**
     * 震铃响起
     */
    private void dialingOkDisplay() {
        // Same as the dialing look but with the incoming text and the second tip line, for when
        // the callee's phone is ringing.
        userInfoLl.setVisibility(View.VISIBLE);
        if (animationDrawable == null) {
            animDialingIv.setImageResource(R.drawable.call_dialing_anim);
            animationDrawable = (AnimationDrawable)animDialingIv.getDrawable();
            if (!animationDrawable.isRunning()) {
                animDialingIv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                });
            }
        }
        // Only the tip texts differ from dialingNormalDiaplay; button visibility is the same.
        animDialingTipsTv.setText(getString(R.string.call_dialing_incoming));

        dialSystemBtnTv.setVisibility(View.GONE);
        redialBtnTv.setVisibility(View.GONE);
        dialTipsTv.setVisibility(View.VISIBLE);
        dialTipsTv.setText(getString(R.string.call_dialing_tips_1));
    }

    @Override
    protected void setListener() {
        // Listeners are set after the base class's setup, and they rely on findView having filled
        // in the button fields.
        super.setListener();
        dialSystemBtnTv.setOnClickListener(this);
        redialBtnTv.setOnClickListener(this);
        dialCancleBtnTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_call_dial_system:
                // The fallback button skips the server and SIM choice and dials the callee from
                // slot 0.
                localCall(0);
                break;
            case R.id.tv_call_redial:
                // Redial goes through the Handler into init, so it re-registers the listener and
                // repeats the network and switch checks.
                mainHandler.sendEmptyMessage(MSG_DIALING_REDIAL);
                break;
            case R.id.tv_call_dial_cancle:
                // While the dial request is pending, cancel also asks the server to stop;
                // otherwise the screen just closes.
                if (isDialing) {
                    mainHandler.sendEmptyMessage(MSG_DIALING_CANCLE);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 开始拨号
     */
    private void dialSomeOne() {
        // The id and number checks apply only to calls from the default source. Other sources can
        // reach the cleanup below with a null number, which the NullPointerException catch
        // handles.
        if (comeFrom == CallUtil.CALL_COMEFROM_TYPE_0) {
            /** 参数验证 */
            if (!StringUtils.hasLength(customerId) && !StringUtils.hasLength(leadId)) {
                logger.error("customerId or leadId can not be null, cancle dial");
                finish();
                return;
            }
            if (!StringUtils.hasLength(calleeNbr)) {
                logger.error("calleeNbr can not be null, cancle dial");
                finish();
                return;
            }
            if (!StringUtils.hasLength(callerNbr)) {
                logger.error("callerNbr can not be null, cancle dial");
                finish();
                return;
            }
        }
        /** 号码合法判断 */
        try {
            // Dashes and spaces are stripped before checking and sending, so "138-0013 8000"
            // becomes "13800138000". A number is accepted if it passes either the mobile or the
            // fixed-line check.
            callerNbr = callerNbr.replaceAll("-", "").replaceAll(" ", "");
            calleeNbr = calleeNbr.replaceAll("-", "").replaceAll(" ", "");
            if (!StringUtils.checkMobile(calleeNbr) && !StringUtils.checkPhone(calleeNbr)) {
                logger.debug("calleeNbr illegal");
                Utils.showToast(String.format(getString(R.string.call_error_called_number_illegal),calleeNbr));
                finish();
                return;
            }
            if (!StringUtils.checkMobile(callerNbr) && !StringUtils.checkPhone(callerNbr)) {
                logger.debug("callerNbr illegal");
                Utils.showToast(String.format(getString(R.string.call_error_caller_number_illegal),callerNbr));
                finish();
                return;
            }
        } catch (NullPointerException e) {
            Utils.showToast(R.string.call_error_number_illegal);
            logger.debug("calleeNbr or callerNbr illegal");
            logger.error(Utils.getStackTrace(e));
            finish();
            return;
        }

        // A dial request still pending from an earlier attempt is cancelled so only one reply
        // reaches handleCallResult.
        if (dialOperaResult != null) {
            dialOperaResult.cancle();
            dialOperaResult = null;
        }
        /** 拨打请求参数 */
        Map<String, String> params = new HashMap<String, String>();
        /** 客户ID */
        if (StringUtils.hasLength(customerId) && Long.valueOf(customerId) > 0) {
            params.put("customerId", customerId);
        }
        /** 联系人ID */
        if (StringUtils.hasLength(linkerId) && Long.valueOf(linkerId) > 0) {
            params.put("linkerId", linkerId);
        }
        /** 线索ID */
        if (StringUtils.hasLength(leadId) && Long.valueOf(leadId) > 0) {
            // identity goes only with a lead id; the default of -1 is sent as a null value.
            params.put("leadId", leadId);
            /** 客户身份 */
            params.put("identity", identity >= 0 ? String.valueOf(identity) : null);
        }
        /** 主叫 */
        params.put("callerNbr", callerNbr);
        /** 拨打对象 */
        params.put("calleeNbr", calleeNbr);
        /** 被叫对象名称 */
        params.put("calleeName", calleeName);
        /** 拨打来源 */
        params.put("comeFrom", String.valueOf(comeFrom));

        // Set just before the request and cleared in each callback, so the cancel button sends a
        // stop only while the request is pending.
        isDialing = true;
        dialOperaResult = HttpRequestProxy.getInstance().request(CallResult.class, R.string.action_call_dial_opera, params, new SubRequestCallback<CallResult>() {
            @Override
            public void success(CallResult result) {
                isDialing = false;
                handleCallResult(result);
            }

            @Override
            public void responseError(int code, String message) {
                isDialing = false;
                /** 没有有效拨号时长 */
                if (code == 603) {
                    showNoDurationDialog();
                } else if (code == 604) {// 改用系统拨号
                    finish();
                    PhoneUtils.call(DialingActivity.this, calleeNbr);
                    return;
                }
                dialingExceptionDiaplay();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                isDialing = false;
                dialingExceptionDiaplay();
            }
        }, true);
    }
    
    private void handleCallResult(CallResult result) {
        // The reply is kept so the SIM dialog's later click can still reach it through makeCall.
        // Types 0 and 2 both need a SIM choice, type 1 closes the screen, and any other type
        // leaves the screen as it is.
        currentCallResult = result;
        currentCallType = currentCallResult.getCallType();
        
        switch (result.getCallType()) {
            case 0:
                selectSimCard();
                break;
                
            case 1:
                callBack();
                break;
                
            case 2:
                selectSimCard();
                break;

            default:
                break;
        }
    }
    
    private void showSelectDialog(List<String> simCardName) {
        // The list holds SIM names. The chosen name is mapped back to a slot id, and makeCall then
        // decides which number that slot dials.
        SimCardDialog.Helper simCardDialog = new SimCardDialog.Helper().create(this, simCardName);
        simCardDialog.setOnItemClickListener(new SimCardDialog.SimCardDialogOnItemClickListener() {
            @Override
            public void onItemClick(String simCardName) {
                int slotId = SimCardUtils.getSlotIdByName(simCardName);
                makeCall(slotId);
            }
        });
        simCardDialog.show();
    }
    
    private void makeCall(int slotId) {
        // Type 0 dials the original callee, while type 2 dials the callee number from the server's
        // reply. Any other value reaching here closes the screen with an error toast.
        if (currentCallType == 0) {
            localCall(slotId);
        } else if (currentCallType == 2) {
            AXBCall(currentCallResult, slotId);
        } else {
            showToast("程序出现错误，请重试");
            finish();
        }
    }
    
    private void selectSimCard() {
        /** 双卡功能只支持安卓5.0以上的系统 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SimCardUtils.isDualSimCard(this)) {
                List<String> simCardName = SimCardUtils.getSimCardNumberByOrder(SimCardUtils.getSimMultiInfo(this));
                
                // The ordered list is used only when it has exactly two names; otherwise the names
                // from SimCardUtils.getSimCardName are offered instead.
                if (simCardName.size() == 2) {
                    showSelectDialog(simCardName);
                } else {
                    showSelectDialog(SimCardUtils.getSimCardName());
                }
            } else {
                /** 单卡直接拨打 */
                makeCall(0);
            }
        } else {
            makeCall(0);
        }
    }
    
    public void callPhone(String phoneNum) {  
        // ACTION_CALL dials at once without the dialer's confirm step, and it needs the CALL_PHONE
        // permission asked for in onCreate.
        Intent intent = new Intent(Intent.ACTION_CALL);  
          
        Uri data = Uri.parse("tel:" + phoneNum);  
        intent.setData(data);  
        startActivity(intent);  
    }
    
    private void AXBCall(CallResult callResult, int slotId) {
        // The server's reply supplies the number to dial here, not calleeNbr. The screen closes
        // once the call is handed off.
        callBySlotId(callResult.getCalleeNbr(), slotId);
        finish();
    }
    
    // TODO:回拨
    private void callBack() {
        // Type 1 replies only close the screen; no call is placed from the phone.
        finish();
    }
    
    private void localCall(int slotId) {
        // Dials the stored callee from the given slot and closes the screen, whether it is reached
        // from the SIM dialog or from the fallback button with slot 0.
        callBySlotId(calleeNbr, slotId);
        finish();
    }
    
    private void callBySlotId(String phoneNum, int slotId) {
        // Slot selection is used only on API 23 and above; older systems dial with the default SIM
        // and ignore slotId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SimCardUtils.callPhone(this, phoneNum, slotId);
        } else {
            callPhone(phoneNum);
        }
    }

    /**
     * 没有通话时长提示框
     */
    private void showNoDurationDialog() {
        // Admins get a buy button that opens BuyCallTimeActivity and closes this screen, plus a
        // later button that only dismisses. Other users get a message with a single dismiss
        // button, since the cancel text is set to null.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCenter(true);
        if (DataUtils.isAdmin()) {
            confirmDialog.setMessageText(getString(R.string.call_warning_no_duration_info));
            confirmDialog.setmConfirmText(getString(R.string.call_warning_no_duration_pay));
            confirmDialog.setmCancelText(this.getResources().getString(R.string.call_warning_no_duration_later));
            confirmDialog.setShowConfirm(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    startActivity(new Intent(DialingActivity.this, BuyCallTimeActivity.class));
                    finish();
                }
            });
            confirmDialog.setmCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        } else {
            confirmDialog.setMessageText(getString(R.string.call_warning_no_duration_info_user));
            confirmDialog.setmCancelText(null);
            confirmDialog.setShowConfirm(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * 保存为本地联系人
     * 
     * @param contactNumber
     */
    private void saveDiaplayContact(String contactNumber) {
        // Empty or null numbers are ignored. Any failure while saving the contact is only logged,
        // so it cannot stop the call flow.
        if (!StringUtils.hasLength(contactNumber)) {
            return;
        }

        try {
            /** 保存到本地联系人 */
            ContactUtils.saveHbyContact(getString(R.string.call_display_name), contactNumber);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 取消拨号
     */
    private void cancleDialing() {
        // Without session info there is nothing to stop on the server, so the cancel path ends
        // with only the finish already requested by the Handler.
        if (dialingCallInfo == null) {
            return;
        }

        if (dialStopResult != null) {
            dialStopResult.cancle();
            dialStopResult = null;
        }
        /** 停止拨打请求参数 */
        Map<String, String> params = new HashMap<String, String>();
        // The stop request names the session by detail id and session id. userId is sent as an
        // empty string when the stored id is not above zero.
        params.put("detailId", String.valueOf(dialingCallInfo.getDetailId()));
        params.put("userId", DataUtils.getUserId() > 0 ? String.valueOf(DataUtils.getUserId()) : "");
        params.put("sessionID", String.valueOf(dialingCallInfo.getSessionID()));
        dialStopResult = HttpRequestProxy.getInstance().request(Object.class, R.string.action_call_stop_opera, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object pojo) {
                // On success the session is cleared, the call and data-refresh broadcasts go out,
                // and the screen closes. Failures are ignored, which leaves closing to the finish
                // the Handler has already requested.
                dialingCallInfo = null;
                sendBroadcastLocal("intent.action.call", new Bundle(0));
                // 刷新动态数据
                sendBroadcastLocal("ccom.elvania.crm.DYNAMIC_DATA_REFRESH", new Bundle());
                finish();
            }

            @Override
            public void responseError(int code, String message) {

            }

            @Override
            public void serverFailure(RetrofitError error) {

            }
        }, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every pending request is cancelled so no callback touches views after destruction, and
        // LISTEN_NONE stops call-state updates to this listener.
        if (dialOperaResult != null) {
            dialOperaResult.cancle();
            dialOperaResult = null;
        }
        if (dialStopResult != null) {
            dialStopResult.cancle();
            dialStopResult = null;
        }
        if (dialSwitchResult != null) {
            dialSwitchResult.cancle();
            dialSwitchResult = null;
        }
        if (userDetailResult != null) {
            userDetailResult.cancle();
            userDetailResult = null;
        }
        if (tpm != null && phoneStateListener != null) {
            tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onPermissionGranted() {
        // Grant and denial from PermissionUtils lead to the same outcomes as the direct result
        // handler below: dialing starts, or the screen closes.
        init();
    }

    @Override
    public void onPermissionDenied() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CALL_PHONE_PERMISSION:
                // Dialing needs both results to be granted, in the order they were requested; any
                // other outcome, including a partial grant, closes the screen.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拨号中屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 通话状态监听
     */
    public class SystemPhoneStateListener extends PhoneStateListener {
        /**
         * Both branches compare the incoming number with the server's display number. Ringing
         * answers the call and closes after two seconds, while off-hook refreshes data and closes
         * at once.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            logger.debug("state : " + state + "; incomingNumber : " + incomingNumber);
            if (StringUtils.hasLength(incomingNumber)) {
                // Only the first "+86" is removed. The comparison then also drops a leading "0"
                // and checks whether the display number ends with what is left.
                incomingNumber = incomingNumber.replaceFirst("\\+86", "");
            }
            // For example, "+8602112345678" loses "+86" to become "02112345678", and after
            // dropping the leading "0" it is "2112345678", which a display number of "02112345678"
            // ends with.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing is ignored until a dial session is known, since there is no display
                    // number to match.
                    if (dialingCallInfo == null) {
                        break;
                    }

                    /** 来电号码与本次显示号码一致时自动接听并关闭页面 */
                    try {
                        if (StringUtils.hasLength(incomingNumber)
                            && StringUtils.hasLength(dialingCallInfo.getDisplayNbr())
                            && dialingCallInfo.getDisplayNbr().endsWith(incomingNumber.replaceFirst("^0", ""))) {
                            // The call broadcast goes out before the answer, and closing is
                            // delayed by 2000 ms on mainHandler, after the answer call has been
                            // made.
                            sendBroadcastLocal("intent.action.call", new Bundle(2));
                            PhoneUtils.answerRingingCall(DialingActivity.this);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Unlike the ringing branch there is no null guard here. If incomingNumber is
                    // non-empty and dialingCallInfo is null, the NullPointerException is caught
                    // and the state is ignored.
                    try {
                        if (StringUtils.hasLength(incomingNumber)
                            && StringUtils.hasLength(dialingCallInfo.getDisplayNbr())
                            && dialingCallInfo.getDisplayNbr().endsWith(incomingNumber.replaceFirst("^0", ""))) {
                            // 刷新动态数据
                            sendBroadcastLocal("ccom.elvania.crm.DYNAMIC_DATA_REFRESH", new Bundle());
                            finish();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        // Layout loaded for this screen; findView expects every id it looks up to be in it.
        return R.layout.call_dialing;
    }
}
