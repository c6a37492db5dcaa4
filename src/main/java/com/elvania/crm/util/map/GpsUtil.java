/*
 * Checks whether device location is on and, if it is off, asks the user to open the system
 * location settings. checkGps ties the parts together: it calls isOPen first and runs the caller's
 * callback only when a provider is enabled. Otherwise it shows a dialog that the user cannot
 * dismiss by tapping outside it. Its settings button starts the location settings screen with
 * OPEN_GPS_REQUEST, so the activity can recognise the return in onActivityResult. Its cancel
 * button finishes the activity.
 */
package com.elvania.crm.util.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.elvania.crm.util.permission.PermissionCancel;

public class GpsUtil {
    /**
     * Request code used when launching the location settings screen; the activity's
     * onActivityResult can match it to re-check the location state after the user comes back.
     */
    public final static int       OPEN_GPS_REQUEST = 0x523;

    public interface GpsIsOpenCallback {
        void callback();
    }

    /**
     * Returns true if either the GPS provider or the network provider is enabled. A device that
     * locates only by Wi-Fi or mobile network therefore counts as open.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
            .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络定位
        boolean network = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    public static void showOpenGpsDialog(final Activity activity,
                                         final PermissionCancel cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("打开 GPS 服务")
            .setMessage("该功能需要先打开 GPS 定位服务后才能正常使用")
            .setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the cancel callback runs, because the
                        // callback supplied by checkGps finishes the activity.
                        cancel.cancelCallback();
                    }
                })
            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivityForResult(intent, OPEN_GPS_REQUEST);
                }
            }).setCancelable(false);
        builder.show();
    }

    /** 检查是否已开启定位服务，未开启则弹出设置提示（取消时关闭页面），已开启则回调 */
    public static void checkGps(final Activity activity,
                                final GpsIsOpenCallback callback) {
        if (!isOPen(activity)) {
            showOpenGpsDialog(activity, new PermissionCancel() {

                @Override
                public void cancelCallback() {
                    activity.finish();
                }
            });
        } else {
            callback.callback();
        }
    }
}
