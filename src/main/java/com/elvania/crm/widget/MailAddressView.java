/*
 * A labelled recipient row that inflates its own layout and hands recipient editing to an
 * XMailAddressView2. init() must be called before any other method, because it creates every view
 * these methods use. Contacts arrive either as a list in a picker result Intent or one at a time.
 * Each one is added as a Recipient unless its address already appears in the current address text.
 * The select button opens MailContactsActivity for a result.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.mail.MailContactsActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;

public class MailAddressView extends LinearLayout {

	private TextView displayName;
	private XMailAddressView2 mailAddressView;
	private ImageButton btnSelectAllContacts;
	private TextView mAddressText;
	private FrameLayout frameLayout;

	public MailAddressView(Context context) {
		super(context);
	}

	public MailAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call inflates and adds another copy of the layout, so call it once. The activity and
	 * emailId are passed on unchanged to the inner address view.
	 */
	public void init(MailSendActivity activity, Long emailId) {
		final View root = View.inflate(getContext(), R.layout.mail_address_view, null);
		addView(root, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		displayName = (TextView) root.findViewById(R.id.tv_mail_send_textView);
		btnSelectAllContacts = (ImageButton) root.findViewById(R.id.tv_select_all_contacts);

		mAddressText = (TextView) root.findViewById(R.id.compose_addr_view_textview);
		mailAddressView = (XMailAddressView2) root.findViewById(R.id.compose_addr_view_addrsviewcontrol);
		mailAddressView.init(activity, mAddressText, btnSelectAllContacts, emailId);

		frameLayout = (FrameLayout) root.findViewById(R.id.compose_addr_view_ll);

		// A tap anywhere in the frame is forwarded to the address view's own click handling.
		frameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mailAddressView.onClicked();
			}
		});
	}

	public void setDisplayName(int resId) {
		displayName.setText(resId);
	}

	public XMailAddressView2 getMailAddressView() {
		return mailAddressView;
	}

	public ImageButton getBtnSelectAllContacts() {
		return btnSelectAllContacts;
	}

	/**
	 * Reads the "selectedItems" extra as a list of MailContact. An empty or missing list does
	 * nothing. The address text is read once before the loop.
	 */
	public void dealtSelectContact(Intent data) {
		ArrayList<MailContact> selectItems = (ArrayList<MailContact>) data.getSerializableExtra("selectedItems");
		if (selectItems != null && selectItems.size() > 0) {
			String str = mailAddressView.getAddressText();
			for (MailContact contact : selectItems) {
				Recipient recipent = new Recipient();
				String mail = contact.getMailAddress();
				if (StringUtils.hasLength(mail) && !str.contains(mail)) {
					recipent.setMail(mail);
					recipent.setName(contact.getName());
					mailAddressView.addRecipent(recipent, true);
				}
			}
		}
	}

	public void addContact(MailContact contact) {
		// 去掉输入框上面的筛选匹配数据
		mailAddressView.getmEdit().setText("");
		if (null != contact) {
			String str = mailAddressView.getAddressText();
			Recipient recipient = new Recipient();
			String mail = contact.getMailAddress();
			recipient.setMail(mail);
			recipient.setName(contact.getName());
			// Only a null address is rejected here, unlike the length check in
			// dealtSelectContact().
			if (null != mail && !str.contains(mail)) {
				mailAddressView.addRecipent(recipient, true);
			}
		}
	}

	/**
	 * Replaces any earlier click listener on the select button. The picker's result returns to the
	 * activity under reqestCode.
	 */
	public void setSelectBtnOnClick(final MailSendActivity activity, final int reqestCode) {
		btnSelectAllContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mailContactsIntent = new Intent(activity, MailContactsActivity.class);
				mailContactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivityForResult(mailContactsIntent, reqestCode);
			}
		});
	}
}
