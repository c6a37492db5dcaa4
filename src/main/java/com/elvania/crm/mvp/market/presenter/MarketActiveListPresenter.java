/*
 * Presenter for the marketing activity list screen, sitting between a MarketActiveListView and two
 * models. loadData turns paging, sort, scope tag, filter selections, owner ids and keyword into a
 * string parameter map, sends it to the list model, and routes the reply to either the empty state
 * or the data. Delete, state change, owner transfer and approval actions also build small maps and
 * call a model; their callbacks close the loading dialog, refresh the list or show a message.
 * dismissDialog closes the dialog on the list view and on an optional detail view attached through
 * setDetailView. The first-use guide is a chain of six pages on one XCommonGuideView, each page's
 * next listener building the following page from the activity stored by showGuideView.
 */
package com.elvania.crm.mvp.market.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketApproveModel;
import com.elvania.crm.mvp.market.model.impl.MarketActiveListModelImpl;
import com.elvania.crm.mvp.market.model.impl.MarketApproveModelImpl;
import com.elvania.crm.mvp.market.view.IMarketActDetailView;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActiveCreateActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.guide.XCommonGuideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketActiveListPresenter {

    private MarketActiveListView mMarketActiveListView; //营销活动列表的view的接口
    private MarketActiveListModelImpl mMarketModel; //营销活动列表数据的model
    /**
     * Approval model, used to load the document for an activity and to submit it for approval.
     */
    private IMarketApproveModel mMarketApproveModel;

    private boolean isFirstLogin = true;
    /**
     * Optional detail view, null until setDetailView is called; dismissDialog closes its dialog as
     * well when set.
     */
    private IMarketActDetailView mDetailView;



    /**
     * The list model is handed this presenter, while the approval model is built without it.
     */
    public MarketActiveListPresenter(MarketActiveListView view) {
        this.mMarketActiveListView = view;
        this.mMarketModel = new MarketActiveListModelImpl(this);
        this.mMarketApproveModel = new MarketApproveModelImpl();
    }

    public void setDetailView(IMarketActDetailView detailView) {
        this.mDetailView = detailView;
    }

    //关联ui加载数据
    public void loadData(int curPage, String orderBy, int desc, int tag, List<FilterItem> filterItems,
                         String personIds, String keyWord) {
        // The loading state is shown before the request; only a completed load replaces it, with
        // either the empty state or the data.
        mMarketActiveListView.loading();//正在loading
        final Map<String, String> map = fixedParamsMap(curPage, orderBy, desc, tag, filterItems, personIds, keyWord);
        mMarketModel.loadData(new onLoadCompleteListener<MarketActListInfo.DataBean>() {
            @Override
            public void loadComplete(MarketActListInfo.DataBean dataBeen) {
               // A null bean, a null item list and an empty list all count as no data, so a reply
               // with 0 items calls loadNotData instead of setLoadData.
               if(dataBeen == null || dataBeen.getItems() == null || dataBeen.getItems().size() == 0) {
                   mMarketActiveListView.loadNotData();
               }else {
                   mMarketActiveListView.setLoadData(dataBeen);
               }
            }
        }, map);
    }

    //解析参数
    private Map<String, String> fixedParamsMap(int curPage, String orderBy, int desc, int tag, List<FilterItem> filterItems,
                                               String personIds, String keyWord) {
        // Every value is a string, so the int arguments are concatenated, e.g. curPage 2 becomes
        // "2" and tag 1 becomes "search" = "1"; orderBy is put as given even when null.
        Map<String, String> map = new HashMap<>();
        map.put("orderBy", orderBy);
        map.put("desc", desc + "");
        map.put("curpage", curPage + "");
        map.put("search", tag + "");

        // Owner ids and the name keyword are only sent when non-empty, so a blank search adds no
        // "name" key.
        if (!TextUtils.isEmpty(personIds)) {
            map.put("queryOwnerIds", personIds);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            map.put("name", keyWord);
        }
        // The loop only changes "twoNumRow" items; entries that are null, have an empty mapping
        // name, or have no or a null first selected value are left as they are, and so are other
        // types.
        if(filterItems != null && filterItems.size() != 0) {
            for (int pos = 0; pos < filterItems.size(); pos++) {
                if(filterItems.get(pos) == null || TextUtils.isEmpty(filterItems.get(pos).getMappingName())) {
                    continue;
                } else if(filterItems.get(pos).getSelItemValue() == null || filterItems.get(pos).getSelItemValue().size() == 0) {
                    continue;
                } else if(filterItems.get(pos).getSelItemValue().get(0) == null) {
                    continue;
                } else if("twoNumRow".equals(filterItems.get(pos).getFtype())) {
                    // The first selected label is rewritten in place into a range string, e.g.
                    // "100以上" becomes "100," and "50以下" becomes ",50"; the change stays on the
                    // caller's FilterItem objects, and a second pass leaves "100," unchanged
                    // because the marker text is gone.
                    String label = filterItems.get(pos).getSelItemValue().get(0).getLabel();
                    if(label.contains("以上")) {
                        label = label.replace("以上", "") + ",";
                    }
                    if(label.contains("以下")) {
                        label = "," + label.replace("以下", "");
                    }
                    filterItems.get(pos).getSelItemValue().get(0).setLabel(label);
                    continue;
                } else {
                    continue;
                }
            }
            // "filters" is only added when the list is non-empty, and it is built after the range
            // labels above have been rewritten.
            map.put("filters", FilterUtil.getFilterList(filterItems, map));
        }

        return map;
    }

    //加载下拉框的数据
    public List<PopModel> loadPopData(Boolean[] popPerimission) {
        // Options 0 to 3 are always present; option 4 is only appended when popPerimission[0] is
        // true, so the array needs at least one non-null element.
        List<PopModel> mPopList = new ArrayList<>();
        mPopList.add(new PopModel(0, "全部活动"));
        mPopList.add(new PopModel(1, "我的活动"));
        mPopList.add(new PopModel(2, "我负责的活动"));
        mPopList.add(new PopModel(3, "我参与的活动"));
        if(popPerimission[0]) {
            mPopList.add(new PopModel(4, "指定人员的活动"));
        }
        return mPopList;
    }

    public void deleteDataReq(onLoadCompleteListener<Result> listener, String ids) {
        // The ids string is sent unchanged under the single key "ids"; the caller's listener
        // receives the result directly, with no dialog handling here.
        Map<String, String> paramsMap = createParamsMap(ids);
        mMarketModel.deleteDataReq(listener, paramsMap);
    }

    private Map<String, String> createParamsMap (String ids) {

        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        return params;
    }

    public void jumpEditPage(Activity activity, long marketId, String marketActState, boolean isSubmit) {
        // Opens the create activity in edit mode with request code 10, so the caller sees 10 in
        // its result callback; the id travels as a string extra.
        activity.startActivityForResult(new Intent(activity, MarketActiveCreateActivity.class)
                .putExtra("from_market_active_tag", 1)
                .putExtra("market_id", marketId + "")
                .putExtra(MarketActiveCreateActivity.IS_SUBMIT, isSubmit)
                .putExtra("marketActState", marketActState),
                10);
    }

    public void showDialog() {
        // Null check lets the dialog calls run even when the presenter has no list view.
        if(mMarketActiveListView != null) {
            mMarketActiveListView.showDialog();
        }
    }

    public void dismissDialog() {
        if(mMarketActiveListView != null) {
            mMarketActiveListView.dismissDialog();
        }
        if(mDetailView != null) {
            mDetailView.dismissDialog();
        }
    }

    //加载筛选框数据
    public void loadFilterData(final Context context) {
        // Filter data is requested on every call, whatever the flag holds.
        if(isFirstLogin) {
            isFirstLogin = false;
        }
        mMarketModel.loadFilterData(new onLoadListener<List<CustomItem>>() {
            @Override
            public void loadComplete(List<CustomItem> dataBeen) {
                // The filter items go straight to the view without checks.
                mMarketActiveListView.setFilterData(dataBeen);
            }

            @Override
            public void loadFail(int errorCode, String reason) {
                // 999666：功能需要升级
                if (errorCode == 999666) {
                    new FunctionUpgradeTask(context, reason).execute();
                }
            }
        });
    }

    //修改活动的状态state字段
    public void modifyState(onLoadCompleteListener<ModifyStateInfo> listener, long id, String state) {
        // The dialog is shown here and dismissed in the wrapping listener before the caller's
        // listener runs, so callers do not manage the dialog themselves.
        showDialog();
        Map<String, String> paramsMap = createParamsForModify(id, state);
        mMarketModel.modifyState(new onLoadCompleteListener<ModifyStateInfo>() {
            @Override
            public void loadComplete(ModifyStateInfo infoData) {
                dismissDialog();
                listener.loadComplete(infoData);
            }
        }, paramsMap);
    }

    private Map<String, String> createParamsForModify(long id, String state) {
        // The id is sent as its decimal string, e.g. 42 becomes "42".
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id + "");
        map.put("state", state);
        return map;
    }

    public void loadNotData() {
        mMarketActiveListView.loadNotData();
    }

    /**
     * 转移营销活动负责人
     * @param id
     * @param userId
     */
    public void transformManager(long id, long userId) {
        // No dialog is shown here, but both outcomes dismiss the list view's dialog; only success
        // refreshes the list and shows a toast.
        Map<String, String> map = createParamsForTransform(id, userId);
        mMarketModel.transormManager(new onLoadListener<Result>() {
            @Override
            public void loadComplete(Result result) {
                mMarketActiveListView.dismissDialog(); //停止显示loading
                Utils.showToast("转移活动负责人成功");
                mMarketActiveListView.refreshData();
            }

            @Override
            public void loadFail(int errorCode, String reason) {
                mMarketActiveListView.dismissDialog();//停止显示loading
            }
        }, map);
    }

    private Map<String, String> createParamsForTransform(long id, long userId) {
        Map<String, String> map = new HashMap<String, String>();
        // The single id goes under the key "ids", with "join" always "1".
        map.put("ids", id + "");
        map.put("userId", userId + "");
        map.put("join", "1");

        return map;
    }

    /**
     * 加载详细的营销活动数据，跳转审批流程使用
     * @param id
     */
    public void loadEditDocumentInfos(Long id) {
        // Any result from the approval model's document load reaches the jump step; only a
        // DocumentDetail is also passed to the view first.
        mMarketApproveModel.loadEditDocumentInfos(id, new onLoadListener() {
            @Override
            public void loadComplete(Object object) {
                if(object != null && object instanceof DocumentDetail) {
                    mMarketActiveListView.setDocumentData((DocumentDetail) object);

                }
                // The jump to approval happens even when the result is null or not a
                // DocumentDetail. A failed load only shows its message, so there is no jump.
                mMarketActiveListView.jumpApproval();
            }

            @Override
            public void loadFail(int errorCode, String reason) {
                // Failure closes the dialogs on both views and shows the reason only when it is
                // non-empty.
                dismissDialog();
                if (!TextUtils.isEmpty(reason)) {
                    Utils.showToast(reason);
                }
            }
        });
    }

    public void submitModifyContractApproveDocument(Long documentId, Long processId, String nodeId, boolean isForward, Long templateId) {
        // Same arguments and callbacks as submitContractApproveDocument except for the model call;
        // here the list refreshes before the dialog is dismissed.
        mMarketApproveModel.submitModifyContractApproveDocument(documentId, processId, nodeId, isForward, templateId, new onLoadListener() {
            @Override
            public void loadComplete(Object object) {
                mMarketActiveListView.refreshData();
                mMarketActiveListView.dismissDialog();
                mMarketActiveListView.showToastMsg(R.string.market_tip_modify_approval_success);
            }

            @Override
            public void loadFail(int errorCode, String reason) {
                // Failure uses the presenter's dismissDialog, so an attached detail view's dialog
                // closes too.
                dismissDialog();
                mMarketActiveListView.showErrorMessage(R.string.market_tip_sent_approval_fail);
            }
        });
    }

    //对已有活动发送审批
    public void submitContractApproveDocument(Long documentId, Long processId, String nodeId, boolean isForward, Long templateId) {
        // 提交数据
        mMarketApproveModel.submitContractApproveDocument(documentId, processId, nodeId, isForward, templateId, new onLoadListener() {
            // Success dismisses the list dialog, refreshes, and shows the same success string as
            // the modify path.
            @Override
            public void loadComplete(Object object) {
                mMarketActiveListView.dismissDialog();
                mMarketActiveListView.refreshData();
                mMarketActiveListView.showToastMsg(R.string.market_tip_modify_approval_success);

            }

            @Override
            public void loadFail(int errorCode, String reason) {
                dismissDialog();
                mMarketActiveListView.showErrorMessage(R.string.market_tip_sent_approval_fail);
            }
        });
    }

    /**
     * Stored by showGuideView for the later guide pages, which read the layout from this field
     * rather than from a parameter; the single guide view is reused across all six pages.
     */
    MarketActiveListActivity mActivity;
    XCommonGuideView xCommonGuideView;
    public void showGuideView(MarketActiveListActivity marketActiveListActivity) {
        this.mActivity = marketActiveListActivity;
        showGuide(marketActiveListActivity);
    }
    public void showGuide(MarketActiveListActivity mActivity) {
        // When AmountUtil.isGuideShow returns true for "guide_market_list", the method returns
        // before creating a guide view, so none of the later pages can run.
        if (AmountUtil.isGuideShow("guide_market_list")) {
            return;
        }
        // Only the first page calls show(); each following page reconfigures this same instance
        // and calls showNextView.
        xCommonGuideView = new XCommonGuideView(mActivity);
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_market_1_tips, 0, 13);
        xCommonGuideView.setTargetView(mActivity.getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        // The first argument stays 6 on every page of this chain, while the second counts up from
        // 0 here to 5 on the last page.
        xCommonGuideView.setCurrentPage(6, 0);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each page's next listener builds the following page, so the order is list, time,
        // registration, approval, related information, conversion.
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                benefitsTimeGuide();
            }
        });
        xCommonGuideView.show();
    }

    /**
     * Second page; it swaps in a new listener so the next tap moves to the registration page.
     */
    private void benefitsTimeGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_market_2_tips, 0, 13);
        xCommonGuideView.setTargetView(mActivity.getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(6, 1);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                activityRegistrationGuide();
            }
        });
        xCommonGuideView.showNextView();

    }

    /**
     * Third page, pointing on to the approval page.
     */
    private void activityRegistrationGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_market_3_tips, 0, 13);
        xCommonGuideView.setTargetView(mActivity.getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(6, 2);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                saveApprovalGuide();
            }
        });
        xCommonGuideView.showNextView();
    }

    /**
     * Fourth page, pointing on to the related information page.
     */
    private void saveApprovalGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_market_4_tips, 0, 13);
        xCommonGuideView.setTargetView(mActivity.getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(6, 3);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                relatedInformationGuide();
            }
        });
        xCommonGuideView.showNextView();
    }

    /**
     * Fifth page, pointing on to the conversion page.
     */
    private void relatedInformationGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_market_5_tips, 0, 13);
        xCommonGuideView.setTargetView(mActivity.getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(6, 4);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
            @Override
            public void onGuideNextListener() {
                activitiesConversionGuide();
            }
        });
        xCommonGuideView.showNextView();
    }

    /**
     * Last page of the chain; no new listener is set here.
     */
    private void activitiesConversionGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_market_6_tips, 0, 13);
        xCommonGuideView.setTargetView(mActivity.getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(6, 5);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
        xCommonGuideView.showNextView();
    }
}
