/*
 * Payment-entry screen for one market-activity item. It reads the activity id, charge mode and
 * item from the intent and asks the presenter to build a form from the item's payment figures. It
 * shows that form in the custom form view and, on save, submits the items only when the required
 * fields are filled. When the presenter calls showUIToast, the item's status decides the next
 * step. Either a dialog offers to sign in right away, or a toast is shown and the screen finishes
 * with RESULT_OK. refreshUI also finishes with RESULT_OK.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.MarketSignPaymentPresenter;
import com.elvania.crm.mvp.market.view.IMarketActSignPaymentView;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketActSignPaymentActivity extends CommonActivity implements IMarketActSignPaymentView {

    /**
     * Form mode passed to CustomDataView.addFromItem in setData.
     */
    private static final int TYPE_EDIT = 2;
    @BindView(R.id.emptyView)
    BasicEmptyView mEmptyView;
    @BindView(R.id.market_sign_payment_view)
    CustomDataView mCustomDataView;

    private MarketSignPaymentPresenter mPresenter;

    private String mMarketId;
    private MarketActListInfo.DataBean.MarketActInfo mItem;
    private String mChargeMode;
    private String mAmount;

    /**
     * Item list from the latest setData, sent as the save payload. It stays null until the
     * presenter delivers the form.
     */
    private List<CustomItem> data;
    private Map<String, String> entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // Unlike the sign-entry screen, binding here runs before the presenter is created.
        mPresenter = new MarketSignPaymentPresenter(this);
        mPresenter.addCompositeSubscription(mCompositeSubscription);

        handleIntent(getIntent());

        initView();

        UserInfoUtil.getUnit();

        loadData();

    }

    private void handleIntent(Intent intent) {
        // A null intent leaves the id, charge mode and item null.
        if (intent != null) {
            mMarketId = intent.getStringExtra("intent_param_activity_id");
            mChargeMode = intent.getStringExtra("intent_param_charge_mode");
            mItem = (MarketActListInfo.DataBean.MarketActInfo) intent.getSerializableExtra("intent_param_sign_list_item");
        }
    }

    private void initView() {
        getTopbarTitle().setText(R.string.market_customer_list_sign_pay);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.common_save);
    }

    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // Save proceeds only when isMustItemFill reports that the required fields are filled.
        // Otherwise nothing is sent.
        boolean bool = mCustomDataView.isMustItemFill(true);

        if (bool) {
            mPresenter.saveSignPayment(mMarketId, mItem, data);
        }
    }

    /**
     * These four methods switch the empty view between its loading, empty, error and content
     * states.
     */
    public void loading() {
        mEmptyView.showLoading();
    }

    public void loadNotData() {
        mEmptyView.showEmpty();
    }

    public void loadError() {
        mEmptyView.showError();
    }

    public void loadContent() {
        mEmptyView.showContent();
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_market_act_sign_payment;
    }

    public void setData(CustomerBase customerBase) {
        data = customerBase.getItems();
        entity = customerBase.getEntity();
        // Stores the items and entity before building the form, so the save button sends the same
        // item list the form was built from.
        mCustomDataView.addFromItem(customerBase.getItems(), customerBase.getEntity(), this, TYPE_EDIT);
    }

    @Override
    public void loadData() {
        // Joining with "" hands the pay standard over as a String whatever its type. A null paid
        // amount or payment becomes "" before it reaches the presenter.
        mPresenter.loadData("" + mItem.getPayStandar(), mChargeMode, mItem.getPaidPeople(), mItem.getPaidAmount() != null ? mItem.getPaidAmount() : "", mItem.getPayment() != null ? mItem.getPayment() : "");
    }


    @Override
    public void showUIToast(String s) {
        // Holds at most the current item, because doAction takes a list.
        List<MarketActListInfo.DataBean.MarketActInfo> items = new ArrayList<MarketActListInfo.DataBean.MarketActInfo>();

        if (mItem != null) {
            items.add(mItem);
        }

        final ConfirmDialog mConfirmDialog = new ConfirmDialog(this);

        mConfirmDialog.setMessageText("\u5df2\u7ecf\u4ed8\u8d39\u6210\u529f\uff0c\u662f\u5426\u7acb\u5373\u7b7e\u5230\uff1f");

        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the presenter action starts. The activity is not
                // finished here.
                mConfirmDialog.dismiss();
                // 3: sign-in action
                mPresenter.doAction(items, mMarketId, 3);
            }
        });

        mConfirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining still finishes with RESULT_OK, so the caller sees success whichever
                // button is pressed.
                mConfirmDialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // The dialog is offered only when the item is in neither the PAY_NOT_SIGN_IN nor the
        // SIGN_IN state. In those two states the message is shown as a toast and the screen closes
        // with RESULT_OK.
        if (mItem.getStatus() != (MarketActStateEnum.PAY_NOT_SIGN_IN.getKey()) && mItem.getStatus() != (MarketActStateEnum.SIGN_IN.getKey())) {
            mConfirmDialog.show();
        } else {
            Utils.showToast(s);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void refreshUI() {
        // Signals success to the caller and closes the screen.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
