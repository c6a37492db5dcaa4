/*
 * Shows the approval opinions of one order as a paged pull-to-refresh list and lets the user
 * comment on an opinion through a comment bar that can carry attachments. The order id comes from
 * the fragment arguments in onActivityCreated, and the first server page loads right after.
 * Opinions are fetched page by page from the server through an Rx subscription into a list that
 * the adapter shares. A comment first uploads any attachments, then posts the text with the
 * uploaded file data. The new comment is then stored in the local database, and the list is
 * rebuilt from it. Unsent comment text is saved as a draft per user and opinion, and restored when
 * the bar reopens.
 */
package com.elvania.crm.fragment.approval;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.elvania.crm.IApprovalDynamic;
import com.elvania.crm.IOnFaceChange;
import com.elvania.crm.activity.approval.ApprovalOpinionCreateActivity;
import com.elvania.crm.activity.task.TaskChildrenFragment;
import com.elvania.crm.adapter.approval.ApprovalOpinionAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.DataPageList;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.CommentContent;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.result.customer.CommentResult;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.ApproveOpinionDaoImpl;
import com.elvania.crm.storage.dao.dynamic.CommentContentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.CommentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentFileDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.XCommentBar;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the list's refresh listener, as the opinion callback that the adapter calls, and as the
 * comment bar's attachment listener.
 */
public class ApprovalOpinionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		IApprovalDynamic, XCommentBar.OnAddAttachmentListener {
	private final Logger logger = LoggerFactory.getLogger(ApprovalOpinionFragment.class);
	private CommentDaoImpl commentDao;
	private ApprovalOpinionAdapter adapter;
	private ApproveOpinionDaoImpl approveOpinionDao;
	protected CompositeSubscription mCompositeSubscription;
	private PullToRefreshListView opinionList;
	/**
	 * Page number last reported by the server; a load-more asks for currentPage + 1, and the field
	 * changes only when that response arrives.
	 */
	private int currentPage;
	private int totalPage;
	/**
	 * Request code for the create activity; it must differ from 1007 and 1001, which
	 * onActivityResult also switches on.
	 */
	private static final int NEW_OPINION = 1;
	private IOnFaceChange onFaceChange;
	private XCommentBar xCommentBar;
	EditText mCommentEt;
	private ContentDaoImpl contentDao;
	private ContentFileDaoImpl contentFileDao;
	private CommentContentDaoImpl commentContentDao;
	/**
	 * Opinion the comment bar currently targets; set in showCommentBar and read when posting,
	 * storing or deleting a comment or draft.
	 */
	private String mCurrentDyId;
	private TaskChildrenFragment.OnEditChangeListener onEditChangeListener;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place,
	 * never replaced.
	 */
	private List<ApproveOpinion> opinions = new ArrayList<>();
	private Long orderId;
	/**
	 * Set from the photo picker result and used when picked images are compressed for upload.
	 */
	private Common.ImageCompressibility compressibility;
	private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;
	private RequestResult<PageList<ApproveOpinion>> pageListRequestResult;
	private RequestResult<CommentResult> commentResultRequestResult;

	public void setOnEditChangeListener(TaskChildrenFragment.OnEditChangeListener onEditChangeListener) {
		this.onEditChangeListener = onEditChangeListener;
	}
	public void setOnFaceChange(IOnFaceChange onFaceChange) {
		this.onFaceChange = onFaceChange;
	}
	/**
	 * putLong unboxes orderId, so passing null throws a NullPointerException here.
	 */
	public static ApprovalOpinionFragment newInstance(Long orderId) {
		ApprovalOpinionFragment approvalDynamicFragment = new ApprovalOpinionFragment();
		Bundle args = new Bundle();
		args.putLong("orderId", orderId);
		approvalDynamicFragment.setArguments(args);
		return approvalDynamicFragment;
	}

	/**
	 * The result comes back to onActivityResult under NEW_OPINION, which refreshes the list.
	 */
	public void newOpinion() {
		Intent intent = new Intent(getActivity(), ApprovalOpinionCreateActivity.class);
		intent.putExtra("orderId", orderId);
		startActivityForResult(intent, NEW_OPINION);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.approval_opinion, null);
		findView(view);
		setListener();
		return view;
	}
	private void findView(View view) {
		opinionList = (PullToRefreshListView) view.findViewById(R.id.opinion_list);
		opinionList.setDefaultEmptyView();
		xCommentBar = (XCommentBar) view.findViewById(R.id.ll_comment_bar);
		xCommentBar.initData(this);
		mCommentEt = xCommentBar.getmCommentEt();
		xCommentBar.HideAtView();
	}
	private void setListener() {
		opinionList.setOnRefreshListener(this);
		// Tapping the error view retries from the first page.
		opinionList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			@Override
			public void onErrorViewClick(BaseEmptyView baseEmptyView) {
				loadData(true);
			}
		});
		xCommentBar.setOnAddAttachListener(this);
		// The face listener is read here once, so setOnFaceChange must be called before the view
		// is created to reach the bar.
		xCommentBar.setOnFaceChange(onFaceChange);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before loadData, which adds each subscription to it; onDestroy clears it.
		mCompositeSubscription = new CompositeSubscription();
		Bundle arguments = getArguments();
		// Bundle.getLong yields 0 when the key is absent.
		orderId = arguments.getLong("orderId");
		System.err.println("orderId ++" + orderId);
		loadData(true);
	}
	/**
	 * Reloads opinions from the local database. When none exist, it falls back to the first server
	 * page. Only pull-down is enabled, because local data carries no page count.
	 */
	public void loadLocalData() {
		try {
			opinions.clear();
			initDaos();
			List<ApproveOpinion> apOps = approveOpinionDao.getAllDataByOrderId(orderId, contentDao, commentDao, contentFileDao);
			if (apOps != null && apOps.size() > 0) {
				opinions.addAll(apOps);
				opinionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				setData();
			} else {
				loadData(true);
			}
		} catch (SQLException e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

	private void initDaos() throws SQLException {
		DBHelper helper = DBHelper.getInstance();
		approveOpinionDao = (ApproveOpinionDaoImpl) helper.getDao(ApproveOpinion.class);
		contentDao = (ContentDaoImpl) helper.getDao(DynamicContent.class);
		commentDao = (CommentDaoImpl) helper.getDao(Comment.class);
		contentFileDao = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
		commentContentDao = (CommentContentDaoImpl) helper.getDao(CommentContent.class);
	}
	private void loadData(final boolean isCreate) {
		Map<String, Object> map = new HashMap<>();
		// A fresh load resets to page 1; a load-more leaves currentPage unchanged until the server
		// answers, so a failed load-more does not skip a page.
		if (isCreate) {
			currentPage = 1;
			map.put("currentPage", String.valueOf(currentPage));
		} else {
			map.put("currentPage", String.valueOf(currentPage + 1));
		}
		Subscription subscription = ApprovalApiWrapper
				.getInstance()
				.getDocumentDynamic(orderId, map)
				.subscribe(new Subscriber<DataPageList<ApproveOpinion>>() {
					
					@Override
					public void onStart() {
						super.onStart();
						opinionList.showLoading(null);
					}
					
					@Override
					public void onError(Throwable e) {
						opinionList.onRefreshComplete();
						opinionList.showError(null);
					}
					
					@Override
					public void onCompleted() {
						
					}
					
					@Override
					public void onNext(DataPageList<ApproveOpinion> pageList) {
						// Clearing only on a first-page load makes a refresh replace the list
						// while a load-more appends to it.
						if (isCreate) {
							opinions.clear();
						}
						List<ApproveOpinion> items = pageList.getItems();
						if (items != null && items.size() != 0) {
							opinions.addAll(items);
						}
						currentPage = pageList.getCurrentPage();
						totalPage = pageList.getTotalPages();
						setData();
						opinionList.onRefreshComplete(true);
						opinionList.showEmpty(null);
						// For example, page 2 of 5 gives BOTH so the user can pull up for page 3,
						// while page 5 of 5 allows only pull-down.
						PullToRefreshBase.Mode mode = (currentPage < totalPage ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
						opinionList.setMode(mode);
					}
				});
		mCompositeSubscription.add(subscription);
	}
	private void saveOrUpdateData(List<ApproveOpinion> apOps) {
		for (ApproveOpinion approveOpinion : apOps) {
			approveOpinionDao.saveData(approveOpinion, contentDao, commentDao, contentFileDao);
		}
	}

	/**
	 * The adapter is built once over opinions; later calls pass the same list again and notify it.
	 */
	private void setData() {
		if (adapter == null) {
			adapter = new ApprovalOpinionAdapter(this, opinions);
			opinionList.setAdapter(adapter);
		} else {
			adapter.setItems(opinions);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void showCommentBar(ApproveOpinion dynamic) {
		// DAOs are created lazily; if that fails the bar is not shown at all.
		if (commentContentDao == null) {
			try {
				initDaos();
			} catch (Exception e) {
				logger.error("Exception: " + Utils.getStackTrace(e));
				return;
			}
		}
		if (onEditChangeListener != null) {
			onEditChangeListener.beforeEdit();
		}
		xCommentBar.setVisibility(View.VISIBLE);
		mCurrentDyId = dynamic.getId();
		xCommentBar.hideFace();
		mCommentEt.requestFocus();
		// The keyboard is shown 100 ms after the focus request rather than at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ViewHelper.showKeyboard(mCommentEt);
			}
		}, 100);
		// Restores this user's draft for the opinion; the true flag matches setComment(true) on
		// save and the true on delete.
		String content = commentContentDao.getContentByUserId(DataUtils.getUserId(), mCurrentDyId,
				true);
		mCommentEt.setText(content);
		// Any touch on the list hides the bar and keeps the draft; returning false lets the list
		// still scroll.
		opinionList.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCommentBar(true);
				return false;
			}
		});
	}
	public void hideCommentBar(boolean isSaveComment) {
		// Returns early once the fragment is detached, since the keyboard call needs an activity.
		if(getActivity() == null) return ;
		xCommentBar.hideFace();
		xCommentBar.removeAllAttach();
		xCommentBar.setVisibility(View.GONE);
		ViewHelper.retractKeyboard(getActivity());
		// The touch listener is removed so later touches do not hide the bar again.
		opinionList.getRefreshableView().setOnTouchListener(null);
		if (onEditChangeListener != null) {
			onEditChangeListener.afterCancelEdit();
		}
		
		// 保存未发送的评论内容
		if (isSaveComment) {
			saveCommentContent();
		}
	}
	/**
	 * Runs off the main thread; the text and opinion id are read before the thread is started.
	 */
	private void saveCommentContent() {
		final String content = mCommentEt.getText().toString();
		final String dyId = mCurrentDyId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				CommentContent dyContent = new CommentContent();
				dyContent.setContent(content);
				dyContent.setDynamicId(dyId);
				dyContent.setUserId(DataUtils.getUserId());
				dyContent.setComment(true);
				// The draft is stored with the user id, opinion id and comment flag that
				// getContentByUserId and deleteCommentContent also use.
				commentContentDao.saveOrUpdate(dyContent);
			}
		}).start();
	}
	/**
	 * Drops the stored draft after a post, so an old text is not restored next time; the id is
	 * captured before the thread starts.
	 */
	private void deleteCommentContent() {
		final String dyId = mCurrentDyId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				commentContentDao.deleteCommentContent(dyId, DataUtils.getUserId(), true);
			}
		}).start();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 未成功返回
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		// 选择附件
		case 1007:
			// Only a result that carries data is handled.
			if (data != null) {
				handleChooseFile(data);
			}
			break;
		// 选择拍照或相册
		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				List<String> uris = (List<String>) data.getSerializableExtra("uris");
				if (uris != null && uris.size() > 0) {
					// The picker's compressibility is kept only when at least one uri comes back.
					compressibility = (Common.ImageCompressibility) data
							.getSerializableExtra("compressibility");
					handlePickPhoto(uris);

				}
			}
			break;
		case NEW_OPINION:
			if (opinionList != null) {
				// Sets the list refreshing 250 ms later; opinionList is null when the view was
				// never created.
				opinionList.postDelayed(new Runnable() {

					@Override
					public void run() {
						opinionList.setRefreshing(true);
					}
				}, 250);
			}
			break;
		default:
			break;
		}
	}
	private void handlePickPhoto(List<String> filePaths) {
		xCommentBar.setCompressibility(compressibility);
		for (String str : filePaths) {
			if (TextUtils.isEmpty(str))
				continue;
			str = str.replace("file://", "");
			xCommentBar.addAttachData(str, true);
		}
		xCommentBar.showAttachments();
	}
	/**
	 * 获取选择文件后的文件路径，并显示在评论区
	 * 
	 * @param data
	 */
	private void handleChooseFile(Intent data) {
		// Does nothing unless the extras hold "filePath"; an empty path shows a not-found toast
		// instead.
		if (data.getExtras() != null && data.getExtras().containsKey("filePath")) {
			String filePath = data.getExtras().getString("filePath");
			if (!TextUtils.isEmpty(filePath)) {
				xCommentBar.addAttachData(filePath, false);
				xCommentBar.showAttachments();
			} else {
				Utils.showToast(R.string.im_file_notfound);
			}
		}
	}
	/**
	 * Status 0 compresses each file as an image and records its MIME type and size in pixels; any
	 * other status uploads the raw file with a MIME type taken from the file. onCommitComment
	 * passes 1.
	 */
	public void uploadAttachment(List<MailAttachment> attachs, int status) {

		List<FileUpload> files = new ArrayList<FileUpload>();
		for (MailAttachment attachInfo : attachs) {
			FileUpload fileUpload = new FileUpload();
			File upload = null;
			String filePath = attachInfo.getFilePath();
			// Attachments without a path are left out of the upload.
			if (StringUtils.hasLength(filePath)) {
				if (status == 0) {
					upload = ImageUtil.compressImagePixels(attachInfo.getFilePath(), compressibility);
					fileUpload.setIsImageType(true);
					BitmapFactory.Options options = ImageUtil.getImageOptions(attachInfo.getFilePath(), compressibility);
					fileUpload.setMime(options.outMimeType);
					fileUpload.setWidth(options.outWidth);
					fileUpload.setHeight(options.outHeight);
				} else {
					upload = new File(filePath);
					fileUpload.setIsImageType(false);
					fileUpload.setMime(FileUtils.getMimeType(upload));
				}
				fileUpload.setFileAccessType("open");
				fileUpload.setItemType("Approve");
				fileUpload.setFile(upload);
				files.add(fileUpload);
			}
		}
		if (files.size() > 0) {
			// Cancels an upload still in flight, so only one runs at a time.
			if (fileUploadedListRequestResult != null) {
				fileUploadedListRequestResult.cancle();
				fileUploadedListRequestResult = null;
			}
			fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload(files, null, new QiniuUploadListener() {
				
				@Override
				public void onSucess(List<FileUploaded> list) {
					// Files were uploaded: post the comment with them. An empty list drops the
					// draft, closes the bar and reports failure.
					if (list != null && list.size() > 0) {
						comment(list);
					} else {
						deleteCommentContent();
						hideCommentBar(false);
						Utils.dismissDialog();
						Utils.showToast(R.string.approval_upload_attach_fail);
					}
				}
				
				@Override
				public void onError() {
					Utils.dismissDialog();
					Utils.showToast(R.string.approval_upload_attach_fail);
				}
			}, false);
		}

	}
	/**
	 * 
	 * 进行评论
	 * 
	 * @param list
	 */
	public void comment(List<FileUploaded> list) {
		Utils.showDialog(getActivity());
		if (commentResultRequestResult != null) {
			commentResultRequestResult.cancle();
			commentResultRequestResult = null;		
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("dyId", mCurrentDyId);
		// With no files, only dyId and content are sent.
		if (list != null && list.size() > 0) {
			StringBuffer fileChannelList = new StringBuffer();
			StringBuffer itemTypeList = new StringBuffer();
			StringBuffer fileKeyList = new StringBuffer();
			StringBuffer fileNameList = new StringBuffer();	
			StringBuffer fileSizeList = new StringBuffer();		
			StringBuffer fileUrls = new StringBuffer();
			int i = 1;
			for (FileUploaded f : list) {
				QiniuUploadResult qr = f.getQiniuUploadResult();
				if(qr == null) continue;
				// i counts entries already added, so a comma goes before the second and each later
				// entry only.
				if (i > 1) {
					fileChannelList.append(",");
					itemTypeList.append(",");
					fileKeyList.append(",");
					fileNameList.append(",");
					fileSizeList.append(",");
					fileUrls.append(",");
				}
				fileUrls.append(f.getUrl());
				fileChannelList.append(qr.getFileAccessType());
				itemTypeList.append(qr.getItemType());
				fileKeyList.append(qr.getKey());
				fileNameList.append(qr.getName());
				fileSizeList.append(qr.getSize());
				i++;
			}
			map.put("fileAccessTypeList", fileChannelList.toString());
			map.put("itemTypeList", itemTypeList.toString());
			map.put("fileKeyList", fileKeyList.toString());
			map.put("fileNameList", fileNameList.toString());
			map.put("fileSizeList", fileSizeList.toString());
			map.put("fileUrls", fileUrls.toString());
			// storeType is sent only together with file data.
			map.put("storeType", String.valueOf(1));
		}

		map.put("content", xCommentBar.getmCommentEtContent());
		// On success the draft is deleted and the bar closed without saving. A comment is added
		// locally only when the server returns an id.
		commentResultRequestResult = HttpRequestProxy.getInstance().request(CommentResult.class,
				R.string.action_add_comment, map, new SubRequestCallback<CommentResult>() {
					@Override
					public void success(CommentResult res) {
						deleteCommentContent();
						hideCommentBar(false);
						if (null != res && !TextUtils.isEmpty(res.getId())) {
							Utils.showToast(R.string.customer_comment_success);
							addComment(res);
						}
						Utils.dismissDialog();
					}

					// Server or network errors only close the progress dialog; the bar and its
					// text remain.
					@Override
					public void responseError(int code, String message) {
						Utils.dismissDialog();

					}

					@Override
					public void serverFailure(RetrofitError e) {
						Utils.dismissDialog();
					}
				}, new Boolean[] { true });
	}
	/**
	 * 添加评论
	 * 
	 * @param result
	 */
	private void addComment(CommentResult result) {
		Comment comment = new Comment();
		comment.setId(result.getId());
		comment.setOpinionId(mCurrentDyId);
		comment.setOrderId(orderId);
		comment.setCreateDate(result.getCreateDate());
		comment.setIndex(result.getIndex());
		comment.setCreateBy(result.getCreateBy());
		DynamicContent dc = result.getContent();
		if (dc != null) {
			comment.setContent(dc);
			dc.setOpinionId(result.getId());
			dc.setOrderId(orderId);
			contentDao.saveData(dc);
			List<ContentFile> files = dc.getFileList();
			if (files != null && files.size() > 0) {
				for (ContentFile contentFile : files) {
					contentFile.setOpinionId(result.getId());
					contentFile.setOrderId(orderId);
					contentFileDao.saveData(contentFile);
				}
			}
		}
		commentDao.saveData(comment);
		loadLocalData();
	}
	@Override
	public void removeDynamicComment(Comment comment) {
		// Finds the opinion owning the comment and removes it from that opinion's list by equals;
		// the search stops at the first match.
		for (ApproveOpinion dynamic : opinions) {
			if (dynamic.getId().equals(comment.getOpinionId())) {
				List<Comment> comments = dynamic.getCommentList();
				if (comments != null) {
					comments.remove(comment);
				}
				break;
			}
		}
		setData();
	}
	@Override
	public void onCommitComment() {
		if (getActivity() != null) {
			Utils.showDialog(getActivity());
		}
		List<MailAttachment> attachs = xCommentBar.getmAttachments();
		if (attachs != null && attachs.size() > 0) {
			uploadAttachment(attachs, 1);
		} else {
			comment(null);
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}
	@Override
	public void onDestroy() {
		if (fileUploadedListRequestResult != null) {
			fileUploadedListRequestResult.cancle();
			fileUploadedListRequestResult = null;
		}
		if (pageListRequestResult != null) {
			pageListRequestResult.cancle();
			pageListRequestResult = null;
		}
		if (commentResultRequestResult != null) {
			commentResultRequestResult.cancle();
			commentResultRequestResult = null;
		}
		if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
			mCompositeSubscription.clear();
		}
		super.onDestroy();
	}
}
