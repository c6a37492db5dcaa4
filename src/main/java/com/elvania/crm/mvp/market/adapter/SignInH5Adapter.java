/*
 * Binds market activity rows for the sign-in list to swipeable rows, showing each row's origin
 * name and state code. The action strip holds three buttons, each sending the row to
 * MarketSignListPresenter.dealJumpAction with a different mode, but every bind hides all three.
 * The presenter gets the host as its view only when the host is a MarketActSignUpActivity;
 * otherwise it gets null. Confirmation dialogs and a popup record the chosen market id or state in
 * fields that callers read later.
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
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActSignUpActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignInH5Adapter extends SwipeLayoutAdapter<MarketActListInfo.DataBean.MarketActInfo> {

    /**
     * Dialog types understood by handleShowDialogAndDelete.
     */
    public static final int MARKET_LIST_DELETE = 0;
    public static final int MARKET_LIST_SUBMIT = 1;
    public static final String CONTINUE="CONTINUE";
    private String currentSortType = "createdDate";
    /**
     * 当前需要提交审批和终止的市场活动id
     */
    private long currentSummitApprovalMarketId;

    private HashMap<Integer, Boolean> checkBoxItems = new HashMap<Integer, Boolean>();
    private int temp = -1;
    private int mClickItem;
    private Activity mActitiy;
    private PullToRefreshListView mListView;
    private Window mWindow;
    private List<Integer> checkItems = new ArrayList<Integer>();
    private CommPopWindow mPopupWindow;
    private MarketSignListPresenter marketSignListPresenter;
    private String mActivityId;
    private String mChargeMode;
    private String mAmount;
    /**
     * Titles offered in the popup built by showPopwindow.
     */
    String[] titlesForPause = new String[] { "终止"};

    private String currentTextViewState;

    public SignInH5Adapter(Activity context, List<MarketActListInfo.DataBean.MarketActInfo> items, PullToRefreshListView listView,
                           String sortType, Window window) {
        super(context, R.layout.market_active_sign_list_item, R.layout.market_sign_up_list_item_action, DisplayUtil.getWindowWidth());
        // mContext is set by the base constructor, so this cast uses the same object as the
        // context argument.
        if (mContext instanceof Activity) {
            mActitiy = (Activity) mContext;
        }
        if (items != null) {
            this.items = items;
        }
        mListView = listView;
        currentSortType = sortType;
        mWindow = window;
        // Only a MarketActSignUpActivity is handed to the presenter as its view; other hosts give
        // it null.
        if(context instanceof MarketActSignUpActivity){
            marketSignListPresenter=new MarketSignListPresenter((MarketActiveListView)context);
        }else{
            marketSignListPresenter=new MarketSignListPresenter(null);
        }
    }

    @Override
    public void setActionView(View rootView, final int position, HorizontalScrollView hsv) {
        View btnTakeSign= rootView.findViewById(R.id.action_0);
        View btnSignList= rootView.findViewById(R.id.action_1);
        View btnOpenGroup= rootView.findViewById(R.id.action_2);
        // Hides all three buttons on every bind, so their click listeners cannot be reached from
        // the screen.
        handleButtonShowOrHidden(btnTakeSign,btnOpenGroup,btnSignList,items.get(position));
        // One-element list holding this row, passed to the presenter with the row itself.
        final ArrayList list = new ArrayList();
        list.add(items.get(position));
        btnTakeSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SIGN_UP, SIGN_IN and SIGN_PAY select the presenter's action; only the pay button
                // passes the charge mode, and the other two pass an empty string.
                marketSignListPresenter.dealJumpAction(mContext,list,mActivityId,items.get(position),"",MarketSignListPresenter.SIGN_UP);
            }
        });
        btnSignList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marketSignListPresenter.dealJumpAction(mContext,list,mActivityId,items.get(position),"",MarketSignListPresenter.SIGN_IN);
            }
        });
        btnOpenGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marketSignListPresenter.dealJumpAction(mContext,list,mActivityId,items.get(position),mChargeMode,MarketSignListPresenter.SIGN_PAY);
            }
        });
    }

    public long getCurrentSummitApprovalMarketId() {
        return currentSummitApprovalMarketId;
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both give false.
     */
    private boolean getCurrentViewVisibleState(View hiddenView) {
        boolean cutTvVisible = false;
        if (hiddenView.getVisibility() == View.VISIBLE) {
            cutTvVisible = true;
        }

        return cutTvVisible;
    }

    /**
     * 当前不需要任何按钮，预留，备用
     * @param hiddenView0
     * @param hiddenView2
     * @param hiddenView3
     */
    private void handleButtonShowOrHidden(View hiddenView0, View hiddenView2, View hiddenView3, MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        hiddenView0.setVisibility(View.GONE);
        hiddenView2.setVisibility(View.GONE);
        hiddenView3.setVisibility(View.GONE);
    }



    /**
     * The host must be a FragmentActivity or the cast throws. Delete confirmation only closes the
     * dialog; submit confirmation also stores the row's id for getCurrentSummitApprovalMarketId.
     */
    private void handleShowDialogAndDelete(int type, final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mActitiy);
        if (type == MARKET_LIST_DELETE) {
            confirmDialog.setMessageText("确认要删除该活动吗？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
        } else if (type == MARKET_LIST_SUBMIT) {
            confirmDialog.setMessageText("确认把该市场活动提交审批？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    long id = items.get(position).getId();
                    currentSummitApprovalMarketId = id;
                }
            });
        }

        confirmDialog.show();

    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public MarketActListInfo.DataBean.MarketActInfo getItem(int location) {

        // Returns null for a null list; a position out of range still throws.
        return items == null ? null : items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Needs a non-null items list, unlike getCount and clearData.
     */
    public void addData(List<MarketActListInfo.DataBean.MarketActInfo> mMarketActListInfos) {
        items.addAll(mMarketActListInfos);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setContentView(View frontView, final int position, HorizontalScrollView scrollView) {
        super.setContentView(frontView, position, scrollView);

        final TextView tvName = (TextView) frontView.findViewById(R.id.market_act_list_item_name);
        ImageView iv = (ImageView) frontView.findViewById(R.id.market_act_list_item_arrow);
        final TextView tvState = (TextView) frontView.findViewById(R.id.market_act_list_item_status);
        handleDataInfo(tvName,iv,tvState,items.get(position));

    }

    /**
     * Each call builds a new popup, kept in mPopupWindow for getPopupWindow, and shows it anchored
     * to the list view.
     */
    private void showPopwindow(final TextView tv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo, String[] titles) {
        mPopupWindow = new CommPopWindow(mContext, titles, new CommPopWindow.onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String currentTitle) {
                // Same rule as the lead checks: the user's MarketActivity/update privilege, and a
                // row whose deletePermissions does not contain "update" (null means no
                // restriction).
                if(DataUtils.isPrivileged("MarketActivity","update",DataUtils.getUserId())&& (marketActInfo.getDeletePermissions() == null || !marketActInfo.getDeletePermissions().contains("update"))){
                    "终止".equals(currentTitle);
                }else{
                    Utils.showToast("没有编辑权限");
                }
            }
        },mWindow);
        mPopupWindow.showDialog(mListView);
    }

    /**
     * The host must be a FragmentActivity; confirming with the terminate title records that state
     * in currentTextViewState.
     */
    private void handleDialogTips(final TextView stateTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo, String type, final String mTitle) {
        final ConfirmDialog mConfirmDialog=new ConfirmDialog((FragmentActivity) mActitiy);
        mConfirmDialog.setMessageText("您确认"+mTitle+"此条活动吗?");
        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                if("终止".equals(mTitle)){
                    currentTextViewState="终止";
                }
            }
        });
        mConfirmDialog.show();
    }

    //处理请求回来的市场活动list相关信息
    private void handleDataInfo(final TextView nameTv, ImageView rightArrowIv, final TextView stateTv, MarketActListInfo.DataBean.MarketActInfo mMarketInfo) {
        // Every row gets the same state colour, a non-clickable state text and a hidden arrow,
        // whatever its data.
        stateTv.setTextColor(mContext.getResources().getColor(R.color.call_dialing_system_pressed));
        stateTv.setClickable(false);
        rightArrowIv.setVisibility(View.GONE);
        if (mMarketInfo != null) {
            // A null name is written as empty text so the row never keeps text from an earlier
            // bind.
            if(mMarketInfo.getOriginName()!=null){
                nameTv.setText(mMarketInfo.getOriginName());
            }else{
                nameTv.setText("");
            }
            if("createdDate".equals(currentSortType)){
                mMarketInfo.getCreatedDate();
            }
            // A null or empty state code also becomes empty text.
            if(!TextUtils.isEmpty(mMarketInfo.getStateCode())){
                stateTv.setText(mMarketInfo.getStateCode());
            }else{
                stateTv.setText("");
            }

        }

    }


    /**
     * Returns the last popup built by showPopwindow, or null if none has been shown.
     */
    public  CommPopWindow getPopupWindow() {
        return mPopupWindow;
    }
}
