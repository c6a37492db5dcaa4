/*
 * Shows one user's profile header above that user's feed list, with follow and unfollow, following
 * and fan counts, email, chat, phone call and links to related screens. onCreate builds the header
 * view first, then hands it to a DynamicFragment along with the tip view and two scroll listeners,
 * and requests the user's details and counts through HttpRequestProxy. The request callbacks store
 * their results in fields and write them into the header views, while click handlers act only once
 * mUserDetail has loaded. onStop cancels every pending request, and onRestart requests the details
 * and counts again if the details never arrived. The scroll listeners show, hide and fade the
 * common title bar as the header scrolls out of view.
 */
package com.elvania.crm.activity.dynamic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.FocusFansActivity;
import com.elvania.crm.activity.UserDetailActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.dynamic.Attention;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class UserDynamicActivity extends CommonActivity implements View.OnClickListener,  PermissionsResultListener{

    /**
     * Assigned while the header is inflated and passed to the fragment as its tip view, so it is
     * null until addHeadView has run.
     */
    View tipViewLayout;
    private View btnLeft;

    private View attentionLine;

    private ImageView attentionImg;
    private TextView attentionStatus;
    private TextView userDynamicStatus;
    private LinearLayout attentionLayou;
    private TextView userName;
    private TextView focus;
    private TextView fans;
    private ImageView userIcon;
    private LinearLayout sendEmail;
    private LinearLayout sendNew;
    private LinearLayout callPhone;
    private LinearLayout sendLayout;
    private LinearLayout followYourself;
    
    /**
     * Id of the user whose profile and feed are shown, read from the "userId" extra; it is sent
     * with every request and put into every screen this one opens.
     */
    private Long mDynamicUserId;
    /**
     * Null until the detail request succeeds; onClick, changeFocus and setUserInfo all do nothing
     * while it is null.
     */
    private UserDetail mUserDetail;
    /**
     * Each RequestResult handle is kept so a newer request or onStop can cancel the call still
     * pending.
     */
    private RequestResult<String> attentionRequestResult;
    private RequestResult<UserDetail> userDetailRequestResult;
    private RequestResult<Attention> attentionCountRequestResult;
	/**
	 * Number of users this user follows, shown with the "关注" label; attenMe below is the fan count
	 * shown with "粉丝" and is the one a follow toggle adjusts.
	 */
	private long myAtten;
    private long attenMe;
    
    private String imageServer;
    DynamicFragment dynamicFragment;
    View addHeadView;
    View emptyView;
    /** 头部视图的高度 */
    int headviewHigth;
    /** 用户名距离头部视图顶部的距离 */
    int usernameTopHight;

    /**
     * Negative topY hides the fragment's empty view and the title bar. Otherwise the empty view is
     * shown again, but the bar returns only when the header's top sits exactly at 0, so a partly
     * scrolled header keeps the bar hidden.
     */
    private ScrollHeaderView scrollHeaderView = new ScrollHeaderView() {
        @Override
    	public void OnScrollHeaderListener(int topY) {
        	if(topY < 0){
	        	dynamicFragment.hidenEmptyView();
	        	getCommonBar().setVisibility(View.INVISIBLE);
        	} else {
        		dynamicFragment.showEmptyView();
	        	if (Math.abs(addHeadView.getTop()) == 0) {
					getCommonBar().setVisibility(View.VISIBLE);
				}
        	}
        }
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header must exist before the fragment is built, because toDynamicFrament passes both
        // it and tipViewLayout, which is only assigned inside addHeadView.
        getTopbarTitle().setText(R.string.dynamic_user);
        setTvLeft(0, R.mipmap.common_back);
        userDynamicStatus = (TextView) findViewById(R.id.user_dynamic_status);
        DisplayUtil.translucentStatus(this, userDynamicStatus);
        getCommonStatus().setVisibility(View.GONE);
        userDynamicStatus.setBackgroundColor(getResources().getColor(android.R.color.black));
        getCommonBar().setBackgroundColor(getResources().getColor(R.color.pull_to_refresh_transparent));

        addHeadView = addHeadView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getLong returns 0 when the key is absent.
            mDynamicUserId = bundle.getLong("userId");
            if (mDynamicUserId != null) {
                toDynamicFrament();
                // run() is called directly, so both requests are sent during onCreate, in order:
                // user details first, then the counts.
                new Thread() {
                    public void run() {
                        getUserInfo();
                        getAttentions();
                    }
                }.run();
            }
            else {
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * Arguments, header, tip view and both scroll listeners are all set before commit, so the
     * fragment has them when the transaction runs; replace swaps out any fragment already in
     * R.id.dynamic_main.
     */
    public void toDynamicFrament() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        dynamicFragment = new DynamicFragment();
        Bundle dynamicArgument = new Bundle();
        dynamicArgument.putInt("mDynamicType", 17);
        dynamicArgument.putBoolean("isRefresh", false);
        dynamicArgument.putLong("id", mDynamicUserId);
        dynamicArgument.putBoolean("isShowDialog", true);
        dynamicFragment.setArguments(dynamicArgument);
        dynamicFragment.setHeaderView(addHeadView);
        dynamicFragment.setTipView(tipViewLayout);
        dynamicFragment.setScrollHeaderListener(scrollHeaderView);
        dynamicFragment.setScrollListener(new ListScrollListener());
        transaction.replace(R.id.dynamic_main, dynamicFragment);
        transaction.commit();
    }

    /**
     * Inflates with a null parent and caches every header child in fields. It also reads
     * imageServer, which setUserInfo needs later to build icon URLs. The common bar and status
     * view are given this activity as their click listener as well, but onClick has no case for
     * their ids, so those clicks do nothing.
     */
    private View addHeadView() {
        View addHeadFramView = MainApplication.getInstance().getInflater().inflate(R.layout.xlistview_header_info2, null);
        btnLeft = addHeadFramView.findViewById(R.id.dynamic_user_btn_left);
        DisplayUtil.resetViewHeight(UserDynamicActivity.this, btnLeft);
        userIcon = (ImageView) addHeadFramView.findViewById(R.id.dynamic_user_image);
        userName = (TextView) addHeadFramView.findViewById(R.id.dynamic_user_name);
        focus = (TextView) addHeadFramView.findViewById(R.id.dynamic_user_focus_count);
        fans = (TextView) addHeadFramView.findViewById(R.id.dynamic_user_fans_count);
        sendEmail = (LinearLayout) addHeadFramView.findViewById(R.id.dynamic_send_email);
        sendNew = (LinearLayout) addHeadFramView.findViewById(R.id.dynamic_send_news);
        callPhone = (LinearLayout) addHeadFramView.findViewById(R.id.dynamic_phone_call);
        sendLayout = (LinearLayout) addHeadFramView.findViewById(R.id.dynamic_head_sent_layout);
        followYourself = (LinearLayout) addHeadFramView.findViewById(R.id.follow_yourself);
        attentionLine = addHeadFramView.findViewById(R.id.dynamic_attention_line);
        attentionLayou = (LinearLayout) addHeadFramView.findViewById(R.id.dynamic_attention_layout);
        attentionImg = (ImageView) addHeadFramView.findViewById(R.id.dynamic_attention_img);
        attentionStatus = (TextView) addHeadFramView.findViewById(R.id.dynamic_attention_status);
        tipViewLayout = addHeadFramView.findViewById(R.id.user_tips_view);
        imageServer = DataUtils.getImageServer();
        sendEmail.setOnClickListener(this);
        sendNew.setOnClickListener(this);
        attentionLayou.setOnClickListener(this);
        focus.setOnClickListener(this);
        fans.setOnClickListener(this);
        callPhone.setOnClickListener(this);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        userIcon.setOnClickListener(this);
        getCommonBar().setOnClickListener(this);
        getCommonStatus().setOnClickListener(this);
        return addHeadFramView;
    }
    /**
     * 切换关注状态
     */
    private void changeFocus() {
        // Nothing is known about the current follow state until the details load.
        if (mUserDetail == null) {
            return;
        }
        // A pending toggle is cancelled first so two toggles cannot both flip the state.
        if (attentionRequestResult != null) {
            attentionRequestResult.cancle();
            attentionRequestResult = null;
        }
        // The state is captured at request time, and success flips relative to it. For example,
        // "1" sends type "1" (unfollow), and on success it becomes "0" and the fan count drops by
        // one.
        final String isAttention = mUserDetail.getIsAttention();
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", String.valueOf(mDynamicUserId));
        paramMap.put("type", "1".equalsIgnoreCase(isAttention) ? "1" : "0");// 操作类型(1：取消关注 0:关注)
        showDialog();
        attentionRequestResult =
                HttpRequestProxy.getInstance().request(String.class, R.string.action_feed_attentionSomebody, paramMap,
                        new SubRequestCallback<String>() {

                            @Override
                            public void success(String t) {
                                if ("1".equalsIgnoreCase(isAttention)) {// 取消关注
                                    mUserDetail.setIsAttention("0");
                                    setFoucs("0");
                                    setFousAndFans();
                                }
                                else {
                                    mUserDetail.setIsAttention("1");
                                    setFoucs("1");
                                    setFousAndFans();
                                }
                                // On either failure path the dialog is dismissed and the follow
                                // state, label and counts stay as they were.
                                dismissDialog();
                            }

                            @Override
                            public void responseError(int code, String message) {
                                dismissDialog();
                            }

                            @Override
                            public void serverFailure(RetrofitError e) {
                                dismissDialog();
                            }
                        }, true);
    }

    /**
     * 获取关注数量\粉丝数量
     */
    private void getAttentions() {
        // Cancels and forgets any earlier count request so only the latest response updates the
        // fields.
        if (attentionCountRequestResult != null) {
            attentionCountRequestResult.cancle();
            attentionCountRequestResult = null;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", String.valueOf(mDynamicUserId));
        attentionCountRequestResult =
                HttpRequestProxy.getInstance().request(Attention.class, R.string.action_feed_findAttentionNum, paramMap,
                        new SubRequestCallback<Attention>() {
                            @Override
                            public void success(Attention attention) {
                                // A null body or a failure leaves both counts at their previous
                                // values, which are 0 before any load.
                                if (attention != null) {
                                    myAtten = attention.getMyAtten();
                                    attenMe = attention.getAttenMe();
                                    setFousAndFans();
                                }
                            }

                            @Override
                            public void responseError(int code, String message) {

                            }

                            @Override
                            public void serverFailure(RetrofitError e) {

                            }
                        }, true);
    }

    /**
     * 关注与粉丝设置
     * 
     */
    private void setFousAndFans() {
        // Called after both the count load and each follow toggle, so the labels always reflect
        // the current field values.
        focus.setText("关注 " + myAtten);
        fans.setText("粉丝 " + attenMe);
    }

    /**
     * 设置用户基本信息
     */
    private void setUserInfo() {
        if (mUserDetail != null) {
            userName.setText(mUserDetail.getDisplayName());
            String iconAdress = mUserDetail.getPhotoUrl();
            // A photo URL containing the resource host is used unchanged. Any other value is
            // treated as a path: for "a/b.png" the URL becomes imageServer, then the large size
            // value, then "a/b.png". An empty or null value shows the default circle icon instead.
            if (StringUtils.hasLength(iconAdress)) {
                String url = iconAdress.contains("iresources.isales.tech") ? iconAdress : imageServer
                        .concat(UserIconUtil.SizeType.large.getValue()).concat(iconAdress);
                ImageUtil.loadImage(url, userIcon, 200, R.mipmap.icon_user_default_circle, R.mipmap.icon_user_default_circle, R.mipmap.icon_user_default_circle, null);
            }
            else {
                Bitmap bm = ImageUtil.readBitmap(R.mipmap.icon_user_default_circle);
                userIcon.setImageBitmap(bm);
            }
            // Uses setFoucs2 rather than setFoucs, so loading the details sets the label without
            // changing the fan count.
            setFoucs2(mUserDetail.getIsAttention());

            logger.debug("mUserDetail==id=" + mUserDetail.getUserId());
            logger.debug("mUserDetail==UserId=" + DataUtils.getUserId());
            // When viewing one's own profile, the contact buttons and follow control are hidden
            // and followYourself is shown in their place. If getUserId() is null, the exception is
            // caught and logged by the success callback in getUserInfo.
            if (mUserDetail.getUserId().equals(DataUtils.getUserId())) {
                sendLayout.setVisibility(View.GONE);
                attentionLayou.setVisibility(View.GONE);
                attentionLine.setVisibility(View.GONE);
                followYourself.setVisibility(View.VISIBLE);
            }
            else {
                followYourself.setVisibility(View.GONE);
                sendLayout.setVisibility(View.VISIBLE);
                attentionLayou.setVisibility(View.VISIBLE);
                attentionLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置普通关注
     * 
     * @param foucs
     */
    private void setFoucs(String foucs) {
        // "1", compared case-insensitively, means the user is now followed and adds one fan; any
        // other value, including null, removes one. The label is updated here, but the count text
        // is not, so callers must then call setFousAndFans.
        if ("1".equalsIgnoreCase(foucs)) {
            attenMe = attenMe + 1;
        }
        else {
            attenMe = attenMe - 1;
        }
        setFoucs2(foucs);
    }

    /**
     * 设置关注状态
     * 
     * @param foucs
     */
    private void setFoucs2(String foucs) {
        // Only "1" shows the followed label and icon; null or any other value shows the add-follow
        // state.
        if ("1".equalsIgnoreCase(foucs)) {
            attentionStatus.setText(R.string.dynamic_cell_attention);
            attentionImg.setImageResource(R.mipmap.dynamic_icon_attention);
        }
        else {
            attentionStatus.setText(R.string.dynamic_add_attention);
            attentionImg.setImageResource(R.mipmap.dynamic_icon_cancel_attention);
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The earlier handle is cancelled and then overwritten by the new request.
        if (userDetailRequestResult != null) {
            userDetailRequestResult.cancle();
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", String.valueOf(mDynamicUserId));
        // The response type is given as Result<UserDetail>, while the callback receives a
        // UserDetail.
        Type resultType = new TypeToken<Result<UserDetail>>() {
        }.getType();
        userDetailRequestResult =
                HttpRequestProxy.getInstance().request(resultType, R.string.act_get_user_info, paramMap,
                        new SubRequestCallback<UserDetail>() {

                            @Override
                            public void success(UserDetail t) {
                                // An exception thrown while filling the header is logged and
                                // swallowed. mUserDetail is already assigned by then, so clicks
                                // become active even if the header is only partly filled.
                                try {
                                    mUserDetail = t;
                                    setUserInfo();
                                }
                                catch (Exception e) {
                                    logger.debug(Log.getStackTraceString(e));
                                }
                            }

                            // Failures leave mUserDetail null, which keeps header clicks inert and
                            // lets onRestart try again.
                            @Override
                            public void responseError(int code, String message) {}

                            @Override
                            public void serverFailure(RetrofitError e) {}
                        }, true);

    }

    // 退出页面监听
    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.user_dynamic;
    }

    // 打开与该用户的单聊
    @Override
    protected void onTvRightNextClick() {
        // Chat opens only if the user is found as a local employee record; otherwise the tap does
        // nothing.
        if (mDynamicUserId != null) {
            Employee employee = DataUtils.getEmployee(mDynamicUserId);
            if (employee != null) {
                IMManager.toChat(this, employee.getImAccountId(), employee.getDisplayName(), SessionTypeEnum.P2P);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7007 is the request code used for every screen opened from onClick. A RESULT_OK reply
        // from any of them replaces the shown name with its "userName" extra, and data is read
        // without a null check.
        if (resultCode == Activity.RESULT_OK && requestCode == 7007) {
            userName.setText(data.getStringExtra("userName"));
        }
    }

    @Override
    protected void onStop() {
        // Each handle is set to null after cancel, so a later load starts fresh and onStop can run
        // again without cancelling twice.
        if (userDetailRequestResult != null) {
            userDetailRequestResult.cancle();
            userDetailRequestResult = null;
        }
        if (attentionRequestResult != null) {
            attentionRequestResult.cancle();
            attentionRequestResult = null;
        }
        if (attentionCountRequestResult != null) {
            attentionCountRequestResult.cancle();
            attentionCountRequestResult = null;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The user loads cancelled by onStop are sent again.
        if (mUserDetail == null && mDynamicUserId != null) {
            getUserInfo();
            getAttentions();
        }
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onPermissionGranted() {
        // Dials the loaded mobile number; it is reached only through requestPermission, which
        // onClick starts once mUserDetail is set.
        PhoneUtils.call(this, mUserDetail.getMobile());
    }

    @Override
    public void onClick(View v) {
        if (mUserDetail == null) {
            return;
        }
        // All three launches below use 7007, so onActivityResult cannot tell which screen
        // returned. The focus list also passes isFocus true, while the fans list leaves that extra
        // unset.
        switch (v.getId()) {
            case R.id.dynamic_phone_call:
                requestPermission();
                break;
            case R.id.dynamic_attention_layout:
                changeFocus();
                break;
            case R.id.dynamic_send_email:
                EmailUtil.sendMail(this, mUserDetail.getEmail(), employeeId);
                break;
            case R.id.dynamic_send_news:
                onTvRightNextClick();
                break;
            case R.id.dynamic_user_focus_count:
                Intent focusIntent = new Intent(this, FocusFansActivity.class);
                focusIntent.putExtra("userId", mDynamicUserId);
                focusIntent.putExtra("isFocus", true);
                focusIntent.putExtra("userName", mUserDetail.getDisplayName());
                this.startActivityForResult(focusIntent, 7007);
                break;
            case R.id.dynamic_user_fans_count:
                Intent fansIntent = new Intent(this, FocusFansActivity.class);
                fansIntent.putExtra("userId", mDynamicUserId);
                fansIntent.putExtra("userName", mUserDetail.getDisplayName());
                this.startActivityForResult(fansIntent, 7007);
                break;
            case R.id.dynamic_user_image:
                Intent userDetailIntent = new Intent(this, UserDetailActivity.class);
                userDetailIntent.putExtra("userId", mDynamicUserId);
                this.startActivityForResult(userDetailIntent, 7007);
                break;
        }
    }
    private void requestPermission(){
        // 9993 links this request to onRequestPermissionsResult, which also dials the number when
        // the first result is granted.
        String[] permissions =  { Manifest.permission.CALL_PHONE };
        PermissionUtils.getInstance()
                .performRequestPermissions(this, getString(R.string.permission_desc), permissions, 9993, this, new PermissionCancel() {
                    @Override
                    public void cancelCallback() {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 9993){
            // An empty result array, as when the request is interrupted, dials nothing.
            if (grantResults.length != 0) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    PhoneUtils.call(this, mUserDetail.getMobile());
                }
            }
        }
    }

    /**
     * Extends the list's header listener with a callback that receives the header's top offset.
     */
    public interface ScrollHeaderView extends com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView.ScrollHeaderListener {
    	void OnScrollHeaderListener(int topY);
    }
    /**
     * Drives the title bar's look from the header's scroll offset. The header height and the
     * name's top are measured once, on the first scroll that puts the list at item 1.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Logs only; the state change itself does not affect the title bar.
            logger.debug("addHeadY=====1====" + view.getScrollY());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // View.setAlpha, used below, needs API level 11, so the whole fade is skipped when
            // this check fails.
            if (Utils.isVersion(11)) {
                int addHeadY = Math.abs(addHeadView.getTop());

                // 根据头部视图滚出的距离调整标题栏的背景与透明度
                if (firstVisibleItem == 1) {
                    // A height of 0 means not yet measured; after the first measurement the values
                    // are cached and not read again.
                    if (headviewHigth == 0) {
                        headviewHigth = addHeadView.getHeight();
                        usernameTopHight = userName.getTop();
                    }
                    getCommonBar().setVisibility(View.VISIBLE);
                    // yc is how far the header scrolls before the name nears the top. Suppose
                    // height 600, name top 300, and dip2px(20) is 40: then yc is 260.
                    int yc = headviewHigth - usernameTopHight - DisplayUtil.dip2px(20);
                    // Both operands are int, so the quotient is truncated. With dip2px(60) as 120
                    // the divisor is 380, so any offset from 0 to 379 gives alp 0.
                    float alp = addHeadY / (yc + DisplayUtil.dip2px(60));
                    // Under the same numbers, an offset of 300 lands here and gives dark blue with
                    // alpha 300/600, that is 0.5. From 380 up alp reaches 1, so the else branch
                    // shows solid dark blue, and below 260 the bar is transparent.
                    if (addHeadY > 0 && addHeadY > yc && alp < 1) {
                        getCommonBar().setAlpha(Math.abs((float) addHeadView.getTop() / headviewHigth));
                        getCommonBar().setBackgroundColor(getResources().getColor(R.color.dark_blue));
                    }
                    else {
                        if (yc > addHeadY) {
                            getCommonBar().setBackgroundColor(getResources().getColor(R.color.pull_to_refresh_transparent));
                            getCommonBar().setAlpha(1);
                        }
                        else {
                            getCommonBar().setBackgroundColor(getResources().getColor(R.color.dark_blue));
                            getCommonBar().setAlpha(1);
                        }
                    }
                }
                else if (firstVisibleItem > 1) {
                    getCommonBar().setAlpha(1);
                }
            }
        }
    }
    
}
