/*
 * Hosts a map screen whose map fragment, placed in the R.id.layout_map container, can be swapped
 * among three SDK-backed implementations. Creation only asks for fine location permission. The map
 * is built by init once permission is granted and GpsUtil.checkGps reports GPS open, which can
 * happen through the permission listener, the raw permission result, or a result returned with
 * request code 1315. The switch icon opens a dialog listing the three SDKs, and the chosen type
 * replaces the current fragment. Taps on the locate icon are passed on to whatever click listeners
 * have been registered.
 */
package com.elvania.crm.activity.lbs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.adapter.lbs.LBSAppGridAdapter;
import com.elvania.crm.data.holder.LBSSdkInfoHolder;
import com.elvania.crm.fragment.lbs.AMapLBSFragment;
import com.elvania.crm.fragment.lbs.BaiduLBSFragment;
import com.elvania.crm.fragment.lbs.TencentLBSFragment;
import com.elvania.crm.util.map.GpsUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.lbs.LBSSwitchSDKDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 基地图SDK客户外勤
 */
public class LBSMainActivity extends CommonNoTopBarActivity implements View.OnClickListener, LBSSwitchSDKDialog.OnItemClickListener, PermissionsResultListener {
    /**
     * Request code handed to PermissionUtils and matched in onRequestPermissionsResult; both
     * places must use this same value or the result is ignored.
     */
    public static final int LOCATION_PERMISSION_REQ = 9992;
    private ImageView switchImageView, getLocImageView;
    private FragmentManager fragmentManager;
    /**
     * Listeners notified when the locate icon is tapped; register skips duplicates and unregister
     * removes only entries present, so each listener is called at most once per tap.
     */
    private List<View.OnClickListener> onClickListeners = new ArrayList<>();
    private LBSSwitchSDKDialog lbsSwitchSDKDialog;

    /**
     * Null is ignored; removal runs under a lock on the list itself.
     */
    public void unRegisterOnClickListeners(View.OnClickListener object) {
        if (object != null) {
            synchronized (onClickListeners) {
                if (onClickListeners != null && onClickListeners.contains(object))
                    onClickListeners.remove(object);
            }
        }
    }

    public void registerOnClickListeners(View.OnClickListener object) {
        if (object != null) {
            synchronized (object) {
                if (onClickListeners != null && !onClickListeners.contains(object)) onClickListeners.add(object);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else is set up here: fragmentManager stays null and the map container stays
        // empty until the permission and GPS checks lead to init.
        requestPermissions();
    }

    /**
     * Adds the default map fragment only when the container is empty, so the several paths that
     * reach init cannot stack a second fragment or discard one already in place.
     */
    private void init() {
        fragmentManager = getSupportFragmentManager();
        //默认选中高德SDK地图
        if (fragmentManager.findFragmentById(R.id.layout_map) == null) {
            AMapLBSFragment aMapLBSFragment = new AMapLBSFragment();
            fragmentManager.beginTransaction().add(R.id.layout_map, aMapLBSFragment).commit();
        }
    }

    private void requestPermissions() {
        String[] permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // If the user cancels the explanation prompt the activity finishes instead of staying open
        // without location access.
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc),
                permission, LOCATION_PERMISSION_REQ, this, new PermissionCancel() {
                    @Override
                    public void cancelCallback() {
                        finish();
                    }
                });
    }

    @Override
    protected void findView() {
        super.findView();
        switchImageView = findViewById(R.id.iv_switch_map);
        getLocImageView = findViewById(R.id.iv_lbs_get_loc);
    }

    @Override
    protected void setListener() {
        super.setListener();
        switchImageView.setOnClickListener(this);
        getLocImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the locate icon is forwarded to every registered non-null
        // listener in registration order, the switch icon opens the SDK picker, and any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.iv_lbs_get_loc:
                if (onClickListeners != null) {
                    for (View.OnClickListener onClickListener : onClickListeners) {
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    }
                }
                break;
            case R.id.iv_switch_map:
                showSwitchMapSDKDialog();
                break;
        }
    }

    private void showSwitchMapSDKDialog() {
        // The first argument is the type code that onItemClick switches on, so 0, 1 and 2 here
        // must stay in step with the cases there.
        List<LBSSdkInfoHolder> lbsSdkInfoHolders = new ArrayList<>();
        lbsSdkInfoHolders.add(new LBSSdkInfoHolder(0, R.mipmap.logo_amap_map, getString(R.string.lbs_grid_info_amap)));
        lbsSdkInfoHolders.add(new LBSSdkInfoHolder(1, R.mipmap.logo_baidu_map, getString(R.string.lbs_grid_info_baidu)));
        lbsSdkInfoHolders.add(new LBSSdkInfoHolder(2, R.mipmap.logo_tencent_map, getString(R.string.lbs_grid_info_tencent)));
        lbsSwitchSDKDialog = LBSSwitchSDKDialog.newInstance(lbsSdkInfoHolders);
        lbsSwitchSDKDialog.setOnItemClickListener(this);
        lbsSwitchSDKDialog.show(getFragmentManager(), "Dialog_switch_lbs_sdk");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id, LBSAppGridAdapter adapter) {
        // The dialog is dismissed first, even when the adapter or the item later turns out to be
        // null.
        if (lbsSwitchSDKDialog != null) lbsSwitchSDKDialog.dismiss();
        if (adapter != null) {
            LBSSdkInfoHolder infoHolder = adapter.getItem(position);
            if (infoHolder != null) {
                // Each pick uses replace, so the previous map fragment is removed; picking the SDK
                // already shown still creates a new fragment instance, and type codes other than
                // 0, 1 and 2 change nothing.
                switch (infoHolder.getType()) {
                    case 0:
                        //高德SDK地图
                        AMapLBSFragment aMapLBSFragment = new AMapLBSFragment();
                        fragmentManager.beginTransaction().replace(R.id.layout_map, aMapLBSFragment).commit();
                        break;
                    case 1:
                        //百度SDK地图
                        BaiduLBSFragment baiduLBSFragment = new BaiduLBSFragment();
                        fragmentManager.beginTransaction().replace(R.id.layout_map, baiduLBSFragment).commit();
                        break;
                    case 2:
                        //腾讯SDK地图
                        TencentLBSFragment tencentLBSFragment = new TencentLBSFragment();
                        fragmentManager.beginTransaction().replace(R.id.layout_map, tencentLBSFragment).commit();
                        break;
                }
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        // Map setup waits until GpsUtil reports GPS is on; only then does the callback run init.
        GpsUtil.checkGps(LBSMainActivity.this, new GpsUtil.GpsIsOpenCallback() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQ) {
            // An empty result array counts as a denial and closes the screen; only the first entry
            // is checked because exactly one permission is requested.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                GpsUtil.checkGps(this, new GpsUtil.GpsIsOpenCallback() {
                    @Override
                    public void callback() {
                        LBSMainActivity.this.init();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从GPS设置页返回后重新检查
        if (requestCode == 1315) {
            GpsUtil.checkGps(this, new GpsUtil.GpsIsOpenCallback() {
                @Override
                public void callback() {
                    LBSMainActivity.this.init();
                }
            });
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_lbs_main_common;
    }
}
