/*
 * Adapter for employee search results that shows each person's avatar and name, with the search
 * keyword coloured inside the name. In ALL mode it shows no more than three rows. Rows reuse the
 * recent-conversation layout with its content area hidden.
 */
package com.elvania.crm.activity.im;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;
import java.util.Locale;

public class EmpSearchResultAdapter extends BaseAdapter {
    private Context context;

    private List<Employee> items;

    private IMSearchActivity.SearchMode mode;

    private String keyword;

    /**
     * Neither setter calls notifyDataSetChanged, so callers must refresh the list themselves after
     * changing items or keyword.
     */
    public void setItems(List<Employee> items) {
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public EmpSearchResultAdapter(Context context, List<Employee> items, IMSearchActivity.SearchMode mode, String keyword) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        if (items != null) {
            // The cap applies only to ALL mode; for example, ten results give 3 rows there and 10
            // in other modes, and a null list gives 0.
            if (mode == IMSearchActivity.SearchMode.ALL && items.size() > 3) {
                return 3;
            } else return items.size();
        }
        return 0;
    }

    @Override
    public Employee getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.im_recent_conversation_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Employee employee = getItem(position);
        UserIconUtil.displayUserIcon(employee.getId(), holder.icon, true);
        // The name is lowercased for display as well as for matching. For example, "Anna Lee" with
        // keyword "Lee" becomes "anna lee", index 5, and the span covers 5 to 8.
        String name = employee.getDisplayName().toLowerCase(Locale.getDefault());
        int index = name.indexOf(keyword.toLowerCase(Locale.getDefault()));
        SpannableString highlightedName = new SpannableString(name);
        // The span relies on the keyword occurring in the name, because it starts at the index
        // found above.
        highlightedName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.name.setText(highlightedName);
        return convertView;
    }

    class ViewHolder {
        private ImageView icon;

        private TextView name;

        private LinearLayout contentArea;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.conversation_image);
            name = (TextView) view.findViewById(R.id.conversation_name);
            contentArea = (LinearLayout) view.findViewById(R.id.ll_content_area);
            // The reused conversation layout keeps only the icon and name visible.
            contentArea.setVisibility(View.GONE);
        }
    }

}
