/*
 * Builds a post, a comment or reply, or a visit record (actionType 2) from text, emoji, @mentions,
 * topics, attached images and files, a location, a visibility scope, a type and a linked customer,
 * then hands the result to SendDynamicService and closes. Intent extras decide which controls show
 * and which mode runs: actionType 0 or 1 goes through onCommitComment, anything else through
 * onCommitDynamic. Pickers open with startActivityForResult under fixed request codes, and
 * onActivityResult writes their results into shared fields (mGroupId, mGroupName,
 * mDynamicLocation, deptId, userGroupId, mAttachments) that the commit methods later read.
 * imageCount and fileCount mirror the image and file entries of mAttachments, and addAttachData
 * and removeAttach keep them in step.
 */
package com.elvania.crm.activity.dynamic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.IRemoveAttach;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.lbs.LBSMainActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.adapter.AttachAdapter;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.dynamic.DynamicLocation;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.SendDynamicService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.CboValueDaoImpl;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.TextViewLinkUtils;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.NoScrollGridView;
import com.elvania.crm.widget.XEmojiView;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.guide.XCommonGuideView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Acts as the attachment grid's removal callback (IRemoveAttach, passed to AttachAdapter), the
 * click handler for every control wired in setListener, the receiver of one-shot AMap location
 * fixes, and the listener for recognized speech text.
 */
public class DynamicCreateActivity extends CommonActivity implements IRemoveAttach, View.OnClickListener, AMapLocationListener, FlyTekSpeechUtil.FlyTekRecordListener {

    private EditText mContent;

    private TextView tvPrivilegeSetting, tvPosition;

    private LinearLayout dynamicLayout, dynamicOperationLayout, lyPosition, lyPrivilegeSetting, lyCientAssociation, typeLayout;

    private String userGroupId;

    /**
     * Default visibility scope used by saveSendFailedDynamic when no privilege result has arrived.
     * After a 10003 result, exactly one of deptId and userGroupId is non-null.
     */
    private String deptId = "10000";

    /**
     * Label shown for and sent with the visibility scope; the 10003 result replaces it with the
     * chosen department or user group name.
     */
    private String deptName = "公开";

    private ImageView cientAssociationDelete;

    private View positionDelete;

    private Dynamic mDynamic;

    private CboValue mCurrentType;

    private List<CboValue> mTypes;

    private ListDialog mDialog;

    /**
     * Id used both for the local CboValue lookup and for the server request in getDynamicType, so
     * the type list comes from the same key either way.
     */
    private int CUST_LABEL_TYPE_RELEASE_TYPE = 7;

    /**
     * Handle of the in-flight type request, kept so a new request or onStop can cancel it; null
     * when nothing is pending.
     */
    private RequestResult<List<CboValue>> cboValuesRequestResult;
    /**
     * Set by onStop when it cancels a pending type request, and cleared by onRestart when it sends
     * the request again.
     */
    private boolean typeLoadCancelled;

    /**
     * The same list instance is handed to AttachAdapter, so each add or remove must be followed by
     * showAttachments for the grid to redraw.
     */
    private List<MailAttachment> mAttachments;

    /**
     * Taken from the photo picker result; it feeds the image size estimate in addAttachData and is
     * passed to the send service in both commit bundles. Null until a photo pick returns.
     */
    private Common.ImageCompressibility compressibility;

    private TextView btnSend;

    private XEmojiView xEmojiView;

    private View btnAt, btnTopic, btnImage, btnFile, btnFace, btnOpen, btnFirstvisit, empty1, empty2, empty3, btnAdd, btnSpeech;

    private TextView cientAssociationName;

    private TextView tvType;

    private ImageView imgType;

    private NoScrollGridView attachmentGrid;

    private AttachAdapter attachmentAdapter;

    /**
     * Filled from three sources: the AMap fix in onLocationChanged, the reverse geocode in
     * geoCoder, or the LBS picker result (10007). Null means the post is sent without a location.
     */
    private DynamicLocation mDynamicLocation;

    private String mCurrentDynamicId;

    private FlyTekSpeechUtil speechUtil;

    private int actionType;

    /**
     * replyTo is read only when actionType is 1. id defaults to -2 when the extra is missing and
     * is passed on to the send service unchanged.
     */
    private Long replyTo, id;

    /**
     * typeChangeable guards the customer, type and association controls in onClick; isRepost goes
     * to the privilege screen; isFromDynamic changes which items the more panel shows.
     */
    private boolean isFromDynamic, isRepost, typeChangeable = true, isFocus;

    private String mGroupId, mGroupName;

    private int mGroupTypeId;

    /**
     * Defaults to 9. Only type 9 shows the first-use guide, and the value is passed to the service
     * with every send.
     */
    int mDynamicType;

    private LinearLayout moreBtn;

    private TextView tvImage, tvFile, tvTopic, tvLocation, tvInvisible1, tvInvisible2, currentTime, myLocaltion, customerName;

    private LinearLayout llCallSign, llMyLocaltion, llCustomerName;

    private ImageView customerNameArrow;

    /**
     * Pixel size, read from the dimension resource when the activity is constructed, used to scale
     * emoji images in the editor, the repost preview and rebuilt text.
     */
    private int emotionSize = Float.valueOf(MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_middle)).intValue();

    private boolean isFaceShow = false;

    private boolean isMoreBtnShow = false;

    /**
     * Count of image attachments, capped at 9 by handlePickPhoto; raised in addAttachData and
     * lowered in removeAttach.
     */
    private int imageCount;

    /**
     * Count of file attachments, capped at 10 by handleChooseFile; maintained the same way as
     * imageCount.
     */
    private int fileCount;

    /**
     * Relies on the views being found and listeners set by the time super.onCreate returns, since
     * btnSend, mContent and the layouts are used right after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.send);

        btnSend = getTvRightNext();
        // Sending starts disabled; the text watcher in findView enables it once non-blank text is
        // typed, and visit mode enables it below.
        btnSend.setEnabled(false);
        btnSend.setTextColor(getResources().getColor(R.color.unable_send));

        mAttachments = new ArrayList<>();
        // The first call creates the adapter over the empty list; later calls only refresh it.
        showAttachments();

        mCurrentType = (CboValue) getIntent().getSerializableExtra("cboValue");
        // actionType must be read before initViewControl, which hides the @ and topic buttons in
        // visit mode. -1 means no mode was given.
        actionType = getIntent().getIntExtra("actionType", -1);

        // Runs after mCurrentType is read, because a preset type skips loading the type list.
        initViewControl();

        getTopbarTitle().setText(getIntent().getStringExtra("topBarTitle"));

        mDynamicType = getIntent().getIntExtra("mDynamicType", 9);
        id = getIntent().getLongExtra("id", -2l);
        // Decides in saveSendFailedDynamic whether a type and linked record are sent or a
        // visibility scope, and is passed to the service.
        mGroupTypeId = getIntent().getIntExtra("groupTypeId", Common.ItemTypeEnum.Dynamic.getValue());
        mGroupId = getIntent().getStringExtra("groupId");
        mGroupName = getIntent().getStringExtra("groupName");
        isFromDynamic = getIntent().getBooleanExtra("isFromDynamic", false);
        typeChangeable = getIntent().getBooleanExtra("changeable", true);
        mCurrentDynamicId = getIntent().getStringExtra("mCurrentDynamicId");

        // A repost carries the original post; showing its preview also makes saveSendFailedDynamic
        // link to it and leave out attachments.
        if (getIntent().hasExtra("dynamic")) {// 需要转发的动态
            mDynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
            if (mDynamic != null) {
                isRepost = true;
                setRepost(dynamicLayout, mDynamic);
            }
        }

        if (getIntent().hasExtra("topicName")) {// 带入的话题
            String topicName = getIntent().getStringExtra("topicName");
            // The topic is appended as colored text, so a launch with a topic already has content
            // and the watcher enables sending.
            mContent.append(getSpannableString2(topicName));
        }

        // A linked record passed in by the caller is shown, and its delete icon is hidden so the
        // link stays as given.
        if (mGroupName != null) {
            cientAssociationName.setText(mGroupName);
            cientAssociationDelete.setVisibility(View.GONE);
        }

        if (actionType == 1) {
            // A missing replyTo extra gives -1, which skips the reply hint but is still set on the
            // comment in onCommitComment.
            replyTo = getIntent().getLongExtra("replyTo", -1L);
            if (replyTo != -1)
                mContent.setHint("回复" + DataUtils.getEmployeeName(replyTo) + ":");
        } else if (actionType == 2) {
            // Visit mode can send with an empty box, because saveSendFailedDynamic then uses the
            // hint text as content.
            btnSend.setEnabled(true);
            btnSend.setTextColor(getResources().getColor(R.color.white));
            if (!typeChangeable)
                customerNameArrow.setVisibility(View.GONE);
            llCallSign.setVisibility(View.VISIBLE);
            // Fixes the visit time shown to the user at the moment the screen opens, formatted in
            // the default locale.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            currentTime.setText(date);
            if (mGroupName != null) {
                // The hint names the customer; onActivityResult later rewrites this same hint when
                // another customer is picked, so its wording must match the replace calls there.
                mContent.setHint("我刚刚拜访了" + mGroupName);
                customerName.setText(mGroupName);
            } else {
                mContent.setHint("我刚刚进行了拜访");
            }
            // Visit mode asks for one high-accuracy fix; the result fills myLocaltion, which
            // onCommitDynamic requires to be non-empty.
            initLocation();
        }

        isFocus = getIntent().getBooleanExtra("isFocus", false);

        // The guide is only for type 9; when isGuideShow returns true for this key, onCreate stops
        // here.
        if (mDynamicType == 9) {
            if (AmountUtil.isGuideShow("guide_write_dynamic"))
                return;
            // The keyboard is hidden after a 100 ms delay so the guide pointing at btnAdd is not
            // covered; the guide's dismiss callback shows the keyboard again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.hideKeyboard(mContent);
                }
            }, 100);

            voideGuideView();
        }
    }

    private AMapLocationClient mlocationClient;

    private AMapLocationClientOption mLocationOption;

    /**
     * Creates the client only when none exists, so repeated calls do not start a second request.
     * Once-location mode delivers one fix to onLocationChanged.
     */
    private void initLocation() {
        if (null == mlocationClient) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();

            mlocationClient.setLocationListener(this);
            // 设置定位的类型为定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 单次定位
            mLocationOption.setOnceLocation(true);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Releases the client and nulls the field so a later initLocation would build a fresh one;
        // safe when no client was ever made.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    private GeocodeSearch geocoderSearch;

    /**
     * Reverse geocodes a point within a 500-meter radius and keeps the first POI as the location.
     * Only result code 1000 with a non-empty POI list changes mDynamicLocation and myLocaltion;
     * any other outcome leaves both as they were.
     */
    private void geoCoder(double lat, double lon) {
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this);
        }
        LatLonPoint point = new LatLonPoint(lat, lon);

        RegeocodeQuery query =
                new RegeocodeQuery(point, 500, "autonavi");
        // The listener is set again on every call, so the newest query's handler replaces the old
        // one on the shared GeocodeSearch.
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (i == 1000) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                        List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                        if (pois != null && pois.size() > 0) {
                            mDynamicLocation = new DynamicLocation();
                            PoiItem poiItem = pois.get(0);
                            mDynamicLocation.setLocationAddress(poiItem.getSnippet());
                            mDynamicLocation.setName(poiItem.getTitle());
                            // Coordinates come from the POI, not from the fix passed in, so the
                            // stored point may differ from where the device is.
                            mDynamicLocation.setLatitude(poiItem.getLatLonPoint().getLatitude());
                            mDynamicLocation.setLongitude(poiItem.getLatLonPoint().getLongitude());
                            myLocaltion.setText(pois.get(0).getTitle());
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        // Asynchronous: the text updates later on the callback, so myLocaltion can still be empty
        // if the user sends before it returns.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Shows or hides each control from a boolean extra. Most default to hidden; the more-panel
     * items, operation bar and speech button default to shown. tvInvisible1 and tvInvisible2 take
     * the opposite of the image and file flags, so a hidden item leaves a spacer in its place.
     */
    private void initViewControl() {
        changeStutas(lyPosition, getIntent().getBooleanExtra("isPositionVisible", false), false);
        changeStutas(lyPrivilegeSetting, getIntent().getBooleanExtra("isPrivilegeSettingVisible", false), false);
        changeStutas(typeLayout, getIntent().getBooleanExtra("isTypeLayoutVisible", false), false);
        changeStutas(lyCientAssociation, getIntent().getBooleanExtra("isCientAssociationVisible", false), false);
        changeStutas(btnImage, getIntent().getBooleanExtra("isBtnImageVisible", false), false);
        changeStutas(btnFile, getIntent().getBooleanExtra("isBtnFileVisible", false), false);
        changeStutas(btnAt, getIntent().getBooleanExtra("isBtnAtVisible", false), false);
        changeStutas(btnTopic, getIntent().getBooleanExtra("isBtnTopicVisible", false), false);
        changeStutas(btnFace, getIntent().getBooleanExtra("isBtnFaceVisible", false), false);
        changeStutas(btnOpen, getIntent().getBooleanExtra("isBtnOpenVisible", false), false);
        changeStutas(btnFirstvisit, getIntent().getBooleanExtra("isBtnFirstvisitVisible", false), false);
        changeStutas(empty1, getIntent().getBooleanExtra("isEmpty1Visible", false), false);
        changeStutas(empty2, getIntent().getBooleanExtra("isEmpty2Visible", false), false);
        changeStutas(empty3, getIntent().getBooleanExtra("isEmpty3Visible", false), false);
        changeStutas(btnAdd, getIntent().getBooleanExtra("isBtnAddVisible", false), false);
        changeStutas(tvImage, getIntent().getBooleanExtra("isTvImageVisible", true), false);
        changeStutas(tvFile, getIntent().getBooleanExtra("isTvFileVisible", true), false);
        changeStutas(tvTopic, getIntent().getBooleanExtra("isTvTopicVisible", true), false);
        changeStutas(tvLocation, getIntent().getBooleanExtra("isTvLocationVisible", true), false);
        changeStutas(tvInvisible1, !getIntent().getBooleanExtra("isTvImageVisible", true), false);
        changeStutas(tvInvisible2, !getIntent().getBooleanExtra("isTvFileVisible", true), false);
        changeStutas(dynamicOperationLayout, getIntent().getBooleanExtra("isDynamicOperationVisible", true), false);
        changeStutas(btnSpeech, getIntent().getBooleanExtra("isBtnSpeechVisible", true), false);

        // Visit mode forces the speech button on and removes the @ and topic buttons, whatever the
        // extras said.
        if (actionType == 2) {
            btnSpeech.setVisibility(View.VISIBLE);
            btnAt.setVisibility(View.GONE);
            btnTopic.setVisibility(View.GONE);
        }

        // A type passed by the caller wins; otherwise a default is chosen only when the type row
        // is visible.
        if (mCurrentType != null) {
            tvType.setText(mCurrentType.getLabel());
            int imgRes = DataUtils.getCustomerDynamicTypeIcon(mCurrentType.getValue());
            imgType.setImageResource(imgRes);
        } else if (typeLayout.getVisibility() == View.VISIBLE) {
            // Fills mTypes from the local database synchronously; when it goes to the network
            // instead, mTypes is still null here and no default is set.
            getDynamicType();
            if (mTypes != null && mTypes.size() > 0) {
                mCurrentType = new CboValue();
                // The default is the first entry unless its value is "66", in which case the
                // second is taken. Example: values ["66","3",...] give "3".
                mCurrentType.setValue(!"66".equals(mTypes.get(0).getValue()) ? mTypes.get(0).getValue() : mTypes.get(1).getValue());
                mCurrentType.setLabel(!"66".equals(mTypes.get(0).getValue()) ? mTypes.get(0).getLabel() : mTypes.get(1).getLabel());
                tvType.setText(mCurrentType.getLabel());
                int imgRes = DataUtils.getCustomerDynamicTypeIcon(mCurrentType.getValue());
                imgType.setImageResource(imgRes);
            }
        }
    }

    /**
     * isInvisible picks INVISIBLE, which keeps the space, over GONE when hiding; every caller here
     * passes false.
     */
    private void changeStutas(View v, boolean isShow, boolean isInvisible) {
        if (isShow) {
            v.setVisibility(View.VISIBLE);
        } else {
            if (isInvisible)
                v.setVisibility(View.INVISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    private void setRepost(LinearLayout layout, final Dynamic reDy) {
        layout.setVisibility(View.VISIBLE);
        ViewHolder holder = new ViewHolder();
        holder.contentIcon = (ImageView) layout.findViewById(R.id.repost_dynamic_icon);
        holder.contentUserFirstName = (TextView) layout.findViewById(R.id.repost_tv_user_fist_name);
        holder.contentDate = (TextView) layout.findViewById(R.id.repost_dynamic_date);
        holder.contentContent = (TextView) layout.findViewById(R.id.repost_dynamic_content);

        String createBy = DataUtils.getEmployeeName(reDy.getCreateBy());
        // First character of the author's name, upper-cased in the default locale; "?" when the
        // name is empty.
        String userFirstName = StringUtils.hasLength(createBy) ? createBy.substring(0, 1).toUpperCase(Locale.getDefault()) : "?";
        UserIconUtil.getUserIcon(reDy.getCreateBy(), userFirstName, holder.contentIcon, holder.contentUserFirstName);

        Date date = DateUtils.stringToDate(reDy.getCreateDate());
        holder.contentDate.setText(DateUtils.getDateStr3(date));

        if (reDy.getContent() != null) {
            holder.contentContent.setVisibility(View.VISIBLE);
            String userName = DataUtils.getEmployeeName(reDy.getCreateBy());
            SpannableString spanStr = EmojiUtils.getExpressionString(userName + ": " + reDy.getContent().getContent(), emotionSize);
            // The span covers the name plus the colon after it. Example: name "Li" gives "Li: hi"
            // with 0 to 3 covering "Li:".
            SpanUtil.hilightUserName(this, spanStr, userName, 0, userName.length() + 1);
            SpanUtil.hilightTopic(spanStr);
            SpanUtil.hilightAt(this, spanStr);
            holder.contentContent.setText(spanStr);
            TextViewLinkUtils.autoLink(holder.contentContent, 1);
        } else {
            holder.contentContent.setVisibility(View.GONE);
        }
    }

    /**
     * Plain holder for the preview views; one is built per setRepost call and not kept.
     */
    class ViewHolder {
        ImageView contentIcon;
        TextView contentContent, contentDate;
        TextView contentUserFirstName;
    }

    /**
     * Out-of-range positions are ignored. Type 0 entries are images and anything else counts as a
     * file, matching how addAttachData set the type.
     */
    @Override
    public void removeAttach(int position) {
        if (position >= 0 && position < mAttachments.size()) {
            if (mAttachments.get(position).getType() == 0)
                imageCount--;
            else
                fileCount--;
            mAttachments.remove(position);
            showAttachments();
        }
    }

    /**
     * Called through the base class; it must run before onCreate's body and setListener, which use
     * these fields.
     */
    @Override
    protected void findView() {
        super.findView();

        dynamicLayout = (LinearLayout) findViewById(R.id.dynamic_repost_ll);
        dynamicOperationLayout = (LinearLayout) findViewById(R.id.ll_dynamic_operation);
        mContent = (EditText) findViewById(R.id.et_content);
        tvPrivilegeSetting = (TextView) findViewById(R.id.tv_privilege_setting);
        tvPosition = (TextView) findViewById(R.id.tv_dynamic_position);

        positionDelete = findViewById(R.id.dynamic_position_delete);

        tvType = (TextView) findViewById(R.id.tv_dynamic_type);
        imgType = (ImageView) findViewById(R.id.img_dynamic_type);
        typeLayout = (LinearLayout) findViewById(R.id.ly_dynamic_type);
        lyPosition = (LinearLayout) findViewById(R.id.ly_dynamic_position);
        lyPrivilegeSetting = (LinearLayout) findViewById(R.id.ly_privilege_setting);
        lyCientAssociation = (LinearLayout) findViewById(R.id.ly_client_association);
        cientAssociationName = (TextView) findViewById(R.id.client_association_name);
        cientAssociationDelete = (ImageView) findViewById(R.id.client_association_delete);

        btnAt = findViewById(R.id.dynamic_btn_at);
        btnTopic = findViewById(R.id.dynamic_btn_topic);
        btnImage = findViewById(R.id.dynamic_btn_image);
        btnFile = findViewById(R.id.dynamic_btn_file);
        btnFace = findViewById(R.id.dynamic_btn_face);
        btnOpen = findViewById(R.id.dynamic_btn_open);
        btnFirstvisit = findViewById(R.id.dynamic_btn_first_visit);
        empty1 = findViewById(R.id.dynamic_empty_1);
        empty2 = findViewById(R.id.dynamic_empty_2);
        empty3 = findViewById(R.id.dynamic_empty_3);
        btnAdd = findViewById(R.id.dynamic_btn_add);
        btnSpeech = findViewById(R.id.dynamic_btn_speech);

        attachmentGrid = (NoScrollGridView) findViewById(R.id.gv_attach);

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // && binds before ||, so visit mode keeps sending enabled whatever the text.
                // Otherwise text of only spaces, e.g. "   ", trims to empty and disables the
                // button.
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) || actionType == 2) {
                    btnSend.setEnabled(true);
                    btnSend.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnSend.setEnabled(false);
                    btnSend.setTextColor(getResources().getColor(R.color.unable_send));
                }
            }

        });

        // Touching the content area closes both panels; returning false lets the touch reach the
        // views below.
        findViewById(R.id.content_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFace();
                hideMoreBtn();
                return false;
            }
        });

        xEmojiView = (XEmojiView) findViewById(R.id.emotion_layout);
        // Binds the emoji panel to the editor so picked emoji are inserted at emotionSize.
        xEmojiView.initEmotionUI(mContent, emotionSize);
        moreBtn = (LinearLayout) findViewById(R.id.more_btn);
        tvImage = (TextView) findViewById(R.id.tv_image);
        tvFile = (TextView) findViewById(R.id.tv_file);
        tvTopic = (TextView) findViewById(R.id.tv_topic);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvInvisible1 = (TextView) findViewById(R.id.tv_invisible1);
        tvInvisible2 = (TextView) findViewById(R.id.tv_invisible2);
        llCallSign = (LinearLayout) findViewById(R.id.call_sign);
        llMyLocaltion = (LinearLayout) findViewById(R.id.ll_my_localtion);
        llCustomerName = (LinearLayout) findViewById(R.id.ll_customer_name);
        currentTime = (TextView) findViewById(R.id.current_time);
        myLocaltion = (TextView) findViewById(R.id.my_localtion);
        customerName = (TextView) findViewById(R.id.customer_name);
        customerNameArrow = (ImageView) findViewById(R.id.customer_name_arrow);


    }

    //话题的字体颜色加重
    private SpannableString getSpannableString2(String s) {

        // Returns null for a null or empty topic, so callers get no span to insert.
        if (TextUtils.isEmpty(s))
            return null;

        SpannableString spanStr = new SpannableString(s);
        ColorStateList linkTextColor = ColorStateList.valueOf(0xff525e78);
        // Only the text color is set; the zero style and size leave the editor's own typeface and
        // size in place.
        TextAppearanceSpan span = new TextAppearanceSpan(null, 0, 0, linkTextColor, null);

        spanStr.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanStr;
    }

    /**
     * Both the toolbar buttons and the more-panel items go to onClick, where paired ids share one
     * case.
     */
    @Override
    protected void setListener() {
        super.setListener();

        lyCientAssociation.setOnClickListener(this);
        cientAssociationDelete.setOnClickListener(this);
        lyPrivilegeSetting.setOnClickListener(this);
        lyPosition.setOnClickListener(this);
        positionDelete.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        btnAt.setOnClickListener(this);
        btnTopic.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        btnFile.setOnClickListener(this);
        btnFace.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSpeech.setOnClickListener(this);
        btnFirstvisit.setOnClickListener(this);
        tvImage.setOnClickListener(this);
        tvFile.setOnClickListener(this);
        tvTopic.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        // Tapping the editor closes the emoji and more panels so the soft keyboard can take their
        // place.
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFace();
                hideMoreBtn();
                return false;
            }
        });
        llMyLocaltion.setOnClickListener(this);
        llCustomerName.setOnClickListener(this);

    }

    @Override
    protected void onTvLeftClick() {
        // Closes at once when nothing was entered; otherwise the dialog decides.
        if (!createDialog(false))
            finish();
    }

    /**
     * Set once the user confirms discarding, so the repeated onBackPressed call skips the dialog
     * and really goes back.
     */
    boolean isBack;

    @Override
    public void onBackPressed() {
        if (isBack)
            super.onBackPressed();
        else if (!createDialog(true))
            super.onBackPressed();
    }

    /**
     * Returns true when it showed a confirm dialog because there is text or an attachment, and
     * false when there was nothing to lose. Confirming either replays back with isBack set or
     * finishes.
     */
    private boolean createDialog(final boolean backEvent) {
        int cout = mAttachments.size();
        boolean b = true;
        if (cout > 0 || mContent.getText().length() > 0) {

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessageText(getString(R.string.dynamic_create_message));
            dialog.setCenter(true);
            dialog.setmCancelText(getString(R.string.cancel));
            dialog.setShowConfirm(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (backEvent) {
                                isBack = true;
                                onBackPressed();
                            } else
                                finish();
                        }
                    });
            dialog.show();
        } else
            b = false;

        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored entirely, including the keyboard reopening at the end.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // File explorer result (1007, from the file buttons); the path is checked and
                // added in handleChooseFile.
                case 1007:

                    if (data != null) {
                        handleChooseFile(data);
                    }

                    break;
                // Photo album result (1001); the compression choice is stored before
                // handlePickPhoto so the size estimate uses it.
                case 1001:

                    if (resultCode == RESULT_OK) {
                        List<String> uris = (List<String>) data.getSerializableExtra("uris");

                        if (uris != null && uris.size() > 0) {
                            compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
                            handlePickPhoto(uris);
                        }
                    }

                    break;
                // Customer search result (8001). In visit mode the customer name is swapped into
                // the hint; elsewhere it fills the association row. Example: hint "我刚刚拜访了A", old
                // name "A", new "B" gives "我刚刚拜访了B".
                case 8001:
                    String oldCname = mGroupName;
                    mGroupId = data.getStringExtra("itemid");
                    mGroupName = data.getStringExtra("itemname");
                    if (actionType == 2) {
                        customerName.setText(mGroupName);
                        String str = mContent.getHint().toString();
                        if (StringUtils.hasLength(oldCname))
                            str = str.replace(oldCname, mGroupName);
                        else
                            str = str.replace("我刚刚进行了拜访", "我刚刚拜访了" + mGroupName);
                        mContent.setHint(str);
                    } else {
                        cientAssociationName.setText(mGroupName);
                        cientAssociationDelete.setVisibility(View.VISIBLE);
                    }

                    break;
                // Customer picker from the visit row (8002); same hint rewrite as 8001, but it
                // reads the "id" and "name" extras.
                case 8002:
                    String oldName = mGroupName;
                    mGroupId = data.getStringExtra("id");
                    mGroupName = data.getStringExtra("name");
                    customerName.setText(mGroupName);
                    String str = mContent.getHint().toString();
                    if (StringUtils.hasLength(oldName))
                        str = str.replace(oldName, mGroupName);
                    else
                        str = str.replace("我刚刚进行了拜访", "我刚刚拜访了" + mGroupName);
                    mContent.setHint(str);

                    break;
                case 10003:// 权限设置：isDept为true时为部门，否则为用户组
                    if (data != null) {
                        // -2 is the fallback when the picker sent no id; it is stored as the scope
                        // id like any other.
                        Long id = data.getLongExtra("deptId", -2L);
                        if (id != null) {
                            boolean isShowDept = data.getBooleanExtra("isDept", true);
                            deptName = data.getStringExtra("deptName");
                            // The two scopes exclude each other, so saveSendFailedDynamic can test
                            // userGroupId alone to choose which one to send.
                            if (isShowDept) {
                                deptId = String.valueOf(id);
                                userGroupId = null;
                            } else {
                                userGroupId = String.valueOf(id);
                                deptId = null;
                            }
                            tvPrivilegeSetting.setText(deptName);
                            lyPrivilegeSetting.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 10005:// 添加@
                    if (data != null) {
                        // Each chosen employee becomes "@name " (with a trailing space) and is
                        // inserted at the cursor in order; the ids must parse as longs.
                        ArrayList<String> employeeIds = data.getStringArrayListExtra("employeeIds");
                        if (employeeIds != null && employeeIds.size() > 0) {
                            for (String employeeId : employeeIds) {
                                String employeeName = "@" + DataUtils.getEmployeeName(Long.valueOf(employeeId)) + " ";
                                delEditInsert(employeeName);
                            }
                        }
                    }
                    break;
                case 10006:// 添加话题
                    if (data != null) {
                        String topicName = data.getStringExtra("topicName");
                        if (!TextUtils.isEmpty(topicName)) {
                            // The topic text is inserted at the cursor and highlighted with the
                            // rest of the text.
                            delEditInsert(topicName);
                        }
                    }
                    break;
                case 10007:// 添加定位
                    if (data != null) {
                        // Clearing resets the label and delete icon but leaves lyPosition as it
                        // was.
                        boolean clearLocation = data.getBooleanExtra("clear_location", false);
                        if (clearLocation) {
                            mDynamicLocation = null;
                            tvPosition.setText("我的位置");
                            positionDelete.setVisibility(View.GONE);
                        } else {
                            PointInfo pointInfo = (PointInfo) data.getSerializableExtra("location");
                            if (pointInfo != null) {
                                mDynamicLocation = new DynamicLocation();
                                mDynamicLocation.setLocationAddress(pointInfo.address);
                                mDynamicLocation.setName(pointInfo.name);
                                mDynamicLocation.setLatitude(pointInfo.latitude);
                                mDynamicLocation.setLongitude(pointInfo.longitude);
                                if (mDynamicLocation != null) {
                                    // Visit mode shows the place on its own row; other modes show
                                    // it in the position row and reveal it with its delete icon.
                                    if (actionType == 2) {
                                        myLocaltion.setText(mDynamicLocation.getName());
                                    } else {
                                        tvPosition.setText(mDynamicLocation.getName());
                                        positionDelete.setVisibility(View.VISIBLE);
                                        lyPosition.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tvPosition.setText("我的位置");
                                    positionDelete.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // After any accepted result the keyboard is reopened after 150 ms, giving the
            // returning screen time to settle.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ViewHelper.showKeyboard(mContent);
                }
            }, 150);
        }

    }

    private void delEditInsert(String str) {
        String a = mContent.getText().toString();
        int curLength = mContent.getSelectionStart();
        curLength = Math.max(curLength, 0);
        StringBuilder bl = new StringBuilder(a);
        bl.insert(curLength, str);
        SpannableString ss = EmojiUtils.getExpressionString(bl.toString(), emotionSize);
        SpanUtil.hilightTopic(ss);
        SpanUtil.hilightAt(DynamicCreateActivity.this, ss);
        mContent.setText(ss);
        // Clamps the cursor to the text length, though in practice the insert end never exceeds
        // it.
        mContent.setSelection(bl.length() > (curLength + str.length()) ? curLength + str.length() : bl.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_client_association:
                // A locked association (changeable false) ignores taps.
                if (!typeChangeable)
                    return;
                Intent intent = new Intent(this, BusinessSearchActivity.class);
                intent.putExtra("module", String.valueOf(Common.Module.CUSTOMER.getName()));
                startActivityForResult(intent, 8001);
                break;
            case R.id.tv_image:
            case R.id.dynamic_btn_image:
                mobileCount("as_Album");

                hideFace();
                // The album opens only when some app can handle image capture; otherwise the tap
                // does nothing. Visit mode adds a flag to the album intent.
                if (FileUtils.isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                    intent = new Intent(this, PhotoAlbumActivity.class);
                    if (actionType == 2)
                        intent.putExtra("flag", true);
                    startActivityForResult(intent, 1001);
                }

                break;
            case R.id.tv_file:
            case R.id.dynamic_btn_file:
                hideFace();
                String sdcardState = Environment.getExternalStorageState();
                // Files are offered only with external storage mounted; otherwise a toast explains
                // it.
                if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent1 = new Intent(this, FileExplorerActivity.class);
                    intent1.putExtra("operation", "upload");
                    startActivityForResult(intent1, 1007);
                } else
                    this.showToast(R.string.mail_SD_unavailable);
                break;
            case R.id.tv_location:
            case R.id.ll_my_localtion:
                hideFace();
                intent = new Intent(this, LBSMainActivity.class);
                startActivityForResult(intent, 10007);
                break;
            case R.id.tv_topic:
            case R.id.dynamic_btn_topic:
                hideFace();
                intent = new Intent(this, DynamicTopicAddActivity.class);
                startActivityForResult(intent, 10006);
                break;
            case R.id.dynamic_btn_at:
                hideFace();
                hideMoreBtn();
                // Sent with the dynamic module value; the result arrives as 10005 with the chosen
                // employee ids.
                Intent mIntent = new Intent(this, ContactsActivity.class);
                mIntent.putExtra("module", Common.Module.DYNAMIC.getValue());
                startActivityForResult(mIntent, 10005);
                break;
            // The privilege row and the open button both open the privilege screen with 10003,
            // passing whether this is a repost.
            case R.id.ly_privilege_setting:
                MobclickAgent.onEvent(this, "j_open");
                hideFace();
                intent = new Intent(this, PrivilegeSettingActivity.class);
                intent.putExtra("isRepost", isRepost);
                startActivityForResult(intent, 10003);
                break;
            case R.id.dynamic_btn_open:
                MobclickAgent.onEvent(this, "j_open");
                hideFace();
                intent = new Intent(this, PrivilegeSettingActivity.class);
                intent.putExtra("isRepost", isRepost);
                startActivityForResult(intent, 10003);
                break;
            case R.id.dynamic_btn_face:
                if (!isFaceShow)
                    showFace();
                else
                    hideFace();
                break;
            case R.id.ly_dynamic_type:
            // Both ids open the type dialog; nothing happens until mTypes has loaded.
            case R.id.dynamic_btn_first_visit:
                if (!typeChangeable)
                    return;
                hideMoreBtn();
                hideFace();
                if (null != mTypes && mTypes.size() > 0)
                    setType();
                break;
            case R.id.client_association_delete:
                if (!typeChangeable)
                    return;
                // Clearing the link also clears the id, so saveSendFailedDynamic sends no group
                // id.
                mGroupId = null;
                mGroupName = null;
                cientAssociationName.setText("关联客户");
                cientAssociationDelete.setVisibility(View.GONE);
                break;
            case R.id.dynamic_position_delete:

                // Unlike the 10007 clear, this also hides the whole position row.
                mDynamicLocation = null;
                tvPosition.setText("我的位置");
                lyPosition.setVisibility(View.GONE);
                positionDelete.setVisibility(View.GONE);
                break;
            case R.id.ll_customer_name:
                if (!typeChangeable)
                    return;
                // Opens the visit customer picker, answered under 8002.
                Intent customerIntent = new Intent(this, DynamicSiginAddCustmerActivity.class);
                startActivityForResult(customerIntent, 8002);
                break;
            case R.id.dynamic_btn_add:
                if (!isMoreBtnShow)
                    showMoreBtn();
                else
                    hideMoreBtn();
                break;
            case R.id.dynamic_btn_speech:
                // Speech starts only after RECORD_AUDIO is granted; 9998 ties the request to
                // onRequestPermissionsResult.
                requestPermissions();
                break;
            default:
                break;
        }
    }

    /**
     * Grant starts recognition; denial or cancel shows a toast. The system result also arrives in
     * onRequestPermissionsResult under 9998.
     */
    private void requestPermissions() {
        String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc), permissions,
                9998, new PermissionsResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        startSpeech();
                    }

                    @Override
                    public void onPermissionDenied() {
                        recordAudioWithoutPrivilegeTips();
                    }
                }, new PermissionCancel() {
                    @Override
                    public void cancelCallback() {
                        recordAudioWithoutPrivilegeTips();
                    }
                });
    }

    private void recordAudioWithoutPrivilegeTips() {
        new ToastUtil(DynamicCreateActivity.this).showToast("无法使用录音功能");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9998) {
            // An empty grant array, as when the request was interrupted, is treated as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                recordAudioWithoutPrivilegeTips();
            } else {
                startSpeech();
            }
        }
    }

    /**
     * Creates the recognizer once and reuses it; recognized text comes back through onResult.
     */
    private void startSpeech() {
        MobclickAgent.onEvent(this, "j_Voice_input");
        mobileCount("as_Voice");
        if (speechUtil == null)
            speechUtil = new FlyTekSpeechUtil(this);
        speechUtil.startSpeech(this);
    }

    /**
     * Tries the local database first and loads over the network only when no list was found. A new
     * request cancels any earlier one. On success mTypes is set but the type label is not
     * refreshed; errors just close the progress dialog.
     */
    private void getDynamicType() {

        if (mTypes == null) {
            try {
                CboValueDaoImpl cboDaoImpl = (CboValueDaoImpl) DBHelper.getInstance().getDao(CboValue.class);
                // A SQL failure is only logged, leaving mTypes null so the network path below
                // runs.
                mTypes = cboDaoImpl.getById(String.valueOf(CUST_LABEL_TYPE_RELEASE_TYPE));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (mTypes == null) {
            if (cboValuesRequestResult != null) {
                cboValuesRequestResult.cancle();
                cboValuesRequestResult = null;
            }
            showDialog();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", String.valueOf(CUST_LABEL_TYPE_RELEASE_TYPE));
            cboValuesRequestResult =
                    HttpRequestProxy
                            .getInstance()
                            .request(new TypeToken<Result<List<CboValue>>>() {
                                    }.getType(), R.string.action_common_loadCboValue,
                                    params,
                                    new SubRequestCallback<List<CboValue>>() {

                                        @Override
                                        public void responseError(int errorCode, String resultInfo) {
                                            dismissDialog();
                                        }

                                        @Override
                                        public void success(List<CboValue> entity) {
                                            mTypes = entity;
                                            dismissDialog();
                                        }

                                        @Override
                                        public void serverFailure(RetrofitError error) {
                                            dismissDialog();
                                        }
                                    }, true);
        }
    }

    /**
     * Builds the dialog labels while removing every "66" entry from mTypes in place, so a dialog
     * position maps to the same index in mTypes. i-- re-checks the slot the next item moved into;
     * e.g. [A,66,B] drops 66 and still shows B.
     */
    private void setType() {
        List<String> types = new ArrayList<String>();
        for (int i = 0; i < mTypes.size(); i++) {
            CboValue cboValue = mTypes.get(i);
            if ("66".equals(cboValue.getValue())) {
                mTypes.remove(cboValue);
                i--;
                continue;
            } else if (mGroupTypeId == Common.ItemTypeEnum.Leads.getValue()
                    && "66".equals(cboValue.getValue())) {
                continue;
            } else {
                types.add(cboValue.getLabel());
            }
        }

        // With no labels left, no dialog opens.
        if (types.size() > 0) {
            mDialog = new ListDialog(this);
            mDialog.setAdapter(new DialogItemStrAdapter(this, types));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener2());
            mDialog.show();
        }
    }

    /**
     * Relies on setType having pruned mTypes, so the clicked row index picks the matching entry.
     */
    class MyDialogItemClickListener2 implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mDialog != null)
                mDialog.dismiss();

            if (mTypes != null && mTypes.get(position) != null) {
                mCurrentType = mTypes.get(position);
                tvType.setText(mCurrentType.getLabel());
                int imgRes = DataUtils.getCustomerDynamicTypeIcon(mCurrentType.getValue());
                imgType.setImageResource(imgRes);
            }
        }

    }

    /**
     * Uses the fix directly only when both its address and POI name are present; otherwise the
     * point is reverse geocoded and the location comes from the first nearby POI.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            String locitem = aMapLocation.getAddress();
            String poiName = aMapLocation.getPoiName();
            if (StringUtils.hasLength(locitem) && StringUtils.hasLength(poiName)) {
                mDynamicLocation = new DynamicLocation();
                mDynamicLocation.setLocationAddress(locitem);
                mDynamicLocation.setName(poiName);
                mDynamicLocation.setLatitude(aMapLocation.getLatitude());
                mDynamicLocation.setLongitude(aMapLocation.getLongitude());
                myLocaltion.setText(poiName);
            } else {
                geoCoder(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }

        }
    }

    /**
     * Inserts recognized text at the cursor; with the cursor at the end or no selection (-1) it is
     * appended.
     */
    @Override
    public void onResult(String result, RecognizerResult recognizerResult, boolean isLast) {
        int p = mContent.getSelectionStart();
        Editable edit = mContent.getEditableText();
        if (p >= 0 && p < edit.length())
            edit.insert(p, result);
        else
            edit.append(result);
    }

    @Override
    public void onError(SpeechError speechError) {

    }

    @Override
    public void onInitError(int code) {

    }

    private void handlePickPhoto(List<String> imgs) {
        for (String string : imgs) {
            if (!TextUtils.isEmpty(string)) {
                string = string.replace("file://", "");

                if (imageCount < 9)
                    addAttachData(string, true);
                else
                    showToast(R.string.dynamic_iamge_limit);
            }
        }

        showAttachments();
    }

    /**
     * Only extras with a "filePath" key are handled; an empty path gives a "not found" toast, and
     * a full list (10 files) a limit toast.
     */
    private void handleChooseFile(Intent data) {

        if (data.getExtras() != null && data.getExtras().containsKey("filePath")) {
            String filePath = data.getExtras().getString("filePath");
            if (!TextUtils.isEmpty(filePath)) {

                if (fileCount < 10) {
                    addAttachData(filePath, false);
                    showAttachments();
                } else
                    showToast(R.string.dynamic_file_limit);
            } else
                showToast(R.string.im_file_notfound);
        }
    }

    private void addAttachData(String path, boolean isImage) {
        File file = new File(path);
        // Paths that are missing or point to a directory are skipped silently, so the counters
        // only grow for real files.
        if (file.exists() && file.isFile()) {
            String fileName = file.getName();
            // 获取后缀名 要看它是什么类型
            String absolutePath = file.getAbsolutePath();
            // The extension is everything after the last dot of the file name. Example:
            // "/sdcard/doc/report.pdf" gives "pdf".
            int lastIndexOf = fileName.lastIndexOf(".");
            // Files without a dot keep an empty extension.
            String attExtension = "";
            if (lastIndexOf != -1) {
                // 按点的下一位截取到最后，就是后缀名
                attExtension = fileName.substring(lastIndexOf + 1, fileName.length());
            }
            // 构建附件信息
            MailAttachment ma = new MailAttachment();
            ma.setFilePath(path);
            ma.setFileName(fileName);
            ma.setAttExtension(attExtension);
            long fileSize = file.length();
            if (isImage) {
                ma.setType(0);
                // Images record the expected size after compression at the chosen level, not the
                // size on disk.
                fileSize = ImageUtil.getCompressibilitySize(path, fileSize, compressibility);
                imageCount++;
            } else {
                ma.setType(1);
                fileCount++;
            }

            ma.setFileSize(fileSize);

            mAttachments.add(ma);
        }
    }

    /**
     * The adapter is created on first use and refreshed afterward.
     */
    private void showAttachments() {
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachAdapter(this, this, mAttachments);
            attachmentGrid.setAdapter(attachmentAdapter);
        } else
            attachmentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onTvRightNextClick() {
        mobileCount("as_Send_out");
        hideFace();
        // Closes the emoji panel and keyboard before the screen finishes.
        ViewHelper.retractKeyboard(this);
        if (actionType == 0 || actionType == 1)
            // 评论或回复
            onCommitComment();
        else {
            onCommitDynamic();
        }

    }

    /**
     * Checks topic length, checks visit-mode fields, builds the post, closes this screen and
     * starts the send service with the post and options.
     */
    public void onCommitDynamic() {
        String topic = DataUtils.getTopics(mContent.getText().toString());
        try {

            // Length is measured in GB2312 bytes, where a Chinese character takes two, so 200
            // bytes is about 100 Chinese characters. If the encoding is unavailable, it falls back
            // to more than 100 chars.
            if (!TextUtils.isEmpty(topic) && topic.getBytes("gb2312").length > 200) {
                Utils.showToast("话题长度不允许超过200个字符");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            if (!TextUtils.isEmpty(topic) && topic.length() > 100) {
                Utils.showToast("话题长度不允许超过200个字符");
                return;
            }
        }
        // Visit mode needs a linked customer and a location label before sending.
        if (actionType == 2) {
            if (TextUtils.isEmpty(mGroupId) || TextUtils.isEmpty(mGroupName)) {
                showToast("请选择关联客户");
                return;
            } else if (TextUtils.isEmpty(myLocaltion.getText().toString())) {
                showToast("请选择地理位置");
                return;
            }
        }
        Dynamic hp = saveSendFailedDynamic();

        Bundle bundle = new Bundle();
        bundle.putSerializable("dynamic", hp);
        bundle.putSerializable("compressibility", compressibility);
        if (getIntent().getStringExtra("topBarName") != null)
            bundle.putString("topBarName", getIntent().getStringExtra("topBarName"));
        // The screen is finished before the service starts; the intent is still built from this
        // context.
        this.finish();
        if (hp != null) {
            Intent intent = new Intent(this, SendDynamicService.class);
            intent.putExtra("send_Dynamic_bundle", bundle);
            intent.putExtra("Send_Dynamic_Type", mDynamicType);
            intent.putExtra("Send_Dynamic_Id", id);
            intent.putExtra("Send_Dynamic_group_type", mGroupTypeId);
            intent.putExtra("send_dynamic_show_error", true);
            intent.putExtra("send_dynamic_add_first_date", true);
            intent.putExtra("send_dynamic_cust_focus", isFocus);
            intent.putExtra("send_dynamic_current_tab_name", getIntent().getStringExtra("currentTabName"));
            this.startService(intent);
        }
    }

    /**
     * Analytics events here are recorded only in visit mode.
     */
    private void mobileCount(String msg) {
        if (actionType != 2)
            return;
        MobclickAgent.onEvent(this, msg);
    }

    /**
     * Finishes first, then builds a comment with a random 24-char id, the current time, the
     * trimmed text and any attachments, and sends it to the service. Unlike a post, it asks the
     * service not to add a first date.
     */
    public void onCommitComment() {
        this.finish();
        Comment comment = new Comment();
        String commentId = StringUtils.getRandomString(24);
        comment.setId(commentId);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        comment.setCreateDate(date);
        comment.setCreateBy(DataUtils.getUserId());
        String message = mContent.getText().toString().trim();

        DynamicContent content = new DynamicContent(message);
        // Attachments are tied to the post being commented on, not to the comment id.
        List<ContentFile> fileList = getFileList(mAttachments, mCurrentDynamicId);
        if (fileList != null && fileList.size() > 0)
            content.setFileList(fileList);
        comment.setContent(content);

        comment.setDynamicId(mCurrentDynamicId);

        // replyTo is set only when actionType 1 read it in onCreate.
        if (replyTo != null)
            comment.setReplyTo(replyTo);

        Bundle bundle = new Bundle();
        bundle.putSerializable("compressibility", compressibility);
        bundle.putSerializable("comment", comment);
        Intent intent1 = new Intent(this, SendDynamicService.class);
        intent1.putExtra("send_Dynamic_bundle", bundle);
        intent1.putExtra("Send_Dynamic_Type", mDynamicType);
        intent1.putExtra("send_dynamic_show_error", true);
        intent1.putExtra("send_dynamic_add_first_date", false);
        intent1.putExtra("send_dynamic_current_tab_name", getIntent().getStringExtra("currentTabName"));
        startService(intent1);
    }

    /**
     * Converts attachments to content files. Images use the local path for both the full and small
     * image urls, files use it as the file url, and each entry gets a fresh random 24-char id.
     * Null input gives an empty list.
     */
    private List<ContentFile> getFileList(List<MailAttachment> attachments, String dynamicId) {
        List<ContentFile> files = new ArrayList<ContentFile>();
        if (attachments != null)
            for (MailAttachment mailAttachment : attachments) {
                ContentFile file = new ContentFile();
                file.setFileLength(mailAttachment.getFileSize());
                file.setFileName(mailAttachment.getFileName());

                if (mailAttachment.getType() == 0) {
                    file.setFileType(0);// 图片
                    file.setImageUrl(mailAttachment.getFilePath());
                    file.setSmallImgUrl(mailAttachment.getFilePath());
                } else {
                    file.setFileType(1);// 文件 1
                    file.setFileUrl(mailAttachment.getFilePath());
                }

                file.setDynamicId(dynamicId);
                file.setId(StringUtils.getRandomString(24));

                files.add(file);
            }

        return files;
    }

    /**
     * Builds the post to hand to the service, with isSendFailed set to 2, a random 24-char id and
     * the current time. A repost links the original and carries no attachments.
     */
    protected Dynamic saveSendFailedDynamic() {

        Dynamic hp = new Dynamic();

        hp.setIsSendFailed(2);
        String id = StringUtils.getRandomString(24);
        hp.setId(id);
        hp.setCreateBy(DataUtils.getUserId());
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        hp.setCreateDate(date);

        DynamicContent content = new DynamicContent();

        content.setDynamicId(id);
        if (null != mDynamic) {
            hp.setRelDy(mDynamic);
            hp.setRepostDynamicId(mDynamic.getId());
            hp.setItemTypeValue("hp_transpondDynamic");
        } else {
            List<ContentFile> fileList = getFileList(mAttachments, id);
            if (fileList != null && fileList.size() > 0)
                content.setFileList(fileList);
        }

        String updateFlag = mContent.getText().toString();
        // In visit mode an empty box sends the hint text, e.g. "我刚刚拜访了A", as the content.
        if (actionType == 2 && !StringUtils.hasLength(updateFlag))
            updateFlag = mContent.getHint().toString();
        content.setContent(DataUtils.clearTopicBlankSpace(updateFlag));
        hp.setContent(content);

        hp.setGroupTypeId(mGroupTypeId);

        // For these record types the post carries the chosen type and the linked record; for any
        // other group type it carries the visibility scope instead.
        if (mGroupTypeId == Common.ItemTypeEnum.Customer.getValue()
                || mGroupTypeId == Common.ItemTypeEnum.Contact.getValue()
                || mGroupTypeId == Common.ItemTypeEnum.Leads.getValue()
                || mGroupTypeId == Common.ItemTypeEnum.Workreport.getValue()
                || mGroupTypeId == Common.ItemTypeEnum.Opportunity.getValue()
                || mGroupTypeId == Common.ItemTypeEnum.Contract.getValue()
                || mGroupTypeId == Common.ItemTypeEnum.market_act.getValue()) {
            if (mCurrentType != null) {
                hp.setItemTypeId(mCurrentType.getValue());
                hp.setItemTypeText(mCurrentType.getLabel());
            }

            // The group id must be numeric, since it is parsed with Long.valueOf.
            if (mGroupId != null)
                hp.setGroupId(Long.valueOf(mGroupId));
            hp.setGroupName(mGroupName);
        } else {
            // A user group scope is sent only with both a group id and a name; otherwise the
            // department scope, default "10000", is sent.
            if (!TextUtils.isEmpty(userGroupId) && !TextUtils.isEmpty(deptName)) {
                hp.setDepName(deptName);
                hp.setUserGroupId(userGroupId);
            } else {
                hp.setDepName(deptName);
                hp.setDepId(deptId);
            }
        }

        if (mDynamicLocation != null)
            hp.setLocation(mDynamicLocation);

        return hp;
    }

    /**
     * Opening the emoji panel closes the keyboard and the more panel so only one shows at a time.
     */
    private void showFace() {
        if (!isFaceShow) {
            ViewHelper.retractKeyboard(this);
            hideMoreBtn();
            xEmojiView.setVisibility(View.VISIBLE);
            isFaceShow = true;
        }
    }

    private void hideFace() {
        xEmojiView.setVisibility(View.GONE);
        isFaceShow = false;
    }

    /**
     * Opening the more panel closes the keyboard and emoji panel. In the isFromDynamic case topic
     * and location are swapped for the spacer views.
     */
    private void showMoreBtn() {
        if (!isMoreBtnShow) {
            ViewHelper.retractKeyboard(this);
            hideFace();
            moreBtn.setVisibility(View.VISIBLE);

            if (isFromDynamic) {
                tvTopic.setVisibility(View.GONE);
                tvLocation.setVisibility(View.GONE);
                tvInvisible1.setVisibility(View.VISIBLE);
                tvInvisible2.setVisibility(View.VISIBLE);
            } else {
                tvInvisible1.setVisibility(View.GONE);
                tvInvisible2.setVisibility(View.GONE);
            }
            isMoreBtnShow = true;
        }
    }

    private void hideMoreBtn() {
        moreBtn.setVisibility(View.GONE);
        isMoreBtnShow = false;
    }

    /**
     * Cancels an in-flight type request when the screen leaves view and notes it for onRestart.
     */
    @Override
    protected void onStop() {
        if (cboValuesRequestResult != null) {
            cboValuesRequestResult.cancle();
            cboValuesRequestResult = null;
            typeLoadCancelled = true;
        }

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A type load cancelled by onStop is sent again.
        if (typeLoadCancelled) {
            typeLoadCancelled = false;
            getDynamicType();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_create;
    }

    @Override
    protected void onDestroy() {
        // The one-shot location client is released here, even if no fix arrived.
        super.onDestroy();
        stopLocation();
    }

    /**
     * Points a one-page guide at the add button; dismissing it brings the keyboard back, undoing
     * the hide done in onCreate.
     */
    private void voideGuideView() {
        final XCommonGuideView view = new XCommonGuideView(this);
        view.setTargetView(btnAdd);
        view.setLeftTipImage(R.mipmap.dynamic_add, R.mipmap.guide_im_arrowdown_img, R.mipmap.guide_workcircle_three_tip);
        view.setDirection(XCommonGuideView.Direction.LEFT_TOP);
        view.setCurrentPage(1, 0);
        view.setGuideDismiss(new XCommonGuideView.GuideDismiss() {
            @Override
            public void onGuideDismissListener(int currentPage) {
                ViewHelper.showKeyboard(mContent);
            }
        });
        view.show();
    }

}
