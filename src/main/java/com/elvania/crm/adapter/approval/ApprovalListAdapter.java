/*
 * Builds the rows of an approval document list. Each row shows an icon, an HTML title whose
 * wording depends on the document classify type, a bracketed code and a formatted modification
 * time. The list, type and action are set together through setItems, and getView reads them for
 * every row it binds. Inflated rows are reused through a ViewHolder kept in each view's tag.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.ApprovalConstant.ApproveDocumentStateEnum;
import com.elvania.crm.data.constant.ApprovalConstant.MyDocumentClassifyEnum;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.approval.AprovalDocumentBean;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.approval.ApprovalUtils;

import java.util.List;

public class ApprovalListAdapter extends BaseAdapter {

	private Context context;
	private List<AprovalDocumentBean> items;
	private MyDocumentClassifyEnum type;
	private String action;
	
	
	public List<AprovalDocumentBean> getItems() {
		return items;
	}

	/**
	 * Replaces list, type and action as one unit, because the type stored here decides how
	 * getTitle words every row.
	 */
	public void setItems(List<AprovalDocumentBean> items,MyDocumentClassifyEnum type,String action) {
		this.items = items;
		this.type = type;
		this.action = action;
	}

	public ApprovalListAdapter(Context context,List<AprovalDocumentBean> documentBeans, MyDocumentClassifyEnum type,String action) {
		this.context = context;
		setItems(documentBeans,type,action);
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if(items != null)
			return items.size();
		return 0;
	}

	@Override
	public AprovalDocumentBean getItem(int position) {
		// The position must lie in 0 to getCount() minus one.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. A recycled view still shows
		// its old content, so each field below is set or cleared on every call.
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.approval_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		AprovalDocumentBean item = getItem(position);
		if (item != null) {
			String icon = item.getIcon();
			// relative icon paths are resolved against the access url
			if(StringUtils.hasLength(icon) && !icon.contains("iresources.example")){
				icon = Config.getAccessUrl().concat("/").concat(icon);
			}
			
			if(icon != null)
				ImageUtil.loadImage(icon, holder.icon,50, null, null, null, null);
			
			String title = getTitle(type,item);
			
			holder.tvTitle.setText(Html.fromHtml(title));
			Drawable drawable = null;
			if(!item.isIsRead()){
				drawable = context.getResources().getDrawable(R.mipmap.ic_unread);
				// Scales the marker to three fifths of its minimum size, for example 40x40 to
				// 24x24.
				drawable.setBounds(0, 0, drawable.getMinimumWidth()*3/5, drawable.getMinimumHeight()*3/5);
			}
			// Passing null when the item is read clears a marker left by a recycled row.
			holder.tvTitle.setCompoundDrawables(drawable, null, null, null);
			
			String code = String.valueOf(item.getCode());
			if(code != null)
				holder.tvNumber.setText("【".concat(code).concat("】"));
			
			String time = item.getModifyOn();
			// A blank time clears the text so a recycled row does not keep an earlier time.
			if(StringUtils.hasLength(time))
				holder.tvTime.setText(DateUtils.timeFormat(DateUtils.stringDateTimeToDate(time)));
			else
				holder.tvTime.setText("");
		}
		
		return convertView;
	}

	/**
	 * Returns HTML that Html.fromHtml renders in colour. A null type and any type not listed give
	 * the sender-then-document form. FINISH and VETO show only the name, and AGENT adds the state
	 * description.
	 */
	private String getTitle(MyDocumentClassifyEnum type,AprovalDocumentBean item){
		if(item == null)
			return "";
		
		String subject = item.getDisplayName();
		// A null display name becomes empty so it does not print as "null".
		if(subject == null)
			subject = "";
		
		String documentName = item.getName();
		String title = "";
		if(type == null)
			title = "<font color='#576b95'>" + subject + "</font>"
					+ "  <font color='#aaaaaa'>发起的</font>  "
					+ "<font color='#576b95'>" + documentName + "</font>";
		else{
			switch (type) {
			case APPLY_FINISH:
				title = "<font color='#576b95'>" + documentName
						+ "</font>";
				break;
			case APPLY_VETO:
				title = "<font color='#576b95'>" + documentName
						+ "</font>";
				break;
			case APPLY_WAIT:
				// A document in MODIFY state shows its state description, and any other waiting
				// document lists its approvers joined by commas.
				if(ApproveDocumentStateEnum.MODIFY.getValue() == item.getState()){
					title = "<font color='#576b95'>" + documentName + "</font>"
							+ "【" + item.getStateDes() + "】 ";
				}else{
					title = "<font color='#576b95'>" + documentName + "</font>"
							+ " <font color='#aaaaaa'>" + "等待" + "</font> "
							+ ApprovalUtils.contactNames(item.getApprovers(), ',')
							+ " <font color='#aaaaaa'>" + "审批" + "</font>";
				}
				break;
			case APPLY_AGENT:
				title = "<font color='#576b95'>" + documentName + "</font>"
						+ "【" + item.getStateDes() + "】 ";
				break;
			default:
				title = "<font color='#576b95'>" + subject + "</font>"
						+ "  <font color='#aaaaaa'>发起的</font>  "
						+ "<font color='#576b95'>" + documentName + "</font>";
				break;
			}
		}
		
		return title;		
	}
	
	/**
	 * VETO maps to the rejected icon, and every other state maps to the pending icon.
	 */
	private Drawable getStutsDrawable(int state){
		int resId = R.mipmap.approval_check_pending;
		switch (ApproveDocumentStateEnum.valueOf(state)) {
		case VETO:
			resId = R.mipmap.approval_rejected;
			break;

		default:
			break;
		}
		
		return context.getResources().getDrawable(resId);
	}
	
	/**
	 * Caches the child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		private ImageView icon;
		private TextView tvTitle;
		private TextView tvState;
		private TextView tvNumber;
		private TextView tvTime;
		
		public ViewHolder(View view){
			this.icon = (ImageView) view.findViewById(R.id.iv_icon);
			this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			this.tvState = (TextView) view.findViewById(R.id.tv_state);
			this.tvNumber = (TextView) view.findViewById(R.id.tv_number);
			this.tvTime = (TextView) view.findViewById(R.id.tv_time);
		}
	}
	
	

}
