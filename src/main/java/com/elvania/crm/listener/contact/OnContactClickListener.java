/*
 * Backs a contact's phone or email button. Either constructor collects the contact's non-empty
 * values for the requested flag into dataList, taking them from a CustomerContact or from a string
 * map. A click lists them in a ListDialog, or shows a "not found" toast when the list is empty.
 * Choosing an entry dials it through DialingActivity with the customer and linker details, or
 * opens mail through EmailUtil. Only the map constructor records an analytics event, and it does
 * so when the listener is built, not on click.
 */
package com.elvania.crm.listener.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnContactClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private CustomerContact customerContact;
	private Map<String, String> entity;
	private Long employeeId;
	private ListDialog mDialog;
	private List<ContactsDialogData> dataList;
	private int position;

	/**
	 * 跳转
	 *
	 * @param flag             0 call 2 email
	 */
	public OnContactClickListener(Activity activity, CustomerContact customerContact, Long employeeId, int flag, int clickPosition) {
		this.position = clickPosition;
		this.activity = activity;
		this.employeeId = employeeId;
		dataList = new ArrayList<ContactsDialogData>();
		this.customerContact = customerContact;
		// Flag 0 collects the mobile number and then tel, and flag 2 collects the email. Any other
		// flag leaves dataList empty, so clicks only show the toast. For example, a contact with a
		// mobile number and no tel gives one phone entry.
		switch (flag) {
			case 0:
				String tel = customerContact.getMobile();
				String fax = customerContact.getTel();
				if (StringUtils.hasLength(tel))
					dataList.add(new ContactsDialogData(0, tel));
				if (StringUtils.hasLength(fax))
					dataList.add(new ContactsDialogData(0, fax));
				break;
			case 2:
				String email = customerContact.getEmail();
				if (StringUtils.hasLength(email))
					dataList.add(new ContactsDialogData(2, email));
				break;
		}
	}

	public OnContactClickListener(Activity activity, Map<String, String> entity, Long employeeId, int flag) {
		this.activity = activity;
		this.employeeId = employeeId;
		dataList = new ArrayList<ContactsDialogData>();
		this.entity = entity;
		switch (flag) {
			case 0:
				MobclickAgent.onEvent(activity, "w_Telephone");
				String tel = entity.get("mobile");
				String fax = entity.get("tel");
				if (StringUtils.hasLength(tel))
					dataList.add(new ContactsDialogData(0, tel));
				if (StringUtils.hasLength(fax))
					dataList.add(new ContactsDialogData(0, fax));
				break;
			case 2:
				MobclickAgent.onEvent(activity, "w_mail");
				String email = entity.get("email");
				if (StringUtils.hasLength(email))
					dataList.add(new ContactsDialogData(2, email));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (null == activity) return;
		if (null != dataList && dataList.size() > 0) {
			// The cast requires the activity to be a FragmentActivity. Any other Activity throws
			// ClassCastException here.
			mDialog = new ListDialog((FragmentActivity) activity);
			mDialog.setAdapter(new ContactsDialogAdapter(activity, dataList));
			mDialog.setOnItemClickListener(this);
			mDialog.show();
		} else {
			Utils.showToast(R.string.contacts_not_found_contact);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mDialog) mDialog.dismiss();
		// position indexes dataList directly because the adapter was built from the same list. The
		// stored type decides the action: 0 dials and 2 sends mail.
		int flag = dataList.get(position).getDataType();
		String content = dataList.get(position).getData();
		switch (flag) {
			case 0:
				doCall(content);
				break;
			case 2:
				EmailUtil.sendMail(activity, content, employeeId);
				break;
		}

	}

	/**
	 * 拨打电话
	 */
	private void doCall(String content) {
		Intent intent = new Intent(activity, DialingActivity.class);
		// The contact object takes precedence over the map. A missing id becomes an empty string,
		// while a null name is passed as the text "null" because of String.valueOf.
		if(customerContact != null){
			intent.putExtra("customerId", customerContact.getCustomerId() != null ? String.valueOf(customerContact.getCustomerId()) : "");
			intent.putExtra("customerName", String.valueOf(customerContact.getCustomerName()));
			intent.putExtra("linkerId", customerContact.getId() != null ? String.valueOf(customerContact.getId()) : "");
			intent.putExtra("linkerName", String.valueOf(customerContact.getName()));
		} else if(entity != null){
			// Map values are passed as they are, so an absent key puts a null extra.
			intent.putExtra("customerId", entity.get("cust_id"));
			intent.putExtra("customerName", entity.get("customerName"));
			intent.putExtra("linkerId", entity.get("id"));
			intent.putExtra("linkerName", entity.get("name"));
		}
		intent.putExtra("calleeNbr", String.valueOf(content));
		// With no contact, the map's "dataSource" must hold a decimal number. A missing or
		// non-numeric value makes Long.parseLong throw, and the call screen is not started.
		intent.putExtra("dataSource", customerContact != null ? customerContact.getDataSource() : Long.parseLong(entity.get("dataSource")));
		activity.startActivity(intent);
	}
}
