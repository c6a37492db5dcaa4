/*
 * Shows one location on an AMap 2D map, taking the coordinates and address from the launching
 * intent or, after recreation, from the saved-state bundle; onSaveInstanceState writes them back
 * under the same three keys. initLocationSetting, called from onCreate after the top bar is set
 * up, takes the map from the layout's SupportMapFragment, animates the camera to the point at zoom
 * 18 and adds one fixed marker whose info window opens at once. The activity is its own
 * info-window adapter, so getInfoWindow inflates a custom layout and render fills its title with
 * the marker title, which is the address.
 */
package com.elvania.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sytalin.saas.icrm.R;

/**
 * 地图位置展示
 *
 */
@SuppressLint("InflateParams")
public class AMapActivity extends CommonActivity implements AMap.InfoWindowAdapter {

	/**
	 * Coordinates and address of the point shown; read in initLocationSetting and saved in
	 * onSaveInstanceState so a recreated activity shows the same place.
	 */
	private double latitude;
    private double longitude;
    private String address;
	/**
	 * Taken from the map fragment the first time initLocationSetting runs; once it is non-null,
	 * the whole map setup is skipped.
	 */
	private AMap aMap;
	private Marker marker;
	
	@Override
	protected int getLayoutResID() {
		// initLocationSetting looks up the map fragment with id mapFrm in this layout.
		return R.layout.common_bdmap;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        this.getTopbarTitle().setText(getString(R.string.lbs_position));
        initLocationSetting(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones initLocationSetting reads back when savedInstanceState is
        // non-null.
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
        outState.putString("address", address);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
		if (null != marker) {
			marker.remove();
		}
		// Clearing the map removes the marker added in initLocationSetting before the base
		// teardown runs.
		if (null != aMap) {
			aMap.clear();
		}

        super.onDestroy();
    }

    /**
     * 设置定位
     * @param savedInstanceState
     */
    private void initLocationSetting(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent. A missing coordinate becomes 0.0 and a
        // missing address an empty string, so the marker title is never null.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("latitude", 0.0);
            longitude = savedInstanceState.getDouble("longitude", 0.0);
            address = savedInstanceState.getString("address") == null ? "" : savedInstanceState
                    .getString("address");
        } else {
            Intent intent = getIntent();
            latitude = intent.getDoubleExtra("latitude", 0.0);
            longitude = intent.getDoubleExtra("longitude", 0.0);
            address = intent.getStringExtra("address") == null ? "" : intent
                    .getStringExtra("address");
        }
        
        LatLng latlng = new LatLng(latitude, longitude);
        if (null == aMap) {
			SupportMapFragment mapFrm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrm);
			aMap = mapFrm.getMap();

			UiSettings mUiSettings = aMap.getUiSettings();

			// 缩放手势 
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setAllGesturesEnabled(true);
			mUiSettings.setZoomControlsEnabled(true);
			mUiSettings.setZoomGesturesEnabled(true);
			mUiSettings.setScaleControlsEnabled(true); 
			mUiSettings.setScrollGesturesEnabled(true);
			
			// Moves the camera with an animation to the point at zoom level 18 rather than jumping
			// there.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
			// Registered before showInfoWindow below, so the window that opens immediately is
			// built by getInfoWindow.
			aMap.setInfoWindowAdapter(this); //显示标签内容
			
			// The address becomes the marker title that render reads later; showInfoWindow opens
			// the window without waiting for a tap.
			aMap.addMarker(new MarkerOptions().position(latlng)
					.title(address).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker))
					.draggable(false)).showInfoWindow();
			
		}
    }
    
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning a full view here replaces the whole default window frame, so AMap never uses
		// getInfoContents, which returns null.
		View infoWindow = null;
		infoWindow = getLayoutInflater().inflate(R.layout.custom_amap_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	
	/**
	 * Copies the marker title into the layout's title TextView. A null title is written as an
	 * empty string so no earlier text remains.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		
	}
}
