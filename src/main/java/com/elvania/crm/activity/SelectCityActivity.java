/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK.
 * Cities come from the local AdministrativeRegion table, and when that table is empty, loadData
 * fetches them from the server with level=city, stores them and refreshes the list. A city is
 * chosen by tapping a row or by the search button, which takes the first name starting with the
 * typed text. The side bar jumps to a letter's section. The pending request is kept so it can be
 * cancelled before a reload or on destroy.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.CityListAdapter;
import com.elvania.crm.data.model.AdministrativeRegion;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.AdministrativeDaoImpl;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.sortlist.SideBar;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 选择城市界面
 */
public class SelectCityActivity extends CommonActivity implements SideBar.OnTouchingLetterChangedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(SelectCityActivity.class);
    private TextView dialog;

    /**
     * Null until initData or a successful load fills it; the search button does nothing while it
     * is null.
     */
    private List<AdministrativeRegion> cityList;

    private PullToRefreshListView listView;
    private SideBar sideBar;
    private CityListAdapter mAdapter;

    /**
     * Obtained lazily in initData; it stays null if the lookup throws, and then nothing is loaded.
     */
    private AdministrativeDaoImpl dao;

    private XClearEditText xSearch;
    private Button buSure;

    /**
     * The in-flight city request, cancelled before a new one starts and in onDestroy.
     */
    private RequestResult<List<AdministrativeRegion>> administrativeRegionsRequestResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.select_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.select_city);
        setTvLeft(0, R.mipmap.common_back);

        // 显示列表
        mAdapter = new CityListAdapter(SelectCityActivity.this);
        // cityList may still be null here; initData or loadData fills the adapter afterwards.
        mAdapter.setItems(cityList);
        listView.setAdapter(mAdapter);

        initData();
    }

    private void initData() {
        if (dao == null) {
            try {
                dao = (AdministrativeDaoImpl) DBHelper.getInstance().getDao(AdministrativeRegion.class);
            } catch (SQLException e) {
                logger.error("SQLException:" + Utils.getStackTrace(e));
            }
        }

        if (dao == null) {
            return;
        }

        // Cities stored by an earlier successful load are reused; the server is asked only when
        // the table is empty.
        cityList = dao.getAllData();

        if (cityList == null || cityList.size() == 0) {
            loadData();
        } else {
            mAdapter.setItems(cityList);
        }
    }

    @Override
    protected void findView() {
        super.findView();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pull to refresh is off; a retry goes through the error view instead.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        dialog = (TextView) findViewById(R.id.tv);
        sideBar.setTextView(dialog);
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
        buSure = (Button) findViewById(R.id.btn_cancel);
        buSure.setText(R.string.search);
    }

    @Override
    protected void setListener() {
        super.setListener();

        //set show the words in the SlideBar.
        sideBar.setOnTouchingLetterChangedListener(this);
        listView.setOnItemClickListener(this);
        buSure.setOnClickListener(this);

        listView.setDefaultEmptyView();
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter == null) {
            return;
        }
        //如果点击字母没有，则不需要滚动
        int position = mAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            listView.getRefreshableView().setSelection(position + listView.getRefreshableView().getHeaderViewsCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list row back to an adapter index; a negative result means a header row was
        // tapped.
        position = position - listView.getRefreshableView().getHeaderViewsCount();

        if (position < 0) {
            return;
        }

        AdministrativeRegion city = mAdapter.getItem(position);

        // When the latitude is 0 and a center exists, both coordinates are copied from the center,
        // so the returned city carries the center's point; only the latitude is checked.
        if (city.getLat() == 0 && city.getCenter() != null) {
            city.setLat(city.getCenter().getLat());
            city.setLng(city.getCenter().getLng());
        }
        Intent data = new Intent();
        data.putExtra("city", city);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                String key = xSearch.getText().toString();
                // A null text is treated as empty and other text is trimmed, so an empty or
                // whitespace-only key does nothing.
                if (key == null) {
                    key = "";
                } else {
                    key = key.trim();
                }

                if (cityList == null || TextUtils.isEmpty(key)) {
                    break;
                }

                // Scans in list order and returns the first name with the key as prefix, so when
                // two names share it the earlier entry wins. If no name matches, the screen stays
                // open.
                for (int i = 0; i < cityList.size(); i++) {
                    AdministrativeRegion city = cityList.get(i);
                    if (city.getName().startsWith(key)) {

                        if (city.getLat() == 0 && city.getCenter() != null) {
                            city.setLat(city.getCenter().getLat());
                            city.setLng(city.getCenter().getLng());
                        }

                        Intent data = new Intent();
                        data.putExtra("city", city);
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void loadData() {
        if (administrativeRegionsRequestResult != null) {
            administrativeRegionsRequestResult.cancle();
            administrativeRegionsRequestResult = null;
        }

        // The loading view shows while the request runs; success or failure replaces it.
        listView.showLoading(null);

        Map<String, String> params = new HashMap<String, String>();
        // Asks the server for city-level regions only.
        params.put("level", "city");

        Type resultType = new TypeToken<Result<List<AdministrativeRegion>>>() {
        }.getType();
        administrativeRegionsRequestResult = HttpRequestProxy.getInstance().request(resultType,
                R.string.action_get_amapcities, params, new SubRequestCallback<List<AdministrativeRegion>>() {

                    @Override
                    public void success(List<AdministrativeRegion> t) {
                        // The empty view is shown first, so a null body leaves the empty state on
                        // screen.
                        listView.showEmpty(null);
                        if (t == null) {
                            return;
                        }
                        try {
                            // The cities are saved before they are shown so initData finds them
                            // next time. If saving throws, cityList and the adapter keep their old
                            // contents and the error is only logged.
                            dao.saveAllData(t);
                            //请求到数据后，更新页面
                            cityList = t;
                            mAdapter.setItems(cityList);
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            // dismissDialog runs whether or not saving succeeded.
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errcode, String errmsg) {
                        // Both failure paths show the error view, whose tap calls loadData again.
                        listView.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.showError(null);
                    }

                }, true);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request before the base teardown, so its callbacks do not touch
        // views of a destroyed screen.
        if (administrativeRegionsRequestResult != null) {
            administrativeRegionsRequestResult.cancle();
            administrativeRegionsRequestResult = null;
        }
        super.onDestroy();
    }
}
