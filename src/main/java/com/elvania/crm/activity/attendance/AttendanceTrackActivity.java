/*
 * Draws one day's check-in track on an AMap map from the AttendanceDayData passed in the intent
 * extra "data". initData walks the daily entries from last to first, building mPoints and the
 * start and end time labels. initLocation then adds a marker for each point, a blue polyline when
 * there are at least two points, and a click handler that shows a marker's title as a toast.
 * initData must run first, because initLocation reads both mPoints and dataList.
 */
package com.elvania.crm.activity.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.attendance.AttendanceCheckingData;
import com.elvania.crm.data.model.attendance.AttendanceDayData;
import com.elvania.crm.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceTrackActivity extends CommonActivity {

    private SupportMapFragment mapFragment;

    private AMap aMap;

    private AttendanceDayData data;

    private TextView tvTimeStart;

    private TextView tvTimeEnd;

    /**
     * Check-in entries of the day; index i in mPoints corresponds to index size - 1 - i here.
     */
    private List<AttendanceCheckingData> dataList;

    /**
     * Stays an empty list when no data is passed, so initLocation then adds no markers and no
     * line.
     */
    private List<LatLng> mPoints = new ArrayList<LatLng>();

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTopbarTitle().setText(R.string.attendance_track);
        setTvLeft(0, R.mipmap.common_back);

        Intent intent = getIntent();
        if (intent != null) {
            // data stays null when the extra is missing, and initData then leaves both time labels
            // untouched.
            data = (AttendanceDayData) intent.getSerializableExtra("data");
        }

        this.initData();
        this.initLocation();
    }

    @Override
    protected void onDestroy() {

        if (aMap != null) {
            // Clearing the map removes the markers and the polyline added in initLocation.
            aMap.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();

        tvTimeStart = (TextView) findViewById(R.id.attendance_track_time_start);
        tvTimeEnd = (TextView) findViewById(R.id.attendance_track_time_end);
    }

    @Override
    protected void setListener() {
        super.setListener();

    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void initData() {

        if (data != null) {
            dataList = data.getDailyData();
            mPoints = new ArrayList<LatLng>();
            String strStart = null;
            String strEnd = null;
            if (dataList != null) {
                // points are collected from the last entry to the first
                for (int i = dataList.size() - 1; i >= 0; i--) {
                    AttendanceCheckingData dailyData = dataList.get(i);
                    // LatLng takes latitude first, so getSignindimensionality supplies the
                    // latitude.
                    LatLng item = new LatLng(dailyData.getSignindimensionality(), dailyData.getSigninlongitude());
                    mPoints.add(item);
                    // The start label uses the time of the last entry and the end label the time
                    // of the first. With a single entry, i is both 0 and size - 1; the first
                    // branch wins, so only the start label gets a time and the end label is
                    // hidden.
                    if (i == (dataList.size() - 1)) {
                        // 0
                        strStart = "上班时间：  " + DateUtils.getTimeString(new Date(dailyData.getSignintime()));
                    } else if (i == 0) {
                        strEnd = "下班时间： " + DateUtils.getTimeString(new Date(dailyData.getSignintime()));
                    }
                }
            }
            // A label is hidden when its time was not found, for example the end label with a
            // single entry, or both labels when the list is null.
            if (strStart == null) {
                tvTimeStart.setVisibility(View.GONE);
            } else {
                tvTimeStart.setText(strStart);
            }
            if (strEnd == null) {
                tvTimeEnd.setVisibility(View.GONE);
            } else {
                tvTimeEnd.setText(strEnd);
            }

        }
    }

    private void initLocation() {

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrm);
        aMap = mapFragment.getMap();

        UiSettings settings = aMap.getUiSettings();
        settings.setCompassEnabled(true);
        settings.setZoomGesturesEnabled(true);

        // the start, middle and end points use different markers
        for (int i = 0; i < mPoints.size(); i++) {
            // Reverses the index again so the marker's title describes the same entry the point
            // was built from.
            AttendanceCheckingData day = dataList.get(mPoints.size() - 1 - i);
            if (i == 0) {
                // The camera centers on the first point, the track start, at zoom level 16.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mPoints.get(i), 16));
            }
            BitmapDescriptor descriptor = null;
            if (i == 0) {
                descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_start);
            } else if (i == (mPoints.size() - 1)) {
                descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_stop);
            } else {
                descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker);
            }

            MarkerOptions option = new MarkerOptions().position(mPoints.get(i)).icon(descriptor);
            option.title("打卡时间："+DateUtils.getTimeString(new Date(day.getSignintime())) + "\n打卡地点：" + day.getSigninsite());
            aMap.addMarker(option);

        }

        // A line needs at least two points, so with one point the track is just the start marker.
        if (mPoints != null && mPoints.size() > 1) {
            PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE);
            for (int i = 0; i < mPoints.size(); i++) {
                options.add(mPoints.get(i));
            }
            aMap.addPolyline(options);
        }

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                AttendanceTrackActivity.this.showToast(marker.getTitle());
                // Returning true marks the click as handled once the toast has shown the marker's
                // time and place.
                return true;
            }
        });

    }

}
