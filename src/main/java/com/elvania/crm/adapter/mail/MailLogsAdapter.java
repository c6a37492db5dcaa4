/*
 * Renders mail open records, one sentence per row: the address, then 于, the open time and 打开邮件.
 * SpanUtil highlights the address and the time.
 */
package com.elvania.crm.adapter.mail;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.mail.MailLog;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.SpanUtil;

import java.util.Date;
import java.util.List;

/**
 * 
 * @description 邮件打开记录列表
 *
 */
public class MailLogsAdapter extends DataAdapter<MailLog> {

	private Context context;

	public MailLogsAdapter(Context context, List<MailLog> items) {
		super(context, items);
		this.context = context;
	}
	@Override
	public int[] getFindViewByIDs() {
		return new int[]{R.id.tv_log_content };
	}

	@Override
	public View getLayout(int position, DataViewHolder holder) {
		return this.getResourceView(R.layout.mail_logs_item);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, View view) {
		MailLog mailLog = this.getItemT(position);

		if (null == mailLog) {
			return;
		}
		
		String mailAddress = mailLog.getMailAddress();
		// The displayed name is also the mail address, so the text begins with exactly mailAddress
		// and the first span's end offset matches it.
		String pName = mailLog.getMailAddress();
		String openedDate = DateUtils.timeFormat(new Date(mailLog.getOpenedDate()));
		
		SpannableString sp = new SpannableString(pName+ " 于 "+openedDate+" 打开邮件");
		
		// 高亮邮件地址
		int mailStart = 0;
		int mailEnd = mailAddress.length();
		SpanUtil.hilightUserName(context, sp, mailAddress, mailStart, mailEnd, -1447447,
				-2039584);

		// 高亮打开时间
		int modeStart = mailAddress.length()+3;
		int modeEnd = modeStart+openedDate.length();
		SpanUtil.hilightUserName(context, sp, mailAddress, modeStart, modeEnd, -1447447,
				-2039584);

		holder.getView(TextView.class, R.id.tv_log_content).setText(sp);

	}

}
