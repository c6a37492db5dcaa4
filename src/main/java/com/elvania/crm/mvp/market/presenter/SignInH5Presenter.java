/*
 * Drives a market activity's sign-up list screen by building request parameter maps from the
 * screen's inputs and passing them, with a callback, to a model that holds a reference back to
 * this presenter. Each callback routes the result to the view as data, an empty state or a
 * refresh. Sign-up and sign-in send the ids and sources of the checked rows as comma-joined
 * strings. Sign-up with payment opens a payment screen instead. Tapping a row opens either the
 * customer or the lead home page, chosen by the row's source.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketSignUpStateEnum;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.impl.SignInH5ModelImpl;
import com.elvania.crm.mvp.market.view.IMarketActDetailView;
import com.elvania.crm.mvp.market.view.ISignInH5View;
import com.elvania.crm.mvp.market.view.activity.MarketActSignPaymentActivity;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInH5Presenter {
    /**
     * These modes choose the branch in dealJumpAction and decide in fixedSignParamsMap whether
     * amount and people are sent; doAction also passes the mode on to the model.
     */
    public static final int SIGN_UP = 1;          // 报名
    public static final int SIGN_PAY = 2;          // 报名并付款
    public static final int SIGN_IN = 3;          // 签到

    private final ISignInH5View mMarketSignListView;
    private final SignInH5ModelImpl mMarketModel;
    private IMarketActDetailView mDetailView;
    private boolean isFirstLogin = true;

    public SignInH5Presenter(ISignInH5View marketSignListView) {
        this.mMarketSignListView = marketSignListView;
        this.mMarketModel = new SignInH5ModelImpl(this);
    }

    /**
     * Fixed filter options keyed 0, 1 and 2 (all, customers, leads); the strings are display
     * labels.
     */
    public List<PopModel> loadPopData() {
        List<PopModel> list = new ArrayList<>();
        list.add(new PopModel(0, "全部"));
        list.add(new PopModel(1, "客户"));
        list.add(new PopModel(2, "线索"));
        return list;
    }

    public void loadFilterData(final Context context) {
        if (isFirstLogin) {
            isFirstLogin = false;
        }
        // Filter items go to the view unchanged. On failure only code 999666 is handled, by
        // running an upgrade task that shows the server's message; any other failure code is
        // ignored here.
        mMarketModel.loadFilterData(new onLoadListener<List<CustomItem>>() {

            @Override
            public void loadComplete(List<CustomItem> customItems) {
                mMarketSignListView.setFilterData(customItems);
            }

            @Override
            public void loadFail(int code, String msg) {
                // 999666: feature requires an upgrade
                if (code == 999666) {
                    FunctionUpgradeTask functionUpgradeTask = new FunctionUpgradeTask(context, msg);
                    functionUpgradeTask.execute();
                }
            }
        });
    }

    public void loadData(String activityId, int curPage) {
        // The view enters its loading state first; the callback then replaces it with either the
        // empty state or the page data.
        mMarketSignListView.loading();
        Map<String, String> paramsMap = fixedParamsMap(curPage, activityId);

        mMarketModel.loadData(new onLoadCompleteListener<MarketActListInfo.DataBean>() {
                                  @Override
                                  public void loadComplete(MarketActListInfo.DataBean mInfo) {
                                      // A null info object, a null item list and a zero-length
                                      // list all count as no data.
                                      if (mInfo == null || mInfo.getItems() == null || mInfo.getItems().size() == 0) {
                                          mMarketSignListView.loadNotData();
                                      } else {
                                          mMarketSignListView.setLoadData(mInfo);
                                      }
                                  }
                              }
                , paramsMap);
    }

    /**
     * Follows the same flow as loadData but builds the full filter map; status is sent under the
     * key "search" and paymentPeople under "desc".
     */
    public void loadSignList(String filters, String activityId, int status, String source, int paymentPeople, int curPage, List<FilterItem> filterList, String queryOwnerIds, String name) {
        mMarketSignListView.loading();
        Map<String, String> paramsMap = assembleParamsMap(filters, activityId, status, source, paymentPeople, curPage, filterList, queryOwnerIds, name);

        mMarketModel.loadSignList(new onLoadCompleteListener<MarketActListInfo.DataBean>() {
                                      @Override
                                      public void loadComplete(MarketActListInfo.DataBean mInfo) {
                                          if (mInfo == null || mInfo.getItems() == null || mInfo.getItems().size() == 0) {
                                              mMarketSignListView.loadNotData();
                                          } else {
                                              mMarketSignListView.setLoadData(mInfo);
                                          }
                                      }
                                  }
                , paramsMap);
    }

    /**
     * @param activityId    ：活动id
     * @param curPage       ：当前页码
     * @return 固定参数
     */
    private Map<String, String> assembleParamsMap(String filters, String activityId, int search, String source, int paymentPeople, int curPage, List<FilterItem> filterList, String queryOwnerIds, String name) {
        // The optional text values (filters, queryOwnerIds, name) are added only when non-empty.
        // activityId, desc, curpage and search are always added, with ints turned into strings;
        // for example status 2 on page 3 gives search="2" and curpage="3". A null activityId is
        // stored as a null value.
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(filters)) {
            paramsMap.put("filters", filters);
        }
        paramsMap.put("activityId", activityId);
        paramsMap.put("desc", paymentPeople + "");
        paramsMap.put("curpage", "" + curPage);
        paramsMap.put("search", search + "");

        if (!TextUtils.isEmpty(queryOwnerIds)) {
            paramsMap.put("queryOwnerIds", queryOwnerIds);
        }

        if(!TextUtils.isEmpty(name)) {
            paramsMap.put("name", name);
        }
        return paramsMap;
    }

    /**
     * @return 固定参数
     */
    private Map<String, String> fixedParamsMap(int curPage, String activityId) {
        // Only the activity id and page number are sent; loadData uses this map.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("activityId", activityId);
        paramsMap.put("curpage", "" + curPage);
        return paramsMap;
    }

    public void showDialog() {
        // The view is final and set in the constructor, so this check only matters if the
        // constructor was given null.
        if (mMarketSignListView != null)
            mMarketSignListView.showDialog();
    }

    public void dismissDialog() {
        if (mMarketSignListView != null)
            mMarketSignListView.dismissDialog();
    }

    /**
     * 跳转到客户(线索)详情
     */
    public void jumpToOtherPart(Context context, MarketActListInfo.DataBean.MarketActInfo item, String activityId) {

        // The intent stays null unless the item's source equals the customer key or the lead key.
        // Any exception thrown below is swallowed, so no screen opens. That includes a non-numeric
        // activityId in Long.parseLong and a putExtra on a null intent.
        Intent intent = null;
        try {
            if (item != null) {
                if (item.getSource() == MarketSignUpStateEnum.CUSTOMER.getKey()) {// 客户
                    intent = new Intent(context, CustomerHomePageActivity2.class);
                    intent.putExtra("custId", String.valueOf(item.getId()));
                    // The customer page takes the activity id as a long, so "25" becomes 25L and a
                    // null id becomes 0L. The lead page below takes it as a string instead, with
                    // "0" for null.
                    intent.putExtra("marketId", Long.parseLong(activityId == null ? "0" : activityId));
                } else if (item.getSource() == MarketSignUpStateEnum.CLUES.getKey()) {// 线索
                    intent = new Intent(context, TrailHomePageActivity.class);
                    intent.putExtra("custId", String.valueOf(item.getId()));
                    intent.putExtra("activityId", activityId == null ? "0" : activityId);
                    intent.putExtra("isFromNewTrail", true);
                }
                // Both destinations receive this flag so they know they were opened from a market
                // activity.
                intent.putExtra("is_from_market", true);
            }
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void doAction(List<MarketActListInfo.DataBean.MarketActInfo> mItems, String activityId, int int_param_sign_list) {
        // A null list returns before loading is shown, so the view is not left in its loading
        // state.
        if (null == mItems) {
            return;
        }

        mMarketSignListView.loading();
        Map<String, String> paramsMap = fixedSignParamsMap(mItems, activityId, int_param_sign_list);

        mMarketModel.doAction(new onLoadCompleteListener<Object>() {
                                  @Override
                                  public void loadComplete(Object mInfo) {
                                      // The view refreshes only on a non-null result; a null
                                      // result leaves it as it is.
                                      if (mInfo != null) {

                                          //刷新签到列表数据
                                          mMarketSignListView.refreshUI();
                                      }
                                  }
                              }
                , paramsMap, int_param_sign_list);
    }

    /**
     * A sign action that failed (no network, a server error): the user is told.
     */
    public void requestError() {
        Utils.showToast("操作失败");
    }

    /**
     * 签到的固定数据参数
     */
    private Map<String, String> fixedSignParamsMap(List<MarketActListInfo.DataBean.MarketActInfo> mItems, String activityId, int int_param_sign_list) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        StringBuilder id_paramsSB = new StringBuilder();
        StringBuilder source_paramsSB = new StringBuilder();
        StringBuilder amount_paramsSB = new StringBuilder();
        StringBuilder people_paramsSB = new StringBuilder();

        // Only checked rows are included. Each value is followed by a comma, so checked rows 12
        // and 15 give id "12,15," with a trailing comma. With nothing checked, every string is
        // empty.
        for (MarketActListInfo.DataBean.MarketActInfo marketActInfo : mItems) {
            if (marketActInfo.isChecked()) {
                id_paramsSB.append(marketActInfo.getId() + "");
                id_paramsSB.append(",");

                source_paramsSB.append(marketActInfo.getSource() + "");
                source_paramsSB.append(",");
                // In pay mode each checked row also adds its pay standard to amount and a "1" to
                // people. This keeps the four lists aligned by position.
                if (int_param_sign_list == SignInH5Presenter.SIGN_PAY) {
                    amount_paramsSB.append(marketActInfo.getPayStandar() + "");
                    amount_paramsSB.append(",");

                    people_paramsSB.append("1");
                    people_paramsSB.append(",");
                }
            }
        }


        paramsMap.put("activityId", activityId);
        paramsMap.put("id", id_paramsSB.toString());
        paramsMap.put("source", source_paramsSB.toString());

        // Amount and people are sent only in pay mode; sign-up and sign-in send just activityId,
        // id and source.
        if (int_param_sign_list == SignInH5Presenter.SIGN_PAY) {
            paramsMap.put("people", people_paramsSB.toString());
            paramsMap.put("amount", amount_paramsSB.toString());
        }

        return paramsMap;
    }

    /**
     * 处理底部按钮跳转行为
     */
    public void dealJumpAction(Context mContext, List<MarketActListInfo.DataBean.MarketActInfo> mItems, String activityId, MarketActListInfo.DataBean.MarketActInfo marketActInfo, String mChargeMode, int int_param_sign_list) {
        //根据当前页面不同跳转不同的业务
        if (null != mItems) {
            try {
                // Sign-up and sign-in both go through doAction with the matching mode. Sign-up
                // with payment opens the payment screen with the activity id, the charge mode and
                // the single passed item, which is added only when non-null; mItems is not passed
                // on. Any other mode does nothing, and exceptions are swallowed.
                if (int_param_sign_list == SignInH5Presenter.SIGN_UP) {//报名
                    doAction(mItems, activityId, SignInH5Presenter.SIGN_UP);
                } else if (int_param_sign_list == SignInH5Presenter.SIGN_PAY) {//报名并付费
                    Intent mIntent = new Intent(mContext, MarketActSignPaymentActivity.class);
                    mIntent.putExtra("intent_param_activity_id", activityId);
                    mIntent.putExtra("intent_param_charge_mode", mChargeMode);
                    if (marketActInfo != null)
                        mIntent.putExtra("intent_param_sign_list_item", marketActInfo);
                    mContext.startActivity(mIntent);
                } else if (int_param_sign_list == SignInH5Presenter.SIGN_IN) {//签到
                    doAction(mItems, activityId, SignInH5Presenter.SIGN_IN);
                }
            } catch (Exception e) {
            }
        }
    }
}
