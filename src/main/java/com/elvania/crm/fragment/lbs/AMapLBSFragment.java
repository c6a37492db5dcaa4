/*
 * Shows the device's position on an AMap map and lets the user pick a nearby point of interest,
 * returning it to the hosting activity as an Intent extra named "location". Starting the map
 * enables my-location, so the map drives the location source; each successful fix starts an
 * asynchronous reverse geocode, whose result centres the map on the first POI, stores it in
 * aMapPoiItem and fills the list. The confirm button returns that stored POI with administrative
 * fields from the latest fix, while tapping a list row returns the tapped POI. The host must be
 * LBSMainActivity, which forwards clicks to this fragment.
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.lbs.LBSMainActivity;
import com.elvania.crm.adapter.PoiInfoAdapter;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class AMapLBSFragment extends CommonFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MapView aMapMapView;
	private AMap aMap;
	private PullToRefreshListView listView;

	/**
	 * 声明AMapLocationClient类对象
	 */
	private AMapLocationClient aMapLocationClient = null;
	/**
	 * 声明AMapLocationClientOption对象
	 */
	private AMapLocationClientOption aMapLocationClientOption = null;
	/**
	 * 声明定位变化回调对象
	 */
	private LocationSource.OnLocationChangedListener aMapOnLocationChangedListener;
	/**
	 * Latest fix whose error code was 0; read on confirm to fill country, province, city,
	 * district, street and coordinates.
	 */
	private AMapLocation aMapLocation;

	/**
	 * First POI of the most recent successful reverse geocode; replaced on every new result and
	 * used by onClick and the confirm button.
	 */
	private PoiItem aMapPoiItem;
	private GeocodeSearch aMapGeocoderSearch;
	private Activity mContext;
	private PoiInfoAdapter<PoiItem> adapter;

	/**
	 * Bridges the map's my-location layer to an AMapLocationClient: the map hands over its
	 * listener in activate and releases it in deactivate.
	 */
	LocationSource aMapLocationSource = new LocationSource() {

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			aMapOnLocationChangedListener = listener;
			// The client is created and started only once; later activate calls just swap the
			// listener while the existing client keeps running.
			if (aMapLocationClient == null) {
				aMapLocationClient = new AMapLocationClient(getActivity());
				// A high-accuracy request every 20 * 1000 = 20000 ms means a new fix, and so a new
				// reverse geocode, about every 20 seconds.
				aMapLocationClientOption = new AMapLocationClientOption();
				// 设置定位回调监听
				aMapLocationClient.setLocationListener(aMapLocationListener);
				// 设置为高精度定位模式
				aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// 设置定位间隔,单位毫秒
				aMapLocationClientOption.setInterval(20 * 1000L);
				// 设置定位参数
				aMapLocationClient.setLocationOption(aMapLocationClientOption);
				// 启动定位
				aMapLocationClient.startLocation();
			}
		}

		@Override
		public void deactivate() {
			aMapOnLocationChangedListener = null;
			if (aMapLocationClient != null) {
				aMapLocationClient.stopLocation();
				aMapLocationClient.onDestroy();
			}
			// Clearing the reference lets a later activate build and start a fresh client.
			aMapLocationClient = null;
		}
	};

	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Fixes arriving after deactivate, when the map listener is null, are dropped and
			// trigger no geocode.
			if (aMapOnLocationChangedListener != null && location != null) {
				if (location != null && location.getErrorCode() == 0) {
					aMapLocation = location;
					aMapOnLocationChangedListener.onLocationChanged(location);

					// One GeocodeSearch is created on first use and reused for every later fix.
					if (aMapGeocoderSearch == null) {
						aMapGeocoderSearch = new GeocodeSearch(mContext);
					}

					// Asks for the address and POIs within 500 metres of the fix, using AMap
					// coordinates.
					RegeocodeQuery aMapRegeocodeQuery = new RegeocodeQuery(new LatLonPoint(
							location.getLatitude(), location.getLongitude()), 500.0f,
							GeocodeSearch.AMAP);
					aMapGeocoderSearch
							.setOnGeocodeSearchListener(aMapOnGeocodeSearchListener);
					aMapGeocoderSearch.getFromLocationAsyn(aMapRegeocodeQuery);

				} else {
					// A failed fix is only logged; the map, list and stored POI keep their
					// previous values.
					logger.error("Location ERR:" + location.getErrorCode());
				}
			}
		}

	};

	GeocodeSearch.OnGeocodeSearchListener aMapOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

			// Only result code 1000 with a non-null address counts as success; anything else shows
			// a failure toast.
			if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
				RegeocodeAddress codeAddress = result.getRegeocodeAddress();
				List<PoiItem> poiItems = codeAddress.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					// The loop stops after the first element, so only the first POI is marked on
					// the map and stored.
					for (PoiItem item : poiItems) {
						aMapPoiItem = item;
						showAMap(item);
						break;
					}
				}
				// Runs even when the POI list is null or empty, so the list is replaced by
				// whatever the latest result held.
				showData(poiItems);
			} else {
				showToast(R.string.location_info_fail);
			}
			// Called after showAMap, which switched the list to its loading view, so the list
			// leaves the loading state on success and on failure.
			listView.showEmpty(null);
		}

		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		}

	};

	AMap.OnMapLoadedListener aMapOnMapLoadedListener = new AMap.OnMapLoadedListener() {

		@Override
		public void onMapLoaded() {
		}

	};

	AMap.InfoWindowAdapter aMapInfoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			// A new view is inflated on each call; returning null once the fragment has no
			// activity leaves the choice of window to the map.
			if (mContext != null) {
				LayoutInflater inflater = mContext.getLayoutInflater();
				View infoWindow = inflater.inflate(R.layout.lbs_info_window, null);
				renderAMapInfoWindow(marker, infoWindow);
				return infoWindow;
			}
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

	};

	private void renderAMapInfoWindow(Object object, View infoWindow) {
		if (object != null && infoWindow != null) {
			TextView tvTitle = (TextView) infoWindow
					.findViewById(R.id.lbs_tv_info_window_title);
			TextView tvSnippet = (TextView) infoWindow
					.findViewById(R.id.lbs_tv_info_window_snippet);
			if (tvTitle != null) {// 标题
				// Accepts either map library's marker type, since both expose a title and snippet.
				if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
					com.tencent.mapsdk.raster.model.Marker marker = (com.tencent.mapsdk.raster.model.Marker) object;
					tvTitle.setText(marker.getTitle());
					tvSnippet.setText(marker.getSnippet());
				} else if (object instanceof Marker) {
					Marker marker = (Marker) object;
					tvTitle.setText(marker.getTitle());
					tvSnippet.setText(marker.getSnippet());
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// titlebar
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextText(R.string.approval_sure);
		getTopbarTitle().setText(R.string.dynamic_location);

		mContext = getActivity();
		// The host activity is cast without a check, so hosting this fragment elsewhere throws
		// ClassCastException.
		if (mContext != null) {
			((LBSMainActivity) mContext).registerOnClickListeners(this);
		}
		aMapMapView = (MapView) rootView.findViewById(R.id.mapview_amap);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.mapview_list);
		listView.setDefaultEmptyView();
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// MapView must receive onCreate before getMap is called inside showAMap.
		aMapMapView.onCreate(savedInstanceState);
		showAMap(null);
	}

	private void showAMap(PoiItem poiItem) {
		// 初始化地图
		if (aMap == null) {
			// Setup runs once; later calls with a POI reuse the same map and listeners.
			aMap = aMapMapView.getMap();
			aMap.setLocationSource(aMapLocationSource);// 设置定位监听
			UiSettings settings = aMap.getUiSettings();
			settings.setCompassEnabled(true);// 指南针
			settings.setAllGesturesEnabled(true);// 所有手势
			settings.setZoomControlsEnabled(true);// 是否显示放大缩小按钮
			settings.setZoomGesturesEnabled(true);// 缩放
			// 比例尺控件
			settings.setScaleControlsEnabled(true);
			// 滑动
			settings.setScrollGesturesEnabled(true);
			// 定位
			aMap.setMyLocationEnabled(true);
			aMap.setOnMapLoadedListener(aMapOnMapLoadedListener);
			aMap.setInfoWindowAdapter(aMapInfoWindowAdapter);
		}

		if (poiItem != null && poiItem.getLatLonPoint() != null) {
			// 让地图移动到该地点的经纬度
			LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem
					.getLatLonPoint().getLongitude());

			// Clearing first keeps at most one marker on the map, for the newest POI.
			aMap.clear();
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng)
					.title(poiItem.getTitle())
					.snippet(poiItem.getSnippet())
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker))
					.draggable(false);
			// Opening the info window goes through aMapInfoWindowAdapter, which shows the POI
			// title and snippet.
			aMap.addMarker(markerOptions).showInfoWindow();
		}

		// Runs on every call, including the first with null, so the list shows loading until a
		// geocode result arrives.
		listView.showLoading(null);
	}

	@Override
	protected void onTvLeftClick() {
		if (mContext != null) {
			mContext.finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		aMapMapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		aMapMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		aMapMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		aMapMapView.onDestroy();
		if (aMapLocationSource != null) {
			// Stops and destroys the location client even if the map never called deactivate
			// itself.
			aMapLocationSource.deactivate();
		}
		if (mContext != null) {
			((LBSMainActivity) mContext).unRegisterOnClickListeners(this);
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_lbs_amap;
	}

	@Override
	public void onClick(View view) {
		// Recentres at zoom 18 on the stored POI without clearing or adding markers; does nothing
		// before the map exists or the first geocode succeeds.
		if (aMap != null) {
			PoiItem poiItem = aMapPoiItem;
			if (poiItem != null) {
				LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem
						.getLatLonPoint().getLongitude());
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
			}
		}
	}

	@Override
	protected void onTvRightNextClick() {
		super.onTvRightNextClick();

		MobclickAgent.onEvent(getActivity(), "as_Determine");
		PoiItem poiItem = aMapPoiItem;
		if (poiItem != null) {
			if (mContext != null) {
				PointInfo info = new PointInfo(poiItem);
				// A local copy keeps every field below coming from the same fix even if a newer
				// fix arrives meanwhile.
				AMapLocation aMapLocation = this.aMapLocation;
				if (aMapLocation != null) {
					info.country = aMapLocation.getCountry();
					info.province = aMapLocation.getProvince();
					info.city = aMapLocation.getCity();
					info.area = aMapLocation.getDistrict();
					info.townShip = aMapLocation.getStreet();
					info.townShipLat = aMapLocation.getLatitude();
					info.townShipLng = aMapLocation.getLongitude();
					// The returned coordinates are those of the device fix, not of the chosen POI.
					info.latitude = aMapLocation.getLatitude();
					info.longitude = aMapLocation.getLongitude();
				}
				Intent intent = new Intent();
				intent.putExtra("location", info);
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		}
	}

	private void showData(List<PoiItem> pois) {
		if (adapter == null) {
			adapter = new PoiInfoAdapter<PoiItem>(getContext());
			listView.setAdapter(adapter);
		}
		adapter.setItems(pois);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		// The adapter index excludes list headers: with one header, a tap on row position 1 reads
		// adapter item 0.
		position -= listView.getRefreshableView().getHeaderViewsCount();
		if (adapter != null) {
			PoiItem item = adapter.getItem(position);
			if (item != null) {
				// Unlike the confirm button, a row tap returns the POI alone, without fields from
				// the latest fix.
				PointInfo info = new PointInfo(item);
				Intent intent = new Intent();
				intent.putExtra("location", info);
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		}

	}

}
