/*
 * Lets the user pick a place on an AMap 2D map and then either hands it back to the calling screen
 * or sends it to the server. After the fine-location permission and a GPS check, it takes one
 * device fix and reverse-geocodes the map centre into a list of nearby POIs; each time the camera
 * settles, that list is refreshed. A keyword or speech search swaps the list for paged POI results
 * in the current city, and picking an entry recentres the map. Tapping the set-address row
 * reverse-geocodes the chosen POI, may forward-geocode its township for street coordinates, and
 * then routes the result by the "isReportLocation" and "type" extras. Much of the state is shared
 * between these callbacks: the list sources, locationItem, isSelItemLoading, currentPage and
 * keyString. The views must be bound before init runs, because initIntentData writes to them.
 */
package com.elvania.crm.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.SelectCityActivity;
import com.elvania.crm.adapter.PoiInfoAdapter;
import com.elvania.crm.data.model.AdministrativeRegion;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.map.GpsUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 搜索地图
 */
public class CustomerLocationActivity extends CommonActivity implements
        AMapLocationListener, PoiSearch.OnPoiSearchListener,
        AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        FlyTekSpeechUtil.FlyTekRecordListener, PermissionsResultListener {
    private final Logger logger = LoggerFactory.getLogger(CustomerLocationActivity.class);

    /**  跟进地址. */
    public static final int TRAIL_TYPE = 100;

    /**  考勤地址. */
    public static final int ATTENDANCE_ADDR_TYPE = 101;

    /**
     * 授权请求code
     */
    public static final int LOCATION_PERMISSION_REQ = 9994;

    /**
     * Top bar. showSearchView hides it and hideSearchView shows it again.
     */
    private View headerView;

    /**  地图片段. */
    private SupportMapFragment mapFragment;

    /**  地图片段布局. */
    private View fragmentLayout;

    /**  地图. */
    private AMap aMap;

    /**  获得定位系统提供该类的实例. */
    private AMapLocationClient mlocationClient;
    /**
     * Options for the location request: high-accuracy mode and a single fix. They are created
     * together with the client in initLocation.
     */
    private AMapLocationClientOption mLocationOption;


    /**  地址请求信息. */
    private PoiSearch.Query query;

    /**  POI搜索. */
    private PoiSearch poiSearch;

    /**  客户位置列表. */
    private PullToRefreshListView mList;

    /**  客户位置列表适配器. */
    private PoiInfoAdapter<PoiItem> adapter;
    /**
     * One geocoder serves both reverse and forward lookups. Each geoCoder or getLocation call
     * installs a new listener on it, so a result that arrives after a newer call is handled by the
     * newer call's listener.
     */
    private GeocodeSearch mSearch;

    /**  搜索关键字. */
    private String keyString;

    /**  客户ID. */
    private String custId;

    /**  纬度. */
    private double latitude;

    /**  经度. */
    private double longtitude;

    /**  搜索视图. */
    private View searchView;

    /**  当前页. */
    private int currentPage = 0;

    /**  当前城市. */
    private String currentCity;

    /**  当前国家. */
    private String currentCountry;

    /**  定位列表布局参数. */
    private RelativeLayout.LayoutParams layoutParams;

    /**  是否是上报定位. */
    private boolean isReportLocation = false;

    /**  活动类型. */
    private int type;

    /**  设为考勤点的地址. */
    private TextView setAddressTipTv;

    /**  设为常用考勤点布局. */
    private View setAddressLayout;

    /**  在地图上的地址. */
    private TextView bottomAddressTv;

    /**  定位到当前地址的按钮. */
    private Button currentAddrrBtn;

    /**  是否是移动到当前地区. */
    private boolean isMoveCurrentAdrr = false;
    /**
     * Set by a reverse geocode that came from a list pick (isSelItem true). The next
     * onCameraChangeFinish then skips its own lookup, shows locationItem's title instead, and
     * clears the flag.
     */
    private boolean isSelItemLoading = false;

    /**  定位位置. */
    private PoiItem locationItem;

    /**  列表数据. */
    private List<PoiItem> mDatas;

    /**
     * Collects pages of keyword results. showSearchData clears it when currentPage is 0 and
     * appends to it otherwise.
     */
    private List<PoiItem> mSearchDatas;

    /**  搜索提示按钮. */
    private View searchBtn;

    /**
     * Back arrow in the search bar. Its handler puts the pre-search list back and leaves search
     * mode.
     */
    private ImageView btnCacel;
    /**
     * Shown only while the search field has non-blank text. Tapping it empties the field.
     */
    private ImageView btnClear;
    /**
     * Shown only while the search field is blank. Tapping it starts speech input.
     */
    private ImageView btnMicrophone;
    /**
     * Search field. The IME search action, the tip button and speech results all read keyString
     * from it.
     */
    private EditText xSearch;
    /**
     * Lays the list out 2 pixels tall, which collapses it while the map is showing. It is built
     * once and reused.
     */
    private RelativeLayout.LayoutParams hideListLayoutParams;

    /**
     * Created on the first microphone tap and reused after that.
     */
    private FlyTekSpeechUtil speechUtil;

    /** 搜索提示布局. */
    private View searchLayout;

    /**
     * Repeats the current trimmed keyword inside the search tip row.
     */
    private TextView searchTip;

    /**
     * True only while onResult is writing recognised text into the field, so the text watcher does
     * not pop up the tip row for speech input.
     */
    private boolean isSpeechSearch = false;

    /**
     * Copy of the list contents taken when search opens. The back arrow restores it.
     */
    private List<PoiItem> currentPoiItemList = new ArrayList<PoiItem>();

    /**
     * Trimmed field text, rewritten by the text watcher on every change.
     */
    String keyword = "";

    /**
     * Handle of the pending customer-address request. It is cancelled before a new one starts and
     * in onStop.
     */
    private RequestResult<String> updateCoordinateRequestResult;

    /**
     * Handle of the pending trail-address request. It is cancelled before a new one starts and in
     * onStop.
     */
    private RequestResult<TrailInfo> updateTrailRequestResult;

    /**  重新定位状态. */
    private String status;

    /**  部门id. */
    private String deptId;

    /**
     * Handle of the pending attendance-point request. It is cancelled before a new one starts.
     */
    private RequestResult<Object> saveAttendAddrRequestResult;

    /**  信息窗口的适配器. */
    AMap.InfoWindowAdapter aMapInfoWindowAdapter = new AMap.InfoWindowAdapter() {
        /**  信息窗口. */
        @Override
        public View getInfoWindow(Marker marker) {
            // A fresh view is inflated for every marker whose window is shown, then filled by
            // renderAMapInfoWindow.
            View infoWindow = getLayoutInflater().inflate(
                    R.layout.lbs_info_window, null);

            renderAMapInfoWindow(marker, infoWindow);
            return infoWindow;
        }

        /**  设置信息. */
        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here leaves the custom view from getInfoWindow as the whole window.
            return null;
        }
    };

    /**
     * Setup is not done here. init runs only after the permission is granted and the GPS check
     * calls back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    /**
     * Asks for fine location under LOCATION_PERMISSION_REQ, with this activity as the result
     * listener. If the user cancels the rationale, the activity finishes.
     */
    private void requestPermissions() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc), perms, LOCATION_PERMISSION_REQ, this, new PermissionCancel() {
            @Override
            public void cancelCallback() {
               CustomerLocationActivity.this.finish();
            }
        });
    }

    /**
     * The order matters. initIntentData writes to views bound in findView, and mDatas must exist
     * before the geocode callbacks replace it. The dialog shown here is dismissed later by the
     * geocode callback or by a location error.
     */
    private void init() {
        setTvLeft(0, R.mipmap.common_back);
        initIntentData();
        mDatas = new ArrayList<PoiItem>();
        showDialog();
        initLocation();
    }

    /**
     * Request code 1315 re-runs the GPS check and calls init once it passes. Request code 0 is the
     * city picker started from onBtnCenterClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1315 == requestCode) {
            GpsUtil.checkGps(this, new GpsUtil.GpsIsOpenCallback() {
                @Override
                public void callback() {
                    init();
                }
            });
        }
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            AdministrativeRegion city = (AdministrativeRegion)data.getSerializableExtra("city");
            if (city != null) {
                // Picking the city already shown changes nothing and starts no lookup.
                if (city.getName().equals(currentCity)) {
                    return;
                }
                currentCity = city.getName();
                getTopbarTitle().setText(currentCity);
                showDialog();
                // showMap is true, so the camera moves to the picked city. When that move settles,
                // onCameraChangeFinish reverse-geocodes the new centre again.
                geoCoder(city.getLat(), city.getLng(), true, false);
            }
        }
    }

    /**
     * Reads the routing extras. A missing "type" gives -1, which takes the non-attendance branch
     * here and, when reporting, reaches reportLocation in processOperate.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            isReportLocation = intent.getBooleanExtra("isReportLocation", false);
            custId = intent.getStringExtra("custId");
            type = getIntent().getIntExtra("type", -1);
            status = getIntent().getStringExtra("status");
            deptId = getIntent().getStringExtra("deptId");
            if (type != ATTENDANCE_ADDR_TYPE) {
                setAddressTipTv.setText(getResources().getString(R.string.sel_address));
                getTopbarTitle().setText(R.string.customer_location);
            } else {
                getTopbarTitle().setText(R.string.add_address);
            }
        }
        // Fixed hint text, set whether or not an intent is present.
        xSearch.setHint("请输入地址");
    }

    /**
     * Runs on every location callback. Outside attendance mode the title shows the current city
     * and the centre button opens the city picker.
     */
    private void initTitleBar() {
        if (type == ATTENDANCE_ADDR_TYPE) {
            getTopbarTitle().setText(R.string.add_address);
        } else {
            getTopbarTitle().setText(currentCity);
            getBtnCenter().setVisibility(View.VISIBLE);
        }
        setTvRightNextDraw(R.mipmap.common_search);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * Copies the adapter's items before mDatas is cleared. showData hands mDatas to the adapter,
     * so the copy has to come first. The list is then emptied so that search starts blank.
     */
    @Override
    protected void onTvRightNextClick() {
        MobclickAgent.onEvent(CustomerLocationActivity.this, "ar_search");
        if (adapter != null && adapter.getItems() != null) {
            currentPoiItemList.clear();
            currentPoiItemList.addAll(adapter.getItems());
            mDatas.clear();
            adapter.setItems(mDatas);
            adapter.notifyDataSetChanged();
        }
        showSearchView();
    }

    /**
     * The city picker is offered only outside attendance mode. Its request code 0 is the one
     * onActivityResult checks.
     */
    @Override
    protected void onBtnCenterClick() {
        if (type != ATTENDANCE_ADDR_TYPE) {
            startActivityForResult(new Intent(this, SelectCityActivity.class), 0);
        }
    }

    @Override
    protected void findView() {
        super.findView();
        mList = (PullToRefreshListView) findViewById(R.id.location_list);
        mList.getRefreshableView().setDivider(new ColorDrawable(0xFFEEEEEE));// 设置分割线的颜色
        int dividerHeight = DisplayUtil.dip2px(1f);
        mList.getRefreshableView().setDividerHeight(dividerHeight);// 设置分割线的高度
        // Pull-to-load stays off until onPoiSearched finds that another page exists.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setOnItemClickListener(this);
        mList.setOnRefreshListener(this);

        fragmentLayout = findViewById(R.id.location_fragment);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_mapFrm);
        headerView = findViewById(R.id.common_bar);
        searchView = findViewById(R.id.common_search);
        xSearch = (EditText) findViewById(R.id.et_keywords);
        btnCacel = (ImageView) findViewById(R.id.btn_back);
        btnClear = (ImageView) findViewById(R.id.btn_clear);
        btnMicrophone = (ImageView) findViewById(R.id.btn_microphone);
        setAddressTipTv = (TextView) findViewById(R.id.location_set_address_tip_tv);
        bottomAddressTv = (TextView) findViewById(R.id.location_bottom_address_tv);
        setAddressLayout = findViewById(R.id.location_set_address_layout);
        currentAddrrBtn = (Button) findViewById(R.id.location_current_address_btn);
        searchLayout = findViewById(R.id.search_tip_layout);
        searchBtn = findViewById(R.id.search_tip_btn);
        searchTip = (TextView) findViewById(R.id.search_tip_tv);
    }

    @Override
    protected void setListener() {
        super.setListener();

        // 修改键盘为搜索
        xSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The IME search key returns true only when a non-blank keyword was taken. A blank field
        // shows a toast and returns false.
        xSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = xSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        keyString = TextUtils.isEmpty(name) ? "" : name;
                        if (StringUtils.hasLength(keyString)) {
                            showDialog();
                            // Resetting to page 0 makes showSearchData drop the earlier results
                            // instead of appending to them.
                            currentPage = 0;
                            searchLocation();
                        }
                        return true;
                    } else {
                        showToast(R.string.input_search_keyword);
                        return false;
                    }
                }
                return false;
            }
        });

        btnCacel.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnMicrophone.setOnClickListener(this);
        currentAddrrBtn.setOnClickListener(this);
        setAddressLayout.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        xSearch.addTextChangedListener(new OnKeywordsChangeListener());
    }

    @Override
    public void onError(SpeechError speechError) {

    }

    /**
     * Speech text goes in at the cursor, or is appended when there is no cursor or it sits at the
     * end. For example, with "abc" and the cursor at 1, the result "X" gives "aXbc"; with the
     * cursor at 3 it gives "abcX". Every call, whether or not isLast is set, then searches the
     * whole field from page 0.
     */
    @Override
    public void onResult(String result, RecognizerResult recognizerResult, boolean isLast) {
        isSpeechSearch = true;

        int pos = xSearch.getSelectionStart();
        Editable edit = xSearch.getEditableText();
        if (pos < 0 || pos >= edit.length()) {
            edit.append(result);
        } else {
            edit.insert(pos, result);
        }

        keyString = xSearch.getText().toString();
        if (StringUtils.hasLength(keyString)) {
            showDialog();
            currentPage = 0;
            searchLocation();
        }

        // Cleared after the search starts, so later typing shows the tip row again.
        isSpeechSearch = false;
    }

    @Override
    public void onInitError(int code) {
    }

    /**
     * After the permission is granted, GPS must be on before init runs.
     */
    @Override
    public void onPermissionGranted() {
        GpsUtil.checkGps(this, new GpsUtil.GpsIsOpenCallback() {
            @Override
            public void callback() {
                init();
            }
        });
    }

    @Override
    public void onPermissionDenied() {
        finish();
    }

    /**  初始化定位. */
    private void initLocation() {
        // The guard stops a repeated init from creating a second client while one is alive.
        // Because the fix is single-shot, each client delivers one callback.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
        /* 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式*/
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
             // 设置定位一次
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client, then nulls it so that initLocation could build a new one. It
     * is called from onDestroy.
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**  地图展示. */
    private void showMap(double latitude, double longtitude) {
        // The map is configured only on the first call. Every call clears the overlays and
        // animates to zoom 17 on the given point.
        LatLng latLng = new LatLng(latitude, longtitude);
        if (aMap == null) {
            aMap = mapFragment.getMap();
            UiSettings settings = aMap.getUiSettings();
            settings.setCompassEnabled(true);
            settings.setZoomGesturesEnabled(true);
            settings.setZoomControlsEnabled(false);
            settings.setScaleControlsEnabled(true);
            aMap.setInfoWindowAdapter(aMapInfoWindowAdapter);
            // While the camera moves, the current-address button is shown, unless that button
            // started the move. The label shows a loading text until the move settles.
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    if (!isMoveCurrentAdrr) {
                        currentAddrrBtn.setVisibility(View.VISIBLE);
                    } else {
                        if (currentAddrrBtn.getVisibility() == View.VISIBLE) {
                            currentAddrrBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                    setAddressTipTv.setVisibility(View.INVISIBLE);
                    bottomAddressTv
                            .setText(getString(R.string.attendance_isLoad_address));
                }

                @Override
                public void onCameraChangeFinish(CameraPosition position) {
                    // A settled move ends any current-address jump. The centre is then
                    // reverse-geocoded, unless a list pick already supplied the title.
                    isMoveCurrentAdrr = false;
                    setAddressTipTv.setVisibility(View.VISIBLE);
                    LatLng latLng = position.target;
                    if (!isSelItemLoading) {
                        showDialog();
                        // showMap is false, so this result only refreshes the list and label and
                        // does not move the camera again.
                        geoCoder(latLng.latitude, latLng.longitude, false, false);
                    } else if (isSelItemLoading) {
                        isSelItemLoading = false;
                        if (locationItem != null) {
                            bottomAddressTv.setText(locationItem.getTitle());
                        }
                    }
                }
            });
        }
        aMap.clear();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
    }

    /**  按关键字搜索POI. */
    private void searchLocation() {
        // The tip row is hidden whenever a search starts. Each call builds a new query for
        // keyString in currentCity with no category filter, 20 items per page, at currentPage.
        // Results arrive in onPoiSearched.
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        }
        query = new PoiSearch.Query(keyString, "", currentCity);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**  根据经纬度获取地址. */
    private void geoCoder(double latitide, double longtitude, final boolean showMap, final boolean isSelItem) {
        if (mSearch == null) {
            mSearch = new GeocodeSearch(this);
        }
        LatLonPoint latLonPoint = new LatLonPoint(latitide, longtitude);
        final RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        mSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                    if (pois != null) {
                        // The list now shows the returned POI list itself.
                        mDatas = pois;
                        if (mDatas != null && mDatas.size() > 0) {
                            // When a list pick triggered this lookup, locationItem is kept and the
                            // flag is set so the label keeps its title. Otherwise the pick is
                            // dropped and the label shows the first POI.
                            if (isSelItem && locationItem != null) {
                                isSelItemLoading = isSelItem;
                            } else {
                                locationItem = null;
                                bottomAddressTv.setText(mDatas.get(0).getTitle());
                            }
                        }
                        // Only one entry is removed. For example, 8 POIs become 7 and 6 become 5.
                        if (mDatas != null && mDatas.size() > 5) {
                            mDatas.remove(mDatas.size() - 1);
                        }
                        // If pois is null, neither the list nor the map changes, but the dialog is
                        // still dismissed below.
                        showData();
                        if (showMap) {
                            showMap(latitide, longtitude);
                        }
                    }

                } else {
                    showToast(R.string.location_info_fail);
                }
                // Runs on success and on failure, so every caller's showDialog is matched here.
                dismissDialog();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        mSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**  获取地址 */
    private void geoCoder(final PoiItem info) {
        if (mSearch == null) {
            mSearch = new GeocodeSearch(this);
        }
        LatLonPoint latLonPoint = info.getLatLonPoint();
        final RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        mSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    PointInfo location = new PointInfo(info);
                    location.setAddressDetail(regeocodeResult.getRegeocodeAddress());
                    location.country = currentCountry;
                    location.regroupAddress();
                    if (StringUtils.hasLength(location.townShip)) {
                        getLocation(location);
                    } else {
                        processOperate(location);
                    }


                } else {
                    dismissDialog();
                    Utils.showToast(R.string.location_info_fail);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        mSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * Forward-geocodes the township name within the city and stores the first hit's coordinates as
     * townShipLat and townShipLng before routing. A successful lookup with no hits still routes,
     * without those coordinates. Any other result code only dismisses the dialog.
     */
    private void getLocation(final PointInfo location) {
        if (mSearch == null) {
            mSearch = new GeocodeSearch(CustomerLocationActivity.this);
        }
        GeocodeQuery geocodeQuery = new GeocodeQuery(location.townShip, location.city);

        mSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                if (i == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        if (address != null) {
                            logger.error("Location", address.getAdcode() + "," + address.getBuilding() + "," + address.getLevel() + "," + address.getNeighborhood() + "," + address.getTownship());
                            LatLonPoint point = address.getLatLonPoint();
                            if (point != null) {
                                location.townShipLat = point.getLatitude();
                                location.townShipLng = point.getLongitude();
                                processOperate(location);
                            }
                        }
                    } else {
                        processOperate(location);
                    }
                } else if (i == 27) {
                    dismissDialog();
                } else if (i == 32) {
                    dismissDialog();
                } else {
                    dismissDialog();
                }
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                dismissDialog();
            }
        });
        mSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    /**
     * Routing only happens with isReportLocation. Then TRAIL_TYPE posts a trail address,
     * ATTENDANCE_ADDR_TYPE saves an attendance point, and any other type updates the customer
     * address. Without reporting, the point is returned to the caller.
     */
    private void processOperate(PointInfo location) {
        if (isReportLocation) {
            if (type == TRAIL_TYPE) {
                reportTrailLocation(location);
            } else if (type == ATTENDANCE_ADDR_TYPE) {
                saveAttendanceAddr(location);
            } else {
                reportLocation(location);
            }
        } else {
            dismissDialog();
            Intent it = new Intent();
            // The caller gets the PointInfo and custId under "location" and "custId".
            it.putExtra("location", location);
            it.putExtra("custId", custId);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }

    /**  显示定位数据. */
    private void showData() {
        if (adapter == null) {
            adapter = new PoiInfoAdapter<PoiItem>(this);
            mList.setAdapter(adapter);
        }
        adapter.setItems(mDatas);
        adapter.notifyDataSetChanged();
    }

    /**
     * Page 0 replaces the results and later pages append to them. For example, 20 items on page 0
     * plus 20 on page 1 show 40 rows.
     */
    private void showSearchData(List<PoiItem> pagePois) {
        if (mSearchDatas == null) {
            mSearchDatas = new ArrayList<PoiItem>();
        }
        if (currentPage == 0) {
            mSearchDatas.clear();
        }
        if (pagePois != null) {
            mSearchDatas.addAll(pagePois);
        }
        if (adapter == null) {
            adapter = new PoiInfoAdapter<PoiItem>(this);
            mList.setAdapter(adapter);
        }
        adapter.setItems(mSearchDatas);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the pending customer and trail requests and drops their handles.
     */
    @Override
    protected void onStop() {
        if (updateCoordinateRequestResult != null) {
            updateCoordinateRequestResult.cancle();
            updateCoordinateRequestResult = null;
        }
        if (updateTrailRequestResult != null) {
            updateTrailRequestResult.cancle();
            updateTrailRequestResult = null;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client after the base class is torn down.
        deactivate();
    }

    /**  显示搜索的视图. */
    private void showSearchView() {
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mList.setLayoutParams(layoutParams);
        headerView.setVisibility(View.GONE);
        fragmentLayout.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        xSearch.setFocusableInTouchMode(true);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
    }

    /**  隐藏搜索的视图. */
    public void hideSearchView() {
        if (hideListLayoutParams == null) {
            hideListLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2);
        }
        mList.setLayoutParams(hideListLayoutParams);
        xSearch.setText("");
        keyString = "";
        headerView.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    /**
     * The header count is subtracted from the position. With one header, tapping row 3 selects
     * item 2. The search closes, and the reverse geocode moves the map with isSelItem set, so the
     * label keeps this item's title.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - mList.getRefreshableView().getHeaderViewsCount(); // 下拉空白占位
        if (position >= 0 && position < adapter.getCount()) {
            locationItem = adapter.getItem(position);
            double latitude = locationItem.getLatLonPoint().getLatitude();
            double longtitude = locationItem.getLatLonPoint().getLongitude();
            hideSearchView();
            ViewHelper.hideKeyboard(xSearch);
            geoCoder(latitude, longtitude, true, true);
        }
    }

    /**
     * 获取地址
     */
    private void getAddress(int position) {
        if (adapter != null && position >= 0
                && position < adapter.getItems().size()) {
            PoiItem info = adapter.getItem(position);
            if (info == null) {
                return;
            }
            showDialog();
            geoCoder(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Restores the list saved in onTvRightNextClick before search mode closes.
                if (currentPoiItemList != null && adapter != null) {
                    adapter.setItems(currentPoiItemList);
                }
                hideSearchView();
                ViewHelper.hideKeyboard(xSearch);
                break;
            case R.id.btn_clear:
                // Emptying the text fires the watcher, which swaps the clear icon back to the
                // microphone.
                xSearch.setText(null);
                break;
            case R.id.btn_microphone:
                 // The engine is initialised on every tap and the parameters are set before
                 // startSpeech. Recognised text arrives in onResult.
                 if (speechUtil == null) {
                     speechUtil = new FlyTekSpeechUtil(this);
                 }
                 speechUtil.initFlyTechEngin();
                speechUtil.setParameter(SpeechConstant.VAD_EOS, "2000");
                speechUtil.setParameter(SpeechConstant.ASR_PTT, "0");
                speechUtil.startSpeech(this);
                break;
            case R.id.search_tip_btn:
                ViewHelper.hideKeyboard(xSearch);
                showDialog();
                currentPage = 0;
                // Unlike the IME path, this searches with the untrimmed field text and does not
                // check for an empty keyword.
                keyString = xSearch.getText().toString();
                searchLocation();
                break;
            case R.id.location_current_address_btn:
                // Jumps at once to the last device fix. isMoveCurrentAdrr keeps the button hidden
                // during the jump, and onCameraChangeFinish clears it and reverse-geocodes the new
                // centre.
                if (aMap != null) {
                    isMoveCurrentAdrr = true;
                    currentAddrrBtn.setVisibility(View.GONE);
                    LatLng latLng = new LatLng(latitude, longtitude);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                }
                break;
            case R.id.location_set_address_layout:
                MobclickAgent.onEvent(CustomerLocationActivity.this, "ar_Set_the_common_attendance_point");
                // Uses the picked item when there is one, else the first list entry. Either way,
                // that is the entry whose title bottomAddressTv shows.
                if (locationItem != null) {
                    showDialog();
                    geoCoder(locationItem);
                } else {
                    getAddress(0);
                }
                break;
            case R.id.mask_layer_view:
                hideSearchView();
                ViewHelper.hideKeyboard(xSearch);
                break;
            default:
                break;
        }
    }

    /**
     * 客户定位上报定位
     */
    private void reportLocation(final PointInfo location) {
        if (updateCoordinateRequestResult != null) {
            updateCoordinateRequestResult.cancle();
            updateCoordinateRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", custId);
        params.put("lat", String.valueOf(location.latitude));
        params.put("lng", String.valueOf(location.longitude));
        if (!TextUtils.isEmpty(location.country)) {
            params.put("country", String.valueOf(location.country));
        }
        params.put("province", String.valueOf(location.province));
        params.put("city", String.valueOf(location.city));
        params.put("area", String.valueOf(location.area));
        // The township name is sent as "street", together with its coordinates from getLocation.
        // Those coordinates are 0.0 unless getLocation set them.
        params.put("street", String.valueOf(location.townShip));
        params.put("addr", "" + location.address + location.name);
        params.put("streetLat", "" + location.townShipLat);
        params.put("streetLng", "" + location.townShipLng);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        updateCoordinateRequestResult = HttpRequestProxy.getInstance().request(String.class,
                R.string.action_customer_updateAddress, params, new SubRequestCallback<String>() {

                    @Override
                    public void success(String data) {
                        try {
                            showToast(R.string.customer_location_success);
                            Intent it = new Intent();
                            it.putExtra("location", location);
                            it.putExtra("custId", custId);
                            setResult(Activity.RESULT_OK, it);
                            finish();
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        dismissDialog();
                    }
                }, true);
    }

    /**  跟进地址上报定位. */
    private void reportTrailLocation(final PointInfo location) {
        if (updateTrailRequestResult != null) {
            updateTrailRequestResult.cancle();
            updateTrailRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", custId);
        params.put("lat", String.valueOf(location.latitude));
        params.put("lng", String.valueOf(location.longitude));
        if (!TextUtils.isEmpty(location.country)) {
            params.put("country", String.valueOf(location.country));
        }
        params.put("province", String.valueOf(location.province));
        params.put("city", String.valueOf(location.city));
        if (StringUtils.hasLength(location.area)) {
            params.put("area", String.valueOf(location.area));
            params.put("county", String.valueOf(location.area));
        }
        params.put("street", String.valueOf(location.townShip));
        params.put("address", "" + location.address + location.name);
        params.put("streetLat", "" + location.townShipLat);
        params.put("streetLng", "" + location.townShipLng);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        params.put("dept", "" + deptId);
        params.put("status", "" + status);
        updateTrailRequestResult = HttpRequestProxy.getInstance().request(TrailInfo.class,
                R.string.action_updateForMobile_trail, params, new SubRequestCallback<TrailInfo>() {

                    @Override
                    public void success(TrailInfo data) {
                        try {
                            showToast(R.string.trail_tip_location_success);
                            Intent it = new Intent();
                            it.putExtra("location", location);
                            it.putExtra("custId", custId);
                            setResult(Activity.RESULT_OK, it);
                            finish();
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        dismissDialog();
                    }
                }, true);
    }

    /**  设为常用考勤点上报定位. */
    private void saveAttendanceAddr(final PointInfo location) {
        if (saveAttendAddrRequestResult != null) {
            saveAttendAddrRequestResult.cancle();
            saveAttendAddrRequestResult = null;
        }
        showDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("site", location.address);
        map.put("latitude", String.valueOf(location.latitude));
        map.put("longitude", String.valueOf(location.longitude));
        map.put("localAddr", location.name);
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        resetMap(map);
        saveAttendAddrRequestResult = HttpRequestProxy.getInstance().request(Object.class,
                R.string.action_attendance_signinSetting_save, map, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object data) {
                        try {
                            showToast(R.string.attendance_add_addr_tip);
                            setResult(Activity.RESULT_OK, CustomerLocationActivity.this.getIntent());
                            finish();
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * Builds the site text by joining, without separators, the non-empty province, city and
     * district names and then the snippet. For example, "P", "C", "" and "S 1" give "PCS 1". It
     * also replaces the coordinates and the title with the picked POI's.
     */
    private void resetMap(Map<String, String> map) {
        if (map != null && locationItem != null) {
            String province = locationItem.getProvinceName();
            String city = locationItem.getCityName();
            String area = locationItem.getAdName();
            String address = "";
            if (StringUtils.hasLength(province)) {
                address += province;
            }
            if (StringUtils.hasLength(city)) {
                address += city;
            }
            if (StringUtils.hasLength(area)) {
                address += area;
            }
            address += locationItem.getSnippet();
            map.put("site", address);
            map.put("latitude", "" + locationItem.getLatLonPoint().getLatitude());
            map.put("longitude", "" + locationItem.getLatLonPoint().getLongitude());
            map.put("localAddr", locationItem.getTitle());
        }
    }

    /**
     * Loads the next page into the current results. Pull-to-load is on only while onPoiSearched
     * reports that more pages remain.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage++;
        searchLocation();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_location;
    }

    /**
     * City and country are stored and the title refreshed before the error code is checked. A fix
     * is geocoded and shown only when both coordinates differ from the stored ones; the first fix
     * always passes because those start at 0.0.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        currentCity = aMapLocation.getCity();
        currentCountry = aMapLocation.getCountry();
        initTitleBar();
        if (aMapLocation.getErrorCode() == 0) {
            if (aMapLocation != null) {
                if (aMapLocation.getLatitude() != latitude && aMapLocation.getLongitude() != longtitude) {
                    latitude = aMapLocation.getLatitude();
                    longtitude = aMapLocation.getLongitude();
                    geoCoder(latitude, longtitude, true, false);
                }
            }
        } else {
            dismissDialog();
            showToast(aMapLocation.getErrorInfo());
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        dismissDialog();
        mList.onRefreshComplete();
        if (rCode == 1000) {
            ArrayList<PoiItem> pagePois = poiResult.getPois();
            // For example, with 3 pages, pages 0 and 1 turn pull-to-load on and page 2 turns it
            // off. A failed search leaves the list and the mode as they were.
            if (currentPage >= poiResult.getPageCount() - 1) {
                mList.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            showSearchData(pagePois);
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * Keeps the search bar controls in step with the text. Non-blank text shows the clear icon and
     * the tip row, except while speech is writing. Blank text shows the microphone and hides the
     * row.
     */
    private class OnKeywordsChangeListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            keyword = s.toString().trim();
            if (keyword.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
                btnMicrophone.setVisibility(View.GONE);
                if ((searchLayout.getVisibility() == View.GONE) && !isSpeechSearch) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
                searchTip.setText(keyword);
            } else {
                btnClear.setVisibility(View.GONE);
                btnMicrophone.setVisibility(View.VISIBLE);
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                }
                searchTip.setText(keyword);
            }
        }
    }

    /**  显示信息窗口. */
    private void renderAMapInfoWindow(Object data, View infoWindow) {
        if (data == null || infoWindow == null) {
            return;
        }
        TextView tvtitle = (TextView) infoWindow.findViewById(R.id.lbs_tv_info_window_title);
        TextView tvSnippet = (TextView) infoWindow.findViewById(R.id.lbs_tv_info_window_snippet);
        if (tvtitle != null) {
            tvtitle.setText("设为常用考勤点");
            tvSnippet.setText("");
        }
    }

    /**
     * Handles the platform permission result directly. Only the first entry is checked, because
     * one permission is requested. A grant runs the GPS check and then init; initLocation's guard
     * keeps a repeated init from creating a second location client.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQ: {
                if (grantResults.length == 0
                      || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                 } else {
                    GpsUtil.checkGps(this, new GpsUtil.GpsIsOpenCallback() {
                        @Override
                        public void callback() {
                            init();
                        }
                    });
                }
            }
        }
    }

}
