/*
 * Supplies the device location to a list fragment and a map fragment that share one container.
 * Switching between them hides one and shows the other, and each is created the first time it is
 * needed. While the activity is started, an AMap location client reports a fix every 30 seconds,
 * and the last fix without an error is cached in curLocation. A fragment asks for the location
 * through onNeedLocation. If nothing is cached yet, the activity records which fragment asked and
 * passes the next good fix to it once. run() reports a failure if there is still no location, and
 * permission and GPS-settings results are passed on to the fragments.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.fragment.customer.NearbyListFragment;
import com.elvania.crm.fragment.customer.NearbyMapFragment;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.map.GpsUtil;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.List;

/**
 * 附近的客户
 *
 */
public class NearByCustomerActivity extends CommonActivity implements INearCustomerOperate, AMapLocationListener,
        Runnable {

    private ViewGroup contentLayout;

    private FragmentManager fragmentManager;
    private NearbyListFragment listFragment;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private BasicEmptyView emptyView;
    private Handler handler = new Handler();
    private NearbyMapFragment mapFragment;

    /**
     * One-shot flag, set when a fragment asks for a location before any good fix has arrived.
     */
    private boolean shouldNotifyFragment;
    /**
     * Which fragment asked: 0 means the list fragment, any other value the map fragment.
     */
    private int fragment;

    private AMapLocation curLocation;
    private boolean isStartLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        // Fragments the manager already holds, for example after recreation, are picked up here.
        // This lets changeToList reuse them instead of adding a second copy.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof NearbyListFragment) {
                listFragment = (NearbyListFragment) f;
            } else if (f instanceof NearbyMapFragment) {
                mapFragment = (NearbyMapFragment) f;
            }
        }
        changeToList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // Permission results are forwarded to every fragment that exists.
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_nearby;
    }

    @Override
    protected void findView() {
        super.findView();

        contentLayout = (ViewGroup) findViewById(R.id.nearby_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location runs only between onStart and onStop, and a new client is built on each start.
        startLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopLocation();

    }

    @Override
    public void onBackPressed() {
        if (mapFragment != null && !mapFragment.isHidden()) {
            // While the map is visible, the back press goes to the map fragment instead of closing
            // the activity.
            mapFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void startLocation() {
        // The null check stops repeated calls from creating a second client or showing a second
        // dialog.
        if (mlocationClient == null) {
            Utils.showDialog(this, getString(R.string.positioning_loading));
            mlocationClient = new AMapLocationClient(this);
            // 初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 30 * 1000 ms means a fix is reported every 30 seconds.
            mLocationOption.setInterval(30 * 1000);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    private void stopLocation() {

        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Clearing the field lets the next startLocation build a fresh client.
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Every fix closes the loading dialog; only a fix without an error replaces the cached location.
        dismissDialog();
        if (amapLocation == null || amapLocation.getErrorCode() != 0) {
            return;
        }
        this.curLocation = amapLocation;

        // The waiting fragment receives this fix once, and then the flag is cleared.
        if (shouldNotifyFragment) {
            if (fragment == 0) {
                listFragment.setLocation(amapLocation);
            } else {
                mapFragment.setLocation(amapLocation);
            }
            shouldNotifyFragment = false;
        }
    }

    @Override
    public AMapLocation onNeedLocation(int fragment) {

        // A cached fix is returned at once. Otherwise location is started if needed, the caller is
        // remembered and null is returned; the caller gets the fix later through setLocation.
        if (curLocation != null)
            return curLocation;
        else {
            startLocation();
            this.fragment = fragment;
            shouldNotifyFragment = true;
            return null;
        }
    }

    @Override
    public void run() {

        // Does nothing once a good fix has been cached.
        if (curLocation == null) {
            showToast("定位失败！！");
            dismissDialog();
            stopLocation();
        }
    }

    @Override
    public void changeToList() {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mapFragment != null) {
            transaction.hide(mapFragment);
        }

        // The list fragment is created on first use and only shown after that, so it keeps its
        // state across switches.
        if (listFragment == null) {
            listFragment = new NearbyListFragment();
            transaction.add(R.id.nearby_layout, listFragment);
        } else {
            transaction.show(listFragment);
        }
        transaction.commit();
    }

    @Override
    public void changeToMap() {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (listFragment != null) {
            transaction.hide(listFragment);
        }
        // The map fragment is likewise created once and then only shown or hidden.
        if (mapFragment == null) {
            mapFragment = new NearbyMapFragment();
            transaction.add(R.id.nearby_layout, mapFragment);
        } else {
            transaction.show(mapFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1315) {
            // After returning from request 1315, GPS is checked again, and the map fragment is
            // told through its callback.
            GpsUtil.checkGps(this, new GpsUtil.GpsIsOpenCallback() {
                @Override
                public void callback() {
                    if (mapFragment != null) {
                        mapFragment.callbackFromGpsSetting();
                    }
                }
            });
        }
    }

    @Override
    public void OnFinish() {

        // Called by a fragment to close this activity.
        finish();
    }
}
