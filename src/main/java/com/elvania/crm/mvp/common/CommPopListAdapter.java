/*
 * Adapter over a string array of titles, with each row a centred TextView built in code and no
 * layout file.
 */
package com.elvania.crm.mvp.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 底部弹出菜单的各项标题
 */
public class CommPopListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mTitles;

    public CommPopListAdapter(Context context, String[] titles) {
        mContext = context;
        mTitles = titles;
    }

    /**
     * Swaps in the new array and redraws the list; passing null empties it.
     */
    public void refreshData(String[] titles) {
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTitles == null ? 0 : mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here; position must lie within the current array.
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row this adapter makes is a TextView, so a recycled view can be cast and reused
        // directly.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // 48dp converted to pixels: at a density of 2.0 this is 96 px.
            int height = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            // With no unit given, the size is taken in sp.
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#333333"));
        }
        textView.setText(mTitles[position]);
        return textView;
    }
}
