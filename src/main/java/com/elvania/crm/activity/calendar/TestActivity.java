/*
 * Shows a schedule list screen with pull-to-refresh. onCreate inflates the layout, finds the list
 * and passes the field list, still empty, to showData. A separate loader builds a filtered, sorted
 * query, sends it as JSON and passes the parsed list to the same showData on success; its two
 * error callbacks do nothing.
 */
package com.elvania.crm.activity.calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Filter;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.data.model.schedule.Sort;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TestActivity extends FragmentActivity {
    private PullToRefreshListView listView;
    private List<Schedlues> mList = new ArrayList<>();
    private CalendarREAdapter calendarAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        listView = (PullToRefreshListView) findViewById(R.id.task_tasklist);

        initData();
    }

    private void initData() {
        showData(mList);

    }

    /**
     * Parses text in the pattern year-month-day hour:minute:second in the device's default time
     * zone and returns epoch milliseconds; text that doesn't match returns 0, so 0 also stands for
     * failure.
     */
    private long compareTims(String timeString){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdr.parse(timeString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Filters match the owner id exactly and keep startTime in a half-open window, at least the
     * lower bound and below the upper one, both given as millisecond strings; results come back
     * ascending by startTime.
     */
    private void loadData() {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("=", "a.ownerId", "100000049799"));
        filters.add(new Filter(">=", "a.startTime", "1481558400000"));
        filters.add(new Filter("<", "a.startTime", "1481644800000"));

        List<Sort> sorts = new ArrayList<>();
        sorts.add(new Sort("a.startTime", "asc"));
        Prarams params = new Prarams("listView", filters, sorts);

        Map<String, String> parms = new HashMap<>();
        // The whole query travels as one JSON string in the "data" form field.
        parms.put("data", new Gson().toJson(params));
        // The Gson type lets the request proxy parse the Result envelope around the list before
        // success is called.
        Type type = new TypeToken<Result<List<Schedlue>>>(){}.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_calendar_executedto, parms, new SubRequestCallback<List<Schedlues>>() {
            @Override
            public void success(List<Schedlues> data) {
                showData(data);
            }

            @Override
            public void responseError(int resultCode, String resultMsg) {

            }

            @Override
            public void serverFailure(RetrofitError error) {

            }
        }, true);
    }

    private void showData(List<Schedlues> resultData) {

        if (null != calendarAdapter) {
        }


    }
}
