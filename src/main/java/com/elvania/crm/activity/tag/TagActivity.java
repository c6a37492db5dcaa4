/*
 * Shows a module's tags as a pull-to-refresh list, lets the user pick some, and returns the pick
 * to the calling screen. onCreate reads the module, the preselected tags, a flag and an item id
 * from the intent. loadData fetches every tag, and showData sorts them and builds or refreshes the
 * TagAdapter that holds the current selection. Confirm filters that selection against allTags,
 * then either posts the tag ids for the item and returns, or returns at once. The add and settings
 * buttons open TagCreateActivity and TagManagerActivity, and onActivityResult merges what they
 * send back.
 */
package com.elvania.crm.activity.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.tag.TagAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TagActivity extends CommonActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final int REQUEST_CODE_ADD = 0;

    public static final int REQUEST_CODE_EDIT = 1;

    public static final int REQUEST_CODE_SETTING = 2;

    protected PullToRefreshListView listView;

    protected TagAdapter adapter;

    /**
     * Full tag list from the server. showData sorts it in place and hands it to the adapter.
     */
    protected ArrayList<Tag> allTags;

    /**
     * Preselected tags from the intent, passed to the adapter as its starting selection.
     */
    protected ArrayList<Tag> tags;

    /**
     * Set only by dealSelectTags, so it stays null until confirm is pressed.
     */
    private ArrayList<Tag> selectedTags;

    protected Common.Module module;

    private TextView tvConfirm;

    private boolean isAddTag;

    /**
     * Sent as "itemIds" when tags are attached. It is -1 when the intent has no "id".
     */
    private long itemIds;

    /**
     * Handle of the pending attach request, kept so it can be cancelled on a retry or on destroy.
     */
    private RequestResult<Object> addTagsRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        module = (Common.Module) intent.getSerializableExtra("module");
        tags = (ArrayList<Tag>) intent.getSerializableExtra("tags");
        isAddTag = intent.getBooleanExtra("flag", false);
        itemIds = intent.getLongExtra("id", -1);

        // An empty list keeps the adapter and the results sent back from receiving null.
        if (tags == null) {
            tags = new ArrayList<Tag>();
        }

        // The empty list is only a placeholder until loadData's success replaces it with the
        // server list.
        if (allTags == null) {
            allTags = new ArrayList<Tag>();
            loadData(isSelectable());
        } else {
            showData(isSelectable());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped before data is read, because data may be null then.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQUEST_CODE_ADD: {
            Tag tag = (Tag) data.getSerializableExtra("tag");
            if (tag != null) {
                // The new tag goes in front, but showData re-sorts by tag id, so its final
                // position follows that order.
                allTags.add(0, tag);
                adapter.selectTag(tag);
                showData(true);

                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                bundle.putSerializable("allTags", allTags);
                // Other screens get the whole updated list of this module's tags.
                sendBroadcastLocal("com.action.customer_tag_refresh", bundle);

            }
        }
            break;
        case REQUEST_CODE_SETTING: {
            // The manager screen returns replacement lists, and the tags created there become
            // selected here.
            allTags =  (ArrayList<Tag>) data.getSerializableExtra("allTags");
            tags =  (ArrayList<Tag>) data.getSerializableExtra("tags");

            ArrayList<Tag> createdTags = (ArrayList<Tag>) data.getSerializableExtra("createdTags");
            adapter.selectTag(createdTags);
            showData(true);
        }
            break;
        }

        // Both handled cases scroll back to the top of the list.
        listView.getRefreshableView().setSelection(0);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setDefaultEmptyView();
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvConfirm.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        // Tapping the error view retries the load with the same selectable mode.
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(isSelectable());
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tag;
    }

    /**
     * Chooses the adapter mode: true gives mode 2 here, and TagManagerActivity returns false for
     * mode 1.
     */
    protected boolean isSelectable() {
        return true;
    }

    /**
     * Asks for every tag of the module with isCount=true. Success replaces allTags and ends the
     * refresh, and both failure paths end it and show the error view.
     */
    protected void loadData(final boolean isSelectable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", module.getName());
        params.put("isCount", String.valueOf(true));

        listView.showLoading(null);
        HttpRequestProxy.getInstance().request(new TypeToken<Result<ArrayList<Tag>>>() {
        }.getType(), R.string.action_get_all_tags, params, new SubRequestCallback<ArrayList<Tag>>() {

            @Override
            public void success(ArrayList<Tag> tags) {
                allTags = tags;
                showData(isSelectable);
                listView.onRefreshComplete(true);
                listView.showEmpty(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                listView.onRefreshComplete();
                listView.showError(null);
            }

            @Override
            public void responseError(int code, String msg) {
                listView.onRefreshComplete();
                listView.showError(null);
            }
        }, false);
    }

    /**
     * The title, add and settings buttons and the confirm bar used in selection mode.
     * TagManagerActivity overrides this.
     */
    protected void showButton() {
        getTopbarTitle().setText(R.string.tag_select);
        setTvRightNextDraw(R.mipmap.common_add);
        setTvRightLastDraw(R.mipmap.common_setting);

        findViewById(R.id.ll_confirm).setVisibility(View.VISIBLE);
    }

    protected void showData(boolean isSelectable) {
        // 标签降序
        showButton();
        // Sorts by tag id, highest first. For example, ids 3, 10, 7 end up as 10, 7, 3.
        Collections.sort(allTags, new Comparator<Tag>() {
            @Override
            public int compare(Tag lhs, Tag rhs) {
                return rhs.getTagid().compareTo(lhs.getTagid());
            }
        });
        // The adapter is built once, so the mode picked then stays. Later calls only pass in the
        // new list.
        if (adapter == null) {
            adapter = new TagAdapter(TagActivity.this, isSelectable ? 2 : 1, module, allTags, tags);
            listView.setAdapter(adapter);
        } else {
            adapter.setAllTags(allTags);
            adapter.notifyDataSetChanged();
        }
        // Only pull-down is enabled, which is why onPullUpToRefresh does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void onTvLeftClick() {
        // Back returns the full list and the tags list from the intent or the manager, not the
        // confirmed selection.
        Intent intent = new Intent();
        intent.putExtra("allTags", allTags);
        intent.putExtra("tags", tags);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(TagActivity.this, TagCreateActivity.class);
        // Request code 0 opens TagCreateActivity in create mode.
        intent.putExtra("requestCode", 0);
        intent.putExtra("module", module);
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    protected void onTvRightLastClick() {
        TagManagerActivity.toMe(TagActivity.this, allTags, tags, module, REQUEST_CODE_SETTING);
    }

    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_confirm:
            // Without an adapter no data was ever shown, so there is nothing to confirm.
            if (adapter == null) {
                return;
            }

            dealSelectTags();

            // With the "flag" extra set, the tags are saved to the item on the server before
            // returning.
            if (isAddTag) {
                addTags();
            } else {
                backResultActivity();
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(isSelectable());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Sets selectedTags to the selected tags that still exist, in allTags' order; allTags stays
     * whole. Matching uses Tag.equals. For example, allTags [A,B,C] with selection [B,D] leaves
     * the selection [B] and selectedTags [B].
     */
    private void dealSelectTags() {
        ArrayList<Tag> selectTags = adapter.getSelectedTags();
        ArrayList<Tag> deleteTags = new ArrayList<Tag>();
        for (Tag tag : selectTags) {
            if (!allTags.contains(tag)) {
                deleteTags.add(tag);
            }
        }

        selectTags.removeAll(deleteTags);
        selectedTags = new ArrayList<Tag>(allTags);
        selectedTags.retainAll(selectTags);
    }

    /**
     * Joins tag ids with commas. For example, ids 5, 9, 12 give "5,9,12". An empty or null list
     * gives "".
     */
    private String getTagIds(List<Tag> tags) {
        if (tags == null) {
            return "";
        }

        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < tags.size(); i++) {
            ids.append(tags.get(i).getTagid());
            if (i != tags.size() - 1) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    private void addTags() {
        Utils.showDialog(this);
        // Cancels any earlier attach request so only one callback can finish the screen.
        cancleAddTagsHttp();

        String tagIds = getTagIds(selectedTags);

        Map<String, String> params = new HashMap<String, String>();
        params.put("tagIds", tagIds);
        params.put("itemIds", String.valueOf(itemIds));
        params.put("module", module.getName());

        // On success the result is broadcast and returned. On failure only the dialog closes.
        addTagsRequestResult = HttpRequestProxy.getInstance().request(Object.class, R.string.action_bizTag_addTags, params, new SubRequestCallback<Object>() {

            @Override
            public void success(Object object) {
                Utils.dismissDialog();
                sendBroad();
                backResultActivity();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int code, String msg) {
                Utils.dismissDialog();
            }
        }, true);
    }

    private void backResultActivity() {
        Intent intent = new Intent();
        // The confirmed selection is returned under "tags".
        intent.putExtra("tags", selectedTags);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void sendBroad() {
        // 根据不同模块发送更新广播
        Bundle data = new Bundle();
        // Only CUSTOMER and TRAIL send an update broadcast, with an empty bundle. Other modules
        // send none.
        switch (module) {
        case CUSTOMER:
            sendBroadcastLocal("com.action.customer.info.update", data);
            break;
        case TRAIL:
            sendBroadcastLocal("com.action.oppo.info.update", data);
            break;
        default:
            break;
        }
    }

    private void cancleAddTagsHttp() {
        if (addTagsRequestResult != null) {
            // Clearing the handle makes a repeat call do nothing.
            addTagsRequestResult.cancle();
            addTagsRequestResult = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the attach request so its callback does not run for a destroyed screen.
        cancleAddTagsHttp();
    }
}
