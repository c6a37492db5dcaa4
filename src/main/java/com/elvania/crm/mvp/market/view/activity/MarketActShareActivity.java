/*
 * Turns a typed or pasted link into a QR code for a marketing activity, then lets the user share
 * the link or save the code. Two layouts take turns: the generate layout for input and the QR
 * layout for the result, switched by setShowIsListOrCreate. On create it reads marketId and
 * marketName and asks the presenter for existing data. The presenter answers with setListData to
 * show a result or jumpToGenerateRQ to show the input. setListData fills currentShareUrl and
 * currentShareImgUrl, which the share and save buttons then use.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.presenter.MarketActSharePresenter;
import com.elvania.crm.mvp.market.view.IMacketActShareView;
import com.elvania.crm.util.ShareHelper;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActShareActivity extends CommonActivity implements
		View.OnClickListener, IMacketActShareView {
	@BindView(R.id.market_act_share_et)
	EditText mEditUrl;//输入链接输入框
	@BindView(R.id.market_act_share_empty_view)
	BasicEmptyView mEmptyView;//Loading
	@BindView(R.id.market_act_share_paste_Tv)
	TextView mPasteTv;//粘贴链接
	@BindView(R.id.market_act_share_btn)
	Button mGenerateActBtn;//生成二维码
	@BindView(R.id.market_act_share_qr_iv)
	ImageView mRQIv;//生成后的二维码
	@BindView(R.id.market_act_share_url_tv)
	TextView mShareURLTv;//展示二维码地址
	@BindView(R.id.market_act_share_save_qr_btn)
	Button mSaveQRbtn;//保存二维码到本地
	@BindView(R.id.market_act_share_link_btn)
	Button mShareLinkBtn;//分享链接到
	@BindView(R.id.market_act_share_re_generate_tv)
	TextView mReGenerateQRTv;//重新生成二维码
	@BindView(R.id.market_act_share_generate_layout)
	RelativeLayout mGenerateLayout;
	@BindView(R.id.market_act_share_qr_layout)
	RelativeLayout mShowListLayout;
	private ShareHelper mHelper;
	private MarketActSharePresenter mPresenter;
	//链接后台带回的数据
	private String currentShareUrl;

	/**
	 * Stays null until setListData runs, so saving before that passes null.
	 */
	private String currentShareImgUrl;

	//上一个界面用户点击后传过来的id和name
	private String marketId, marketName;

	@Override
	protected int getLayoutResID() {
		return R.layout.market_act_share_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		// Extras must be read before loadData, which sends marketId.
		handleIntent(getIntent());
		mHelper = new ShareHelper(this);
		mPresenter = new MarketActSharePresenter(this);
		initView();
		loadData();
	}

	/**
	 * 接受上一个页面传过来的数据
	 *
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		// Uses getIntent directly with no null check, and a missing extra leaves the field null.
		marketId = intent.getStringExtra("marketId");
		marketName = intent.getStringExtra("marketName");
	}

	private void loadData() {
		mPresenter.requestData(marketId);
	}

	private void initView() {
		getTopbarTitle().setText("分享活动");
		setTvLeft(0, R.mipmap.common_back);
		mGenerateActBtn.setOnClickListener(this);
		mPasteTv.setOnClickListener(this);
		mShareLinkBtn.setOnClickListener(this);
		mReGenerateQRTv.setOnClickListener(this);
		mSaveQRbtn.setOnClickListener(this);
	}

	@Override
	protected void onTvLeftClick() {
		super.onTvLeftClick();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.market_act_share_btn://点击生成二维码的按钮
				// The raw text goes to the presenter; any checks happen in checkInputInfo.
				CharSequence cs = mEditUrl.getText();
				String url = cs.toString();
				handlehandleGenerateRQCode(url);
				break;
			case R.id.market_act_share_link_btn://分享链接出去

				// Shares currentShareUrl, which is null until a result has been shown.
				mPresenter.shareLink(mHelper, currentShareUrl,marketName);
				break;
			case R.id.market_act_share_paste_Tv:
				//点击粘贴按钮
				String clipboardInfo = mPresenter.getClipboardInfo();
				// An empty or null clipboard text leaves the field unchanged.
				setData(clipboardInfo);

				break;
			case R.id.market_act_share_re_generate_tv:
				//重新生成二维码
				mEditUrl.setText("");
				// Shows the input layout again after clearing the field; the stored URLs keep
				// their old values until the next result.
				setShowIsListOrCreate(true);
				break;
			case R.id.market_act_share_save_qr_btn:
				//保存二维码到本地
				mPresenter.saveBitmapToLocal(currentShareImgUrl, mRQIv.getDrawable());
				break;
		}
	}

	/**
	 * 点击生成二维码的按钮
	 */
	private void handlehandleGenerateRQCode(String inputInfo) {
		// The request is sent only when the presenter accepts the input.
		if (mPresenter.checkInputInfo(inputInfo)) {
			mPresenter.generateQRCodeReq(inputInfo, marketId);
		}
	}

	/**
	 * 页面展示的时候显示是输入界面还是展示界面
	 *
	 * @param isCreate
	 */
	private void setShowIsListOrCreate(boolean isCreate) {
		if (isCreate) {
			mGenerateLayout.setVisibility(View.VISIBLE);
			mShowListLayout.setVisibility(View.GONE);
		} else {
			mGenerateLayout.setVisibility(View.GONE);
			mShowListLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setData(String data) {
		if (!TextUtils.isEmpty(data)) {
			mEditUrl.setText(data);
			// Moves the caret to the end of the pasted text.
			mEditUrl.setSelection(mEditUrl.length());
		}
	}

	@Override
	public void loading() {
		// Shows a blocking dialog. Each end state below closes it before switching the empty view.
		showDialog();
	}

	@Override
	public void loadNotData() {
		dismissDialog();
		mEmptyView.showEmpty();
	}

	@Override
	public void loadError() {
		dismissDialog();
		mEmptyView.showError();
	}

	@Override
	public void loadContent() {
		dismissDialog();
		mEmptyView.showContent();
	}


	/**
	 * 切换到输入界面
	 */
	@Override
	public void jumpToGenerateRQ() {
		setShowIsListOrCreate(true);
	}

	@Override
	public void setListData(GenerateQRInfo result) {
		// result is used without a null check, so the presenter must pass a non-null object.
		currentShareImgUrl = result.getQrCode();
		currentShareUrl = result.getLink();
		setShowIsListOrCreate(false);
		mShareURLTv.setText(currentShareUrl);
		// Uses ImageLoader's default display options, unlike the download screen.
		ImageLoader.getInstance().displayImage(currentShareImgUrl, mRQIv);
	}

	@Override
	public Context getContext() {
		return this;
	}
}
