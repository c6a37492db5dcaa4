/*
 * Displays a read-only list of the tags passed in the "tags" extra, sorted so the largest tag id
 * comes first. If the list is missing or empty, the activity finishes at once. A missing "module"
 * extra falls back to the customer module when the TagAdapter is built.
 */
package com.elvania.crm.activity.customer;

import android.os.Bundle;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.tag.TagAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 标签选中页面
 */
public class TagPreviewActivity extends CommonActivity {

    private ArrayList<Tag> tags;

    private ListView listView;

    private TagAdapter tagAdapter;

    private Common.Module module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(null, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.tag_selected);
        if (getIntent() != null) {
            tags = (ArrayList<Tag>) getIntent().getSerializableExtra("tags");
            module = (Common.Module) getIntent().getSerializableExtra("module");
            // An absent or empty tag list leaves nothing to show, so the screen closes instead of
            // rendering an empty list.
            if (tags != null && tags.size() > 0) {
                showData();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.act_tag_preview;
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    private void showData() {
        // Comparing t1 to tag reverses the natural order of the id type, so the largest tag id
        // comes first. The sort rearranges the list taken from the intent in place.
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag tag, Tag t1) {
                return t1.getTagid().compareTo(tag.getTagid());
            }
        });
        tagAdapter = new TagAdapter(this, 3, module == null ? Common.Module.CUSTOMER : module, tags, null);
        listView.setAdapter(tagAdapter);
    }
}
