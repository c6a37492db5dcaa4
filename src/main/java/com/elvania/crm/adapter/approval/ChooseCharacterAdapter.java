/*
 * Fills a list with RoleAndUser rows, each showing an avatar and a name. setData replaces the
 * backing list by reference and refreshes the view. getView inflates a row layout once, caches its
 * three child views in a ViewHolder stored as the view tag, and rebinds them whenever the row is
 * reused. The avatar source depends on the entry: a role uses its photo URL when it has one and
 * otherwise its user id and name, while a plain user uses only its id and name.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.RoleAndUser;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;

public class ChooseCharacterAdapter extends BaseAdapter
{
	private Context mContext;
	private List<RoleAndUser> items;
	
	public ChooseCharacterAdapter(Context mContext)
	{
		this.mContext = mContext;
	}
	
	public void setData(List<RoleAndUser> list)
	{
		items=list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items==null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items == null? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the entry's user id as the row id, or the row position when the entry has no user
		// id.
		return items.get(position).userId == null ? position : items.get(position).userId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.approval_choose_charac_item, null);
			
			holder = new ViewHolder();
			
			holder.ivHead = (ImageView)convertView.findViewById(R.id.recevier_icon);
			holder.tvFirstName = (TextView)convertView.findViewById(R.id.tv_recevier_icon);
			holder.name = (TextView)convertView.findViewById(R.id.recevier_name);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		RoleAndUser user = items.get(position);
		// Clears the avatar image and initial text before binding, so a reused row does not keep
		// the previous entry's avatar when neither branch below loads one.
		holder.ivHead.setImageDrawable(null);
		holder.tvFirstName.setText("");
		// A role with a photo URL loads from that URL; any other entry needs both a user id and a
		// non-empty user name, or it shows no avatar.
		if (user.isRole)
		{
			if(user.photoUrl != null) {
				UserIconUtil.getUserIcon(user.photoUrl,user.userName, holder.ivHead, holder.tvFirstName);
			}else if(user.userId != null && !TextUtils.isEmpty(user.userName)){
				UserIconUtil.getUserIcon(user.userId, user.userName, holder.ivHead, holder.tvFirstName);
			}
		}
		else
		{
			if(user.userId != null && !TextUtils.isEmpty(user.userName)){
				UserIconUtil.getUserIcon(user.userId, user.userName, holder.ivHead, holder.tvFirstName);
			}
		}
		holder.name.setText(user.name);
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView ivHead;
		TextView tvFirstName;
		TextView name;
	}

}
