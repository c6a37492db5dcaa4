/*
 * Abstract base that passes the context and data list straight to BaseListAdapter and adds nothing
 * else.
 */
package com.elvania.crm.adapter.filter;

import android.content.Context;

import com.elvania.crm.adapter.base.BaseListAdapter;

import java.util.List;

public abstract class BaseFilterAdapter extends BaseListAdapter{
	
	public BaseFilterAdapter(Context mContext, List dataList){
		super(mContext, dataList);
	}
}
