/*
 * Lists approval flows, one row per Flow, showing the flow name, its approver chain joined with
 * '>', the agent's display name, and a CC line. setItems swaps in a new list by reference and
 * refreshes. getView reuses rows through a ViewHolder tag and sets every field on each bind.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.Flow;
import com.elvania.crm.util.approval.ApprovalUtils;

import java.util.List;

public class FlowPathListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Flow> items;
	
	public FlowPathListAdapter(Context mContext)
	{
		super();
		this.mContext = mContext;
	}

	public void setItems(List<Flow> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items==null? 0 : items.size();
	}

	@Override
	public Flow getItem(int position)
	{
		return items==null ? null: items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Returns 0 before any list has been set; otherwise the row id is the flow's own id.
		return items==null ? 0 : items.get(position).getId() ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.approval_flowpath_item_layout, null);
			holder = new ViewHolder();
			
			holder.tvName = (TextView)convertView.findViewById(R.id.approvl_item_flowpath_name);
			holder.tvPath = (TextView)convertView.findViewById(R.id.approvl_item_flowpath_value_path);
			holder.tvAttn = (TextView)convertView.findViewById(R.id.approvl_item_flowpath_value_attn);
			holder.tvCc = (TextView)convertView.findViewById(R.id.approvl_item_flowpath_value_cc);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		Flow flow = items.get(position);
		
		holder.tvName.setText(flow.getName());
		holder.tvPath.setText(ApprovalUtils.getApproverNames(flow.getAprvTemplateFlowItems(),'>'));
		// Writes empty text when the flow has no agent, so a reused row never shows the previous
		// flow's agent.
		holder.tvAttn.setText(flow.getAgenter()!=null ? flow.getAgenter().getDisplayName() : "");
		
		// The CC line is GONE for a null or empty CC list and VISIBLE otherwise; its text is still
		// set while hidden.
		holder.tvCc.setVisibility(flow.getCcUsers() != null &&flow.getCcUsers().size() > 0 ? View.VISIBLE : View.GONE);
		holder.tvCc.setText(ApprovalUtils.contactNames(flow.getCcUsers(), '>'));
		
		return convertView;
	}

	class ViewHolder
	{
		TextView tvName;
		TextView tvPath;
		TextView tvAttn;
		TextView tvCc;
	}
}
