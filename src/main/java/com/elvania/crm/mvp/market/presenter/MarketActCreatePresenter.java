/*
 * Drives the screen for creating and editing a market activity. It loads the form definition,
 * checks the filled-in items, flattens them into request parameters, saves them and, if asked,
 * sends the activity for approval. Form and save calls go to IMarketActCreateModel and approval
 * documents go to IMarketApproveModel, with each result pushed back to IMarketActCreateView.
 * Several calls add their subscriptions to mCompositeSubscription, which addCompositeSubscription
 * replaces with the one supplied. startTime and endTime are scratch state for the date check and
 * are reset to -1 whenever it returns.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.bean.ActivityInfo;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketActCreateModel;
import com.elvania.crm.mvp.market.model.IMarketApproveModel;
import com.elvania.crm.mvp.market.model.impl.MarketActCreateModelImpl;
import com.elvania.crm.mvp.market.model.impl.MarketApproveModelImpl;
import com.elvania.crm.mvp.market.view.IMarketActCreateView;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.CustomDataView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MarketActCreatePresenter extends BasePresenterImpl {

    /**
     * -1 means not yet read from the items; checkStartTimeAndEndTime fills these in and resets
     * them on every exit.
     */
    private long                  startTime = -1;
    private long                  endTime   = -1;
    private IMarketActCreateView  mView;
    private IMarketActCreateModel mMarketModel;
    private IMarketApproveModel mMarketApproveModel;
    public MarketActCreatePresenter(IMarketActCreateView view) {
        mView = view;
        this.mMarketModel = new MarketActCreateModelImpl(this);
        // The create model receives this presenter, while the approval model is built without one.
        this.mMarketApproveModel = new MarketApproveModelImpl();
    }

    /**
     * Maps the launching intent's tag to a mode: tag 0 gives 1, tag 1 gives 2, and a missing or
     * other tag gives -1.
     */
    public int handleIntent(Intent intent) {
        int tag = intent.getIntExtra("from_market_active_tag", -1);
        if (tag == 0) {
            return 1;
        } else if (tag == 1) {
            return 2;
        } else {
            return -1;
        }
    }

    public void requestData(final String actId) {
        // An empty actId gives an empty parameter map, the create case; the same actId decides
        // below whether the state field is locked.
        Map<String, String> params = createParamsMap(actId);
        mMarketModel.requestData(new onLoadCompleteListener<CustomerBase>() {
            @Override
            public void loadComplete(CustomerBase customerBase) {
                // A null result is ignored and leaves the view unchanged.
                if (null != customerBase) {
                    // The state item is made read-only only for a new activity, one with no id,
                    // before the form is shown.
                    if (TextUtils.isEmpty(actId)) {
                        modifyStateForNotEdit(customerBase);
                    }
                    mView.setData(customerBase);
                }
            }
        }, params, actId);
    }

    public void requestModifyData(Long actId) {
        // Unlike requestData, this subscription is kept in the composite subscription.
        Subscription sub = mMarketModel.requestModifyData(new onLoadCompleteListener<CustomerBase>() {
            @Override
            public void loadComplete(CustomerBase customerBase) {
                if (null != customerBase) {
                    mView.setData(customerBase);
                }
            }
        }, actId);
        mCompositeSubscription.add(sub);
    }

    /**
     * Changes the items in place, so the CustomerBase passed on to the view carries the locked
     * state field.
     */
    private void modifyStateForNotEdit(CustomerBase customerBase) {
        List<CustomItem> items = customerBase.getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Items without a mapping name are skipped.
                if ("state".equals(items.get(i).getMappingName())) {
                    items.get(i).setEditable(false);
                }
            }
        }
    }

    private Map<String, String> createParamsMap(String actId) {
        Map<String, String> map = new HashMap<>();
        // activityId is added only for a non-empty id, so null and empty ids both give an empty
        // map.
        if (!TextUtils.isEmpty(actId)) {
            map.put("activityId", actId);
        }
        return map;
    }

    public void requestError(int resId) {
        // Shows the message and then moves the view into its error state.
        mView.showErrorMessage(resId);
        mView.loadError();
    }

    public void requestError(String msg) {
        // An empty message is skipped, but the view still moves into its error state.
        if (!TextUtils.isEmpty(msg)) {
            mView.showErrorMessage(msg);
        }
        mView.loadError();
    }

    /**
     * reqType is sent as the type parameter; submitApproval and currentType only decide what
     * happens after a successful save.
     */
    public void saveData(int reqType, CustomDataView mCustomDataView, final List<CustomItem> items, final String chooseId, final String
            chooseProvince, final String chooseCity, final String chooseCountry, final boolean submitApproval, final int currentType, String fromFrom) {
        Map<String, String> params = getParamsMap(items, chooseId, chooseProvince, chooseCity, chooseCountry, fromFrom, reqType);

        mMarketModel.savaDatatoServer(new onLoadCompleteListener<ActivityInfo>() {
            @Override
            public void loadComplete(ActivityInfo data) {
                mView.dissmissDialog();
                // When approval is wanted, edit mode (currentType 2) only reports that the edit
                // was saved and closes; any other mode hands the saved activity id to the view to
                // start approval. Without approval the page simply closes.
                if (submitApproval) {
                    if (currentType == 2) {
                        Utils.showToast("编辑保存成功！");
                        mView.finishCurrentPage();
                    } else {
                        mView.summitApproval(data.getActivityId());
                    }
                } else {
                    mView.finishCurrentPage();
                }
                Utils.showToast("");
            }
        }, params, chooseId);
    }

    public void saveModifyData(final List<CustomItem> items, final String id, final String chooseProvince, final String chooseCity, final String chooseCountry,
            final boolean neesSubmit, String fromForm, final int tag) {
        // Every item mapped to state is overwritten with the MODIFY_APPROVAL key as text before
        // the parameters are built, so the saved activity carries that state.
        for (CustomItem item : items) {
            if ("state".equals(item.getMappingName())) {
                item.setValue(MarketActStateEnum.MODIFY_APPROVAL.getKey() + "");
            }
        }
        Map<String, String> params = getParamsMap(items, id, chooseProvince, chooseCity, chooseCountry, fromForm, tag);

        Subscription sub = mMarketModel.savaModifyatatoServer(new onLoadCompleteListener<ActivityInfo>() {
            @Override
            public void loadComplete(ActivityInfo data) {
                mView.dissmissDialog();
                if (neesSubmit) {
                    // id must parse as a long here; Long.valueOf throws NumberFormatException
                    // otherwise.
                    mView.summitApproval(Long.valueOf(id));
                } else {
                    mView.finishCurrentPage();
                }
            }
        }, params, id);
        mCompositeSubscription.add(sub);
    }

    /**
     * Builds the flat parameter map for a save: id and type first, then one entry per item with a
     * mapping name.
     */
    private Map<String, String> getParamsMap(List<CustomItem> items, String id, String chooseProvince, String chooseCity, String chooseCountry, String fromForm, int reqType) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", reqType + "");
        CustomItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // The four audit fields, created and updated date and by, are never sent.
            if (!("createdDate".equals(item.getMappingName()) || "createdBy".equals(item.getMappingName()) || "updatedDate".equals(item.getMappingName()) || "updatedBy"
                    .equals(item.getMappingName()))) {
                if (!TextUtils.isEmpty(item.getMappingName())) {
                    // owner and apply form items skip the region parameters below
                    if ("ownerId".equals(item.getMappingName())) {
                        // ownerId sends the item's id rather than its value; for example, an id of
                        // 42 gives ownerId=42.
                        params.put(item.getMappingName(), item.getId() + "");
                        continue;
                    } else if ("applyForm".equals(item.getMappingName())) {
                        // applyForm takes the fromForm argument instead of the item's value, and
                        // null becomes an empty string.
                        params.put(item.getMappingName(), fromForm == null ? "" : fromForm);
                        continue;
                    } else {
                        // A null value is sent as empty; a later item with the same mapping name
                        // overwrites an earlier one.
                        params.put(item.getMappingName(), item.getValue() == null ? "" : item.getValue());
                    }
                }
            }
            // Province and city are written only when both have length, and county is always
            // written, empty when null. These steps sit inside the item loop, so items that hit
            // continue skip them and an empty item list adds no region keys.
            if (StringUtils.hasLength(chooseProvince) && StringUtils.hasLength(chooseCity)) {
                params.put("province", chooseProvince);
                params.put("city", chooseCity);
            }
            params.put("county", chooseCountry == null ? "" : chooseCountry);
        }
        return params;
    }

    public void overTime() {
        // Closes the dialog before the view reacts to the timeout.
        dismissDialog();
        mView.overTime();
    }

    public void dismissDialog() {
        mView.dissmissDialog();
    }

    /**
     * Finds the start-time and end-time items by their labels and parses their values as longs; a
     * non-numeric value throws NumberFormatException.
     */
    public boolean checkStartTimeAndEndTime(List<CustomItem> items) {
        for (int i = 0; i < items.size(); i++) {
            CustomItem item = items.get(i);
            if ("开始时间".equals(item.getLable())) {
                if (item.getValue() != null) {
                    startTime = Long.parseLong(item.getValue());
                }
            } else if ("结束时间".equals(item.getLable())) {
                if (item.getValue() != null) {
                    endTime = Long.parseLong(item.getValue());
                }
            }
            // The check runs after each item, so it fails as soon as both times are known: start
            // 2000 with end 1000 fails, and so do equal values. The fields are reset before
            // returning so the next call starts from -1.
            if (startTime != -1 && endTime != -1 && startTime >= endTime) {
                startTime = -1;
                endTime = -1;
                mView.dissmissDialog();
                Utils.showToast("开始时间不能大于等于结束时间！");
                return false;
            }
        }
        startTime = -1;
        endTime = -1;
        return true;
    }

    /**
     * Only the four numeric fields (activity cost, expected income, invited count, actual
     * attendees) are checked, and only when their value is non-empty; Utils.isOverLength decides
     * what counts as too large.
     */
    public boolean checkFormat(List<CustomItem> items) {
        for (int i = 0; i < items.size(); i++) {
            String value = items.get(i).getValue();
            if (!TextUtils.isEmpty(value)) {
                if ("活动成本".equals(items.get(i).getLable()) || "预期收入".equals(items.get(i).getLable()) || "邀请人数".equals(items.get(i).getLable()) || "实到人数"
                        .equals(items.get(i).getLable())) {
                    if (Utils.isOverLength(value)) {
                        // The first oversized field is named in the toast, and the check stops
                        // there.
                        Utils.showToast(items.get(i).getLable() + "数字太大，请修改后再提交");
                        mView.dissmissDialog();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void loadEditDocumentInfos(Long approvalId) {
        Subscription subscription = mMarketApproveModel.loadEditDocumentInfos(approvalId, new onLoadListener() {
            @Override
            public void loadComplete(Object data) {
                // A result that is not a DocumentDetail is not passed to the view, but the jump to
                // the approval screen happens either way.
                if(data != null && data instanceof DocumentDetail){
                    DocumentDetail documentDetail = (DocumentDetail) data;
                    mView.setDocumentData(documentDetail);
                }
                mView.jumpToContractApprove();
            }

            @Override
            public void loadFail(int errCode, String error) {
                // On failure only the dialog closes; the page stays open, and the server message
                // is shown if there is one.
                dismissDialog();
                if (!TextUtils.isEmpty(error)) {
                    Utils.showToast(error);
                }
            }
        });
        mCompositeSubscription.add(subscription);
    }

    public void submitModifyContractApproveDocument(Long approvalDocumentId, Long templateId, String templateParams, boolean isApproved, Long activityId) {
        Subscription subscription = mMarketApproveModel.submitModifyContractApproveDocument(approvalDocumentId, templateId, templateParams, isApproved, activityId, new onLoadListener() {
            @Override
            public void loadComplete(Object data) {
                mView.dissmissDialog();
                mView.showToastMsg(R.string.market_tip_modify_approval_success);
                // Success and failure both finish the page; only the message differs.
                mView.finishCurrentPage();
            }

            @Override
            public void loadFail(int errCode, String error) {
                dismissDialog();
                Utils.showToast(R.string.market_tip_sent_approval_fail);
                mView.finishCurrentPage();
            }
        });
        mCompositeSubscription.add(subscription);
    }

    public void submitContractApproveDocument(Long approvalDocumentId, Long templateId, String templateParams, boolean isApproved, Long activityId) {
        // Same flow as submitModifyContractApproveDocument, but it calls
        // submitContractApproveDocument on the approval model.
        Subscription subscription = mMarketApproveModel.submitContractApproveDocument(approvalDocumentId, templateId, templateParams, isApproved, activityId, new onLoadListener() {
            @Override
            public void loadComplete(Object data) {
                mView.dissmissDialog();
                mView.showToastMsg(R.string.market_tip_modify_approval_success);
                mView.finishCurrentPage();
            }

            @Override
            public void loadFail(int errCode, String error) {
                dismissDialog();
                mView.showToastMsg(R.string.market_tip_sent_approval_fail);
                mView.finishCurrentPage();
            }
        });
        mCompositeSubscription.add(subscription);
    }

    public void checkIsSubmitApproval(boolean needSubmit) {
        Subscription subscription = mMarketModel.checkIsSubmitApproval(new onLoadListener<IsApprovalInfo>() {
            @Override
            public void loadFail(int errCode, String error) {
                // A failed check only closes the dialog, so the approval flag keeps its previous
                // value and no save starts.
                mView.dissmissDialog();
            }

            @Override
            public void loadComplete(IsApprovalInfo data) {
                mView.dissmissDialog();
                // The approval flag is set before SaveByDraftOrApproval(1), so the save sees the
                // server's answer. Only the approval button asks for the save; the check the form
                // makes on opening doesn't.
                if (data.isApprove()) {
                    mView.setIsNeedApproval(true);
                } else {
                    mView.setIsNeedApproval(false);
                }
                if (needSubmit) {
                    mView.SaveByDraftOrApproval(1);
                }
            }
        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void addCompositeSubscription(CompositeSubscription mCompositeSubscription) {
        // Later calls add their subscriptions to the composite given here.
        this.mCompositeSubscription = mCompositeSubscription;
    }

    public void getApproveRight() {
    }
}
