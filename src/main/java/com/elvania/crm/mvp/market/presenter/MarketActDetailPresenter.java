/*
 * Drives the activity detail screen: each request method builds a small string map of parameters
 * and hands it, with an anonymous callback, to either the detail model or the approval model. The
 * callback then pushes the result, a toast or an error state into the view. Deletion is delegated
 * to a list presenter instead of a model. Most requests add their Rx subscription to the composite
 * supplied through addCompositeSubscription, so the owner of that composite can unsubscribe them
 * together.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.Context;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.mvp.market.bean.IsApprovalInfo;
import com.elvania.crm.mvp.market.bean.MarketActDetailInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketActDetailModel;
import com.elvania.crm.mvp.market.model.IMarketApproveModel;
import com.elvania.crm.mvp.market.model.impl.MarketActDetailModelImpl;
import com.elvania.crm.mvp.market.model.impl.MarketApproveModelImpl;
import com.elvania.crm.mvp.market.view.IMarketActDetailView;
import com.elvania.crm.mvp.market.view.activity.MarketActiveDetailActivity;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 活动详情界面处理者
 */
public class MarketActDetailPresenter extends BasePresenterImpl {
	/**
	 * Receives every result and dialog change; its context is also copied into mContext when the
	 * presenter is built.
	 */
	private IMarketActDetailView mDetailView;
	private IMarketActDetailModel mDetailModel;
	private IMarketApproveModel mMarketApproveModel;
	private Context mContext;
	/**
	 * Built with a null view and used only for its delete request in deleteAct.
	 */
	private MarketActiveListPresenter marketActiveListPresenter;

	public MarketActDetailPresenter(IMarketActDetailView mDetailView) {
		this.mDetailView = mDetailView;
		mContext = mDetailView.getContext();

		// The detail model is given this presenter itself, on top of the per-call listeners passed
		// to each request.
		mDetailModel = new MarketActDetailModelImpl(this);
		marketActiveListPresenter = new MarketActiveListPresenter(null);
		mMarketApproveModel = new MarketApproveModelImpl();
	}

	/**
	 * 加载活动详情数据
	 * 
	 * @param url
	 */
	public void loadMarketDetailData(String url) {
		// The url argument becomes the "id" request parameter.
		Map<String, String> map = createParams(url);
		Subscription s = mDetailModel.loadMakretDetailData(new onLoadCompleteListener<MarketActDetailInfo>() {
			@Override
			public void loadComplete(MarketActDetailInfo result) {
				mDetailView.setLoadData(result);
			}
		}, map);
		// Adding to the composite lets its owner unsubscribe this request along with the others.
		mCompositeSubscription.add(s);
	}

	private Map<String, String> createParams(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", url);
		return map;
	}

	/**
	 * 分享到我的联系人
	 * 
	 * @param activityId
	 */
	public void handleShareToFriendReq(long activityId) {
		Map<String, String> map = createShareToFriend(activityId);
		Subscription s = mDetailModel.handleShareToFriendReq(new onLoadCompleteListener<String>() {
			@Override
			public void loadComplete(String result) {
				mDetailView.setShareToFriendData(result);
			}
		}, map);
		mCompositeSubscription.add(s);
	}

	private Map<String, String> createShareToFriend(long activityId) {
		Map map = new HashMap<String, String>();
		// The long is turned into text by concatenation because the map holds strings, e.g. 42
		// becomes "42".
		map.put("activityId", "" + activityId);
		return map;
	}

	public void dismissDialog() {
		mDetailView.dismissDialog();
	}

	/**
	 * 转移负责人
	 * 
	 * @param id
	 * @param currentSelectOwnerId
	 */
	public void transformManager(final long id, final long currentSelectOwnerId) {

		Map<String, String> map = createParamsForTransform(id, currentSelectOwnerId);

		// Both outcomes dismiss the dialog, but only success shows the toast and tells the view
		// the new owner id. This subscription is not added to the composite.
		mDetailModel.transormManager(new onLoadListener<Result>() {
			@Override
			public void loadFail(int errorMsgId, String error) {
				mDetailView.dismissDialog();
			}

			@Override
			public void loadComplete(Result result) {
				mDetailView.dismissDialog();
				Utils.showToast("转移活动负责人成功");
				mDetailView.refreshOwnerId(currentSelectOwnerId);
			}
		}, map);

	}

	private Map<String, String> createParamsForTransform(long id, long currentSelectOwnerId) {
		Map map = new HashMap<String, String>();
		// A single id goes under "ids", e.g. id 7 and owner 3 give ids="7", userId="3" and the
		// constant join="1".
		map.put("ids", "" + id);
		map.put("userId", "" + currentSelectOwnerId);
		map.put("join", "1");
		return map;
	}

	public void deleteAct(final MarketActiveDetailActivity activity, String marketactiveId) {

		// The listener has only a completion callback, so on success the given activity is
		// finished and then the toast is shown; nothing here reacts to a failed delete.
		marketActiveListPresenter.deleteDataReq(new onLoadCompleteListener<Result>() {
			@Override
			public void loadComplete(Result result) {
				activity.finish();
				Utils.showToast("删除成功");
			}
		}, marketactiveId);
	}

	/**
	 * 加载草稿信息
	 * 
	 * @param documentId
	 */
	public void loadEditDocumentInfos(Long documentId) {
		Subscription s = mMarketApproveModel.loadEditDocumentInfos(documentId, new onLoadListener() {

			@Override
			public void loadFail(int errorMsgId, String error) {
				dismissDialog();
				mDetailView.showErrorMessage(error);
			}

			@Override
			public void loadComplete(Object result) {
				// A null result or one that is not a DocumentDetail is dropped without telling the
				// view. A failure dismisses the dialog and shows the server's error text.
				if (result != null && result instanceof DocumentDetail)
					mDetailView.setDocumentData((DocumentDetail) result);
			}
		});
		mCompositeSubscription.add(s);

	}

	/**
	 * 再次提交审批申请
	 * 
	 * @param documentId
	 * @param id
	 * @param approvalVariables
	 * @param drafts
	 * @param instanceId
	 */
	public void submitModifyContractApproveDocument(Long documentId, Long id, String approvalVariables, boolean drafts,
			Long instanceId) {

		Subscription s = mMarketApproveModel.submitModifyContractApproveDocument(documentId, id, approvalVariables,
				drafts, instanceId, new onLoadListener() {

					@Override
					public void loadFail(int errorMsgId, String error) {
						dismissDialog();
						// A failed resubmission goes through requestError, which also switches the
						// view to its error state. A failed first submission only shows a toast.
						requestError(R.string.market_tip_sent_approval_fail);
					}

					@Override
					public void loadComplete(Object result) {
						mDetailView.dismissDialog();
						mDetailView.showToastMsg(R.string.market_tip_modify_approval_success);
					}
				});
		mCompositeSubscription.add(s);

	}

	/**
	 * 提交审批申请
	 * 
	 * @param documentId
	 * @param id
	 * @param approvalVariables
	 * @param drafts
	 * @param userId
	 */
	public void submitContractApproveDocument(Long documentId, Long id, String approvalVariables, boolean drafts,
			Long userId) {

		Subscription s = mMarketApproveModel.submitContractApproveDocument(documentId, id, approvalVariables, drafts,
				userId, new onLoadListener() {

					@Override
					public void loadFail(int errorMsgId, String error) {
						dismissDialog();
						mDetailView.showToastMsg(R.string.market_tip_sent_approval_fail);
					}

					@Override
					public void loadComplete(Object result) {
						dismissDialog();
						mDetailView.showToastMsg(R.string.market_tip_modify_approval_success);
						// Only the first-submission path asks the view to reload its state and
						// info after success.
						mDetailView.refreshStateAndInfoData();
					}
				});
		mCompositeSubscription.add(s);

	}

	/**
	 * Shows the message by resource id, then puts the view into its load-error state.
	 */
	public void requestError(int resId) {
		mDetailView.showErrorMessage(resId);
		mDetailView.loadError();
	}

	/**
	 * 检查是否提交过申请
	 */
	public void checkIsSubmitApproval() {
		Subscription s = mDetailModel.checkIsSubmitApproval(new onLoadListener<IsApprovalInfo>() {

			@Override
			public void loadFail(int errorMsgId, String error) {
				mDetailView.dismissDialog();
			}

			@Override
			public void loadComplete(IsApprovalInfo result) {
				mDetailView.dismissDialog();
				// The approval flag from the result is passed to the view unchanged.
				if (result.isApprove()) {
					mDetailView.setIsNeedApproval(true);

				} else {
					mDetailView.setIsNeedApproval(false);
				}
			}
		});
		mCompositeSubscription.add(s);
	}

	@Override
	public void addCompositeSubscription(CompositeSubscription mCompositeSubscription) {
		this.mCompositeSubscription = mCompositeSubscription;
	}

}
