/*
 * Binds the competitor rows of an opportunity to a swipe layout and shows each map's "name" entry
 * as the row text. setActionView fills the single action button with a delete label, tags it with
 * the row's map and hands its clicks to OppoCompetitorFragment. That fragment must therefore act
 * as a View.OnClickListener and find the competitor from the clicked view's tag. getItem returns
 * null outside the list, and both bind methods skip a null item.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.fragment.opportunity.OppoCompetitorFragment;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.List;
import java.util.Map;

/**
 * @Description:商机详情-竞争对手列表数据填充类
 */
public class OppoCompetitorAdapter extends SwipeLayoutAdapter<Map<String, String>> {

    private Long oppoId;

    private List<Map<String, String>> items;

    private FragmentActivity activity;

    private OppoCompetitorFragment fragment;

    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, String>> items) {
        // Stores the reference without calling notifyDataSetChanged, so the caller must refresh
        // the view.
        this.items = items;
    }

    public OppoCompetitorAdapter(Context context, OppoCompetitorFragment fragment, List<Map<String, String>> items, com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter.ItemClickListener<Map<String, String>> itemCliclListener, Long oppoId) {
        // The base class receives the row layout, the action layout and the screen width from
        // DisplayUtil.
        super(context, R.layout.oppo_competitor_item, R.layout.oppo_competitor_list_item_action, DisplayUtil.getWindowWidth());
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        this.itemCliclListener = itemCliclListener;
        this.oppoId = oppoId;
    }

    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        super.setContentView(convertView, position, scrollView);
        // A new ViewHolder is built on every bind, so the widget lookup runs each time rather than
        // being cached in a tag.
        ViewHolder holder = new ViewHolder(convertView);
        Map<String, String> item = getItem(position);
        if (item != null) {
            holder.competitorName.setText(item.get("name"));
        }
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView scrollView) {
        final Map<String, String> item = getItem(position);

        if (item == null) {
            return;
        }

        TextView action1 = (TextView) actionView.findViewById(R.id.action_0);
        // One listener serves every row, so the tag is what tells the fragment which competitor
        // was tapped.
        action1.setTag(item);
        action1.setText(R.string.delete);
        action1.setOnClickListener(fragment);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Map<String, String> getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    class ViewHolder {

        TextView competitorName;

        public ViewHolder(View convertView) {
            competitorName = (TextView) convertView.findViewById(R.id.oppo_competitor_name);
        }
    }
}
