/*
 * Shows one user's profile, fetched from the server. When it is the signed-in user's own profile
 * and the privilege check passes, the user can also open an edit screen for each field or replace
 * the avatar. findView reads the target user id and the views, onCreate enables editing, and
 * loadLocalData then starts getUserInfo, whose success callback fills the views through showData.
 * A new avatar comes from the gallery or camera, is cropped, and is handed to UploadIconService;
 * the outcome arrives through the local broadcast receiver registered in onCreate. goBackward
 * reports isSuccess, photoUrl and the shown name back to the caller, and onDestroy unregisters the
 * receiver and cancels pending requests.
 */
package com.elvania.crm.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.UploadIconService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 用户信息界面
 */
public class UserDetailActivity extends CommonActivity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(UserDetailActivity.class);
    private ImageView userIcon;
    private TextView displayName;
    private TextView loginId;
    private TextView staffNo;
    private TextView staffSex;
    private TextView companyName;
    private TextView moblie;
    private TextView middleMobile;
    private TextView workTel;
    private TextView homeAddr;
    private TextView remark;
    private UserDetailDaoImpl userDetaildao;
    private Context mContext;
    /**
     * Request code for the crop result. Its value 0 equals the argument passed to
     * ImageUtil.cropImage in onActivityResult, and it must stay distinct from REQUEST_MODIFY and
     * from the literal codes 1001 (gallery) and 1002 (camera).
     */
    private final int REQUEST_CODE_CROP = 0;
    /**
     * Request code for UserInfoModifyActivity, whose result carries the edited field's type code
     * and new text.
     */
    private final int REQUEST_MODIFY = 1;
    private String cropPhotoPath;// 本地图片裁剪后保存的路径

    private RequestResult<UserDetail> userDetailRequestResult;
    private RequestResult<UserDetail> saveUserInfoRequestResult;
    private BroadcastReceiver uploadIconStateReceiver;// 上传头像广播

    private String iconPath;// 上传用户头像保存路径
    private String detailUrl;// 用户头像详情图片路径

    private PrefercesService preferces;
    private Long userId;// 用户id
    private LinearLayout llUserIcon;
    private LinearLayout llSex;
    private LinearLayout llDisplayName;
    private LinearLayout llHomeAddr;
    private LinearLayout llWorkTel;
    private LinearLayout llMobile;
    private LinearLayout llMiddleMobile;
    private LinearLayout llRemark;
    private ImageView selectSexImage;
    private ImageView selectUserIamge;
    private ImageView selectDisplayNameIamge;
    private ImageView selectHomeAddrIamge;
    private ImageView selectWorkTelIamge;
    private ImageView selectMobileIamge;
    private ImageView selectRemarkIamge;
    private Uri takePhotoUri;// 拍摄图片uri
    /**
     * Becomes true once the signed-in user's own profile loads or an avatar upload broadcast
     * carries a URL; goBackward hands it back to the caller.
     */
    private boolean isSuccess;
    /**
     * Avatar URL returned to the caller. It is set from the loaded profile and overwritten by
     * every upload broadcast, including a failed one.
     */
    private String photoUrl;
    /**
     * Last profile loaded by getUserInfo. showData reads it, and toModifyInfo passes it to the
     * edit screen, so both depend on a completed load.
     */
    private UserDetail userDetail;

    @Override
    protected int getLayoutResID() {
        return R.layout.user_detials;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        // userId must already be set by findView at this point. Editing is enabled only when the
        // shown user is the signed-in user and that user holds the Personal/setting privilege;
        // otherwise the rows stay unclickable and their arrow icons keep their layout visibility.
        if (userId.longValue() == DataUtils.getUserId().longValue()
                && DataUtils.isPrivileged("Personal", "setting", DataUtils.getUserId())) {
            llUserIcon.setOnClickListener(this);
            llSex.setOnClickListener(this);
            llDisplayName.setOnClickListener(this);
            llHomeAddr.setOnClickListener(this);
            llWorkTel.setOnClickListener(this);
            llMobile.setOnClickListener(this);
            llRemark.setOnClickListener(this);
            selectSexImage.setVisibility(View.VISIBLE);
            selectUserIamge.setVisibility(View.VISIBLE);
            selectDisplayNameIamge.setVisibility(View.VISIBLE);
            selectHomeAddrIamge.setVisibility(View.VISIBLE);
            selectWorkTelIamge.setVisibility(View.VISIBLE);
            selectMobileIamge.setVisibility(View.VISIBLE);
            selectRemarkIamge.setVisibility(View.VISIBLE);
            remark.setSingleLine(true);
            homeAddr.setSingleLine(true);
        }
        loadLocalData();
        registerReceiver();
        mContext = this;
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        try {
            // The default avatar is set first, so the icon is not blank while the profile request
            // is pending or if it fails.
            userIcon.setBackgroundResource(R.mipmap.icon_user_default);// 初始化默认头像
            // getDao is the call here that can throw SQLException. If it does, the error is
            // logged, and both the company name and getUserInfo are skipped.
            userDetaildao = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
            preferces = MainApplication.getInstance().getPreferces();
            Tenant tenant = preferces.getTenant();
            // The company row comes from the cached tenant, not from the server response, and
            // stays empty when no tenant is stored.
            if (tenant != null) {
                String servicesname = tenant.getServicesname();

                companyName.setText(servicesname);
            }
            getUserInfo();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData(). {}", Utils.getStackTrace(e));
        }
    }

    /**
     * 实例化所有界面控件
     */
    @Override
    protected void findView() {
        super.findView();
        // The id of the user to show comes from the launching intent. Without that extra it falls
        // back to the signed-in user's id, or to 1 when no user id is available.
        userId = getIntent().getLongExtra("userId", DataUtils.getUserId() == null ? 1L : DataUtils.getUserId().longValue());
        llUserIcon = (LinearLayout) findViewById(R.id.rl_user_icon);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        companyName = (TextView) findViewById(R.id.company_name);
        displayName = (TextView) findViewById(R.id.display_name);
        loginId = (TextView) findViewById(R.id.login_id);
        staffNo = (TextView) findViewById(R.id.staff_no);
        staffSex = (TextView) findViewById(R.id.staff_sex);
        homeAddr = (TextView) findViewById(R.id.home_addr);
        workTel = (TextView) findViewById(R.id.work_tel);
        // The work phone and mobile views get a PhoneNumberTextWatcher, so their shown text may be
        // changed by it; onClick passes the text through getCleanNumber before opening the edit
        // screen. The middle mobile gets no watcher.
        workTel.addTextChangedListener(new PhoneNumberTextWatcher(workTel, 1));
        moblie = (TextView) findViewById(R.id.mobile);
        middleMobile = (TextView) findViewById(R.id.middle_mobile);
        moblie.addTextChangedListener(new PhoneNumberTextWatcher(moblie, 0));
        remark = (TextView) findViewById(R.id.remark);
        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        llDisplayName = (LinearLayout) findViewById(R.id.ll_display_name);
        llHomeAddr = (LinearLayout) findViewById(R.id.ll_home_addr);
        llWorkTel = (LinearLayout) findViewById(R.id.ll_work_tel);
        llMobile = (LinearLayout) findViewById(R.id.ll_mobile);
        llMiddleMobile = (LinearLayout) findViewById(R.id.ll_middle_mobile);
        llRemark = (LinearLayout) findViewById(R.id.ll_remark);
        selectSexImage = (ImageView) findViewById(R.id.select_sex_Image);
        selectUserIamge = (ImageView) findViewById(R.id.select_user_Image);
        selectDisplayNameIamge = (ImageView) findViewById(R.id.select_display_name_Image);
        selectHomeAddrIamge = (ImageView) findViewById(R.id.select_home_addr_Image);
        selectWorkTelIamge = (ImageView) findViewById(R.id.select_work_tel_Image);
        selectMobileIamge = (ImageView) findViewById(R.id.select_mobile_Image);
        selectRemarkIamge = (ImageView) findViewById(R.id.select_remark_Image);

    }

    @Override
    protected void setListener() {
        super.setListener();
        // The avatar image is clickable even on other users' profiles, because tapping it only
        // opens the full-size viewer.
        userIcon.setOnClickListener(this);
    }

    /**
     * 加载用户信息
     */
    private void getUserInfo() {
        // Every one of the three callbacks dismisses this loading dialog, so each outcome closes
        // it.
        showDialog();
        // A request still in flight is cancelled before a new one starts, so only the latest
        // request is kept in userDetailRequestResult.
        if (userDetailRequestResult != null) {
            userDetailRequestResult.cancle();
        }
        Map<String, String> queryParaMap = new HashMap<String, String>();

        queryParaMap.put("userId", String.valueOf(userId));

        // The TypeToken tells the proxy to parse the reply as Result<UserDetail>; success then
        // receives the UserDetail part.
        userDetailRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<UserDetail>>() {}.getType(), R.string.act_get_user_info, queryParaMap,
                new SubRequestCallback<UserDetail>() {

                    @Override
                    public void success(UserDetail userDetail) {
                        dismissDialog();

                        UserDetailActivity.this.userDetail = userDetail;
                        // 判断当前登录用户与获取到的用户信息是一致的
                        if (userId.longValue() == DataUtils.getUserId().longValue()) {

                            userDetaildao.updatePhotoUrlandDisplayName(userId, UserDetailActivity.this.userDetail.getPhotoUrl(),
                                    UserDetailActivity.this.userDetail.getDisplayName());
                            photoUrl = UserDetailActivity.this.userDetail.getPhotoUrl();
                            isSuccess = true;
                        }
                        showData();
                    }

                    @Override
                    public void responseError(int errorCode, String msg) {
                        dismissDialog();
                        // For error code 999666 a FunctionUpgradeTask is run with the server
                        // message. Other error codes and server failures only close the dialog,
                        // leaving the default avatar and the cached company name on screen.
                        if (errorCode == 999666) {
                            new FunctionUpgradeTask(mContext, msg).execute();

                        }

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * 用户信息显示
     */
    private void showData() {
        // 姓名
        getTopbarTitle().setText(userDetail.getDisplayName());
        displayName.setText(userDetail.getDisplayName());
        // 登陆账号
        loginId.setText(userDetail.getLoginId());
        staffNo.setText(userDetail.getStaffNo());
        // 居住地址
        homeAddr.setText(userDetail.getHomeAddress());
        // 办公电话
        workTel.setText(userDetail.getWorkTel());
        // 手机
        moblie.setText(userDetail.getMobile());
        // 辅助手机
        middleMobile.setText(userDetail.getMiddlePhone());
        // 备注
        remark.setText(userDetail.getRemark());
        // 性别
        if (userDetail.getGender() == 1) {
            staffSex.setText("女");
        } else {
            staffSex.setText("男");
        }
        // 头像
        String photoUrl = userDetail.getPhotoUrl();
        // An empty photo URL leaves the default avatar in place and detailUrl null, so tapping the
        // icon then does nothing.
        if (StringUtils.hasLength(photoUrl)) {
            // URLs containing this host marker are loaded as they are. Any other value is treated
            // as a path and prefixed with the image server and the large-size segment: server S,
            // segment L and path p give S + L + p. If no image server is configured, no avatar is
            // loaded and detailUrl keeps its old value.
            if (photoUrl.contains("static.example")) {
                showIcon(photoUrl);
                detailUrl = photoUrl;
            } else {
                if (StringUtils.hasLength(DataUtils.getImageServer())) {
                    detailUrl =
                            DataUtils.getImageServer().concat(UserIconUtil.SizeType.large.getValue())
                                    .concat(photoUrl);
                    showIcon(detailUrl);
                }
            }
        }

    }

    /**
     * on click back
     */
    @Override
    protected void onTvLeftClick() {
        goBackward();
    }

    /**
     * 请求上传图片
     */
    private void uploadUserIcon() {
        // The same action id is what the receiver in registerReceiver requires before it treats a
        // broadcast as a successful upload.
        Intent intent = new Intent(UserDetailActivity.this, UploadIconService.class);
        intent.putExtra("iconPath", iconPath);
        intent.putExtra("actionId", R.string.act_upload_to_file_system);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_CROP: // 裁剪图片返回
                if (resultCode == RESULT_OK) {

                    iconPath = cropPhotoPath;
                    detailUrl = "file://" + iconPath;
                    showIcon("file://" + cropPhotoPath);
                    if (iconPath != null) {
                        uploadUserIcon();
                    }
                }
                break;
            // 选择系统图片并返回
            case 1001:
                if (resultCode == RESULT_OK) {
                    // getDimension returns pixels, which the int cast truncates. That one avatar
                    // size is passed for both size arguments of cropImage, and the path it returns
                    // is kept in cropPhotoPath for the crop-result case.
                    int avatarSize = (int) getResources().getDimension(R.dimen.navigation_avatar_size);
                    iconPath = null;
                    cropPhotoPath =
                            ImageUtil
                                    .cropImage(UserDetailActivity.this, intent.getData(), 0, avatarSize, avatarSize);
                    if (iconPath != null) {
                        uploadUserIcon();
                    }
                }
                break;
            // 启动拍照并返回图片
            case 1002:// 拍摄图片Code
                if (resultCode == RESULT_OK) {
                    int avatarSize = (int) getResources().getDimension(R.dimen.navigation_avatar_size);
                    iconPath = null;
                    cropPhotoPath =
                            ImageUtil.cropImage(UserDetailActivity.this, takePhotoUri, 0, avatarSize, avatarSize);
                    if (iconPath != null) {
                        uploadUserIcon();
                    }
                }
                break;

            // resultCode is not checked, so any returned intent is applied. The type codes match
            // toModifyInfo: 0 gender, 1 name (also set as the title), 2 address, 3 work phone, 4
            // mobile, 5 remark; any other value changes no view.
            case REQUEST_MODIFY:
                if (intent != null) {
                    String etModifyInfo = intent.getStringExtra("etModifyInfo");
                    switch (intent.getIntExtra("type", -1)) {
                        case 0:
                            staffSex.setText(etModifyInfo);
                            break;
                        case 1:
                            displayName.setText(etModifyInfo);
                            getTopbarTitle().setText(etModifyInfo);
                            break;
                        case 2:
                            homeAddr.setText(etModifyInfo);
                            break;
                        case 3:
                            workTel.setText(etModifyInfo);
                            break;
                        case 4:
                            moblie.setText(etModifyInfo);
                            break;
                        case 5:
                            remark.setText(etModifyInfo);
                            break;
                    }
                    Log.d("REQUEST_MODIFY", etModifyInfo);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops upload broadcasts from reaching this activity after it is destroyed.
        if (uploadIconStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadIconStateReceiver);
        }
        // Both pending requests are cancelled and their references dropped before super.onDestroy
        // runs.
        if (userDetailRequestResult != null) {
            userDetailRequestResult.cancle();
            userDetailRequestResult = null;
        }
        if (saveUserInfoRequestResult != null) {
            saveUserInfoRequestResult.cancle();
            saveUserInfoRequestResult = null;
        }
        super.onDestroy();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_icon:
                // The list is cleared and rebuilt on each tap, camera first and gallery second, so
                // repeated taps never show duplicate entries.
                mDialogItems.clear();
                mDialogItems.add(R.string.mail_attachment_type_camera);
                mDialogItems.add(R.string.mail_attachment_type_gallery);
                showCustomDialog();
                break;
            case R.id.user_icon:
                if (detailUrl != null) {
                    Intent intent = new Intent(getApplicationContext(), ImagePagerViewActivity.class);
                    // The large-size segment is removed to open the original image, so S + L + p
                    // becomes S + p; a local file URI without the segment passes through
                    // unchanged. replaceFirst treats the segment as a regular expression.
                    String imgUrl = detailUrl.replaceFirst(UserIconUtil.SizeType.large.getValue(), "");
                    String[] imgUrls = new String[] {imgUrl};
                    intent.putExtra("image_index", 0);
                    intent.putExtra("image_urls", imgUrls);
                    // 是否显示下标
                    intent.putExtra("show_indicator", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
                }
                break;
            case R.id.ll_sex:
                // The type codes passed here are the ones onActivityResult switches on for
                // REQUEST_MODIFY; the label becomes the edit screen's title.
                toModifyInfo("性别", 0, staffSex.getText().toString());
                break;
            case R.id.ll_display_name:
                toModifyInfo("姓名", 1, displayName.getText().toString());
                break;
            case R.id.ll_home_addr:
                toModifyInfo("联系住址", 2, homeAddr.getText().toString());
                break;
            case R.id.ll_work_tel:
                // Phone fields pass through getCleanNumber, so the edit screen starts from the
                // cleaned number rather than the shown text.
                toModifyInfo("办公电话", 3,StringUtils.getCleanNumber(workTel.getText().toString()) );
                break;
            case R.id.ll_mobile:
                toModifyInfo("手机", 4, StringUtils.getCleanNumber(moblie.getText().toString()));
                break;
            case R.id.ll_remark:
                toModifyInfo("备注", 5, remark.getText().toString());
                break;
            default:
                break;
        }

    }

    /**
     * The current userDetail goes along with the request so the edit screen gets the whole
     * profile; it is null if the profile has not loaded yet.
     */
    private void toModifyInfo(String topBarName, int type, String initData) {
        Intent intent = new Intent(UserDetailActivity.this, UserInfoModifyActivity.class);
        intent.putExtra("topBarName", topBarName);
        intent.putExtra("type", type);
        intent.putExtra("initData", initData);
        intent.putExtra("userDetail", userDetail);
        startActivityForResult(intent, REQUEST_MODIFY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled here, so the result is always set
        // through goBackward. Repeated events from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBackward();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBackward() {
        // RESULT_OK is returned on every exit, and isSuccess tells whether the user's own profile
        // loaded or an avatar upload reported a URL.
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);// 用户信息是否修改数据
        intent.putExtra("photoUrl", photoUrl);// 用户信息修改后数据
        // The name is read from the view, so a name edited through UserInfoModifyActivity is
        // reported even though userDetail still holds the old name.
        intent.putExtra("userName", displayName.getText().toString());// 用户信息修改后数据
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The default avatar serves as placeholder, empty-URI and failure image. A failed load clears
     * iconPath, so a later successful upload broadcast sets isSuccess but deletes no file and
     * shows no success toast.
     */
    private void showIcon(String detailUrl) {
        ImageUtil.loadImage(detailUrl, userIcon, 12, R.mipmap.icon_user_default, R.mipmap.icon_user_default,
                R.mipmap.icon_user_default, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        iconPath = null;
                    }

                });
    }

    /**
     * registerReceiver
     */
    public void registerReceiver() {
        uploadIconStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                photoUrl = intent.getStringExtra("photoUrl");
                int actionId = intent.getIntExtra("actionId", -1);
                // Success needs a non-empty URL and the upload action id; any other broadcast
                // shows the failure toast.
                if (StringUtils.hasLength(photoUrl) && actionId == R.string.act_upload_to_file_system) {
                    isSuccess = true;

                    // While iconPath is still set, the local cropped file is deleted and iconPath
                    // cleared, so a repeated broadcast cannot delete it twice. The success toast
                    // appears only in this branch.
                    if (StringUtils.hasLength(iconPath)) {
                        File file = new File(iconPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        iconPath = null;
                        showToast(R.string.contacts_update_success);
                    }
                } else {
                    showToast(R.string.contacts_update_failed);
                }
                // The dialog is dismissed for every broadcast, whether it reports success or
                // failure.
                dismissDialog();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadIconStateReceiver,
                new IntentFilter("com.elvania.crm.UPLOAD_CONTACTS_ICON"));

    }

    /**
     * Entries of the avatar-source dialog, held as string resource ids; onItemClick maps the
     * tapped position back through this list.
     */
    List<Integer> mDialogItems = new ArrayList<Integer>();
    ListDialog mDialog;

    /**
     * Show custom dialog.
     */
    private void showCustomDialog() {
        // An empty list shows nothing. Each call creates a fresh dialog and replaces mDialog.
        if (mDialogItems.size() > 0) {
            mDialog = new ListDialog(this);
            mDialog.setAdapter(new DialogItemIntAdapter(this, mDialogItems));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener());
            mDialog.show();
        }
    }

    class MyDialogItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
            // The switch is on the label id rather than the position, so the order of mDialogItems
            // can change without breaking either entry.
            int textId = mDialogItems.get(position);
            switch (textId) {
                case R.string.mail_attachment_type_camera:
                    // Dispatch take photo intent.
                    if (FileUtils.isIntentAvaliable(UserDetailActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                        takePhotoUri = ImageUtil.takePhoto(UserDetailActivity.this, 1002);
                    }

                    break;
                case R.string.mail_attachment_type_gallery:
                    // Dispatch corp photo intent.
                    Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    openAlbumIntent.setType("image/*");
                    try {
                        startActivityForResult(openAlbumIntent, 1001);
                    } catch (ActivityNotFoundException e) {
                        // No gallery app: the tap does nothing.
                    }

                    break;

                default:
                    break;
            }
        }

    }
}
