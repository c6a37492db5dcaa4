/*
 * Feeds an expandable folder drawer. Each MailSlidingInfo is a group row with an icon, a name, an
 * unread count and an arrow, and its MailBox children are folder rows that use the group's icon.
 * Data arrives only through refreshListData, and until that call there are no groups. Tapping a
 * child calls fragment.onTvRightNextClick. When the folder has an id, it then broadcasts an in-app
 * intent carrying the folder id, the name, and whether the folder sits in group 8.
 */
package com.elvania.crm.adapter.mail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailSlidingInfo;
import com.elvania.crm.fragment.MailListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MailSlidingAdapter
 * @description 邮箱滑动适配器内容
 * 
 */
public class MailSlidingAdapter extends BaseExpandableListAdapter {
    /** 数据列表 */
    private List<MailSlidingInfo> dataList;

    /** 上下文 */
    private Context               mContext;
    private MailListFragment      fragment;

    public MailSlidingAdapter(MailListFragment fragment) {
        super();
        this.mContext = fragment.getActivity();
        this.fragment = fragment;
    }

    /**
     * Child and group objects and ids are not exposed (they return null and 0), so everything is
     * looked up by position in dataList.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes dataList is set. The list asks for children only of groups counted by
        // getGroupCount, and that count is zero while dataList is null. A group whose child list
        // is null has no children.
        List<MailBox> childList = dataList.get(groupPosition).getChildList();
        return childList != null ? childList.size() : 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mail_sliding_child_item, null);
            childHolder = new ViewChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewChildHolder) convertView.getTag();
        }
        final MailBox mailBox = dataList.get(groupPosition).getChildList().get(childPosition);
        String name = mailBox.getFolderName();
        int unreadCount = mailBox.getUnreadCount();
        // A positive unread count is appended in parentheses, so Inbox with 3 unread becomes
        // Inbox(3). A count of zero shows the bare name.
        if (unreadCount > 0) {
            name = name.concat("(").concat(String.valueOf(unreadCount)).concat(")");
        }
        childHolder.tvName.setText(name);
        // Children reuse their group's icon rather than having one of their own.
        childHolder.imgLog.setImageResource(dataList.get(groupPosition).getImageResource());

        // A new listener replaces the old one on each bind, so the view always acts on the folder
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onTvRightNextClick();
                // Long.valueOf needs a numeric id. An empty id skips the broadcast, but the
                // fragment call above has already happened.
                if (mailBox != null && !TextUtils.isEmpty(mailBox.getId())) {
                    // 当前文件夹是标签文件夹
                    if (groupPosition == 8) {
                        sendBroadcast(Long.valueOf(mailBox.getId()), mailBox.getFolderName(), true);
                    } else {
                        sendBroadcast(Long.valueOf(mailBox.getId()), mailBox.getFolderName(), false);
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mail_sliding_group_item, null);
            groupHolder = new ViewGroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewGroupHolder) convertView.getTag();
        }

        // Group names get the same unread suffix as children, for example Outbox(2).
        String name = dataList.get(groupPosition).getName();
        int unReadCount = dataList.get(groupPosition).getUnReadCount();
        if (unReadCount > 0) {
            name = name.concat("(").concat(String.valueOf(unReadCount)).concat(")");
        }
        groupHolder.tvName.setText(name);
        groupHolder.imgLog.setImageResource(dataList.get(groupPosition).getImageResource());
        // The arrow shows only for groups marked as having children. When hidden it is INVISIBLE,
        // not GONE, so it keeps its space in the layout. Its image switches between up and down
        // with isExpanded.
        if (dataList.get(groupPosition).isChildFlag()) {
            groupHolder.imgArrow.setVisibility(View.VISIBLE);
        } else {
            groupHolder.imgArrow.setVisibility(View.INVISIBLE);
        }
        if (isExpanded) {
            groupHolder.imgArrow.setImageResource(R.mipmap.customer_filter_up_new);
        } else {
            groupHolder.imgArrow.setImageResource(R.mipmap.customer_filter_down_new);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * 刷新列表数据
     */
    public void refreshListData(List<MailSlidingInfo> list) {
        if (list == null) {
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList<MailSlidingInfo>();
        }

        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Sends ACTION_SWITCH_BOX through LocalBroadcastManager, so only receivers registered in this
     * app process get it. The extras are folderId as a long, folderName and isTags.
     */
    private void sendBroadcast(long folderId, String folderName, boolean isTags) {
        Intent intent = new Intent("com.elvania.crm.ACTION_SWITCH_BOX");
        intent.putExtra("folderId", folderId);
        intent.putExtra("folderName", folderName);
        intent.putExtra("isTags", isTags);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 分组ViewHolder
     * 
     */
    class ViewGroupHolder {
        ImageView imgLog;
        ImageView imgArrow;
        TextView  tvName;

        ViewGroupHolder(View convertView) {
            imgLog = (ImageView) convertView.findViewById(R.id.img_sliding_group_item_log);
            imgArrow = (ImageView) convertView.findViewById(R.id.img_sliding_group_item_arrow);
            tvName = (TextView) convertView.findViewById(R.id.text_sliding_group_item_name);
        }
    }

    /**
     * 子项ViewHolder
     */
    class ViewChildHolder {
        ImageView imgLog;
        TextView  tvName;

        ViewChildHolder(View convertView) {
            imgLog = (ImageView) convertView.findViewById(R.id.img_sliding_child_item_log);
            tvName = (TextView) convertView.findViewById(R.id.text_sliding_child_item_name);
        }
    }
}
