/*
 * Click listener that lets the user change an opportunity's stage. It takes the stage list from
 * the list adapter, or fetches it from the server when that list is empty, and shows the stages as
 * a pick list. A stage whose status name is the lose marker first fetches lose reasons and asks
 * for one. A win-marker stage first asks for confirmation, and any other stage is sent straight to
 * the update request. Each request type keeps its pending call in a static RequestResult field, so
 * a new call cancels the previous one of the same type.
 */
package com.elvania.crm.util.opportunity;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter.ItemWithColor;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.adapter.opportunity.OppoListAdapter.OnSelectStageListener;
import com.elvania.crm.adapter.opportunity.OppoListAdapter.StageListListener;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoStatusOnClick implements OnClickListener {

	/**
	 * Must be a FragmentActivity, since it is cast to one for the loading dialog and the stage
	 * pick list.
	 */
	private Context mContext;
	private HorizontalScrollView parent;
	/**
	 * Shared cache of the stage list for the list rows. It is read before each click and filled
	 * after a fetch, so later clicks on any row skip the request.
	 */
	private OppoListAdapter adapter;
	private String id; // 商机ID
	private Long employeeId;
	private TextView statusTv;
	private List<OppoStageInfo> stageInfoList;
	private OnSelectStageListener listener;// 设置选择完商机阶段后,回调的监听
	/**
	 * Null when built with the id-only constructor; then only the text view and the outer listener
	 * receive the new stage.
	 */
	private OppoInfo oppoInfo;

	public OppoStatusOnClick(Context mContext, TextView statusTv, OppoInfo oppoInfo, OppoListAdapter adapter,
			HorizontalScrollView parent, Long employeeId, OnSelectStageListener listener) {
		super();
		this.mContext = mContext;
		this.oppoInfo = oppoInfo;
		this.id = "" + oppoInfo.getId();
		this.statusTv = statusTv;
		this.adapter = adapter;
		this.parent = parent;
		this.listener = listener;
		this.employeeId = employeeId;

		// The analytics event is recorded when the listener is constructed, not when it is
		// clicked.
		MobclickAgent.onEvent(mContext, "z_Business_opportunity_type_switch");
	}

	/**
	 * Leaves parent, adapter and oppoInfo null: no scroll reset, and the stage list lives only in
	 * this instance's field after its first successful fetch.
	 */
	public OppoStatusOnClick(Context mContext, TextView statusTv, String id, Long employeeId,
			OnSelectStageListener listener) {
		super();
		this.mContext = mContext;
		this.id = id;
		this.statusTv = statusTv;
		this.listener = listener;
		this.employeeId = employeeId;
	}

	@Override
	public void onClick(View v) {
		if (parent != null) {
			// Scrolls the row's horizontal scroll view back to its start before the pick list
			// appears.
			parent.smoothScrollTo(0, 0);
		}
		getStageInfoList();
		// A non-empty cached list is shown immediately. An empty or null list triggers a fetch,
		// and the dialog opens only if that fetch returns stages; on errors the fetch delivers
		// null, and nothing is shown.
		if (isStageList(stageInfoList)) {
			ShowOppoStatus();
		} else {
			getStageList(mContext, new StageListListener() {
				@Override
				public void onComplete(List<OppoStageInfo> stageInfoList) {
					OppoStatusOnClick.this.stageInfoList = stageInfoList;
					if (adapter != null) {
						adapter.setStageInfosList(OppoStatusOnClick.this.stageInfoList);
					}

					if (isStageList(stageInfoList)) {
						ShowOppoStatus();
					}
				}
			});
		}
	}

	private boolean isStageList(List<OppoStageInfo> stageInfoList) {
		return stageInfoList != null && stageInfoList.size() > 0;
	}

	/**
	 * The inner callback gets null when the update request fails; in that case the text view,
	 * oppoInfo and the outer listener are left unchanged.
	 */
	private void ShowOppoStatus() {
		ShowOppoStatus((FragmentActivity) mContext, stageInfoList, id, employeeId, new OnSelectStageListener() {
			@Override
			public void onComplete(OppoStageInfo stageInfo) {
				if (stageInfo != null) {
					String text = stageInfo.getName();
					if (OppoStatusOnClick.this.oppoInfo != null) {
						oppoInfo.setStageName(text);
					}
					if (OppoStatusOnClick.this.listener != null) {
						OppoStatusOnClick.this.listener.onComplete(stageInfo);
					}
					statusTv.setText(text);
				}
			}
		});
	}

	// ******************************************* 工具类方法
	// *****************************************************//

	// 请求商机阶段信息
	public static RequestResult<List<OppoStageInfo>> stageListRequestResult;
	/**
	 * Any pending stage-list request is cancelled before a new one starts. The request carries no
	 * parameters. Both error paths deliver null to the listener, so callers must handle a null
	 * list.
	 */
	public static void getStageList(Context context, final StageListListener listListener) {
		if (stageListRequestResult != null) {
			stageListRequestResult.cancle();
			stageListRequestResult = null;
		}
		Utils.showDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		Type type = new TypeToken<Result<List<OppoStageInfo>>>() {
		}.getType();
		stageListRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_oppo_stage_findList,
				params, new SubRequestCallback<List<OppoStageInfo>>() {
					@Override
					public void success(List<OppoStageInfo> stageInfoList) {
						Utils.dismissDialog();
						if (listListener != null) {
							listListener.onComplete(stageInfoList);
						}
					}

					@Override
					public void responseError(int errorCode, String message) {
						Utils.dismissDialog();
						if (listListener != null) {
							listListener.onComplete(null);
						}
					}

					@Override
					public void serverFailure(RetrofitError paramRetrofitError) {
						Utils.dismissDialog();
						if (listListener != null) {
							listListener.onComplete(null);
						}
					}
				}, true);
	}

	// 弹出状态选择菜单
	public static void ShowOppoStatus(final FragmentActivity activity, final List<OppoStageInfo> stageInfoList,
			final String oppoId, final Long employeeId, final OnSelectStageListener listener) {
		// Labels are added in the same order as stageInfoList, so the clicked position indexes
		// straight back into that list.
		List<ItemWithColor> list = new ArrayList<ItemWithColor>();
		for (OppoStageInfo stageInfo : stageInfoList) {
			list.add(new ItemWithColor(stageInfo.getName(), R.color.dialog_bg_normal));
		}
		final ListDialog mDialog = new ListDialog(activity);
		mDialog.setAdapter(new DialogItemWithColorAdapter(activity, list));
		mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String msg = stageInfoList.get(position).getStatusName();
				// The chosen stage's status name selects the path: lose goes through reason
				// selection, win through a confirm dialog, and anything else updates at once with
				// no reason.
				if ("输单".equals(msg)) {
					failFindList(activity, stageInfoList.get(position), oppoId, employeeId, listener);
				} else if ("赢单".equals(msg)) {
					selectWin(activity, stageInfoList.get(position), oppoId, employeeId, listener);
				} else {
					updateStageList(activity, stageInfoList.get(position), oppoId, listener, null, employeeId);
				}
			}
		});
		mDialog.show();
	}

	// 查询输单原因列表
	public static RequestResult<List<OppoStageInfo>> findListRequestResult;
	/**
	 * Fetches lose reasons with a fixed listId parameter. On error only the loading dialog is
	 * closed and the listener is never called, so the displayed stage stays as it was.
	 */
	public static void failFindList(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId,
			final Long employeeId, final OnSelectStageListener listener) {
		if (findListRequestResult != null) {
			findListRequestResult.cancle();
			findListRequestResult = null;
		}
		Utils.showDialog((FragmentActivity) mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("listId", "1010");
		Type type = new TypeToken<Result<List<OppoStageInfo>>>() {
		}.getType();
		findListRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_oppo_fail_findlist, params,
				new SubRequestCallback<List<OppoStageInfo>>() {
					@Override
					public void success(List<OppoStageInfo> stageInfoList) {
						Utils.dismissDialog();
						selectFildList(mContext, oppoStageInfo, oppoId, listener, stageInfoList, employeeId);
					}

					@Override
					public void responseError(int errorCode, String message) {
						Utils.dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError paramRetrofitError) {
						Utils.dismissDialog();
					}
				}, true);
	}

	/**
	 * Reasons are shown by their item label. The picked reason's id, turned into a string, becomes
	 * loseReason for the update, while the stage sent is still the lose stage chosen earlier.
	 */
	public static void selectFildList(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId,
			final OnSelectStageListener listener, final List<OppoStageInfo> stageInfoList, final Long employeeId) {
		List<ItemWithColor> list = new ArrayList<ItemWithColor>();
		for (OppoStageInfo stageInfo : stageInfoList) {
			list.add(new ItemWithColor(stageInfo.getItemLabel(), R.color.dialog_bg_normal));
		}
		final ListDialog mDialog = new ListDialog((FragmentActivity) mContext);
		mDialog.setAdapter(new DialogItemWithColorAdapter(mContext, list));
		mDialog.setTitleText(mContext.getResources().getString(R.string.oppo_tip_loseReson));
		mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Long Id = stageInfoList.get(position).getId();
				updateStageList(mContext, oppoStageInfo, oppoId, listener, String.valueOf(Id), employeeId);
			}
		});
		mDialog.show();
	}

	/**
	 * Confirming sends the literal "oppoWinId" as loseReason. updateStageList recognises that
	 * literal and leaves it out of the request parameters. Cancelling just closes the dialog.
	 */
	public static void selectWin(final Context mContext, final OppoStageInfo oppoStageInfo, final String oppoId,
			final Long employeeId, final OnSelectStageListener listener) {
		final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
		confirmDialog.setCenter(true);
		confirmDialog.setmCancelText(mContext.getResources().getString(R.string.cancel));
		confirmDialog.setMessageText(mContext.getString(R.string.oppo_tip_win));
		confirmDialog.setShowConfirm(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				updateStageList(mContext, oppoStageInfo, oppoId, listener, "oppoWinId", employeeId);
			}
		});
		confirmDialog.show();
	}

	// 更新商机阶段，输单时附带输单原因
	public static RequestResult<Object> updateStageRequestResult;
	/**
	 * Sends stageId, oppoId and the owner id. loseReason is added only when it is non-empty and is
	 * not the win literal, so a plain update (null) and a win send the same three parameters.
	 */
	public static void updateStageList(final Context context, final OppoStageInfo oppoStageInfo, final String oppoId,
			final OnSelectStageListener listListener, final String loseReason,final Long employeeId) {
		if (updateStageRequestResult != null) {
			updateStageRequestResult.cancle();
			updateStageRequestResult = null;
		}
		Utils.showDialog((FragmentActivity) context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("stageId", "" + oppoStageInfo.getId());
		params.put("oppoId", oppoId);
		// 添加一个负责人ID
		params.put("CONSTANT_OWNERID",employeeId+"");
		if (StringUtils.hasLength(loseReason) && !"oppoWinId".equals(loseReason)) {
			params.put("loseReason", loseReason);
		}
		updateStageRequestResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_oppo_update_stage,
				params, new SubRequestCallback<Object>() {
					@Override
					public void success(Object obj) {
						Utils.dismissDialog();
						if (listListener != null) {
							// On success the passed loseReason is stored on the stage object
							// before it is handed back: null for a plain update, the win literal
							// for a win, or the reason id for a loss.
							oppoStageInfo.setLoseReason(loseReason);
							listListener.onComplete(oppoStageInfo);
						}
					}

					@Override
					public void responseError(int errorCode, String message) {
						Utils.dismissDialog();
						if (listListener != null) {
							listListener.onComplete(null);
						}
					}

					@Override
					public void serverFailure(RetrofitError paramRetrofitError) {
						Utils.dismissDialog();
						if (listListener != null) {
							listListener.onComplete(null);
						}
					}
				}, true);
	}

	/**
	 * Copies the list from the adapter when there is one. Without an adapter, the field keeps
	 * whatever an earlier fetch on this instance stored.
	 */
	private void getStageInfoList() {
		if (adapter != null) {
			stageInfoList = adapter.getStageInfosList();
		}
	}
}
