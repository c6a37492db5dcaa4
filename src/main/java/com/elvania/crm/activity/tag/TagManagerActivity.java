/*
 * Reuses TagActivity's list in non-selectable mode to add and edit tags, with only an add button
 * and no confirm bar. Tags returned from create or edit are merged into the lists, and
 * hasTagChange records that something changed. On back, if anything changed, it returns allTags,
 * tags and the tags created here, and broadcasts the refreshed list. Otherwise it finishes without
 * setting a result. toMe starts it, for a result when a request code is given.
 */
package com.elvania.crm.activity.tag;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagManagerActivity extends TagActivity {

    /**
     * Tags added in this session. TagActivity marks them selected when they come back.
     */
    private ArrayList<Tag> createdTags = new ArrayList<Tag>();

    public boolean hasTagChange;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // Both handled cases need a "tag" extra. A result without one is ignored.
        Tag tag = (Tag) data.getSerializableExtra("tag");
        if (tag == null) {
            return;
        }

        switch (requestCode) {
        case REQUEST_CODE_ADD: {
            hasTagChange = true;

            createdTags.add(tag);

            allTags.add(0, tag);
            // False keeps the adapter in mode 1.
            showData(false);

            listView.getRefreshableView().setSelection(0);
        }
            break;
        case REQUEST_CODE_EDIT: {
            hasTagChange = true;
            updateTag(tag, allTags);
            updateTag(tag, tags);
            adapter.notifyDataSetChanged();
        }
            break;
        }
    }

    /**
     * Copies the name and colour onto every entry with the same tagid, in place, so
     * notifyDataSetChanged shows the edit. A tag without a tagid changes nothing.
     */
    private void updateTag(Tag tag, List<Tag> list) {
        if (!(tag != null && list != null)) {
            return;
        }

        for (Tag listTag : list) {
            if ((tag.getTagid() != null && tag.getTagid().equals(listTag.getTagid()))) {
                listTag.setTagid(tag.getTagid());
                listTag.setTagname(tag.getTagname());
                listTag.setTagcolor(tag.getTagcolor());
            }
        }
    }

    @Override
    protected void showButton() {
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(R.string.tag_manager);
    }

    @Override
    protected void onTvLeftClick() {
        if (hasTagChange) {
            Intent intent = new Intent();
            intent.putExtra("allTags", allTags);
            intent.putExtra("tags", tags);
            intent.putExtra("createdTags", createdTags);
            setResult(RESULT_OK, intent);

            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putSerializable("allTags", allTags);
            sendBroadcastLocal("com.action.customer_tag_refresh", bundle);
        }

        finish();
    }

    /**
     * 跳转到标签管理
     */
    public static void toMe(FragmentActivity context, ArrayList<Tag> allTags, ArrayList<Tag> tags, Common.Module module, Integer... requestCode) {
        Intent intent = new Intent(context, TagManagerActivity.class);
        intent.putExtra("allTags", allTags);
        intent.putExtra("tags", tags);
        intent.putExtra("module", module);
        // Only the first request code is used. With none given, the screen starts without a
        // result.
        if (requestCode != null && requestCode.length > 0) {
            context.startActivityForResult(intent, requestCode[0]);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

}
