/*
 * Shows the QR code of one marketing activity, for either sign-in or sign-up as chosen by the
 * "sign" extra, and lets the user save it. onCreate binds the views, creates the presenter with
 * the activity's subscription set, reads the extras, sets the texts, and then asks the presenter
 * for data. The presenter answers through setLoadData and the loading/empty/error/content hooks,
 * which drive the BasicEmptyView. The save button hands the current QR address and the drawable on
 * screen to the presenter.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.presenter.MarketActDownloadQRPresent;
import com.elvania.crm.mvp.market.utils.CommUtils;
import com.elvania.crm.mvp.market.view.IMarketActDownloadQRView;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActDownloadQRActivity extends CommonActivity implements IMarketActDownloadQRView, View.OnClickListener {
    /**
     * The two values expected in the "sign" extra. Any other value leaves the titles unset and
     * mQrCode null.
     */
    public static final String SIGN_IN = "sign_in";//签到
    public static final String SIGN_UP = "sign_up";//报名

    @BindView(R.id.market_act_download_iv)
    ImageView mQRCodeIV;
    @BindView(R.id.market_confirm_tv)
    TextView mSaveLocalTv;
    @BindView(R.id.market_act_download_tv)
    TextView mDownload_tv;
    @BindView(R.id.empty_view)
    BasicEmptyView mEmptyView;

    private MarketActDownloadQRPresent mPresent;

    private String mActivityId;

    private String mSignType;

    /**
     * Filled in setLoadData from either the sign-in or the apply fields of the result, depending
     * on mSignType.
     */
    private String mQrCode;
    private String mLink;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_market_act_download_qr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any code that touches the view fields.
        ButterKnife.bind(this);

        mPresent = new MarketActDownloadQRPresent(this);
        // Hands the activity's mCompositeSubscription to the presenter so its subscriptions are
        // gathered there.
        mPresent.addCompositeSubscription(mCompositeSubscription);

        // Extras are read first because initView and loadData both depend on mSignType and
        // mActivityId.
        handleIntent(getIntent());
        initView();
        loadData();
        setOnListener();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            mActivityId = intent.getStringExtra(CommUtils.INTENT_PARAM_ACTIVITY_ID);
            // The sign type is read under the literal key "sign", so callers must put it under
            // that exact key.
            mSignType = intent.getStringExtra("sign");
        }
    }

    private void initView() {
        if (SIGN_IN.equals(mSignType)) {
            mDownload_tv.setText(R.string.market_save_tips);
            getTopbarTitle().setText(R.string.market_download_qi);
        } else if (SIGN_UP.equals(mSignType)) {
            getTopbarTitle().setText(R.string.market_download_qr);
            mDownload_tv.setText(R.string.market_save_tips_up);
        }
        setTvLeft(0, R.mipmap.common_back);
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    private void setOnListener() {
        mSaveLocalTv.setOnClickListener(this);
    }


    @Override
    public void showToast(String toast) {
        Utils.showToast(toast);
    }

    @Override
    public void loadData() {
        // When the extra was missing, mActivityId is null and is passed on unchanged.
        mPresent.requestData(mActivityId);
    }

    @Override
    public void setLoadData(GenerateQRInfo result) {
        // For a null result or an unknown sign type, mQrCode keeps its earlier value, and a null
        // address shows the empty-URI placeholder.
        if (result != null) {
            if (SIGN_IN.equals(mSignType)) {
                mQrCode = result.getQrCode();
                mLink = result.getLink();
            } else if (SIGN_UP.equals(mSignType)) {
                mQrCode = result.getApplyQrCode();
                mLink = result.getApplyLink();
            }
        }
        // Memory and disk caching are off, so each display loads the image again. RGB_565 stores 2
        // bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.photo_album_child_null)
                .showImageForEmptyUri(R.mipmap.photo_album_child_null)
                .showImageOnFail(R.mipmap.photo_album_child_null)
                .build();
        ImageLoader.getInstance().displayImage(mQrCode, mQRCodeIV, options);
    }

    @Override
    public void loading() {
        mEmptyView.showLoading();
    }

    @Override
    public void loadNotData() {
        mEmptyView.showEmpty();
    }

    @Override
    public void loadError() {
        mEmptyView.showError();
    }

    @Override
    public void loadContent() {
        mEmptyView.showContent();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.market_confirm_tv:
                // Saves the drawable currently shown, which is still the placeholder if loading
                // failed or has not finished.
                mPresent.saveBitmapToLocal(mQrCode, mQRCodeIV.getDrawable());
                break;
        }

    }

    @Override
    public Context getContext() {
        return this;
    }
}
