/*
 * Lets the user pick a location for the hosting LBSMainActivity: the Baidu location SDK fixes the
 * device position, the fix is reverse-geocoded, and the result is shown as a marker on the map and
 * as a list of nearby points of interest. Control runs from onActivityCreated to the started
 * LocationClient, then onReceiveLocation, then reverseGeoCode, then onGetReverseGeoCodeResult,
 * which calls showBaiDuMap and showData. The fields bdLocation, reverseGeoCodeResult and poiInfo
 * carry state between these callbacks and are read later by the confirm button, the list tap and
 * the recenter click. Confirming or tapping a row returns a PointInfo under the "location" extra
 * with RESULT_OK and finishes the activity.
 */
package com.elvania.crm.fragment.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.lbs.LBSMainActivity;
import com.elvania.crm.adapter.PoiInfoAdapter;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaiduLBSFragment extends CommonFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Host activity, captured in onCreateView and cast to LBSMainActivity to register and
     * unregister this fragment as a click listener.
     */
    private Activity              mContext;
    private MapView               baiduMapView;
    private BaiduMap              baiduMap;
    /**
     * Created only in onActivityCreated, so it is null before that, which is why onDestroy checks
     * it.
     */
    private LocationClient        baiduLocationClient       = null;
    /**
     * Latest fix from the SDK, stored before its type is checked, so it can hold a fix that was
     * never shown or geocoded.
     */
    private BDLocation            bdLocation;
    /**
     * A new GeoCoder is made for each accepted fix and destroyed once its reverse result arrives.
     */
    private GeoCoder              geoCoder;
    /**
     * Last non-null reverse-geocode result; onClick recenters the map on its location.
     */
    private ReverseGeoCodeResult   reverseGeoCodeResult;
    private PoiInfoAdapter<PoiInfo> adapter;
    private PullToRefreshListView listView;

    private BDLocationListener baiduLocationListener   = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix is ignored entirely and the previous bdLocation is kept.
            if (bdLocation != null) {
                BaiduLBSFragment.this.bdLocation = bdLocation;
                logger.debug("hemf LocType = " + bdLocation.getLocType());
                // Only GPS and network fixes are drawn and geocoded; other location types are
                // stored but otherwise ignored.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    // baiduMap is already set here because onActivityCreated calls
                    // showBaiDuMap(null) before starting the client.
                    baiduMap.setMyLocationEnabled(true);
                    MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);

                    // The reverse lookup is asynchronous; its result comes back through
                    // baiduOnGetGeoCoderResultListener.
                    geoCoder = GeoCoder.newInstance();
                    geoCoder.setOnGetGeoCodeResultListener(baiduOnGetGeoCoderResultListener);
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
                }
            }

        }
    };

    OnGetGeoCoderResultListener baiduOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult rgc) {
            if (rgc != null) {
                reverseGeoCodeResult = rgc;
                // A null POI list becomes an empty list, so showData still runs and clears the
                // adapter instead of failing.
                List<PoiInfo> list = rgc.getPoiList() != null ? rgc.getPoiList() : new ArrayList<PoiInfo>();
                Iterator<PoiInfo> iterator = list.iterator();
                // Only the first POI is kept as poiInfo, and the map is recentered only when at
                // least one POI exists; with none, poiInfo keeps its previous value.
                if (iterator.hasNext()) {
                    PoiInfo poiInfo = iterator.next();
                    BaiduLBSFragment.this.poiInfo = poiInfo;
                    showBaiDuMap(rgc);
                }
                showData(list);
            }
            // The geocoder is destroyed after every result, including a null one, since each fix
            // creates its own.
            if (geoCoder != null) {
                geoCoder.destroy();
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }
    };

    /**
     * Creates and attaches the adapter on the first result, then replaces its items on every later
     * call.
     */
    private void showData(List<PoiInfo> list) {
        if (adapter == null) {
            adapter = new PoiInfoAdapter<PoiInfo>(getContext());
            listView.setAdapter(adapter);
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * First POI of the latest reverse result; the confirm button does nothing while it is null.
     */
    private PoiInfo poiInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view from getLayoutResID, and the lookups below search inside
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.approval_sure);
        getTopbarTitle().setText(R.string.dynamic_location);
        mContext = getActivity();
        // Registration lets the activity forward clicks to onClick; onDestroy undoes it.
        if (mContext != null) {
            ((LBSMainActivity) mContext).registerOnClickListeners(this);
        }

        baiduMapView = (MapView) view.findViewById(R.id.mapview_baidu);
        listView = (PullToRefreshListView) view.findViewById(R.id.mapview_baidu_list);
        listView.setDefaultEmptyView();
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Must run after baiduLocationClient is created and before start(), because the options only
     * reach the client through setLocOption.
     */
    private void initBaiduLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(0);// 只定位一次
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true);// 可选，设置是否需要POI结果
        option.setIgnoreKillProcess(false);// 可选，设置stop时是否保留定位进程
        option.SetIgnoreCacheException(false);// 可选，设置是否收集CRASH信息
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤非法GPS仿真结果
        baiduLocationClient.setLocOption(option);
        // The list shows a loading state until showData fills it.
        listView.showLoading(null);
    }

    /**
     * Creates and configures baiduMap on the first call; a null rgc only does that setup. Later
     * calls clear old overlays, animate to the result at zoom 18, add one marker and show an info
     * window titled with poiInfo's name, or with the address if poiInfo is null. Any exception is
     * logged and swallowed.
     */
    private void showBaiDuMap(ReverseGeoCodeResult rgc) {
        if (baiduMap == null) {
            baiduMap = baiduMapView.getMap();
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            baiduMap.setMyLocationEnabled(true);

            UiSettings uiSettings = baiduMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setCompassEnabled(true);
        }
        try {
            if (rgc != null && rgc.getLocation() != null) {
                // Clearing first keeps at most one marker and info window on the map.
                baiduMap.clear();
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(new LatLng(rgc.getLocation().latitude, rgc.getLocation().longitude)).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // 在地图上添加Marker，并显示
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker)).title(rgc.getAddress()).position(rgc.getLocation());
                baiduMap.addOverlay(markerOptions);
                LayoutInflater inflater = mContext.getLayoutInflater();
                View view = inflater.inflate(R.layout.lbs_info_window, null);
                if (view != null) {
                    TextView tvTitle = (TextView) view.findViewById(R.id.lbs_tv_info_window_title);
                    TextView tvSnippet = (TextView) view.findViewById(R.id.lbs_tv_info_window_snippet);
                    // Only the title view is null-checked; the snippet view is assumed to be
                    // present whenever the title is.
                    if (tvTitle != null) {
                        tvTitle.setText(poiInfo != null ? poiInfo.name : rgc.getAddress());
                        tvSnippet.setText(rgc.getAddress());
                    }
                }
                // The -50 passed here is the vertical offset of the window from the marker
                // position.
                InfoWindow mInfoWindow = new InfoWindow(view, new LatLng(rgc.getLocation().latitude, rgc.getLocation().longitude), -50);
                baiduMap.showInfoWindow(mInfoWindow);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creating the map before the client starts guarantees that baiduMap exists when the first
        // fix arrives.
        showBaiDuMap(null);
        // The application context is used so the client does not hold a reference to the activity.
        baiduLocationClient = new LocationClient(MainApplication.getInstance().getApplicationContext());
        baiduLocationClient.registerLocationListener(baiduLocationListener);
        initBaiduLocation();
        baiduLocationClient.start();
    }

    @Override
    public void onResume() {
        baiduMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        baiduMapView.onPause();
        super.onPause();
    }

    /**
     * Forwards destroy to the map, unregisters the listener with any exception ignored, stops the
     * client only if it is running, and removes the click registration.
     */
    @Override
    public void onDestroy() {
        baiduMapView.onDestroy();
        if (baiduLocationClient != null) {
            try {
                baiduLocationClient.unRegisterLocationListener(baiduLocationListener);
            } catch (Exception e) {
            }
            if (baiduLocationClient.isStarted()) {
                baiduLocationClient.stop();
            }
        }
        if (mContext != null) {
            ((LBSMainActivity) mContext).unRegisterOnClickListeners(this);
        }
        super.onDestroy();
    }

    /**
     * Recenters at zoom 18 on the last reverse result; it is a no-op until the first result
     * arrives.
     */
    @Override
    public void onClick(View v) {
        if (baiduMap != null && reverseGeoCodeResult != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(reverseGeoCodeResult.getLocation().latitude, reverseGeoCodeResult.getLocation().longitude)).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }
    
    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_lbs_baidu;
    }
    
    @Override
    protected void onTvLeftClick() {
        if (mContext != null) {
            mContext.finish();
        }
    }
    
    /**
     * Needs poiInfo. The PointInfo starts from that POI, then its region fields and its latitude
     * and longitude are overwritten from bdLocation, so the returned coordinates are the device
     * fix rather than the POI's.
     */
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        MobclickAgent.onEvent(getActivity(), "as_Determine");
        if (poiInfo != null) {
            PointInfo point = new PointInfo(poiInfo);
            if (bdLocation != null) {
                point.country = bdLocation.getCountry();
                point.province = bdLocation.getProvince();
                point.city = bdLocation.getCity();
                point.area = bdLocation.getDistrict();
                point.townShip = bdLocation.getStreet();
                point.townShipLat = bdLocation.getLatitude();
                point.townShipLng = bdLocation.getLongitude();
                point.latitude = bdLocation.getLatitude();
                point.longitude = bdLocation.getLongitude();
            }
            Intent intent = new Intent();
            intent.putExtra("location", point);
            mContext.setResult(Activity.RESULT_OK, intent);
            mContext.finish();
        }
    }
    
    /**
     * Returns only the tapped POI's PointInfo, without region fields from bdLocation.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The position counts header views, so with one header, tapping the first row gives
    	// position 1 and adapter index 0.
    	int pos = position - listView.getRefreshableView().getHeaderViewsCount();
		if (adapter != null) {
			PoiInfo address = adapter.getItem(pos);
			if (address != null){
				PointInfo pointInfo = new PointInfo(address);
				Intent intent = new Intent();
				intent.putExtra("location", pointInfo);
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		}
	}
}
