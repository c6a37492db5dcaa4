/*
 * Static helpers for the mail screens: sendMail runs permission and address checks before opening
 * the compose screen, toMailPreviewActivity opens the preview screen for one row of a mail list
 * adapter, and showConfirmDialog asks whether to send a read receipt before that preview. In the
 * dialog, each button posts a request keyed by the item's dataId. Whatever the response, it then
 * calls toMailPreviewActivity with the same position, adapter and folder, so the preview opens
 * once the receipt call has finished either way.
 */
package com.elvania.crm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.adapter.mail.MailListAdapter;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class EmailUtil {

	/**
	 * 发送邮件
	 * 
	 * @param activity
	 * @param contactAddress
	 * @param contactEmpId
	 */
	public static void sendMail(Activity activity, String contactAddress, Long contactEmpId) {
		// Checks run in order and stop at the first failure with a toast: write privilege on the
		// contact's employee id, then a non-empty address, then its format. An empty address is
		// therefore reported as missing rather than illegal.
		if (!DataUtils.isPrivileged("Email", "manager", contactEmpId)) {
			Utils.showToast(R.string.common_no_privilege_write);
			return;
		}
		if (!StringUtils.hasLength(contactAddress)) {
			Utils.showToast(R.string.contacts_not_found_mail_address);
			return;
		}
		if (!StringUtils.checkEmail(contactAddress)) {
			Utils.showToast(R.string.contacts_mail_address_illegal);
			return;
		}
		Intent intent = new Intent(activity, MailSendActivity.class);
		intent.putExtra("contactAddress", contactAddress);
		intent.putExtra("operation", MailConstant.MailSendOperation.MAIL_OPERATION_SEND.getValue());
		intent.putExtra("operationName", R.string.mail_write);
		intent.putExtra("contactEmp", contactEmpId);
		activity.startActivity(intent);
	}

	/***
	 * 更换preview activity;
	 */
	public static void toMailPreviewActivity(int position, MailListAdapter mAdapter, Context mContext, Long folderId, String folderName) {
		ArrayList<MailItem> mailItems = mAdapter.getItems();
		// A null or empty list returns without navigating; otherwise position must be a valid
		// index, since an out-of-range value throws from get.
		if (null == mailItems || mailItems.size() == 0) {
			return;
		}
		MailItem item = mailItems.get(position);
		if (item == null) {
			return;
		}
		Intent intent = new Intent(mContext, MailPreviewActivity.class);
		intent.putExtra("dataId", item.getDataId());
		intent.putExtra("folderId", folderId);
		intent.putExtra("folderName", folderName);
		intent.putExtra("isRead", item.isRead());
		intent.putExtra("isFlag", item.getFlag());
		intent.putExtra("needReceipt", item.isNeedReceipt());
		intent.putExtra("position", position);
		intent.putExtra("emailId", item.getEmailId());
		intent.putExtra("openedCount", item.getOpenedCount());
		// The whole list goes along with the clicked position, so the preview screen gets the list
		// as the adapter holds it at click time.
		intent.putExtra("mailItems", mailItems);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The context must be an Activity, because the result-bearing start and the slide
		// animation are Activity methods; any other Context fails this cast.
		Activity activity=(Activity) mContext;
		activity.startActivityForResult(intent, 3003);
		activity.overridePendingTransition(R.anim.act_in_righttoleft, R.anim.act_out_righttoleft);
	}
	
	/*****
	 * 展示dialog;
	 * @param activity
	 * @param mAdapter
	 * @param position
	 */
	public static void showConfirmDialog(final FragmentActivity activity,final MailListAdapter mAdapter,final int position,
			final Long folderId,final String folderName){
		if(null==mAdapter){
			return;
		}
		// The item at position must be non-null, since its address is read below without a check.
		final MailItem mailItem = mAdapter.getItem(position);
		final ConfirmDialog confirmDialog=new ConfirmDialog(activity);
		confirmDialog.setContentView(R.layout.confirm_dialog_center);
		confirmDialog.setCenter(true);
		String messageText = StringUtils.hasLength(mailItem.getAddress()) 
				? mailItem.getAddress().concat(activity.getResources().getString(R.string.require_receipt)) 
						: activity.getResources().getString(R.string.require_receipt);
		confirmDialog.setmConfirmText(activity.getResources().getString(R.string.send_receipt));
		confirmDialog.setmCancelText(activity.getResources().getString(R.string.no_send_receipt));
		confirmDialog.setMessageText(messageText);
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog closes even when dataId is null; in that case
				// no request is sent and the preview is not opened.
				confirmDialog.dismiss();
				if(mailItem.getDataId()==null){
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("dataId", String.valueOf(mailItem.getDataId()));
				// All three outcomes of the confirm request open the preview, so a failed receipt
				// call never blocks reading the mail.
				HttpRequestProxy.getInstance().request(String.class, R.string.act_send_mail_receipt, params, new SubRequestCallback<String>() {

					@Override
					public void success(String response) {
						toMailPreviewActivity(position, mAdapter, activity, folderId, folderName);									
					}

					@Override
					public void responseError(int errorCode, String msg) {
						toMailPreviewActivity(position, mAdapter, activity, folderId, folderName);
					}

					@Override
					public void serverFailure(RetrofitError error) {
						toMailPreviewActivity(position, mAdapter, activity, folderId, folderName);									
					}
				},true);
			}
		});
		confirmDialog.setmCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
				if(mailItem.getDataId()==null){
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("dataId", String.valueOf(mailItem.getDataId()));
				// Declining uses a separate endpoint resource, but the same dataId parameter and
				// the same open-preview-on-every-outcome handling as the confirm button.
				HttpRequestProxy.getInstance().request(String.class, R.string.act_no_send_mail_receipt, params, new SubRequestCallback<String>() {

					@Override
					public void success(String response) {
						toMailPreviewActivity(position, mAdapter, activity, folderId, folderName);									
					}

					@Override
					public void responseError(int errorCode, String msg) {
						toMailPreviewActivity(position, mAdapter, activity, folderId, folderName);
					}

					@Override
					public void serverFailure(RetrofitError error) {
						toMailPreviewActivity(position, mAdapter, activity, folderId, folderName);				
					}
				},true);
			}
		});
		confirmDialog.show();
	}
}
