/*
 * Composes, replies to, forwards or edits a mail and hands it to a background task for sending or
 * saving as a draft. onCreate reads the launch extras, then loadData asks the server for the
 * starting state of the chosen operation, and doRequestOk fills the sender, recipients, subject,
 * body, quoted original and attachments, recording their first values. Photos and files picked in
 * other screens come back through onActivityResult into the attachment adapter, and a local
 * broadcast keeps the count badge current. dealtSendEmail checks total size and required fields,
 * packs everything into a Bundle for MailSendTask and closes the screen. goBackward compares the
 * fields with the recorded first values to decide whether to offer saving a draft.
 */
package com.elvania.crm.activity.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.adapter.AddressPopAdapter;
import com.elvania.crm.adapter.mail.MailAttachUploadAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.mail.Accounts;
import com.elvania.crm.data.model.mail.Email;
import com.elvania.crm.data.model.mail.EmailDetails;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.data.model.mail.MailSendInfo;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.data.model.mail.Signatures;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.task.MailSendTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.MailAddressView;
import com.elvania.crm.widget.XMailAddressView2;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 发送邮件
 *
 */
public class MailSendActivity extends CommonActivity
		implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	private Logger logger = LoggerFactory.getLogger(MailSendActivity.class);

	/**
	 * 正在上传的附件列表
	 */
	private ArrayList<MailAttachment> attachmentItems = new ArrayList<MailAttachment>();

	/**
	 * 底部栏增加附件按钮
	 */
	private ImageView btnAddAttachment;

	/**
	 * 显示附件的容器
	 */
	private RecyclerView attachmentGrid;

	/**
	 * attachments adapter
	 */
	private MailAttachUploadAdapter attachmentAdapter;

	/**
	 * attachment container Linear layout
	 */
	private LinearLayout attachmentLayout;

	/**
	 * 已添加的附件个数
	 */
	private TextView attachmentNum;

	/**
	 * 发送人布局
	 */
	private LinearLayout senderLayout;

	/**
	 * sender email textView
	 */
	private TextView senderTextView;

	/**
	 * 选中邮箱登录图片
	 */
	private ImageButton btnSelectSenderEmail;

	/**
	 * 收件人显示layout
	 */
	private MailAddressView toAddressView;

	/**
	 * 收件人显示layout
	 */
	private XMailAddressView2 mailAddressView;

	/**
	 * 抄送人显示layout
	 */
	private MailAddressView ccAddressView;

	/**
	 * ccAddressView including mailAddressView class
	 */
	private XMailAddressView2 ccAddressView2;

	/**
	 * 密送人显示layout
	 */
	private MailAddressView bccAddressView;

	/**
	 * bccAddressView including mailAddressView class
	 */
	private XMailAddressView2 bccAddressView2;

	/**
	 * load hide receiver
	 */
	private LinearLayout llAddressShrink;

	/**
	 * show receiver
	 */
	private LinearLayout llAddressExpand;

	/**
	 * subject of the email
	 */
	private EditText themeEditText;

	/**
	 * Shows the original mail's HTML read-only in reply and reply-all mode; initData hides it for
	 * every other action.
	 */
	private WebView oldContent;

	/**
	 * content of the email
	 */
	private EditText contentEditText;

	/**
	 * 收件人
	 */
	private TextView toAddressTextView;

	/**
	 * Body area under the editor; a tap on it focuses the content editor, and outside reply mode
	 * setHeight stretches it to nearly the full screen.
	 */
	private LinearLayout llView;
	/**
	 * button of take photo
	 */
	private LinearLayout ibCamera;

	/**
	 * button of select image
	 */
	private LinearLayout ibImage;

	/**
	 * button of select file
	 */
	private LinearLayout ibFile;

	/**
	 * Launch extra that picks which request loadData sends and which fields are prefilled; it is
	 * also passed on to MailSendTask as both oriAction and operation. loadData calls equals on it,
	 * so the extra has to be present.
	 */
	private String operation;

	/**
	 * Editor HTML returned by the server; in reply mode it is shown in oldContent and appended
	 * after the typed body when sending.
	 */
	private String webContent;
	/**
	 * data id
	 */
	private Long dataId;

	/**
	 * Server-side mail id from the load response, passed through in the send bundle.
	 */
	private String emailId;

	/**
	 * Popup holding contact suggestions, filled by showPop and closed by HidePop or by picking an
	 * item.
	 */
	private LinearLayout llAddressPop;

	private ListView lvList;

	/**
	 * String resource for the top bar title, mail_write when the extra is missing.
	 */
	private int operationName;

	/**
	 * "reply" or "reply_all" switches on quoted-original mode: the WebView is shown and webContent
	 * is appended on send.
	 */
	private String action;

	/**
	 * "send" except while the leave-and-save dialog runs dealtSendEmail with the draft value,
	 * which skips the required-field checks and the tail.
	 */
	private String saveOperation = "send";

	private EmployeeDaoImpl employeeDao;

	/**
	 * 获取原邮件的标题
	 */
	private String originalSubJect;

	/**
	 * 获取原邮件内容
	 */
	private String originalContent;

	/**
	 * To-address text captured right after loading; goBackward compares it with the current text.
	 */
	private String orgReceiver;

	private Long userId;

	/**
	 * email account id
	 */
	private Long emailAccountId;

	/**
	 * Preference string; when it reads as true, a fixed tail text is appended to every mail that
	 * is not a draft.
	 */
	private String isAddTail;

	/**
	 * display name
	 */
	private String senderName;

	/**
	 * Address of the default account from the server, used in the sender label.
	 */
	private String emailAddress;

	/**
	 * Listens for attachment count changes; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver numChangeReseiver;

	/**
	 * 压缩方式
	 */
	private Common.ImageCompressibility compressibility;

	/**
	 * 是否可以发送邮件
	 */
	private boolean canSend = true;

	/**
	 * 在编辑页面点击返回后是否弹出提示
	 */
	private boolean isNeedTips = false;

	/**
	 * Handle of the running loadData request, cancelled before a new load starts and in onStop so
	 * a stale response can't reach doRequestOk.
	 */
	private RequestResult<MailSendInfo> remoteDataRequestResult;

	/**
	 * True from the start of loadData until one of its callbacks runs; onRestart uses it to repeat
	 * a load that onStop cancelled.
	 */
	private boolean loading;

	private PrefercesService preferce;

	/**
	 * Copy of the attachments the server returned; goBackward compares it with the adapter's
	 * current list to spot added or removed files.
	 */
	private List<MailAttachment> orgAttach = new ArrayList<MailAttachment>();

	/**
	 * Launch extra; when non-empty it becomes the first to-recipient.
	 */
	private String contactAddress;

	private String contactEmp;

	/**
	 * initData must run before loadData because loadData reads operation, action and dataId from
	 * it. initData also touches the views found in findView, so they must be bound by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Left back arrow and right "send" text; their clicks reach onTvLeftClick and
		// onTvRightNextClick.
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextText(R.string.send);
		initData();
		loadData();
		registeredBroadCast();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.mail_send;
	}

	@Override
	protected void findView() {
		super.findView();
		btnAddAttachment = (ImageView) findViewById(R.id.btn_add_attachment);

		attachmentGrid = (RecyclerView) findViewById(R.id.mail_attachment_grid);

		// Attachments scroll sideways in a single row.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		attachmentGrid.setLayoutManager(layoutManager);
		attachmentLayout = (LinearLayout) findViewById(R.id.mail_attachement_container);
		attachmentNum = (TextView) findViewById(R.id.attachment_number);
		// The null check keeps the existing adapter and its items if findView runs again.
		if (attachmentAdapter == null) {
			attachmentAdapter = new MailAttachUploadAdapter(this, attachmentItems,
					R.string.act_mail_download_email_attachment);
			attachmentGrid.setAdapter(attachmentAdapter);
		}

		senderLayout = (LinearLayout) findViewById(R.id.ll_sender);
		senderTextView = (TextView) findViewById(R.id.tv_sender_email);
		btnSelectSenderEmail = (ImageButton) findViewById(R.id.iv_sender_image);
		// userId is read before the three address views because each init call takes it.
		userId = DataUtils.getUserId();
		toAddressView = (MailAddressView) findViewById(R.id.toAddress_view);
		toAddressView.init(MailSendActivity.this, userId);
		toAddressView.setDisplayName(R.string.mail_send_receiver);
		// Request codes go to onActivityResult: CHOOSE_TOADDRESS, CHOOSE_CCADDRESS and
		// CHOOSE_BCCADDRESS for to/cc/bcc contacts, ACTION_PICK_PHOTO for photos,
		// ACTION_CHOOSE_FILE for files and CHOOSE_EMAIL for the sender account.
		toAddressView.setSelectBtnOnClick(MailSendActivity.this, MailConstant.CHOOSE_TOADDRESS);
		// The inner view holds the to-recipients; doRequestOk adds to it and dealtSendEmail reads
		// recipients and text from it.
		mailAddressView = toAddressView.getMailAddressView();
		ccAddressView = (MailAddressView) findViewById(R.id.ccAddress_view);
		ccAddressView.init(MailSendActivity.this, userId);
		ccAddressView.setDisplayName(R.string.mail_send_ccAddresses);
		ccAddressView.setSelectBtnOnClick(MailSendActivity.this, MailConstant.CHOOSE_CCADDRESS);
		ccAddressView2 = ccAddressView.getMailAddressView();
		bccAddressView = (MailAddressView) findViewById(R.id.bccAddress_view);
		bccAddressView.init(MailSendActivity.this, userId);
		bccAddressView.setDisplayName(R.string.mail_send_bccAddresses);
		bccAddressView.setSelectBtnOnClick(MailSendActivity.this, MailConstant.CHOOSE_BCCADDRESS);
		bccAddressView2 = bccAddressView.getMailAddressView();
		llAddressShrink = (LinearLayout) findViewById(R.id.ll_address_shrink);
		llAddressExpand = (LinearLayout) findViewById(R.id.ll_address_expand);
		themeEditText = (EditText) findViewById(R.id.et_theme);
		oldContent = (WebView) findViewById(R.id.old_context);
		contentEditText = (EditText) findViewById(R.id.et_new_content);
		toAddressTextView = (TextView) findViewById(R.id.tv_toaddress);
		ibCamera = (LinearLayout) findViewById(R.id.ib_camera);
		ibImage = (LinearLayout) findViewById(R.id.ib_image);
		ibFile = (LinearLayout) findViewById(R.id.ib_file);
		llAddressPop = (LinearLayout) findViewById(R.id.ll_address_pop);
		lvList = (ListView) findViewById(R.id.lv_pop);
		llView = (LinearLayout) findViewById(R.id.ll_view);

	}

	/**
	 * Only dealtSendEmail sets this, to stop a send when an address view fails its check.
	 */
	private void setCanSend(boolean canSend) {
		this.canSend = canSend;
	}

	@Override
	protected void setListener() {
		super.setListener();
		// The focus listeners on the attachment button and the sender row drive onFocusChange; the
		// rest go to onClick or onItemClick.
		llView.setOnClickListener(this);
		btnAddAttachment.setOnClickListener(this);
		btnAddAttachment.setOnFocusChangeListener(this);
		btnSelectSenderEmail.setOnClickListener(this);
		senderLayout.setOnClickListener(this);
		senderLayout.setOnFocusChangeListener(this);
		llAddressShrink.setOnClickListener(this);
		ibCamera.setOnClickListener(this);
		ibImage.setOnClickListener(this);
		ibFile.setOnClickListener(this);
		lvList.setOnItemClickListener(this);
		oldContent.setOnClickListener(this);
	}

	@Override
	protected void onTvLeftClick() {
		// The top bar back arrow takes the same path as the hardware back key, so both get the
		// unsaved-changes check.
		goBackward();
	}

	@Override
	protected void onTvRightNextClick() {
		dealtSendEmail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps a second call from unregistering again.
		if (numChangeReseiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(numChangeReseiver);
			numChangeReseiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, so holding the key does not open several
		// dialogs; repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBackward();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled pickers return another code and are ignored, so nothing changes on the form.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MailConstant.ACTION_PICK_PHOTO:
				handlePickPhoto(intent);
				break;
			case MailConstant.CHOOSE_TOADDRESS:
				if (intent != null) {
					toAddressView.dealtSelectContact(intent);
				}
				break;
			case MailConstant.CHOOSE_CCADDRESS:
				if (intent != null) {
					ccAddressView.dealtSelectContact(intent);
				}
				break;
			case MailConstant.CHOOSE_BCCADDRESS:
				if (intent != null) {
					bccAddressView.dealtSelectContact(intent);
				}
				break;
			case MailConstant.ACTION_CHOOSE_FILE:
				handleChooseFile(intent);
				break;
			case MailConstant.CHOOSE_EMAIL:
				if (intent != null) {
					dealtSelectEmail(intent);
				}
			default:
				break;
			}
		}
	}

	/**
	 * The account picker returns an id and an address. A non-empty address replaces emailAccountId
	 * and shows the label as name<address>; otherwise only the name is shown and the account id
	 * stays as it was.
	 */
	private void dealtSelectEmail(Intent intent) {
		// Falls back to 0 when the picker gives no id.
		Long selectedAddressId = intent.getLongExtra("selectedAddressId", 0l);
		String selectedAddress = intent.getStringExtra("selectedAdress");
		if (!"".equals(selectedAddress)) {
			emailAccountId = selectedAddressId;
			senderTextView.setText(senderName + "<" + selectedAddress + ">");
		} else {
			senderTextView.setText(senderName);
		}
	}

	private void initData() {
		try {
			preferce = MainApplication.getInstance().getPreferces();
			employeeDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
			senderName = DataUtils.getDisplayName();
			Intent intent = getIntent();
			operation = intent.getStringExtra("operation");
			// The title comes from a resource id passed by the caller, mail_write when none is
			// given.
			operationName = intent.getIntExtra("operationName", R.string.mail_write);
			dataId = intent.getLongExtra("dataId", 0l);
			action = intent.getStringExtra("action");
			contactAddress = intent.getStringExtra("contactAddress");
			contactEmp = intent.getStringExtra("contactEmp");
			getTopbarTitle().setText(getResources().getString(operationName));
			// In reply mode the body editor is focused, gets a hint and a two-line minimum, and
			// the WebView is set up to show the original below it. Other modes hide the WebView
			// and give the body area the screen height instead.
			if ("reply".equals(action) || "reply_all".equals(action)) {
				// 回复邮件
				contentEditText.requestFocus();
				contentEditText.setHint(R.string.mail_box_forword_content);
				contentEditText.setMinLines(2);
				setWebViewProperty();
			} else {
				oldContent.setVisibility(View.GONE);
				setHeight();
			}
			displayTail();
		} catch (SQLException e) {
			// Only the DAO lookup declares SQLException; when it fails, the later steps of
			// initData are skipped but the screen still loads.
			logger.error("exception=" + Utils.getStackTrace(e));
		}
	}

	private void setWebViewProperty() {
		// Zoom is on with built-in controls and starts zoomed out, so a wide original mail fits
		// the screen.
		WebSettings webSettings = oldContent.getSettings();
		oldContent.requestFocus();
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setBuiltInZoomControls(true);
	}

	public void setHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The body area gets the screen height minus 90 dp. Example: on a 1920 px screen where 90
		// dp converts to 270 px, the minimum height is 1650 px.
		int height2 = dm.heightPixels - DisplayUtil.dip2px(90.0F);
		llView.setMinimumHeight(height2);

	}

	public void displayTail() {
		// Reloads preferences if initData failed before storing them.
		if (preferce == null) {
			preferce = MainApplication.getInstance().getPreferces();
		}
		isAddTail = preferce.get("isAddTail");
	}

	private void loadData() {
		// The progress dialog stays up until a callback dismisses it; loading stays true until
		// then.
		showDialog();
		loading = true;
		if (remoteDataRequestResult != null) {
			remoteDataRequestResult.cancle();
			remoteDataRequestResult = null;
		}
		// Stays 0 when operation matches none of the known values, and the request is then sent
		// with that 0.
		int res = 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("CONSTANT_OWNERID", String.valueOf(userId));
		// 根据传进来的值来判断是谁调用的该方法
		if (operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_SEND.getValue())) {
			params.put("operation", "NEW.COMPOSE");
			res = R.string.act_mail_compose_normal_email;
		} else if (operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_FORWORD.getValue())) {
			params.put("dataId", String.valueOf(dataId));
			res = R.string.act_mail_forward_normal_email;
		} else if (operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY.getValue())
				|| operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_REPLY_ALL.getValue())) {
			params.put("dataId", String.valueOf(dataId));
			params.put("action", action);
			res = R.string.act_mail_init_reply_normal_email;
		} else if (operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue())) {
			params.put("dataId", String.valueOf(dataId));
			res = R.string.act_mail_edit_email_draft;
		} else if (operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_REEDIT_SEND.getValue())) {
			params.put("dataId", String.valueOf(dataId));
			res = R.string.act_init_retry_edit_sendemail;
		}
		// On success loading is cleared before the form is filled. Both error paths only clear
		// loading and close the dialog, so the form stays empty but usable.
		remoteDataRequestResult = HttpRequestProxy.getInstance().request(MailSendInfo.class, res, params,
				new SubRequestCallback<MailSendInfo>() {
					@Override
					public void success(MailSendInfo object) {
						loading = false;
						doRequestOk(object);
					}

					@Override
					public void responseError(int code, String msg) {
						loading = false;
						dismissDialog();
					}

					@Override
					public void serverFailure(RetrofitError error) {
						loading = false;
						dismissDialog();
					}
				}, true);
	}

	private void doRequestOk(MailSendInfo object) {
		try {
			Accounts signInAccounts = object.getDefaultAccount();
			// Without a default account emailAccountId stays null unless one is picked later, and
			// a real send then stops with a toast.
			if (signInAccounts != null) {
				emailAccountId = signInAccounts.getId();
				emailAddress = signInAccounts.getEmailAccount();
			}
			// 显示发送人邮箱
			if (emailAddress != null) {
				senderTextView.setText(senderName + "<" + emailAddress + ">");
			} else {
				senderTextView.setText(senderName);
			}
			// The to-address label shows the same text as the sender label.
			toAddressTextView.setText(senderTextView.getText());

			// Other modes start the body with the default signature below three blank lines, so
			// typing begins above it. For forward and re-edit with editor content, the later
			// Html.fromHtml step replaces this text.
			if (!operation.equals(MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue())) {
				Signatures mySignatures = object.getDefaultSignature();
				if (mySignatures != null) {
					String signatureBody = mySignatures.getSignatureBody();
					if (StringUtils.hasLength(signatureBody)) {
						contentEditText.setText("\n\n\n" + signatureBody);
					}
				}
			}
			// The contact passed in at launch is added before the server's to-addresses, so it
			// comes first.
			if (StringUtils.hasLength(contactAddress)) {
				// 写邮件
				Recipient recipient = new Recipient();
				recipient.setMail(contactAddress);
				mailAddressView.addRecipent(recipient, true);
				mailAddressView.showMailAddressText();
			}
			EmailDetails myEmailDetails = object.getEmailDetails();
			if (myEmailDetails != null) {
				// 获取收件人地址
				List<Recipient> toAddresses = myEmailDetails.getToAddresses();
				if (toAddresses != null && toAddresses.size() > 0) {
					for (Recipient reci : toAddresses) {
						mailAddressView.addRecipent(reci, true);
					}
				}

				// 获取抄送人地址
				List<Recipient> ccAddresses = myEmailDetails.getCcAddresses();
				if (ccAddresses != null && ccAddresses.size() > 0) {
					for (Recipient reci : ccAddresses) {
						ccAddressView2.addRecipent(reci, true);
					}
				}

				// 获取密送人地址
				List<Recipient> bccAddresses = myEmailDetails.getBccAddresses();
				if (bccAddresses != null && bccAddresses.size() > 0) {
					for (Recipient reci : bccAddresses) {
						bccAddressView2.addRecipent(reci, true);
					}
				}

				// 获取邮件标题内容
				originalSubJect = myEmailDetails.getEmailSubject();
				// For reply and forward the server's subject is used as is; no prefix is added
				// here.
				themeEditText.setText(originalSubJect);
			}

			webContent = object.getEditorContent();

			// Reply modes load the original as HTML against the request base URL so relative links
			// and images resolve. It is never edited here; dealtSendEmail appends it raw.
			if (StringUtils.hasLength(webContent)) {
				if ("reply".equals(action) || "reply_all".equals(action)) {
					oldContent.loadDataWithBaseURL(Config.getAction(R.string.request_base_url), webContent,
							"text/html", "UTF-8", null);
					oldContent.setVisibility(View.VISIBLE);
				}
			}
			if (StringUtils.hasLength(webContent)) {
				// Draft edit, re-edit and forward put the HTML into the editor as styled text with
				// the cursor at the end. On send the whole edited body goes back through
				// Html.toHtml.
				if (MailConstant.MailSendOperation.MAIL_OPERATION_EDIT.getValue().equals(operation)
						|| MailConstant.MailSendOperation.MAIL_OPERATION_REEDIT_SEND.getValue().equals(operation)
						|| MailConstant.MailSendOperation.MAIL_OPERATION_FORWORD.getValue().equals(operation)) {
					contentEditText.setText(Html.fromHtml(webContent));
					contentEditText.setSelection(contentEditText.getText().toString().length());
				}
			}

			// 获取原邮件中附件列表
			List<MailAttachment> attachments = object.getOldEmailAttachments();
			// Cleared first so that a repeated load does not list the same attachments twice.
			attachmentItems.clear();
			if (attachments != null && attachments.size() > 0) {
				attachmentItems.addAll(attachments);
				orgAttach.addAll(attachments);
				showAttachmentData();
			}

			// 获取邮件id
			emailId = object.getEmailId();

			// 邮件内容
			originalContent = contentEditText.getText().toString();
			// 获取收件人
			orgReceiver = mailAddressView.getAddressText();

			dismissDialog();
		} catch (Exception e) {
			logger.error("exception=" + Utils.getStackTrace(e));
			dismissDialog();
		}
	}

	/**
	 * 设置添加的附件，并显示
	 */
	private void showAttachmentData() {
		// Empty or null lists change nothing, so the count badge keeps its state.
		if (attachmentItems != null && attachmentItems.size() > 0) {
			if (attachmentAdapter == null) {
				attachmentAdapter = new MailAttachUploadAdapter(MailSendActivity.this, attachmentItems,
						R.string.act_mail_download_email_attachment);
				attachmentGrid.setAdapter(attachmentAdapter);
			} else {
				attachmentAdapter.setItems(attachmentItems);
				attachmentAdapter.notifyDataSetChanged();
			}
			int count = attachmentItems.size();
			setAttachmentNumText(count);
		}
	}

	private void registeredBroadCast() {

		// Whoever broadcasts this action sets the badge to the count in the "attachmentNum" extra.
		numChangeReseiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int count = intent.getExtras().getInt("attachmentNum");
				setAttachmentNumText(count);
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(numChangeReseiver,
				new IntentFilter("com.elvania.crm.ACTION_REFRESH_ATTACHMENT_NUMBER"));
	}

	private void setAttachmentNumText(int count) {
		// A positive count is shown as formatted by displayUnreadCount; zero or less hides the
		// badge.
		if (count > 0) {
			String num = DataUtils.displayUnreadCount(count);
			attachmentNum.setVisibility(View.VISIBLE);
			attachmentNum.setText(num);
		} else {
			attachmentNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 邮件的发送
	 */
	private void dealtSendEmail() {
		// The size limit is checked first and applies to drafts as well; the dialog only informs
		// and the screen stays open.
		if (isOutOfRang()) {
			showConfirmDialog(getResources().getString(R.string.mail_out_of_rang));
			return;
		}
		// canSend is reset on each attempt. Evaluation stops at the first address view whose
		// showMailAddressText returns false, and the send is dropped.
		canSend = true;
		if (!mailAddressView.showMailAddressText() || !ccAddressView2.showMailAddressText()
				|| !bccAddressView2.showMailAddressText()) {
			setCanSend(false);
		}
		if (!canSend) {
			return;
		}

		// A draft skips these three checks, so an empty draft can be saved. A real send needs a
		// sender account, at least one to-recipient and a subject.
		if (!MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue().equals(saveOperation)) {
			// 提示emailAccoutId为空
			if (emailAccountId == null) {
				showToast(R.string.mail_emailAccoutId_empty);
				return;
			}
			// 提示receiver为空
			String receivers = mailAddressView.getAddressText();
			if (!StringUtils.hasLength(receivers)) {
				showToast(R.string.mail_receiver_empty);
				return;
			}
			// 提示主题为空
			String subject = themeEditText.getText().toString();
			if (!StringUtils.hasLength(subject)) {
				showToast(R.string.mail_subject_empty);
				return;
			}
		}

		// The mail gets out state "W"; cc and bcc are read through the outer views' inner address
		// views.
		Email email = new Email();
		email.setUserId(userId);
		email.setEmailAccountId(emailAccountId);
		email.setEmailSubject(themeEditText.getText().toString());
		email.setEmailOutState("W");
		email.setToAddresses(mailAddressView.getRecipients());
		email.setCcAddresses(ccAddressView.getMailAddressView().getRecipients());
		email.setBccAddresses(bccAddressView.getMailAddressView().getRecipients());

		Gson gson = new Gson();
		Bundle bundle = new Bundle();
		// The mail and its attachments go to the task as Gson JSON strings inside the Bundle.
		bundle.putString("email", gson.toJson(email));
		bundle.putString("emailId", emailId);
		// dataId 0 is the default when the caller gave none. Only EDIT.DRAFT also passes dataId as
		// a long; any non-zero id is passed as the oriDataId string.
		if (dataId != 0) {
			// 重新给邮件id赋值
			if ("EDIT.DRAFT".equals(operation)) {
				bundle.putLong("dataId", dataId);
			}
			bundle.putString("oriDataId", String.valueOf(dataId));
		}
		bundle.putString("oriAction", operation);
		bundle.putString("operation", operation);
		bundle.putString("saveOperation", saveOperation);
		bundle.putString("keepAlive", "N");
		bundle.putString("sentLater", "N");

		// The body is the editor's text as HTML, then the raw original for replies, then the tail
		// when the preference is on and this is not a draft.
		StringBuilder builder = new StringBuilder(Html.toHtml(contentEditText.getText()));
		if ("reply".equals(action) || "reply_all".equals(action)) {
			builder.append(webContent);
		}

		if (isAddTail != null && StringUtils.booleanValue(isAddTail)
				&& !MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue().equals(saveOperation)) {
			builder.append(getResources().getString(R.string.mail_send_mail_tail));
		}
		bundle.putString("editorContent", builder.toString());
		bundle.putLong("CONSTANT_OWNERID", userId);

		// The attachment list is read from the adapter, not from attachmentItems, and is left out
		// of the Bundle when empty.
		List<MailAttachment> mailAttachments = attachmentAdapter.getItems();

		if (mailAttachments != null && mailAttachments.size() > 0) {
			bundle.putString("attachments", gson.toJson(mailAttachments));
		}
		// compressibility stays null unless a photo pick returned one.
		bundle.putSerializable("compressibility", compressibility);

		// The task starts and the screen closes with RESULT_OK right away; the outcome of the send
		// is not awaited here.
		new MailSendTask(MailSendActivity.this, bundle).execute(new String[0]);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Closes with RESULT_OK even when leaving without saving; a non-null bundle is passed back as
	 * extras.
	 */
	private void backTarget(Bundle bundle) {
		Intent i = new Intent();
		if (bundle != null) {
			i.putExtras(bundle);
		}
		setResult(RESULT_OK, i);
		finish();
	}

	private void goBackward() {
		String receivers = mailAddressView.getAddressText();
		String subject = themeEditText.getText().toString();
		String content = contentEditText.getText().toString();
		ArrayList<MailAttachment> attachments = attachmentAdapter.getItems();
		// A field counts as unchanged when both values are empty, or when the first value is
		// non-empty and equal to the current one. Example: first subject empty and now "Hi" gives
		// false; "Hi" and "Hi" gives true.
		boolean receiverCheck = (!StringUtils.hasLength(orgReceiver) && !StringUtils.hasLength(receivers))
				|| (StringUtils.hasLength(orgReceiver) && orgReceiver.equals(receivers)) ? true : false;
		boolean subjectCheck = (!StringUtils.hasLength(originalSubJect) && !StringUtils.hasLength(subject))
				|| (StringUtils.hasLength(originalSubJect) && originalSubJect.equals(subject)) ? true : false;
		boolean contentCheck = (!StringUtils.hasLength(originalContent) && !StringUtils.hasLength(content))
				|| (StringUtils.hasLength(originalContent) && originalContent.equals(content)) ? true : false;
		// Relies on List.equals, so order and MailAttachment equality both matter.
		boolean attachCheck = orgAttach.equals(attachments) ? true : false;
		// Any one changed field or attachment list brings up the dialog instead of closing the
		// screen directly.
		if (receiverCheck && subjectCheck && contentCheck && attachCheck) {
			isNeedTips = false;
		} else {
			isNeedTips = true;
		}

		if (!isNeedTips) {
			backTarget(null);
		} else {
			// The confirm button saves a draft and leaves; the exit button leaves without saving.
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setCenter(false);
			dialog.setmConfirmText(getString(R.string.mail_send_leave_and_save));
			dialog.setmExitText(getString(R.string.mail_send_leave_and_not_save));
			dialog.setContentView(R.layout.confirm_dialog2);
			dialog.setMessageText(getString(R.string.mail_send_return_message));
			dialog.setShowConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing leave-and-save reuses the send path with the draft operation, which
					// skips the required-field checks and the tail. A save that a check stops leaves
					// the screen open, so the send operation is put back for the send button.
					saveOperation = MailConstant.MailSendOperation.MAIL_OPERATION_SAVE_DRAFT.getValue();
					dealtSendEmail();
					saveOperation = "send";
				}
			});
			dialog.setmExitClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backTarget(null);
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_attachment:
			// Marks the button and badge as selected, closes the keyboard and toggles the
			// attachment panel after a short delay.
			btnAddAttachment.setSelected(true);
			attachmentNum.setSelected(true);
			hideSoft();
			displayAttachment();
			break;
		case R.id.ib_camera: {
			// Both camera and image open the same album screen, and both do nothing at all when no
			// installed app handles ACTION_IMAGE_CAPTURE.
			if (!isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
				break;
			}
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			startActivityForResult(intent, MailConstant.ACTION_PICK_PHOTO);
		}
			break;
		case R.id.ib_image: {
			if (!isIntentAvaliable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
				break;
			}
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			startActivityForResult(intent, MailConstant.ACTION_PICK_PHOTO);
		}
			break;
		case R.id.ib_file: {
			// Picking a file needs mounted external storage; otherwise a toast is shown and
			// nothing opens.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showToast(R.string.mail_SD_unavailable);
				break;
			}
			Intent intent = new Intent(this, FileExplorerActivity.class);
			intent.putExtra("operation", "upload");
			startActivityForResult(intent, MailConstant.ACTION_CHOOSE_FILE);
			break;
		}
		case R.id.iv_sender_image: {
			Intent intent = new Intent(MailSendActivity.this, SelectEmailListActivity.class);
			// CLEAR_TOP is set on the account picker; its result comes back as CHOOSE_EMAIL.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, MailConstant.CHOOSE_EMAIL);
			break;
		}
		case R.id.ll_sender: {
			hideSoft();
			break;
		}
		case R.id.ll_address_shrink: {
			// Tapping the collapsed row shows the full cc and bcc rows.
			llAddressExpand.setVisibility(View.VISIBLE);
			llAddressShrink.setVisibility(View.GONE);
			break;
		}
		case R.id.ll_view: {
			// A tap on the body area focuses the editor and opens the keyboard.
			contentEditText.requestFocus();
			ViewHelper.showKeyboard(contentEditText);
			break;
		}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A focus change on any view other than the sender row or the cc and bcc views folds the
		// cc and bcc rows back into the collapsed row.
		if ((v.getId() != R.id.ll_sender) && (v.getId() != R.id.ccAddress_view)
				&& (v.getId() != R.id.bccAddress_view)) {
			llAddressExpand.setVisibility(View.GONE);
			llAddressShrink.setVisibility(View.VISIBLE);
		}
		switch (v.getId()) {
		case R.id.btn_add_attachment:
			// Gaining focus closes the keyboard and toggles the panel; losing it clears the
			// selection and hides the panel at once.
			if (hasFocus) {
				hideSoft();
				displayAttachment();
			} else {
				btnAddAttachment.setSelected(false);
				attachmentNum.setSelected(false);
				hideAttachment();
			}
			break;
		case R.id.ll_sender:
			if (hasFocus) {
				hideSoft();
			}
			break;
		default:
			break;
		}
	}

	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		// Skipped when nothing has focus, since there is then no window token to pass.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void hideAttachment() {
		if (attachmentLayout.getVisibility() != View.GONE) {
			attachmentLayout.setVisibility(View.GONE);
		}
	}

	private void displayAttachment() {
		// The toggle runs 200 ms later on a Handler bound to the calling thread's looper. It
		// decides by the panel's visibility at that moment: hidden becomes shown, shown becomes
		// hidden with the button unselected and unfocused.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (attachmentLayout.getVisibility() != View.VISIBLE) {
					btnAddAttachment.setSelected(true);
					attachmentNum.setSelected(true);
					attachmentLayout.setVisibility(View.VISIBLE);
				} else {
					btnAddAttachment.setSelected(false);
					attachmentNum.setSelected(false);
					btnAddAttachment.clearFocus();
					attachmentLayout.setVisibility(View.GONE);
				}
			}

		}, 200);
	}

	public boolean isIntentAvaliable(Context context, String action) {
		// True when at least one activity resolves the action with the default category.
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	/**
	 * 获取相册中的附件
	 *
	 * @param intent
	 */
	@SuppressWarnings("unchecked")
	private void handlePickPhoto(Intent intent) {
		// Each album result overwrites compressibility, even with null, so the last pick decides
		// it for the whole mail.
		compressibility = (Common.ImageCompressibility) intent.getSerializableExtra("compressibility");
		List<String> mList = (List<String>) intent.getSerializableExtra("uris");
		if (mList != null) {
			for (String uriStr : mList) {
				uriStr = uriStr.replace("file://", "");
				addAttachData(uriStr);
			}
		}
	}

	/**
	 * 获取选中的文件路径
	 *
	 * @param intent
	 */
	private void handleChooseFile(Intent intent) {
		if (intent == null) {
			return;
		}
		// A result with no file path shows a "file not found" toast instead of adding anything.
		String filePath = intent.getExtras().getString("filePath");
		if (filePath != null) {
			addAttachData(filePath);
		} else {
			showToast(R.string.im_file_notfound);
		}

	}

	/**
	 * 添加附件到附件列表中
	 *
	 * @param filePath
	 */
	private void addAttachData(String filePath) {
		// A path already in the adapter's checked paths is skipped, so the same file is not
		// attached twice.
		List<String> attachPathList = attachmentAdapter.getCheckedAttachPaths();
		if (attachPathList.contains(filePath)) {
			return;
		}
		// When isValidFile returns null nothing is added and no message is shown.
		File mFile = FileUtils.isValidFile(filePath);
		if (mFile != null) {
			MailAttachment attach = new MailAttachment();
			attach.setFilePath(filePath);
			// The new path is also added to the list returned by getCheckedAttachPaths, which the
			// next duplicate check reads.
			attachPathList.add(filePath);
			attach.setFileName(mFile.getName());
			attach.setAttExtension(FileUtils.getExtension(mFile));
			attach.setFileSize(mFile.length());
			// Name, extension and byte size come from the file; the size feeds the 50 MB check in
			// isOutOfRang.
			attachmentAdapter.addItem(attach);
			List<MailAttachment> items = attachmentAdapter.getItems();
			if (items != null && items.size() > 0) {
				setAttachmentNumText(items.size());
			}
			attachmentAdapter.notifyDataSetChanged();
		}
	}

	public void showPop(List<MailContact> searchList) {
		// A new adapter is made for each search list, and the popup is made visible.
		AddressPopAdapter addressPopAdapter = new AddressPopAdapter(searchList);
		lvList.setAdapter(addressPopAdapter);
		llAddressPop.setVisibility(View.VISIBLE);

	}

	public void HidePop() {
		llAddressPop.setVisibility(View.GONE);
	}

	public LinearLayout getLlAddressPop() {
		return llAddressPop;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HidePop();
		// The picked contact goes to whichever of the to, cc or bcc views has focus; when none
		// has, it is dropped after the popup closes.
		Object itemAtPosition = parent.getAdapter().getItem(position);
		MailContact ci = (MailContact) itemAtPosition;
		if (toAddressView.hasFocus()) {
			toAddressView.addContact(ci);
		} else if (ccAddressView.hasFocus()) {
			ccAddressView.addContact(ci);
		} else if (bccAddressView.hasFocus()) {
			bccAddressView.addContact(ci);
		}
	}

	/**
	 * 验证所有附件是否超出大小
	 */
	private boolean isOutOfRang() {
		if (attachmentAdapter != null) {
			ArrayList<MailAttachment> items = attachmentAdapter.getItems();
			if (items != null) {
				// Sums byte sizes over all attachments, counting a missing size as 0.
				long size = 0;
				for (MailAttachment mail : items) {
					Long fileSize = mail.getFileSize();
					if (fileSize != null) {
						size += fileSize;
					}
				}
				// 52428800 bytes is 50 × 1024 × 1024. Example: files of 30 MB and 25 MB total 55
				// MB and block the send; exactly 50 MB passes.
				if (size > 52428800L) {
					// 超过50M
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 确认
	 *
	 */
	private void showConfirmDialog(String msg) {

		// Single-button dialog with centred content; the button only closes it.
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setContentView(R.layout.confirm_dialog_center);
		confirmDialog.setCenter(true);
		confirmDialog.setmConfirmText(getResources().getString(R.string.confirm));
		confirmDialog.setMessageText(msg);

		confirmDialog.setShowConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

		confirmDialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A load that onStop cancelled starts again.
		if (loading) {
			loadData();
		}
	}

	@Override
	protected void onStop() {
		// The load is cancelled but loading stays true, which lets onRestart start it again.
		super.onStop();
		// 取消未完成的请求
		if (remoteDataRequestResult != null) {
			remoteDataRequestResult.cancle();
			remoteDataRequestResult = null;
		}
	}
}
