/*
 * Shows customers on an AMap 2D map, grouped into districts, streets and single buildings, for the
 * current location or a city picked from a list. onCreate asks for fine location, and
 * onActivityCreated takes the host activity as INearCustomerOperate and checks GPS; only the GPS
 * callback runs init, which builds the map, registers this class as its listener and moves the
 * camera to the location the host supplies. Each finished camera move reaches
 * onCameraChangeFinish, which picks a level by zoom and either redraws a cached list or calls
 * loadCustomerGroup, whose success callback files results into the three caches and draws markers
 * for the zoom at that moment. Tapping a building marker opens a pull-to-refresh list whose
 * refresh loads that building's customers by their comma-joined ids.
 */
package com.elvania.crm.fragment.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.SelectCityActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.INearCustomerOperate;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.AdministrativeRegion;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.NearbyCustomerModel;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.map.GpsUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * One instance serves as click, camera, map-click, marker, pull-to-refresh, list-item and
 * permission listener, so every callback below shares the fields of this object.
 */
public class NearbyMapFragment extends CommonFragment implements View.OnClickListener, AMap.OnCameraChangeListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        SwipeLayoutAdapter.ItemClickListener, PermissionsResultListener {

    /**
     * Host activity, cast in onActivityCreated; it supplies locations through onNeedLocation(1)
     * and switches back to the list screen through changeToList.
     */
    private INearCustomerOperate       operator;
    private MapView                    mapView;
    private View                       locationView;
    private TextView                   location;
    private View                       titleHeader;
    private View                       listLayout;
    private PullToRefreshListView      listView;
    private CustomerListAdapter mAdapter;
    private AMap                       map;
    /**
     * Building markers; emptied and refilled by the first building of each group response, so a
     * response with no buildings leaves the earlier list in place.
     */
    private List<NearbyCustomerModel>  buildings;
    /**
     * Street-level groups; responses only add to this list, and only a city picked in
     * onActivityResult sets it back to null, so while it is non-null it is redrawn instead of
     * requested.
     */
    private List<NearbyCustomerModel>  townShips;
    /**
     * District-level groups, kept under the same rules as townShips.
     */
    private List<NearbyCustomerModel>  districts;
    private AMapLocation               curLocation;
    /**
     * Forces the next onCameraChangeFinish to load or redraw whatever the previous zoom was; that
     * call clears it at its end.
     */
    private boolean                    isCityChange;
    /**
     * True while the building customer list covers the map; back presses and map taps close it
     * first.
     */
    private boolean                    isListShow;
    private String currentCity;
    /**
     * Zoom of the last finished camera move, starting at 0; with 0 a first finish at zoom 8
     * matches the "already at district level" case and draws nothing unless isCityChange is set.
     */
    private float                      curZoom;
    /**
     * Centre of the last finished camera move, compared with the new target to skip reloading
     * buildings when only zooming in.
     */
    private LatLng                     curCenterPoint;
    /**
     * Building whose customers the list shows; its id, which may hold several comma-joined ids, is
     * what onRefresh sends.
     */
    private NearbyCustomerModel        currentBuilding;
    /**
     * Handle of the pending customer-detail request, cancelled before a new one is sent and in
     * onDestroy.
     */
    private RequestResult<PageList<Customer>> detailRequestResult;
    /**
     * Handle of the pending group request, kept for the same cancel-before-resend rule as
     * detailRequestResult.
     */
    private RequestResult<List<NearbyCustomerModel>> nearbyCustomerModelsRequestResult;
    private Logger                     logger              = LoggerFactory.getLogger(NearbyMapFragment.class);
    /**
     * Kept from onActivityCreated because init runs later, from the GPS callback, and needs it for
     * mapView.onCreate.
     */
    private Bundle                     savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked here and again each time the fragment is shown again, in onHiddenChanged.
        requestPermissions();
    }

    private void requestPermissions() {
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 9994 must match the check in onRequestPermissionsResult.
        PermissionUtils.getInstance().performRequestPermissions(getActivity(), getString(R.string.permission_desc), permission,
                9994, this, new PermissionCancel() {
                    @Override
                    public void cancelCallback() {
                        // Cancelling the explanation leaves the screen.
                        getActivity().onBackPressed();
                    }
                });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.nearby_list);
        // Throws ClassCastException if the host activity does not implement INearCustomerOperate.
        operator = (INearCustomerOperate) getActivity();
        this.savedInstanceState = savedInstanceState;
        // The map stays null until checkGps calls back into init.
        checkGps();
    }
    
    private void init() {
        // mapView.onCreate has to run before getMap so the map object exists for initMapStatus.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        initMapStatus();// 初始化地图状态
        // A null location leaves the title unset and the camera where the SDK puts it.
        AMapLocation location = operator.onNeedLocation(1);
        if (location != null) {
            curLocation = location;
            currentCity = curLocation.getCity();
            initTopBar();
            // Zoom 15 lies above 13, so the move that follows falls in the building band of
            // onCameraChangeFinish.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location
                    .getLongitude()), 15));
        }
    }

    private void initTopBar() {
        getTopbarTitle().setText(currentCity);
        getBtnCenter().setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private void initMapStatus() {
        map.setOnMapClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(true);// 指南针
        settings.setZoomControlsEnabled(true);// 缩放按钮
        settings.setScaleControlsEnabled(true);// 比例
        setMapGestures(settings, true);
    }

    /**
     * The same switch freezes the map while the list is open and unfreezes it when the list
     * closes.
     */
    private void setMapGestures(UiSettings settings, boolean enable) {
        settings.setAllGesturesEnabled(enable);// 手势
        settings.setZoomGesturesEnabled(enable);// 手势缩放
        settings.setScrollGesturesEnabled(enable);// 手势移动
    }

    /**
     * Lets the host push a new fix; a known city that differs from the current one marks a city
     * change so the next camera finish reloads.
     */
    public void setLocation(AMapLocation location) {
        curLocation = location;
        if (curLocation.getCity() != null && !curLocation.getCity().equals(currentCity)) {
            isCityChange = true;
        }
        // The city is taken from the fix even when it is null, which also clears the title text.
        currentCity = curLocation.getCity();
        initTopBar();
        // Zoom 13 falls in the street band, (10, 13], of onCameraChangeFinish.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location
                .getLongitude()), 13));
    }

    public void onBackPressed() {
        // A back press first closes the open list and only otherwise hands control to the host.
        if (isListShow) {
            hideListView();
        } else {
            if (operator != null) {
                operator.changeToList();
            }
        }
    }

    private void setMarker(List<NearbyCustomerModel> data) {
        // Clears every marker first, so null data just empties the map; each model becomes one
        // marker carrying the model as its object for onMarkerClick.
        map.clear();
        if (data != null) {
            for (NearbyCustomerModel model : data) {
                MarkerOptions option = new MarkerOptions().position(new LatLng(model.getLat(), model.getLng()))
                        .draggable(false);
                if (!TextUtils.isEmpty(model.getName())) {
                    option.title(model.getName());
                }
                // District and street groups share one background and buildings use another; any
                // other level keeps the default marker icon.
                if ("district".equals(model.getLevel()) || "street".equals(model.getLevel())) {
                    // The second line reads as the count followed by "位客户", the number of
                    // customers in the group.
                    option.icon(BitmapDescriptorFactory.fromBitmap(getBitMap(R.drawable.districts_icon, model.getName(),
                            model.getNum() + "位客户")));
                } else if ("building".equals(model.getLevel())) {
                    option.icon(BitmapDescriptorFactory.fromBitmap(getBitMap(R.drawable.buildings_icon, model.getName(),
                            model.getNum() + "位客户")));
                }
                Marker m = map.addMarker(option);
                m.setObject(model);
            }
        }
    }

    /**
     * 获取标记图标
     */
    public Bitmap getBitMap(int resource, String name, String num) {
        // Scales a background image to fit one or two lines of white 13dp text and draws them onto
        // it; returns null when memory runs out inside the try block.
        Bitmap marker_bg = BitmapFactory.decodeResource(getResources(), resource);
        // Makes a mutable ARGB_8888 copy of the decoded background.
        marker_bg = marker_bg.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap icon = null;
        try {
            TextPaint paint = new TextPaint();
            paint.setTextSize(DisplayUtil.dip2px(13));
            paint.setColor(Color.WHITE);
            float nameW = 0;
            if (!TextUtils.isEmpty(name)) {
                // Each line's box is its text width plus 16dp of padding; the wider box sets the
                // bitmap width.
                nameW = paint.measureText(name) + DisplayUtil.dip2px(16);
            }
            float numW = 0;
            if (!TextUtils.isEmpty(num)) {
                numW = paint.measureText(num) + DisplayUtil.dip2px(16);
            }
            float width = 0;
            // Example: name text 60px and count text 40px with 16dp = 32px give nameW 92, numW 72
            // and width 92.
            if (nameW > numW) {
                width = nameW;
            } else {
                width = numW;
            }
            // The width of one full-width character serves as the line height: two lines plus 24dp
            // with a name, one line plus 16dp without.
            float charW = paint.measureText("家");
            float height = 0;
            if (!TextUtils.isEmpty(name)) {
                height = charW * 2 + DisplayUtil.dip2px(24);
            } else {
                height = charW + DisplayUtil.dip2px(16);
            }
            Matrix matrix = new Matrix();
            int w = marker_bg.getWidth();
            int h = marker_bg.getHeight();
            float scaleWidth = width / marker_bg.getWidth();
            float scaleHeight = height / marker_bg.getHeight();
            // Scale factors make the background exactly width by height pixels whatever its own
            // size.
            matrix.postScale(scaleWidth, scaleHeight);
            icon = Bitmap.createBitmap(marker_bg, 0, 0, w, h, matrix, true);
            Canvas canvas = new Canvas(icon);
            paint.setAntiAlias(true);
            if (!TextUtils.isEmpty(name)) {
                // Baselines are charW+8dp and 2·charW+16dp; x centres each box in the width and
                // shifts 15px, so in the example above the name starts at 15 and the count at
                // (92-72)/2+15 = 25.
                canvas.drawText(name, (width - nameW) / 2 + 15, charW + DisplayUtil.dip2px(8), paint);
                canvas.drawText(num, (width - numW) / 2 + 15, charW * 2 + DisplayUtil.dip2px(16), paint);
            } else {
                // Without a name only the count is drawn, on a baseline at charW+5dp.
                canvas.drawText(num, (width - numW) / 2 + 15, charW + DisplayUtil.dip2px(5), paint);
            }
        } catch (OutOfMemoryError e) {
            logger.error(Utils.getStackTrace(e));
        }
        return icon;
    }

    private void showListView(NearbyCustomerModel building) {
        // Tapping the building already listed does nothing; equals here is the same test used to
        // merge buildings in loadCustomerGroup.
        if (building.equals(currentBuilding) && isListShow) {
            return;
        }
        currentBuilding = building;
        // Old rows are cleared so the previous building's customers do not show while the new ones
        // load.
        if (mAdapter != null) {
            mAdapter.setItems(null);
            mAdapter.notifyDataSetChanged();
        }
        // The slide animations run only when the list was hidden; switching buildings with the
        // list open just reloads it.
        if (!isListShow) {
            listLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in_emp));
            listLayout.setVisibility(View.VISIBLE);
            titleHeader.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out));
            titleHeader.setVisibility(View.GONE);
        }
        isListShow = true;
        // Map gestures stay off while the list is open.
        setMapGestures(map.getUiSettings(), false);
        // The list is filled through onRefresh, which this refresh starts 400 ms later.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        }, 400);
    }

    private void hideListView() {
        listLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out_emp));
        listLayout.setVisibility(View.GONE);
        titleHeader.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in));
        titleHeader.setVisibility(View.VISIBLE);
        isListShow = false;
        setMapGestures(map.getUiSettings(), true);
        // Stops the refresh indicator in case a detail load is still pending.
        listView.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    AdministrativeRegion region = (AdministrativeRegion) data.getSerializableExtra("city");
                    // Picking the city already shown changes nothing.
                    if (currentCity != null && region.getName().equals(currentCity)) {
                        return;
                    }
                    currentCity = region.getName();
                    initTopBar();
                    // All three caches are dropped and isCityChange set, so the camera move below
                    // always loads the new city.
                    districts = null;
                    townShips = null;
                    buildings = null;
                    isCityChange = true;
                    AMapLocation location = operator.onNeedLocation(1);
                    if (location != null) {
                        curLocation = location;
                        // If the picked city is where the user is, the camera goes to the user at
                        // zoom 13, in the street band; otherwise it goes to the region's centre at
                        // zoom 10, in the district band.
                        if (region.getName().equals(location.getCity())) {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                    location.getLongitude()), 13));
                        } else {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(region.getLat(), region.getLng()), 10));
                        }
                    } else {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(region.getLat(), region.getLng()), 10));
                    }
                }
            }
        }
    }

    @Override
    protected void findView(View v) {
        super.findView(v);
        mapView = (MapView) v.findViewById(R.id.map);
        location = (TextView) v.findViewById(R.id.map_location);
        locationView = v.findViewById(R.id.map_bottom);
        titleHeader = v.findViewById(R.id.common_header);
        listLayout = v.findViewById(R.id.map_listlayout);
        listView = (PullToRefreshListView) v.findViewById(R.id.map_listview);
        // employeeId comes from the superclass; the adapter starts with no rows.
        mAdapter = new CustomerListAdapter(getActivity(), null, this, employeeId);
        mAdapter.setListType(1);
        listView.setAdapter(mAdapter);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        // The list panel is three quarters of the window width in height; a 1080px width gives
        // 1080/4*3 = 810px, with integer division.
        params.height = DisplayUtil.getWindowWidth() / 4 * 3;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listLayout.setLayoutParams(params);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.nearby_map;
    }

    @Override
    protected void setListener() {
        super.setListener();
        location.setOnClickListener(this);
        // Only pulling from the top refreshes; there is no load-more at the bottom.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void onBtnCenterClick() {
        // Request code 1 is the value onActivityResult checks for the city picker.
        startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), 1);
    }

    @Override
    protected void onTvLeftClick() {
        if (operator != null) {
            operator.changeToList();
        }
    }

    @Override
    protected void onTvRightNextClick() {
        // The right button does the same as the left: it returns to the list screen through the
        // host.
        if (operator != null) {
            operator.changeToList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestPermissions();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_location:// 定位
                AMapLocation location = operator.onNeedLocation(1);
                if (location != null) {
                    curLocation = location;
                    if (location.getCity() != null && !location.getCity().equals(currentCity)) {
                        isCityChange = true;
                    }
                    currentCity = location.getCity();
                    initTopBar();
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location
                            .getLongitude()), 13));
                }
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        float zoom = cameraPosition.zoom;
        Log.i("hjm", "zoom:" + zoom);
        LatLng target = cameraPosition.target;
        if (zoom > 13) {// 请求楼盘
            if (!(curZoom > 13 && curZoom < zoom && target.equals(curCenterPoint)) || isCityChange) {
                showDialog();
                int radius = (int) (map.getScalePerPixel() * mapView.getHeight() / 2);
                loadCustomerGroup(null, null, radius, target.latitude, target.longitude);
            }
        } else if (zoom > 10) {// 乡镇
            // The street band (10, 13] redraws or loads only when the previous zoom lay outside it
            // or the city changed; a cached list is redrawn without a request.
            if (!(curZoom > 10 && curZoom <= 13) || isCityChange) {
                if (townShips != null) {
                    setMarker(townShips);
                } else {
                    showDialog();
                    // Street and district loads both ask by city name only, with no radius, and
                    // the response is split by level in success.
                    loadCustomerGroup(null, currentCity, 0, 0, 0);
                }
            }
        } else {// 地区
            // The district band (zoom 10 or less) follows the same rule as the street band.
            if (!(curZoom <= 10) || isCityChange) {
                if (districts != null) {
                    setMarker(districts);
                } else {
                    showDialog();
                    loadCustomerGroup(null, currentCity, 0, 0, 0);
                }
            }
        }
        // Stored after the decision so the next finish compares against this move; the city-change
        // flag is used up here.
        curCenterPoint = target;
        curZoom = zoom;
        if (isCityChange) {
            isCityChange = false;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (isListShow) {
            hideListView();
        }
    }

    /** 加载客户分组 */
    private void loadCustomerGroup(String level, String name, int radius, double lat, double lng) {
        // Cancels any earlier group request before starting the new one, and clears the handle.
        if (null != nearbyCustomerModelsRequestResult) {
            nearbyCustomerModelsRequestResult.cancle();
            nearbyCustomerModelsRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<String, String>();
        // Parameters are optional; lat and lng are sent only with a non-zero radius, so a zero
        // radius means a query by name alone.
        if (level != null) {
            params.put("level", level);
        }
        if (name != null) {
            params.put("name", name);
        }
        if (radius != 0) {
            params.put("radius", radius + "");
            params.put("lat", lat + "");
            params.put("lng", lng + "");
        }
        // An anonymous TypeToken subclass captures the full generic type for Gson parsing.
        Type type = new TypeToken<Result<List<NearbyCustomerModel>>>() {
        }.getType();
        nearbyCustomerModelsRequestResult = HttpRequestProxy.getInstance().request(type,
                R.string.action_customer_map_group, params, new SubRequestCallback<List<NearbyCustomerModel>>() {

            @Override
            public void success(List<NearbyCustomerModel> data) {
                dismissDialog();
                try {
                    float zoom;
                    boolean buildingsReset = false;
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            NearbyCustomerModel model = data.get(i);
                            if ("district".equals(model.getLevel())) {
                                if (districts == null) {
                                    districts = new ArrayList<NearbyCustomerModel>();
                                }
                                districts.add(model);
                            } else if ("street".equals(model.getLevel())) {
                                if (townShips == null) {
                                    townShips = new ArrayList<NearbyCustomerModel>();
                                }
                                townShips.add(model);
                            } else {
                                // Items with another level and an empty id are dropped.
                                if (!TextUtils.isEmpty(model.getId())) {
                                    if (model.getLoc() != null) {
                                        model.setLat(model.getLoc().getLat());
                                        model.setLng(model.getLoc().getLng());
                                    }
                                    // The first building of a response starts a fresh building list,
                                    // so buildings from an earlier query are not kept.
                                    if (!buildingsReset) {
                                        buildingsReset = true;
                                        if (buildings == null) {
                                            buildings = new ArrayList<NearbyCustomerModel>();
                                        } else {
                                            buildings.clear();
                                        }
                                    }
                                    // Buildings that compare equal are merged: the count goes up
                                    // by one and the ids are joined, so ids "a" and "b" at one
                                    // place become one marker with 2 customers and id "a,b".
                                    if (!buildings.contains(model)) {
                                        model.setNum(1);
                                        model.setLevel("building");
                                        buildings.add(model);
                                    } else {
                                        NearbyCustomerModel oldModel = buildings.get(buildings.indexOf(model));
                                        oldModel.setNum(oldModel.getNum() + 1);
                                        oldModel.setId(oldModel.getId() + "," + model.getId());
                                    }
                                }
                            }
                        }
                        // Markers follow the zoom at the time of the response, not the zoom that
                        // started the request.
                        if (map != null && map.getCameraPosition() != null) {
                            zoom = map.getCameraPosition().zoom;
                            if (zoom > 13) {
                                setMarker(buildings);
                            } else if (zoom > 10) {
                                setMarker(townShips);
                            } else {
                                setMarker(districts);
                            }
                        }
                    } else {
                        // An empty or null response shows a toast and clears all markers.
                        showToast(R.string.nearby_map_nodata);
                        setMarker(null);
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
            }

            @Override
            public void responseError(int errorCode, String errorMessage) {
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }
        }, true);
    }

    /**
     * Loads the customers for one building marker, passing its possibly comma-joined ids, and puts
     * them in the list adapter.
     */
    private void loadCustomerDetail(String ids) {
        if (null != detailRequestResult) {
            detailRequestResult.cancle();
            detailRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);
        Type type = new TypeToken<Result<PageList<Customer>>>() {
        }.getType();
        detailRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_getCustomers, params,
                new SubRequestCallback<PageList<Customer>>() {
                    @Override
                    public void success(PageList<Customer> data) {
                        // Each outcome, success or error, ends the pull-to-refresh state.
                        listView.onRefreshComplete();
                        List<Customer> list = data.getItems();
                        if (mAdapter != null) {
                            mAdapter.setItems(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.onRefreshComplete();
                    }
                }, true);
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // With no building chosen there is nothing to load, so the refresh just ends.
        if (currentBuilding != null) {
            loadCustomerDetail(currentBuilding.getId());
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(View view, Object data, int itemposition) {
        // The list adapter's items are Customer objects; the customer page gets the id as a string
        // and the name.
        Customer customerBean = (Customer) data;
        Intent intent = new Intent(getActivity(), CustomerHomePageActivity2.class);
        intent.putExtra("custId", customerBean.getId() + "");
        intent.putExtra("custName", customerBean.getName());
        startActivityForResult(intent, 0);
    }
    
    @Override
    public void onItemLongClick(View view, Object data, int itemposition) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reads the model attached in setMarker.
        NearbyCustomerModel model = (NearbyCustomerModel) marker.getObject();
        if (model != null) {
            // A building marker opens its list, a district marker zooms to 13 into the street
            // band, and any other marker zooms to 14, where buildings around it are loaded.
            if ("building".equals(model.getLevel())) {// 显示客户列表
                showListView(model);
            } else if ("district".equals(model.getLevel())) {// 移动到这个地区
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLat(), model.getLng()), 13));
            } else {// 移动到这个乡镇
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLat(), model.getLng()), 14));
            }
            // Returning true stops the SDK's default marker-click handling; a marker without a
            // model gets the default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Both pending requests are cancelled before the fragment goes away.
        if (null != detailRequestResult) {
            detailRequestResult.cancle();
            detailRequestResult = null;
        }
        if (null != nearbyCustomerModelsRequestResult) {
            nearbyCustomerModelsRequestResult.cancle();
            nearbyCustomerModelsRequestResult = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {
        getActivity().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 9994 is the code used in requestPermissions; an empty or denied result leaves the
        // screen.
        if (requestCode == 9994) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Called by the host after the user returns from the GPS settings screen; checking again lets
     * init run if GPS is now on.
     */
    public void callbackFromGpsSetting() {
        checkGps();
    }

    private void checkGps() {
        // GpsUtil decides when the callback runs; it is the only path to init.
        GpsUtil.checkGps(getActivity(), new GpsUtil.GpsIsOpenCallback() {
            @Override
            public void callback() {
                init();
            }
        });
    }
}
