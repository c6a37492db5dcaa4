/*
 * Searches customers by name and shows the results in a pull-to-refresh list, with the request
 * shaped by the int type given at construction. doSearch stores the keyword and calls loadData.
 * loadData cancels any pending request, builds parameters in getLoadDataParamsField, picks the
 * action from type and market mode, and merges each returned page into mSearchCustomers by id.
 * notifyDataSetChanged builds the adapter on its first call and refreshes it afterwards. A
 * HighSeasCusomerOperation is created only for type 10005, or for type 100061 through the
 * latitude/longitude constructor, and dealoperation and setHighSeas act only when it exists.
 */
package com.elvania.crm.util.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class SearchCustomer extends BaseSearchUtil {
    Logger logger;

    private SwipeLayoutAdapter.ItemClickListener listener;
    private Context mContext;
    private PullToRefreshListView mList;
    private CustomerListAdapter mAdapter;

    /**
     * A single list instance shared with the adapter; it is cleared and added to in place and
     * never reassigned after construction.
     */
    private List<Customer> mSearchCustomers;
    /**
     * Both page counters start at 1 and are overwritten from each response that reaches the
     * finally block of success.
     */
    int mCurrentPage = 1;
    int mTotalPage = 1;
    private int mCurrentPosition = -1;
    protected Long employeeId;
    private RequestResult<PageList<Customer>> remoteDataRequestResult;
    private String searchContent;
    private int type;

    private double lat;
    private double lng;

    private String poolId;

    /**
     * 标识是否来自市场活动
     */
    private boolean isFromMarket = false;
    /**
     * 市场活动ID
     */
    private Long activityId = 0L;

    /**
     * 高海权限，公用
     */
    private HighSeasCusomerOperation highSeasCusomerOperation;

    /**
     * For type 10005 the context must be a FragmentActivity, since the operation helper is built
     * from it here.
     */
    public SearchCustomer(Context context, PullToRefreshListView list, Long employeeId, SwipeLayoutAdapter.ItemClickListener itemClickListener, int type) {
        super();
        mSearchCustomers = new ArrayList<Customer>();
        this.mContext = context;
        this.mList = list;
        this.employeeId = employeeId;
        listener = itemClickListener;
        this.type = type;
        logger = LoggerFactory.getLogger(context.getClass());
        if (type == 10005) {
            highSeasCusomerOperation = new HighSeasCusomerOperation((FragmentActivity) context, employeeId);
        }
    }

    /**
     * Delegates to the base constructor first; with the other constructors lat and lng stay 0.0,
     * and type 100061 gets its operation helper only through this one.
     */
    public SearchCustomer(Context context,PullToRefreshListView list,Long employeeId,SwipeLayoutAdapter.ItemClickListener itemClickListener,int type,double lat,double lng) {
        this(context,list,employeeId,itemClickListener,type);
        this.lat = lat;
        this.lng = lng;
        if (type == 100061) {
            highSeasCusomerOperation = new HighSeasCusomerOperation((FragmentActivity) context, employeeId);
        }
    }

    /**
     * poolId is sent only for type 10005; with the other constructors it stays null.
     */
    public SearchCustomer(Context context,PullToRefreshListView list,Long employeeId,SwipeLayoutAdapter.ItemClickListener itemClickListener,int type,String poolId) {
        this(context,list,employeeId,itemClickListener,type);
        this.poolId = poolId;
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(true);
    }
    
    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }

    @Override
    public void onItemClick(int position) {
        // The position is used directly as an index with no header offset, and out-of-range taps
        // are ignored.
        if (position >= 0 && position < mSearchCustomers.size()) {
            toCustomerPreviewActivity(mSearchCustomers.get(position), position);
        }
    }

    /**
     * 开始搜索
     *
     * @param keyword 关键字
     */
    public void doSearch(String keyword) {
        this.searchContent = keyword;
        if (mAdapter != null) {
            // Clearing the adapter's items first hides results for the old keyword while the new
            // request runs.
            mAdapter.setItems(null);
        }
        loadData(true);
    }

    private void loadData(final boolean isFresh) {
        // With no keyword no request is sent; the current list is redrawn and the refresh ended.
        if (TextUtils.isEmpty(searchContent)) {
            notifyDataSetChanged();
            mList.onRefreshComplete();
        } else {
            // Cancelling the pending request keeps an older response from being merged after a
            // newer one.
            if (remoteDataRequestResult != null) {
                remoteDataRequestResult.cancle();
                remoteDataRequestResult = null;
            }
            mList.showLoading(null);
            final Map<String, String> params = getLoadDataParamsField(isFresh);
            int action = R.string.action_getCustomers;
            // Types 100061 and 10005 each get their own action; market mode, when the flag is set
            // and the id is positive, overrides whichever action was chosen.
            if (type == 100061) {
                action = R.string.action_getNearByCustomers;
            } else if (type == 10005) {
                action = R.string.action_highSeas_customers;
            }

            if (isFromMarket && activityId > 0) {
            	params.put("activityId", String.valueOf(activityId));
            	action = R.string.action_market_customer_list;
			}
            // This local shadows the int field type for the rest of the method, so every check on
            // the field has to stay above it.
            TypeToken<?> type = new TypeToken<Result<PageList<Customer>>>() {
            };
            remoteDataRequestResult = HttpRequestProxy.getInstance().request(type.getType(), action, params, new SubRequestCallback<PageList<Customer>>() {
                @Override
                public void success(PageList<Customer> responseValues) {
                    try {
                        // If responseValues is null this throws; the catch logs it and the finally
                        // block still ends the refresh and redraws, leaving the page counters as
                        // they were.
                        List<Customer> list = responseValues.getItems();
                        List<Customer> items = new ArrayList<Customer>();
                        if (list != null) {
                            for (Customer item : list) {
                                items.add(item);
                            }
                        }

                        // A refresh clears the shared list before merging, so the new first page
                        // replaces the old results.
                        if (isFresh) {
                            mSearchCustomers.clear();
                        }

                        if (items.size() == 0) {
                            if (isFresh) {
                                Utils.showToast(R.string.common_no_data_tips);
                            } else {
                                Utils.showToast(R.string.common_no_more_data);
                            }
                        } else {
                            // Held ids are compared as strings so an overlapping page adds only
                            // new customers; holding ids 4 and 5 and receiving 5 and 6 adds only
                            // 6.
                            List<String> temp = new ArrayList<String>();
                            for (Customer contact : mSearchCustomers) {
                                temp.add(contact.getId().toString());
                            }

                            for (Customer bean : items) {
                                if (!temp.contains(bean.getId().toString())) {
                                    mSearchCustomers.add(bean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("Exception: " + Utils.getStackTrace(e));
                    } finally {
                        // Runs after success and after a caught exception alike, so the list
                        // always leaves its loading state and its load-more state is set from the
                        // latest page counts.
                        mList.onRefreshComplete(true);
                        mList.showEmpty(null);
                        if (responseValues != null) {
                            mCurrentPage = responseValues.getCurrentPage();
                            mTotalPage = responseValues.getTotalPages();
                        }
                        ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void responseError(int errorCode, String errorMsg) {
                    // Both failure paths keep the rows already held, show the error state and
                    // redraw them.
                    mList.onRefreshComplete();
                    mList.showError(null);
                    notifyDataSetChanged();
                }

                @Override
                public void serverFailure(RetrofitError errorMsg) {
                    mList.onRefreshComplete();
                    mList.showError(null);
                    notifyDataSetChanged();
                }
            }, true);
        }
    }

    private Map<String, String> getLoadDataParamsField(boolean isFresh) {
        Map<String, String> params = new HashMap<String, String>();

        // An empty list also forces page 1, so loading more before anything was found starts from
        // the beginning; otherwise the page after mCurrentPage is requested, e.g. 3 after 2.
        if (isFresh || mSearchCustomers == null || mSearchCustomers.size() == 0) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurrentPage + 1));
        }
        if (!TextUtils.isEmpty(searchContent)) {
            // Type 10005 sends the keyword as a JSON text filter on "name"; other types send it as
            // a plain name parameter.
            if (type == 10005) {
                List<Filters> list = new ArrayList<Filters>();
                Filters filters = new Filters();
                filters.setFilter("name");
                filters.setType("text");
                filters.setValues(searchContent);
                list.add(filters);
                String filtersJson = FilterUtil.toJson(list);
                params.put("filters", filtersJson);
            } else {
                params.put("name", searchContent);
            }
        }
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // A non-empty filters string set through setFilters replaces any filters JSON put above.
        if (StringUtils.hasLength(filters)) {
            params.put("filters", filters);
        }
        // Extra parameters depend on type: the pool id for 10005, the coordinates for 100061.
        if (type == 10005) {
            params.put("poolId", poolId);
        } else if (type == 100061) {
            //附近协议参数
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
        }

        return params;
    }

    private void notifyDataSetChanged() {
        // List type and operation helper are applied only when the adapter is created, so
        // setMarketParams must run before the first load for list type 4 to take effect. This
        // market check needs only the flag, while loadData also needs a positive id.
        if (mAdapter == null) {
            mAdapter = new CustomerListAdapter((FragmentActivity) mContext, mSearchCustomers, listener, employeeId);
            //高海资源选择2
            if (type == 10005) {
                mAdapter.setHighSeasCusomerOperation(highSeasCusomerOperation);
                mAdapter.setListType(3);
            } else if (type == 100061) {
                //附近资源
                mAdapter.setHighSeasCusomerOperation(highSeasCusomerOperation);
                mAdapter.setListType(1);
            }
            if (isFromMarket) {
                mAdapter.setListType(4);
                mAdapter.setActivityId(activityId);
			}
           
            mList.setAdapter(mAdapter);
        } else {
            // Later calls pass the same shared list back and ask the adapter to redraw.
            mAdapter.setItems(mSearchCustomers);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void toCustomerPreviewActivity(Customer contact, int position) {
        // The tapped position is kept before the customer screen opens; the result returns to the
        // host Activity under request code 40003.
        mCurrentPosition = position;
        Intent intent = new Intent(mContext, CustomerHomePageActivity2.class);
        intent.putExtra("custId", String.valueOf(contact.getId()));
        intent.putExtra("custName", String.valueOf(contact.getName()));

        // A customer without an owner id is opened with the isHighSea flag set.
        if (contact.getOwnerId() == null) {
            intent.putExtra("isHighSea", true);
        }
        if (isFromMarket) {
            intent.putExtra("is_from_market", true);
            intent.putExtra("marketId", activityId);
		}
        ((Activity) mContext).startActivityForResult(intent, 40003);
    }

    public void doUpdate(Bundle bundle){
        super.doUpdate(bundle);
        // The bundle is ignored; the current keyword is searched again from page 1, which clears
        // the adapter first.
        doSearch(searchContent);
    };
    
    public void doRemove(Bundle bundle){
        super.doRemove(bundle);
        // Same full reload as doUpdate; the bundle is not read.
        doSearch(searchContent);
    };

    public void dealoperation(String allocateUserId) {
        // Needs the CustomerPool assignment privilege, and nothing happens when the constructor
        // created no operation helper.
        if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)) {
            if (highSeasCusomerOperation != null) {
                highSeasCusomerOperation.setAllocateUserId(allocateUserId);
                // The chosen user id is stored on the helper first, then operation 3 runs over the
                // list returned by getAllocateCustomers.
                highSeasCusomerOperation.operation(3, highSeasCusomerOperation.getAllocateCustomers());
            }
        } else {
            Utils.showNoPrivilegesTips();
        }

    }

    /**
     * 设置高海信息列表
     *
     * @param heighSeas
     */
    public void setHighSeas(List<HighSea> heighSeas) {
        // Ignored when no operation helper exists.
        if (highSeasCusomerOperation != null) {
            highSeasCusomerOperation.setmHighSeas(heighSeas);
        }
    }

    @Override
    public void setMarketParams(boolean isFromMarket, String acitvityId, int type, Window window) {
        this.isFromMarket = isFromMarket;
        // An empty id string keeps activityId at its previous value; a non-numeric one makes
        // Long.valueOf throw. type and window are not used.
        if (StringUtils.hasLength(acitvityId)) {
            this.activityId = Long.valueOf(acitvityId);
        }
    }
}
