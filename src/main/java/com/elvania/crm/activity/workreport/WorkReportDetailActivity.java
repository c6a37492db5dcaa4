/*
 * Shows one work report as a header (reporter, dates, type, content, plan, result, reviewers, cc
 * list, attachments, approval icon) above a list of review and comment entries, and lets the user
 * step through a list of report ids passed in the intent. loadData collects the locally stored
 * entries for the current id, then requests the report from the server. showData then fills the
 * header, appends the server entries and hands the combined list to the adapter. Two local
 * broadcast receivers, registered in onCreate and removed in onDestroy, reload the list or prepend
 * an entry when a review or comment is posted. A sequence counter drops the success and
 * server-failure replies of superseded requests.
 */
package com.elvania.crm.activity.workreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.workreport.WorkReportReplyApprovalAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.data.model.workreport.WorkReportCheckInfo;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.TextViewLinkUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.RoundCircleImageView;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.guide.WorkReportDetailGuideView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Activity that also acts as a SearchDataSetAccessible for employees, delegating all of that
 * interface to a SearchDataSetHolder. It listens to its own header views and reply or review
 * buttons through the shared onClick.
 */
public class WorkReportDetailActivity extends CommonActivity implements View.OnClickListener,
        SearchDataSetAccessible<Employee> {

    private TextView tvTime;
    private TextView tvName;
    private TextView tvType;
    private TextView tvContent;
    private TextView tvPlan;
    private TextView tvRealize;
    private TextView tvAttachment;
    private PullToRefreshListView prListView;
    private LinearLayout llAttachment;

    private TextView tvReply;
    /**
     * Id of the report currently requested; replaced when stepping with the arrows, and used by
     * loadData, onClick and the log screen.
     */
    private Long id;
    ListDialog mDialog;
    private LinearLayout llChecker;
    private LinearLayout llCoppyer;
    private TextView tvChecker;
    private TextView tvCoppyer;

    private TextView tvreportTime;
    private RoundCircleImageView ivIcon;
    /**
     * Position value meaning "do not scroll"; setSelection returns early when it gets this value.
     */
    private final int NORMAL_POSITION = 0;
    /**
     * Combined list shown by the adapter: cleared at the start of each loadData, filled with local
     * entries there, then extended with the server entries in showData.
     */
    private List<Dynamic> allItems = new ArrayList<Dynamic>();
    /**
     * Index of the current id inside workIdList, or -1 when the caller passed none.
     */
    private int currentPosition = -1;
    private List<String> workIdList = null;

    private View checkerAboveLayout;

    private View headerView;
    private ImageView lookTypeImg;
    private BasicEmptyView basicEmptyView;

    /**
     * Last report drawn by showData; a non-null value is what enables clicks and the result intent
     * on leaving.
     */
    private ScheduleWorkReport report;
    /**
     * Id that the stored report belongs to, set only on a current successful reply.
     */
    private Long reportId;
    /**
     * Incremented by every loadData; each callback compares its captured value with this field to
     * tell whether it is still the newest request.
     */
    private int loadSequence;
    private WorkReportReplyApprovalAdapter adapter;

    private LinearLayout llLogLayout;

    /**
     * Static, so it is shared by all instances of this screen; onDestroy sets it to null.
     */
    public static List<Dynamic> logItems;

    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTvLeft(0, R.mipmap.common_back);
        super.getTopbarTitle().setText(R.string.work_report);
        Intent intent = getIntent();
        // A missing extra gives id -1, which is still sent to the server as the string "-1".
        id = intent.getLongExtra("id", -1);
        currentPosition = intent.getIntExtra("position", -1);
        workIdList = intent.getStringArrayListExtra("workIdList");
        setTvRightLastDraw(R.mipmap.icon_arrow_up);
        setTvRightNext(0, R.mipmap.icon_arrow_down);

        // Both arrows stay hidden until the first report is shown, when setButtonEnabled decides
        // their visibility from currentPosition.
        getTvRightLast().setVisibility(View.INVISIBLE);
        getTvRightNext().setVisibility(View.INVISIBLE);

        // 处理最新的数据
        registerdDynamicAddReceiver();

        registerdDynamicDataReceiver();
        // The first load uses the no-scroll position, so the list opens at the top.
        loadData(NORMAL_POSITION);
    }

    BroadcastReceiver dynamicDataReceiver;// 用于修改动态的广播

    BroadcastReceiver dynamicAddReceiver;// 动态增加的广播

    private void registerdDynamicAddReceiver() {
        dynamicAddReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
                if (dynamic == null || adapter == null) {
                    return;
                }

                // -100 is only a fallback for a missing extra; it matches no case, so such
                // broadcasts are ignored.
                int Send_Dynamic_Type = intent.getIntExtra("Send_Dynamic_Type", -100);
                switch (Send_Dynamic_Type) {
                    case 21:// 动态批阅
                    case 22:// 动态评论
                        // A new review or comment is put at the top of the adapter without a
                        // server round trip. The list then scrolls to the index headerViewsCount -
                        // 1; with a single header that index is 0, equal to NORMAL_POSITION, so no
                        // scroll happens.
                        adapter.addFirstData(dynamic);
                        setSelection(prListView.getRefreshableView()
                                .getHeaderViewsCount() - 1);
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("ccom.elvania.crm.DYNAMIC_ADD");
        LocalBroadcastManager.getInstance(this).registerReceiver(dynamicAddReceiver, intentFilter);
    }

    /**
     * 注册动态数据刷新的监听
     */
    private void registerdDynamicDataReceiver() {
        dynamicDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int dynamicType = intent.getIntExtra("mDynamicType", -1);
                switch (dynamicType) {
                    case 21:// 动态批阅
                        // Marks the result as a successful review, then falls through into case 22
                        // with no break, so a review also triggers the reload below.
                        WorkReportDetailActivity.this.setResult();
                    case 22:// 动态评论
                        // Reload keeping the list near the first entry under the header; see
                        // setSelection for the 0 case.
                        loadData((prListView.getRefreshableView().getHeaderViewsCount() - 1));
                        break;
                    case 23:// 动态刷新
                        loadData(NORMAL_POSITION);
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
        LocalBroadcastManager.getInstance(this).registerReceiver(dynamicDataReceiver, intentFilter);
    }

    /**
     * Result read by the caller: RESULT_OK with checkSuccessfully set to true. This runs when
     * leaving after a report was shown and when a review broadcast arrives.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("checkSuccessfully", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void findView() {
        super.findView();
        tvReply = (TextView) findViewById(R.id.tv_reply);
        prListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        // Pull-to-refresh is disabled; reloading happens only through broadcasts and the arrows.
        prListView.setMode(PullToRefreshBase.Mode.DISABLED);

        headerView = LayoutInflater.from(this).inflate(R.layout.work_report_detail_header,
                prListView.getRefreshableView(), false);
        checkerAboveLayout = headerView.findViewById(R.id.checker_abvoe_layout);
        ivIcon = (RoundCircleImageView) headerView.findViewById(R.id.iv_icon);
        tvName = (TextView) headerView.findViewById(R.id.tv_name);
        tvTime = (TextView) headerView.findViewById(R.id.tv_time);
        tvreportTime = (TextView) headerView.findViewById(R.id.tv_report_time);
        tvType = (TextView) headerView.findViewById(R.id.tv_type);
        tvContent = (TextView) headerView.findViewById(R.id.tv_content);
        tvPlan = (TextView) headerView.findViewById(R.id.tv_plan);
        tvRealize = (TextView) headerView.findViewById(R.id.tv_realize);
        tvAttachment = (TextView) headerView.findViewById(R.id.tv_attachment);
        llAttachment = (LinearLayout) headerView.findViewById(R.id.ll_attachment);
        llChecker = (LinearLayout) headerView.findViewById(R.id.ll_checker);
        llCoppyer = (LinearLayout) headerView.findViewById(R.id.ll_coppyer);
        llLogLayout = (LinearLayout) headerView.findViewById(R.id.work_report_detail_log_ll);
        tvChecker = (TextView) headerView.findViewById(R.id.tv_checker);
        tvCoppyer = (TextView) headerView.findViewById(R.id.tv_coppyer);
        lookTypeImg = (ImageView) headerView.findViewById(R.id.work_report_detail_header_looktype);

        // Adding the header before any adapter is set makes it the first row, which is why list
        // positions are offset by getHeaderViewsCount.
        prListView.getRefreshableView().addHeaderView(headerView);

        basicEmptyView = (BasicEmptyView) findViewById(R.id.report_datail_emptyVieww);
    }

    @Override
    protected void onTvLeftClick() {
        // The receivers are unregistered in onDestroy, which every way out of the screen reaches.
        setCurrentUserAction();
        finish();
    }

    /**
     * The result intent is only set once a report has been shown; leaving before that returns
     * whatever result was set earlier, if any.
     */
    private void setCurrentUserAction() {
        if (report != null) {
            setResult();
        }
    }

    @Override
    public void onBackPressed() {
        setCurrentUserAction();
        super.onBackPressed();
    }

    @Override
    public void onTvRightNextClick() {
        // Without an id list there is nothing to step to; the arrow is also hidden in that case.
        if (workIdList == null) {
            return;
        }
        if ((currentPosition + 1) >= workIdList.size()) {
            showToast("没有下一份工作报告的数据了");
            return;
        }
        if ((currentPosition + 1) < workIdList.size()) {
            // Entries must be decimal id strings, or Long.valueOf throws. Example: a size 3 list
            // at position 1 moves to position 2 and loads that id, after which setButtonEnabled
            // hides the next arrow.
            currentPosition++;
            id = Long.valueOf(workIdList.get(currentPosition));
            loadData(NORMAL_POSITION);
        }

    }

    @Override
    protected void onTvRightLastClick() {
        if (workIdList == null) {
            return;
        }
        // At position 0, or with position -1 from a missing extra, there is no previous report and
        // the tap is ignored silently.
        if (currentPosition - 1 < 0) {
            return;
        }

        if (currentPosition - 1 < workIdList.size()) {
            currentPosition--;

            id = Long.valueOf(workIdList.get(currentPosition));
            loadData(NORMAL_POSITION);
        }
    }

    private void loadData(final int position) {

        // Cleared before the request, so entries from the previous report never mix with the new
        // id's entries.
        allItems.clear();
        // 先获取本地的数据
        List<Dynamic> loadDynamics = DynamicUtil.getAllDynamicByGroupId(String.valueOf(id), 1);
        if (loadDynamics != null) {
            allItems.addAll(loadDynamics);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        // Example: a load for report A gets sequence 1. The user taps next, which gives sequence
        // 2, and A's late reply carries 1. The mismatch makes success and serverFailure return
        // without touching the screen.
        final int sequence = ++loadSequence;
        // Captured because id can change before the reply arrives; reportId must record the id
        // that was actually requested.
        final Long requestId = id;

        basicEmptyView.showLoading(null);

        HttpRequestProxy.getInstance().request(ScheduleWorkReport.class,
                R.string.action_work_report_detail, params,
                new SubRequestCallback<ScheduleWorkReport>() {

                    @Override
                    public void success(ScheduleWorkReport report) {
                        if (sequence != loadSequence) {
                            return;
                        }
                        reportId = requestId;
                        basicEmptyView.showContent();
                        prListView.onRefreshComplete(true);
                        showData(report, position);

                    }

                    @Override
                    public void responseError(int errorCode, String info) {

                        // This path does not compare sequences, so an error for an older request
                        // still shows its toast and the error view.
                        showToast(info);
                        basicEmptyView.showError(null);

                        // When the message says the report no longer exists or was deleted, the
                        // screen closes instead of staying on the error view.
                        if (info != null && info.contains("报告不存在或已被删除!")) {
                            finish();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (sequence != loadSequence) {
                            return;
                        }
                        basicEmptyView.showError(null);
                        // Redraws from the report kept in the field, not from the response, and
                        // only when that report belongs to the requested id.
                        if (requestId.equals(reportId)) {
                            showData(report, position);
                        }
                    }
                }, false);
    }

    /**
     * Stores the report, fills every header view, wires the click and long-click listeners, and
     * merges the report's entries into allItems. A null report leaves the screen untouched.
     */
    private void showData(ScheduleWorkReport report, int position) {
        if (report == null) {
            return;
        }

        this.report = report;
        // The reporter id drives both the displayed name and the avatar, which is set
        // asynchronously when the image loader finishes.
        final Long userId = report.getReporter();
        int type = report.getType();

        String name = DataUtils.getEmployeeName(userId);
        tvName.setText(name);
        UserIconUtil.loadUserIcon(userId, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ivIcon.setImageBitmap(loadedImage);

            }
        });
        ivIcon.setOnClickListener(this);
        llChecker.setOnClickListener(this);
        llCoppyer.setOnClickListener(this);

        tvReply.setOnClickListener(this);
        findViewById(R.id.tv_check).setOnClickListener(this);

        llLogLayout.setOnClickListener(this);

        tvContent.setOnLongClickListener(new MyOnLongClickListener());
        tvPlan.setOnLongClickListener(new MyOnLongClickListener());
        tvRealize.setOnLongClickListener(new MyOnLongClickListener());

        tvReply.setVisibility(View.VISIBLE);
        List<WorkReportCheckInfo> checkInfo = report.getCheckInfo();
        if (checkInfo != null) {
            for (WorkReportCheckInfo in : checkInfo) {
                if (in.getCheckerId().equals(DataUtils.getUserId())) {
                    in.getStatus();
                }
            }

        }
        String ccIds = report.getCcIds();
        if (ccIds != null) {
            String[] split = ccIds.split(",");
            for (String string : split) {
                string.equals(String.valueOf(DataUtils.getUserId()));
            }
        }

        content = report.getContent();
        String plan = report.getPlan();
        String realize = report.getRealize();
        // Empty text hides each of content, plan and result entirely. Their text is also cleared
        // so a previous report's value cannot reappear.
        if (StringUtils.hasLength(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        } else {
            tvContent.setText("");
            tvContent.setVisibility(View.GONE);
        }

        if (StringUtils.hasLength(plan)) {
            tvPlan.setVisibility(View.VISIBLE);
            tvPlan.setText(plan);
        } else {
            tvPlan.setText("");
            tvPlan.setVisibility(View.GONE);
        }

        if (StringUtils.hasLength(realize)) {
            tvRealize.setVisibility(View.VISIBLE);
            tvRealize.setText(report.getRealize());
        } else {
            tvRealize.setText("");
            tvRealize.setVisibility(View.GONE);
        }

        tvTime.setText(report.getCreatedDate());
        tvreportTime.setText(WorkReportUtil.getWorkTime(report.getType(), report.getStartdate(),
                report.getEnddate()));
        tvType.setText(getTypeString(type));
        // Links are applied after the text is set, since autoLink works on the view's current
        // text.
        TextViewLinkUtils.autoLink(tvContent, 1);
        TextViewLinkUtils.autoLink(tvPlan, 1);
        TextViewLinkUtils.autoLink(tvRealize, 1);

        // Reviewer and cc names are shortened by getNamesByIds to at most three names.
        tvChecker.setText(getNamesByIds(report.getCheckerIds()));
        tvCoppyer.setText(getNamesByIds(report.getCcIds()));
        // Status 0 selects the not-approved icon; any other value shows the approved icon.
        if (report.getStatus() == 0) {
            lookTypeImg.setImageResource(R.mipmap.workreport_not_appoval_icon);
        } else {
            lookTypeImg.setImageResource(R.mipmap.workreport_already_appoval_icon);
        }
        attachments = (ArrayList<WorkReportAttachment>) report.getFiles();
        // The attachment row is only clickable when there is at least one file; otherwise its
        // listener is removed and the count reads 0.
        if (attachments != null && attachments.size() > 0) {
            llAttachment.setOnClickListener(this);
            tvAttachment.setText(attachments.size() + "个");
        } else {
            llAttachment.setOnClickListener(null);
            tvAttachment.setText("0个");
        }
        List<Dynamic> dynamics = report.getDynamicResult().getItems();

        // The discussion entries are processed by WorkReportUtil before being appended, so the
        // adapter only sees the processed list.
        WorkReportUtil.dealDiscussion(dynamics);

        if (dynamics != null) {
            allItems.addAll(dynamics);
        }

        showData(allItems, position);

        setButtonEnabled();
        // Height is only known after layout, so the guide view waits for the next global layout,
        // uses the header part's height as its offset, then removes itself. It fires once per
        // showData call.
        checkerAboveLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        WorkReportDetailGuideView view = new WorkReportDetailGuideView(
                                WorkReportDetailActivity.this);
                        int height = checkerAboveLayout.getHeight();
                        view.showView(prListView, height);
                        checkerAboveLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Example with 3 ids: at position 0 only the next arrow shows, at 1 both arrows show, and at 2
     * only the previous arrow shows. An empty or missing list hides both.
     */
    private void setButtonEnabled() {
        if (workIdList == null || workIdList.size() == 0) {
            getTvRightLast().setVisibility(View.INVISIBLE);
            getTvRightNext().setVisibility(View.INVISIBLE);
        } else {

            if (currentPosition <= 0) {
                getTvRightLast().setVisibility(View.INVISIBLE);
            } else {
                getTvRightLast().setVisibility(View.VISIBLE);
            }

            if (currentPosition >= workIdList.size() - 1) {
                getTvRightNext().setVisibility(View.INVISIBLE);
            } else {
                getTvRightNext().setVisibility(View.VISIBLE);
            }
        }
    }

    private ArrayList<WorkReportAttachment> attachments;

    private String content;

    /**
     * Joins up to three employee names with commas and marks longer lists with a trailing
     * ellipsis. Example: "7,8,9,10" gives "A,B,C..." where A, B and C are the names of 7, 8 and 9.
     * Returns null for empty input; each part must parse as a long.
     */
    private String getNamesByIds(String ids) {
        if (!StringUtils.hasLength(ids)) {
            return null;
        }
        String[] idArray = ids.split(",");
        if (idArray == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int position = 0;
        for (String id : idArray) {
            position++;
            // The fourth id is never looked up; the ellipsis is appended and the loop stops.
            if (position == 4) {
                builder.append("...");
                break;
            }
            if (position > 1 && position < 4) {
                builder.append(",");
            }
            builder.append(DataUtils.getEmployeeName(Long.valueOf(id)));
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until a report has been loaded, because the screens opened below
        // need its data.
        if (report == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_reply:// 回复
                // Reply and review open the same create screen with the report id and content;
                // only the last argument differs, 22 for a comment and 21 for a review, matching
                // the broadcast types handled above.
                WorkReportUtil.toDynamicCreateActivity(this, 3, id, content, 22);
                break;
            case R.id.tv_check:
                WorkReportUtil.toDynamicCreateActivity(this, 3, id, content, 21);
                break;
            case R.id.iv_icon:
                WorkReportUtil.toUserDynamicActivity(this, report.getCreatedBy());
                break;
            case R.id.ll_attachment:
                WorkReportUtil.toWorkReportAttachmentActivity(null, this, attachments, 0, false);
                break;
            case R.id.ll_checker: {
                if (!TextUtils.isEmpty(report.getCheckerIds())) {
                    // 转到批阅人界面
                    Intent intent = new Intent(this, WorkReportCheckerActivity.class);
                    // The reviewer screen receives the id string, plus the check details only when
                    // there is at least one entry.
                    intent.putExtra("checkerIds", report.getCheckerIds());
                    List<WorkReportCheckInfo> checkInfo = report.getCheckInfo();
                    if (checkInfo != null && checkInfo.size() > 0) {

                        intent.putExtra("checkInfos", (ArrayList<WorkReportCheckInfo>) checkInfo);
                    }
                    startActivity(intent);
                } else {
                    showToast("没有批阅人");
                }
            }

                break;
            case R.id.ll_coppyer: {
                if (!TextUtils.isEmpty(report.getCcIds())) {
                    // 转到批阅人界面
                    Intent intent = new Intent(this, WorkReportCheckerActivity.class);
                    // The same reviewer screen is reused for the cc list; it receives ccIds
                    // instead of checkerIds.
                    intent.putExtra("ccIds", report.getCcIds());
                    List<WorkReportCheckInfo> checkInfo = report.getCheckInfo();
                    if (checkInfo != null && checkInfo.size() > 0) {

                        intent.putExtra("checkInfos", (ArrayList<WorkReportCheckInfo>) checkInfo);
                    }
                    startActivity(intent);
                } else {
                    showToast("没有抄送人");
                }
            }
                break;

            case R.id.work_report_detail_log_ll:
                WorkReportUtil.toLogActivity(this, id);
                break;
        }
    }

    class MyDialogItemClickListener3 implements AdapterView.OnItemClickListener {

        private String text;

        public MyDialogItemClickListener3(String text) {
            this.text = text;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }

            // The dialog offers one option, copy, at index 0; the trimmed text captured at
            // long-press time is copied if it is not empty.
            if (position == 0 && !TextUtils.isEmpty(text)) {
                ViewHelper.copy(text);
            }

        }

    }

    class MyOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View tv) {
            // Reads the pressed view's current text, so the content, plan and result views each
            // copy their own text.
            String text = ((TextView) tv).getText().toString().trim();
            List<Integer> options = new ArrayList<Integer>();
            options.add(R.string.dynamic_comment_copy);
            // A new dialog replaces mDialog on each long press; the item listener dismisses
            // whichever dialog mDialog holds at click time.
            mDialog = new ListDialog(WorkReportDetailActivity.this);
            mDialog.setAdapter(new DialogItemIntAdapter(WorkReportDetailActivity.this, options));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener3(text));
            mDialog.show();
            return true;
        }

    }

    /**
     * All five search data set methods forward to searchDataSetHolder.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an onDestroy that runs before onCreate registered the receivers.
        if (dynamicDataReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dynamicDataReceiver);
        }
        if (dynamicAddReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dynamicAddReceiver);
        }
        logItems = null;
    }

    /**
     * 刷新数据和位置
     */
    public void showData(List<Dynamic> dynamics, int position) {
        // The first call builds the adapter around the given list and attaches it. Later calls
        // reuse it and notify it, which keeps the header and scroll state.
        if (adapter == null) {
            adapter = new WorkReportReplyApprovalAdapter(this, dynamics, null,
                    23, Common.ItemTypeEnum.Workreport.getValue());
            prListView.setAdapter(adapter);
        } else {
            adapter.setItems(dynamics);
            adapter.notifyDataSetChanged();
        }
        setSelection(position);
    }

    /**
     * 设置当前的位置
     * 
     * @param position
     */
    private void setSelection(final int position) {
        // Position 0 means no scroll. Other values are applied after a 200 ms delay so that the
        // adapter's new rows are laid out before selecting.
        if (position == NORMAL_POSITION) {
            return;
        }
        prListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                prListView.getRefreshableView().setSelection(position);
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the current user id's decimal text occurs anywhere in the comma-separated
     * string; empty or null input gives false.
     */
    private boolean currentUserIsChecker(String checkerIds) {
        if (TextUtils.isEmpty(checkerIds)) {
            return false;
        }
        if (checkerIds.contains(String.valueOf(DataUtils.getUserId()))) {
            return true;
        }
        return false;
    }

    /**
     * Maps report type 0, 1 and 2 to the daily, weekly and monthly labels. Any other value gives
     * an empty label.
     */
    private String getTypeString(int type) {
        String typeString = "";
        switch (type) {
            case 0:
                typeString = "日报";
                break;
            case 1:
                typeString = "周报";
                break;
            case 2:
                typeString = "月报";
                break;
        }
        return typeString;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_work_report_detail;
    }
}
