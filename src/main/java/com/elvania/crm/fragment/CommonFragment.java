/*
 * Base fragment for screens that share a top bar. Subclasses supply a layout through
 * getLayoutResID. onCreateView inflates it, caches the bar's views in findView, and routes their
 * clicks through one listener to empty hooks that subclasses override. onCreate and
 * onActivityCreated settle the employee id, which startActivity and startActivityForResult attach
 * to outgoing intents. onActivityCreated also registers system and local receivers for the actions
 * that getActions and getActionsLocal return, forwarding each broadcast to onBroadcastReceive;
 * onDestroyView unregisters them and unsubscribes the shared CompositeSubscription.
 */
package com.elvania.crm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.subscriptions.CompositeSubscription;

public abstract class CommonFragment extends Fragment {
	/**
	 * 日志工具
	 */
	protected static Logger logger = LoggerFactory.getLogger(CommonFragment.class);

	private RelativeLayout rlCenterOnOff;

	private TextView tvCenterLeft;

	private TextView tvCenterRight;
	private View centerLayout; //中间布局，容纳按钮和开关切换
	private ImageView ivCenterBackground;

	/**
	 * Registered through the activity's Context; set back to null after unregistering or a failed
	 * registration, so onDestroyView only unregisters what was actually registered.
	 */
	private MyBroadcastReceiver mReceiver;

	/**
	 * Same role as mReceiver, but registered with LocalBroadcastManager, so it only sees
	 * broadcasts sent inside this process.
	 */
	private MyBroadcastReceiver mReceiverLocal;

	private View btnCenter;

	private TextView tvLeft;

	/**
	 * Subclasses add their RxJava subscriptions here so that they end together with the fragment's
	 * view.
	 */
	protected CompositeSubscription mCompositeSubscription;

	private RelativeLayout commonBar;

	public TextView commonStatus;

	private ToastUtil mToastUtil;

	/**
	 * Starts null and is filled in onCreate; onActivityCreated may replace it with the
	 * "employeeId" argument.
	 */
	protected Long employeeId;

	private String title;
	private int iconId = -1;
	private int unReadCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCompositeSubscription = new CompositeSubscription();
		// The null check keeps any value a subclass assigned before onCreate runs.
		if (employeeId == null) employeeId = DataUtils.getUserId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResID(), null);
		// onCreate already made a composite, but a view recreated after onDestroyView gets no new
		// onCreate, so the unsubscribed one is replaced here.
		if (mCompositeSubscription == null || mCompositeSubscription.isUnsubscribed()) {
			mCompositeSubscription = new CompositeSubscription();
		}
		// findView must run before setListener, which dereferences six of the fields it fills; the
		// layout must therefore contain all six of those views.
		findView(view);
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		// commonStatus is already set, because findView ran in onCreateView before this callback.
		DisplayUtil.translucentStatus(getActivity(), commonStatus);
		// showToast dereferences mToastUtil, so it must not be called before this point.
		mToastUtil = new ToastUtil(getActivity().getApplicationContext());
		registerBroadcast();
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// Bundle.getLong returns the default when the key is absent. If
				// DataUtils.getUserId returns null, unboxing it throws, the catch keeps the value
				// from onCreate, and employeeId is left unchanged.
				employeeId = bundle.getLong("employeeId", DataUtils.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is the top-bar title text when the layout has one, else the CommonFragment
		// class name, so every fragment without a title reports the same name. onPause builds the
		// name the same way, so start and end match while the title text stays unchanged.
		MobclickAgent.onPageStart((getTopbarTitle() != null) ? String.valueOf(getTopbarTitle().getText()) : CommonFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd((getTopbarTitle() != null) ? String.valueOf(getTopbarTitle().getText()) : CommonFragment.class.getName());
	}

	@Override
	public void onDestroy() {
		// Only unregisters when iconChangeReceiver holds a receiver and an activity is still
		// attached.
		if (getActivity() != null && iconChangeReceiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(iconChangeReceiver);
		if (mToastUtil != null) {
			mToastUtil.removeAll();
			mToastUtil = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Receivers registered in onActivityCreated are tied to the view's lifetime and removed
		// here. An activity is needed to unregister from the same Context.
		if (mReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mReceiverLocal != null && getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverLocal);
			mReceiverLocal = null;
		}
		// After this point RxJava unsubscribes anything added to this composite straight away.
		// onCreateView creates a new composite when the view is created again.
		if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
			mCompositeSubscription.unsubscribe();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// An "employeeId" extra already set by the caller wins; the fragment's id only fills the
		// gap. The host activity's hash code and class name are always written, replacing any
		// caller values.
		if (employeeId != null && !intent.hasExtra("employeeId")) {
			intent.putExtra("employeeId", employeeId);
		}
		if (getActivity() != null) {
			intent.putExtra("hash_code", getActivity().hashCode());
			intent.putExtra("callingActivity", getActivity().getClass().getName());
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Mirrors startActivity so that result requests carry the same extras.
		if (employeeId != null && !intent.hasExtra("employeeId")) {
			intent.putExtra("employeeId", employeeId);
		}
		if (getActivity() != null) {
			intent.putExtra("hash_code", getActivity().hashCode());
			intent.putExtra("callingActivity", getActivity().getClass().getName());
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * 获取布局id
	 * @return 布局id
	 */
	protected abstract int getLayoutResID();

	/**
	 * findViewById returns null for ids the layout lacks. Subclasses overriding this must call
	 * super, or setListener meets null fields.
	 */
	protected void findView(View v) {
		tvRightLast = (TextView) v.findViewById(R.id.tv_right_last);
		tvRightNext = (TextView) v.findViewById(R.id.tv_right_next);
		topbarTitle = (TextView) v.findViewById(R.id.topbar_title);
		btnCenter = v.findViewById(R.id.btn_center);
		rlCenterOnOff = (RelativeLayout) v.findViewById(R.id.rl_center_on_off);
		ivCenterBackground = (ImageView) v.findViewById(R.id.iv_center_background);
		tvCenterLeft = (TextView) v.findViewById(R.id.tv_center_left);
		tvCenterRight = (TextView) v.findViewById(R.id.tv_center_right);
		centerLayout = v.findViewById(R.id.center_ll);
		tvLeft = (TextView) v.findViewById(R.id.tv_left);
		commonBar = (RelativeLayout) v.findViewById(R.id.common_bar);
		commonStatus = (TextView) v.findViewById(R.id.common_status);
	}

	protected void setListener() {
		tvRightLast.setOnClickListener(commOnClickListener);
		tvRightNext.setOnClickListener(commOnClickListener);
		centerLayout.setOnClickListener(commOnClickListener);
		tvLeft.setOnClickListener(commOnClickListener);
		tvCenterLeft.setOnClickListener(commOnClickListener);
		tvCenterRight.setOnClickListener(commOnClickListener);
	}

	public void setTvRightLastText(int text) {
		// Zero means no resource: the call is ignored, and the view is only ever made visible
		// here, never hidden.
		if (text != 0) {
			tvRightLast.setText(text);
			tvRightLast.setVisibility(View.VISIBLE);
		}
	}

	public void setTvRightLastDraw(int drawId) {
		if (drawId != 0) {
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// minimum width and height and placed in the right-hand slot.
			Drawable drawable = getResources().getDrawable(drawId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvRightLast.setCompoundDrawables(null, null, drawable, null);
			tvRightLast.setVisibility(View.VISIBLE);
		}
	}

	public void setTvRightNextText(int text) {
		if (text != 0) {
			tvRightNext.setText(text);
			tvRightNext.setVisibility(View.VISIBLE);
		}
	}

	public void setTvRightNextDraw(int drawId) {
		if (drawId != 0) {
			Drawable drawable = getResources().getDrawable(drawId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvRightNext.setCompoundDrawables(null, null, drawable, null);
			tvRightNext.setVisibility(View.VISIBLE);
		} else {
			tvRightNext.setVisibility(View.GONE);
		}
	}

	/**
	 * Text is applied first, then the drawable. For (0, icon), the first block hides the view and
	 * the second shows it again, icon only. For (0, 0), it stays hidden with no text and no
	 * drawable. Returns the view for further styling.
	 */
	public TextView setTvRightNextAndDraw(int text, int drawId) {
		if (text != 0) {
			tvRightNext.setText(text);
			tvRightNext.setVisibility(View.VISIBLE);
		} else {
			tvRightNext.setText(null);
			tvRightNext.setVisibility(View.GONE);
		}

		if (drawId != 0) {
			Drawable drawable = getResources().getDrawable(drawId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvRightNext.setCompoundDrawables(null, null, drawable, null);
			tvRightNext.setVisibility(View.VISIBLE);
		} else {
			tvRightNext.setCompoundDrawables(null, null, null, null);
		}

		return this.tvRightNext;
	}

	private TextView tvRightLast;

	private TextView tvRightNext;

	private TextView topbarTitle;

	/**
	 * Dispatches on view id. btnCenter has no listener of its own; a center click arrives through
	 * its container center_ll.
	 */
	private View.OnClickListener commOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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
				case R.id.tv_left:
					onTvLeftClick();
					break;
				default:
					break;
			}
		}
	};

	public TextView getTopbarTitle() {
		return topbarTitle;
	}

	public View getCenterLayout() {
		return centerLayout;
	}

	protected void onTvRightLastClick() {
	}

	protected void onTvRightNextClick() {
	}

	protected void onTvLeftClick() {
	}

	protected void onBtnCenterClick() {
	}

	protected void onCenterSwichLeftClick() {
	}

	protected void onCenterSwichRightClick() {
	}

	public View getBtnCenter() {
		return btnCenter;
	}

	/**
	 * @param text
	 * @param drawId
	 */
	public void setTvLeft(int text, int drawId) {

		// A zero text clears the label. A zero drawId keeps whatever drawable was set before,
		// unlike setTvRightNextAndDraw, which clears it. The view always ends up visible.
		if (text != 0) {
			tvLeft.setText(text);
		} else {
			tvLeft.setText(null);
		}

		if (drawId != 0) {
			Drawable drawable = getResources().getDrawable(drawId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvLeft.setCompoundDrawables(drawable, null, null, null);
		}

		tvLeft.setVisibility(View.VISIBLE);
	}

	public void setTvLeft(String text, int drawId) {
		// The text is set as given, so a null string clears the label.
		tvLeft.setText(text);

		if (drawId != 0) {
			Drawable drawable = getResources().getDrawable(drawId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvLeft.setCompoundDrawables(drawable, null, null, null);
		}

		tvLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置Topbar中间的开关button
	 * @param textLeft 左边文本
	 * @param textRight 右边文本
	 */
	public void setCenterSwichButton(int textLeft, int textRight) {
		// Switches the center of the bar from the single button to the two-option control, with
		// the left option and the background marked selected at the start.
		btnCenter.setVisibility(View.GONE);
		rlCenterOnOff.setVisibility(View.VISIBLE);
		tvCenterLeft.setText(textLeft);
		tvCenterRight.setText(textRight);
		ivCenterBackground.setSelected(true);
		tvCenterLeft.setSelected(true);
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

	public TextView getTvRightNext() {
		return tvRightNext;
	}

	public RelativeLayout getCommonBar() {
		return commonBar;
	}

	public TextView getCommonStatus() {
		return commonStatus;
	}

	/**
	 * 显示友情提示，即通用提示
	 * @param lv 显示提示的列表
	 * @param text
	 * @param clickable 是否响应点击事件
	 */
	public void displayCommonTips(ListView lv, String text, boolean clickable) {
		Log.d("CommonActivity", "displayCommonTips");
		Context context = MainApplication.getInstance().getContext();
		TextView mTextView = new TextView(context);
		// -1 is MATCH_PARENT for both width and height.
		mTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		mTextView.setText(text);
		mTextView.setGravity(Gravity.CENTER);
		// Starts hidden. ListView.setEmptyView then shows or hides it according to whether the
		// adapter is empty.
		mTextView.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(mTextView);
		// The list's parent must be a ViewGroup. Each call adds another TextView to it, so call
		// this once per list.
		lv.setEmptyView(mTextView);
		if (clickable) {
			mTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("onClick", "点击了commonTips,重新加载数据。。。。");
					onBtnCommonTipsClick();
				}
			});
		}
	}

	/**
	 * 友情提示fragment(抽取到common里面了,然后决定要不要重写)
	 */
	protected void onBtnCommonTipsClick() {
	}

	/**
	 * 显示等待进度为
	 */
	public void showDialog() {
		Utils.showDialog(getActivity());
	}

	/**
	 * 取消网络加载提示框
	 */
	public void dismissDialog() {
		Utils.dismissDialog();
	}

	protected void showToast(String content) {
		// Skipped when the activity is gone or finishing, and for null or empty text.
		if (getActivity() != null && !getActivity().isFinishing() && !TextUtils.isEmpty(content))
			mToastUtil.showToast(content);
	}

	protected void showToast(int pictureInt) {
		if (getActivity() != null && !getActivity().isFinishing()) mToastUtil.showToast(pictureInt);
	}

	/**
	 * 一次性从数据库查询20条数据，计算总条数能被20整除 则界面可显示加载更多
	 */
	public int getLocalPageCount(List<?> lists) {
		if (lists == null) return 0;
		// Integer division by the 20-row query size: 40 rows give 2, 45 give 2, and 19 give 0.
		return lists.size() / 20;
	}

	public Long getDbId() {
		// Walks from the application to its preferences to the tenant; a null at any step returns
		// null.
		Long dbId = null;
		MainApplication mainApplication = MainApplication.getInstance();
		if (mainApplication != null) {
			PrefercesService preferces = mainApplication.getPreferces();
			if (preferces != null) {
				Tenant tenant = preferces.getTenant();
				if (tenant != null) {
					dbId = tenant.getDbid();
				}
			}
		}

		return dbId;
	}

	protected Long getUserId() {
		return DataUtils.getUserId();
	}

	protected String getDisplayName() {
		return DataUtils.getDisplayName();
	}

	/**
	 * Called from onActivityCreated. A null action list skips that receiver entirely. An existing
	 * receiver object is reused.
	 */
	private void registerBroadcast() {
		List<String> actions = getActions();
		if (actions != null) {
			if (mReceiver == null) mReceiver = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < actions.size(); i++) {
				filter.addAction(actions.get(i));
			}
			try {
				// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
				ContextCompat.registerReceiver(getActivity(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			} catch (IllegalArgumentException e) {
				// Clearing the field stops onDestroyView from unregistering a receiver that was
				// never registered.
				mReceiver = null;
				logger.error("registerBroadcast：" + Utils.getStackTrace(e));
			}
		}

		List<String> actionsLocal = getActionsLocal();
		if (actionsLocal != null) {
			if (mReceiverLocal == null) mReceiverLocal = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < actionsLocal.size(); i++) {
				filter.addAction(actionsLocal.get(i));
			}
			try {
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiverLocal, filter);
			} catch (IllegalArgumentException e) {
				mReceiverLocal = null;
				logger.error("registerBroadcast：" + Utils.getStackTrace(e));
			}
		}
	}

	/**
	 * Passes the action and extras to onBroadcastReceive; the extras are null when the intent
	 * carries none.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				Bundle extras = intent.getExtras();
				onBroadcastReceive(action, extras);
			}
		}
	}

	protected void onBroadcastReceive(String action, Bundle extras) {
	}

	protected List<String> getActions() {
		return null;
	}

	protected List<String> getActionsLocal() {
		return null;
	}

	protected void sendBroadcast(String action, Bundle extras) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(extras);
		// Sent through the activity's Context, so it reaches receivers registered with a Context,
		// including this fragment's mReceiver, but not LocalBroadcastManager receivers.
		getActivity().sendBroadcast(intent);
	}

	protected void sendBroadcastLocal(String action, Bundle extras) {
		Intent intent = new Intent();
		intent.setAction(action);
		// A null Bundle is replaced by an empty one before it is attached.
		if (extras == null) extras = new Bundle();
		intent.putExtras(extras);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private BroadcastReceiver iconChangeReceiver;

	protected void onUserIconChange() {
	}
}
