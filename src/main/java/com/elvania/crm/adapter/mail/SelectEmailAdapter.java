/*
 * Shows each Accounts item as a single text row holding its email account, and leaves inflation
 * and view lookup to the DataAdapter base.
 */
package com.elvania.crm.adapter.mail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.mail.Accounts;

import java.util.List;

public class SelectEmailAdapter extends DataAdapter<Accounts> {


	public SelectEmailAdapter(Context context, List<Accounts> list) {
		super(context, list);
	}


	@Override
	public int[] getFindViewByIDs() {
		// renderData later fetches this same ID from the holder.
		return new int[] { R.id.email_list_text_name };
	}


	@Override
	public View getLayout(int position, DataViewHolder holder) {
		return getResourceView(R.layout.mail_send_select_email_item);
	}


	@Override
	public void renderData(int position, DataViewHolder holder, View view) {
		Accounts accounts = getItemT(position);
		// A null item leaves the row's previous text in place.
		if(accounts != null){
			TextView emailText = holder.getView(TextView.class, R.id.email_list_text_name);
			emailText.setText(accounts.getEmailAccount());
		}
	}
}
