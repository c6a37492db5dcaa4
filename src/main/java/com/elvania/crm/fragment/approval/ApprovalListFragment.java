/*
 * Shows one paged, pull-to-refresh list of approval documents, chosen by a path string and an
 * optional classify passed through newInstance. onCreateView reads those arguments and wires the
 * list, its adapter over the documents list and the empty view's retry action, then asks for page
 * 1. loadData builds the query, lets request pick the endpoint and cancels any request still
 * running. On a result it replaces or extends documents, records the server's page number and
 * allows pull-up only while pages remain. A tapped row opens the detail screen, whose OK result
 * reloads page 1, and onDestroyView cancels the pending request.
 */
package com.elvania.crm.fragment.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.approval.ApprovalDetailActivity;
import com.elvania.crm.adapter.approval.ApprovalListAdapter;
import com.elvania.crm.data.constant.ApprovalConstant.MyDocumentClassifyEnum;
import com.elvania.crm.data.model.DataPageList;
import com.elvania.crm.data.model.approval.AprovalDocumentBean;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One tab of the 'my' approval screens: the documents of one list (path) and classify, a page at a
 * time; a row opens the document.
 */
public class ApprovalListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    private static final String ARG_PATH = "path";
    private static final String ARG_CLASSIFY = "classify";
    /**
     * Request code for the detail screen; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_DETAIL = 1;

    /**
     * Chooses the endpoint in request and is also sent to the detail screen as its action extra.
     */
    private String path;
    /**
     * Null when the arguments hold none; the query then has no classify entry.
     */
    private MyDocumentClassifyEnum classify;
    private PullToRefreshListView listView;
    private ApprovalListAdapter adapter;
    /**
     * Final and changed only in place: cleared on a first-page load and appended to on later
     * pages. It is the list handed to the adapter.
     */
    private final List<AprovalDocumentBean> documents = new ArrayList<AprovalDocumentBean>();
    /**
     * Page number the server last reported, 0 before any result; a pull-up asks for this plus one.
     */
    private int currentPage;
    /**
     * The request in flight, if any; loadData cancels it before starting another, and
     * onDestroyView cancels it with the view.
     */
    private Subscription subscription;

    public static ApprovalListFragment newInstance(String path, MyDocumentClassifyEnum classify) {
        ApprovalListFragment fragment = new ApprovalListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putSerializable(ARG_CLASSIFY, classify);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, so the fragment must be made through newInstance, or
        // getArguments returns null and this line throws.
        path = getArguments().getString(ARG_PATH);
        classify = (MyDocumentClassifyEnum) getArguments().getSerializable(ARG_CLASSIFY);
        View view = inflater.inflate(R.layout.approval_list_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.approval_list_fragment_list);
        listView.setDefaultEmptyView();
        listView.setOnRefreshListener(this);
        // A tap on the error state retries from page 1.
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadData(true);
            }
        });
        listView.getRefreshableView().setOnItemClickListener(this);
        adapter = new ApprovalListAdapter(getActivity(), documents, classify, path);
        listView.setAdapter(adapter);
        loadData(true);
        return view;
    }

    /**
     * Reloads the first page (the host calls it when its tab is shown again).
     */
    public void refreshData() {
        // listView is set only in onCreateView, and loadData touches it from onStart, so a call
        // made before the view exists is ignored.
        if (listView != null) {
            loadData(true);
        }
    }

    private void loadData(final boolean refresh) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Example: after page 2 has loaded, a pull-up sends "3" and a pull-down sends "1"; the
        // page number goes out as a string.
        params.put("currentPage", String.valueOf(refresh ? 1 : currentPage + 1));
        if (classify != null) {
            params.put("classify", classify.name());
        }
        // Cancelling first keeps a slow earlier response from landing in documents after a newer
        // request has started, for example a pull-up still pending when the user pulls down.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Results come back on the main thread because every callback below touches views.
        subscription = request(params).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataPageList<AprovalDocumentBean>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        listView.showLoading(null);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the pull indicator and shows the error view; documents is left as
                        // it was.
                        listView.onRefreshComplete();
                        listView.showError(null);
                    }

                    @Override
                    public void onNext(DataPageList<AprovalDocumentBean> pageList) {
                        // A first-page load replaces the rows; a next-page load appends to them.
                        if (refresh) {
                            documents.clear();
                        }
                        // A page with null items adds nothing, but the page number and the mode
                        // are still updated.
                        if (pageList.getItems() != null) {
                            documents.addAll(pageList.getItems());
                        }
                        // Taken from the response, not from the page that was asked for, so the
                        // next pull-up follows the server's numbering.
                        currentPage = pageList.getCurrentPage();
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete(true);
                        listView.showEmpty(null);
                        // Pull-up stays enabled only while pages remain: currentPage 2 of 3 gives
                        // BOTH, and 3 of 3 gives PULL_FROM_START.
                        listView.setMode(currentPage < pageList.getTotalPages() ? PullToRefreshBase.Mode.BOTH
                                : PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                });
    }

    /**
     * The list the path names: the documents I applied for, am to approve, handle as agent, or
     * that are copied to me.
     */
    private Observable<DataPageList<AprovalDocumentBean>> request(Map<String, Object> params) {
        ApprovalApiWrapper api = ApprovalApiWrapper.getInstance();
        // The constant is on the left of equals, so a null path does not throw and, like any path
        // that matches none of these, falls through to the applied-for list.
        if ("/aprv/document/myAprv".equals(path)) {
            return api.getMyApproveDocuments(params);
        } else if ("/aprv/document/myAgent".equals(path)) {
            return api.getMyHandleDocuments(params);
        } else if ("/aprv/document/myCc".equals(path)) {
            return api.getMyCcDocuments(params);
        }
        return api.getMyApplyDocuments(params);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so subtracting them gives the index into
        // documents: position 1 with one header is index 0.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        // Taps on headers and positions past the end of documents open nothing.
        if (index < 0 || index >= documents.size()) {
            return;
        }
        AprovalDocumentBean document = documents.get(index);
        Intent intent = new Intent(getActivity(), ApprovalDetailActivity.class);
        intent.putExtra(ApprovalUtils.INTENT_PARAM_DOCUMENT_ID, document.getId());
        // The detail screen gets the same path that chose this list's endpoint.
        intent.putExtra(ApprovalUtils.INTENT_PARAM_ACTION, path);
        intent.putExtra(ApprovalUtils.INTENT_PARAM_FLOW_NAME, document.getName());
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads page 1; backing out leaves the list as it is.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            loadData(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled here so that no callback reaches listView after the view is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
