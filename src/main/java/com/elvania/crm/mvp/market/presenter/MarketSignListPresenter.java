/*
 * Presenter for a marketing activity's sign-up list. It turns the list screen's state into request
 * parameter maps, hands them to MarketSignListModelImpl with callbacks, and routes results back to
 * MarketActiveListView. List requests call loading() first, and an empty or missing page goes to
 * loadNotData instead of setLoadData. Sign actions work on the rows marked checked: sign-up and
 * sign-in go straight to the model, while payment opens a separate screen whose result returns
 * under SIGN_PAY_CODE. Clicking a row opens a customer or trail home page, chosen by the row's
 * source.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketSignUpStateEnum;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.impl.MarketSignListModelImpl;
import com.elvania.crm.mvp.market.view.IMarketActDetailView;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActSignPaymentActivity;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSignListPresenter {

    /**
     * SIGN_UP, SIGN_PAY and SIGN_IN are the doSignType values dealJumpAction branches on and the
     * signType doAction passes to the model; fixedSignParamsMap adds payment fields only for
     * SIGN_PAY.
     */
    public static final int SIGN_UP = 1;
    public static final int SIGN_PAY = 2;
    public static final int SIGN_IN = 3;
    /**
     * Request code used when dealJumpAction starts the payment screen for a result.
     */
    public static final int SIGN_PAY_CODE = 110;
    private final MarketActiveListView mMarketSignListView;
    private final MarketSignListModelImpl mMarketModel;

    private boolean isFirstLogin = true;
    private IMarketActDetailView mDetailView;

    public MarketSignListPresenter(MarketActiveListView view) {
        this.mMarketSignListView = view;
        mMarketModel = new MarketSignListModelImpl(this);
    }

    /**
     * With a price there are five options keyed 0 to 4. Without one, key 3 is left out and key 2
     * gets a different label, giving keys 0, 1, 2 and 4, so a key is not the option's position in
     * the list.
     */
    public List<PopModel> loadPopData(Boolean havePrice) {
        List<PopModel> list = new ArrayList<PopModel>();
        if (havePrice){
            list.add(new PopModel(0, "全部"));
            list.add(new PopModel(1, "未报名"));
            list.add(new PopModel(2, "已报名未付费"));
            list.add(new PopModel(3, "已付费未签到"));
            list.add(new PopModel(4, "已签到"));

        }else{
            list.add(new PopModel(0, "全部"));
            list.add(new PopModel(1, "未报名"));
            list.add(new PopModel(2, "已报名"));
            list.add(new PopModel(4, "已签到"));
        }

        return list;
    }

    /**
     * Only failure code 999666 is acted on, by running FunctionUpgradeTask with the server
     * message; any other failure shows nothing and leaves the view without filter data.
     */
    public void loadFilterData(final Context context) {
        if (isFirstLogin) {
            isFirstLogin = false;
        }
        mMarketModel.loadFilterData(new onLoadListener<List<CustomItem>>() {
            @Override
            public void loadFail(int code, String msg) {
                if (code == 999666) {
                    FunctionUpgradeTask task = new FunctionUpgradeTask(context, msg);
                    task.execute();
                }
            }

            @Override
            public void loadComplete(List<CustomItem> data) {
                mMarketSignListView.setFilterData(data);

            }
        });
    }

    /**
     * Fetches a page with only activityId and curpage, without sort or filters; a null bean, null
     * items or an empty item list all go to loadNotData.
     */
    public void loadData(String activityId, int curpage) {
        mMarketSignListView.loading();
        Map<String, String> map = fixedParamsMap(curpage, activityId);
        mMarketModel.loadData(new onLoadCompleteListener<MarketActListInfo.DataBean>() {
            @Override
            public void loadComplete(MarketActListInfo.DataBean data) {
                if (data == null || data.getItems() == null || data.getItems().size() == 0) {
                    mMarketSignListView.loadNotData();
                } else {
                    mMarketSignListView.setLoadData(data);

                }
            }
        }, map);

    }


    /**
     * Handles results the same way as loadData, but the request also carries sort order, sign
     * state, owner, name and filters, built by assembleParamsMap.
     */
    public void loadSignList(String activityId, int signState, String actName, int ascOrDesc, int curpage, List<FilterItem> filterItemList, String queryOwnerIds, String queryActName) {

        mMarketSignListView.loading();
        Map<String, String> map = assembleParamsMap(activityId, signState, actName, ascOrDesc, curpage, filterItemList, queryOwnerIds, queryActName);
        mMarketModel.loadSignList(new onLoadCompleteListener<MarketActListInfo.DataBean>() {
            @Override
            public void loadComplete(MarketActListInfo.DataBean data) {
                if (data == null || data.getItems() == null || data.getItems().size() == 0) {
                    mMarketSignListView.loadNotData();
                } else {
                    mMarketSignListView.setLoadData(data);

                }
            }
        }, map);
    }

    /**
     * orderBy, activityId, desc, curpage and search are always sent; queryOwnerIds and name only
     * when non-empty; filters only when the list has entries. search carries signState and orderBy
     * carries actName, so signState 2, ascOrDesc 1 and curpage 3 give search "2", desc "1" and
     * curpage "3".
     */
    private Map<String, String> assembleParamsMap(String activityId, int signState, String actName, int ascOrDesc, int curpage, List<FilterItem> filterItemList, String queryOwnerIds, String queryActName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderBy", actName);
        map.put("activityId", activityId);
        map.put("desc", "" + ascOrDesc);
        map.put("curpage", "" + curpage);
        map.put("search", "" + signState);
        if (!TextUtils.isEmpty(queryOwnerIds))
            map.put("queryOwnerIds", queryOwnerIds);
        if (!TextUtils.isEmpty(queryActName))
            map.put("name", queryActName);

        if (filterItemList == null || filterItemList.size() == 0) {

        } else {

            // Range filters: "X以上" becomes "X," and "X以下" becomes ",X"
            for (int i = 0; i < filterItemList.size(); i++) {
                // Entries with no mapping name or no first selected value skip the conversion, but
                // they stay in the list passed to FilterUtil.
                if (filterItemList.get(i) == null || TextUtils.isEmpty(filterItemList.get(i).getMappingName()) ||
                        filterItemList.get(i).getSelItemValue() == null || filterItemList.get(i).getSelItemValue().size() == 0 ||
                        filterItemList.get(i).getSelItemValue().get(0) == null) {
                    continue;
                }
                // Only the first selected value of a twoNumRow filter is rewritten, and in place,
                // so the caller's FilterItem keeps the converted label. A second pass leaves it as
                // it is, because the suffix is already gone.
                if ("twoNumRow".equals(filterItemList.get(i).getFtype())) {
                    String selStr = filterItemList.get(i).getSelItemValue().get(0).getLabel();
                    String orMoreSuffix = "以上";
                    String orLessSuffix = "以下";
                    if (selStr.contains(orMoreSuffix)) {
                        selStr = selStr.replace("以上", "") + ",";
                    }

                    if (selStr.contains(orLessSuffix)) {
                        selStr = "," + selStr.replace("以下", "");
                    }
                    filterItemList.get(i).getSelItemValue().get(0).setLabel(selStr);
                }
            }
            map.put("filters", FilterUtil.getFilterList(filterItemList, map));

        }
        return map;
    }


    private Map<String, String> fixedParamsMap(int curpage, String activityId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("activityId", activityId);
        map.put("curpage", "" + curpage);
        return map;
    }

    public void showDialog() {
        if (mMarketSignListView != null)
            mMarketSignListView.showDialog();
    }

    public void dismissDialog() {
        if (mMarketSignListView != null)
            mMarketSignListView.dismissDialog();
    }

    /**
     * A source matching CUSTOMER opens the customer home page and gets marketId as a long; a
     * source matching CLUES opens the trail home page and gets activityId as a string. A null
     * activityId becomes 0 in both cases. Any exception, such as a non-numeric activityId failing
     * Long.parseLong, is swallowed and nothing opens.
     */
    public void jumpToOtherPart(Context context, MarketActListInfo.DataBean.MarketActInfo signInfo, String activityId) {
        Intent intent = null;
        try {
            if (signInfo != null) {

                if (signInfo.getSource() == MarketSignUpStateEnum.CUSTOMER.getKey()) {
                    intent = new Intent(context, CustomerHomePageActivity2.class);
                    intent.putExtra("custId", String.valueOf(signInfo.getId()));
                    intent.putExtra("marketId", Long.parseLong(activityId == null ? "0" : activityId));

                } else if (signInfo.getSource() == MarketSignUpStateEnum.CLUES.getKey()) {

                    intent = new Intent(context, TrailHomePageActivity.class);
                    intent.putExtra("custId", String.valueOf(signInfo.getId()));
                    intent.putExtra("activityId", activityId == null ? "0" : activityId);
                    intent.putExtra("isFromNewTrail", true);
                }
                // Set after either branch, so both target screens receive is_from_market.
                intent.putExtra("is_from_market", true);
            }
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * A null list sends nothing. Otherwise the view shows loading, only the checked rows are sent,
     * and refreshUI runs only when the result is non-null.
     */
    public void doAction(List<MarketActListInfo.DataBean.MarketActInfo> signList, String activityId, int signType) {
        if (signList == null) {
            return;
        }

        mMarketSignListView.loading();
        Map<String, String> map = fixedSignParamsMap(signList, activityId, signType);
        mMarketModel.doAction(new onLoadCompleteListener<Object>() {
            @Override
            public void loadComplete(Object resultCode) {
                if (resultCode != null) {
                    mMarketSignListView.refreshUI();

                }
            }
        }, map, signType);
    }

    /**
     * A sign action that failed (no network, a server error): the user is told.
     */
    public void requestError() {
        Utils.showToast("操作失败");
    }

    /**
     * Joins the checked rows into comma lists, with a comma after each value: checked ids 5 and 9
     * with sources 1 and 2 give id "5,9," and source "1,2,". For SIGN_PAY each checked row also
     * adds its pay standard to amount and a 1 to people, so people counts one person per row. With
     * no checked rows, every list is an empty string.
     */
    private Map<String, String> fixedSignParamsMap(List<MarketActListInfo.DataBean.MarketActInfo> signList, String activityId, int type) {
        Map<String, String> map = new HashMap<String, String>();
        StringBuilder idBuilder = new StringBuilder();
        StringBuilder sourceBuilder = new StringBuilder();
        StringBuilder payStandarBuilder = new StringBuilder();
        StringBuilder payNumBuilder = new StringBuilder();
        for (MarketActListInfo.DataBean.MarketActInfo info : signList) {
            if (info.isChecked()) {
                idBuilder.append("" + info.getId());
                idBuilder.append(",");
                sourceBuilder.append("" + info.getSource());
                sourceBuilder.append(",");
                if (type == SIGN_PAY) {
                    //付费标准  人数
                    payStandarBuilder.append("" + info.getPayStandar());
                    payStandarBuilder.append(",");
                    payNumBuilder.append("1");
                    payNumBuilder.append(",");
                }
            }
        }

        map.put("activityId", activityId);
        map.put("id", idBuilder.toString());
        map.put("source", sourceBuilder.toString());
        if (type == SIGN_PAY) {
            //人
            map.put("people", payNumBuilder.toString());
            //标准
            map.put("amount", payStandarBuilder.toString());
        }
        return map;
    }


    /**
     * Type 1 signs up and type 3 signs in, both directly. Type 2 opens the payment screen for
     * SIGN_PAY_CODE, which needs a FragmentActivity context. Any other context throws, the
     * exception is caught, nothing opens, and a short failure message is shown.
     */
    public void dealJumpAction(Context context, List<MarketActListInfo.DataBean.MarketActInfo> signList, String activityId, MarketActListInfo.DataBean.MarketActInfo info, String chargeMode, int doSignType) {


        // A null signList blocks every branch, including SIGN_PAY, which does not itself read the
        // list.
        if (signList != null) {
            try {
                if (doSignType == SIGN_UP) {
                    doAction(signList, activityId, SIGN_UP);

                } else if (doSignType == SIGN_PAY) {
                    Intent intent = new Intent(context, MarketActSignPaymentActivity.class);
                    intent.putExtra("intent_param_activity_id", activityId);
                    intent.putExtra("intent_param_charge_mode", chargeMode);
                    // The clicked row is added only when present; without it the payment screen
                    // gets only the activity id and the charge mode.
                    if (info != null) {
                        intent.putExtra("intent_param_sign_list_item", info);
                    }
                    ((FragmentActivity) context).startActivityForResult(intent, SIGN_PAY_CODE);
                } else if (doSignType == SIGN_IN) {

                    doAction(signList, activityId, SIGN_IN);
                }
            } catch (Exception e) {
                if (context != null) {
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
