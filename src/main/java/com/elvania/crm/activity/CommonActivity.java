/*
 * Adds a shared top bar to CommonNoTopBarActivity. findView looks up the title, the left and right
 * buttons, the center switch, the status view and the progress bar. setListener sends their clicks
 * through one listener to empty hook methods that subclasses override. The setters change the
 * text, icon and visibility of the bar buttons. Because the parent's onCreate calls findView and
 * setListener, the setters work only after super.onCreate returns.
 */
package com.elvania.crm.activity;

import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * common activity
 * 
 */
public abstract class CommonActivity extends CommonNoTopBarActivity {

	public TextView topbarTitle;
	public RelativeLayout commonBar;


	private ImageView btnCenter;
	private View centerLayout;

	public TextView topbarAddNumber;

	public TextView tvLeft;

	public TextView tvRightLast;
	public TextView tvRightNext;

	public RelativeLayout rlCenterOnOff;

	private ImageView ivCenterBackground;

	private TextView tvCenterLeft;

	private TextView tvCenterRight;

    private TextView commonStatus;

	private ProgressBar progress;
    private BroadcastReceiver iconChangeReceiver;

	protected CompositeSubscription mCompositeSubscription;

	@Override
	protected void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		// Created after super.onCreate, so the subscription is still null while findView and
		// setListener run.
		mCompositeSubscription = new CompositeSubscription();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The title text is the page name for analytics. onPause reports the same text, so
		// changing the title while resumed makes the start and end names differ.
		MobclickAgent.onPageStart(String.valueOf(getTopbarTitle().getText()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(String.valueOf(getTopbarTitle().getText())); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		// Subscriptions are released before the parent's onDestroy runs.
		if(mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()){
			mCompositeSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	protected void findView() {

		topbarTitle = (TextView) findViewById(R.id.topbar_title);

		topbarAddNumber = (TextView) findViewById(R.id.topbar_tv_add_number);

		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRightLast = (TextView) findViewById(R.id.tv_right_last);
		tvRightNext = (TextView) findViewById(R.id.tv_right_next);

		btnCenter = (ImageView) findViewById(R.id.btn_center);

		centerLayout = findViewById(R.id.center_ll);

		rlCenterOnOff = (RelativeLayout) findViewById(R.id.rl_center_on_off);
		ivCenterBackground = (ImageView) findViewById(R.id.iv_center_background);
		tvCenterLeft = (TextView) findViewById(R.id.tv_center_left);
		tvCenterRight = (TextView) findViewById(R.id.tv_center_right);

		commonBar = (RelativeLayout) findViewById(R.id.common_bar);
		commonStatus = (TextView)findViewById(R.id.common_status);
		DisplayUtil.translucentStatus(this, commonStatus);
		progress = (ProgressBar)findViewById(R.id.common_progress);

	}

	@Override
	protected void setListener() {
		// btnCenter and rlCenterOnOff get no listener of their own; center taps arrive through
		// centerLayout.
		tvLeft.setOnClickListener(commOnClickListener);

		tvRightLast.setOnClickListener(commOnClickListener);
		tvRightNext.setOnClickListener(commOnClickListener);
		centerLayout.setOnClickListener(commOnClickListener);
		tvCenterLeft.setOnClickListener(commOnClickListener);
		tvCenterRight.setOnClickListener(commOnClickListener);


	}

	private View.OnClickListener commOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Any id not listed here falls through to default and is ignored.
			switch (v.getId()) {

			case R.id.tv_left:
				onTvLeftClick();
				break;

			case R.id.tv_right_last:
				onTvRightLastClick();
				break;

			case R.id.tv_right_next:
				onTvRightNextClick();
				break;

			case R.id.center_ll:
				onBtnCenterClick();
				break;

			case R.id.tv_center_left:
				onCenterSwichLeftClick();
				break;


			case R.id.tv_center_right:
				onCenterSwichRightClick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Empty by default; a subclass overrides only the hooks for buttons it uses.
	 */
	protected void onTvLeftClick() {

	}
	protected void onTvRightLastClick() {
	}
	protected void onTvRightNextClick() {
	}

	protected void onBtnCenterClick() {
	}

	protected void onCenterSwichLeftClick() {
	}

	protected void onCenterSwichRightClick() {
	}
	/**
	 * A text of 0 clears the label, and a draw of 0 keeps the previous icon. The button is always
	 * made visible, so setTvLeft(0, icon) shows only the icon.
	 */
	public void setTvLeft(int text, int draw) {
		if(text != 0){
			tvLeft.setText(text);
		} else {
			tvLeft.setText(null);
		}
		if (draw != 0) {
			Drawable drawable = getResources().getDrawable(draw);
			// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
			// size first; with empty bounds it would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvLeft.setCompoundDrawables(drawable, null, null, null);
		}
		tvLeft.setVisibility(View.VISIBLE);
	}
	
	/** 右侧文字按钮 */
	public void setTvRightLastText(int text) {
		// A text of 0 changes nothing: the current text and visibility stay as they were.
		if(text != 0) {
			tvRightLast.setText(text);
			tvRightLast.setVisibility(View.VISIBLE);
		} 
	}

	/** 右侧图标按钮，传0时不做处理 */
	public void setTvRightLastDraw(int draw) {
		if (draw != 0) {
			Drawable drawable = getResources().getDrawable(draw);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvRightLast.setCompoundDrawables(null, null, drawable, null);
			tvRightLast.setVisibility(View.VISIBLE);
		} 
	}

	/** 右侧箭头文字按钮 */
	public void setTvRightNextText(int text) {
		// Unlike setTvRightLastText, a text of 0 clears and hides the button.
		if (text != 0) {
			tvRightNext.setText(text);
			tvRightNext.setVisibility(View.VISIBLE);
		} else {
			tvRightNext.setText(null);
			tvRightNext.setVisibility(View.GONE);
		}
	}

	public TextView setTvRightNextDraw(int draw){
		if (draw != 0) {
			Drawable drawable = getResources().getDrawable(draw);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvRightNext.setCompoundDrawables(null, null, drawable, null);
			tvRightNext.setVisibility(View.VISIBLE);
		} 
		// Returned even when draw is 0, so callers can keep configuring the view.
		return tvRightNext;

	}

	/** 右侧箭头文字按钮 */
	public TextView setTvRightNext(int text, int draw) {
		// Text and icon are handled separately. A non-zero icon makes the button visible again
		// even after a text of 0 hid it. For example, (0, icon) shows only the icon, and (0, 0)
		// hides the button and removes its icon.
		if (text != 0) {
			tvRightNext.setText(text);
			tvRightNext.setVisibility(View.VISIBLE);
		} else {
			tvRightNext.setText(null);
			tvRightNext.setVisibility(View.GONE);
		}
		if (draw != 0) {
			Drawable drawable = getResources().getDrawable(draw);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvRightNext.setCompoundDrawables(null, null, drawable, null);
			tvRightNext.setVisibility(View.VISIBLE);
		} else {
			tvRightNext.setCompoundDrawables(null, null, null, null);
		}
		return tvRightNext;
	}

	public TextView getTvRightNext() {
		return tvRightNext;
	}

	public void setTvLeft(String text, int draw) {

		// Null or empty text clears the label; the icon rule matches the int overload.
		if (StringUtils.hasLength(text)) {
			tvLeft.setText(text);
		} else {
			tvLeft.setText(null);
		}
		if (draw != 0) {
			Drawable drawable = getResources().getDrawable(draw);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvLeft.setCompoundDrawables(drawable, null, null, null);
		}
		tvLeft.setVisibility(View.VISIBLE);
	}

	public ProgressBar getProgressBar() {
		return progress;
	}

	public TextView getTopbarTitle() {
		return topbarTitle;
	}

	public TextView getTopbarAddNumber() {
		return topbarAddNumber;
	}

	public ImageView getIvCenterBackground() {
		return ivCenterBackground;
	}

	public TextView getTvCenterLeft() {
		return tvCenterLeft;
	}

	public TextView getTvCenterRight() {
		return tvCenterRight;
	}

	public TextView getCommonStatus(){
		return commonStatus;
	}

	public TextView getTvLeft(){
		return tvLeft;
	}

	public TextView getTvRightLast(){
		return tvRightLast;
	}

	/** 设置中间切换控件 */
	public void setCenterSwichButton(int tvleft, int tvRight) {
		// Replaces the center image with the two-part switch, with the left part and background
		// starting selected. The right part's selected state is not changed here.
		btnCenter.setVisibility(View.GONE);
		rlCenterOnOff.setVisibility(View.VISIBLE);
		tvCenterLeft.setText(tvleft);
		tvCenterRight.setText(tvRight);
		ivCenterBackground.setSelected(true);
		tvCenterLeft.setSelected(true);
	}

	public ImageView getBtnCenter() {
		return btnCenter;
	}

	public RelativeLayout getCommonBar() {
		return commonBar;
	}

	public View getCenterLayout() {
		return centerLayout;
	}


}
