/*
 * Lists the competitors linked to one opportunity, whose id arrives as the itemid argument, in a
 * pull-to-refresh list. loadData fetches the list with the owner id and keeps the whole response,
 * because an item click later passes its items together with the tapped row to the detail screen.
 * The top bar's add action opens a selection screen under request code 9015 and reloads on return.
 * Deleting goes through a privilege check and a confirm dialog, then reloads on success. Each
 * request type has one live handle, which is cancelled before a new call and in onDestroy.
 */
package com.elvania.crm.fragment.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.opportunity.OppoCompetitorDetailActivity;
import com.elvania.crm.activity.opportunity.OppoSelectCompetitorActivity;
import com.elvania.crm.adapter.opportunity.OppoCompetitorAdapter;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.opportunity.OppoCompetitorList;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoCompetitorFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener2, SwipeLayoutAdapter.ItemClickListener<Map<String, String>>, View.OnClickListener {

    private PullToRefreshListView relatedinfoList;

    private OppoCompetitorAdapter adapter;


    /**
     * Opportunity id read from the arguments; it is -1 when the argument is absent.
     */
    private long itemid;

    private RequestResult<OppoCompetitorList> oppoCompetitorListRequestResult;
    private RequestResult<Object> delCompetitorRequestResult;

    /**
     * Last successful response; onItemClick reads its items for the detail screen.
     */
    private OppoCompetitorList oppoCompetitorList;


    /**
     * putLong unboxes employeeId, so passing null throws NullPointerException.
     */
    public static Fragment newInstance(long customerId, Long employeeId) {
        Fragment fragment = new OppoCompetitorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("itemid", customerId);
        bundle.putLong("employeeId", employeeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_competitor_list_layout;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.menu_competitors);
        setTvRightNextDraw(R.mipmap.common_add);
        // Read before loadData because the request sends this id.
        itemid = getArguments().getLong("itemid", -1L);
        loadData();
    }

    private void loadData() {

        // Cancelling an unfinished load means a pull-down during loading restarts the request
        // instead of running two.
        if (oppoCompetitorListRequestResult != null) {
            oppoCompetitorListRequestResult.cancle();
            oppoCompetitorListRequestResult = null;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(itemid));
        param.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        oppoCompetitorListRequestResult = HttpRequestProxy.getInstance().request(OppoCompetitorList.class, R.string.action_oppo_loadCompetitors, param, new SubRequestCallback<OppoCompetitorList>() {
            @Override
            public void success(OppoCompetitorList data) {
                // Only a response with a non-null competitor list counts as data; a null body or
                // null list shows the error view, just like the two failure callbacks.
                if (data != null && data.getCompetitors() != null) {
                    // Stored only here, so onItemClick relies on at least one load having
                    // succeeded; the adapter that produces item clicks also exists only after
                    // that.
                    oppoCompetitorList = data;
                    showData(data.getCompetitors());
                    relatedinfoList.onRefreshComplete(true);
                    relatedinfoList.showEmpty(null);
                } else {
                    relatedinfoList.onRefreshComplete();
                    relatedinfoList.showError(null);
                }
            }

            @Override
            public void responseError(int code, String message) {
                relatedinfoList.onRefreshComplete();
                relatedinfoList.showError(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                relatedinfoList.onRefreshComplete();
                relatedinfoList.showError(null);
            }
        }, true);
    }

    private void showData(List<Map<String, String>> data) {
        if (adapter == null) {
            // The first result creates the adapter with this fragment as both delete-click and
            // item listener. Later loads replace its items and notify it, so the list keeps the
            // same adapter.
            adapter = new OppoCompetitorAdapter(getActivity(), this, data, this, itemid);
            relatedinfoList.setAdapter(adapter);
        } else {
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        relatedinfoList = (PullToRefreshListView) view.findViewById(R.id.relatedinfo_list);
        relatedinfoList.setOnRefreshListener(this);
        relatedinfoList.setDefaultEmptyView();
        // Only pull-from-start is enabled, which matches the empty onPullUpToRefresh.
        relatedinfoList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.findViewById(R.id.common_top_bar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 9015 is the code used in onTvRightNextClick; any result code, including a cancelled
            // selection, triggers a reload.
            case 9015:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTvLeftClick() {
        getActivity().finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(getActivity(), OppoSelectCompetitorActivity.class);
        intent.putExtra("id", itemid);
        // The opportunity id goes under "id", and returning from the screen reaches
        // onActivityResult with 9015.
        startActivityForResult(intent, 9015);
    }

    @Override
    public void onClick(final View v) {
        // Handles the delete control on a row. The privilege check runs before anything else, and
        // the row's map is read from the view's tag.
        if (!DataUtils.isPrivileged("Competitor", "delete", employeeId)) {
            Utils.showToast("没有删除权限");
            return;
        }
        Map<String, String> map = (Map<String, String>) v.getTag();
        if (map == null || map.size() <= 0) {
            return;
        }
        // Long.valueOf throws NumberFormatException when the "id" entry is missing or not numeric,
        // and negative ids are ignored.
        final Long competitorId = Long.valueOf(map.get("id"));
        if (competitorId < 0) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessageText(getString(R.string.oppo_competitor_delete_msg));
        // The confirm listener dismisses the dialog before starting the delete with the current
        // opportunity id.
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                deleteCompetitor(itemid, competitorId);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onItemClick(View convertView, Map<String, String> data, int position) {
        // A null data argument falls back to the adapter item at position. Out-of-range positions
        // are ignored, e.g. position 5 with 5 rows, whose last index is 4.
        if (!DataUtils.isPrivileged("Competitor", "detail", employeeId)) {
            Utils.showToast("没有查看详情的权限");
            return;
        }
        if (data == null) {
            if ((position < 0) || (position > (adapter.getCount() - 1))) {
                return;
            }
            data = adapter.getItem(position);
        }
        Intent intent = new Intent(getActivity(), OppoCompetitorDetailActivity.class);
        CustomerBase customerBase = new CustomerBase();
        customerBase.setEntity(data);
        // The detail screen gets the tapped row as entity and the item list from the last loaded
        // response.
        customerBase.setItems(oppoCompetitorList.getItems());

        intent.putExtra("competiterData", customerBase);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View convertView, Map<String, String> data, int position) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * 删除竞争对手
     *
     * @param competitorId
     */
    private void deleteCompetitor(long itemid, Long competitorId) {
        // Cancels a delete that is still pending before starting another.
        if (delCompetitorRequestResult != null) {
            delCompetitorRequestResult.cancle();
            delCompetitorRequestResult = null;
        }
        // The progress dialog is closed in each of the three callbacks.
        Utils.showDialog(getActivity(), true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oppoId", String.valueOf(itemid));
        map.put("competitorId", String.valueOf(competitorId));
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        delCompetitorRequestResult = HttpRequestProxy.getInstance().request(Object.class, R.string.action_oppo_deleteCompetitors, map, new SubRequestCallback<Object>() {
            @Override
            public void success(Object data) {
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_competitor_delete_ok);
                // A successful delete reloads the list from the server rather than removing the
                // row locally.
                loadData();
            }

            @Override
            public void responseError(int code, String message) {
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_competitor_delete_fail);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_competitor_delete_fail);
            }
        }, true);
    }

    @Override
    public void onDestroy() {
        // Cancels both outstanding requests before the fragment is destroyed.
        if (oppoCompetitorListRequestResult != null) {
            oppoCompetitorListRequestResult.cancle();
            oppoCompetitorListRequestResult = null;
        }
        if (delCompetitorRequestResult != null) {
            delCompetitorRequestResult.cancle();
            delCompetitorRequestResult = null;
        }
        super.onDestroy();

    }


}
