/*
 * Lists navigation apps with the icon and label that each NaviAppDataHolder's PackageInfo yields
 * through the application PackageManager. The constructor keeps the list it is given.
 * setNaviAppDataHolders refills the adapter's current list in place from a copy of its argument.
 * getView inflates layoutId only when no recycled view arrives, and caches the icon and name
 * widgets in a ViewHolder tag for later binds.
 */
package com.elvania.crm.adapter.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.holder.NaviAppDataHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航应用程序列表适配器
 * 
 */
public class NavigationAppGridAdapter extends BaseAdapter
{
	/**
	 * 要显示的导航应用程序列表
	 */
	private List<NaviAppDataHolder> naviAppDataHolders = new ArrayList<NaviAppDataHolder>();

	/**
	 * 每一项布局Id
	 */
	private int layoutId;

	public List<NaviAppDataHolder> getNaviAppDataHolders()
	{
		return naviAppDataHolders;
	}

	public void setNaviAppDataHolders(List<NaviAppDataHolder> list)
	{
		// 复制传入的数据，避免清空调用方的列表
		List<NaviAppDataHolder> source = list != null ? new ArrayList<NaviAppDataHolder>(list) : null;
		// Covers a constructor given null, so that clear and addAll below always have a list to
		// act on.
		if (this.naviAppDataHolders == null)
		{
			this.naviAppDataHolders = new ArrayList<NaviAppDataHolder>();
		}
		// Clearing after the copy keeps the new data even when the argument is this same list, as
		// returned by getNaviAppDataHolders. The clear acts on whatever list the constructor
		// stored.
		this.naviAppDataHolders.clear();
		if (source != null && source.size() > 0)
		{
			this.naviAppDataHolders.addAll(source);
		}
	}

	public NavigationAppGridAdapter(List<NaviAppDataHolder> naviAppDataHolders, int layoutId)
	{
		this.naviAppDataHolders = naviAppDataHolders;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount()
	{
		if (this.naviAppDataHolders != null)
			return this.naviAppDataHolders.size();
		return 0;
	}

	@Override
	public NaviAppDataHolder getItem(int position)
	{
		// Only the upper bound is checked, so position 3 in a three-item list returns null.
		if (this.naviAppDataHolders != null && this.naviAppDataHolders.size() > position)
		{
			return this.naviAppDataHolders.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = MainApplication.getInstance().getInflater().inflate(layoutId, null);
			holder = new ViewHolder();
			holder.iconImagView = (ImageView) convertView.findViewById(R.id.iv_navi_app_icon);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_navi_app_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// If loading the icon or label throws, the trace goes to Utils.getStackTrace and the row
		// keeps whatever a recycled view showed before.
		try
		{
			holder.iconImagView.setBackgroundDrawable(naviAppDataHolders.get(position).getPackageInfo().applicationInfo
					.loadIcon(MainApplication.getInstance().getPackageManager()));
			holder.nameTextView.setText(naviAppDataHolders.get(position).getPackageInfo().applicationInfo
					.loadLabel(MainApplication.getInstance().getPackageManager()));
		}
		catch (Exception e)
		{
			Utils.getStackTrace(e);
		}

		return convertView;
	}

	class ViewHolder
	{
		/** 导航应用程序图标 */
		ImageView iconImagView;
		/** 导航应用程序名称 */
		TextView nameTextView;
	}

}
