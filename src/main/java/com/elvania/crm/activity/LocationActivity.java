/*
 * Lets the user pick a nearby place on a map and returns it to the caller. When the map's
 * my-location layer activates, a location client starts with a 20-second interval. Each good fix
 * re-centres the map and, while nothing is selected, starts a reverse geocode within 200 m. Its
 * POI list replaces mDatas and fills the ListView through MyAdapter. Tapping a row toggles
 * selectedItem, and the confirm button turns the chosen PoiItem into a PointInfo with the last
 * fix's province and city, returned under the extra "location" with RESULT_OK.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.util.DisplayUtil;

import java.util.List;

/**
 * 地址选择
 */
public class LocationActivity extends CommonActivity implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapLoadedListener, AdapterView.OnItemClickListener {

    private ListView mList;
    private MapView mapView;
    private AMap aMap;
    // 地理位置监听
    private OnLocationChangedListener mListener;
    // 定位客户端
    private AMapLocationClient mlocationClient;
    // 定位的配置
    private AMapLocationClientOption mLocationOption;
    // 地理编码
    private GeocodeSearch geocoderSearch;

    /**
     * POIs from the latest successful reverse geocode; null until the first result arrives, and
     * replaced wholesale by each later one.
     */
    private List<PoiItem> mDatas;
    private MyAdapter adapter;
    /**
     * Coordinates of the last good fix, rebuilt on every successful onLocationChanged.
     */
    private LatLonPoint latLonPoint;
    // 选中的item
    private int selectedItem = -1;
    // 高德地图位置信息
    private AMapLocation amapLocation;

    /**
     * Optional caller-supplied top-bar title from the "title" extra; when absent the default
     * location string is shown.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.approval_sure);

        // mapView.onCreate must receive the saved state before the map is read, and setUpMap runs
        // only while aMap is still null, so listeners are attached once per instance.
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
        }
        // A null intent and a missing extra take the same path, leaving title null and using the
        // default string.
        if (title != null) {
            getTopbarTitle().setText(title);
        } else {
            getTopbarTitle().setText(R.string.dynamic_location);
        }
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // -1 means nothing is picked, so only a hint is shown and the activity stays open; an
        // index at or beyond the current list size does nothing at all.
        if (selectedItem == -1) {
            showToast(R.string.location_select);
        } else if (selectedItem < mDatas.size()) {
            PoiItem poiItem = mDatas.get(selectedItem);
            PointInfo info = new PointInfo(poiItem);
            // The province always comes from the last location fix when it has one, overriding the
            // value PointInfo took from the POI. The city is only filled in when PointInfo left it
            // null.
            if (amapLocation != null && amapLocation.getProvince() != null) {
                info.province = amapLocation.getProvince();
            }
            if (amapLocation != null && amapLocation.getCity() != null && info.city == null) {
                info.city = amapLocation.getCity();
            }
            Intent intent = new Intent();
            intent.putExtra("location", info);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        mList = (ListView) findViewById(R.id.dynamic_location_list);
        // Rows are split by a 1 dp light-grey divider, and the transparent cache colour hint keeps
        // the row background from showing a solid colour while scrolling.
        Drawable d = new ColorDrawable(0xffeeeeee);
        mList.setDivider(d);
        int space = DisplayUtil.dip2px((float) 1);

        mList.setDividerHeight(space);
        mList.setCacheColorHint(0x00000000);
        mList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_location;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must get each of these lifecycle calls forwarded from the activity, or the
        // map stops rendering or leaks its resources.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops and destroys the location client here as well, because no further fixes are wanted
        // once the activity is gone.
        deactivate();
    }

    private void setUpMap() {
        // Registering this activity as the location source makes the map call
        // activate()/deactivate(), and setMyLocationEnabled(true) below turns that layer on.
        aMap.setLocationSource(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);

        // 地理编码搜索及其结果监听
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(20000);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位，在deactivate()中停止并销毁
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any fix that still arrives. Nulling
        // the client lets a later activate() build a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onMapLoaded() {
        logger.error("map loaded!!!");
    }

    private void showData() {
        // The first result creates and attaches the adapter. Later results only notify it, because
        // the adapter reads mDatas directly on every call.
        if (adapter == null) {
            adapter = new MyAdapter();
            mList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are dropped once deactivate() has cleared mListener. A non-zero error code is only
        // logged, and the map and list stay as they were.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // With the 20000 ms interval this runs about every 20 seconds. Each successful fix
                // re-centres the map. A new reverse geocode, which replaces the list, only starts
                // while no item is selected, so the user's choice is kept.
                this.amapLocation = amapLocation;
                // 显示系统小蓝点
                mListener.onLocationChanged(amapLocation);
                latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Zoom level 17 is applied on every successful fix, so any zoom or pan the user
                // made is reset at the next interval.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(latLonPoint), 17));
                // 逆地理编码查询条件：地理坐标点、查询范围、坐标类型
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                if (selectedItem == -1) {
                    geocoderSearch.getFromLocationAsyn(query);
                }
            } else {
                String errText = "Location ERR:" + amapLocation.getErrorCode();
                logger.error(errText);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The list is replaced only for a successful result that has a formatted address. Any
        // other outcome keeps the current list.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                mDatas = result.getRegeocodeAddress().getPois();
                // The old index would point into the previous list, so the selection is cleared
                // whenever new POIs arrive.
                selectedItem = -1;
                showData();
            }
        }
        // Called on every outcome, success or not, so a pending dialog is closed even when the
        // query fails.
        dismissDialog();
    }

    /**
     * Converts the search library's point type to the map library's LatLng, copying latitude and
     * longitude unchanged.
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Renders mDatas rows, showing each POI's title and snippet, and shows the check icon only on
     * the row whose index equals selectedItem.
     */
    private final class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the child views are only
            // looked up when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(LocationActivity.this, R.layout.dynamic_location_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.location_name);
                holder.address = (TextView) convertView.findViewById(R.id.location_address);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.location_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0 && position < mDatas.size()) {
                PoiItem poiItem = mDatas.get(position);
                String str = poiItem.getTitle();
                holder.name.setText(str);
                str = poiItem.getSnippet();
                holder.address.setText(str);
                if (selectedItem != -1 && selectedItem == position) {
                    holder.ivCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.ivCheck.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches the three child views of one list row so getView skips repeated findViewById calls.
     */
    class ViewHolder {

        TextView name;
        TextView address;
        ImageView ivCheck;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted to index mDatas. With one
        // header, a tap at position 3 selects mDatas index 2.
        int header = mList.getHeaderViewsCount();
        int realPosition = position - header;
        if (realPosition >= 0 && realPosition < mDatas.size()) {
            // Tapping the already-selected row clears the choice, and tapping another row moves
            // it. For example, tapping row 2 twice leaves selectedItem at -1. Rows can only be
            // tapped after showData has created the adapter.
            if (realPosition == selectedItem) {
                selectedItem = -1;
            } else {
                selectedItem = realPosition;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
