/*
 * Shows a row of colored tag chips and opens a tag preview screen when the overflow chip is
 * tapped. setTags sorts the given list in place by tag id, descending, and rebuilds the row at
 * once. setTagSize and setAddDetail only store values, so they must be called before setTags to
 * take effect. Each chip gets the tag's hex color as its background. In add-detail mode that color
 * is tinted with a fixed alpha, and the third chip becomes a "more" link that passes the whole
 * list and the module to TagPreviewActivity.
 */
package com.elvania.crm.widget.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.customer.TagPreviewActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultTagDetailView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;

    private List<Tag>      tags;

    private int            tagSize;

    /**
     * When true, chips use a translucent background and the chip at index 2 acts as the "more"
     * link.
     */
    private boolean        isAddDetail;

    /**
     * Module value forwarded to the preview screen. It is null unless setModule was called.
     */
    private Common.Module  module;

    public MultTagDetailView(Context context) {
        super(context);
        init();
    }

    public MultTagDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
        refreshView();
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Clears and rebuilds all chips. A null list leaves the row empty.
     */
    private void refreshView() {
        removeAllViews();
        if (tags == null) {
            return;
        }
        // Sorts the caller's own list, so the caller sees the new descending tag id order too.
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag t1, Tag t2) {
                return t2.getTagid().compareTo(t1.getTagid());
            }
        });
        // An unset or zero size falls back to 2.
        if (tagSize == 0) {
            tagSize = 2;
        }
        for (int index = 0; index < tags.size(); index++) {
            // The break fires only past tagSize, so indices 0 through tagSize are shown: tagSize 2
            // gives three chips.
            if (index > tagSize)
                break;
            Tag tag = tags.get(index);
            addView(getTagView(tag, index), index);
        }
    }

    private TextView getTagView(Tag tag, int index) {
        TextView view = (TextView) inflater.inflate(R.layout.layout_tag_item_view, null);
        // Colors shorter than six characters keep the layout's default background.
        if (tag.getTagcolor() != null && tag.getTagcolor().length() >= 6) {
            // mutate() gives this chip its own drawable state, so recoloring does not change other
            // chips inflated from the same resource.
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
            if (isAddDetail) {
                // The "33" prefix makes an eight-digit #AARRGGBB value, so the tag color is drawn
                // at low alpha.
                gradientDrawable.setColor(Color.parseColor("#33" + tag.getTagcolor()));
            } else {
                gradientDrawable.setColor(Color.parseColor("#" + tag.getTagcolor()));
            }
        }
        LinearLayout.LayoutParams fl = new LayoutParams(DisplayUtil.dip2px(75),
                DisplayUtil.dip2px(27));
        fl.leftMargin = DisplayUtil.dip2px(7F);
        view.setLayoutParams(fl);
        String name = tag.getTagname();
        TextUtils.isEmpty(name);
        // The chip at index 2 is the only clickable one, and only in add-detail mode; its tag name
        // is replaced by a fixed label.
        if (index == 2 && isAddDetail) {
            name = "更多>>";
            view.setOnClickListener(this);
        }
        view.setText(name);
        return view;
    }

    public void setTagSize(int tagSize) {
        this.tagSize = tagSize;
    }

    public void setAddDetail(boolean isAddDetail) {
        this.isAddDetail = isAddDetail;
    }

    @Override
    public void onClick(View v) {
        // The cast below requires the list given to setTags to be an ArrayList.
        if (tags != null && tags.size() > 0) {
            Intent intent = new Intent(getContext(), TagPreviewActivity.class);
            intent.putExtra("tags", (ArrayList<Tag>) tags);
            intent.putExtra("module", module);
            getContext().startActivity(intent);
        }
    }

    public void setModule(Common.Module module) {
        this.module = module;
    }

}
