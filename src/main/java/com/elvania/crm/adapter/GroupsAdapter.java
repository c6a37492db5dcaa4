/*
 * Lists IM teams in a ListView, one row per team. getView inflates the row layout only when there
 * is no convertView to reuse, then fills in the team name and a member count formatted from a
 * string resource. setItems swaps the list without notifying, so the caller has to call
 * notifyDataSetChanged afterwards.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.sytalin.saas.icrm.R;

import java.util.List;

/**
 * The user's IM teams (discussion groups) for GroupsActivity: name and member count per row.
 */
public class GroupsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<Team> items;

    public GroupsAdapter(Context context, List<Team> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public List<Team> getItems() {
        return items;
    }

    public void setItems(List<Team> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Team getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_groups_item, parent, false);
        }
        // The member count is the single argument given to String.format, with the string resource
        // as the pattern.
        Team team = getItem(position);
        ((TextView) convertView.findViewById(R.id.im_group_name)).setText(team.getName());
        ((TextView) convertView.findViewById(R.id.im_group_count)).setText(
                String.format(convertView.getContext().getString(R.string.im_subject_member_count), team.getMemberCount()));
        return convertView;
    }
}
