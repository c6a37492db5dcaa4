/*
 * Binds market activities to swipeable rows. The content part shows the name, a date chosen by the
 * sort type, and the status; the action part holds edit, transfer, delete and submit buttons.
 * Button visibility is set first from the activity's state code and then narrowed by user
 * privileges and the row's deletePermissions list. Delete and submit go through a confirm dialog
 * and the presenter. Tapping the status of a planned or ongoing activity offers termination, which
 * after confirmation asks the presenter to change the state and rewrites the row on success. The
 * presenter, the popup and the last confirmed status are held on the adapter and shared across
 * rows.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.presenter.MarketActiveListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.List;

public class MarketActiveListAdapter extends SwipeLayoutAdapter<MarketActListInfo.DataBean.MarketActInfo> {
    private Activity mActitiy;
    private PullToRefreshListView mListView;
    private String currentSortType = "createdDate";
    private CommPopWindow mPopupWindow;
    private MarketActiveListPresenter marketActiveListPresenter;
    /**
     * Status label last confirmed in the terminate dialog. The modify-state callback reads it when
     * the response arrives, not when the request was made.
     */
    private String currentTextViewState;
    public final static int MARKET_LIST_DELETE = 0;
    public final static int MARKET_LIST_SUBMIT = 1;
    private Window mWindow;
    /**
     * Id of the last activity confirmed for approval. It is set before the request is sent, so the
     * host can read it back through getCurrentSummitApprovalMarketId.
     */
    private long currentSummitApprovalMarketId;
    public final static String CONTINUE = "CONTINUE";
    /**
     * 状态弹出框选项：终止
     */
    String[] titlesForPause = {"终止"};

    public MarketActiveListAdapter(Activity activity, List<MarketActListInfo.DataBean.MarketActInfo> dataInfo, PullToRefreshListView mListView, String sortType, Window window) {
        super(activity, R.layout.market_active_list_item, R.layout.market_list_item_action, DisplayUtil.getWindowWidth());
        // mContext comes from the superclass. mActitiy stays null if the context is not an
        // Activity, and the dialogs, the edit jump and the transfer call below all use mActitiy.
        if (mContext instanceof Activity) {
            mActitiy = (Activity) mContext;
        }
        // A null list leaves whatever items the superclass set up.
        if (dataInfo != null) this.items = dataInfo;
        this.mListView = mListView;
        this.currentSortType = sortType;
        this.mWindow = window;

        // Only a MarketActiveListActivity host has its view passed to the presenter; any other
        // host gets a presenter with a null view.
        if (activity instanceof MarketActiveListActivity) {
            marketActiveListPresenter = new MarketActiveListPresenter((MarketActiveListView) activity);
        } else {
            marketActiveListPresenter = new MarketActiveListPresenter(null);
        }
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView parent) {
        // The ids do not follow button order: action_1 is delete and action_2 is transfer.
        View mActEdit = actionView.findViewById(R.id.action_0);
        View mActTransfer = actionView.findViewById(R.id.action_2);
        View mActDelete = actionView.findViewById(R.id.action_1);
        View mActSubmit = actionView.findViewById(R.id.action_3);

        /**根据状态选择性隐藏操作*/
        handleButtonShowOrHidden(mActEdit, mActTransfer, mActDelete, mActSubmit, items.get(position));
        /**根据权限选择行性隐藏功能功能*/
        handleButtonShowOrHiddenByPrivileged(mActEdit, mActTransfer, mActDelete, mActSubmit, items.get(position));

        // Each listener reads items.get(position) at click time, so it acts on whatever item sits
        // at that position when tapped.
        mActEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑
                marketActiveListPresenter.jumpEditPage(mActitiy, items.get(position).getId(), items.get(position).getStateCode(), items.get(position).isSubmit());
            }
        });

        mActDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                handleShowDialogAndDelete(MARKET_LIST_DELETE, position);
            }
        });

        // Transfer is handed to the host activity with the owner id and the activity id.
        mActTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转移
                ((MarketActiveListActivity) mActitiy).transfer(items.get(position).getOwnerId(), items.get(position).getId());
            }
        });

        mActSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交审批
                handleShowDialogAndDelete(MARKET_LIST_SUBMIT, position);
            }
        });

    }

    public long getCurrentSummitApprovalMarketId() {
        return currentSummitApprovalMarketId;
    }

    /**
     * 根据权限（是否可删除或编辑）控制编辑、删除以及转移功能可见性
     */
    private void handleButtonShowOrHiddenByPrivileged(View mActEdit, View mActTransfer, View mActDelete,
                                                      View mActSubmit, MarketActListInfo.DataBean.MarketActInfo dataBean) {
        // Only buttons left visible by handleButtonShowOrHidden are checked, so this pass can hide
        // a button but never re-show one. It must run after the state pass, which resets all
        // buttons to visible. An action listed in deletePermissions hides its button even for a
        // privileged user: with update privilege and deletePermissions containing "update", edit
        // is hidden.
        if (getCurrentViewVisibleState(mActEdit)) {

            if (!DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId())) {
                mActEdit.setVisibility(View.GONE);
            } else {
                //核心针对state值不在任何列值，而是deletePermissions值
                if (dataBean.getDeletePermissions() != null && dataBean.getDeletePermissions().contains("update")) {
                    mActEdit.setVisibility(View.GONE);
                }
            }
        }

        if (getCurrentViewVisibleState(mActTransfer)) {
            if (!DataUtils.isPrivileged("MarketActivity", "transfer", DataUtils.getUserId())) {
                mActTransfer.setVisibility(View.GONE);
            } else {
                if (dataBean.getDeletePermissions() != null && dataBean.getDeletePermissions().contains("transfer")) {
                    mActTransfer.setVisibility(View.GONE);
                }
            }
        }

        if (getCurrentViewVisibleState(mActDelete)) {
            if (!DataUtils.isPrivileged("MarketActivity", "delete", DataUtils.getUserId())) {
                mActDelete.setVisibility(View.GONE);
            } else {
                if (dataBean.getDeletePermissions() != null && dataBean.getDeletePermissions().contains("delete")) {
                    mActDelete.setVisibility(View.GONE);
                }
            }
        }

        // Submit ignores privileges and is hidden whenever isSubmit is false, even if the state
        // pass showed it.
        if (!dataBean.isSubmit()) {
            mActSubmit.setVisibility(View.GONE);
        }
    }

    private boolean getCurrentViewVisibleState(View mView) {
        // INVISIBLE and GONE both count as not visible.
        if (mView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private void handleButtonShowOrHidden(View mActEdit, View mActTransfer, View mActDelete, View mActSubmit,
                                          MarketActListInfo.DataBean.MarketActInfo marketActInfo) {

        //By default all are visible
        mActEdit.setVisibility(View.VISIBLE);
        mActTransfer.setVisibility(View.VISIBLE);
        mActDelete.setVisibility(View.VISIBLE);
        mActSubmit.setVisibility(View.VISIBLE);

        // Each state hides a fixed set of buttons. Not submitted and not passed hide transfer;
        // submitting hides all four; planned and ongoing hide submit and delete; terminated and
        // ended hide edit, delete and submit; modify approval hides edit. A code matching none of
        // these keeps all four visible.
        String mStateCode = marketActInfo.getStateCode();
        if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue().equals(mStateCode)) {
            mActTransfer.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(mStateCode)) {
            /**如果待审批则四个功能项都不可用*/
            mActEdit.setVisibility(View.GONE);
            mActTransfer.setVisibility(View.GONE);
            mActDelete.setVisibility(View.GONE);
            mActSubmit.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(mStateCode)) {
            mActTransfer.setVisibility(View.GONE);
        } else if (MarketActStateEnum.PLANNED.getValue().equals(mStateCode) || MarketActStateEnum.ONGOING.getValue().equals(mStateCode)) {
            /**计划中、进行中*/
            mActSubmit.setVisibility(View.GONE);
            mActDelete.setVisibility(View.GONE);
        } else if (MarketActStateEnum.TERMINATION.getValue().equals(mStateCode) || MarketActStateEnum.END.getValue().equals(mStateCode)) {
            /**已结束、终止*/
            mActEdit.setVisibility(View.GONE);
            mActDelete.setVisibility(View.GONE);
            mActSubmit.setVisibility(View.GONE);
        } else if (MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(mStateCode)) {
            /**修改审批中，不让修改*/
            mActEdit.setVisibility(View.GONE);
        }
    }

    private void handleShowDialogAndDelete(final int opertateType, final int position) {
        // A new dialog is built for each tap, and the cast requires the host to be a
        // FragmentActivity.
        final ConfirmDialog mConfirmDialog = new ConfirmDialog((FragmentActivity) mActitiy);
        if (opertateType == MARKET_LIST_DELETE) {
            mConfirmDialog.setMessageText("确认要删除该活动吗？");
            mConfirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmDialog.dismiss();
                    // The presenter's dialog shown here is dismissed in the success callback in
                    // deleteItemData.
                    marketActiveListPresenter.showDialog();
                    deleteItemData(position);
                }
            });
        } else if (opertateType == MARKET_LIST_SUBMIT) {
            mConfirmDialog.setMessageText("确认把该市场活动提交审批？");
            mConfirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmDialog.dismiss();
                    long mCurrentMarketId = items.get(position).getId();
                    // The id is stored before the request is made, so it is readable through
                    // getCurrentSummitApprovalMarketId as soon as loading starts.
                    currentSummitApprovalMarketId = mCurrentMarketId;
                    marketActiveListPresenter.loadEditDocumentInfos(mCurrentMarketId);
                }
            });
        }

        mConfirmDialog.show();
    }

    /**
     * The row is removed only in the success callback, as the item captured when the request was
     * sent. The id is sent as a string, e.g. 42 becomes "42".
     */
    private void deleteItemData(final int position) {
        final MarketActListInfo.DataBean.MarketActInfo deleteItem = items.get(position);
        marketActiveListPresenter.deleteDataReq(new onLoadCompleteListener<Result>() {
            @Override
            public void loadComplete(Result t) {
                marketActiveListPresenter.dismissDialog();
                marketActiveListPresenter.loadNotData();
                Utils.showToast("删除成功");
                items.remove(deleteItem);
                notifyDataSetChanged();
            }
        }, deleteItem.getId() + "");
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public MarketActListInfo.DataBean.MarketActInfo getItem(int position) {
        // Returns null when no list is held; an out-of-range position still throws from List.get.
        return items == null ? null : items.get(position);
    }

    public void addData(List<MarketActListInfo.DataBean.MarketActInfo> dataInfo) {
        // Appends after the existing rows. items must be non-null here, unlike clearData, which
        // does nothing when it is null.
        items.addAll(dataInfo);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);
        TextView mActName = contentView.findViewById(R.id.market_act_list_item_name);
        TextView mTime = contentView.findViewById(R.id.market_act_list_item_time);
        ImageView mArrows = contentView.findViewById(R.id.market_act_list_item_arrow);
        final TextView mActStatus = contentView.findViewById(R.id.market_act_list_item_status);
        // The item is captured here, so the status listener below acts on this bound item rather
        // than on a later lookup by position.
        final MarketActListInfo.DataBean.MarketActInfo marketActInfo = items.get(position);
        handleDataInfo(mActName, mTime, mArrows, mActStatus, marketActInfo);
        mActStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /***
                 * 视状态而定显示终止弹出框
                 * */
                if (MarketActStateEnum.TERMINATION.getValue().equals(marketActInfo.getStateCode()) || MarketActStateEnum.END.getValue().equals(marketActInfo.getStateCode())) {
                    return;
                } else if (MarketActStateEnum.PLANNED.getValue().equals(marketActInfo.getStateCode()) || MarketActStateEnum.ONGOING.getValue().equals(marketActInfo.getStateCode())) {
                    showPopwindow(mActStatus, marketActInfo, titlesForPause);
                }
            }
        });
    }

    /**
     * 计划中、进行中的活动显示状态弹出框
     */
    private void showPopwindow(final TextView mActStatus, final MarketActListInfo.DataBean.MarketActInfo mActInfo, final String[] titles) {
        // The popup is stored so the host can reach it through getPopupWindow.
        mPopupWindow = new CommPopWindow(mContext, titles, new CommPopWindow.onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String mTitle) {
                //判断有没有编辑权限
                if (!DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId()) || (mActInfo.getDeletePermissions() != null && mActInfo.getDeletePermissions().contains("update"))) {
                    Utils.showToast("没有编辑权限");
                    return;
                }

                /**针对终止单独处理*/
                if ("终止".equals(mTitle)) {
                    handleDialogTips(mActStatus, mActInfo, "TERMINATION", mTitle);
                }
            }
        }, mWindow);
        mPopupWindow.showDialog(mListView);
    }

    private void handleDialogTips(final TextView mActStatus, final MarketActListInfo.DataBean.MarketActInfo mActInfo, final String suspension, final String mTitle) {
        final ConfirmDialog mConfirmDialog = new ConfirmDialog((FragmentActivity) mActitiy);

        // For the title "终止" this reads "您确认终止此条活动吗?".
        mConfirmDialog.setMessageText("您确认" + mTitle + "此条活动吗?");
        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                if ("终止".equals(mTitle)) {
                    // The label is kept on the adapter for the callback in requestModifyState;
                    // other titles leave the previous value in place.
                    currentTextViewState = "终止";
                }

                requestModifyState(mActStatus, mActInfo, suspension);

            }
        });

        mConfirmDialog.show();
    }

    private void requestModifyState(final TextView mActStatus, final MarketActListInfo.DataBean.MarketActInfo mActInfo, final String suspension) {
        marketActiveListPresenter.modifyState(new onLoadCompleteListener<ModifyStateInfo>() {
            @Override
            public void loadComplete(ModifyStateInfo t) {
                // On success, a terminate shows "已" plus the label, giving "已终止", as both the
                // visible status and the row's state code, and also sets the numeric state. Other
                // labels are copied as they are.
                if (currentTextViewState.equals("终止")) {
                    mActStatus.setText("已" + currentTextViewState);
                    mActInfo.setStateCode("已" + currentTextViewState);
                    mActInfo.setState(4004L);
                } else {
                    mActStatus.setText(currentTextViewState);
                    mActInfo.setStateCode(currentTextViewState);
                }

                // Refreshing redraws the row through handleDataInfo, which applies the colour,
                // clickability and arrow for the new state code.
                notifyDataSetChanged();

            }
        }, mActInfo.getId(), suspension);
    }

    /**
     * 针对字段值进行不同的处理
     */
    private void handleDataInfo(TextView mActName, TextView mTime, ImageView mArrows, TextView mActStatus, MarketActListInfo.DataBean.MarketActInfo info) {
        //简单处理下：已结束和终止的需要特殊处理，即不能再进行操作
        if (MarketActStateEnum.PLANNED.getValue().equals(info.getStateCode()) || MarketActStateEnum.ONGOING.getValue().equals(info.getStateCode())) {
            // Planned and ongoing statuses are shown in the active colour with an arrow and are
            // clickable. Every other state code is greyed, not clickable and shown without the
            // arrow.
            mActStatus.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
            mActStatus.setClickable(true);
            mArrows.setVisibility(View.VISIBLE);
        } else {
            mActStatus.setTextColor(mContext.getResources().getColor(R.color.call_dialing_system_pressed));
            mActStatus.setClickable(false);
            mArrows.setVisibility(View.GONE);
        }

        if (info != null) {
            if (info.getName() != null) mActName.setText(info.getName());
            else mActName.setText("");
            // The date follows the list's sort field: "createdDate" shows the creation date and
            // "updatedDate" the update date. Another sort type, or a null date, leaves the time
            // text as it was.
            if ("createdDate".equals(currentSortType)) {
                if (info.getCreatedDate() != null) mTime.setText(info.getCreatedDate());
            } else if ("updatedDate".equals(currentSortType)) {
                if (info.getUpdatedDate() != null) mTime.setText(info.getUpdatedDate());
            }

            // An empty or null state code blanks the status.
            if (!TextUtils.isEmpty(info.getStateCode())) mActStatus.setText(info.getStateCode());
            else mActStatus.setText("");
        }
    }

    public CommPopWindow getPopupWindow() {
        return mPopupWindow;
    }
}
