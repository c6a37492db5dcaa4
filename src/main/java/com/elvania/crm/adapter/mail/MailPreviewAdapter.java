/*
 * Shows each recipient of a mail preview as a single text line in a mail_preview_item row.
 */
package com.elvania.crm.adapter.mail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.util.StringUtils;

import java.util.List;

/**
 * 
 * @ClassName: MailPreviewAdapter
 * @Description: 邮件预览列表
 * 
 */
public class MailPreviewAdapter extends DataAdapter<Recipient> {

	public MailPreviewAdapter(Context context, List<Recipient> items) {
		super(context, items);

	}

	@Override
	public int[] getFindViewByIDs() {
		return new int[] { R.id.mp_tv_receiver };
	}

	@Override
	public View getLayout(int position, DataViewHolder holder) {
		return this.getResourceView(R.layout.mail_preview_item);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, View view) {

		Recipient item = this.getItemT(position);
		if (null == item) {
			return;
		}

		String name = item.getName();
		String mail = item.getMail();
		if (StringUtils.hasLength(mail)) {
			name = name.concat("<").concat(item.getMail()).concat(">");
		}
		holder.getView(TextView.class, R.id.mp_tv_receiver).setText(name);
	}

}
