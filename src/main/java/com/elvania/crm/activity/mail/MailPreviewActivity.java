/*
 * Shows one mail message and the actions a user can take on it. The preview is read first from the
 * local database by dataId. If no cached row exists, it is fetched from the server, saved locally,
 * and its HTML body is fetched in a second request. The header, recipients and body sit in a
 * ListView header, and the attachments fill the rows below it. Previous and next move through the
 * MailItem list passed in the intent, tracked by position. Each action runs an AsyncTask against
 * HttpRequestProxy and, on success, writes the result into the local DAOs, so dataId, folderId and
 * position are state the whole screen shares.
 */
package com.elvania.crm.activity.mail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.DialogItemTAdapter;
import com.elvania.crm.adapter.mail.MailAttachmentAdapter;
import com.elvania.crm.adapter.mail.MailPreviewAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Menu;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailPreviewInfo;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailAttachmentDaoImpl;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.task.DownloadTask;
import com.elvania.crm.task.MailSendTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.NoScrollListView;
import com.elvania.crm.widget.XWebView;
import com.elvania.crm.widget.XWebViewClient;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * One activity-wide click listener handles the header links and the bottom bar buttons by
 * switching on the clicked view id in onClick.
 */
public class MailPreviewActivity extends CommonActivity implements View.OnClickListener {

	private final Logger logger = LoggerFactory.getLogger(MailPreviewActivity.class);

	private Long userId;
	private Long employeeId;
	private Long dataId;
	/**
	 * Server-side mail identifier, distinct from the local dataId. The body request and the mail
	 * log screen use it, and a server load overwrites it.
	 */
	private String emailId;
	private Long emailAccountId;
	/**
	 * How many times the sent mail was opened. The More menu offers the log entry only for Sent
	 * box mail with a count of at least 1.
	 */
	private int openedCount;
	/**
	 * Index of the shown mail in mMailItems. It drives the previous/next bounds checks and the
	 * visibility of the arrows.
	 */
	private int position;

	private final int MSG_LOAD_DATA_SUCCESS = 0x001;

	private MailPreviewDaoImpl mailPreviewDao;
	private MailItemDaoImpl mailItemDao;
	private MailUnreadCountDaoImpl mailUnreadCountDao;
	private MailAttachmentDaoImpl annexDao;
	/**
	 * Last successful server result, kept after a remote load.
	 */
	private MailPreviewInfo mResult;
	private Long folderId;
	private String emailOutState;
	private String emailSubject;
	private String senderName;
	private String senderEmail;

	private Long sendingDate;
	/**
	 * Whether the sender asked for a read receipt. It is set from each shown preview and chooses
	 * the receipt path at the end of showData.
	 */
	private boolean needReceipt;
	/**
	 * Local idea of the read state. It starts true and changes only after a successful mark
	 * request. Delete and move use it to adjust unread counts, and the More menu uses it to offer
	 * the opposite mark.
	 */
	private boolean isRead = true;
	private boolean sentLater;
	/**
	 * Mail list handed over by the caller for previous/next navigation. Its size is cached in
	 * mMailItemsCount, which stays 0 when the list is missing or empty.
	 */
	private ArrayList<MailItem> mMailItems = new ArrayList<MailItem>();
	private int mMailItemsCount;
	/**
	 * Current flag value. An empty value or "0" means unflagged, and it is updated after a
	 * successful flag request.
	 */
	private String flagTag;

	/**
	 * True from the moment server data is saved until the WebView reports the page finished, or
	 * until content is empty. While set, previous/next requests are ignored.
	 */
	private boolean isLoadWebView = false;
	private String folderName;
	private String module;

	private TextView recevier, sender, time, subject, annexNums, tvShowDetail, tvHideDetail,
			sender_name;
	/** 添加的附件适配器 */
	private MailAttachmentAdapter annexAdapter;
	private LinearLayout rlReceiver, rlCC, rlBCC, llAttach, rlHideDetails, rlShowDetails,
			detailsArea, llBottomBar, llPreview;
	/** 采用listView方式展示收件人 */
	private NoScrollListView receiverListView, ccListView, bccListView;
	/** 展示或隐藏邮件详情区域布局 */
	private LinearLayout showDetailsTextParent;
	/**
	 * Recipient lists backing the To, CC and BCC adapters. showData clears and refills them, and
	 * addRecipientsOnUiThread tells them apart by object identity, so they must not be replaced
	 * with new instances.
	 */
	private List<Recipient> fromAddresses = new ArrayList<Recipient>();
	private List<Recipient> toAddresses = new ArrayList<Recipient>();
	private List<Recipient> ccAddresses = new ArrayList<Recipient>();
	private List<Recipient> bccAddresses = new ArrayList<Recipient>();

	/**
	 * Direction of the current load: 1 for the first open, 2 for previous, 3 for next. The receipt
	 * prompt in showData is shown only for 2 and 3.
	 */
	private int requestType = 1;
	/**
	 * Request type of the last remote load. It is kept so onRestart can repeat a load that onStop
	 * cancelled, as flagged by remoteLoadInterrupted.
	 */
	private int remoteRequestType;
	private boolean remoteLoadInterrupted;
	private View btnFlag;
	private View btnEdit;
	private View btnDelete;
	private View btnBack;
	private View btnReSend;
	private View btnMore;
	private ListView listView;

	/**
	 * Each task is held so that starting it again cancels the previous run and onStop can cancel
	 * whatever is still pending.
	 */
	private AsyncTask<Void, Void, LocalTaskResult> localDataTask;
	private AsyncTask<Void, Void, MailPreviewInfo> remoteDataTask;
	private AsyncTask<Void, Void, String> contentDataTask;
	private AsyncTask<Void, Void, String> updateReadNoReceipTask;
	private AsyncTask<Void, Void, Integer> markReadTagsTask;
	private AsyncTask<Void, Void, Integer> deleteMailTask;
	private AsyncTask<Void, Void, Integer> updateFlagTask;

	/** 邮件内容 */
	private XWebView webView;
	private final Gson gson = new Gson();
	/**
	 * Pixel height last applied to the WebView, computed by resize or resetWebViewHeight.
	 */
	private int webviewHight = 0;

	boolean change = false;

	public MailPreviewActivity() {
	}

	/**
	 * getDiffBox must run before loadLocalData, because it sets dataId and the navigation state
	 * that the local read and showData depend on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folderName = getIntent().getStringExtra("folderName");
		setTvLeft(folderName, R.mipmap.common_back);
		setTvRightLastDraw(R.mipmap.icon_arrow_up);
		setTvRightNext(0, R.mipmap.icon_arrow_down);
		this.getTopbarTitle().setVisibility(View.GONE);
		getDiffBox();
		loadLocalData();
	}

	/**
	 * Finds the list and builds its header, which also assigns folderId and the bottom bar buttons
	 * used by getDiffBox and setListener.
	 */
	@Override
	protected void findView() {
		super.findView();
		listView = (ListView) findViewById(R.id.mail_preview_listview);
		initHeadView();
	}
	
	/**
	 * Header view currently attached to the list, kept so initHeadView can remove it before
	 * inflating a new one.
	 */
	View headLayout;

	/**
	 * Inflates a fresh header on every call, including each previous/next navigation, so all
	 * header view fields point at the new views. Bottom bar buttons come from the activity layout
	 * instead of the header.
	 */
	private void initHeadView() {
		// Drops the old header first so navigation does not stack several headers on top of the
		// list.
		if(listView!=null && headLayout!=null){
			if(listView.getHeaderViewsCount()>0){
				listView.removeHeaderView(headLayout);
			}
		}
		headLayout = View.inflate(this, R.layout.mail_preview_head_layout, null);
		recevier = (TextView) headLayout.findViewById(R.id.tv_recevier_name);
		subject = (TextView) headLayout.findViewById(R.id.mp_send_subject);
		sender = (TextView) headLayout.findViewById(R.id.mp_text_sender);
		time = (TextView) headLayout.findViewById(R.id.mp_text_time);
		annexNums = (TextView) headLayout.findViewById(R.id.mp_text_annex_num);
		webView = (XWebView) headLayout.findViewById(R.id.mp_context);
		webView.setActivity(this);
		llAttach = (LinearLayout) headLayout.findViewById(R.id.ll_attach);

		btnFlag = findViewById(R.id.mp_img_flag);
		btnDelete = findViewById(R.id.mp_img_delete);
		btnBack = findViewById(R.id.mp_img_back);
		btnReSend = findViewById(R.id.mp_img_send);
		btnMore = findViewById(R.id.mp_img_more);
		rlReceiver = (LinearLayout) headLayout.findViewById(R.id.rl_mp_receiver);
		rlCC = (LinearLayout) headLayout.findViewById(R.id.rl_mp_cc);
		rlBCC = (LinearLayout) headLayout.findViewById(R.id.rl_mp_bcc);

		// 根据文件夹显示编辑按钮
		btnEdit = findViewById(R.id.mail_preview_bottom_edit);
		sender_name = (TextView) headLayout.findViewById(R.id.mp_sender_name);
		detailsArea = (LinearLayout) headLayout.findViewById(R.id.mp_details_area);
		showDetailsTextParent = (LinearLayout) headLayout.findViewById(R.id.mp_show_details_text_parent);
		tvShowDetail = (TextView) headLayout.findViewById(R.id.tv_show_details);
		tvHideDetail = (TextView) headLayout.findViewById(R.id.tv_hide_details);
		receiverListView = (NoScrollListView) headLayout.findViewById(R.id.mp_lv_receiver);
		ccListView = (NoScrollListView) headLayout.findViewById(R.id.mp_lv_cc);
		bccListView = (NoScrollListView) headLayout.findViewById(R.id.mp_lv_bcc);
		// folderId defaults to 1 when the caller passes none. Later code compares it against the
		// MailFolder values to choose buttons and menu entries.
		folderId = getIntent().getLongExtra("folderId", 1L);
		llBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		llPreview = (LinearLayout)headLayout.findViewById(R.id.ll_preview);
		// The header is added before setAdapter, and the attachment adapter starts with no items
		// until setAttachment fills it.
		listView.addHeaderView(headLayout);
		annexAdapter = new MailAttachmentAdapter(null, this);
		listView.setAdapter(annexAdapter);
		
		tvShowDetail.setOnClickListener(this);
		tvHideDetail.setOnClickListener(this);
		llAttach.setOnClickListener(this);
	}

	/**
	 * The buttons set here come from initHeadView, so it needs findView to have run first.
	 */
	@Override
	protected void setListener() {
		super.setListener();
		btnFlag.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnReSend.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	}

	/**
	 * Returns RESULT_OK so the caller can refresh its list, then closes with the left-to-right
	 * slide animation.
	 */
	@Override
	public void onTvLeftClick() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.act_in_lefttoright, R.anim.act_out_lefttoright);
	}

	/**
	 * With 5 items and position 4, position + 1 is 5, which is at least the count, so a toast is
	 * shown and nothing loads.
	 */
	@Override
	public void onTvRightNextClick() {
		if (position + 1 >= mMailItemsCount) {
			showToast("没有下一封邮件的数据了");
			return;
		}
		getLastOrNextDataId(3);
	}

	/**
	 * Previous has no check of its own; getLastOrNextDataId silently ignores an index below 0.
	 */
	@Override
	protected void onTvRightLastClick() {
		getLastOrNextDataId(2);
	}

	/**
	 * The parameter is the direction code (2 previous, 3 next), not an index. When a local preview
	 * exists, position moves here. Otherwise loadData moves it by one after the server answers.
	 */
	private void getLastOrNextDataId(int position) {
		// Stored before the loading guard, so the direction is updated even when the move is then
		// ignored.
		requestType = position;
		if (isLoadWebView) {
			return;
		}
		hideDetails();
		// From position 3, direction 2 targets index 2 and direction 3 targets index 4.
		int to = requestType == 2 ? MailPreviewActivity.this.position - 1
				: MailPreviewActivity.this.position + 1;
		hideDetails();
		if (to < 0 || to >= mMailItemsCount) {
			return;
		}
		MailItem mailItem = mMailItems.get(to);
		if (mailItem == null) {
			return;
		}
		// A list entry without dataId cannot be opened, so it is reported with the same toast as
		// reaching the end.
		Long dataId = mailItem.getDataId();
		if (dataId == null) {
			showToast("没有下一封邮件的数据了");
		} else {
			// dataId, emailId and openedCount switch to the target mail before any load, because
			// the tasks and DAO calls below read these fields.
			this.dataId = dataId;
			this.emailId = mailItem.getEmailId();
			this.openedCount = mailItem.getOpenedCount();
			// Rebuilds the header so stale recipients, body and attachments from the previous mail
			// are discarded.
			initHeadView();
			// These DAO reads run on the UI thread, unlike loadLocalData, which reads the same
			// data in a background task.
			MailPreview mailPreview = mailPreviewDao.getDataById(this.dataId);
			// 从本地读取附件信息
			List<MailAttachment> mailAttachments = annexDao.getAttachById(this.dataId);
			if (mailPreview != null) {
				this.position = to;
				showData(mailPreview, mailAttachments, true);
			} else {
				// With no cached preview, the target is fetched remotely, and the direction is
				// passed so onPostExecute can move position by one.
				loadData(requestType);
			}
		}

	}

	/**
	 * Back with a repeat count of 0 sets RESULT_OK and finishes, yet the event is still passed to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.act_in_lefttoright, R.anim.act_out_lefttoright);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only RESULT_OK replies are handled, and each request code matches a screen started from
	 * here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 2001 is the request code used by toMailSendActivity, so a successful reply, forward
			// or edit also closes this preview.
			case 2001:
				setResult(RESULT_OK);
				finish();
				break;
			case MailConstant.ACTION_PREVIEW_MOVE_EMAIL:// 邮件移动到那个文件夹
				if (data != null) {
					// A missing folderId extra falls back to the Inbox value before the move is
					// applied.
					Long targetFolderId = data.getLongExtra("folderId",
							MailConstant.MailFolder.INBOX.getValue());
					if (targetFolderId != null) {
						moveToEmailFolder(targetFolderId);
					}
				}
				break;
			// The returned intent is handed unchanged to DownloadTask, which starts the attachment
			// download.
			case MailConstant.ACTION_ATTACH_DOWN:
				logger.info("附件下载");
				showAttachDownloadDialog(data);
				break;
			default:
				break;
			}
		}
	}

	private void showAttachDownloadDialog(Intent data) {
		DownloadTask down = new DownloadTask(data, this);
		down.execute();
	}

	/**
	 * Reads identity and navigation state from the intent and sets the bottom bar for the folder.
	 * It needs folderId and the buttons from initHeadView. Drafts hide the reply button and show
	 * edit, and Outbox shows resend.
	 */
	private void getDiffBox() {
		userId = DataUtils.getUserId();
		employeeId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);
		Intent intent = getIntent();
		// A missing dataId becomes 0, and loadLocalData then looks that id up.
		dataId = intent.getLongExtra("dataId", 0);
		emailId = intent.getStringExtra("emailId");

		openedCount = intent.getIntExtra("openedCount", 0);
		mMailItems = (ArrayList<MailItem>) intent
				.getSerializableExtra("mailItems");
		// When the list is null or empty, mMailItemsCount stays 0, so setButtonEnabled hides both
		// arrows.
		if (mMailItems != null && mMailItems.size() > 0) {
			mMailItemsCount = mMailItems.size();
		}
		flagTag = intent.getStringExtra("isFlag");
		position = intent.getIntExtra("position", 0);
		module = intent.getStringExtra("module");
		if (folderId == MailConstant.MailFolder.DRAFTS.getValue()) {
			btnBack.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
		} else if (folderId == MailConstant.MailFolder.OUTBOX.getValue()) {
			btnReSend.setVisibility(View.VISIBLE);
		}
	}

	private void loadLocalData() {
		try {
			logger.info("进入loadLocalData方法");
			// All four DAOs are assigned here and used by every later load and action. If getDao
			// throws, they stay null and no load is started.
			DBHelper helper = DBHelper.getInstance();
			mailPreviewDao = (MailPreviewDaoImpl) helper.getDao(MailPreview.class);
			mailItemDao = (MailItemDaoImpl) helper.getDao(MailItem.class);
			mailUnreadCountDao = (MailUnreadCountDaoImpl) helper.getDao(MailUnreadCount.class);
			annexDao = (MailAttachmentDaoImpl) helper.getDao(MailAttachment.class);
			if (localDataTask != null) {
				localDataTask.cancel(true);
			}
			localDataTask = new AsyncTask<Void, Void, LocalTaskResult>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected LocalTaskResult doInBackground(Void... params) {
					// Preview and attachments are read together off the UI thread and returned as
					// one LocalTaskResult.
					MailPreview mailPreview = mailPreviewDao.getDataById(dataId);
					logger.info("开始获取本地附件dataId：" + String.valueOf(dataId));
					List<MailAttachment> mailAttachments = annexDao.getAttachById(dataId);
					logger.info("loadLocalData 从本地获取的附件" + new Gson().toJson(mailAttachments));
					return new LocalTaskResult(mailPreview, mailAttachments);
				}

				@Override
				protected void onPostExecute(LocalTaskResult localTaskResult) {
					super.onPostExecute(localTaskResult);
					logger.info("进入loadLocalData - onPostExecute方法");
					// A missing local preview falls back to a server load with type 1, the initial
					// open. A cached one is shown with isLocal true, so its attachments are not
					// written back. The cached body is used as is, with no content request.
					if (localTaskResult == null || localTaskResult.mailPreview == null) {
						loadData(1);
					} else {
						logger.info("打印localTaskResult.mailAttachments数据"
								+ localTaskResult.mailAttachments);
						showData(localTaskResult.mailPreview, localTaskResult.mailAttachments, true);
					}

				}

				// The reference is cleared only if it still points at this task, so a newer task
				// started after cancel keeps its slot.
				@Override
				protected void onCancelled() {
					super.onCancelled();
					if (localDataTask == this) {
						localDataTask = null;
					}
				}
			};
			localDataTask.execute();
		} catch (SQLException e) {
			logger.error("cannot get MailPreviewDao or mailItemDao" + Utils.getStackTrace(e));
		}
	}

	/**
	 * Fetches the preview from the server, saves it in the background through loadDataSuccess,
	 * then shows it and requests the body separately. The request type decides how position moves
	 * once data arrives.
	 */
	private void loadData(int requestType) {
		// Remembered so onRestart can repeat this exact load after onStop cancels it.
		remoteRequestType = requestType;
		if (remoteDataTask != null) {
			remoteDataTask.cancel(true);
		}
		remoteDataTask = new AsyncTask<Void, Void, MailPreviewInfo>() {

			// Request handle kept per task so onCancelled can cancel the underlying HTTP call.
			RequestResult<MailPreviewInfo> mailPreviewInfoRequestResult;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog();
			}

			@Override
			protected MailPreviewInfo doInBackground(Void... params) {
				MailPreviewInfo result = null;
				if (mailPreviewInfoRequestResult != null) {
					mailPreviewInfoRequestResult.cancle();
					mailPreviewInfoRequestResult = null;
				}
				// Owner id is added only when known, and dataId identifies the mail on the server.
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("dataId", String.valueOf(dataId));
				if (employeeId != null) {
					paramMap.put("CONSTANT_OWNERID", employeeId + "");
				}
				paramMap.put("dataId", String.valueOf(dataId));
				mailPreviewInfoRequestResult = HttpRequestProxy.getInstance().request(
						MailPreviewInfo.class, R.string.act_mail_view_normal_email, paramMap, null,
						true);
				try {
					if (mailPreviewInfoRequestResult != null) {
						result = mailPreviewInfoRequestResult.getResultData();
						if (result != null) {
							// Runs on the background thread. loadDataSuccess replaces the local
							// row and sets isLoadWebView before the UI shows anything.
							loadDataSuccess(result);
						}
					}
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
				return result;
			}

			@Override
			protected void onPostExecute(MailPreviewInfo result) {
				super.onPostExecute(result);
				logger.info("loaddata-onPostExecute");
				if (result != null) {
					// Clears attachment rows from the previous mail before the new ones are set.
					if(annexAdapter!=null){
						annexAdapter.clear();
					}
					// Position moves only when data actually arrived. A failed navigation load
					// leaves the index as it was.
					if (requestType == 2) {
						position--;
					} else if (requestType == 3) {
						position++;
					}
					logger.info("从服务器获取的附件："+new Gson().toJson(result.getAttachments()));
					// isLocal false makes setAttachment replace the stored attachments for this
					// dataId with the server list.
					showData(result.getEmail(), result.getAttachments(), false);
					mResult = result;
					if (mResult.getEmail() != null) {
						// The server emailId replaces the one from the intent because
						// loadContentData sends it.
						emailId = mResult.getEmail().getEmailId();
					}
					// The body comes from a second endpoint, and showData above may first show an
					// empty or cached body.
					loadContentData();
					
				}
				// Runs whether or not data came back, closing the dialog opened in onPreExecute.
				dismissDialog();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (mailPreviewInfoRequestResult != null) {
					mailPreviewInfoRequestResult.cancle();
					mailPreviewInfoRequestResult = null;
				}
				if (remoteDataTask == this) {
					remoteDataTask = null;
				}
			}
		};
		remoteDataTask.execute();

	}

	/**
	 * Fetches the HTML body by emailId and shows it. It also stores the body into the cached
	 * preview so a later local open has the content.
	 */
	private void loadContentData() {
		if (contentDataTask != null) {
			contentDataTask.cancel(true);
		}
		contentDataTask = new AsyncTask<Void, Void, String>() {

			RequestResult<String> contentRequestResult;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				if (contentRequestResult != null) {
					contentRequestResult.cancle();
					contentRequestResult = null;
				}
				Map<String, String> paramMap = new HashMap<String, String>();
				// Uses emailId and the owner id, so it must run after loadData has updated
				// emailId.
				paramMap.put("emailId", emailId);
				paramMap.put("CONSTANT_OWNERID", employeeId + "");
				contentRequestResult = HttpRequestProxy.getInstance().request(String.class,
						R.string.act_display_email_content, paramMap, null, true);
				try {
					if (contentRequestResult != null) {
						result = contentRequestResult.getResultData();
						if (result != null) {
							// The body is written only if a local row exists, which
							// loadDataSuccess creates during the preceding remote load.
							MailPreview mailPreview = mailPreviewDao.getDataById(dataId);
							if (mailPreview != null) {
								mailPreview.setEmailContent(result);
								mailPreviewDao.update(mailPreview);
							}
						}
					}
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null or empty result hides the WebView and clears isLoadWebView.
				showContent(result);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (contentRequestResult != null) {
					contentRequestResult.cancle();
					contentRequestResult = null;
				}
				if (contentDataTask == this) {
					contentDataTask = null;
				}
			}
		};
		contentDataTask.execute();
	}

	/**
	 * Fills the header from a preview, whether from the local DB or the server, then shows body
	 * and attachments and settles read and receipt state. Recipients are parsed from the stored
	 * JSON string fields, which loadDataSuccess fills for server data.
	 */
	private void showData(MailPreview mailPreview, List<MailAttachment> mailAttachments,
			boolean isLocal) {
		emailOutState = mailPreview.getEmailOutState();
		sentLater = mailPreview.isSentLater();
		emailSubject = mailPreview.getEmailSubject();
		subject.setText(emailSubject);
		emailAccountId = mailPreview.getEmailAccountId();
		senderName = mailPreview.getFromName();
		// In Drafts the sender shown is the current user's display name, not the stored from-name.
		if (folderId.longValue() == MailConstant.MailFolder.DRAFTS.getValue()) {
			senderName = DataUtils.getDisplayName();
		}
		sender_name.setText(senderName);
		if (StringUtils.hasLength(mailPreview.getFromAddr())) {
			senderEmail = mailPreview.getFromAddr();
			sender.setText((senderName == null ? "" : senderName).concat("<").concat(mailPreview.getFromAddr()).concat(">"));
		} else {
			sender.setText(senderName);
		}
		// Gson yields null for a null string, so an absent or empty list hides the To row.
		List<Recipient> tempToAddresses = gson.fromJson(mailPreview.getToAddressesStr(),
				new TypeToken<List<Recipient>>() {
				}.getType());
		if (tempToAddresses != null && tempToAddresses.size() > 0) {
			// Names are joined with two trailing spaces each, so Ann and Bob become "Ann  Bob  ".
			StringBuilder sb = new StringBuilder();
			for (Recipient address : tempToAddresses) {
				sb.append(address.getName());
				sb.append("  ");
			}
			recevier.setText(sb.toString());
			toAddresses.clear();
			toAddresses.addAll(tempToAddresses);
			rlReceiver.setVisibility(View.VISIBLE);
			receiverListView.setAdapter(new MailPreviewAdapter(this,toAddresses));
			Utils.setListViewHeightBasedOnChildren(receiverListView);
		} else {
			rlReceiver.setVisibility(View.GONE);
		}

		List<Recipient> tempCcAddresses = gson.fromJson(mailPreview.getCcAddressesStr(),
				new TypeToken<List<Recipient>>() {
				}.getType());
		if (tempCcAddresses != null && tempCcAddresses.size() > 0) {
			ccAddresses.clear();
			ccAddresses.addAll(tempCcAddresses);
			rlCC.setVisibility(View.VISIBLE);
			ccListView.setAdapter(new MailPreviewAdapter(this,ccAddresses));
			Utils.setListViewHeightBasedOnChildren(ccListView);
		} else {
			rlCC.setVisibility(View.GONE);
		}

		List<Recipient> tempBccAddresses = gson.fromJson(mailPreview.getBccAddressesStr(),
				new TypeToken<List<Recipient>>() {
				}.getType());
		if (tempBccAddresses != null && tempBccAddresses.size() > 0) {
			bccAddresses.clear();
			bccAddresses.addAll(tempBccAddresses);
			rlBCC.setVisibility(View.VISIBLE);
			bccListView.setAdapter(new MailPreviewAdapter(this,bccAddresses));
			Utils.setListViewHeightBasedOnChildren(bccListView);
		} else {
			rlBCC.setVisibility(View.GONE);
		}

		// Sending date is epoch milliseconds and is shown only when present.
		this.sendingDate = mailPreview.getSendingDate();
		if (sendingDate != null) {
			time.setText(DateUtils.getDateCN(new Date(sendingDate)));
		}
		// Called even when the body is empty, which hides the WebView and unblocks navigation.
		showContent(mailPreview.getEmailContent());
		// Without attachments this hides the attachment bar and empties the adapter.
		setAttachment(mailAttachments, isLocal);
		needReceipt = mailPreview.isNeedReceipt();
		// A mail asking for a receipt shows the confirm dialog only when opened by previous/next.
		// It is also marked read on the server when the viewer owns the mailbox, meaning userId
		// equals the mail module employee id.
		if (needReceipt && (requestType == 2 || requestType == 3)) {
			showConfirmDialog(senderName, mailPreview.getDataId());
			if(userId!=null && userId.equals(employeeId)){
				setServiceReaded(false, true);
			}
		} else if (needReceipt) {
			setServiceReadedAndNoReceipt();
		} else {
			// Mails without a receipt request are marked read only when the viewer owns the
			// mailbox.
			if(userId!=null && userId.equals(employeeId)){
				setServiceReaded(false, true);
			}
		}
		// Arrow visibility is refreshed for the possibly changed position.
		setButtonEnabled();
	}

	/**
	 * Handles for the two receipt calls. A new click cancels the previous one, and onStop cancels
	 * both.
	 */
	private RequestResult<String> noSendReceiptRequestResult;
	private RequestResult<String> sendReceiptRequestResult;

	/**
	 * Asks whether to send a read receipt. Confirm calls the send-receipt endpoint and Cancel the
	 * no-receipt endpoint. Either way, every outcome (success, error response or server failure)
	 * updates the local read and need-receipt state for dataId.
	 */
	private void showConfirmDialog(String senderName, final Long dataId) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setContentView(R.layout.confirm_dialog_center);
		confirmDialog.setCenter(true);
		String senderNameText = null;
		// Message is the sender name followed by the require-receipt text, or that text alone when
		// the name is null or empty.
		if (StringUtils.hasLength(senderName)) {
			senderNameText = senderName.concat(getResources().getString(R.string.require_receipt));
		} else {
			senderNameText = getResources().getString(R.string.require_receipt);
		}
		confirmDialog.setmConfirmText(getResources().getString(R.string.send_receipt));
		confirmDialog.setmCancelText(getResources().getString(R.string.no_send_receipt));
		confirmDialog.setMessageText(senderNameText);
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
				// Without a dataId the dialog just closes and no request is sent.
				if (dataId == null) {
					return;
				}

				if (sendReceiptRequestResult != null) {
					sendReceiptRequestResult.cancle();
					sendReceiptRequestResult = null;
				}

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("dataId", String.valueOf(dataId));

				// This call takes a callback instead of running in an AsyncTask, and the DAO
				// updates happen in that callback.
				sendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class,
						R.string.act_send_mail_receipt, paramMap, new SubRequestCallback<String>() {

							@Override
							public void success(String responseObj) {
								logger.info("发送回执成功");
								// Mail item and preview tables are both updated so the list and
								// the cached preview agree.
								mailItemDao.updateReadAndNeedReceiptStatus(dataId);
								mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);
							}

							@Override
							public void responseError(int errorCode, String errorMsg) {
								logger.info("发送回执失败");
								mailItemDao.updateReadAndNeedReceiptStatus(dataId);
								mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);

							}

							@Override
							public void serverFailure(RetrofitError error) {
								logger.info("发送回执服务器失败");
								mailItemDao.updateReadAndNeedReceiptStatus(dataId);
								mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);
							}
						}, true);
			}
		});
		confirmDialog.setmCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
				if (dataId == null) {
					return;
				}
				if (noSendReceiptRequestResult != null) {
					noSendReceiptRequestResult.cancle();
					noSendReceiptRequestResult = null;
				}
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("dataId", String.valueOf(dataId));

				// Same flow as Confirm with the no-receipt endpoint, and the local state ends the
				// same way.
				noSendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class,
						R.string.act_no_send_mail_receipt, paramMap,
						new SubRequestCallback<String>() {

							@Override
							public void success(String responseObj) {
								logger.info("发送回执成功1");
								mailItemDao.updateReadAndNeedReceiptStatus(dataId);
								mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);
							}

							@Override
							public void responseError(int errorCode, String errorMsg) {
								logger.info("发送回执失败1");
								mailItemDao.updateReadAndNeedReceiptStatus(dataId);
								mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);

							}

							@Override
							public void serverFailure(RetrofitError error) {
								logger.info("发送回执服务器失败1");
								mailItemDao.updateReadAndNeedReceiptStatus(dataId);
								mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);

							}
						}, true);
			}
		});
		confirmDialog.show();
	}

	/**
	 * Renders non-empty HTML in the WebView. isLoadWebView is cleared later by the page-finished
	 * callback, or right here when there is nothing to show.
	 */
	private void showContent(String emailContent) {
		if (StringUtils.hasLength(emailContent)) {
			setWbVisibility(true);
			setWebView();
			// Wraps the body in a document with a viewport meta tag.
			String data = reviseContent(emailContent);
			// Relative links and image paths in the body resolve against the configured request
			// base URL.
			String baseUrl = Config.getAction(R.string.request_base_url);
			if (StringUtils.hasLength(data)) {
				// <img src="a.png"> becomes <img style="width:auto;max-width:100%;" src="a.png">,
				// which caps images at the page width. Only tags written exactly as "<img src" are
				// rewritten.
				data = data.replace("<img src", "<img style=\"width:auto;max-width:100%;\" src");
			}
			webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
		} else {
			// Empty content hides the view and clears the loading flag so previous/next work
			// again.
			setWbVisibility(false);
			isLoadWebView = false;
		}
	}

	/**
	 * Shows or hides the WebView only; the rest of the header is unaffected.
	 */
	private void setWbVisibility(boolean visible) {// 设置邮件内容展示区域的布局显示还是隐藏
		if (visible) {
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * The body is inserted after the head. API 19 and newer get a device-width viewport, while
	 * older versions also get a fixed initial scale.
	 */
	private String reviseContent(String emailContent) {
		String contentTmp = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			contentTmp = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, " + " height=device-height\"  /></head>" + emailContent + "</html>";
		} else {
			contentTmp = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"initial-scale=0.37, width=device-width, " + " height=device-height\"  /></head>" + emailContent + "</html>";
		}
		return contentTmp;
	}

	/**
	 * Hides the previous arrow at the first item and the next arrow at the last. With 5 items,
	 * position 0 hides previous and position 4 hides next. With no list the count is 0, and both
	 * arrows are hidden for position 0.
	 */
	private void setButtonEnabled() {
		if (position <= 0) {
			getTvRightLast().setVisibility(View.INVISIBLE);
		} else {
			getTvRightLast().setVisibility(View.VISIBLE);
		}

		if (position >= mMailItemsCount - 1) {
			getTvRightNext().setVisibility(View.INVISIBLE);
		} else {
			getTvRightNext().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called on loadData's background thread. It replaces the local preview row for dataId with
	 * the server copy and serializes the To, CC and BCC lists into their string fields, which
	 * showData later parses. isLoadWebView is set first to block navigation until the body is
	 * shown.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadDataSuccess(MailPreviewInfo result) {
		logger.info("loadDataSuccess---------------");
		isLoadWebView = true;
		MailPreview mailPreview = result.getEmail();
		if (mailPreview != null) {
			try {
				// The old row is deleted and the server object takes the local dataId before
				// saving, so the cache stays keyed by the id used throughout the screen.
				mailPreviewDao.deleteById(dataId);
				mailPreview.setDataId(dataId);

				// List views may only be touched on the UI thread, so recipient updates are posted
				// there while the JSON string is set here.
				List<Recipient> tempToAddresses = mailPreview.getToAddresses();
				if (tempToAddresses != null && tempToAddresses.size() > 0) {
					addRecipientsOnUiThread(toAddresses, tempToAddresses);
					mailPreview.setToAddressesStr(gson.toJson(tempToAddresses));
				}
				List<Recipient> tempCcAddresses = mailPreview.getCcAddresses();
				if (tempCcAddresses != null && tempCcAddresses.size() > 0) {
					addRecipientsOnUiThread(ccAddresses, tempCcAddresses);
					mailPreview.setCcAddressesStr(gson.toJson(tempCcAddresses));
				}
				List<Recipient> tempBccAddresses = mailPreview.getBccAddresses();
				if (tempBccAddresses != null && tempBccAddresses.size() > 0) {
					addRecipientsOnUiThread(bccAddresses, tempBccAddresses);
					mailPreview.setBccAddressesStr(gson.toJson(tempBccAddresses));
				}
				// An SQLException from delete or save is logged only, and the on-screen data still
				// comes from the server result.
				mailPreviewDao.saveData(mailPreview);
			} catch (SQLException e) {
				logger.error("Exception: " + Utils.getStackTrace(e));
			}

		}
	}

	/**
	 * Posted to the UI thread. It appends the new recipients to the given backing list and gives
	 * the matching list view a fresh adapter.
	 */
	private void addRecipientsOnUiThread(final List<Recipient> target, final List<Recipient> added) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				target.addAll(added);
				// The view is picked by list identity: toAddresses maps to the To view,
				// ccAddresses to CC, and anything else to BCC.
				NoScrollListView recipientView = target == toAddresses ? receiverListView
						: target == ccAddresses ? ccListView : bccListView;
				recipientView.setAdapter(new MailPreviewAdapter(MailPreviewActivity.this, target));
			}
		});
	}

	/**
	 * Marks the mail read (isFlagReaded true) or unread on the server when the local state
	 * differs. isShowDToast controls the progress dialog and result toasts. isRead changes only
	 * after a successful reply.
	 */
	void setServiceReaded(final boolean isShowDToast, final boolean isFlagReaded) {
		if (markReadTagsTask != null) {
			markReadTagsTask.cancel(true);
		}
		markReadTagsTask = new AsyncTask<Void, Void, Integer>() {
			RequestResult<EmailMsg> markReadTagsRequestResult;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isShowDToast) {
					showDialog();
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				Integer result = null;
				// Local read state decides whether a request is needed at all.
				boolean readStatus = mailPreviewDao.getReadStatus(dataId);
				logger.error("readStatus:" + readStatus);
				// Already read while marking read, or unread while marking unread, means nothing
				// to do. For example, readStatus true and isFlagReaded true cancels the task.
				if ((readStatus && isFlagReaded) || (!readStatus && !isFlagReaded)) {
					// Cancelling makes onCancelled run instead of onPostExecute, which closes the
					// dialog without a toast.
					cancel(true);
					return result;
				}
				if (markReadTagsRequestResult != null) {
					markReadTagsRequestResult.cancle();
					markReadTagsRequestResult = null;
				}
				Map<String, String> paramMap = new HashMap<String, String>();
				// The mark endpoint takes the id as "rowSelected" with flag "read" and the wanted
				// state as "isread".
				paramMap.put("rowSelected", String.valueOf(dataId));
				paramMap.put("flag", "read");
				paramMap.put("isread", String.valueOf(isFlagReaded));
				if (employeeId != null) {
					paramMap.put("CONSTANT_OWNERID", employeeId + "");
				}
				markReadTagsRequestResult = HttpRequestProxy.getInstance().request(
						EmailMsg.class, R.string.act_mail_mark_email_as_tag, paramMap, null, true);
				try {
					if (markReadTagsRequestResult != null) {
						// Local tables are updated on this thread, and only after the server
						// reports success.
						if (markReadTagsRequestResult.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
							result = markReadTagsRequestResult.getResultCode();
							setLocalReaded(isFlagReaded);
						}
					}
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Only an explicit success code updates isRead. A null result means failure.
				if (result != null && result.intValue() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
					if (isShowDToast) {
						showToast(R.string.mark_success);
					}
					isRead = isFlagReaded;
				} else {
					if (isShowDToast) {
						showToast(R.string.mark_failed);
					}
				}
				dismissDialog();
			}

			// The dialog is closed only if onPreExecute opened it.
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (markReadTagsRequestResult != null) {
					markReadTagsRequestResult.cancle();
					markReadTagsRequestResult = null;
				}
				if (markReadTagsTask == this) {
					markReadTagsTask = null;
				}
				if (isShowDToast) {
					dismissDialog();
				}
			}
		};
		markReadTagsTask.execute();
	}
	
	/**
	 * Writes the read state to mail items, previews and the folder unread count. It does so only
	 * when the viewer owns the mailbox, so the current user's counts are not changed for someone
	 * else's mail.
	 */
	void setLocalReaded(boolean isFlagReaded){
		if(userId!=null && userId.equals(employeeId)){
			mailItemDao.updateReadStatus(isFlagReaded, dataId);
			mailPreviewDao.updateReadStatus(isFlagReaded, dataId);
			mailUnreadCountDao.saveOrUpdateOneUnreadCount(userId, folderId, isFlagReaded);
		}
	}

	/**
	 * Sends a flag value for the current mail. "1" sets the flag and "0" clears it from the flag
	 * menu; showFlagDialog sends the chosen color index instead. On success the mail item table
	 * and flagTag are updated.
	 */
	public void updateItemFlag(final String flag) {
		if (updateFlagTask != null) {
			updateFlagTask.cancel(true);
		}
		updateFlagTask = new AsyncTask<Void, Void, Integer>() {
			RequestResult<Object> updateFlagRequestResult;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Starts at 0 rather than null, so the comparison in onPostExecute never unboxes
				// null.
				Integer result = 0;
				if (updateFlagRequestResult != null) {
					updateFlagRequestResult.cancle();
					updateFlagRequestResult = null;
				}
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("rowSelected", String.valueOf(dataId));
				paramMap.put("flag", flag);
				if (employeeId != null) {
					paramMap.put("CONSTANT_OWNERID", employeeId + "");
				}
				updateFlagRequestResult = HttpRequestProxy.getInstance().request(Object.class,
						R.string.act_mail_batch_mark_email_as_flag, paramMap, null, true);
				try {
					if (updateFlagRequestResult != null) {
						if (updateFlagRequestResult.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
							result = updateFlagRequestResult.getResultCode();
							// Only the mail item table stores the flag here; the preview row is
							// unchanged.
							mailItemDao.updateFlagStatus(flag, dataId);
						}
					}
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// flagTag is updated only on success, so the flag menu offers the right next
				// action.
				if (result == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
					flagTag = flag;
					showToast(R.string.mark_success);
				} else {
					showToast(R.string.mark_failed);
				}
				dismissDialog();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (updateFlagRequestResult != null) {
					updateFlagRequestResult.cancle();
					updateFlagRequestResult = null;
				}
				if (updateFlagTask == this) {
					updateFlagTask = null;
				}
			}
		};
		updateFlagTask.execute();
	}

	/**
	 * Reports to the server that the mail was read without sending a receipt, then clears read and
	 * need-receipt locally on success. There is no UI feedback, and the task always returns null.
	 */
	void setServiceReadedAndNoReceipt() {
		if (updateReadNoReceipTask != null) {
			updateReadNoReceipTask.cancel(true);
		}
		updateReadNoReceipTask = new AsyncTask<Void, Void, String>() {
			RequestResult<String> updateReadNoReceipRequestResult;

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				if (updateReadNoReceipRequestResult != null) {
					updateReadNoReceipRequestResult.cancle();
					updateReadNoReceipRequestResult = null;
				}
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("dataId", String.valueOf(dataId));
				updateReadNoReceipRequestResult = HttpRequestProxy.getInstance().request(
						String.class, R.string.act_update_mail_reand_and_receipt_status, paramMap,
						null, true);
				try {
					if (updateReadNoReceipRequestResult != null) {
						if (updateReadNoReceipRequestResult.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
							// Both tables are updated together, as in the receipt dialog
							// callbacks.
							mailItemDao.updateReadAndNeedReceiptStatus(dataId);
							mailPreviewDao.updateReadAndNeedReceiptStatus(dataId);
						}
					}
				} catch (Exception e) {
					logger.error(Utils.getStackTrace(e));
				}
				return result;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (updateReadNoReceipRequestResult != null) {
					updateReadNoReceipRequestResult.cancle();
					updateReadNoReceipRequestResult = null;
				}
				if (updateReadNoReceipTask == this) {
					updateReadNoReceipTask = null;
				}
			}
		};
		updateReadNoReceipTask.execute();
	}

	/**
	 * Shows the attachment count and rows. For server data (isLocal false) it first replaces the
	 * stored attachments for dataId. An empty or null list hides the bar and empties the adapter.
	 */
	public void setAttachment(List<MailAttachment> mailAttachments, boolean isLocal) {
		logger.info("进入setAttachment方法"+"isLocal"+isLocal+"mailAttachments:"+new Gson().toJson(mailAttachments));
		if (mailAttachments != null && mailAttachments.size()>0) {
			logger.info("附件区域显示----");
			int size = mailAttachments.size();
			// Three attachments produce the text "3 个".
			annexNums.setText(size + " 个");
			llAttach.setVisibility(View.VISIBLE);
			// Server lists overwrite the cache: old rows for dataId are deleted, then each
			// attachment is tagged with dataId and saved.
			if (!isLocal) {
				logger.info("保存附件信息dataId"+dataId);
				annexDao.deleteBydataId(dataId);
				int i = 0;
				for (MailAttachment mailAttachment : mailAttachments) {
					mailAttachment.setDataId(dataId);
					logger.info("保存第"+i+"个附件"+new Gson().toJson(mailAttachment));
					int result = annexDao.saveData(mailAttachment);
					if (result != 0) {
						logger.info("保存成功");
					} else {
						logger.info("保存失败");
					}
					i++;
				}
			}
			// The adapter is normally created by initHeadView, so here it usually just receives
			// the new items.
			if (annexAdapter == null) {
				annexAdapter = new MailAttachmentAdapter(mailAttachments, this);
			} else {
				annexAdapter.setItems(mailAttachments);
				annexAdapter.notifyDataSetChanged();
			}
		} else {
			// The adapter is emptied so rows from an earlier mail do not remain below the header.
			logger.info("附件区域隐藏----");
			annexAdapter.setItems(null);
			annexAdapter.notifyDataSetChanged();
			llAttach.setVisibility(View.GONE);
		}
	}

	/**
	 * The list dialog currently shown, reused by the item click handlers to dismiss it.
	 */
	ListDialog mDialog;
	/**
	 * String resource ids of the menu being shown. The click handler maps a row position back to
	 * its id, so list order equals menu order.
	 */
	List<Integer> mDialogItems = new ArrayList<Integer>();// 临时用于显示对话框

	/**
	 * An empty item list shows nothing. A style above 0 is passed to ListDialog, and 0 uses its
	 * default style.
	 */
	private void showCustomDialog(int style) {
		if (mDialogItems.size() <= 0) {
			return;
		}
		if (style > 0) {
			mDialog = new ListDialog(this, style);
		} else {
			mDialog = new ListDialog(this);
		}
		mDialog.setAdapter(new DialogItemIntAdapter(this, mDialogItems));
		mDialog.setOnItemClickListener(new MyDialogItemClickListener2());
		mDialog.show();
	}

	/**
	 * Runs the action for the clicked menu entry. Reply, reply-all and forward need the Email
	 * "manager" privilege, and both delete entries need "delete". Mark read/unread, move, log and
	 * flag entries have no privilege check here.
	 */
	class MyDialogItemClickListener2 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mDialog == null) {
				return;
			}
			mDialog.dismiss();
			// The id at the clicked position picks the case, so entries work the same whichever
			// menu built the list.
			int stringId = mDialogItems.get(position);
			switch (stringId) {
			case R.string.retry_edit_send_email:
				toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_REEDIT_SEND.getValue(),
						R.string.edit, null);
				break; // 重新编辑发送
			case R.string.reply:
				// The action extra tells the compose screen whether to quote the original: "reply"
				// or "reply_no_original", and "reply_all" or "reply_all_no_original".
				if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
					countEmail(1, module);
					toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY.getValue(),
							R.string.mail_reply, "reply");
				} else {
					Utils.showNoPrivilegesTips();
				}
				break; // 回复(带原文)
			case R.string.reply_without_content:
				if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
					toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY.getValue(),
							R.string.mail_reply, "reply_no_original");
				} else {
					Utils.showNoPrivilegesTips();
				}
				break; // 回复(不带原文)
			case R.string.mail_reply_all:
				if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
					toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY_ALL.getValue(),
							R.string.mail_reply_all, "reply_all");
				} else {
					Utils.showNoPrivilegesTips();
				}
				break;
			case R.string.mail_reply_all_without_content:
				if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
					toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY_ALL.getValue(),
							R.string.mail_reply_all, "reply_all_no_original");
				} else {
					Utils.showNoPrivilegesTips();
				}
				break;
			case R.string.forword:
				if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
					toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_FORWORD.getValue(),
							R.string.mail_forward, null);
				} else {
					Utils.showNoPrivilegesTips();
				}
				break; // 转发
			// Permanent delete uses the forever-delete endpoint and removes the local rows.
			case R.string.mail_remove_title:
				if (DataUtils.isPrivileged("Email", "delete", employeeId)) {// 拥有删除权限
					countEmail(0, module);
					deleteEmail(true, getString(R.string.mail_remove_title),
							R.string.mail_preview_remove_message);
				} else {// 没有删除权限
					Utils.showToast("没有删除权限");
				}
				break; // 彻底删除
			// Mark read and mark unread show the progress dialog and toasts, unlike the silent
			// mark done in showData.
			case R.string.mail_preview_readed:
				setServiceReaded(true, true);
				break; // 标记为已读
			case R.string.mail_unreaded:
				setServiceReaded(true, false);
				break;// 标记为未读
			// Plain delete moves the mail to the deleted folder instead of removing it.
			case R.string.mail_delete:
				if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
					countEmail(0, module);// 拥有删除权限
					deleteEmail(false, getString(R.string.mail_remove_title),
							R.string.mail_preview_delete_message);
				} else {// 没有删除权限
					Utils.showToast("没有删除权限");
				}
				break; // 删除邮件
			case R.string.mail_list_moveto:
				toMoveMailActivity();
				break; // 移动到
			case R.string.mail_log:
				// The log screen is keyed by the server emailId, not dataId.
				Intent intent = new Intent(MailPreviewActivity.this, MailLogsActivity.class);
				intent.putExtra("emailId", emailId);
				startActivity(intent);
				break; // 查看日志
			// "1" sets the flag and "0" clears it.
			case R.string.mail_falg_add:
				updateItemFlag("1");
				break; // 标记
			case R.string.mail_falg_cancel:
				updateItemFlag("0");
				break; // 取消标记
			default:
				break;
			}
		}
	}

	/**
	 * Opens the compose screen with an operation code, a title resource and this dataId, plus the
	 * optional quoting action. Request code 2001 lets onActivityResult close this preview when
	 * compose reports success.
	 */
	private void toMailSendActivity(String isCreateOperation, int operationName, String operation) {
		Intent intent = new Intent(this, MailSendActivity.class);
		intent.putExtra("operation", isCreateOperation);
		intent.putExtra("operationName", operationName);
		intent.putExtra("dataId", dataId);
		// The action extra is added only for reply variants; edit, re-edit and forward leave it
		// out.
		if (operation != null) {
			intent.putExtra("action", operation);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 2001);
	}

	/**
	 * Opens the folder picker with the current folder and the mail id as text. The chosen folder
	 * returns through onActivityResult and is applied by moveToEmailFolder.
	 */
	private void toMoveMailActivity() {
		Intent intent = new Intent(this, MoveMailActivity.class);
		intent.putExtra("folderId", folderId);
		if (dataId != null) {
			intent.putExtra("moveDataIds", String.valueOf(dataId));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, MailConstant.ACTION_PREVIEW_MOVE_EMAIL);
	}

	/**
	 * Routes every registered click by view id. Header links toggle the details area, and bottom
	 * buttons build mDialogItems and show the list dialog or act directly.
	 */
	@Override
	public void onClick(View v) {
		int res = v.getId();
		switch (res) {
		case R.id.mail_preview_bottom_edit:
			toMailSendActivity(MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue(), R.string.mail_edit,
					null);
			break;
		case R.id.tv_show_details:
			showDetailsTextParent.setVisibility(View.GONE);
			detailsArea.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_hide_details:
			hideDetails();
			break;
		// The reply button opens a menu of the four reply variants plus forward, in that order.
		// getDiffBox hides this button in Drafts.
		case R.id.mp_img_back:
			mDialogItems.clear();
			mDialogItems.add(R.string.reply);
			mDialogItems.add(R.string.reply_without_content);
			mDialogItems.add(R.string.mail_reply_all);
			mDialogItems.add(R.string.mail_reply_all_without_content);
			mDialogItems.add(R.string.forword);
			showCustomDialog(5);
			break;
		case R.id.mp_img_delete:
			// Inbox and Sent box offer a choice between moving to the deleted folder and permanent
			// delete. Other folders go straight to permanent delete after the privilege check.
			boolean isDeleteFlag = false;
			if (folderId == MailConstant.MailFolder.INBOX.getValue()
					|| folderId == MailConstant.MailFolder.SENTBOX.getValue()) {// 收件箱与发件箱的邮件删除时弹出选项列表
				isDeleteFlag = true;
			}
			if (isDeleteFlag) {
				mDialogItems.clear();
				mDialogItems.add(R.string.mail_delete);
				mDialogItems.add(R.string.mail_remove_title);
				showCustomDialog(0);
			} else {
				if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
					deleteEmail(true, getString(R.string.mail_remove_title),
							R.string.mail_preview_remove_message);
				} else {
					Utils.showToast("没有删除权限");
				}
			}

			break;
		// An unflagged mail (empty or "0") gets the add-flag entry, and anything else gets the
		// remove-flag entry.
		case R.id.mp_img_flag:
			mDialogItems.clear();
			if (!StringUtils.hasLength(flagTag) || "0".equals(flagTag)) {
				mDialogItems.add(R.string.mail_falg_add);
			} else {
				mDialogItems.add(R.string.mail_falg_cancel);
			}
			showCustomDialog(5);
			break;
		// Resend is allowed only for a failed send or a scheduled (sent-later) mail. MailSendTask
		// receives the mail id and owner id in a bundle.
		case R.id.mp_img_send:
			if ("FAILED".equals(emailOutState) || sentLater) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isReSend", true);
				bundle.putLong("dataId", dataId);
				bundle.putLong("CONSTANT_OWNERID", employeeId);
				MailSendTask mailSendTask = new MailSendTask(this, bundle);
				mailSendTask.execute();
			} else {
				showToast(R.string.mail_list_reSend_email_info);
			}
			break;
		// The More menu is built from folder and state: the log entry for opened Sent box mail,
		// the opposite read mark, and then move and re-edit except in Drafts and Outbox.
		case R.id.mp_img_more:
			mDialogItems.clear();
			if (folderId == MailConstant.MailFolder.SENTBOX.getValue() && openedCount >= 1) {
				mDialogItems.add(R.string.mail_log);
			}
			if (isRead) {
				mDialogItems.add(R.string.mail_unreaded);
			} else {
				mDialogItems.add(R.string.mail_preview_readed);
			}
			if (!(folderId == MailConstant.MailFolder.DRAFTS.getValue() || folderId == MailConstant.MailFolder.OUTBOX
					.getValue())) {
				mDialogItems.add(R.string.mail_list_moveto);
				mDialogItems.add(R.string.retry_edit_send_email);
			}
			showCustomDialog(0);
			break;
		// Uses the list's bottom edge coordinate as the selection position to move past the header
		// toward the attachment rows.
		case R.id.ll_attach:
			listView.setSelection(listView.getBottom());
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the show-details link and hides the details area. Navigation calls it so each mail
	 * opens collapsed.
	 */
	public void hideDetails() {
		showDetailsTextParent.setVisibility(View.VISIBLE);
		detailsArea.setVisibility(View.GONE);
	}

	/**
	 * Menu entries for the color flag dialog, filled by getFlagData.
	 */
	List<Menu> flagItems = new ArrayList<Menu>();

	/**
	 * Rebuilds the ten flag entries in fixed order, with "cancel" at index 0 followed by the
	 * colors. The index is the flag value sent by showFlagDialog.
	 */
	private List<Menu> getFlagData() {
		flagItems.clear();
		flagItems.add(new Menu(R.string.flag_cancel, 0));
		flagItems.add(new Menu(R.string.flag_red, R.mipmap.flag_red));
		flagItems.add(new Menu(R.string.flag_green, R.mipmap.flag_green));
		flagItems.add(new Menu(R.string.flag_orange, R.mipmap.flag_orange));
		flagItems.add(new Menu(R.string.flag_blue, R.mipmap.flag_blue));
		flagItems.add(new Menu(R.string.flag_pink, R.mipmap.flag_pink));
		flagItems.add(new Menu(R.string.flag_cyan, R.mipmap.flag_cyan));
		flagItems.add(new Menu(R.string.flag_yellow, R.mipmap.flag_yellow));
		flagItems.add(new Menu(R.string.flag_purple, R.mipmap.flag_purple));
		flagItems.add(new Menu(R.string.flag_gray, R.mipmap.flag_gray));
		return flagItems;
	}

	/**
	 * Shows the color flag menu. getFlagData must have filled flagItems first, otherwise nothing
	 * is shown.
	 */
	private void showFlagDialog(int style) {
		if (flagItems.size() <= 0) {
			return;
		}
		if (style > 0) {
			mDialog = new ListDialog(this, style);
		} else {
			mDialog = new ListDialog(this);
		}
		mDialog.setAdapter(new DialogItemTAdapter(this, flagItems,
				R.layout.customer_dialog_item6));
		mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialog == null) {
					return;
				}

				mDialog.dismiss();
				// The row index becomes the flag value: "0" for cancel, "1" for the first color,
				// and so on.
				updateItemFlag(String.valueOf(position));
			}
		});
		mDialog.show();
	}

	/**
	 * Asks for confirmation, then deletes on the server. realDelete true removes the mail for
	 * good, and false moves it to the deleted folder. Local tables follow only on success, and the
	 * screen then closes with RESULT_OK.
	 */
	private void deleteEmail(boolean realDelete, String title, int message) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessageText(getString(message));
		confirmDialog.setCenter(true);
		confirmDialog.setmCancelText(getString(R.string.cancel));
		confirmDialog.setmConfirmText(getString(R.string.confirm));
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// Without a dataId there is nothing to delete, so a toast is shown and the screen
				// closes.
				if (dataId != null) {
					if (deleteMailTask != null) {
						deleteMailTask.cancel(true);
					}
					deleteMailTask = new AsyncTask<Void, Void, Integer>() {
						RequestResult<?> deleteMailRequestResult;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showDialog();
						}

						@Override
						protected Integer doInBackground(Void... params) {
							int result = 0;
							if (deleteMailRequestResult != null) {
								deleteMailRequestResult.cancle();
								deleteMailRequestResult = null;
							}
							Map<String, String> paramMap = new HashMap<String, String>();
							paramMap.put("dataId", String.valueOf(dataId));
							if (employeeId != null) {
								paramMap.put("CONSTANT_OWNERID", employeeId
										+ "");
							}
							// The endpoint is chosen by realDelete, and both share the same
							// parameters.
							deleteMailRequestResult = HttpRequestProxy.getInstance().request(
									com.elvania.crm.data.model.Result.class,
									realDelete ? R.string.act_mail_delete_forever_email
											: R.string.act_mail_remove_one_email, paramMap, null,
									true);
							try {
								if (deleteMailRequestResult != null) {
									if (deleteMailRequestResult.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
										result = deleteMailRequestResult.getResultCode();
										// Deleting an unread mail calls the unread count update
										// for the current folder with the read flag true, as
										// setLocalReaded does when a mail becomes read.
										if(!isRead){
											mailUnreadCountDao.saveOrUpdateOneUnreadCount(
													employeeId, folderId, true);
										}
										// Permanent delete removes both rows. Otherwise both rows
										// are moved to the deleted folder id so the local folders
										// match the server.
										if (realDelete) {
											mailItemDao.deleteByDataId(dataId);
											mailPreviewDao.deleteDataById(dataId);
										} else {
											mailItemDao
													.updateFolderId(dataId,
															MailConstant.MailFolder.DELBOX
																	.getValue());
											mailPreviewDao
													.updateFolderId(dataId,
															MailConstant.MailFolder.DELBOX
																	.getValue());
										}
									}
								}
							} catch (Exception e) {
								logger.error(Utils.getStackTrace(e));
							}
							return result;
						}

						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							dismissDialog();
							// The result starts at 0, so anything other than a success code leaves
							// the screen open after the dialog closes.
							if (result == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
								showToast(R.string.mail_list_message_success);
								setResult(RESULT_OK);
								finish();
							}
						}

						@Override
						protected void onCancelled() {
							super.onCancelled();
							if (deleteMailRequestResult != null) {
								deleteMailRequestResult.cancle();
								deleteMailRequestResult = null;
							}
							if (deleteMailTask == this) {
								deleteMailTask = null;
							}
						}
					};
					deleteMailTask.execute();
				} else {
					showToast(R.string.mail_preview_message_no_mail);
					finish();
				}
			}
		});
		confirmDialog.show();
	}

	/**
	 * Applies a folder move to the local tables on the UI thread and then closes with RESULT_OK.
	 * For an unread mail it calls the unread count update with true for the old folder and false
	 * for the target, so the unread mark moves with the mail.
	 */
	private void moveToEmailFolder(Long targetFolderId) {
		showDialog();
		mailPreviewDao.updateFolderId(dataId, targetFolderId);
		mailItemDao.updateFolderId(dataId, targetFolderId);
		if (!isRead) {
			mailUnreadCountDao.saveOrUpdateOneUnreadCount(employeeId, folderId, true);
			mailUnreadCountDao.saveOrUpdateOneUnreadCount(employeeId, targetFolderId, false);
		}
		dismissDialog();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Sets up the WebView for a fitted, zoomable page with JavaScript off. JavaScript is turned on
	 * only after the page finishes, to run one script that reports the content height.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webView.requestFocus();
		webView.requestFocusFromTouch();
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		// JavaScript stays off while the mail HTML loads, so scripts inside the mail body do not
		// run during loading.
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Zoom controls are hidden through the widget's own helpers, chosen by API level.
			webView.setZoomControlGoneX(settings, new Object[] { false });
		} else {
			webView.setZoomControlGone(webView);
		}
		// Exposes this activity to page scripts as "MyApp". Only methods annotated with
		// JavascriptInterface, here resize, are callable from JavaScript on API 17 and newer.
		webView.addJavascriptInterface(this, "MyApp");
		webView.setWebViewClient(new XWebViewClient() {

			@Override
			public void doPageFinished() {
				dismissDialog();
				// 页面加载完成后让页面回传内容高度
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
				isLoadWebView = false;
			}
		});

	}

	/**
	 * Called from JavaScript with the body height in CSS pixels, on a WebView background thread.
	 * It scales by screen density, so 600 at density 2.0 gives 1200 px, then posts the layout
	 * change to the UI thread and disables JavaScript again.
	 */
	@JavascriptInterface
	public void resize(final float height) {
		webviewHight = (int) (height * getResources().getDisplayMetrics().density);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, webviewHight));
				webView.getSettings().setJavaScriptEnabled(false);
			}
		});

	}
	
	/**
	 * Sizes the WebView to fill the window below the line view: window height minus status bar,
	 * minus 50 dp for the bottom bar, minus the line's top. For example, 1920 − 72 − 150 − 600 =
	 * 1098 px at a density where 50 dp is 150 px.
	 */
	private void resetWebViewHeight(){
		int windowHight = DisplayUtil.getWindowHight();
		int statusHight = DisplayUtil.getStatusHeight(this);
		for (int i = 0; i < llPreview.getChildCount(); i++) {
			View childView = llPreview.getChildAt(i);
			int manWindowHeight = windowHight - statusHight - 50 -(getTopbarTitle().getVisibility()==View.VISIBLE?childView.getHeight():0);
			if(childView!=null && !(childView instanceof WebView) && childView.getVisibility() == View.VISIBLE && childView.getId() != R.id.head){
				manWindowHeight = manWindowHeight - childView.getHeight();
			}
		}
		View view = findViewById(R.id.webView_line);
		int webLineTop = view.getTop();
		webviewHight = windowHight - statusHight - DisplayUtil.dip2px(50) - webLineTop;
		setWebviewParams(webviewHight);
	}
	
	/**
	 * Applies a full-width layout with the given height and 3 dp side margins.
	 */
	private void setWebviewParams(int hight){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
		params.leftMargin = DisplayUtil.dip2px(3);
		params.rightMargin = DisplayUtil.dip2px(3);
		webView.setLayoutParams(params);
	}

	/**
	 * Cancels every pending request and task when the screen stops. A remote load that was really
	 * interrupted is flagged so onRestart can start it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (noSendReceiptRequestResult != null) {
			noSendReceiptRequestResult.cancle();
			noSendReceiptRequestResult = null;
		}
		if (sendReceiptRequestResult != null) {
			sendReceiptRequestResult.cancle();
			sendReceiptRequestResult = null;
		}
		if (deleteMailTask != null) {
			deleteMailTask.cancel(true);
		}
		if (updateFlagTask != null) {
			updateFlagTask.cancel(true);
		}
		if (updateFlagTask != null) {
			updateFlagTask.cancel(true);
		}
		if (markReadTagsTask != null) {
			markReadTagsTask.cancel(true);
		}
		if (localDataTask != null) {
			localDataTask.cancel(true);
		}
		// cancel returns false for a task that already finished, so only a load cut short sets
		// remoteLoadInterrupted and closes the progress dialog.
		if (remoteDataTask != null) {
			if (remoteDataTask.cancel(true)) {
				remoteLoadInterrupted = true;
				dismissDialog();
			}
		}
		if (contentDataTask != null) {
			contentDataTask.cancel(true);
		}
	}

	/**
	 * Repeats the remote load that onStop interrupted, using the same request type, so position
	 * still moves correctly when data arrives.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (remoteLoadInterrupted) {
			remoteLoadInterrupted = false;
			loadData(remoteRequestType);
		}
	}

	// 统计操作
	private void countEmail(int mailType, String type) {
		// A null or empty module name returns at once. Otherwise the switch on the module name
		// reaches branches that take no action.
		if (!StringUtils.hasLength(type)) {
			return;
		}
		switch (type) {
		case "Customer":
			break;
		case "Customer_Highsea":
			break;
		default:
			break;
		}
	}

	/**
	 * Carries the preview and its attachments out of the local-load task as one result. A null
	 * preview means the mail is not cached.
	 */
	private class LocalTaskResult {
		MailPreview mailPreview;
		List<MailAttachment> mailAttachments;

		public LocalTaskResult(MailPreview mailPreview, List<MailAttachment> mailAttachments) {

			this.mailPreview = mailPreview;
			this.mailAttachments = mailAttachments;
		}
	}

	/**
	 * Layout holding the preview list and bottom bar that the header and buttons are looked up in.
	 */
	@Override
	protected int getLayoutResID() {
		return R.layout.mail_preview;
	}

}
