/*
 * Fills a grid with one cell per LBSSdkInfoHolder, showing the holder's logo resource as the icon
 * background and its info as the label. Cells are inflated from the layout id given to the
 * constructor and reuse recycled views through ViewHolder.
 */
package com.elvania.crm.adapter.lbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.holder.LBSSdkInfoHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LBSAppGridAdapter extends BaseAdapter {

    List<LBSSdkInfoHolder> lbsSdkInfoHolders = new ArrayList<LBSSdkInfoHolder>();

    private int            layoutId;

    public LBSAppGridAdapter(List<LBSSdkInfoHolder> lbsSdkInfoHolders, int layoutId) {
        // Keeps the caller's list as given, while setLbsSdkInfoHolders copies into a new list; a
        // null list here gives a count of 0.
        this.lbsSdkInfoHolders = lbsSdkInfoHolders;
        this.layoutId = layoutId;
    }

    public List<LBSSdkInfoHolder> getLbsSdkInfoHolders() {
        return lbsSdkInfoHolders;
    }

    public void setLbsSdkInfoHolders(List<LBSSdkInfoHolder> lbsSdkInfoHolders) {
        // Copies into a fresh list, so later changes to the argument do not reach the grid; null
        // or empty input leaves it empty.
        this.lbsSdkInfoHolders = new ArrayList<LBSSdkInfoHolder>();
        if (lbsSdkInfoHolders != null && lbsSdkInfoHolders.size() > 0) {
            this.lbsSdkInfoHolders.addAll(lbsSdkInfoHolders);
        }
    }

    public int getCount() {
        return lbsSdkInfoHolders != null ? lbsSdkInfoHolders.size() : 0;
    }

    public LBSSdkInfoHolder getItem(int position) {
        int compare = 0;
        if (lbsSdkInfoHolders != null) {
            compare = lbsSdkInfoHolders.size();
        }
        // Positions at or past the end give null instead of throwing.
        if (compare > position) {
            return lbsSdkInfoHolders.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = MainApplication.getInstance().getInflater().inflate(layoutId, null);
            holder = new ViewHolder();
            holder.iconImagView = (ImageView) view.findViewById(R.id.iv_navi_app_icon);
            holder.nameTextView = (TextView) view.findViewById(R.id.tv_navi_app_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Any failure while binding is passed to Utils.getStackTrace, and the cell is returned
        // anyway, so a recycled view can keep showing its earlier icon and text.
        try {
            holder.iconImagView.setBackgroundResource(lbsSdkInfoHolders.get(position).getLogo());
            holder.nameTextView.setText(lbsSdkInfoHolders.get(position).getInfo());
        } catch (Exception e) {
            Utils.getStackTrace(e);
        }
        return view;
    }

    class ViewHolder {

        ImageView iconImagView;

        TextView  nameTextView;
    }
}
