/*
 * Supplies the twelve keys of a phone dial pad as image cells: 1 to 9, then *, 0 and #. Two
 * parallel arrays indexed by position hold each key's text, which getItem returns, and its
 * drawable, which getView shows. Both arrays must keep the same order and a length of twelve.
 */
package com.elvania.crm.adapter.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;

public class CallKeyboardAdapter extends BaseAdapter{
	// 数据
	private String[] callDate = new String[] { "1", "2", "3", "4", "5", "6","7", "8", "9","*", "0", "#" };

	/**
	 * Each drawable sits at the same index as its key in callDate, so index 9 pairs with * and
	 * index 11 with #.
	 */
	private int[] callImag = new int[] { 
			R.mipmap.keyboard_1,
			R.mipmap.keyboard_2,
			R.mipmap.keyboard_3, 
			R.mipmap.keyboard_4, 
			R.mipmap.keyboard_5, 
			R.mipmap.keyboard_6, 
			R.mipmap.keyboard_7, 
			R.mipmap.keyboard_8, 
			R.mipmap.keyboard_9, 
			R.mipmap.keyboard_10, 
			R.mipmap.keyboard_0, 
			R.mipmap.keyboard_11 };
	public CallKeyboardAdapter(Context mContext) {
		this.mContext = mContext;
	}

	private Context mContext;

	@Override
	public int getCount() {
		return callDate.length;
	}

	@Override
	public String getItem(int position) {
		return callDate[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.call_keyboard_item, null);
			holder.phoneImg = (ImageView) convertView.findViewById(R.id.item_call_keyboard_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position/3 reaches 3 only for positions 9, 10 and 11, the *, 0 and # keys, which get the
		// other selector. Example: position 10 gives 10/3 = 3, while position 8 gives 2.
		if(position/3 >= 3){
			convertView.setBackgroundResource(R.drawable.call_keyboard_not_color_selector);
		}else{
			convertView.setBackgroundResource(R.drawable.call_keyboard_selector);
		}
		holder.phoneImg.setImageResource(callImag[position]);

		
		return convertView;
	}

	class ViewHolder {
		ImageView phoneImg;
	}

	
}
