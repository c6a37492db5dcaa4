/*
 * Runs the daily attendance screen: it loads today's attendance status from the server, shows the
 * rule times and sign state, and lets the user sign in or out. A sign button stores the sign type
 * in fields, then starts a one-shot AMap location fix. The fix arrives in onLocationChanged, and
 * reverse geocoding runs when the fix has no address. The coordinates are then snapped to a
 * configured attendance address when one is in range, and commitSign posts the result. The shared
 * static address list must already be filled by getAddressList for snapping to happen; otherwise
 * the raw location is submitted.
 */
package com.elvania.crm.activity.attendance;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.attendance.AttendanceAddressInfo;
import com.elvania.crm.data.model.attendance.AttendanceTodayInfo;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.attendance.AttendanceUtil;
import com.elvania.crm.util.map.GpsUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.guide.AttendanceGuideView;

import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

public class AttendanceCheckingInActivity extends CommonActivity implements
		View.OnClickListener, AMapLocationListener {

	TextView tvWeek;
	TextView tvDate;
	Button btnRecord;
	TextView tvGoWorkTime;
	TextView tvGoWorkLateTime;
	TextView tvGoWorkSignTime;
	Button btnGoWorkSign;
	TextView tvOffWorkTime;
	TextView tvOffWorkLateTime;
	TextView tvOffWorkSignTime;
	Button btnOffWorkSign;
	BasicEmptyView emptyView;
    /**
     * Created lazily by initLocation and nulled by deactivate; signIn recreates it through
     * initLocation when it is null, so a sign after deactivate still works.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Kept so a repeated getAddressList call or onDestroy can cancel the pending address-list
     * request.
     */
    private RequestResult<List<AttendanceAddressInfo>> request;
    private GeocodeSearch geocoderSearch;
    
    /**
     * Address and coordinates as strings, filled from the location fix or the geocoder and
     * possibly replaced by distance(); commitSign refuses to submit unless all three are
     * non-empty.
     */
    String site;
    String longitudes;
    String latitudes;
    private boolean isLocatComplete;
    
    /**
     * Fields set by signIn because the location result comes back later in a callback; commitSign
     * reads them then.
     */
    private int type;
    private int sure;
    private boolean showToast;
    /**
     * Static, so it is shared by every instance; it is filled by getAddressList's success
     * callback, read by distance and set back to null in onDestroy.
     */
    public static List<AttendanceAddressInfo> addrInfoList;
    private RequestResult<AttendanceTodayInfo> attendanceRequestResult;
    private Context mContext;
    RequestResult signInRequestResult;
    /***************************************************************** life cycle *****************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNext(0, R.mipmap.common_setting);
        getTopbarTitle().setText(R.string.attendance_checking);

        // The location client is prepared before any sign button can be pressed, and both server
        // requests start at once; a denied or cancelled permission request finishes the activity.
        initLocation();
        getAddressList();
        loadData();
        mContext = this;
        requestPermissions();
    }

    @Override
    protected void findView() {
        super.findView();
        tvWeek = (TextView) findViewById(R.id.attendance_cheking_in_tv_week);
        tvDate = (TextView) findViewById(R.id.attendance_cheking_in_tv_date);
        btnRecord = (Button) findViewById(R.id.attendance_cheking_btn_record);
        tvGoWorkTime = (TextView) findViewById(R.id.attendance_cheking_in_tv_go_work_time);
        tvGoWorkLateTime = (TextView) findViewById(R.id.attendance_cheking_in_tv_go_work_late_time);
        tvGoWorkSignTime = (TextView) findViewById(R.id.attendance_cheking_in_tv_go_work_sign_time);
        btnGoWorkSign = (Button) findViewById(R.id.attendance_cheking_in_btn_go_work_sign);
        tvOffWorkTime = (TextView) findViewById(R.id.attendance_cheking_in_tv_off_work_time);
        tvOffWorkLateTime = (TextView) findViewById(R.id.attendance_cheking_in_tv_off_work_late_time);
        tvOffWorkSignTime = (TextView) findViewById(R.id.attendance_cheking_in_tv_off_work_sign_time);
        btnOffWorkSign = (Button) findViewById(R.id.attendance_cheking_in_btn_off_work_sign);
        emptyView = (BasicEmptyView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The error view's retry below only reloads today's status, not the address list.
        btnRecord.setOnClickListener(this);
        btnGoWorkSign.setOnClickListener(this);
        btnOffWorkSign.setOnClickListener(this);
        findViewById(R.id.attendance_cheking_in_sign).setOnClickListener(this);

        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(this, AttendanceAddressListActivity.class);
        startActivity(intent);
    }

    /***************************************************************** Interator *****************************************************************/


    @Override
    public void onClick(View view) {

        // The three sign-related buttons map to signIn type 0, signIn type 1 and the check-in
        // screen; the record button only opens the record list.
        switch (view.getId()) {
            case R.id.attendance_cheking_btn_record:
                MobclickAgent.onEvent(this, "ar_subordinate");
                Intent intent = new Intent();
                intent.setClass(this, AttendanceRecordActivity.class);
                startActivity(intent);
                break;
            // 上班签到
            case R.id.attendance_cheking_in_btn_go_work_sign:
                MobclickAgent.onEvent(this, "ar_Sign");
                // Sign-in with sure 1 and showToast true, so commitSign's responseError skips its
                // own toast for this path.
                signIn(0, 1, true);
                break;

            // 下班签到
            case R.id.attendance_cheking_in_btn_off_work_sign:
            	// Permissions are requested again, but signIn runs straight after without waiting
            	// for the result here.
            	requestPermissions();
                MobclickAgent.onEvent(this, "ar_Sign_out");
                // showToast false, so a non-707 server error message is shown by commitSign's
                // responseError.
                signIn(1, 1, false);
                break;

            // 签到
            case R.id.attendance_cheking_in_sign:
                MobclickAgent.onEvent(this, "ar_Check_in");
                // Check-in needs the user's query privilege on Customer; the extras configure the
                // create screen, including a fixed option value passed as a CboValue.
                if (DataUtils.isPrivileged("Customer", "query", DataUtils.getUserId())) {
                    Intent intent1 = new Intent(this, DynamicCreateActivity.class);
                    intent1.putExtra("actionType", 2);
                    intent1.putExtra("groupTypeId", Common.ItemTypeEnum.Customer.getValue());
                    intent1.putExtra("mDynamicType", 18);
                    intent1.putExtra("topBarTitle", getResources().getString(R.string.call_sign));
                    intent1.putExtra("isBtnFaceVisible", true);
                    intent1.putExtra("isBtnImageVisible", true);
                    intent1.putExtra("isEmpty2Visible", true);
                    intent1.putExtra("isBtnFileVisible", true);
                    intent1.putExtra("isEmpty3Visible", true);
                    CboValue cboValue = new CboValue();
                    cboValue.setLabel(getResources().getString(R.string.call_sign));
                    cboValue.setValue("66");
                    intent1.putExtra("cboValue", cboValue);
                    startActivity(intent1);
                } else {
                    Utils.showNoPrivilegesTips();
                }
                break;
        }
    }

    /**
     * 
     *描述：定位签到
     * @param type 0 上班、1 下班
     */
    private void signIn(int type, int sure, boolean showToast) {
    	// The arguments are kept in fields because the location result comes back later in
    	// onLocationChanged. The progress dialog shown here is dismissed on every failure path or
    	// when the sign request ends. With once-location set, each startLocation call yields a
    	// single fix.
    	logger.debug("signIn -->" + type);
        if(this.mlocationClient == null){
        	initLocation();
        }
        this.type = type;
        this.sure = sure;
        this.showToast = showToast;
        Utils.showDialog(this, "正在定位中");
        this.mlocationClient.startLocation();
    }
    
    /**
     * 
     *描述：在考勤地址中就近推荐地址
     */
    private void distance(){
    	// Each configured address is checked in list order, and the first one whose straight-line
    	// distance from the fix is below its radius wins. Site and coordinates are then replaced
    	// by that address's values. For example, with a 300 m radius, a fix 120 m away snaps to
    	// the address, while one 450 m away keeps the raw values. commitSign runs in both cases.
    	if(addrInfoList != null && addrInfoList.size() > 0){
			logger.debug("distance -addressSize->" + addrInfoList.size());
    		for (AttendanceAddressInfo attendanceAddressInfo : addrInfoList) {
    			LatLng centerLatLng = new LatLng(attendanceAddressInfo.getLatitude(), attendanceAddressInfo.getLongitude());
        		// Rebuilt on each pass but unchanged until a match, since the fields are only
        		// rewritten right before the break.
        		LatLng latLng1 = new LatLng(Double.parseDouble(latitudes), Double.parseDouble(longitudes));
        		float distance = AMapUtils.calculateLineDistance(latLng1, centerLatLng);
        		if(distance < attendanceAddressInfo.getRadius()){
					logger.debug("distance -find address->");
                	site = attendanceAddressInfo.getSite() + attendanceAddressInfo.getLocalAddr();
                	longitudes = String.valueOf(centerLatLng.longitude);
                	latitudes = String.valueOf(centerLatLng.latitude);
                	break;
                }
    		}
		}
		logger.debug("distance -no find add commitSign ->");
    	commitSign();
    }
    
    
    
    
    /**
     * Asks for fine location, storage read and coarse location under request code 9992. A grant
     * runs a GPS check with an empty callback, while a denial or a cancel finishes the activity.
     */
    private void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc), permissions, 9992, new PermissionsResultListener() {
            @Override
            public void onPermissionGranted() {
            	GpsUtil.checkGps(AttendanceCheckingInActivity.this, new GpsUtil.GpsIsOpenCallback() {
        			
        			@Override
        			public void callback() {
        				
        			}
        		});
            }

            @Override
            public void onPermissionDenied() {
            	AttendanceCheckingInActivity.this.finish();
            }
        }, new PermissionCancel() {
            @Override
            public void cancelCallback() {
            	AttendanceCheckingInActivity.this.finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0x0523) {
        	GpsUtil.checkGps(AttendanceCheckingInActivity.this, new GpsUtil.GpsIsOpenCallback() {
        		
        		@Override
        		public void callback() {
        			
        		}
        	});
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9992) {
            // An empty result array, as happens when the request is interrupted, counts as a
            // denial; otherwise only the first entry, fine location by the order in
            // requestPermissions, decides.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AttendanceCheckingInActivity.this.finish();
            } else {
            	GpsUtil.checkGps(AttendanceCheckingInActivity.this, new GpsUtil.GpsIsOpenCallback() {
        			
        			@Override
        			public void callback() {
        				
        			}
        		});
            }
        }
    }

    /**
     * 数据处理
     */
    private void initViewData(AttendanceTodayInfo result) {

        // Rule times may carry a fixed date prefix that is stripped before display; for example
        // "1970-01-01 09:00:00" becomes "09:00:00" before subSting is applied.
        String beginTime = result.getBeginTime();
        String endTime = result.getEndTime();

        if (StringUtils.hasLength(beginTime)) {
            beginTime = beginTime.replaceAll("1970-01-01 ", "");
            tvGoWorkTime.setText(AttendanceUtil.subSting(beginTime, 5));
        }
        if (StringUtils.hasLength(endTime)) {
            endTime = endTime.replaceAll("1970-01-01 ", "");
            tvOffWorkTime.setText(AttendanceUtil.subSting(endTime, 5));
        }

        String signdate = result.getSignDate();

        setWeekAndDate(signdate);

        // The late and left-early flags decide each button's state; the sign date fills the week
        // and date labels first.
        changeGoWorkSignBtn(result.getIslate(), result);
        changeOffWorkSignBtn(result.getIsleftearly(), result);
    }

    private void setWeekAndDate(String signdate) {
        if (StringUtils.hasLength(signdate)) {
            tvDate.setText(AttendanceUtil.subSting(signdate, 10));
            tvWeek.setText(DateUtils.getWeekday(signdate));
        }
    }

    /**
     * 设置上班签到内容状态
     */
    private void changeGoWorkSignBtn(int state, AttendanceTodayInfo result) {
        // State 0 hides the button and the late label and shows the sign time; state 1 hides the
        // button and shows the sign time plus the formatted late time; any other value leaves the
        // button as it is, so the user can still sign.
        if (state == 0) {
            btnGoWorkSign.setVisibility(View.GONE);
            tvGoWorkLateTime.setVisibility(View.GONE);
            String signTime = AttendanceUtil.getSignInTime(result.getSigninTime());
            tvGoWorkSignTime.setText(signTime);
        } else if (state == 1) {
            btnGoWorkSign.setVisibility(View.GONE);
            String signTime = AttendanceUtil.getSignInTime(result.getSigninTime());
            tvGoWorkSignTime.setText(signTime);
            tvGoWorkLateTime.setText(String.format(getString(R.string.attendance_late_time), DateUtils.getFormatTime(result.getLatetime())));
        }
    }

    /**
     * 设置下班签到内容状态
     */
    private void changeOffWorkSignBtn(int state, AttendanceTodayInfo result) {
        // Same scheme as changeGoWorkSignBtn, using the sign-out time and the left-early time.
        if (state == 0) {
            btnOffWorkSign.setVisibility(View.GONE);
            tvOffWorkLateTime.setVisibility(View.GONE);
            String signTime = AttendanceUtil.getSignInTime(result.getSignoutTime());
            tvOffWorkSignTime.setText(signTime);
        } else if (state == 1) {
            btnOffWorkSign.setVisibility(View.GONE);
            String signTime = AttendanceUtil.getSignInTime(result.getSignoutTime());
            tvOffWorkSignTime.setText(signTime);
            tvOffWorkLateTime.setText(String.format(getString(R.string.attendance_leave_early_time), DateUtils.getFormatTime(result.getLefttime())));
        }
    }
    
    
	/**
	 * A zero error code with an address continues to distance directly. A zero code with an empty
	 * address goes through reverse geocoding. Code 12 shows a fixed permission message, and any
	 * other code shows the SDK's error info. Each failure path dismisses the progress dialog,
	 * because commitSign, which would otherwise close it, is never reached.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		logger.debug("onLocationChanged -->" + (aMapLocation != null));
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				site = aMapLocation.getAddress();
				logger.debug("onLocationChanged -success->" + site);
				if(StringUtils.hasLength(site)){
    				longitudes = String.valueOf(aMapLocation.getLongitude());
    				latitudes = String.valueOf(aMapLocation.getLatitude());
    				isLocatComplete = true;
    				distance();
    			}else{
                    geoCoder(aMapLocation.getLatitude(), aMapLocation.getLongitude());
    			}
            } else if(aMapLocation.getErrorCode() == 12){
            	dismissDialog();
            	showRequestLocationPermission("请在设备的设置中开启定位权限");
            	logger.debug("onLocationChanged -->" + "请在设备的设置中开启定位权限");
            }else{
				dismissDialog();
				showRequestLocationPermission(aMapLocation.getErrorInfo());
				logger.debug("onLocationChanged -->" + aMapLocation.getErrorInfo());
			}
		} else {
			dismissDialog();
			showRequestLocationPermission( "定位失败");
			logger.debug("onLocationChanged -->" + "定位失败");
        }
	}
	
	/**
	 * Only shows a toast with the given message; nothing is requested.
	 */
	private void showRequestLocationPermission(String message) {
        Utils.showToast(message);
    }

	/**
     * 
     *描述：地图定位
     */
    private void initLocation() {
    	// Runs only when no client exists, so repeated calls keep the same client and listener;
    	// the listener is this activity, and the options ask for one high-accuracy fix per start.
    	if(this.mlocationClient == null){
    		this.mlocationClient = new AMapLocationClient(this);
    		this.mLocationOption = new AMapLocationClientOption();
    		this.mlocationClient.setLocationListener(this);
    		this.mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    		this.mLocationOption.setOnceLocation(true);
    		this.mlocationClient.setLocationOption(mLocationOption);
    	}
	}
    
    /**
     * One GeocodeSearch is reused, but its listener is replaced on every call. The query covers
     * 500 m around the fix in the "autonavi" coordinate type. On success the first POI's snippet
     * plus title becomes the site, and its coordinates replace the raw fix before distance runs.
     */
    private void geoCoder(double latitude, double longitude) {
		logger.debug("geoCoder ==>");
		if(geocoderSearch == null){
			geocoderSearch = new GeocodeSearch(this);
		}
		// 数值越大， 越多poi
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 500F, 
				"autonavi"); // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系 
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				logger.debug("onRegeocodeSearched -->" + rCode + "getRegeocodeAddress -->" + (result != null ? result.getRegeocodeAddress() : null));
				// Only rCode 1000 with a non-null address counts as success; an empty POI list
				// fails the sign the same way as an error code.
				if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
					List<PoiItem> poiItems = result.getRegeocodeAddress().getPois();
					if(poiItems != null && poiItems.size() > 0){
						logger.debug("onRegeocodeSearched -->success");
						PoiItem poiItem = poiItems.get(0);
						site = poiItem.getSnippet() + poiItem.getTitle();
						longitudes = String.valueOf(poiItem.getLatLonPoint().getLongitude());
						latitudes = String.valueOf(poiItem.getLatLonPoint().getLatitude());
						isLocatComplete = true;
						distance();
					} else {
						dismissDialog();
						showRequestLocationPermission("签到失败");
					}
				} else {
					logger.debug("onRegeocodeSearched -fail->");
					dismissDialog();
					showRequestLocationPermission("签到失败");
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {

			}
		});
		geocoderSearch.getFromLocationAsyn(query);
	}

    /***************************************************************** data *****************************************************************/

    /**
     * 请求数据
     */
    private void loadData() {
    	// Shows the loading state, then cancels any pending status request so only the newest
    	// response updates the screen.
    	logger.debug("loadData --->");
        emptyView.showLoading();
        

        if (this.attendanceRequestResult != null) {
            this.attendanceRequestResult.cancle();
            this.attendanceRequestResult = null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        attendanceRequestResult = HttpRequestProxy.getInstance().request(AttendanceTodayInfo.class, R.string.action_attend_todayAttendStatus, params,
                new SubRequestCallback<AttendanceTodayInfo>() {

                    @Override
                    public void success(AttendanceTodayInfo attendanceTodayInfo) {

                        // A guide view is created and shown on every successful response, before
                        // the body is checked.
                        AttendanceGuideView guideVeiew = new AttendanceGuideView(AttendanceCheckingInActivity.this);
                        guideVeiew.showAttendance();

                        if (attendanceTodayInfo != null) {
                            emptyView.showContent();

                            // When either rule time is missing, both sign buttons are disabled and
                            // only the date and weekday are filled.
                            if (!StringUtils.hasLength(attendanceTodayInfo.getBeginTime()) || !StringUtils.hasLength(attendanceTodayInfo.getEndTime())) {
                                showToast("暂未应用考勤规则，请设置考勤规则");
                                logger.debug("loadData --" + "暂未应用考勤规则，请设置考勤规则" + "->");
                                btnGoWorkSign.setEnabled(false);
                                btnOffWorkSign.setEnabled(false);
                                setWeekAndDate(attendanceTodayInfo.getSignDate());
                            } else {
                            	logger.debug("loadData --success->");
                                initViewData(attendanceTodayInfo);
                            }

                        }

                    }

                    @Override
                    public void responseError(int statusCode, String content) {
                    	logger.debug("loadData --responseError->");
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                    	logger.debug("loadData --serverFailure->");
                        emptyView.showError();
                    }
                }, new Boolean[] { true });

    }
    
    
    /**
     * The TypeToken gives the proxy the full generic type of the wrapped list. A server failure is
     * ignored, leaving addrInfoList null, so distance submits the raw location. Status 999666 runs
     * FunctionUpgradeTask with the response content.
     */
    private void getAddressList() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (this.request != null) {
			this.request.cancle();
			this.request = null;
		}
		this.request = HttpRequestProxy.getInstance().request(
				new TypeToken<Result<List<AttendanceAddressInfo>>>() {
				}.getType(), R.string.action_attendance_signinSetting_list, params,
				new SubRequestCallback<List<AttendanceAddressInfo>>() {

					@Override
					public void success(List<AttendanceAddressInfo> results) {
						addrInfoList = results;// 读取返回数据
					}

					@Override
					public void serverFailure(RetrofitError retrofitError) {

					}

					@Override
					public void responseError(int statusCode, String content) {
						// 功能升级提示
						if(statusCode == 999666){
							FunctionUpgradeTask functionUpgradeTask = new FunctionUpgradeTask(mContext, content);
							functionUpgradeTask.execute();
					}
					
				}

				}, true);

	}
    
    
    /***************************************************************** public method *****************************************************************/
    private void commitSign(){
		// Submits only when site and both coordinates are present. The user name falls back to an
		// empty string without a login, latitude is sent under the key "dimensionality", and the
		// owner is the inherited employeeId.
		if(StringUtils.hasLength(site) && StringUtils.hasLength(longitudes) && StringUtils.hasLength(latitudes)){
			HashMap<String, String> params = new HashMap<String, String>();// 传递参数
            params.put("type", String.valueOf(type));
            params.put("sure", String.valueOf(sure));
            params.put("site", site);
            params.put("name", DataUtils.getLogin() == null ? "" : DataUtils.getLogin().getUserName());
            params.put("longitude", String.valueOf(longitudes));
            params.put("dimensionality", String.valueOf(latitudes));
            params.put("CONSTANT_OWNERID", employeeId + "");
            
            signInRequestResult = HttpRequestProxy.getInstance().request(AttendanceTodayInfo.class, R.string.action_attend_addAttendance, params, new SubRequestCallback<AttendanceTodayInfo>() {

                @Override
                public void success(AttendanceTodayInfo result) {
                	logger.debug("commitSign success ->");
                   dismissDialog();
                   // The success toast depends on the type stored by signIn: type 0 shows the
                   // sign-in message, and any other type shows the sign-out message.
                   if(type == 0){
                   	showToast(R.string.attendance_sign_success);
                   }else{
                   	showToast(R.string.attendance_end_sign);
                   }
                   
                   // The response body is today's status, so it refreshes the same labels and
                   // buttons as loadData.
                   if (result != null) {
                	   initViewData(result);
                   }
                }

                @Override
                public void responseError(int statusCode, String content) {
                	logger.debug("commitSign responseError ->" + statusCode + "errorMessage" + content);
                    // 关闭对话框
                    dismissDialog();
                    
                    // Status 707 opens the confirmation dialog, whose confirm button repeats the
                    // sign-out with sure 0.
                    if (statusCode == 707) {
                    	sureSingInDialog();
                    } else {
             			if(!showToast){
             				showToast(content);
             			}
                    }
                }

                @Override
                public void serverFailure(RetrofitError retrofitError) {
                    dismissDialog();
                    logger.debug("commitSign serverFailure ->");
                }
            }, new Boolean[] { showToast });
		}else{
			// Reached when location or geocoding produced no site or coordinates; the user sees
			// the failure toast and the dialog closes.
			AttendanceCheckingInActivity.this.logger.debug("commitSign get addrss fail ->");
			showToast(R.string.attendance_sign_in_fail);
			dismissDialog();
		}
	}
    
    /**
     * 
    *描述：考勤二次确认弹窗提示
     */
    private void sureSingInDialog() {
 
		// Confirming dismisses the dialog and starts a fresh location fix via signIn(1, 0, true),
		// so the retry is a sign-out with sure 0 and showToast true; cancelling only dismisses it.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessageText(getString(R.string.attendance_sigout_tip));
		dialog.setShowConfirm(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				signIn(1, 0, true);
			}
		});
		
		dialog.setmCancelClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		dialog.show();
	}
    
    /**
     * 
     *描述：停止地图定位
     */
    public void deactivate() {
        // Stops and destroys the client, then nulls it so that signIn or initLocation builds a new
        // one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    
    /***************************************************************** default overrides *****************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared static list keeps a later instance from snapping to stale addresses
        // before its own fetch returns; both tracked requests are cancelled after the location
        // client is released.
        addrInfoList = null;
        deactivate();
        if (this.request != null) {
            this.request.cancle();
            this.request = null;
        }
        if (this.attendanceRequestResult != null) {
            this.attendanceRequestResult.cancle();
            this.attendanceRequestResult = null;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_cheking_in;
    }

}
