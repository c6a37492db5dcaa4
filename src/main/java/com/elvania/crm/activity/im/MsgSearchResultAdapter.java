package com.elvania.crm.activity.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.cache.TeamDataCache;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.UserIconUtil;

import java.util.Map;

/**
 * Lists message-search matches grouped by conversation, one row per map entry, capped at three
 * rows. Each row shows the conversation icon, its name and how many messages matched. P2P names
 * and icons come from the local employee store, and team names come from TeamDataCache with a
 * fixed group icon.
 */
public class MsgSearchResultAdapter extends BaseAdapter {

    private Context context;
    
    /**
     * Keyed by conversation account, with each value holding the session type, account and match
     * count. It can be replaced through setItems.
     */
    private Map<String, IMSearchActivity.MsgCount> items;

    public void setItems(Map<String, IMSearchActivity.MsgCount> items) {
        this.items = items;
    }

    public MsgSearchResultAdapter(Context context, Map<String, IMSearchActivity.MsgCount> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            // Caps the list at three rows. A map of 5 entries shows positions 0 to 2 only.
            if (items.size() > 3) {
                return 3;
            } else {
                return items.size();
            }

        }
        return 0;
    }

    public IMSearchActivity.MsgCount getMsgCount(int position) {
        // Looks up the count by the key at this position, using the same ordering as getItem.
        return items.get(getItem(position));
    }

    @Override
    public String getItem(int position) {
        // Rebuilds the key array on every call and picks the key by index, so a row's key depends
        // on the map's iteration order. A null map throws here, although getCount returns 0 for
        // it.
        return items.keySet().toArray(new String[0])[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. The holder is stored as
            // the view's tag, so later calls skip the findViewById lookups.
            convertView = View.inflate(context, R.layout.im_recent_conversation_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IMSearchActivity.MsgCount item = items.get(getItem(position));
        String name = null;
        if (item != null) {
            switch (item.sessionType) {
                case P2P :
                	Employee depts = EmployeeDaoImpl.getInstance().getEmployee(item.account);
                	// If the employee is not in the local database, name stays null and the text
                	// is cleared. The icon is cleared too.
                	if (depts != null) {
                	    UserIconUtil.displayUserIcon(depts.getId(), holder.icon, true);
                	    name = depts.getDisplayName();
					} else {
					    holder.icon.setImageDrawable(null);
					}
					break;
                case Team :
                    // Team rows always use the bundled group icon. The image loader is given it as
                    // the drawable URI and as every placeholder.
                    ImageUtil.loadImage("drawable://" + R.mipmap.icon_im_group,
        					holder.icon, 12, R.mipmap.icon_im_group, R.mipmap.icon_im_group,
        					R.mipmap.icon_im_group, null);
                    name = TeamDataCache.getInstance().getTeamName(item.account);
                    break;
                // Other session types leave the name null, so the name text is cleared.
                default :
                    break;
            }
            
            holder.name.setText(name);
            // The match count is followed by a fixed text suffix.
            holder.content.setText(item.count + "条相关聊天记录");
        }
        return convertView;
    }

    /**
     * Keeps the row's views found once per inflated layout.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView content;
        LinearLayout contentArea;

        ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.conversation_image);
            name = (TextView) convertView.findViewById(R.id.conversation_name);
            content = (TextView) convertView.findViewById(R.id.conversation_signature);
            contentArea = (LinearLayout) convertView.findViewById(R.id.ll_content_area);
        }
    }
}
