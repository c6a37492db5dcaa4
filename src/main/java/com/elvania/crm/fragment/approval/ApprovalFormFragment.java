/*
 * Lists approval form templates in a pull-to-refresh grid and opens ApprovalCreateActivity for the
 * tapped template. loadData fetches templates through ApprovalApiWrapper and retries a socket
 * timeout once. onNext filters out two template ids and copies the rest into items, and
 * onCompleted binds them to the adapter. Loading is started from onActivityCreated, from
 * pull-to-refresh and from the error view's retry.
 */
package com.elvania.crm.fragment.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.approval.ApprovalCreateActivity;
import com.elvania.crm.adapter.approval.ApprovalFormTypeAdapter;
import com.elvania.crm.data.model.form.FormTemplate;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshGridView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * 审批 - 表单选择
 */
public class ApprovalFormFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener {
    private final Logger logger = LoggerFactory.getLogger(ApprovalFormFragment.class);
    private PullToRefreshGridView gridView;
    private ApprovalFormTypeAdapter adapter;
    /**
     * One list shared with the adapter; every load clears it and refills it in place.
     */
    private List<FormTemplate> items = new ArrayList<FormTemplate>();
    private boolean isGetAllForm = true;

    protected CompositeSubscription mCompositeSubscription;

    public static ApprovalFormFragment newInstance(boolean isGetAllForm) {
        ApprovalFormFragment fragment = new ApprovalFormFragment();
        Bundle args = new Bundle();
        args.putBoolean("isGetAllForm", isGetAllForm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_approval_form, null);
        findView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before loadData runs, because loadData adds its subscription here.
        mCompositeSubscription = new CompositeSubscription();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key keeps the default of true.
            isGetAllForm = bundle.getBoolean("isGetAllForm", true);
        }
        loadData();
    }

    private void findView(View view) {
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_form_type);
        gridView.setDefaultEmptyView();

        gridView.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        gridView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });

    }

    private void loadData() {
        Subscription subscription =
                ApprovalApiWrapper.getInstance()
                        .getFormTemplates(null, null)
                        .retry(new Func2<Integer, Throwable, Boolean>() {
                            @Override
                            public Boolean call(Integer integer, Throwable throwable) {
                                // RxJava counts attempts from 1, so the first timeout calls this
                                // with 1 and resubscribes. A second timeout calls it with 2 and
                                // the error passes on, which gives at most two attempts. Other
                                // errors are never retried.
                                if (throwable instanceof SocketTimeoutException && integer < 2) {
                                    return true;
                                }
                                return false;
                            }
                        })
                        .subscribe(new Subscriber<List<FormTemplate>>() {
                            @Override
                            public void onCompleted() {
                                // Results are bound only on completion, after the pull mode is
                                // reset to pull-from-start and the empty view is set.
                                gridView.onRefreshComplete(true);
                                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                gridView.showEmpty(null);
                                setData();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the adapter is not rebound, so templates from an
                                // earlier load stay in the grid behind the error view.
                                gridView.onRefreshComplete();
                                // 固定样式的错误页面提示
                                gridView.showError(null);
                            }

                            @Override
                            public void onNext(List<FormTemplate> result) {
                                if (result != null) {
                                    handleActivityAndContractHidden(result);
                                }
                                // A null or empty result still clears the old templates and shows
                                // the no-data toast.
                                items.clear();
                                if (result != null && result.size() > 0) {
                                    items.addAll(result);
                                } else {
                                    Toast.makeText(
                                                    getActivity(),
                                                    getResources().getString(
                                                            R.string.common_no_data_tips), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                gridView.showLoading(null);
                            }
                        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 修改是否不显示活动和合同
     */
    private void handleActivityAndContractHidden(List<FormTemplate> result) {
        // Removes in place every template whose id, as a string, is "100000" or "100001". After a
        // removal i steps back, so the element that shifted into slot i is checked too. Example:
        // [100000, 100001, 5] removes index 0, checks index 0 again, removes 100001 and keeps 5.
        for (int i = 0; i < result.size(); i++) {
            if (i >= 0
                    && ("100000".equals("" + result.get(i).getId()) || "100001".equals("" + result
                            .get(i).getId()))) {
                result.remove(i);
                i--;
            }
        }
    }

    private void setData() {
        // The first call creates the adapter around items; later calls hand it the same list again
        // and trigger a redraw.
        if (adapter == null) {
            adapter = new ApprovalFormTypeAdapter(items);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opening a form requires the current user's "query" privilege on "Approve"; otherwise
        // only a toast is shown.
        if (DataUtils.isPrivileged("Approve", "query", DataUtils.getUserId())) {
            FormTemplate formTemplate = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), ApprovalCreateActivity.class);
            intent.putExtra("approval_temple", formTemplate);
            intent.putExtra("is_edit", false);
            // The chosen template is passed whole, together with its name as the flow name, for a
            // new approval rather than an edit.
            intent.putExtra("flowName", formTemplate.getName());
            startActivity(intent);
        } else {
            Utils.showToast(R.string.common_no_privilege);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        loadData();
    }

    @Override
    public void onDestroy() {
        // Stops an in-flight template request so that none of its callbacks touch the grid after
        // destruction.
        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }

        super.onDestroy();
    }

}
