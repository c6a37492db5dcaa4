/*
 * Lets the user pick a location for LBSMainActivity using Tencent SDKs: the location manager
 * delivers fixes, and each fix with error code 0 is reverse-geocoded through TencentSearch with
 * POIs requested. A successful response recenters the map on the fix, adds a marker and fills the
 * POI list. tencentLocation holds the last good fix, and both the confirm button and a list tap
 * read it to build the PointInfo returned under "location" with RESULT_OK. MapView lifecycle calls
 * are forwarded: onCreate in onActivityCreated, then onResume, onPause, onStop and onDestroy.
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

import com.sytalin.saas.icrm.R;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.lbs.LBSMainActivity;
import com.elvania.crm.adapter.PoiInfoAdapter;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.apache.http.Header;

public class TencentLBSFragment extends CommonFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set at the very start of onCreateView, before the superclass view is built, and used for
     * search, inflation and returning results.
     */
    private Activity                                                                     mContext;
    private MapView                                                                  tencentMapView;
    /**
     * Created lazily by showData on the first successful response.
     */
    private PoiInfoAdapter<Geo2AddressResultObject.ReverseAddressResult.Poi> adapter;
    private PullToRefreshListView listView;
    private TencentMap tencentMap;
    /**
     * Last fix that arrived with error code 0; null until then, and the click handlers do nothing
     * while it is null.
     */
    private TencentLocation tencentLocation;
    private TencentLocationManager tencentLocationManager;
    private Geo2AddressResultObject object;
    private TencentLocationRequest tencentLocationRequest;
    private TencentLocationListener tencentLocationListener = new TencentLocationListener() {

        @Override
        public void onLocationChanged(final TencentLocation tencentLocation, int i, String s) {
            // Callbacks with a non-zero error code are ignored and the previous fix is kept.
            if (i == 0) {
                TencentLBSFragment.this.tencentLocation = tencentLocation;
                TencentSearch tencentSearch = new TencentSearch(mContext);
                Geo2AddressParam geo2AddressParam = new Geo2AddressParam()
                        .location(new Location().lat((float) tencentLocation.getLatitude()).lng((float) tencentLocation.getLongitude()));
                // Requesting POIs is what fills result.pois for the list.
                geo2AddressParam.get_poi(true);
                // The request is asynchronous, so onSuccess runs later, after the code below has
                // already executed.
                tencentSearch.geo2address(geo2AddressParam, new HttpResponseListener() {
                    @Override
                    public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                        Geo2AddressResultObject gsonResultObject = (Geo2AddressResultObject) baseObject;
                        object = gsonResultObject;
                        // A null response or result leaves both the map and the list unchanged.
                        if (gsonResultObject != null && gsonResultObject.result != null) {
                            showTencentMap(tencentLocation, gsonResultObject);
                            List<Geo2AddressResultObject.ReverseAddressResult.Poi> list = gsonResultObject.result.pois;
                            showData(list);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    }
                });
                // Runs as soon as the request is sent, so the list leaves its loading state before
                // any response arrives; on failure it stays that way.
                if (listView != null) {
                    listView.showEmpty(null);
                }
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };

    /**
     * Creates and attaches the adapter once, then replaces its items on each successful response.
     */
    private void showData(List<Geo2AddressResultObject.ReverseAddressResult.Poi> list) {
        if (adapter == null) {
            adapter = new PoiInfoAdapter<Geo2AddressResultObject.ReverseAddressResult.Poi>(getContext());
            listView.setAdapter(adapter);
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured and registered before super.onCreateView, so mContext is
        // available to everything that follows.
        mContext = getActivity();
        if (mContext != null) {
            ((LBSMainActivity) mContext).registerOnClickListeners(this);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.approval_sure);
        getTopbarTitle().setText(R.string.dynamic_location);
        tencentMapView = (MapView) view.findViewById(R.id.mapview_tencent);
        listView = (PullToRefreshListView) view.findViewById(R.id.mapview_tencent_list);
        listView.setDefaultEmptyView();
        // The loading state is shown here and replaced by the empty state once the first good fix
        // is sent for lookup.
        listView.showLoading(null);
        listView.setOnItemClickListener(this);
        return view;
    }
    
    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_lbs_tencent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the MapView must get onCreate before showTencentMap(null, null) reads
        // its map, and the map must exist before requestLocationUpdates can deliver a fix.
        tencentLocationManager = TencentLocationManager.getInstance(mContext);
        tencentLocationRequest = TencentLocationRequest.create();

        //必须要调用此方法
        tencentMapView.onCreate(savedInstanceState);
        showTencentMap(null, null);
        tencentLocationManager.requestLocationUpdates(tencentLocationRequest, tencentLocationListener);
    }

    /**
     * Builds and configures tencentMap on the first call and installs an info-window adapter. It
     * draws only when both a fix and a result are given: it clears overlays, animates to the fix
     * at zoom 18 and adds a marker titled with the fix's name and address, whose info window is
     * shown at once.
     */
    private void showTencentMap(TencentLocation tencentLocation, Geo2AddressResultObject gsonResultObject) {
        if (tencentMap == null) {
            tencentMap = tencentMapView.getMap();
            tencentMap.setZoom(18);

            UiSettings uiSettings = tencentMapView.getUiSettings();
            uiSettings.setLogoPosition(0);
            uiSettings.setScaleViewPosition(0);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);

            // The adapter inflates a fresh lbs_info_window view each time a window is shown and
            // fills it from the marker.
            tencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    View view = mContext.getLayoutInflater().inflate(R.layout.lbs_info_window, null);
                    renderAMapInfoWindow(marker, view);
                    return view;
                }

                @Override
                public void onInfoWindowDettached(Marker marker, View view) {
                }
            });
        }
        if (tencentLocation != null && gsonResultObject != null && gsonResultObject.result != null) {
            tencentMap.clearAllOverlays();
            tencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()), 18));
            // The marker position and texts come from the device fix, not from the geocode
            // response.
            tencentMap.addMarker(new MarkerOptions().position(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude())).title(tencentLocation.getName()).snippet(tencentLocation.getAddress()).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker)).draggable(false)).showInfoWindow();
        }
    }

    /**
     * Copies title and snippet from either a Tencent marker or an AMap 2D marker; any other object
     * leaves the view untouched, and the snippet view is used without its own null check.
     */
    private void renderAMapInfoWindow(Object object, View view) {
        if (object != null && view != null) {
            TextView tvTitle = (TextView) view.findViewById(R.id.lbs_tv_info_window_title);
            TextView tvSnippet = (TextView) view.findViewById(R.id.lbs_tv_info_window_snippet);
            if (tvTitle != null) {
                if (object instanceof Marker) {
                    Marker marker = (Marker) object;
                    tvTitle.setText(marker.getTitle());
                    tvSnippet.setText(marker.getSnippet());
                } else if (object instanceof com.amap.api.maps2d.model.Marker) {
                    com.amap.api.maps2d.model.Marker marker = (com.amap.api.maps2d.model.Marker) object;
                    tvTitle.setText(marker.getTitle());
                    tvSnippet.setText(marker.getSnippet());
                }
            }
        }
    }

    @Override
    public void onResume() {
        //必须要调用此方法
        tencentMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        //必须要调用此方法
        tencentMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        //必须要调用此方法
        tencentMapView.onStop();
        super.onStop();
    }

    /**
     * Forwards destroy to the MapView, stops location updates with any exception ignored, and
     * removes the click registration.
     */
    @Override
    public void onDestroy() {
        tencentMapView.onDestroy();
        if (tencentLocationManager != null) {
            try {
                tencentLocationManager.removeUpdates(tencentLocationListener);
            } catch (Exception e) {
            }
        }
        if (mContext != null) {
            ((LBSMainActivity) mContext).unRegisterOnClickListeners(this);
        }
        super.onDestroy();
    }

    /**
     * Recenters at zoom 18 on the last good fix; it is a no-op until one has arrived.
     */
    @Override
    public void onClick(View v) {
        if (tencentMap != null && tencentLocation != null) {
            tencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()), 18));
        }
    }

    @Override
    protected void onTvLeftClick() {
        if (mContext != null) {
            mContext.finish();
        }
    }
    
    /**
     * Builds the result entirely from the last good fix, with coordinates, name, address and
     * region; country is not set here.
     */
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        MobclickAgent.onEvent(getActivity(), "as_Determine");
        if (tencentLocation != null) {
            PointInfo point = new PointInfo();
            point.longitude = tencentLocation.getLongitude();
            point.latitude = tencentLocation.getLatitude();
            point.address = tencentLocation.getAddress();
            point.name = tencentLocation.getName();
            point.province = tencentLocation.getProvince();
            point.city = tencentLocation.getCity();
            point.area = tencentLocation.getDistrict();
            point.townShip = tencentLocation.getStreet();
            point.townShipLat = tencentLocation.getLatitude();
            point.townShipLng = tencentLocation.getLongitude();
            Intent intent = new Intent();
            intent.putExtra("location", point);
            mContext.setResult(Activity.RESULT_OK, intent);
            mContext.finish();
        }
    }
    
    /**
     * Uses the tapped POI's coordinates, address and title, with region fields taken from the last
     * fix; nothing happens if no fix has arrived yet.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Header views are subtracted from the position, so with one header, position 1 maps to
    	// adapter index 0.
    	int pos = position - listView.getRefreshableView().getHeaderViewsCount();
		if (adapter != null) {
			com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi address = adapter.getItem(pos);
			if (address != null && tencentLocation != null){
				PointInfo pointInfo = new PointInfo();
		        pointInfo.longitude = address.location.lng;
		        pointInfo.latitude = address.location.lat;
		        pointInfo.address = address.address;
		        pointInfo.name = address.title;
		        pointInfo.province = tencentLocation.getProvince();
		        pointInfo.city = tencentLocation.getCity();
		        pointInfo.area = tencentLocation.getDistrict();
		        pointInfo.townShip = tencentLocation.getStreet();
				Intent intent = new Intent();
				intent.putExtra("location", pointInfo);
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
			}
		}
	}
}
