/*
 * Tests GpsUtil's location check on a Robolectric activity whose LocationManager shadow lets each
 * provider be switched on or off. isOPen reports whether location is available, and checkGps
 * either runs the callback at once or shows a dialog. The dialog's positive button opens the
 * system location settings for a result, and its negative button finishes the activity. Dialog
 * clicks take effect only after the main looper is drained, so each check idles it first.
 */
package com.elvania.crm.util.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The location check the nearby-customer screens run before they locate. */
@RunWith(RobolectricTestRunner.class)
public class GpsUtilTest {

    private Activity activity;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow is reached through the activity's own system service, so GpsUtil sees the
        // same provider states the test sets.
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void eitherProviderCountsAsOpen() {
        // GPS off with network on still counts as open; only both off counts as closed.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(GpsUtil.isOPen(activity));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(GpsUtil.isOPen(activity));
    }

    @Test
    public void openLocationGoesOnAndClosedAsksForTheSettings() {
        final int[] calls = {0};
        GpsUtil.GpsIsOpenCallback callback = new GpsUtil.GpsIsOpenCallback() {
            @Override
            public void callback() {
                calls[0]++;
            }
        };
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the callback runs synchronously exactly once.
        GpsUtil.checkGps(activity, callback);
        assertEquals(1, calls[0]);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GpsUtil.checkGps(activity, callback);
        // With both providers off the callback is not run, and the latest dialog is the one
        // checkGps just showed.
        assertEquals(1, calls[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen must be started for a result, because
        // getNextStartedActivityForResult records only that path.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void refusingTheSettingsClosesTheScreen() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A null callback is passed; with both providers off the dialog path is taken and the test
        // expects no failure from it.
        GpsUtil.checkGps(activity, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
