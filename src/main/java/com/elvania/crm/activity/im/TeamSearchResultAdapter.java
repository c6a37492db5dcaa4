/*
 * Lists teams found by a search. Each team maps to the strings in it that matched, and the keyword
 * is highlighted in dark blue in both the team name and a "包含：" line that joins those strings. In
 * ALL mode the list is capped at three rows. Rows follow the map's iteration order through
 * getItem, and a ViewHolder caches each row's views.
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
import com.netease.nimlib.sdk.team.model.Team;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeamSearchResultAdapter extends BaseAdapter {
    
    private String keyword;

    private Context context;

    /**
     * The values are the matched strings shown after "包含：".
     */
    private Map<Team, List<String>> items;

    private IMSearchActivity.SearchMode mode;

    public void setItems(Map<Team, List<String>> items) {
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public TeamSearchResultAdapter(Context context, Map<Team, List<String>> items, IMSearchActivity.SearchMode mode,
            String keyword) {
        super();
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        if (items != null) {
            // In ALL mode a map of 5 teams gives 3 rows and a map of 2 gives 2. A null map gives
            // 0.
            return mode == IMSearchActivity.SearchMode.ALL && items.size() > 3 ? 3 : items.size();
        }
        return 0;
    }

    @Override
    public Team getItem(int position) {
        // Rebuilds an array from keySet on each call, so a position means the map's iteration
        // order. The map must not change between getCount and getView, or rows shift.
        return items.keySet().toArray(new Team[0])[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.im_recent_conversation_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Team item = getItem(position);
        int defaultIcon = R.mipmap.icon_im_group;
        String urlString = "drawable://" + defaultIcon;
        ImageUtil.loadImage(urlString, viewHolder.icon, 12, defaultIcon, defaultIcon, defaultIcon,
                null);
        
        String name = item.getName();
        
        // indexOf returns -1 when the keyword is absent, so the name is shown plain. Example: with
        // the name "Sales team" and the keyword "team", start is 6 and end is 10, so "team" is
        // coloured.
        int start = name.indexOf(keyword);
        int end = start + keyword.length();
        if (start >= 0 && end <= name.length()) {
            SpannableString ss = new SpannableString(name);
            ForegroundColorSpan colorSpan =
                    new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue));
            ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.name.setText(ss);
        } else {
            viewHolder.name.setText(name);
        }
        
        List<String> results = items.get(item);
        // An empty match list hides the whole content area.
        if (results.size() > 0) {
            viewHolder.contentArea.setVisibility(View.VISIBLE);
            String keystring = "包含：";
            List<ColorIndex> colorIndexs = new ArrayList<ColorIndex>();
            for (int i = 0; i < results.size(); i++) {
                String string = results.get(i);
                ColorIndex colorIndex = new ColorIndex();
                // Offsets are positions in the joined string: the length of the text so far plus
                // the keyword's index in this entry. Example: for ["abc team", "team x"] the first
                // span is 3+4=7 to 11, and after "包含：abc team," (length 12) the second span is
                // 12+0=12 to 16.
                colorIndex.start = keystring.length() + string.indexOf(keyword);
                colorIndex.end = colorIndex.start + keyword.length();
                colorIndexs.add(colorIndex);
                keystring = keystring.concat(string);
                // A comma goes between entries but not after the last one, and it is counted in
                // the next entry's offset.
                if (i < results.size() - 1) {
                    keystring = keystring.concat(",");
                }
            }
            // Spans are applied after the text is complete, since a SpannableString's text cannot
            // change.
            SpannableString ss = new SpannableString(keystring);
            for (ColorIndex colorIndex : colorIndexs) {
                ForegroundColorSpan colorSpan =
                        new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue));
                ss.setSpan(colorSpan, colorIndex.start, colorIndex.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.content.setText(ss);
        } else {
            viewHolder.contentArea.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView icon;

        TextView name;

        TextView content;

        LinearLayout contentArea;

        ViewHolder(View convertView) {
            this.icon = (ImageView) convertView.findViewById(R.id.conversation_image);
            this.name = (TextView) convertView.findViewById(R.id.conversation_name);
            this.content = (TextView) convertView.findViewById(R.id.conversation_signature);
            this.contentArea = (LinearLayout) convertView.findViewById(R.id.ll_content_area);
        }
    }

    /**
     * A highlight range in the joined content string, with start inclusive and end exclusive as
     * SPAN_EXCLUSIVE_EXCLUSIVE uses it.
     */
    class ColorIndex {
        public int start;

        public int end;
    }

}
