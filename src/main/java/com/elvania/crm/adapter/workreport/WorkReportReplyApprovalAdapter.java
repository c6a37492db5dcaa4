/*
 * Turns a list of Dynamic feed items into list rows built from the dynamic_item layout, and runs
 * the actions a user can take on each row. getView chooses one display branch per item, based on
 * whether it carries a Stream, on the adapter-wide groupTypeId, and on the item's own group type.
 * It then fills in author, date, location, images and attachments, the names of people who praised
 * it, its comments and any reposted item. Click handlers store the row index in view tags or in
 * mCurrentPosition, and the popup menu and the network actions read it from there. Network results
 * update the in-memory Dynamic, persist it through DynamicUtil and call notifyDataSetChanged.
 */
package com.elvania.crm.adapter.workreport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.AMapActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.workreport.WorkReportReplyApprovalActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.dynamic.DynamicImageAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DeleteCommentResult;
import com.elvania.crm.data.model.dynamic.DeleteDynamicResult;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicApprove;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.result.saas.Approve;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.WorkReportService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.SpanUtil.LinkTouchMovementMethod;
import com.elvania.crm.util.SpanUtil.TouchableSpan;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.TextViewLinkUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.widget.NoScrollGridView;
import com.elvania.crm.widget.RecordPlayerView;
import com.elvania.crm.widget.TextViewFixTouchConsume;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 工作报告动态内容适配器
 */
public class WorkReportReplyApprovalAdapter extends BaseAdapter {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Feed type code passed in by the caller and forwarded to composer intents and the send
     * service. In the shown code, 0, 7 and 9 change the department label, 23 hides the @ and face
     * buttons in composers, and 7 removes an item from the list once it is unfavorited.
     */
    private int mDynamicType;
    /**
     * Stays 0 when the first constructor is used. When it equals Workreport or Leads, getView
     * takes dedicated branches and the popup hides delete and approve.
     */
    private int groupTypeId;// 动态所属模块Id
    /**
     * Adapter-owned list: the constructors and setItems copy the caller's elements into it, so
     * later changes to the caller's list are not seen here. getItems, however, hands out this same
     * list.
     */
    private List<Dynamic> items = new ArrayList<Dynamic>();
    /**
     * toUserDynamicActivity does not open a user's feed when the tapped user id equals this value.
     */
    private Long currentDynamicUserId;
    /**
     * Optional. It is used only to scroll back to a row after its long text is collapsed again.
     */
    private PullToRefreshListView pullToRefreshListView;
    private FragmentActivity context;// 容器Activity
    private Fragment fragment;// 容器Fragment
    /**
     * Each request handle is kept so that starting the same action again first cancels the
     * previous call; cancleRequest cancels the first three of these.
     */
    private RequestResult<String> intrestRequestResult; // 收藏或取消收藏的请求结果Result
    private RequestResult<Approve> approveRequestResult; // 赞或取消赞的请求结果Result
    private RequestResult<DeleteDynamicResult> deleteRequestResult; // 删除动态的请求结果Result
    private RequestResult<DeleteCommentResult> deleteCommentRequestResult; // 删除评论的请求结果Result
    /**
     * At most one operation popup exists. setItems, the button handlers and the popup's own touch
     * handler dismiss it, ignore any exception and null the field.
     */
    private PopupWindow popupWindow;
    /**
     * Row index shared by the click handlers. It is set from a view tag before the popup opens,
     * and delete, approve, comment, map, repost and favorite all read it afterwards.
     */
    private int mCurrentPosition;// 操作的动态Position
    /**
     * Lookup set used by getUserName before it falls back to DataUtils. setmUsers may replace it
     * with null, and getUserName handles that.
     */
    private Set<Employee> mUsers = new HashSet<Employee>();
    /**
     * The small emoji dimension in pixels, truncated to an int and passed to EmojiUtils so that
     * inline emoji spans match this size.
     */
    private int emotionSize = Float.valueOf(
            MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_small)).intValue();

    /**
     * Text waiting to be copied. While it is non-empty, any choice in the comment dialog copies it
     * and skips the comment lookup.
     */
    CharSequence mCopyText;
    /**
     * Row and comment index of the comment view last tapped or long-pressed, read later by the
     * comment dialog handler.
     */
    Holder mCurrentHolder;
    ListDialog mDialog;
    int index = 0;
    /**
     * String resource ids shown in whichever ListDialog is open. The attachment and comment
     * dialogs share this list, clear it before filling it, and their handlers switch on the id at
     * the clicked position.
     */
    List<Integer> mDialogItems = new ArrayList<Integer>();
    /**
     * Number of buttons visible in the operation popup, from 1 to 3. It sets the popup width and
     * its horizontal offset when shown.
     */
    private int itemCount = 1;

    /**
     * The listeners are shared by every row. Each one reads its row from the clicked view's tag,
     * so one instance can serve all recycled views.
     */
    private OperationClickListener mOperationClickListener = new OperationClickListener();
    private ButtonOnClickListener mButtonOnClickListener = new ButtonOnClickListener();// 操作点击监听器
    /**
     * Created on the thread that builds the adapter. getView uses it to post the delayed
     * line-count check.
     */
    Handler mHandler = new Handler();
    MyOnLongClickListener2 mOnLongClickListener2 = new MyOnLongClickListener2();
    MyOnClickListener mOnClickListener = new MyOnClickListener();

    /**
     * The fragment's activity becomes the context. The fragment is kept so that activities
     * launched for a result report back to it and so that it can receive clicks on call
     * recordings.
     */
    public WorkReportReplyApprovalAdapter(Fragment fragment, List<Dynamic> items, Long currentDynamicUserId,
            int mDynamicType) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.currentDynamicUserId = currentDynamicUserId;
        this.mDynamicType = mDynamicType;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Same as the first constructor, but also sets the adapter-wide group type that drives the
     * Workreport and Leads branches.
     */
    public WorkReportReplyApprovalAdapter(Fragment fragment, List<Dynamic> items, Long currentDynamicUserId,
            int mDynamicType, int groupTypeId) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.currentDynamicUserId = currentDynamicUserId;
        this.mDynamicType = mDynamicType;
        this.groupTypeId = groupTypeId;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Activity-only form. fragment stays null, so launches fall back to the activity, and the
     * voice-call view gets no click listener because the instanceof check fails on null.
     */
    public WorkReportReplyApprovalAdapter(FragmentActivity context, List<Dynamic> items, Long currentDynamicUserId,
            int mDynamicType, int groupTypeId) {
        this.context = context;
        this.currentDynamicUserId = currentDynamicUserId;
        this.mDynamicType = mDynamicType;
        this.groupTypeId = groupTypeId;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Does not refresh the list; the new names appear the next time rows are bound.
     */
    public void setmUsers(Set<Employee> mUsers) {
        this.mUsers = mUsers;
    }

    public void setPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
        this.pullToRefreshListView = pullToRefreshListView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Dynamic getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the contents and drops any open popup, since mCurrentPosition may now point at a
     * different item. It does not call notifyDataSetChanged itself.
     */
    public void setItems(List<Dynamic> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            }
            catch (Exception e) {
            }
            popupWindow = null;
        }
    }

    public List<Dynamic> getItems() {
        return items;
    }

    /**
     * Removes by equals, refreshes the list, and then deletes the item from local storage through
     * DynamicUtil. A null item is ignored.
     */
    @SuppressWarnings("deprecation")
    public void removeItem(Dynamic item) {
        if (item != null) {
            items.remove(item);
            notifyDataSetChanged();
            DynamicUtil.deleteDynamic(item);
        }
    }

    /**
     * Binds one feed row. The view holder is created once per inflated row and then reused, so
     * every branch must explicitly show or hide each view it cares about, or a recycled row keeps
     * the state of its previous item.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // First use of this row view: look up every child once and cache them in the holder stored
        // as the view's default tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.dynamic_item, null);
            viewHolder.root = convertView.findViewById(R.id.dynamic_root);
            viewHolder.dynamicLine = convertView.findViewById(R.id.dynamic_line);
            viewHolder.contentArea = (LinearLayout) convertView.findViewById(R.id.ll_content_area);
            viewHolder.user = convertView.findViewById(R.id.dynamic_user);
            viewHolder.sendFailedLayout = (TextView) convertView.findViewById(R.id.dynamic_failed_ll);
            viewHolder.contentIcon = (ImageView) convertView.findViewById(R.id.dynamic_icon);
            viewHolder.contentUserFirstName = (TextView) convertView.findViewById(R.id.tv_user_fist_name);
            viewHolder.title = (TextView) convertView.findViewById(R.id.dynamic_title);
            viewHolder.dept = (TextView) convertView.findViewById(R.id.dynamic_dept);
            viewHolder.contentDate = (TextView) convertView.findViewById(R.id.dynamic_date);

            viewHolder.llDynamicOperation = convertView.findViewById(R.id.dynamic_ll_operation);
            viewHolder.llDynamicRepost = (LinearLayout) convertView.findViewById(R.id.dynamic_repost_linearLayout);
            viewHolder.repost = (TextView) convertView.findViewById(R.id.dynamic_repost);
            viewHolder.llDynamicInterest = (LinearLayout) convertView.findViewById(R.id.dynamic_interest_ll);
            viewHolder.interest = (TextView) convertView.findViewById(R.id.dynamic_interest);
            viewHolder.interestIcon = (ImageView) convertView.findViewById(R.id.dynamic_interest_icon);
            viewHolder.llDynamicTask = (LinearLayout) convertView.findViewById(R.id.dynamic_gtasks_ll);
            viewHolder.gtasks = (TextView) convertView.findViewById(R.id.dynamic_gtasks);

            viewHolder.contentParent = (LinearLayout) convertView.findViewById(R.id.textView_parent);
            viewHolder.contentContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.dynamic_content);
            viewHolder.voiceCall = (RecordPlayerView) convertView.findViewById(R.id.dynamic_call_voice);
            viewHolder.contentStreamContent = (TextView) convertView.findViewById(R.id.dynamic_content_stream);
            viewHolder.contentShowAll = (TextView) convertView.findViewById(R.id.dynamic_content_showall);
            viewHolder.imageLayout = (NoScrollGridView) convertView.findViewById(R.id.dynamic_image);
            viewHolder.attachLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_attach_ll);
            viewHolder.operation = convertView.findViewById(R.id.dynamic_operation);
            viewHolder.operation1 = convertView.findViewById(R.id.dynamic_operation1);
            viewHolder.praise = (TextView) convertView.findViewById(R.id.dynamic_praise);
            viewHolder.praiseDivider = (TextView) convertView.findViewById(R.id.dynamic_praise_divider);
            viewHolder.peaiseLayout = convertView.findViewById(R.id.dynamic_praise_ll);
            viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            viewHolder.praiseCommentLayout = convertView.findViewById(R.id.dynamic_praise_comment_ll);
            viewHolder.location = (TextView) convertView.findViewById(R.id.dynamic_position);
            viewHolder.repostLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_repost_ll);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Dynamic dynamic = items.get(position);
        // Send status as used in this adapter: 1 means sending failed and shows a tappable retry
        // banner tagged with the position; 2 is set when a resend starts. Actions refuse items in
        // status 1 or 2.
        int sendStatus = dynamic.getIsSendFailed();
        if (sendStatus == 1) { // 发送失败
            viewHolder.sendFailedLayout.setVisibility(View.VISIBLE);
            viewHolder.sendFailedLayout.setTag(position);
            viewHolder.sendFailedLayout.setOnClickListener(mButtonOnClickListener);
        }
        else { // 发送成功或者发送中
            viewHolder.sendFailedLayout.setVisibility(View.GONE);
        }
        Stream stream = dynamic.getStream();
        String userFirstName = null;
        // Names are looked up in mUsers first and then in DataUtils. The first character,
        // upper-cased in the default locale, is the avatar placeholder, and "?" is used when no
        // name is found.
        String userName = getUserName(dynamic.getCreateBy());
        if (TextUtils.isEmpty(userName)) {
            userName = DataUtils.getEmployeeName(dynamic.getCreateBy());
        }
        if (StringUtils.hasLength(userName)) {
            userFirstName = userName.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        else {
            userFirstName = "?";
        }

        UserIconUtil.getUserIcon(dynamic.getCreateBy(), userFirstName, viewHolder.contentIcon,
                viewHolder.contentUserFirstName);

        viewHolder.user.setTag(position);
        viewHolder.user.setOnClickListener(mButtonOnClickListener);

        String date = DateUtils.getDateStr3(DateUtils.stringToDate(dynamic.getCreateDate()));
        viewHolder.contentDate.setText(date);
        // The branches are tested in order. An item with a Stream wins over everything, then a
        // Workreport adapter, then customer or contact items, then a Leads adapter; anything else
        // is a normal feed post with praise.
        if (stream != null) {
            // 非动态
            viewHolder.llDynamicOperation.setVisibility(View.GONE);
            viewHolder.dept.setVisibility(View.GONE);
            viewHolder.peaiseLayout.setVisibility(View.GONE);
            viewHolder.praiseCommentLayout.setVisibility(View.GONE);
            viewHolder.operation1.setVisibility(View.GONE);

        }
        else if (groupTypeId == Common.ItemTypeEnum.Workreport.getValue()) {
            // Work-report lists hide the inline operation bar and show only the second popup
            // trigger, which is tagged with the position and opens the same popup menu.
            viewHolder.llDynamicOperation.setVisibility(View.GONE);
            viewHolder.dept.setVisibility(View.GONE);
            viewHolder.peaiseLayout.setVisibility(View.GONE);
            viewHolder.praiseCommentLayout.setVisibility(View.GONE);
            viewHolder.operation1.setVisibility(View.VISIBLE);
            viewHolder.operation1.setTag(position);
            viewHolder.operation1.setOnClickListener(mOperationClickListener);
        }
        else if (dynamic.getGroupTypeId() == Common.ItemTypeEnum.Customer.getValue()
                || dynamic.getGroupTypeId() == Common.ItemTypeEnum.Contact.getValue()) {

            // Approval entries hide the department label. Otherwise, feed types 9, 7 and 0 show a
            // fixed customer or contact label, and other types show the item's own type text.
            if ("approvalWorkreport".equalsIgnoreCase(dynamic.getItemTypeValue())) {
                viewHolder.dept.setVisibility(View.GONE);
            }
            else {
                viewHolder.dept.setVisibility(View.VISIBLE);
            }
            if (mDynamicType == 9 || mDynamicType == 7 || mDynamicType == 0) {
                if (dynamic.getGroupTypeId() == Common.ItemTypeEnum.Customer.getValue()) {
                    viewHolder.dept.setText("客户动态");
                }
                else {
                    viewHolder.dept.setText("联系人动态");
                }
            }
            else {
                viewHolder.dept.setText(dynamic.getItemTypeText());
            }
            viewHolder.peaiseLayout.setVisibility(View.GONE);
            viewHolder.praiseCommentLayout.setVisibility(View.GONE);
            viewHolder.operation1.setVisibility(View.GONE);
            // 客户动态
            setOperation(viewHolder, dynamic, position);
        }
        else if (groupTypeId == Common.ItemTypeEnum.Leads.getValue()) {
            // Leads lists keep the operation bar but hide its task, repost and favorite parts, so
            // the popup trigger is the only action left. setOperation is not called here, which is
            // why the trigger gets its tag and listener directly.
            viewHolder.llDynamicOperation.setVisibility(View.VISIBLE);
            viewHolder.llDynamicTask.setVisibility(View.GONE);
            viewHolder.llDynamicRepost.setVisibility(View.GONE);
            viewHolder.llDynamicInterest.setVisibility(View.GONE);

            if (mDynamicType == 9) {
                viewHolder.dept.setVisibility(View.GONE);
            }
            else {
                viewHolder.dept.setVisibility(View.VISIBLE);
                viewHolder.dept.setText(dynamic.getItemTypeText());
            }
            viewHolder.peaiseLayout.setVisibility(View.GONE);
            viewHolder.praiseCommentLayout.setVisibility(View.GONE);
            viewHolder.operation1.setVisibility(View.GONE);
            // 线索动态
            viewHolder.operation.setTag(position);
            viewHolder.operation.setOnClickListener(mOperationClickListener);

        }
        else {
            // Normal posts: full operation bar, the department name, and the praise row. The
            // praise row is shown only when there is at least one approver.
            setOperation(viewHolder, dynamic, position);
            viewHolder.dept.setVisibility(View.VISIBLE);
            viewHolder.dept.setText(dynamic.getDepName());
            viewHolder.praiseCommentLayout.setVisibility(View.GONE);
            viewHolder.praiseDivider.setVisibility(View.GONE);
            viewHolder.operation1.setVisibility(View.GONE);
            // 普通动态
            Drawable drawable;
            if (dynamic.getApprovered() == 1) {
                drawable = context.getResources().getDrawable(R.mipmap.praise_pressed);
            }
            else {
                drawable = context.getResources().getDrawable(R.mipmap.praise_normal);
            }

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            int approveCount = dynamic.getApproveCount();
            List<Employee> approvers = dynamic.getApprovers();
            // The praise row needs both a positive count and a non-empty approver list; otherwise
            // it stays hidden.
            if (approveCount <= 0 || approvers == null || approvers.size() <= 0) {
                viewHolder.peaiseLayout.setVisibility(View.GONE);
            }
            else {
                viewHolder.peaiseLayout.setVisibility(View.VISIBLE);
                viewHolder.praiseCommentLayout.setVisibility(View.VISIBLE);
                // Span offsets are taken from the builder's current length, so they already
                // include the five leading spaces. For approvers "Li" and "Wang", the builder
                // becomes "     Li、Wang、", the spans are 5–7 and 8–12, and trimming the last
                // character leaves 12 characters.
                StringBuilder approveBuilder = new StringBuilder("     ");
                List<UserSpannable> userSpannablList = new ArrayList<UserSpannable>();
                for (Employee approver : approvers) {
                    Long userId = approver.getUserId();
                    String approverName = getUserName(userId);
                    if (TextUtils.isEmpty(approverName)) {
                        approverName = DataUtils.getEmployeeName(userId);
                    }
                    int start = approveBuilder.length();
                    // The user id is stored as a string and turned back into a Long when the span
                    // is attached.
                    userSpannablList.add(new UserSpannable(String.valueOf(userId), start, start + approverName.length()));
                    approveBuilder.append(approverName);
                    approveBuilder.append("、");
                }

                String str = approveBuilder.toString();

                // Removes the separator appended after the last name.
                String approveString = str.substring(0, str.length() - 1);
                SpannableString approString = new SpannableString(approveString);

                for (UserSpannable userSpannable : userSpannablList) {
                    if (StringUtils.hasLength(userSpannable.getUserId())) {
                        // Each name becomes a clickable span that opens that user's feed.
                        setUserNameClick(approString, userSpannable.getStart(), userSpannable.getEnd(),
                                Long.valueOf(userSpannable.getUserId()));
                    }

                }
                viewHolder.praise.setText(approString);

                // TouchableSpan clicks are delivered only while a link-aware movement method is
                // set on the TextView.
                viewHolder.praise.setMovementMethod(new LinkTouchMovementMethod());
                List<Comment> commentList = dynamic.getCommentList();
                // The divider between the praise and comment areas appears only when comments
                // follow.
                if (commentList != null && commentList.size() > 0) {
                    viewHolder.praiseDivider.setVisibility(View.VISIBLE);
                }
            }

        }

        // Shown as "name • address". Tapping it opens the map with the stored coordinates.
        if (dynamic.getLocation() != null) {
            viewHolder.location.setVisibility(View.VISIBLE);
            viewHolder.location.setText(dynamic.getLocation().getName() + " • "
                    + dynamic.getLocation().getLocationAddress());
            viewHolder.location.setTag(position);
            viewHolder.location.setOnClickListener(mButtonOnClickListener);
        }
        else {
            viewHolder.location.setVisibility(View.GONE);
        }
        // Images and attachments come from the content's file list. Without content, both areas
        // are hidden so that a recycled row does not show the previous item's files.
        if (dynamic.getContent() != null) {
            showImageAndFile(dynamic.getContent().getFileList(), dynamic.getIsSendFailed(), viewHolder, false);
        }
        else {
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.attachLayout.setVisibility(View.GONE);
        }
        // The whole author name is one clickable span, highlighted in red while pressed, that
        // opens the author's feed.
        String titleName = getUserName(dynamic.getCreateBy());
        if (TextUtils.isEmpty(titleName)) {
            titleName = DataUtils.getEmployeeName(dynamic.getCreateBy());
        }
        viewHolder.title.setMovementMethod(new LinkTouchMovementMethod());
        viewHolder.title.setHighlightColor(context.getResources().getColor(R.color.red));
        SpannableString str = new SpannableString(titleName);
        setUserNameClick(str, 0, titleName.length(), dynamic.getCreateBy());
        viewHolder.title.setText(str);

        // Hidden first because the view may be recycled from a call-history row; only the call
        // branch below turns it back on.
        viewHolder.voiceCall.setVisibility(View.GONE);
        // Stream items show plain action text instead of the rich content view, and never get the
        // "show all" toggle.
        if (stream != null) { // 订阅
            viewHolder.contentContent.setVisibility(View.GONE);
            viewHolder.contentStreamContent.setVisibility(View.VISIBLE);
            StringBuilder content = new StringBuilder();
            // A call-history entry with an action value is rendered from its
            // CallRecordActionValue: start time, then the contact if its linker id is non-zero,
            // otherwise the customer if that id is non-zero, then the dialled number and the
            // formatted duration.
            if ("callHistory".equalsIgnoreCase(dynamic.getItemTypeValue())
                    && !TextUtils.isEmpty(stream.getActionValue())) {
                viewHolder.dept.setVisibility(View.VISIBLE);
                viewHolder.dept.setText("电话拜访");
                CallRecordActionValue callRecordActionValue = items.get(position).getStream().getCallRecordActionValue();
                if (callRecordActionValue != null) {
                    content.append("于");
                    content.append(DateUtils.convert2String(callRecordActionValue.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
                    if(callRecordActionValue.getLinkerId() != 0) {
                        content.append("联系联系人:" + callRecordActionValue.getLinkerName());
                    } else if(callRecordActionValue.getCustomerId() != 0) {
                        content.append("联系客户：" + callRecordActionValue.getCustomerName());
                    }
                    content.append("(" + callRecordActionValue.getCalleeNbr() + ")," );
                    content.append("通话时长为" + DateUtils.getFormatTime(callRecordActionValue.getDuration()));
                }
                // The player view carries the position as its default tag and the record under its
                // own id key, and the fragment's click handler reads both. Its play status and
                // progress are restored from the record, so a recycled row shows the right state.
                viewHolder.voiceCall.setVisibility(View.VISIBLE);
                viewHolder.voiceCall.setTag(Integer.valueOf(position));
                if (fragment instanceof View.OnClickListener) {
                    viewHolder.voiceCall.setOnClickListener((View.OnClickListener) fragment);
                }
                if (callRecordActionValue != null) {
                    viewHolder.voiceCall.setStatusAndProgress(callRecordActionValue.getStatusPlay(),
                            callRecordActionValue.getProgress());
                    viewHolder.voiceCall.setTag(R.id.dynamic_call_voice, callRecordActionValue);
                }

            }
            else {
                // Known action codes get a readable label and " : " in front of the action text;
                // unknown codes add nothing.
                if (!TextUtils.isEmpty(getItemTypeValue(dynamic.getItemTypeValue()))) {
                    content.append(getItemTypeValue(dynamic.getItemTypeValue()));
                    content.append(" : ");
                }
                content.append(stream.getActionValue());
                viewHolder.voiceCall.setVisibility(View.GONE);
            }
            viewHolder.contentStreamContent.setText(content.toString());
            viewHolder.contentShowAll.setVisibility(View.GONE);
        }
        else {
            viewHolder.contentStreamContent.setVisibility(View.GONE);
            if (dynamic.getContent() != null) {
                viewHolder.contentContent.setVisibility(View.VISIBLE);
                String content = dynamic.getContent().getContent();
                // Approval entries always get the approval label, followed by the text when there
                // is any.
                if ("approvalWorkreport".equalsIgnoreCase(dynamic.getItemTypeValue())) {
                    content = StringUtils.hasLength(content) ? "批阅：" + content : "批阅";

                }
                // Emoji images are applied first, then topic and @ highlighting on the same span,
                // and finally links are detected on the TextView.
                SpannableString contentSpan = EmojiUtils.getExpressionString(content, emotionSize);
                SpanUtil.hilightTopic(contentSpan);
                SpanUtil.hilightAt(context, contentSpan);
                viewHolder.contentContent.setText(contentSpan);
                TextViewLinkUtils.autoLink(viewHolder.contentContent, 1);
                // Long-pressing the text area offers copying of the displayed text through
                // MyOnLongClickListener2.
                viewHolder.contentParent.setOnLongClickListener(mOnLongClickListener2);
                final ViewHolder holder = viewHolder;

                // The line count is only known after layout, so the check runs 100 ms later on the
                // captured holder. It does nothing if the text view has been hidden in the
                // meantime.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.contentContent.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        int line = holder.contentContent.getLineCount();
                        // Text longer than 6 lines is clipped to 6 with a toggle. The tag "1"
                        // means collapsed and "0" means expanded. For 9 lines: it shows 6, one tap
                        // shows 9 and relabels the toggle, and a second tap shows 6 again and
                        // scrolls the list back to this row.
                        if (line > 6) {
                            holder.contentShowAll.setVisibility(View.VISIBLE);
                            holder.contentShowAll.setText("全文");
                            holder.contentContent.setLines(Math.min(line, 6));
                            holder.contentContent.setTag(R.id.dynamic_content, "1");
                            holder.contentShowAll.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if ("1".equalsIgnoreCase((String) holder.contentContent.getTag(R.id.dynamic_content))) {
                                        holder.contentContent.setLines(line);
                                        holder.contentContent.setTag(R.id.dynamic_content, "0");
                                        holder.contentShowAll.setText("收起");
                                    }
                                    else {
                                        holder.contentContent.setLines(Math.min(line, 6));
                                        holder.contentContent.setTag(R.id.dynamic_content, "1");
                                        holder.contentShowAll.setText("全文");
                                        // After collapsing, the row may have shrunk above the
                                        // viewport, so the list is moved to select this position
                                        // when a list reference was given.
                                        if (pullToRefreshListView != null) {
                                            pullToRefreshListView.getRefreshableView()
                                                    .setSelection(position);
                                        }

                                    }

                                }
                            });
                        }
                        else {
                            // Short text shows all its lines, and the toggle is hidden with the
                            // state tag set to expanded.
                            holder.contentShowAll.setVisibility(View.GONE);
                            holder.contentContent.setLines(Math.min(line, 6));
                            holder.contentContent.setTag(R.id.dynamic_content, "0");
                        }
                    }
                }, 100);

            }
            else {
                // Without content, only the approval label is shown.
                viewHolder.contentContent.setText("批阅");
                viewHolder.contentContent.setVisibility(View.VISIBLE);
                viewHolder.contentShowAll.setVisibility(View.GONE);
            }
        }
        // Comments fill the reusable comment container. The praise and comment block is made
        // visible even if the praise branch had hidden it.
        List<Comment> commentList = dynamic.getCommentList();
        if (commentList != null && commentList.size() > 0) {
            viewHolder.commentLayout.setVisibility(View.VISIBLE);
            viewHolder.praiseCommentLayout.setVisibility(View.VISIBLE);
            setComment(viewHolder.commentLayout, position);
        }
        else {
            viewHolder.commentLayout.setVisibility(View.GONE);
        }
        // 转发动态
        Dynamic repostDynamic = dynamic.getRelDy();
        // A repost shows the original inside this row; its default tag holds the position so that
        // a tap opens the original's detail page.
        if (repostDynamic != null) {
            viewHolder.repostLayout.setVisibility(View.VISIBLE);
            setRepost(viewHolder.repostLayout, repostDynamic);
            viewHolder.repostLayout.setTag(position);
            viewHolder.repostLayout.setOnClickListener(mOperationClickListener);
        }
        else {
            viewHolder.repostLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Configures the inline operation bar for customer, contact and normal items. It shows the
     * favorite state, switches repost and task on or off by group type, and tags every button with
     * the row position for ButtonOnClickListener.
     */
    private void setOperation(ViewHolder holder, Dynamic dynamic, int position) {
        holder.llDynamicOperation.setVisibility(View.VISIBLE);

        // 批阅
        if ("approvalWorkreport".equalsIgnoreCase(dynamic.getItemTypeValue())) {
            // Approval entries cannot be favorited, so the favorite button is hidden.
            holder.llDynamicInterest.setVisibility(View.GONE);
        }
        else {
            holder.llDynamicInterest.setVisibility(View.VISIBLE);
        }
        // 0 means not favorited. The label and icon show the action a tap will perform.
        if (dynamic.getFavorited() == 0) {
            holder.interest.setText("收藏");
            holder.interestIcon.setBackgroundResource(R.mipmap.dynamic_interest);

        }
        else {
            holder.interest.setText("取消收藏");
            holder.interestIcon.setBackgroundResource(R.mipmap.dynamic_interested);
        }
        holder.llDynamicInterest.setTag(position);
        holder.llDynamicInterest.setOnClickListener(mButtonOnClickListener);
        // Customer and contact items have no repost or task buttons. The favorite icon loses its
        // left margin so that it sits at the start of the bar.
        if ((dynamic.getGroupTypeId() == Common.ItemTypeEnum.Customer.getValue() || dynamic.getGroupTypeId() == Common.ItemTypeEnum.Contact
                .getValue())) {
            holder.llDynamicRepost.setVisibility(View.GONE);
            holder.llDynamicTask.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.interestIcon.getLayoutParams();
            params.leftMargin = 0;
            holder.interestIcon.setLayoutParams(params);
        }
        else {
            holder.llDynamicRepost.setVisibility(View.VISIBLE);
            holder.llDynamicRepost.setTag(position);
            holder.llDynamicRepost.setOnClickListener(mButtonOnClickListener);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.interestIcon.getLayoutParams();

            // Other items restore the 23dp margin, because a recycled row may have had it set to
            // 0.
            params.leftMargin = DisplayUtil.dip2px(23);
            holder.interestIcon.setLayoutParams(params);
            holder.llDynamicTask.setVisibility(View.VISIBLE);
            holder.llDynamicTask.setOnClickListener(mButtonOnClickListener);
            holder.llDynamicTask.setTag(position);
        }
        holder.operation.setTag(position);
        holder.operation.setOnClickListener(mOperationClickListener);
    }

    /**
     * Fills an attachment container by reusing existing child rows. The loop runs up to the larger
     * of the file count and the child count; extra children are hidden rather than removed. With 2
     * files and 3 existing children, children 0 and 1 are rebound and child 2 is hidden. Each
     * child's holder is stored under the dynamic_attach_layout key.
     */
    private void setFileLayout(ViewGroup attachLayout, final List<ContentFile> fileList, boolean bottomBlankVisible,
            boolean isClick) {
        for (int i = 0; i < fileList.size() || i < attachLayout.getChildCount(); i++) {
            ViewHolder3 viewHolder = new ViewHolder3();
            View convertView = null;
            convertView = attachLayout.getChildAt(i);
            // An existing child beyond the file count is hidden; otherwise it is shown again and
            // its cached holder reused.
            if (convertView != null) {
                if (i > fileList.size() - 1) {
                    convertView.setVisibility(View.GONE);
                    continue;
                }
                else {
                    convertView.setVisibility(View.VISIBLE);
                    viewHolder = (ViewHolder3) convertView.getTag(R.id.dynamic_attach_layout);
                }
            }
            else {
                // No child at this index yet: inflate one, cache its views, and insert it at
                // position i so that children stay in file order.
                convertView = View.inflate(context, R.layout.dynamic_attach_file_item, null);
                viewHolder.attachName = (TextView) convertView.findViewById(R.id.dynamic_attach_name);
                viewHolder.attachDescript = (TextView) convertView.findViewById(R.id.dynamic_attach_descript);
                viewHolder.attachFile = (ImageView) convertView.findViewById(R.id.dynamic_attach_file);
                attachLayout.addView(convertView, i);
                convertView.setTag(R.id.dynamic_attach_layout, viewHolder);
            }

            if (i > fileList.size() - 1) {
                return;
            }
            final ContentFile file = fileList.get(i);
            // The icon is chosen from the file name, and the size is formatted with 2 decimals.
            int resId = FileUtils.getIconResId(file.getFileName());
            viewHolder.attachName.setText(file.getFileName());
            String fileSize = NumberUtils.displayFileSize(file.getFileLength(), 2);
            viewHolder.attachDescript.setText(fileSize);
            viewHolder.attachFile.setImageResource(resId);
            if (isClick) {

                // A tap wraps the file in a MailAttachment and offers Open and Save through the
                // attachment dialog. mDialogItems is refilled on every tap because the comment
                // dialogs share it.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogItems.clear();
                        mDialogItems.add(R.string.mail_attachment_type_open);
                        mDialogItems.add(R.string.mail_attachment_type_save);
                        MailAttachment attachment = new MailAttachment();
                        attachment.setFileName(file.getFileName());
                        attachment.setFileSize(file.getFileLength());
                        // The source is the first non-null of image URL, small image URL and file
                        // URL. The attach id is fixed at 0 for these feed files.
                        if (file.getImageUrl() != null) {
                            attachment.setSourceId(file.getImageUrl());
                        }
                        else if (file.getSmallImgUrl() != null) {
                            attachment.setSourceId(file.getSmallImgUrl());
                        }
                        else {
                            attachment.setSourceId(file.getFileUrl());
                        }
                        attachment.setDisplaySize(NumberUtils.displayFileSize(file.getFileLength(), 2));
                        attachment.setAttachId(0l);
                        showCustomDialog(attachment);

                    }
                });
            }
        }
    }

    /**
     * Cached views of one attachment row, stored under the dynamic_attach_layout tag key.
     */
    class ViewHolder3 {
        TextView attachName;
        TextView attachDescript;
        ImageView attachFile;
        View attachDivider;
    }

    /**
     * Renders a reposted item inside the repost container. Its holder is cached under the
     * dynamic_repost_ll key, because the container's default tag is used for the row position.
     */
    private void setRepost(LinearLayout layout, Dynamic item) {
        ViewHolder viewHolder = null;
        if (layout.getTag(R.id.dynamic_repost_ll) == null) {
            viewHolder = new ViewHolder();
            viewHolder.contentDate = (TextView) layout.findViewById(R.id.repost_dynamic_date);
            viewHolder.contentContent = (TextViewFixTouchConsume) layout.findViewById(R.id.repost_dynamic_content);
            viewHolder.imageLayout = (NoScrollGridView) layout.findViewById(R.id.dynamic_image);
            viewHolder.attachLayout = (LinearLayout) layout.findViewById(R.id.repost_dynamic_attach_ll);
            layout.setTag(R.id.dynamic_repost_ll, viewHolder);
        }
        else {
            viewHolder = (ViewHolder) layout.getTag(R.id.dynamic_repost_ll);
        }
        String userName = null;
        userName = getUserName(item.getCreateBy());
        if (TextUtils.isEmpty(userName)) {
            userName = DataUtils.getEmployeeName(item.getCreateBy());
        }

        String date = DateUtils.getDateStr3(DateUtils.stringToDate(item.getCreateDate()));
        viewHolder.contentDate.setText(date);
        if (item.getContent() != null) {
            showImageAndFile(item.getContent().getFileList(), item.getIsSendFailed(), viewHolder, true);
            viewHolder.contentContent.setVisibility(View.VISIBLE);
            // The text is "name: content", and the highlighted range 0 to name length + 1 also
            // covers the colon. For the name "Li", characters 0–3 ("Li:") are highlighted.
            SpannableString contentSpan = EmojiUtils.getExpressionString(userName + ": " + item.getContent().getContent(),
                    emotionSize);
            SpanUtil.hilightUserName(context, contentSpan, userName, 0, userName.length() + 1, 0xFFE9E9E9, 0xFFE0E0E0);
            SpanUtil.hilightTopic(contentSpan);
            SpanUtil.hilightAt(context, contentSpan, 0xFFEEEEEE, 0xFFE0E0E0);
            viewHolder.contentContent.setText(contentSpan);
            TextViewLinkUtils.autoLink(viewHolder.contentContent, 1);
        }
        else {
            viewHolder.contentContent.setVisibility(View.GONE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the item at mCurrentPosition after confirmation. Status 2 is refused with a toast;
     * failed items (status 1) may still be deleted.
     */
    private void delete() {
        final Dynamic dynamic = items.get(mCurrentPosition);
        if (dynamic == null) {
            return;
        }
        if (dynamic.getIsSendFailed() == 2) {
            Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessageText(context.getString(R.string.dynamic_delete_message));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(context.getResources().getString(R.string.cancel));
        confirmDialog.setShowConfirm(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteDynamic(dynamic);
            }
        });
        confirmDialog.show();
    }

    /**
     * Binds the comments of the item at position into the layout, reusing child rows the same way
     * setFileLayout does. Each child's view holder is stored under the dynamic_common_item key,
     * and its default tag gets a Holder with row and comment index for the click and long-press
     * handlers.
     */
    private void setComment(LinearLayout layout, final int position) {
        Dynamic item = items.get(position);
        for (int i = 0; i < item.getCommentList().size() || i < layout.getChildCount(); i++) {
            ViewHolder2 viewHolder = new ViewHolder2();
            View convertView = null;
            convertView = layout.getChildAt(i);
            if (convertView != null) {
                if (i > item.getCommentList().size() - 1) {
                    convertView.setVisibility(View.GONE);
                    continue;
                }
                else {
                    convertView.setVisibility(View.VISIBLE);
                    viewHolder = (ViewHolder2) convertView.getTag(R.id.dynamic_common_item);
                }
            }
            else {
                convertView = View.inflate(context, R.layout.dynamic_comment_item, null);
                viewHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.comment_content);
                viewHolder.imageLayout = (NoScrollGridView) convertView.findViewById(R.id.dynamic_image);
                viewHolder.attachLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_attach_ll);
                // Only the first child, when first inflated, gets 8dp of top padding to separate
                // it from the content above.
                if (i == 0) {
                    convertView.setPadding(0, DisplayUtil.dip2px(8), 0, 0);
                }
                layout.addView(convertView, i);
                convertView.setTag(R.id.dynamic_common_item, viewHolder);
            }
            // The Holder is set again on every bind because a reused child may now stand for
            // another row or comment.
            Holder holder = new Holder();
            holder.position = position;
            holder.index = i;
            convertView.setTag(holder);

            if (i > item.getCommentList().size() - 1) {
                return;
            }
            Comment comment = item.getCommentList().get(i);
            String createName = null;
            createName = getUserName(comment.getCreateBy());
            if (TextUtils.isEmpty(createName)) {
                createName = DataUtils.getEmployeeName(comment.getCreateBy());
            }
            // Builds "creator回复target: content". For creator "Li" replying to "Wang": createEnd is
            // 2, the target spans 4–8, and both names become clickable spans.
            StringBuilder commentBuilder = new StringBuilder(createName);
            int createEnd = createName.length();
            int start = 0;
            int end = 0;
            Long replyTo = comment.getReplyTo();
            if (replyTo != null) {
                commentBuilder.append("回复");
                start = commentBuilder.length();
                String replyToName = null;
                replyToName = getUserName(replyTo);

                commentBuilder.append(TextUtils.isEmpty(replyToName)?DataUtils.getEmployeeName(replyTo.longValue()):replyToName);
                end = commentBuilder.length();
            }
            commentBuilder.append(": ");
            DynamicContent commentContent = comment.getContent();
            if (commentContent != null) {
                commentBuilder.append(commentContent.getContent());
                // Comment files are always shown with status 0, independent of the parent item's
                // send status.
                showImageAndFile(commentContent.getFileList(), 0, viewHolder, true);
            }
            else {
                viewHolder.imageLayout.setVisibility(View.GONE);
                viewHolder.attachLayout.setVisibility(View.GONE);
            }
            SpannableString contentSpan = EmojiUtils.getExpressionString(commentBuilder.toString(), emotionSize);
            if (replyTo == null) {
                setUserNameClick(contentSpan, 0, createEnd, comment.getCreateBy());
            }
            else {
                setUserNameClick(contentSpan, 0, createEnd, comment.getCreateBy());
                setUserNameClick(contentSpan, start, end, replyTo);
            }
            SpanUtil.hilightAt(context, contentSpan);
            viewHolder.content.setText(contentSpan);
            TextViewLinkUtils.autoLink(viewHolder.content, 1);

            final long commentCreateBy = comment.getCreateBy();

            // Tapping your own comment does nothing, while tapping anyone else's opens a reply.
            // Long-press is wired either way.
            if (DataUtils.getUserId() != null && commentCreateBy == DataUtils.getUserId().longValue()) {
                convertView.setOnClickListener(null);
            }
            else {
                convertView.setOnClickListener(mOnClickListener);
            }
            convertView.setOnLongClickListener(new MyOnLongClickListener(convertView));
        }
    }

    /**
     * Position of a comment view: the row index and the comment index within that row; -1 means
     * not set.
     */
    class Holder {
        int position = -1;
        int index = -1;
    }

    /**
     * Extends ViewHolder so that a comment row can be passed to showImageAndFile, which uses its
     * image and attachment fields.
     */
    class ViewHolder2 extends ViewHolder {
        TextViewFixTouchConsume content;
    }

    /**
     * Cached child views of one feed row; the repost container reuses the same type for its own
     * smaller set of views.
     */
    class ViewHolder {
        View dynamicLine;
        LinearLayout contentArea;
        View user;
        TextView sendFailedLayout;
        ImageView contentIcon;
        TextView contentUserFirstName;
        TextView title;
        TextView dept;
        TextView contentDate;
        TextView delete;
        View llDynamicOperation;
        LinearLayout llDynamicRepost;
        TextView repost;
        LinearLayout llDynamicInterest;
        TextView interest;
        ImageView interestIcon;
        TextView gtasks;
        LinearLayout llDynamicTask;
        LinearLayout contentParent;
        TextViewFixTouchConsume contentContent;
        RecordPlayerView voiceCall;
        TextView contentStreamContent;
        TextView contentShowAll;
        NoScrollGridView imageLayout;
        LinearLayout attachLayout;
        View operation;
        View operation1;
        TextView praise;
        TextView praiseDivider;
        View praiseCommentLayout;
        View peaiseLayout;
        LinearLayout commentLayout;
        TextView location;
        LinearLayout repostLayout;
        View root;
    }

    /**
     * Splits the files into images (fileType 0) and other attachments. Images go to a grid; the
     * rest go to the attachment rows through setFileLayout, which is always called with clicks
     * enabled. isClick reaches only the image adapter.
     */
    private void showImageAndFile(List<ContentFile> mfileList, int sendStatus, ViewHolder viewHolder, boolean isClick) {
        if (mfileList != null && mfileList.size() > 0) {
            List<ContentFile> imageList = new ArrayList<ContentFile>();
            List<ContentFile> fileList = new ArrayList<ContentFile>();
            for (ContentFile contentFile : mfileList) {
                if (contentFile.getFileType() == 0) {
                    imageList.add(contentFile);
                }
                else {
                    fileList.add(contentFile);
                }
            }
            if (imageList.size() > 0) {

                // Exactly 4 images use 2 columns, so they form a 2×2 block; any other count uses
                // 3. The grid width is columns × 95dp, so 4 images give 190dp and 5 give 285dp.
                int columNums = imageList.size() == 4 ? 2 : 3;
                viewHolder.imageLayout.setNumColumns(columNums);
                LayoutParams params = new LayoutParams(DisplayUtil.dip2px(columNums * 95), LayoutParams.WRAP_CONTENT);
                viewHolder.imageLayout.setLayoutParams(params);
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                // The grid's existing adapter is reused when present. The cast assumes that only
                // DynamicImageAdapter is ever set on these grids.
                DynamicImageAdapter adapter = (DynamicImageAdapter) viewHolder.imageLayout.getAdapter();
                if (adapter != null) {
                    adapter.setItems(sendStatus, imageList);
                    adapter.notifyDataSetChanged();
                }
                else {
                    viewHolder.imageLayout.setAdapter(new DynamicImageAdapter(context, sendStatus, imageList, isClick));
                }
            }
            else {
                viewHolder.imageLayout.setVisibility(View.GONE);
            }
            if (fileList.size() > 0) {
                viewHolder.attachLayout.setVisibility(View.VISIBLE);
                setFileLayout(viewHolder.attachLayout, fileList, true, true);
            }
            else {
                viewHolder.attachLayout.setVisibility(View.GONE);
            }
        }
        else {
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the id of the clicked view. Handlers for views in a row read the position from
     * the view's tag; the popup's approve and comment entries rely on mCurrentPosition, which was
     * set when the popup was opened.
     */
    class ButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Approve from the popup: unsent items are refused; otherwise an animation is
                // played on the button's first child before the approval request.
                case R.id.dynamic_approve_ll: {
                    final Dynamic dynamic = items.get(mCurrentPosition);
                    if (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2) {
                        Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.approval_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // When the animation ends, the popup is dismissed and the request is
                            // sent in a posted runnable rather than directly inside the animation
                            // callback.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (popupWindow != null) {
                                        try {
                                            popupWindow.dismiss();
                                        }
                                        catch (Exception e) {
                                        }
                                        popupWindow = null;
                                    }
                                    clickApproval(dynamic);
                                }
                            });
                        }
                    });
                    ((ViewGroup) v).getChildAt(0).startAnimation(animation);
                    break;
                }
                // Opens the reply screen as a comment (actionType 0) on the current item and
                // closes the popup afterwards.
                case R.id.dynamic_comment_ll: {
                    Dynamic dynamic = items.get(mCurrentPosition);
                    if (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2) {
                        Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, WorkReportReplyApprovalActivity.class);
                    intent.putExtra("actionType", 0);
                    intent.putExtra("mDynamicType", mDynamicType);
                    intent.putExtra("mCurrentDynamicId", dynamic.getId());
                    intent.putExtra("topBarTitle", "评论");
                    // Feed type 23 gets neither @ nor face buttons. Otherwise the face button is
                    // always enabled and @ only for items that are not customer, contact or leads.
                    if (mDynamicType != 23) {
                        if (dynamic.getGroupTypeId() != Common.ItemTypeEnum.Customer.getValue()
                                && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Contact.getValue()
                                && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Leads.getValue()) {
                            intent.putExtra("isBtnAtVisible", true);
                        }
                        intent.putExtra("isBtnFaceVisible", true);
                    }
                    intent.putExtra("dynamicOperationLayout", false);
                    context.startActivity(intent);
                    if (popupWindow != null) {
                        try {
                            popupWindow.dismiss();
                        }
                        catch (Exception e) {
                        }
                        popupWindow = null;
                    }
                    break;
                }
                case R.id.dynamic_delete_ll: {
                    if (popupWindow != null) {
                        try {
                            popupWindow.dismiss();
                        }
                        catch (Exception e) {
                        }
                        popupWindow = null;
                    }
                    delete();
                    break;
                }
                case R.id.dynamic_user: {
                    mCurrentPosition = (Integer) v.getTag();
                    final Dynamic dynamic = items.get(mCurrentPosition);
                    toUserDynamicActivity(dynamic.getCreateBy());
                    break;
                }
                // Retry of a failed send. The item is marked as sending (2) with a fresh create
                // date and handed to WorkReportService inside a Bundle together with the feed and
                // group types. Out-of-range tags are ignored.
                case R.id.dynamic_failed_ll: {
                    mCurrentPosition = (Integer) v.getTag();
                    if (mCurrentPosition < 0 || mCurrentPosition > items.size() - 1) {
                        return;
                    }
                    Dynamic dynamic = items.get(mCurrentPosition);
                    notifyDataSetChanged();
                    if (dynamic != null) {
                        dynamic.setIsSendFailed(2);
                        dynamic.setCreateDate(DateUtils.getCurrentDate());
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("dynamic", dynamic);
                        Intent configIntent = new Intent(context, WorkReportService.class);
                        configIntent.putExtra("send_Dynamic_bundle", mBundle);
                        configIntent.putExtra("Send_Dynamic_Type", mDynamicType);
                        configIntent.putExtra("send_dynamic_show_error", true);
                        configIntent.putExtra("Send_Dynamic_group_type", groupTypeId);
                        context.startService(configIntent);
                    }
                    break;
                }
                case R.id.dynamic_interest_ll: {
                    mCurrentPosition = (Integer) v.getTag();
                    interestDynamic();
                    break;
                }

                case R.id.dynamic_position: {
                    mCurrentPosition = (Integer) v.getTag();
                    toBDMapActivity();
                    break;
                }
                case R.id.dynamic_repost_linearLayout: {
                    mCurrentPosition = (Integer) v.getTag();
                    toDynamicReopstActivity();
                    break;
                }
                // Create a task from an item that is already sent; its id and text prefill the
                // task screen.
                case R.id.dynamic_gtasks_ll: {// 创建任务
                    mCurrentPosition = (Integer) v.getTag();
                    Dynamic dynamic = items.get(mCurrentPosition);
                    if (dynamic != null && (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2)) {
                        Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String dynamicId = dynamic.getId();
                    String dynamicContent = dynamic.getContent() != null ? dynamic.getContent().getContent() : null;
                    toCreatTaskActivity(dynamicId, dynamicContent);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Opens the detail page of the original post when the item at mCurrentPosition is a repost;
     * otherwise it does nothing. Request code 10008 goes through the fragment when there is one,
     * so the result reaches it.
     */
    private void toDynamicDetatilActivity() {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            Dynamic dynamic = items.get(mCurrentPosition);
            Dynamic repostDynamic = dynamic.getRelDy();
            if (repostDynamic != null) {
                intent.putExtra("dynamicId", repostDynamic.getId());
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 10008);
                }
                else {
                    context.startActivityForResult(intent, 10008);
                }
            }
        }
    }

    /**
     * Content longer than 100 characters is cut to the first 100 and "......" is appended, so a
     * 150-character text becomes 106 characters. Null content is passed on unchanged.
     */
    private void toCreatTaskActivity(String dynamicId, String dynamicContent) {
        if (dynamicContent != null && dynamicContent.length() > 100) {
            dynamicContent = dynamicContent.substring(0, 100).concat("......");
        }
        Intent intent = new Intent(context, TaskCreateActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("dynamic_content", dynamicContent);
        context.startActivity(intent);
    }

    /**
     * Toggles praise on the server. approved is captured before the request and decides both the
     * request type and how the success callback updates the item. A pending approve request is
     * cancelled first. The progress dialog opened here is closed in each callback.
     */
    private void clickApproval(Dynamic dynamic) {

        final int approved = dynamic.getApprovered();

        final Dynamic item = dynamic;

        if (approveRequestResult != null) {
            approveRequestResult.cancle();
            approveRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", item.getId());
        // "0" asks to approve an item not yet approved, and "1" asks to withdraw the approval.
        params.put("type", approved == 0 ? "0" : "1");
        Utils.showDialog(context);
        approveRequestResult = HttpRequestProxy.getInstance().request(Approve.class,
                R.string.action_feed_approve,
                params,
                new SubRequestCallback<Approve>() {
                    @Override
                    public void success(Approve data) {
                        // The approver list may be null, in which case a new one is created. The
                        // current user is matched by Employee equality through contains and
                        // remove.
                        List<Employee> approveUsers = dynamic.getApprovers();
                        if (approveUsers == null) {
                            approveUsers = new ArrayList<Employee>();
                        }
                        Employee employee = new Employee(DataUtils.getUserId());
                        // On approve, the count goes up by 1. The user is added, and the item and
                        // approve record are saved locally, only if the user was not already in
                        // the list.
                        if (approved == 0) {

                            dynamic.setApprovered(1);
                            dynamic.setApproveCount(dynamic.getApproveCount() + 1);
                            if (!approveUsers.contains(employee)) {
                                approveUsers.add(employee);
                                dynamic.setApprovers(approveUsers);
                                DynamicApprove dynamicApprove = new DynamicApprove();
                                dynamicApprove.setDynamicId(item.getId());
                                dynamicApprove.setUserId(DataUtils.getUserId());
                                DynamicUtil.updateDynamic(item);
                                DynamicUtil.saveDynaicApprove(dynamicApprove);

                            }
                        }
                        else {

                            // On withdraw, the count is lowered but never below 0. The user is
                            // removed, and local storage updated, only if the user was in the
                            // list.
                            dynamic.setApprovered(0);
                            int approveCount = 0;
                            if (dynamic.getApproveCount() - 1 >= 0) {
                                approveCount = dynamic.getApproveCount() - 1;
                            }
                            logger.debug("approveCount:" + approveCount);
                            dynamic.setApproveCount(approveCount);
                            if (approveUsers.contains(employee)) {
                                approveUsers.remove(employee);
                                dynamic.setApprovers(approveUsers);
                                DynamicUtil.updateDynamic(dynamic);
                                DynamicUtil.deleteDynaicApprove(DataUtils.getUserId(), dynamic.getId());

                            }
                        }
                        notifyDataSetChanged();
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int result, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);

    }

    /**
     * Opens a user's feed. Nothing happens for a null id or for the user whose feed this list
     * already shows.
     */
    private void toUserDynamicActivity(Long userId) {
        if (userId == null) {
            return;
        }
        if (userId.equals(currentDynamicUserId)) {
            return;
        }
        Intent intent = new Intent(context, UserDynamicActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Opens the map for the item at mCurrentPosition. The address extra is "address.name", the
     * reverse of the order shown in the row.
     */
    private void toBDMapActivity() {
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            Dynamic dynamic = items.get(mCurrentPosition);
            if (dynamic != null && dynamic.getLocation() != null) {
                Intent intent = new Intent(context, AMapActivity.class);
                intent.putExtra("latitude", dynamic.getLocation().getLatitude());
                intent.putExtra("longitude", dynamic.getLocation().getLongitude());
                intent.putExtra("address", dynamic.getLocation().getLocationAddress() + "." + dynamic.getLocation().getName());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the composer as a repost. If the item is itself a repost, the original is reposted
     * instead, so reposts never nest. Image and file buttons are turned off for reposts.
     */
    private void toDynamicReopstActivity() {
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            Dynamic dynamic = items.get(mCurrentPosition);
            if (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2) {
                Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                return;
            }
            Dynamic tmpDynmic = dynamic.getRelDy() != null ? dynamic.getRelDy() : dynamic;
            Intent intent = new Intent();
            intent.setClass(context, DynamicCreateActivity.class);
            intent.putExtra("dynamic", tmpDynmic);
            intent.putExtra("topBarTitle", "转发动态");
            intent.putExtra("isPrivilegeSettingVisible", true);
            intent.putExtra("isBtnFaceVisible", true);
            intent.putExtra("isBtnTopicVisible", true);
            intent.putExtra("isBtnAtVisible", true);
            intent.putExtra("isBtnImageVisible", false);
            intent.putExtra("isBtnFileVisible", false);
            if (fragment != null) {
                fragment.startActivity(intent);
            }
            else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Toggles the favorite state of the item at mCurrentPosition, cancelling any pending favorite
     * request first. The request type is "0" to add and "1" to remove, based on the state before
     * the call.
     */
    private void interestDynamic() {
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            final Dynamic dynamic = items.get(mCurrentPosition);
            if (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2) {
                Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (intrestRequestResult != null) {
                intrestRequestResult.cancle();
                intrestRequestResult = null;
            }
            Utils.showDialog(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", dynamic.getId());
            params.put("type", (dynamic.getFavorited() == 0 ? "0" : "1"));
            intrestRequestResult = HttpRequestProxy.getInstance().request(String.class,
                    R.string.action_feed_interest,
                    params,
                    new SubRequestCallback<String>() {
                        @Override
                        public void success(String data) {
                            // On success the flag is flipped, with the same toast either way, and
                            // the change is saved locally along with the type-7 bookkeeping from
                            // DynamicUtil.
                            if (dynamic.getFavorited() == 0) {
                                Utils.showToast(R.string.dynamic_operation_success);
                                dynamic.setFavorited(1);
                            }
                            else {
                                Utils.showToast(R.string.dynamic_operation_success);
                                dynamic.setFavorited(0);
                            }
                            DynamicUtil.updateDynamic(dynamic);
                            DynamicUtil.updateDynamicType(dynamic, 7L, false);
                            // In feed type 7, an item that is no longer favorited is removed from
                            // the list and a local refresh broadcast is sent; otherwise the row is
                            // just redrawn.
                            if (mDynamicType == 7 && dynamic.getFavorited() == 0) {
                                items.remove(dynamic);
                                notifyDataSetChanged();
                                Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            else {
                                notifyDataSetChanged();
                            }
                            Utils.dismissDialog();
                        }

                        @Override
                        public void responseError(int result, String msg) {
                            Utils.dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            Utils.dismissDialog();
                        }

                    }, true);
        }
    }

    /**
     * Cancels the pending favorite, approve and feed-delete requests and clears their handles.
     */
    public void cancleRequest() {
        if (intrestRequestResult != null) {
            intrestRequestResult.cancle();
            intrestRequestResult = null;
        }
        if (approveRequestResult != null) {
            approveRequestResult.cancle();
            approveRequestResult = null;
        }
        if (deleteRequestResult != null) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
    }

    /**
     * Deletes the feed item on the server, cancelling an earlier delete first. Success removes it
     * from the list and from local storage.
     */
    private void deleteDynamic(final Dynamic item) {
        if (deleteRequestResult != null) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", item.getId());
        Utils.showDialog(context);
        deleteRequestResult = HttpRequestProxy.getInstance().request(
                DeleteDynamicResult.class,
                R.string.action_feed_delGroupFeed,
                params,
                new SubRequestCallback<DeleteDynamicResult>() {
                    @Override
                    public void success(DeleteDynamicResult data) {
                        Utils.showToast(R.string.dynamic_delete_success);
                        removeItem(item);
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int result, String msg) {
                        // A 502 response for an item whose send had failed still removes it
                        // locally.
                        if (result == 502 && item.getIsSendFailed() == 1) {
                            removeItem(item);
                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Rebuilds the popup for the current position; the caller then shows it.
     */
    private void getPopupWindow() {
        initPopuptWindow();
    }

    /**
     * Builds the operation popup for the item at mCurrentPosition and sets popupWindow and
     * itemCount. Comment is always offered; delete and approve are added case by case, and each
     * one adds 90dp of width.
     */
    @SuppressLint({ "NewApi", "InflateParams" })
    protected void initPopuptWindow() {
        // 获取操作弹窗的视图
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.dynamic_operation, null, false);
        TextView approval = (TextView) popupWindow_view.findViewById(R.id.dynamic_approve);
        View approvalLayout = popupWindow_view.findViewById(R.id.dynamic_approve_ll);
        View commentLayout = popupWindow_view.findViewById(R.id.dynamic_comment_ll);
        View deleteLayout = popupWindow_view.findViewById(R.id.dynamic_delete_ll);
        final View divide = popupWindow_view.findViewById(R.id.dynamic_approve_divider);

        commentLayout.setOnClickListener(mButtonOnClickListener);
        // Reset on every build so that the width reflects only the buttons visible now.
        itemCount = 1;
        final Dynamic dynamic = items.get(mCurrentPosition);
        // Delete is offered only when the creator is null or equals the current user, and never in
        // a Workreport list.
        if ((dynamic.getCreateBy() != null && !dynamic.getCreateBy().equals(DataUtils.getUserId()))
                || groupTypeId == Common.ItemTypeEnum.Workreport.getValue()) {
            deleteLayout.setVisibility(View.GONE);
        }
        else {
            itemCount++;
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(mButtonOnClickListener);
        }
        // Approve is hidden for customer and contact items and in Leads or Workreport lists.
        // Otherwise its label reflects the current praise state. Its divider is hidden together
        // with it.
        if ((dynamic.getGroupTypeId() == Common.ItemTypeEnum.Customer.getValue()
                || dynamic.getGroupTypeId() == Common.ItemTypeEnum.Contact.getValue()
                || groupTypeId == Common.ItemTypeEnum.Leads.getValue()
                || groupTypeId == Common.ItemTypeEnum.Workreport.getValue())) {

            approvalLayout.setVisibility(View.GONE);

            divide.setVisibility(View.GONE);
        }
        else {
            itemCount++;

            approvalLayout.setOnClickListener(mButtonOnClickListener);
            if (dynamic.getApprovered() == 0) {
                approval.setText("赞");
            }
            else {
                approval.setText("取消");
            }
        }

        // 40dp high and itemCount × 90dp wide; for your own normal post, 3 buttons give 270dp. The
        // true flag makes the popup focusable.
        int height = DisplayUtil.dip2px(40);
        int width = DisplayUtil.dip2px(itemCount * 90);
        popupWindow = new PopupWindow(popupWindow_view, width, height, true);

        // 设置动画
        popupWindow.setAnimationStyle(R.style.Animation_right_in);
        // Touching the popup's background dismisses it. The buttons have their own click
        // listeners.
        popupWindow_view.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    try {
                        popupWindow.dismiss();
                    }
                    catch (Exception e) {

                    }
                    popupWindow = null;
                }
                return true;
            }
        });
    }

    /**
     * Tap on another user's comment: opens the composer as a reply (actionType 1) to that
     * comment's author, on the parent item.
     */
    class MyOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mCurrentHolder = (Holder) v.getTag();
            Dynamic dynamic = items.get(mCurrentHolder.position);
            Comment item = dynamic.getCommentList().get(mCurrentHolder.index);
            // The parent id is written onto the comment before the composer opens.
            item.setDynamicId(dynamic.getId());
            Intent intent = new Intent(context, DynamicCreateActivity.class);
            intent.putExtra("actionType", 1);
            intent.putExtra("mCurrentDynamicId", dynamic.getId());
            intent.putExtra("replyTo", item.getCreateBy());
            intent.putExtra("topBarTitle", "回复");
            intent.putExtra("mDynamicType", mDynamicType);
            intent.putExtra("dynamicOperationLayout", false);
            if (mDynamicType != 23) {
                if (dynamic.getGroupTypeId() != Common.ItemTypeEnum.Customer.getValue()
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Contact.getValue()
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Leads.getValue()) {
                    intent.putExtra("isBtnAtVisible", true);
                }
                intent.putExtra("isBtnFaceVisible", true);
            }
            context.startActivity(intent);

        }
    }

    /**
     * Long-press on a comment: offers copy, plus delete when the comment is the user's own and the
     * list is not a Workreport list. mCopyText is cleared so that the dialog handler copies the
     * comment's own text.
     */
    class MyOnLongClickListener implements OnLongClickListener {
        View contentView;

        public MyOnLongClickListener(View view) {
            contentView = view;
        }

        @Override
        public boolean onLongClick(View v) {
            mCurrentHolder = (Holder) v.getTag();
            mDialogItems.clear();
            mCopyText = null;
            // An index of -1 means the view was never bound to a comment, so only copy is offered.
            if (mCurrentHolder.index == -1) {
                mDialogItems.add(R.string.dynamic_comment_copy);
            }
            else {
                Dynamic dynamic = items.get(mCurrentHolder.position);
                Comment item = dynamic.getCommentList().get(mCurrentHolder.index);
                final long commentCreateBy = item.getCreateBy();

                if (DataUtils.getUserId() != null && commentCreateBy == DataUtils.getUserId().longValue() && groupTypeId != Common.ItemTypeEnum.Workreport.getValue()) {
                    mDialogItems.add(R.string.dynamic_comment_copy);
                    mDialogItems.add(R.string.dynamic_delete);
                }
                else {
                    mDialogItems.add(R.string.dynamic_comment_copy);
                }
            }
            showCustomDialog();
            return true;
        }
    }

    /**
     * Long-press on the main text area: queues the displayed text in mCopyText and opens a dialog
     * with only the copy entry.
     */
    class MyOnLongClickListener2 implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof LinearLayout) {
                TextView content = (TextView) v.findViewById(R.id.dynamic_content);
                mCopyText = content.getText();
            }
            // Empty text becomes a single space. This keeps mCopyText non-empty, so the dialog
            // handler copies it directly instead of reading mCurrentHolder, which this path never
            // sets.
            if (TextUtils.isEmpty(mCopyText)) {
                mCopyText = " ";
            }
            mDialogItems.clear();
            mDialogItems.add(R.string.dynamic_comment_copy);
            showCustomDialog();
            return true;
        }
    }

    /**
     * Handles the repost container and the two popup triggers. Each one stores its tag in
     * mCurrentPosition before acting.
     */
    class OperationClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mCurrentPosition = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.dynamic_repost_ll:
                    toDynamicDetatilActivity();
                    break;
                case R.id.dynamic_operation:
                case R.id.dynamic_operation1:
                    if (popupWindow != null) {
                        try {
                            popupWindow.dismiss();
                        }
                        catch (Exception e) {
                        }
                        popupWindow = null;
                    }
                    getPopupWindow();
                    if (popupWindow != null) {
                        // The popup is shifted left by its own width minus 4dp and up by 32dp, so
                        // it opens beside the trigger. With 3 buttons the x offset is −266dp.
                        popupWindow.showAsDropDown(v,
                                -DisplayUtil.dip2px(itemCount * 90 - 4),
                                -DisplayUtil.dip2px(32));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Makes the range start..end of the span open the given user's feed. EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge out of the link.
     */
    private void setUserNameClick(SpannableString contentSpan, int start, int end, final Long userId) {
        contentSpan.setSpan(new TouchableSpan(context, null) {
            @Override
            public void onClick(View widget) {
                toUserDynamicActivity(userId);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 显示附件操作Dialog
     */
    private void showCustomDialog(MailAttachment attachment) {
        // Builds a new dialog each time from the current mDialogItems and binds the given
        // attachment to its click handler. Nothing is shown when the list is empty.
        if (mDialogItems.size() > 0) {
            mDialog = new ListDialog(context);
            mDialog.setAdapter(new DialogItemIntAdapter(context, mDialogItems));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener2(attachment));
            mDialog.show();
        }
    }

    /**
     * Carries out Open or Save for one feed attachment.
     */
    class MyDialogItemClickListener2 implements OnItemClickListener {
        private MailAttachment attachment;

        public MyDialogItemClickListener2(MailAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
            switch (mDialogItems.get(position)) {
                case R.string.mail_attachment_type_open:
                    // The local file name is derived from the file name and source id. A file
                    // already saved in the app directory is opened directly; otherwise the
                    // download screen fetches it first.
                    File file = FileUtils.getFileInAppDir(FileUtils.getSaveFileName(attachment.getFileName(),
                            attachment.getSourceId()));
                    if (file != null) {
                        FileUtils.openFile(file, context);
                    }
                    else {
                        Intent intent = new Intent(context, MailAttachDownloadActivity.class);
                        intent.putExtra("attachment", attachment);
                        intent.putExtra("operation", "open");
                        intent.putExtra("action", 10004);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, 0);
                        }
                        else {
                            context.startActivityForResult(intent, 0);
                        }
                    }
                    break;
                case R.string.mail_attachment_type_save:
                    // Saving requires mounted external storage; otherwise only a toast is shown.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(context, FileExplorerActivity.class);
                        intent.putExtra("attachment", attachment);
                        intent.putExtra("operation", "save");
                        intent.putExtra("action", 10004);
                        context.startActivity(intent);
                    }
                    else {
                        Utils.showToast(R.string.setting_sdcard_unusable);
                    }
                    break;
            }
        }
    }

    /**
     * 显示评论操作Dialog
     */
    private void showCustomDialog() {
        // Comment and text dialog: the items come from mDialogItems, and the result is handled by
        // MyDialogItemClickListener3.
        if (mDialogItems.size() > 0) {
            mDialog = new ListDialog(context);
            mDialog.setAdapter(new DialogItemIntAdapter(context, mDialogItems));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener3());
            mDialog.show();
        }
    }

    class MyDialogItemClickListener3 implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
            // Text queued by the main-text long-press is copied, whichever entry was picked, and
            // cleared, and the comment lookup is skipped.
            if (!TextUtils.isEmpty(mCopyText)) {
                ViewHelper.copy(mCopyText);
                mCopyText = null;
                return;
            }
            // Any other path relies on mCurrentHolder, set by the comment long-press, to find the
            // comment.
            Dynamic dynamic = items.get(mCurrentHolder.position);
            Comment item = dynamic.getCommentList().get(mCurrentHolder.index);
            switch (mDialogItems.get(position)) {
                case R.string.dynamic_comment_copy:
                    mCopyText = item.getContent() != null ? item.getContent().getContent() : null;
                    if (!TextUtils.isEmpty(mCopyText)) {
                        ViewHelper.copy(mCopyText);
                    }
                    break;
                case R.string.dynamic_delete:
                    // The delete request needs the parent id, so it is filled from the parent item
                    // when the comment lacks one.
                    if (TextUtils.isEmpty(item.getDynamicId())) {
                        item.setDynamicId(dynamic.getId());
                    }
                    deleteComment(dynamic.getCommentList(), item);
                    break;
            }
        }
    }

    /**
     * 删除评论
     * @param commentList
     * @param comment
     */
    public void deleteComment(final List<Comment> commentList, final Comment comment) {
        // Deletes a comment on the server, cancelling an earlier comment delete first. Success
        // removes it from local storage and from commentList, which is the parent item's own list,
        // so the redraw shows one comment fewer.
        if (deleteCommentRequestResult != null) {
            deleteCommentRequestResult.cancle();
            deleteCommentRequestResult = null;
        }
        Utils.showDialog(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", comment.getDynamicId());
        params.put("commentId", comment.getId());
        deleteCommentRequestResult = HttpRequestProxy.getInstance().request(
                DeleteCommentResult.class,
                R.string.action_feed_delGroupComments,
                params,
                new SubRequestCallback<DeleteCommentResult>() {
                    @Override
                    public void success(DeleteCommentResult data) {
                        Utils.showToast(R.string.dynamic_comment_delete_success);
                        DynamicUtil.deleteDynamicComment(comment);
                        commentList.remove(comment);
                        notifyDataSetChanged();
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int result, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Finds a display name in mUsers by matching the employee id. The real name is preferred and
     * the user name used otherwise. It returns null for a null id, an empty set, no match, or a
     * NullPointerException during the scan, and callers then fall back to DataUtils.
     */
    private String getUserName(Long createBy) {
        if (createBy == null) {
            return null;
        }

        if (mUsers != null && mUsers.size() > 0) {
            try {
                for (Employee employee : mUsers) {
                    if (employee.getId() != null && employee.getId().longValue() == createBy.longValue()) {
                        if (StringUtils.hasLength(employee.getRealName())) {
                            return employee.getRealName();
                        }
                        else {
                            return employee.getUserName();
                        }
                    }
                }
            }
            catch (NullPointerException e) {
                Utils.getStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Maps action codes, ignoring case, to readable labels for stream items. Unknown or null codes
     * give an empty string, which makes getView skip the label prefix.
     */
    private String getItemTypeValue(String itemTypeValue) {
        String itemTypeText = "";
        if ("addTask".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建任务";
        }
        else if ("deleteTask".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "删除任务";
        }
        else if ("finishedTask".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "完成任务";

        }
        else if ("reopenTask".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "重新打开任务";
        }
        else if ("progressTask".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "更新任务进度";
        }
        else if ("addDocument".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建文档";
        }
        else if ("deleteDocument".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "删除文档";
        }
        else if ("addCustomer".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建客户";
        }
        else if ("deleteCustomer".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "删除客户";
        }
        else if ("addContact".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建联系人";
        }
        else if ("deleteContact".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "删除联系人";
        }
        else if ("addWorkreport".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "提交了工作报告";
        }
        else if ("addLeads".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建线索";
        }
        else if ("callHistory".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "电话跟进";

        }
        else if ("addContract".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建合同";

        }
        else if ("addCompetitor".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建竞争对手";

        }
        else if ("addOpportunity".equalsIgnoreCase(itemTypeValue)) {
            itemTypeText = "创建商机";

        }
        return itemTypeText;
    }

    /**
     * Puts a new item at the top of the list, for example one the user just posted, and refreshes.
     * Null is ignored.
     */
    public void addFirstData(Dynamic dynamic) {
        if (dynamic == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<Dynamic>();
        }
        items.add(0, dynamic);
        notifyDataSetChanged();
    }

    /**
     * Character range of one approver's name in the praise text, kept until the SpannableString
     * exists so that the click spans can be attached.
     */
    class UserSpannable {
        String userId;
        int start;
        int end;

        public UserSpannable(String userId, int start, int end) {
            this.userId = userId;
            this.start = start;
            this.end = end;
        }

        public String getUserId() {
            return userId;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

}
