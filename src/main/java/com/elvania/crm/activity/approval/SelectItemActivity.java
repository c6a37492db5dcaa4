/*
 * Lets the user pick one or several CombboxValue entries and returns the picked ones to the caller
 * as the "data" extra of the result Intent. initData reads the launching Intent and either shows a
 * list passed in directly or, when a module is given, calls loadData. loadData subscribes to an
 * ApprovalApiWrapper request, maps the response into CombboxValue objects and hands them to
 * RadioItemsSubscriber, which passes them to showData for the adapter. The fields currentPage,
 * totalPage and items are shared by loadData, the mapping function and the subscriber. Pull
 * gestures reload page one or request the next page, and list clicks toggle the adapter's checked
 * items.
 */
package com.elvania.crm.activity.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.SelectItemAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.DataPageList;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.approval.SalesData;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class SelectItemActivity extends CommonActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * When true, a click on an unchecked item first clears the selection, so at most one item
     * stays checked.
     */
    private boolean isRadio;

    private String title;

    /**
     * Holds the list passed in as "data", or the list built from server results, which
     * BusinessDataToCombboxValueFunc1 clears or appends to.
     */
    private List<CombboxValue> items;

    private PullToRefreshListView listView;

    private View saveView;

    private SelectItemAdapter mAdapter;

    /**
     * The request in flight; loadData cancels it before starting another, so a slower earlier
     * response cannot overwrite a newer list.
     */
    private Subscription subscriptionFormList;

    /**
     * Total page count reported by the paged customer and contact responses; used to decide
     * whether loading more is allowed.
     */
    private int totalPage;

    /**
     * Last page loaded; paged requests ask for currentPage + 1 when loading more, and showData
     * also overwrites it with DataUtils.getPageCount(items, 15).
     */
    private int currentPage;

    private Common.Module module;

    @Override
    protected int getLayoutResID() {
        return R.layout.select_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    /**
     * listView must already be assigned here, because both showData and loadData use it.
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            isRadio = intent.getBooleanExtra("isRadio", false);
            title = intent.getStringExtra("label");
            // The "data" extra is cast to ArrayList<CombboxValue>; if it is absent, items stays
            // null.
            items = (ArrayList<CombboxValue>) intent
                    .getSerializableExtra("data");
            module = (Common.Module) intent.getSerializableExtra("module");
        }

        if (!TextUtils.isEmpty(title)) {
            getTopbarTitle().setText(title);
        }
        // With a module the list comes from the server; without one, the list passed in is shown,
        // and pull gestures do nothing because loadData returns early on a null module.
        if(module != null) {
            loadData(module, true);
        } else {
            showData(items);
        }
    }


    private void showData(List<CombboxValue> items) {
        // Recomputes currentPage from the size of the displayed list with a page size of 15,
        // before the subscriber compares it with totalPage.
        currentPage = DataUtils.getPageCount(items, 15);
        // The adapter is created on the first call only; later calls swap its items and redraw.
        if (mAdapter == null) {
            mAdapter = new SelectItemAdapter(SelectItemActivity.this, items);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setDefaultEmptyView();
        saveView = findViewById(R.id.ll_save);
        setTvLeft(0, R.mipmap.common_back);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // Tapping the error view shows the loading state and reloads from page one.
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                listView.showLoading(null);
                loadData(module, true);
            }
        });

        saveView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {

        // Pull-to-refresh lists add header rows, so the header count is subtracted; clicks on a
        // header or beyond the adapter are ignored.
        int position = clickedPosition - listView.getRefreshableView().getHeaderViewsCount();
        if (position >= 0 && position < mAdapter.getCount()) {
            List<CombboxValue> selectItems = mAdapter.getCheckedItems();
            CombboxValue item = mAdapter.getItem(position);
            // Clicking a checked item unchecks it. For example, in radio mode with A checked, a
            // click on B gives [B], and a second click on B gives []. contains and remove rely on
            // CombboxValue.equals.
            if (selectItems.contains(item)) {
                selectItems.remove(item);
            } else {
                if (isRadio) {
                    selectItems.clear();
                    selectItems.add(item);
                } else {
                    selectItems.add(item);
                }
            }
            // The save bar is hidden whenever nothing is checked, so an empty selection is never
            // returned.
            if (selectItems.size() == 0) {
                saveView.setVisibility(View.GONE);
            } else {
                saveView.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_save) {
            // The launching Intent is reused, and its "data" extra is replaced with the checked
            // items before finishing with RESULT_OK.
            ArrayList<CombboxValue> list = mAdapter.getCheckedItems();
            Intent intent = getIntent();
            intent.putExtra("data", list);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * Maps an unpaged SalesData list into CombboxValue objects. A null list gives an empty list
     * and a null element gives an empty CombboxValue. currentPage and totalPage are left
     * unchanged.
     */
    private Func1<List<SalesData>, Observable<List<CombboxValue>>> salesDataFunc1 = new Func1<List<SalesData>, Observable<List<CombboxValue>>>() {

        @Override
        public Observable<List<CombboxValue>> call(List<SalesData> salesDatas) {
            if (salesDatas == null) {
                return Observable.just(new ArrayList<CombboxValue>());
            }
            return Observable.from(salesDatas).flatMap(new Func1<SalesData, Observable<CombboxValue>>() {
                @Override
                public Observable<CombboxValue> call(SalesData salesData) {
                    return Observable.just(salesData == null ? new CombboxValue() : transform(salesData));
                }
            }).toList();
        }
    };

    /**
     * Mapping for the paged customer and contact requests; merges each page into the shared items
     * list and records the page numbers.
     */
    class BusinessDataToCombboxValueFunc1 implements Func1<DataPageList<BusinessData>, Observable<List<CombboxValue>>> {

        Common.Module module;
        Long userId;
        boolean isRefresh;
        Map<String, Object> httpParams;
        List<BusinessData> businessDatas;

        public BusinessDataToCombboxValueFunc1(Common.Module module, Long userId, boolean isRefresh,
                                               Map<String, Object> httpParams,
                                               List<BusinessData> businessDatas) {
            this.module = module;
            this.userId = userId;
            this.isRefresh = isRefresh;
            this.httpParams = httpParams;
            if (businessDatas == null) {
                this.businessDatas = new ArrayList<BusinessData>();
            } else {
                this.businessDatas = businessDatas;
            }
        }

        @Override
        public Observable<List<CombboxValue>> call(final DataPageList<BusinessData> businessDataDataPageList) {
            if (businessDataDataPageList == null) {
                return null;
            }

            // loadData passes a fresh list each time, so businessDatas holds only this response's
            // records.
            if (businessDataDataPageList.getItems()!=null) {
                businessDatas.addAll(businessDataDataPageList.getItems());
            }
            if (businessDatas == null) {
                return Observable.just(new ArrayList<CombboxValue>());
            }
            return Observable.from(businessDatas).flatMap(new Func1<BusinessData, Observable<CombboxValue>>() {
                @Override
                public Observable<CombboxValue> call(BusinessData businessData) {
                    return Observable.just(businessData == null ? new CombboxValue() : transform(businessData));
                }
            }).toList().flatMap(new Func1<List<CombboxValue>, Observable<List<CombboxValue>>>() {
                @Override
                public Observable<List<CombboxValue>> call(List<CombboxValue> combboxValues) {
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    if (combboxValues == null) {
                        combboxValues = new ArrayList<>();
                    }
                    // A refresh or an already loaded page replaces the list; a newer page is appended
                    if (isRefresh || currentPage >= businessDataDataPageList.getCurrentPage()) {
                        items.clear();
                        items.addAll(combboxValues);
                    } else {
                        if(!items.containsAll(combboxValues)) {
                            items.addAll(combboxValues);
                        }
                    }
                    // Page numbers come from the response, so the next load-more requests the page
                    // after the one actually returned.
                    currentPage = businessDataDataPageList.getCurrentPage();
                    totalPage = businessDataDataPageList.getTotalPages();
                    return Observable.just(items);
                }
            });
        }
    }

    /**
     * Drives the list's loading, refresh, empty and error states around one request; isRefresh
     * tells a reload from a load-more.
     */
    class RadioItemsSubscriber extends Subscriber<List<CombboxValue>> {

        boolean isRefresh;
        public RadioItemsSubscriber setRefresh(boolean isRefresh) {
            this.isRefresh = isRefresh;
            return this;
        }

        @Override
        public void onStart() {
            super.onStart();
            listView.showLoading(null);
        }

        @Override
        public void onCompleted() {
            listView.onRefreshComplete();
            listView.showEmpty(null);
            // Load-more is enabled or disabled from totalPage and currentPage.
            ListUtil.setListCanLoadMore(listView, totalPage, currentPage);
        }

        @Override
        public void onError(Throwable throwable) {
            ApprovalUtils.showExceptionToast(throwable);
            listView.onRefreshComplete();
            listView.showError(null);
        }

        @Override
        public void onNext(List<CombboxValue> combboxValues) {
            if (null == combboxValues) {
                combboxValues = new ArrayList<>();
            }
            showData(combboxValues);
            // By this point showData has already reset currentPage from the list size, so the "no
            // more data" toast compares that value with totalPage and appears only for load-more.
            if(!isRefresh && currentPage >= totalPage) {
                Utils.showToast(R.string.common_no_more_data);
            }
        }
    }

    /**
     * A null module does nothing, which keeps pull gestures inert for lists passed in directly.
     */
    public void loadData(Common.Module module, boolean isRefresh) {
        if (module == null) {
            return;
        }
        // Cancels any unfinished request so that only one feeds the list at a time.
        if (subscriptionFormList != null && !subscriptionFormList.isUnsubscribed()) {
            subscriptionFormList.unsubscribe();
        }
        switch (module) {
            // Leads, opportunities and contracts are fetched unpaged with a null argument and
            // share salesDataFunc1.
            case TRAIL://线索
                subscriptionFormList = ApprovalApiWrapper.getInstance().getFormLeads(null)
                        .flatMap(salesDataFunc1)
                        .subscribe(new RadioItemsSubscriber().setRefresh(isRefresh));
                break;
            case CUSTOMER://客户
                Map<String, Object> params = new HashMap<>();
                params.put("selectType", "0");
                // A refresh resets currentPage to 1 before requesting it; otherwise the next page
                // is requested, for example curpage "3" when currentPage is 2.
                if (isRefresh) {
                    currentPage = 1;
                    params.put("curpage", String.valueOf(currentPage));
                } else {
                    params.put("curpage", String.valueOf(currentPage + 1));
                }
                subscriptionFormList = ApprovalApiWrapper.getInstance().getFormCustomers(DataUtils.getUserId(), params)
                        .flatMap(new BusinessDataToCombboxValueFunc1(module, DataUtils.getUserId(), isRefresh, params, new ArrayList<BusinessData>()))
                        .subscribe(new RadioItemsSubscriber().setRefresh(isRefresh));

                break;
            case CONTACT://联系人
                params = new HashMap<>();
                params.put("selectType", "0");
                if (isRefresh) {
                    currentPage = 1;
                    params.put("curpage", String.valueOf(currentPage));
                } else {
                    params.put("curpage", String.valueOf(currentPage + 1));
                }

                subscriptionFormList = ApprovalApiWrapper.getInstance().getFormContacts(DataUtils.getUserId(), params)
                        .flatMap(new BusinessDataToCombboxValueFunc1(module, DataUtils.getUserId(), isRefresh, params, new ArrayList<BusinessData>()))
                        .subscribe(new RadioItemsSubscriber().setRefresh(isRefresh));
                break;
            case opportunity:
                subscriptionFormList = ApprovalApiWrapper.getInstance().getFormOpportunity(null)
                        .flatMap(salesDataFunc1)
                        .subscribe(new RadioItemsSubscriber().setRefresh(isRefresh));
                break;
            case CONTRACT:
                subscriptionFormList = ApprovalApiWrapper.getInstance().getFormContract(null)
                        .flatMap(salesDataFunc1)
                        .subscribe(new RadioItemsSubscriber().setRefresh(isRefresh));
                break;
            default:
                break;
        }
        // Registers the request in mCompositeSubscription together with the activity's other
        // subscriptions.
        if (subscriptionFormList != null) {
            mCompositeSubscription.add(subscriptionFormList);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(module, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For the unpaged modules this fetches the whole list again, with isRefresh false.
        loadData(module, false);
    }

    /**
     * Turns a customer or contact record into a CombboxValue with its id parsed by Long.valueOf,
     * name, customer id, customer name and company name; the third field is left null.
     */
    private CombboxValue transform(BusinessData data) {
        return new CombboxValue(Long.valueOf(data.getId()), data.getName(), null, data.getCust_id(), data.getCustomerName(), data.getCompName());
    }

    /**
     * The label is the record's name, or its subject when the name is empty. dbId and ownerId are
     * also carried over, and the customer fields are left null.
     */
    private CombboxValue transform(SalesData data) {
        CombboxValue value = null;
       value = new CombboxValue(Long.valueOf(data.getId()),StringUtils.hasLength(data.getName()) ? data.getName() : data.getSubject() , null, null, null, data.getCompName(), data.getDbId(),data.getOwnerId());
        return value;
    }
}
