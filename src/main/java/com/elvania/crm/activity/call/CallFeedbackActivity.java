/*
 * Lets the user pick one problem from a server-supplied list and submit it as feedback on a call
 * described by the intent extra "objectData". initData reads that extra, shows the call time in
 * the header and calls loadRemoteData; the response is stored in dataList and bound to
 * CallFeedbackAdapter by setData. Tapping a row makes it the only checked item, stores it as the
 * submit button's tag and enables the button while it is checked. submitFeedback copies that
 * item's problem id into the feedback object, adds app, user and phone details, posts the data,
 * and on success returns RESULT_OK and finishes. A pending request is cancelled before a new one
 * of the same kind starts.
 */
package com.elvania.crm.activity.call;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.call.CallFeedbackAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.call.DialProblem;
import com.elvania.crm.data.model.call.FeedBackObjectData;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 通话反馈
 *
 */
public class CallFeedbackActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView callFeedBackHeader;
    private PullToRefreshListView callFeedbackListView;
    private TextView callFeedBackSubmit;
    private CallFeedbackAdapter callFeedbackAdapter;
    /**
     * Null when the intent has no "objectData" extra; the header then shows no time and the
     * "objectData" parameter is not sent.
     */
    private FeedBackObjectData feedBackObjectData;
    /**
     * Server list shared by the adapter and the row click handler, which toggles checked flags on
     * these same objects.
     */
    private List<DialProblem> dataList;
    /**
     * Handle of the problem-list request, kept so it can be cancelled on reload or in onDestroy.
     */
    private RequestResult<List<DialProblem>> dialProblemsRequestResult;
    private RequestResult<Object> submitRequestResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.call_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.call_feedback_info_title));
        initData();
    }

    private void initData() {
        feedBackObjectData = (FeedBackObjectData) getIntent().getSerializableExtra("objectData");
        logger.debug("initData: feedBackObjectData -> "
                + ((feedBackObjectData != null) ? feedBackObjectData.toString() : "null"));
        // The call time is read as a millisecond timestamp string and formatted as hours and
        // minutes.
        callFeedBackHeader.setText(String.format(getString(R.string.call_feedback_info_header),
                (feedBackObjectData != null) ? DateUtils.getDateString(
                        new Date(Long.valueOf(feedBackObjectData.getCallDateTime())), "HH:mm") : ""));
        loadRemoteData(true);
    }

    private void loadRemoteData(final boolean isReload) {
        // Cancels any earlier list request before starting another, through the same field that
        // onDestroy clears.
        if (dialProblemsRequestResult != null) {
            dialProblemsRequestResult.cancle();
            dialProblemsRequestResult = null;
        }
        Utils.showDialog(CallFeedbackActivity.this);
        // The anonymous TypeToken subclass keeps the full generic type Result<List<DialProblem>>
        // so Gson can deserialize the response at runtime.
        TypeToken<Result<List<DialProblem>>> typeToken = new TypeToken<Result<List<DialProblem>>>() {
        };
        dialProblemsRequestResult = HttpRequestProxy.getInstance().request(typeToken.getType(),
                R.string.action_call_list_dial_problem, null, new SubRequestCallback<List<DialProblem>>() {
                    @Override
                    public void success(List<DialProblem> t) {
                        Utils.dismissDialog();
                        // The whole list is replaced by the response; setData either creates the
                        // adapter or swaps its items.
                        dataList = t;
                        setData();
                    }

                    @Override
                    public void responseError(int code, String errorMsg) {
                        // On errors only the progress dialog closes; the list keeps its previous
                        // contents.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true, true, false);
    }

    @Override
    protected void findView() {
        super.findView();
        callFeedBackHeader = (TextView) findViewById(R.id.call_feedback_header);
        callFeedbackListView = (PullToRefreshListView) findViewById(R.id.xlv_call_feedbakc);
        callFeedbackListView.setDefaultEmptyView();
        callFeedbackListView.getRefreshableView().setCacheColorHint(000);
        callFeedbackListView.setMode(PullToRefreshBase.Mode.DISABLED);
        callFeedbackListView.setOnRefreshListener(this);
        callFeedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callFeedbackAdapter == null) {
                    logger.error("onItemClick: Adapter is null");
                    return;
                }
                // 减去列表头部占的位置
                position -= callFeedbackListView.getRefreshableView().getHeaderViewsCount();
                if (position >= 0 && position - 1 < callFeedbackAdapter.getCount()) {
                    DialProblem item = null;
                    int tempIndex = 0;
                    // Clears the checked flag on every item except the tapped one, so at most one
                    // item stays checked. For example, tapping row 2 while row 0 is checked clears
                    // row 0, then toggles row 2.
                    for (Iterator<DialProblem> iterator = dataList.iterator(); iterator.hasNext();) {
                        DialProblem dialProblem = iterator.next();
                        if (tempIndex != position) {
                            dialProblem.setChecked(false);
                        }
                        tempIndex++;
                    }

                    item = dataList.get(position);
                    if (item != null) {
                        // Tapping an already checked row unchecks it and disables submit, though
                        // the button's tag still holds that item.
                        item.setChecked(!item.isChecked());
                        callFeedBackSubmit.setTag(item);
                        callFeedBackSubmit.setEnabled(item.isChecked());
                    }
                }
                // Runs even when the position is out of range, redrawing the current checked
                // states.
                callFeedbackAdapter.notifyDataSetChanged();
            }
        });
        callFeedBackSubmit = (TextView) findViewById(R.id.call_feedback_btn_confirm);
        callFeedBackSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void setData() {
        if (callFeedbackAdapter == null) {
            // The first response creates the adapter; later responses pass the new list to
            // setItems.
            callFeedbackAdapter = new CallFeedbackAdapter(dataList, R.layout.call_feedback_item);
            callFeedbackListView.setAdapter(callFeedbackAdapter);
        } else {
            callFeedbackAdapter.setItems(dataList);
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(false);
    }

    private void submitFeedback() {
        // Drops any earlier submit request so only the newest one is pending.
        if (submitRequestResult != null) {
            submitRequestResult.cancle();
            submitRequestResult = null;
        }
        Utils.showDialog(CallFeedbackActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        if (feedBackObjectData != null && callFeedBackSubmit != null) {
            // The problem id comes from the item stored as the submit button's tag by the row
            // click handler; the whole feedback object is then sent as JSON.
            feedBackObjectData.setProblemId(((DialProblem) callFeedBackSubmit.getTag()).getProblemId());
            params.put("objectData", new Gson().toJson(feedBackObjectData));
        }
        params.put("versionNum", DataUtils.getVersionName());
        params.put("category", "DIAL");
        params.put("askerName", DataUtils.getDisplayName());
        params.put("companyName", DataUtils.getTenant().getServicesname());
        String loginMobile = "";
        // The mobile number is chosen in this order: the first entry of getDevicePhoneNumber, the
        // second entry, the user's mobile if it passes checkMobile, the login id if it passes
        // checkMobile, and otherwise an empty string.
        if (StringUtils.hasLength(PhoneUtils.getDevicePhoneNumber()[0])) {
            loginMobile = PhoneUtils.getDevicePhoneNumber()[0];
        } else {
            if (StringUtils.hasLength(PhoneUtils.getDevicePhoneNumber()[1])) {
                loginMobile = PhoneUtils.getDevicePhoneNumber()[1];
            } else {
                if (DataUtils.getUserDetail() != null) {
                    UserDetail currUser = DataUtils.getUserDetail();
                    if (StringUtils.hasLength(currUser.getMobile())
                            && StringUtils.checkMobile(currUser.getMobile())) {
                        loginMobile = currUser.getMobile();
                    } else {
                        if (StringUtils.hasLength(currUser.getLoginId())
                                && StringUtils.checkMobile(currUser.getLoginId())) {
                            loginMobile = currUser.getLoginId();
                        }
                    }
                }
            }
        }
        params.put("mobile", loginMobile);
        submitRequestResult = HttpRequestProxy.getInstance().request(Object.class,
                R.string.action_call_save_feedback_new, params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object t) {
                        Utils.dismissDialog();
                        Utils.showToast(R.string.call_feedback_submit_success);
                        // RESULT_OK tells the calling screen that the feedback was saved.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void responseError(int code, String errorMsg) {
                        // On failure the screen stays open and the button keeps its tag, so the
                        // user can submit again.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    @Override
    protected void onDestroy() {
        // Only the list request is cancelled here; a submit request still in flight is left
        // running.
        if (dialProblemsRequestResult != null) {
            dialProblemsRequestResult.cancle();
            dialProblemsRequestResult = null;
        }
        super.onDestroy();
    }
}
