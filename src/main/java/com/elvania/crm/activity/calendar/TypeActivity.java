/*
 * Lets the user pick calendar types from a list fetched from the server, starting from a selection
 * passed in by the caller, and returns the outcome to the caller through setResult. onCreate reads
 * the caller's extras and either fetches the full type list or shows one already held; showData
 * sorts that list and builds or updates the adapter. Pull-down and the error view both refetch the
 * list. The confirm button narrows allTags to the adapter's selection before returning it, while
 * the back arrow and back key return both lists as they stand.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit.RetrofitError;

public class TypeActivity extends CommonActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Every type the server returned. showData sorts it in place, and confirm cuts it down to the
     * chosen subset before it is sent back.
     */
    protected ArrayList<CalendarType> allTags;

    /**
     * Types already chosen by the caller, read from the "tags" extra; they reach the adapter only
     * once, when it is first built.
     */
    protected ArrayList<CalendarType> tags;

    protected PullToRefreshListView listView;

    protected CalendarTypeAdapter adapter;

    protected Common.Module module;

    private TextView tvConfirm;
    private long itemIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);

        TextView title = getTopbarTitle();
        title.setText(R.string.type_tag);

        Intent intent = getIntent();
        module = (Common.Module) intent.getSerializableExtra("module");
        tags = (ArrayList<CalendarType>) intent.getSerializableExtra("tags");
        // Falls back to -1 when the caller sets no "id" extra.
        itemIds = intent.getLongExtra("id",-1);

        if (null == tags) {
            tags = new ArrayList<>();
        }

        // A missing allTags means a fresh list is created and fetched; an existing one is only
        // re-sorted and shown.
        if (null == allTags) {
            allTags = new ArrayList<>();

            boolean selectable = isSelectable();

            loadData(selectable);
        } else {
            boolean selectable = isSelectable();
            showData(selectable);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tag;
    }

    @Override
    protected void findView() {
        super.findView();

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setDefaultEmptyView();
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        findViewById(R.id.ll_confirm).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        super.setListener();

        tvConfirm.setOnClickListener(this);
        listView.setOnRefreshListener(this);

        // A tap on the error view retries the same request that pull-down uses.
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                boolean selectable = isSelectable();
                loadData(selectable);
            }
        });
    }

    /**
     * Requests the full type list with no parameters. On success the response replaces allTags, so
     * showData needs it to be non-null. The pull is then ended and showEmpty is called; on either
     * failure the pull ends and the error view shows, and a tap on it retries.
     */
    protected void loadData(final boolean selectable) {
        listView.showLoading(null);

        TypeToken<Result<ArrayList<CalendarType>>> typeToken = new TypeToken<Result<ArrayList<CalendarType>>>() {
        };
        HttpRequestProxy.getInstance().request(typeToken.getType(), R.string.action_calendar_type, null,
                new SubRequestCallback<ArrayList<CalendarType>>() {

                    @Override
                    public void success(ArrayList<CalendarType> types) {
                        allTags = types;
                        showData(selectable);
                        listView.onRefreshComplete(true);
                        listView.showEmpty(null);
                    }

                    @Override
                    public void responseError(int resultCode, String resultMsg) {
                        listView.onRefreshComplete();
                        listView.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.onRefreshComplete();
                        listView.showError(null);
                    }
                }, false);
    }

    protected void showData(boolean selectable) {
        // Sorts by id in descending order, so ids 3, 7, 5 become 7, 5, 3; every id must be
        // non-null or compareTo throws.
        Collections.sort(allTags, new Comparator<CalendarType>() {
            @Override
            public int compare(CalendarType lhs, CalendarType rhs) {
                //默认排序，按id倒序
                return rhs.getId().compareTo(lhs.getId());
            }
        });

        // The adapter is built once, in mode 2 when selectable and mode 1 otherwise, together with
        // the caller's selection; later loads only swap in the full list and redraw.
        if (null == adapter) {
            adapter = new CalendarTypeAdapter(this, selectable ? 2 : 1,
                    module, allTags, tags);
            listView.setAdapter(adapter);
        } else {
            adapter.setAllTags(allTags);
            adapter.notifyDataSetChanged();
        }

        // Only pull-down is enabled, which matches the empty pull-up handler.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void onTvLeftClick() {
        // The back arrow and back key return allTags and tags under their own keys, with no
        // narrowing to the selection.
        Intent intent = new Intent();
        intent.putExtra("allTags", allTags);
        intent.putExtra("tags", tags);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // With no adapter the list never loaded, so confirm is ignored.
                if (null == adapter) {
                    return;
                }
                dealSelectTags();
                backResultActivity();
                break;
            default:
                break;
        }
    }

    //处理最后勾选
    private void dealSelectTags() {
        // Leaves in allTags only the types the adapter reports as selected, in allTags' sorted
        // order. Selected types not found in allTags by equals are dropped first. Example: allTags
        // 7, 5, 3 and selected 5, 9 give delAddTags 9, then selected 5, then allTags 5.
        ArrayList<CalendarType> alladdtag = adapter.getSelectedTags();
        ArrayList<CalendarType> delAddTags = new ArrayList<>();
        for (CalendarType ta : alladdtag) {
            if (!allTags.contains(ta)) {
                delAddTags.add(ta);
            }
        }
        alladdtag.removeAll(delAddTags);//剔除需要新加的标签
        allTags.retainAll(alladdtag);
    }

    private void backResultActivity() {
        Intent intent = new Intent();
        // Confirm returns the narrowed allTags under "tags", the same key onCreate reads the
        // starting selection from.
        intent.putExtra("tags",allTags);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        boolean selectable = isSelectable();
        loadData(selectable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Returns true here, so the adapter is built in mode 2; subclasses can override it.
     */
    protected boolean isSelectable() {
        return true;
    }
}
