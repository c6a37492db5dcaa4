/*
 * Turns a list of feed posts into reusable list rows and handles the taps, long presses and server
 * calls that act on them. getView first checks whether a post carries a Stream, then its group
 * type from Common.ItemTypeEnum, and fills in the author, date, location, images and attachments,
 * likers, comments and any embedded repost. Row listeners store the tapped row index, read from
 * the view tag, in mCurrentPosition. Action methods use it to open activities, show the action
 * popup, or send like, favourite and delete requests through HttpRequestProxy, then update the
 * local store through DynamicUtil and redraw. The long-press menus share mDialogItems, mCopyText
 * and mCurrentHolder, so a menu must be filled before showCustomDialog runs. The mDynamicType
 * passed to the constructor decides which source labels, links and reply buttons appear.
 */
package com.elvania.crm.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.AMapActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DeleteCommentResult;
import com.elvania.crm.data.model.dynamic.DeleteDynamicResult;
import com.elvania.crm.data.model.dynamic.DeleteSetting;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicApprove;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.result.saas.Approve;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.SendDynamicService;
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
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Subscriber;

/**
 * BaseAdapter over its own copy of the posts. One Dynamic per row; row views are recycled through
 * ViewHolder objects stored as the convertView tag.
 */
public class DynamicAdapter extends BaseAdapter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The fragment's activity, read once in the constructor, so the adapter must be built while
     * the fragment is attached. It is used to inflate views, build intents and show dialogs and
     * toasts.
     */
    private FragmentActivity context;

    /**
     * The adapter's own list. The constructor and setItems copy into it, so later changes to the
     * caller's list do not show until setItems runs again. getItems hands out this same list, so
     * callers who change it change the rows directly.
     */
    private List<Dynamic> items = new ArrayList<Dynamic>();

    /**
     * Employees used by getUserName to turn user ids into display names. setmUsers swaps in the
     * caller's set as is. When the set is empty or lacks a user, each name lookup falls back to
     * DataUtils.getEmployeeName.
     */
    private Set<Employee> mUsers = new HashSet<Employee>();

    /**
     * Index of the row the user last acted on. Tap listeners set it from the view tag, and delete,
     * initPopuptWindow, toBDMapActivity, toDynamicReopstActivity and interestDynamic read it. The
     * popup's like, comment and delete buttons carry no tag, so those actions rely on the value
     * stored when the popup was opened.
     */
    private int mCurrentPosition;

    private DynamicFragment fragment;

    /**
     * Numeric feed kind given by the owner. It is compared against fixed codes (0, 2, 4, 7, 9, 16,
     * 23, 24, 27) to choose source labels, link behaviour and reply options.
     */
    private int mDynamicType = 0;

    /**
     * Pending request handles. Starting a new request of the same kind first calls cancle on the
     * old handle, so only the latest like, favourite or delete of each kind can call back.
     * cancleRequest stops the favourite, like and post-delete ones.
     */
    private RequestResult<String> intrestRequestResult;
    private RequestResult<Approve> approveRequestResult;
    private RequestResult<DeleteCommentResult> deleteCommentRequestResult;
    private RequestResult<DeleteDynamicResult> deleteRequestResult;
    /**
     * The single action popup. Every path that opens a new one dismisses and nulls the old one
     * first, and setItems closes it, since its mCurrentPosition may no longer point at the same
     * post.
     */
    private PopupWindow popupWindow;
    // 是否显示PopupWindow
    private boolean isPopupWindowShowing;

    /**
     * Emoji size in pixels, read from a dimension resource and truncated to an int. It is passed
     * to EmojiUtils.getExpressionString for post, repost and comment text.
     */
    private int emotionSize = ((Float) //
    (MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_small))).intValue();

    int index = 0;

    /**
     * String resource ids shown as rows of the current list dialog. Click handlers map the tapped
     * row back with mDialogItems.get(position), so the list must match what the dialog shows.
     * updateCustomDialog pushes a changed list into an open dialog.
     */
    List<Integer> mDialogItems = new ArrayList<Integer>();

    // 操作弹窗中显示的项数
    private int itemCount = 1;
    /**
     * User whose feed this list shows, if any. toUserDynamicActivity does not navigate when the
     * tapped user is this one, so tapping a name on a user's own feed page stays put.
     */
    private Long currentDynamicUserId;

    /**
     * Copies the incoming posts into the adapter's own list; a null list leaves it empty.
     * groupTypeId and dynamicType are kept for menu rules, link routing and resend extras.
     */
    public DynamicAdapter(DynamicFragment fragment, List<Dynamic> items, Long currentDynamicUserId, int dynamicType,
            int groupTypeId) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.currentDynamicUserId = currentDynamicUserId;
        this.mDynamicType = dynamicType;
        this.groupTypeId = groupTypeId;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Replaces the employee set used for name lookups. Call notifyDataSetChanged afterwards for
     * rows already drawn to pick up the new names.
     */
    public void setmUsers(Set<Employee> mUsers) {
        this.mUsers = mUsers;
    }

    /**
     * List used only to scroll back to a post when its folded text is collapsed again in
     * setContentContent. Without it, collapsing leaves the scroll position where it was.
     */
    public void setPullToRefreshListView(PullToRefreshListView mPlv) {
        this.pullToRefreshListView = mPlv;
    }

    private PullToRefreshListView pullToRefreshListView;

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Replaces all posts and closes any open action popup, since the popup acts on
     * mCurrentPosition, which may now index a different post. It does not call
     * notifyDataSetChanged; the caller must do so for the list to redraw.
     */
    public void setItems(List<Dynamic> items) {
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        if (null != popupWindow) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {

            }
            popupWindow = null;
        }
    }

    public List<Dynamic> getItems() {
        return items;
    }

    /**
     * Removes the first post equal to the given one, redraws, then deletes it from the local store
     * through DynamicUtil. A null argument does nothing.
     */
    public void removeItem(Dynamic dynamic) {
        if (dynamic != null) {
            items.remove(dynamic);
            notifyDataSetChanged();
            DynamicUtil.deleteDynamic(dynamic);
        }
    }

    /**
     * One shared instance each. Both listeners find their row through the view tag, so a single
     * object serves every row and the popup.
     */
    private ButtonOnClickListener buttonOnClickListener = new ButtonOnClickListener();
    private OperationClickListener operationClickListener = new OperationClickListener();

    /**
     * Binds one post to a row. After the holder is set up, the order is: resend strip, avatar and
     * date, source line, body (stream text, or group-specific layout plus folded content),
     * location, images and files, clickable author title, comments, and finally the embedded
     * repost. Every branch sets visibility both ways because convertView may still show the
     * previous post's state.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup container) {
        ViewHolder holder = null;
        // First use of a recycled slot: inflate the row and cache every child lookup in a
        // ViewHolder stored as the view tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.dynamic_item, null);
            holder.root = convertView.findViewById(R.id.dynamic_root);
            holder.dynamicLine = convertView.findViewById(R.id.dynamic_line);

            holder.contentArea = (LinearLayout) convertView.findViewById(R.id.ll_content_area);

            holder.user = convertView.findViewById(R.id.dynamic_user);
            holder.sendFailedLayout = (TextView) convertView.findViewById(R.id.dynamic_failed_ll);
            holder.contentIcon = (ImageView) convertView.findViewById(R.id.dynamic_icon);
            holder.contentUserFirstName = (TextView) convertView.findViewById(R.id.tv_user_fist_name);
            holder.title = (TextView) convertView.findViewById(R.id.dynamic_title);
            holder.dept = (TextView) convertView.findViewById(R.id.dynamic_dept);
            holder.contentDate = (TextView) convertView.findViewById(R.id.dynamic_date);
            holder.llDynamicOperation = convertView.findViewById(R.id.dynamic_ll_operation);
            holder.llDynamicRepost = (LinearLayout) convertView.findViewById(R.id.dynamic_repost_linearLayout);
            holder.repost = (TextView) convertView.findViewById(R.id.dynamic_repost);
            holder.llDynamicInterest = (LinearLayout) convertView.findViewById(R.id.dynamic_interest_ll);
            holder.interest = (TextView) convertView.findViewById(R.id.dynamic_interest);
            holder.interestIcon = (ImageView) convertView.findViewById(R.id.dynamic_interest_icon);
            holder.llDynamicTask = (LinearLayout) convertView.findViewById(R.id.dynamic_gtasks_ll);
            holder.gtasks = (TextView) convertView.findViewById(R.id.dynamic_gtasks);

            holder.contentParent = (LinearLayout) convertView.findViewById(R.id.textView_parent);

            holder.contentContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.dynamic_content);
            holder.voiceCall = (RecordPlayerView) convertView.findViewById(R.id.dynamic_call_voice);

            holder.contentStreamContent = (TextView) convertView.findViewById(R.id.dynamic_content_stream);
            // 展开
            holder.contentShowAll = (TextView) convertView.findViewById(R.id.dynamic_content_showall);

            holder.imageLayout = (NoScrollGridView) convertView.findViewById(R.id.dynamic_image);
            holder.attachLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_attach_ll);
            holder.operation = convertView.findViewById(R.id.dynamic_operation);
            holder.operation1 = convertView.findViewById(R.id.dynamic_operation1);

            holder.praise = (TextView) convertView.findViewById(R.id.dynamic_praise);
            holder.praiseDivider = (TextView) convertView.findViewById(R.id.dynamic_praise_divider);
            holder.peaiseLayout = convertView.findViewById(R.id.dynamic_praise_ll);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            holder.praiseCommentLayout = convertView.findViewById(R.id.dynamic_praise_comment_ll);
            holder.location = (TextView) convertView.findViewById(R.id.dynamic_position);
            holder.repostLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_repost_ll);

            holder.dynamicRecord = (TextView) convertView.findViewById(R.id.dynamic_record);
            holder.dynamicFrom = (TextView) convertView.findViewById(R.id.dynamic_from);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Posts are read by position with no bounds check, so getCount and items must agree when
        // the list view asks for a row.
        Dynamic dynamic = items.get(pos);
        /** 发送失败显示点击重发 */
        if (dynamic.getIsSendFailed() == 1) {
            // isSendFailed of 1 marks a post that failed to send. The strip gets the position as
            // its tag so ButtonOnClickListener can resend that post. A post being resent is set to
            // 2, and most actions refuse both 1 and 2 with a toast.
            holder.sendFailedLayout.setVisibility(View.VISIBLE);
            holder.sendFailedLayout.setTag(pos);
            holder.sendFailedLayout.setOnClickListener(buttonOnClickListener);
        } else {
            holder.sendFailedLayout.setVisibility(View.GONE);
        }
        Stream stream = dynamic.getStream();
        // Author name: local employee set first, then DataUtils. Its first character, upper-cased
        // in the device locale, is the letter shown when there is no avatar image; for example
        // "zhang" gives "Z". A missing name gives "?".
        String createBy = getUserName(dynamic.getCreateBy());
        if (TextUtils.isEmpty(createBy)) {
            createBy = DataUtils.getEmployeeName(dynamic.getCreateBy());
        }
        String name = "?";
        if (StringUtils.hasLength(createBy)) {
            name = createBy.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        // 动态头像 昵称
        UserIconUtil.getUserIcon(dynamic.getCreateBy(), name, holder.contentIcon, holder.contentUserFirstName);

        // The avatar area carries the position so the tap handler can open that author's feed.
        holder.user.setTag(pos);
        holder.user.setOnClickListener(buttonOnClickListener);
        // The server date string is parsed and then reformatted by DateUtils for display.
        String dateStr = DateUtils.getDateStr3(DateUtils.stringToDate(dynamic.getCreateDate()));
        holder.contentDate.setText(dateStr);
        // 默认不显示语音
        holder.voiceCall.setVisibility(View.GONE);
        setDynamicFromText(holder, dynamic, stream);

        // Stream posts are system activity records. They hide the favourite, repost and task bar,
        // the like and comment blocks and the recording line, and draw their text through
        // setStreamContent instead of setContentContent.
        if (stream != null) {

            // 流动态 隐藏收藏和评论
            holder.llDynamicOperation.setVisibility(View.GONE);
            // 设置来源文字
            setDeptSourceText(holder.dept, dynamic, stream);
            // 默认隐藏
            holder.peaiseLayout.setVisibility(View.GONE);
            holder.praiseCommentLayout.setVisibility(View.GONE);
            // 隐藏语音通话
            holder.operation1.setVisibility(View.GONE);
            // 无录音
            holder.dynamicRecord.setVisibility(View.GONE);

            setStreamContent(holder, dynamic, stream, pos);

        } else {
            // Ordinary posts branch on their group type. CRM record groups get the source label
            // and the operation bar without repost or task. Work reports get only the action popup
            // button. Everything else gets department text, the full operation bar and the liker
            // list.
            switch (Common.ItemTypeEnum.getItemType(dynamic.getGroupTypeId())) {
            case Customer:
            case Contact:
            case Leads:
            case Opportunity:
            case Contract:
            case market_act:
                setDeptSourceText(holder.dept, dynamic, stream);
                setRecordText(holder, dynamic);
                holder.peaiseLayout.setVisibility(View.GONE);
                holder.praiseCommentLayout.setVisibility(View.GONE);
                // 隐藏语音通话
                holder.operation1.setVisibility(View.GONE);
                setOperation(holder, dynamic, pos, dynamic.getGroupTypeId());
                break;
            // Work report posts hide the operation bar and department label and show the popup
            // button, tagged with the position for OperationClickListener.
            case Workreport:
                // 隐藏收藏和评论
                holder.llDynamicOperation.setVisibility(View.GONE);
                // 隐藏汉字
                holder.dept.setVisibility(View.GONE);
                holder.peaiseLayout.setVisibility(View.GONE);
                holder.praiseCommentLayout.setVisibility(View.GONE);
                // 显示语音通话
                holder.operation1.setVisibility(View.VISIBLE);
                holder.operation1.setTag(pos);
                holder.operation1.setOnClickListener(operationClickListener);
                holder.dynamicRecord.setVisibility(View.GONE);
                break;
            // Default group: the like and comment containers start hidden and the block below
            // turns them on only when there are likers.
            default:
                setOperation(holder, dynamic, pos, dynamic.getGroupTypeId());
                holder.dept.setVisibility(View.VISIBLE);
                holder.dept.setText(dynamic.getDepName());
                holder.praiseCommentLayout.setVisibility(View.GONE);
                holder.praiseDivider.setVisibility(View.GONE);
                // 隐藏语音通话
                holder.operation1.setVisibility(View.GONE);
                // 无录音
                holder.dynamicRecord.setVisibility(View.GONE);

                // 点赞
                Drawable drawable = null;
                if (dynamic.getApprovered() == 1) { // 已赞
                    drawable = context.getResources().getDrawable(R.mipmap.praise_pressed);
                } else {
                    drawable = context.getResources().getDrawable(R.mipmap.praise_normal);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                int approveCount = dynamic.getApproveCount();
                List<Employee> approvers = dynamic.getApprovers();
                // The liker line is shown only when the count is positive and the liker list is
                // non-empty; either missing hides it.
                if (approveCount > 0 && approvers != null && approvers.size() > 0) {
                    holder.peaiseLayout.setVisibility(View.VISIBLE);
                    holder.praiseCommentLayout.setVisibility(View.VISIBLE);
                    StringBuilder buffer = new StringBuilder();
                    // The text starts with five spaces, so every liker's span start is shifted by
                    // 5. For two likers whose names have 2 and 4 characters, the text is the
                    // spaces, name, "、", name, "、", and the spans are [5,7) and [8,12).
                    buffer.append("     ");
                    ArrayList<UserSpannable> userSpannables = new ArrayList<>();
                    for (Employee e : approvers) {
                        Long userId = e.getUserId();
                        String userName = getUserName(userId);
                        if (TextUtils.isEmpty(userName)) {
                            userName = DataUtils.getEmployeeName(userId);
                        }
                        int length = buffer.length();
                        // Each span's range is recorded before the name is appended, so start
                        // equals the current length and end adds the name length. The user id is
                        // stored as a String and parsed back when the span is applied.
                        userSpannables.add(new UserSpannable(String.valueOf(userId), length, length + userName.length()));
                        buffer.append(userName);
                        buffer.append("、");

                    }
                    String text = buffer.toString();
                    // Drops the trailing "、" left by the loop; the loop only runs when there is at
                    // least one liker, so there is always one to drop.
                    text = text.substring(0, text.length() - 1);

                    SpannableString str = new SpannableString(text);

                    for (UserSpannable us : userSpannables) {
                        if (StringUtils.hasLength(us.getUserId())) {
                            setUserNameClick(str, us.getStart(), us.getEnd(), Long.valueOf(us.getUserId()));
                        }
                    }
                    holder.praise.setText(str);
                    // Without LinkTouchMovementMethod the TouchableSpan click handlers on the
                    // names would not receive taps.
                    holder.praise.setMovementMethod(new LinkTouchMovementMethod());

                    List<Comment> itemComment = dynamic.getCommentList();
                    // The divider between likers and comments appears only when both are present;
                    // comments alone do not show it.
                    if (itemComment != null && itemComment.size() > 0) {
                        holder.praiseDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.peaiseLayout.setVisibility(View.GONE);
                }
                break;
            }
            // All non-stream posts draw their body text here, whatever their group type.
            setContentContent(holder, dynamic, pos);
        }

        if (dynamic.getLocation() != null) {
            // Location text is "name • address". The position tag lets the tap handler open the
            // map for this post.
            holder.location.setVisibility(View.VISIBLE);
            String text = dynamic.getLocation().getName() + " • " + dynamic.getLocation().getLocationAddress();
            holder.location.setText(text);
            holder.location.setTag(pos);
            holder.location.setOnClickListener(buttonOnClickListener);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        DynamicContent content = dynamic.getContent();

        // Files of the post itself. Its own send state is passed through so DynamicImageAdapter
        // knows whether the images have been uploaded.
        if (content != null) {
            List<ContentFile> fileList = content.getFileList();
            showImageAndFile(fileList, dynamic.getIsSendFailed(), holder, false);
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.attachLayout.setVisibility(View.GONE);
        }

        // The author's name as a clickable title that opens that user's feed. It is looked up
        // again the same way as for the avatar letter.
        String realName = getUserName(dynamic.getCreateBy());
        if (TextUtils.isEmpty(realName)) {
            realName = DataUtils.getEmployeeName(dynamic.getCreateBy());
        }
        holder.title.setMovementMethod(new LinkTouchMovementMethod());
        holder.title.setHighlightColor(context.getResources().getColor(R.color.red));
        SpannableString str = new SpannableString(realName);
        setUserNameClick(str, 0, realName.length(), dynamic.getCreateBy());
        holder.title.setText(str);

        List<Comment> comment = dynamic.getCommentList();

        // Turning on the comment block also turns on the shared like and comment container, which
        // the group branches above may have hidden.
        if (comment != null && comment.size() > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.praiseCommentLayout.setVisibility(View.VISIBLE);
            setComment(holder.commentLayout, pos);
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }

        Dynamic relDyanmic = dynamic.getRelDy();

        // A post that wraps another one shows the original inline. Tapping it opens the original's
        // detail through OperationClickListener, using the position tag.
        if (relDyanmic != null) {
            holder.repostLayout.setVisibility(View.VISIBLE);
            setRepost(holder.repostLayout, relDyanmic);
            holder.repostLayout.setTag(pos);
            holder.repostLayout.setOnClickListener(operationClickListener);
        } else {
            holder.repostLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 设置收藏、转发、任务等操作布局
     * 
     * @param holder
     * @param dynamic
     */
    private void setOperation(ViewHolder holder, Dynamic dynamic, int position, int groupTypeId) {
        holder.llDynamicOperation.setVisibility(View.VISIBLE);
        // 批阅工作报告不显示收藏
        if ("approvalWorkreport".equalsIgnoreCase(dynamic.getItemTypeValue())) {
            holder.llDynamicInterest.setVisibility(View.GONE);
        } else {
            holder.llDynamicInterest.setVisibility(View.VISIBLE);
        }
        // 设置收藏状态
        if (dynamic.getFavorited() == 0) {
            holder.interest.setText("收藏");
            holder.interestIcon.setBackgroundResource(R.mipmap.dynamic_interest);
        } else {
            holder.interest.setText("取消收藏");
            holder.interestIcon.setBackgroundResource(R.mipmap.dynamic_interested);
        }
        holder.llDynamicInterest.setTag(position);
        holder.llDynamicInterest.setOnClickListener(buttonOnClickListener);

        switch (Common.ItemTypeEnum.getItemType(groupTypeId)) {
        case Customer:
        case Contact:
        case Leads:
        case Opportunity:
        case Contract:
        case market_act:
            holder.llDynamicRepost.setVisibility(View.GONE);
            holder.llDynamicTask.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.interestIcon.getLayoutParams();
            param.leftMargin = 0;
            holder.interestIcon.setLayoutParams(param);
            break;
        default:
            holder.llDynamicRepost.setVisibility(View.VISIBLE);
            holder.llDynamicRepost.setTag(position);
            holder.llDynamicRepost.setOnClickListener(buttonOnClickListener);
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) holder.interestIcon.getLayoutParams();
            param2.leftMargin = DisplayUtil.dip2px(23);
            holder.interestIcon.setLayoutParams(param2);
            holder.llDynamicTask.setVisibility(View.VISIBLE);
            holder.llDynamicTask.setOnClickListener(buttonOnClickListener);
            holder.llDynamicTask.setTag(position);
            break;
        }

        holder.operation.setTag(position);
        holder.operation.setOnClickListener(operationClickListener);
    }

    /**
     * 附件添加布局
     * 
     * @param attachLayout
     * @param fileList
     * @param isShowThrough
     * @param isItemClickEnabled
     */
    private void setFileLayout(ViewGroup attachLayout, List<ContentFile> fileList, boolean isShowThrough,
            boolean isItemClickEnabled) {

        for (int i = 0; i < fileList.size() || i < attachLayout.getChildCount(); i++) {
            ViewHolder3 tempHolder = new ViewHolder3();
            View view = attachLayout.getChildAt(i);
            if (view != null) {
                if (i > fileList.size() - 1) {
                    view.setVisibility(View.GONE);
                    continue;
                }
                view.setVisibility(View.VISIBLE);
                // Reused children get back the holder stored when they were inflated; new ones
                // store it right after being added at the same index.
                tempHolder = (ViewHolder3) view.getTag(R.id.dynamic_attach_layout);
            } else {
                view = View.inflate(context, R.layout.dynamic_attach_file_item, null);

                tempHolder.attachName = (TextView) view.findViewById(R.id.dynamic_attach_name);
                tempHolder.attachDescript = (TextView) view.findViewById(R.id.dynamic_attach_descript);
                tempHolder.attachFile = (ImageView) view.findViewById(R.id.dynamic_attach_file);
                attachLayout.addView(view, i);
                view.setTag(R.id.dynamic_attach_layout, tempHolder);
            }

            if (i > fileList.size() - 1) {
                return;
            }
            ContentFile file = fileList.get(i);
            int fileIcon = FileUtils.getIconResId(file.getFileName());
            tempHolder.attachName.setText(file.getFileName());
            // File size text with two decimals, from NumberUtils.
            String size = NumberUtils.displayFileSize(file.getFileLength(), 2);
            tempHolder.attachDescript.setText(size);
            tempHolder.attachFile.setImageResource(fileIcon);
            if (isItemClickEnabled) {

                // A new listener is set on every bind, so a reused child always opens the file
                // bound last. The tap refills the shared mDialogItems with open and save. It then
                // builds a MailAttachment whose source id is the first non-null of image URL,
                // small image URL and file URL, and shows the dialog handled by
                // MyDialogItemClickListener2.
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogItems.clear();
                        mDialogItems.add(R.string.mail_attachment_type_open);
                        mDialogItems.add(R.string.mail_attachment_type_save);
                        MailAttachment attachment = new MailAttachment();
                        attachment.setFileName(file.getFileName());
                        attachment.setFileSize(file.getFileLength());
                        if (file.getImageUrl() != null) {
                            attachment.setSourceId(file.getImageUrl());
                        } else {
                            if (file.getSmallImgUrl() != null) {
                                attachment.setSourceId(file.getSmallImgUrl());
                            } else {
                                attachment.setSourceId(file.getFileUrl());
                            }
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
     * 设置转发动态的布局
     * 
     * @param repostLayout
     * @param relDyanmic
     */
    private void setRepost(LinearLayout repostLayout, Dynamic relDyanmic) {
        ViewHolder holder = null;
        if (repostLayout.getTag(R.id.dynamic_repost_ll) == null) {
            holder = new ViewHolder();
            holder.contentDate = (TextView) repostLayout.findViewById(R.id.repost_dynamic_date);
            holder.contentContent = (TextViewFixTouchConsume) repostLayout.findViewById(R.id.repost_dynamic_content);
            holder.imageLayout = (NoScrollGridView) repostLayout.findViewById(R.id.dynamic_image);
            holder.attachLayout = (LinearLayout) repostLayout.findViewById(R.id.repost_dynamic_attach_ll);
            repostLayout.setTag(R.id.dynamic_repost_ll, holder);
        } else {
            holder = (ViewHolder) repostLayout.getTag(R.id.dynamic_repost_ll);
        }
        String realName = getUserName(relDyanmic.getCreateBy());
        if (TextUtils.isEmpty(realName)) {
            realName = DataUtils.getEmployeeName(relDyanmic.getCreateBy());
        }
        String dateStr = DateUtils.getDateStr3(DateUtils.stringToDate(relDyanmic.getCreateDate()));
        holder.contentDate.setText(dateStr);

        DynamicContent content = relDyanmic.getContent();
        if (content != null) {
            List<ContentFile> fileList = content.getFileList();
            // Files of the original post, with isShowThrough set to true, unlike the outer post's
            // own files.
            showImageAndFile(fileList, relDyanmic.getIsSendFailed(), holder, true);

            holder.contentContent.setVisibility(View.VISIBLE);

            // The text reads "author: content" with emoji replaced. The name highlight covers 0 to
            // name length + 1, so the colon right after the name is part of it; the two numbers
            // are fixed colour ints handed to SpanUtil.
            SpannableString text = EmojiUtils
                    .getExpressionString(realName + ": " + relDyanmic.getContent().getContent(), emotionSize);

            SpanUtil.hilightUserName(context, text, realName, 0, realName.length() + 1, -1447447, -2039584);
            SpanUtil.hilightTopic(text);
            SpanUtil.hilightAt(context, text, -1118482, -2039584);
            holder.contentContent.setText(text);
            TextViewLinkUtils.autoLink(holder.contentContent, 1);
        } else {
            holder.contentContent.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts deleting the post at mCurrentPosition. Only the "being resent" state (2) is refused.
     * A failed post (1) still goes on to the server call, whose error handler removes it locally
     * on a 502. The request is sent only after the confirm dialog's confirm button.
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
     * 设置列表评论
     * 
     * @param llComment
     * @param position
     */
    private void setComment(LinearLayout llComment, final int position) {
        final Dynamic dynamic = items.get(position);

        for (int i = 0; i < dynamic.getCommentList().size() || i < llComment.getChildCount(); i++) {
            ViewHolder2 tempHolder = new ViewHolder2();
            View view = llComment.getChildAt(i);
            if (view != null) {
                if (i > dynamic.getCommentList().size() - 1) {
                    view.setVisibility(View.GONE);
                    continue;
                }
                view.setVisibility(View.VISIBLE);
                tempHolder = (ViewHolder2) view.getTag(R.id.dynamic_common_item);
            } else {
                view = View.inflate(context, R.layout.dynamic_comment_item, null);
                tempHolder.content = (TextViewFixTouchConsume) view.findViewById(R.id.comment_content);
                tempHolder.imageLayout = (NoScrollGridView) view.findViewById(R.id.dynamic_image);
                tempHolder.attachLayout = (LinearLayout) view.findViewById(R.id.dynamic_attach_ll);
                if (i == 0) {
                    view.setPadding(0, DisplayUtil.dip2px(8), 0, 0);
                }
                llComment.addView(view, i);
                view.setTag(R.id.dynamic_common_item, tempHolder);
            }
            Holder holder = new Holder();
            holder.position = position;
            holder.index = i;

            // The Holder is replaced on every bind, because a reused child may now stand for a
            // different post or comment.
            view.setTag(holder);
            if (i > dynamic.getCommentList().size() - 1) {
                return;
            }

            Comment commentItem = dynamic.getCommentList().get(i);
            String createBy = getUserName(commentItem.getCreateBy());
            if (TextUtils.isEmpty(createBy)) {
                createBy = DataUtils.getEmployeeName(commentItem.getCreateBy());
            }

            // Comment text is author, then "回复" and the target's name if it is a reply, then ": "
            // and the content. For a 2-character author replying to a 4-character name, the author
            // span is [0,2) and the reply span is [4,8), since "回复" takes indices 2–3.
            StringBuilder builder = new StringBuilder(createBy);

            int createrLen = createBy.length();
            int replyToStart = 0, replyToEnd = 0;
            Long replayTo = commentItem.getReplyTo();
            if (replayTo != null) {
                builder.append("回复");
                replyToStart = builder.length();
                String replyToName = getUserName(replayTo);
                builder.append((TextUtils.isEmpty(replyToName) ? DataUtils.getEmployeeName(replayTo.longValue())
                        : replyToName));
                replyToEnd = builder.length();
            }
            builder.append(": ");

            DynamicContent itemContent = commentItem.getContent();
            if (itemContent != null) {
                builder.append(itemContent.getContent());

                List<ContentFile> fileList = itemContent.getFileList();
                // Comment files are passed with send state 0 and isShowThrough true; comments have
                // no send-failure state here.
                showImageAndFile(fileList, 0, tempHolder, true);
            } else {
                tempHolder.imageLayout.setVisibility(View.GONE);
                tempHolder.attachLayout.setVisibility(View.GONE);
            }

            SpannableString text = EmojiUtils.getExpressionString(builder.toString(), emotionSize);

            // The author is always clickable; the reply target gets its own span only when replyTo
            // is set, since only then does the text contain a second name.
            if (replayTo == null) {
                // 没有回复字样则没有回复人
                setUserNameClick(text, 0, createrLen, commentItem.getCreateBy());
            } else {

                setUserNameClick(text, 0, createrLen, commentItem.getCreateBy());
                setUserNameClick(text, replyToStart, replyToEnd, replayTo);
            }

            SpanUtil.hilightAt(context, text);

            tempHolder.content.setText(text);

            TextViewLinkUtils.autoLink(tempHolder.content, 1);

            // Tapping your own comment does nothing; tapping someone else's opens the reply screen
            // through mOnClickListener. The user id is unboxed for the comparison, so the null
            // check must come first.
            long createBy2 = commentItem.getCreateBy();
            if (DataUtils.getUserId() != null && createBy2 == DataUtils.getUserId()) {
                view.setOnClickListener(null);
            } else {
                view.setOnClickListener(mOnClickListener);
            }
            // The long press opens the copy or delete menu. It reads the Holder set just above, so
            // that tag must be in place before any long press.
            view.setOnLongClickListener(new MyOnLongClickListener(view));
        }
    }

    /**
     * Splits the files by type: fileType 0 goes to the image grid, every other value to the
     * attachment list. The grid uses 3 columns, except exactly 4 images use 2 to give a 2×2 block.
     * Its width is columns × 95dp, so 4 images give 190dp and 5 give 285dp. An existing
     * DynamicImageAdapter on the grid is refilled rather than replaced. A null or empty list hides
     * both areas.
     */
    private void showImageAndFile(List<ContentFile> fileList, int isSendFailed, ViewHolder holder,
            boolean isShowThrough) {
        if (null != fileList && fileList.size() > 0) {

            List<ContentFile> imageList = new ArrayList<ContentFile>();
            List<ContentFile> attachList = new ArrayList<ContentFile>();

            for (ContentFile file : fileList) {
                if (file.getFileType() == 0) {
                    imageList.add(file);
                } else {
                    attachList.add(file);
                }
            }
            if (imageList.size() > 0) {
                int numColums = 3;
                if (imageList.size() == 4) {
                    numColums = 2;
                }
                holder.imageLayout.setNumColumns(numColums);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(numColums * 95),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.imageLayout.setLayoutParams(params);
                holder.imageLayout.setVisibility(View.VISIBLE);
                DynamicImageAdapter adapter = (DynamicImageAdapter) holder.imageLayout.getAdapter();
                if (adapter != null) {
                    adapter.setItems(isSendFailed, imageList);
                    adapter.notifyDataSetChanged();
                } else {
                    holder.imageLayout.setAdapter(new DynamicImageAdapter(context, isSendFailed, imageList,
                            isShowThrough));
                }
            } else {
                holder.imageLayout.setVisibility(View.GONE);
            }
            if (attachList.size() > 0) {
                holder.attachLayout.setVisibility(View.VISIBLE);
                // Every attachment list is drawn with tap-to-open enabled, whether it belongs to a
                // post, a repost or a comment.
                setFileLayout(holder.attachLayout, attachList, true, true);
            } else {
                holder.attachLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes [start, end) of the text a tap target that opens the given user's feed. The span only
     * works if the TextView has LinkTouchMovementMethod set.
     */
    private void setUserNameClick(SpannableString text, int start, int end, final Long createBy) {
        text.setSpan(new TouchableSpan(context, null) {
            @Override
            public void onClick(View widget) {
                toUserDynamicActivity(createBy);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes [start, end) a link to the record the post refers to. A negative or reversed range is
     * logged and skipped, such as when lastIndexOf("(") returns -1 for call text with no number. A
     * tap in feed type 24 on item type "2" always opens the task. Otherwise the group type picks
     * the detail screen, and unknown groups do nothing.
     */
    private void setNameClick(SpannableString text, int start, int end, final Long itemId, final int groupTypeId,
                              final String itemTypeId, final boolean isHighLight) {
        if (start < 0 || end < 0 || start > end) {
            logger.error("setNameClick: start -> " + start + "; end -> " + end + "; befor 0");
            return;
        }
        TouchableSpan touchableSpan = new TouchableSpan(context, null) {
            @Override
            public void onClick(View widget) {
                if (mDynamicType == 24 && "2".equals(itemTypeId)) { // 任务动态
                    toTaskDetail(context, itemId);
                } else {
                    switch (Common.ItemTypeEnum.getItemType(groupTypeId)) {
                        case Workreport:
                            toWorkReportDetail(context, itemId);
                            break;
                        case Contact:
                            toContactDetail(context, itemId);
                            break;
                        case Contract:
                            toContraceDetail(context, itemId);
                            break;
                        case Customer:
                            toCustomerDetail(context, itemId);
                            break;
                        case Opportunity:
                            toOpportunityDetail(context, itemId);
                            break;
                        case Leads:
                            toLeadDetail(context, itemId);
                            break;
                        case Scheduled:
                            toTaskDetail(context, itemId);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Highlighted links use dark blue as their normal colour; others keep TouchableSpan's
        // default.
        if (isHighLight) {
            touchableSpan.setmNormalTextColor(context.getResources().getColor(R.color.dark_blue));
        }
        text.setSpan(touchableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Public and static so other code can open a customer page. The id is sent as a String under
     * "custId".
     */
    public static void toCustomerDetail(Context context, Long id) {
        Intent intent = new Intent(context, CustomerHomePageActivity2.class);
        intent.putExtra("custId", String.valueOf(id));
        context.startActivity(intent);
    }

    /**
     * Unlike the other detail openers, the contact id is sent as a Long extra, with a fixed
     * "module" of "Contact".
     */
    private void toContactDetail(Context context, Long id) {
        Intent intent = new Intent(context, ContactMainActivity2.class);
        intent.putExtra("contactId", id);
        intent.putExtra("module", "Contact");
        context.startActivity(intent);
    }

    private void toWorkReportDetail(Context context, Long id) {
        Intent intent = new Intent(context, WorkReportDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private void toTaskDetail(Context context, Long id) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * For leads, opportunities and contracts, a null id leaves the extra out and the screen is
     * still opened.
     */
    private void toLeadDetail(Context context, Long id) {
        Intent intent = new Intent(context, TrailHomePageActivity.class);
        if (id != null) {
            intent.putExtra("custId", String.valueOf(id));
        }
        context.startActivity(intent);
    }

    private void toOpportunityDetail(Context context, Long id) {
        Intent intent = new Intent(context, OppoHomePageActivity.class);
        if (id != null) {
            intent.putExtra("id", String.valueOf(id));
        }
        context.startActivity(intent);
    }

    private void toContraceDetail(Context context, Long id) {
        Intent intent = new Intent(context, ContractHomePageActivity.class);
        if (id != null) {
            intent.putExtra("id", String.valueOf(id));
        }
        context.startActivity(intent);
    }

    /**
     * mDialog is the list dialog shown last. mCopyText holds text that MyDialogItemClickListener3
     * copies at once, whatever row was tapped; it is cleared after use and by initDialogItems.
     */
    ListDialog mDialog;
    CharSequence mCopyText;

    /**
     * Attachment menu: shows the current mDialogItems with a listener tied to this attachment, and
     * does nothing if the list is empty.
     */
    private void showCustomDialog(MailAttachment attachment) {
        if (mDialogItems.size() <= 0) {
            return;
        }
        mDialog = new ListDialog(context);
        mDialog.setAdapter(new DialogItemIntAdapter(context, mDialogItems));
        mDialog.setOnItemClickListener(new MyDialogItemClickListener2(attachment));
        mDialog.show();
    }

    /**
     * Long press on a comment row: reads that row's Holder, stores it as mCurrentHolder, builds
     * the menu from it and shows it. Returning true stops the press from also counting as a click.
     */
    class MyOnLongClickListener implements OnLongClickListener {
        View contentView;

        public MyOnLongClickListener(View contentView) {
            this.contentView = contentView;
        }

        @Override
        public boolean onLongClick(View v) {
            mCurrentHolder = (Holder) v.getTag();
            initDialogItems(mCurrentHolder);
            showCustomDialog();
            return true;
        }

    }

    /**
     * 初始化复制、删除菜单项
     * 
     * @param viewAndPosition
     */
    private void initDialogItems(Holder viewAndPosition) {

        if (viewAndPosition == null) {
            return;
        }
        mDialogItems.clear();
        mCopyText = null;
        if (viewAndPosition.index == -1) {
            mDialogItems.add(R.string.dynamic_comment_copy);
        } else {
            final Dynamic dynamic = items.get(viewAndPosition.position);
            Comment comment = dynamic.getCommentList().get(viewAndPosition.index);
            long createBy = comment.getCreateBy();
            if (DataUtils.getUserId() != null && createBy == DataUtils.getUserId()
                    && groupTypeId != Common.ItemTypeEnum.Workreport.getValue()) {
                mDialogItems.add(R.string.dynamic_comment_copy);
                if (fragment == null) {
                    return;
                }
                DeleteSetting deleteSetting = fragment.getDeleteSetting();
                if (deleteSetting != null) {
                    if (deleteSetting.isEnabled()) {
                        mDialogItems.add(R.string.dynamic_delete);
                    }
                } else {
                    mDialogItems.add(R.string.dynamic_delete);
                }
            } else {
                mDialogItems.add(R.string.dynamic_comment_copy);
            }
        }
    }

    /**
     * Comment and post-text menu: shows mDialogItems with MyDialogItemClickListener3, and does
     * nothing if the list is empty.
     */
    private void showCustomDialog() {
        if (mDialogItems.size() <= 0) {
            return;
        }
        mDialog = new ListDialog(context);
        mDialog.setAdapter(new DialogItemIntAdapter(context, mDialogItems));
        mDialog.setOnItemClickListener(new MyDialogItemClickListener3());
        mDialog.show();
    }

    /**
     * Pushes a changed item list into the dialog that is already open. If its adapter cannot be
     * reached or updated, a new dialog is opened instead. With no dialog showing, nothing happens.
     */
    private void updateCustomDialog(List<Integer> mDialogItems) {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                DialogItemIntAdapter adapter = (DialogItemIntAdapter) mDialog.getmLdf().getmAdapter();
                adapter.setItems(mDialogItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                showCustomDialog();
            }
        }
    }

    /**
     * Handles the comment and post-text menu. If mCopyText was set beforehand, which
     * MyOnLongClickListener2 does, any row copies that text and returns. Otherwise the tapped row
     * is taken from mDialogItems and applied to the comment at mCurrentHolder.
     */
    class MyDialogItemClickListener3 implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long arg3) {
            if (null == mDialog) {
                return;
            }
            mDialog.dismiss();
            if (!TextUtils.isEmpty(mCopyText)) {
                ViewHelper.copy(mCopyText);
                mCopyText = null;
                return;
            }
            final Dynamic dynamic = items.get(mCurrentHolder.position);
            Comment comment = dynamic.getCommentList().get(mCurrentHolder.index);
            switch (mDialogItems.get(position)) {
            // The comment's dynamicId is filled from its post if missing, because deleteComment
            // sends it as the "id" parameter.
            case R.string.dynamic_delete:
                if (TextUtils.isEmpty(comment.getDynamicId())) {
                    comment.setDynamicId(dynamic.getId());
                }
                deleteComment(dynamic.getCommentList(), comment);
                break;
            case R.string.dynamic_comment_copy:
                mCopyText = comment.getContent().getContent();
                if (!TextUtils.isEmpty(mCopyText)) {
                    ViewHelper.copy(mCopyText);
                }
                break;
            }

        }
    }

    /**
     * Post position and comment index of a comment row; -1 means not set. initDialogItems treats
     * index -1 as "no comment".
     */
    class Holder {
        int position = -1;
        int index = -1;
    }

    MyOnClickListener mOnClickListener = new MyOnClickListener();
    Holder mCurrentHolder;
    /**
     * Handler made on the thread that builds the adapter. setContentContent uses it to post the
     * delayed line-count check for each row.
     */
    Handler mHandler = new Handler();

    /**
     * Long press on a post body: copies the text of its content view. Empty text becomes one
     * space, because TextUtils.isEmpty(" ") is false, which keeps MyDialogItemClickListener3 in
     * its copy branch rather than reading mCurrentHolder.
     */
    class MyOnLongClickListener2 implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof LinearLayout) {
                mCopyText = ((TextView) v.findViewById(R.id.dynamic_content)).getText();
            }
            if (TextUtils.isEmpty(mCopyText)) {
                mCopyText = " ";
            }
            mDialogItems.clear();
            mDialogItems.add(R.string.dynamic_comment_copy);
            showCustomDialog();
            return true;
        }

    }

    MyOnLongClickListener2 mOnLongClickListener2 = new MyOnLongClickListener2();

    /**
     * Tap on someone else's comment: opens DynamicCreateActivity in reply mode (actionType 1) with
     * the post id and the comment author as replyTo. It also sets the comment's dynamicId from the
     * post.
     */
    class MyOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mCurrentHolder = (Holder) v.getTag();
            final Dynamic dynamic = items.get(mCurrentHolder.position);
            Comment comment = dynamic.getCommentList().get(mCurrentHolder.index);
            comment.setDynamicId(dynamic.getId());

            Intent intent = new Intent(context, DynamicCreateActivity.class);
            intent.putExtra("actionType", 1);
            intent.putExtra("mCurrentDynamicId", dynamic.getId());
            intent.putExtra("replyTo", comment.getCreateBy());
            intent.putExtra("topBarTitle", "回复");
            intent.putExtra("mDynamicType", mDynamicType);
            intent.putExtra("dynamicOperationLayout", false);

            // Feed type 23 shows neither extra button. For other types the emoji button is always
            // on, and the @ button only when the post is not in a CRM record group; the unbraced
            // if covers only the @ line.
            if (mDynamicType != 23) {
                if (dynamic.getGroupTypeId() != Common.ItemTypeEnum.Customer.getValue() //
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Contact.getValue() //
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Leads.getValue() //
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Opportunity.getValue() //
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.Contract.getValue()//
                        && dynamic.getGroupTypeId() != Common.ItemTypeEnum.market_act.getValue())
                    intent.putExtra("isBtnAtVisible", true);
                intent.putExtra("isBtnFaceVisible", true);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Optional id set through setId. When non-null it is added as Send_Dynamic_Id to the resend
     * request.
     */
    private Long id;

    /**
     * Builds the action popup for the post at mCurrentPosition. itemCount counts the visible
     * buttons: comment always, then delete and like when shown. It sets the width at 90dp each, so
     * comment plus like is 180dp. The method returns early without making a popup if the fragment
     * is null, so showAsDropDownPopupWindow then shows nothing.
     */
    protected void initPopuptWindow(View v) {
        final View view = context.getLayoutInflater().inflate(R.layout.dynamic_operation, null, false);

        final TextView dynamicApprove = (TextView) view.findViewById(R.id.dynamic_approve);
        View dynamicApproveLl = view.findViewById(R.id.dynamic_approve_ll);
        View dynamicComment = view.findViewById(R.id.dynamic_comment_ll);
        View dynamicDelete = view.findViewById(R.id.dynamic_delete_ll);
        deleteLayoutPW = dynamicDelete;
        View dynamicApproveDivider = view.findViewById(R.id.dynamic_approve_divider);
        dynamicComment.setOnClickListener(buttonOnClickListener);
        // 评论项始终显示
        itemCount = 1;

        final Dynamic dynamic = items.get(mCurrentPosition);
        if (fragment == null) {
            return;
        }
        DeleteSetting deleteSetting = fragment.getDeleteSetting();
        // Delete rules. With no DeleteSetting loaded, delete always shows. With one that is
        // disabled, it never shows. With one that is enabled, it shows only for your own post,
        // outside Workreport groups, outside feed type 24, and not for call-record posts.
        if (deleteSetting != null) {
            if (deleteSetting.isEnabled()) {
                if ((dynamic.getCreateBy() != null //
                        && !dynamic.getCreateBy().equals(DataUtils.getUserId())) //
                        || dynamic.getGroupTypeId() == Common.ItemTypeEnum.Workreport.getValue()//
                        || mDynamicType == 24//
                        || "callHistory".equalsIgnoreCase(dynamic.getItemTypeValue())//
                        || "localHistory".equalsIgnoreCase(dynamic.getItemTypeValue())) {
                    dynamicDelete.setVisibility(View.GONE);
                } else {
                    itemCount++;
                    dynamicDelete.setVisibility(View.VISIBLE);
                    dynamicDelete.setOnClickListener(buttonOnClickListener);
                }
            } else {
                dynamicDelete.setVisibility(View.GONE);
            }

        } else {
            itemCount++;
            dynamicDelete.setVisibility(View.VISIBLE);
            dynamicDelete.setOnClickListener(buttonOnClickListener);
        }

        // Like is hidden for CRM record groups and work reports; elsewhere its label shows the
        // action a tap takes ("赞" to like, "取消" to unlike).
        switch (Common.ItemTypeEnum.getItemType(dynamic.getGroupTypeId())) {
        case Customer:
        case Contact:
        case Leads:
        case Opportunity:
        case Contract:
        case market_act:
        case Workreport:
            dynamicApproveLl.setVisibility(View.GONE);
            dynamicApproveDivider.setVisibility(View.GONE);
            break;
        default:
            itemCount++;
            dynamicApproveLl.setOnClickListener(buttonOnClickListener);
            if (dynamic.getApprovered() == 0) {
                dynamicApprove.setText("赞");
            } else {
                dynamicApprove.setText("取消");
            }
            break;
        }

        int width = DisplayUtil.dip2px(itemCount * 90), height = DisplayUtil.dip2px(40);

        // Focusable popup, so it takes input while open. The dismiss listener clears the showing
        // flag and deleteLayoutPW.
        popupWindow = new PopupWindow(view, width, height, true);
        popupWindow.setAnimationStyle(R.style.Animation_right_in);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                isPopupWindowShowing = false;
                deleteLayoutPW = null;
            }
        });
        // A touch on the popup's content that no clickable child takes closes the popup, and the
        // event is consumed.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {

                    }
                    popupWindow = null;
                }
                return true;
            }
        });
    }

    private void getPopupWindow(View v) {
        initPopuptWindow(v);
    }

    /**
     * Opens the detail page of the original post behind a repost, using result code 10008. It goes
     * through the fragment when there is one, so the fragment receives the result. If the post at
     * mCurrentPosition is not a repost, nothing happens.
     */
    private void toDynamicDetatilActivity() {
        Intent intent = new Intent(context, DynamicDetailActivity.class);

        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            Dynamic mDynamic = items.get(mCurrentPosition);
            Dynamic relDynamic = mDynamic.getRelDy();
            if (relDynamic != null) {
                intent.putExtra("dynamicId", relDynamic.getId());
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 10008);
                } else {
                    context.startActivityForResult(intent, 10008);
                }
            }
        }

    }

    /**
     * Content passed to the new task is capped at 100 characters plus "......". A 150-character
     * post becomes 106 characters; 100 or fewer are passed as is.
     */
    private void toCreatTaskActivity(String dynamicId, String dynamicContent) {
        if (dynamicContent != null) {
            if (dynamicContent.length() > 100) {
                dynamicContent = dynamicContent.substring(0, 100);
                dynamicContent = dynamicContent.concat("......");
            }
        }
        Intent intent = new Intent(context, TaskCreateActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("dynamic_content", dynamicContent);
        context.startActivity(intent);
    }

    /**
     * 点击点赞
     */
    private void clickApproval(Dynamic dynamic) {
        final int approved = dynamic.getApprovered();
        if (null != approveRequestResult) {
            approveRequestResult.cancle();
            approveRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", dynamic.getId());
        params.put("type", approved == 0 ? "0" : "1");
        Utils.showDialog(context);
        approveRequestResult = HttpRequestProxy.getInstance().request(Approve.class, R.string.action_feed_approve,
                params, new SubRequestCallback<Approve>() {

                    @Override
                    public void success(Approve result) {
                        List<Employee> approvers = new ArrayList<Employee>();
                        if (dynamic.getApprovers() != null && dynamic.getApprovers().size() > 0) {
                            approvers.addAll(dynamic.getApprovers());
                        }
                        // Membership is checked with contains on a new Employee built from the
                        // current user id, so it depends on Employee's equals matching on that id.
                        Employee approver = new Employee(DataUtils.getUserId());

                        if (approved == 0) {
                            // 点赞
                            dynamic.setApprovered(1);
                            dynamic.setApproveCount(dynamic.getApproveCount() + 1);
                            if (!approvers.contains(approver)) {
                                approvers.add(approver);
                                dynamic.setApprovers(approvers);
                                // 更新本地数据库
                                DynamicApprove dynamicApprove = new DynamicApprove();
                                dynamicApprove.setDynamicId(dynamic.getId());
                                dynamicApprove.setUserId(DataUtils.getUserId());

                                DynamicUtil.updateDynamic(dynamic);

                                DynamicUtil.saveDynaicApprove(dynamicApprove);
                            }
                        } else {
                            // 取消点赞
                            dynamic.setApprovered(0);
                            int approveCount = dynamic.getApproveCount() - 1 >= 0 ? dynamic.getApproveCount() - 1 : 0;
                            logger.debug("approveCount:" + approveCount);
                            dynamic.setApproveCount(approveCount);
                            if (approvers.contains(approver)) {
                                approvers.remove(approver);
                                dynamic.setApprovers(approvers);

                                DynamicUtil.updateDynamic(dynamic);

                                DynamicUtil.deleteDynaicApprove(DataUtils.getUserId(), dynamic.getId());

                            }
                        }
                        notifyDataSetChanged();
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        Utils.dismissDialog();
                    }

                }, true);

    }

    /**
     * Opens a user's feed page. A null id does nothing, and so does the id of the user whose feed
     * is already shown.
     */
    private void toUserDynamicActivity(Long userId) {
        if (userId == null) {
            return;
        }
        if (userId.equals(currentDynamicUserId)) {
            // 已在该用户的动态页
            return;
        }
        Intent intent = new Intent(context, UserDynamicActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * 跳转到地图
     */
    private void toBDMapActivity() {
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            Dynamic mDynamic = items.get(mCurrentPosition);
            if (mDynamic != null && mDynamic.getLocation() != null) {
                Intent intent = new Intent(context, AMapActivity.class);
                intent.putExtra("latitude", mDynamic.getLocation().getLatitude());
                intent.putExtra("longitude", mDynamic.getLocation().getLongitude());
                intent.putExtra("address",
                        mDynamic.getLocation().getLocationAddress() + "." + mDynamic.getLocation().getName());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the repost screen. Reposting a repost forwards its original, so reposts do not nest.
     * The extras turn on the privilege, emoji, @, open and add controls and turn off image and
     * file labels. Posts not yet sent (1 or 2) are refused.
     */
    private void toDynamicReopstActivity() {
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            Dynamic mDynamic = items.get(mCurrentPosition);
            if (mDynamic.getIsSendFailed() == 1 || mDynamic.getIsSendFailed() == 2) {
                Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                return;
            }

            Dynamic forwardDynamic = mDynamic.getRelDy() != null ? mDynamic.getRelDy() : mDynamic;

            Intent intent = new Intent();
            intent.setClass(context, DynamicCreateActivity.class);
            intent.putExtra("dynamic", forwardDynamic);
            intent.putExtra("topBarTitle", "转发动态");
            // 动态设置转发权限设置
            intent.putExtra("isPrivilegeSettingVisible", true);
            intent.putExtra("isBtnFaceVisible", true);
            intent.putExtra("isBtnAtVisible", true);
            intent.putExtra("isBtnOpenVisible", true);
            intent.putExtra("isBtnAddVisible", true);
            intent.putExtra("isEmpty1Visible", true);
            intent.putExtra("isTvImageVisible", false);
            intent.putExtra("isTvFileVisible", false);
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                context.startActivity(intent);
            }

        }
    }

    /**
     * Toggles favourite on the post at mCurrentPosition. The request type is "0" to add and "1" to
     * remove, chosen from the current flag. On success the flag flips, the local store is updated,
     * and the same success toast shows either way. Errors only close the progress dialog.
     */
    private void interestDynamic() {
        if (mCurrentPosition >= 0 && mCurrentPosition < items.size()) {
            final Dynamic dynamic = items.get(mCurrentPosition);

            if (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2) {
                Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (null != intrestRequestResult) {
                intrestRequestResult.cancle();
                intrestRequestResult = null;
            }

            Utils.showDialog(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", dynamic.getId());
            params.put("type", dynamic.getFavorited() == 0 ? "0" : "1");
            intrestRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_feed_interest,
                    params, new SubRequestCallback<String>() {

                        @Override
                        public void success(String t) {
                            // 是收藏
                            if (dynamic.getFavorited() == 0) {
                                Utils.showToast(R.string.dynamic_operation_success);
                                dynamic.setFavorited(1);
                            } else {
                                Utils.showToast(R.string.dynamic_operation_success);
                                dynamic.setFavorited(0);
                            }
                            DynamicUtil.updateDynamic(dynamic);
                            DynamicUtil.updateDynamicType(dynamic, 7L, false);
                            // 收藏列表中取消收藏后直接移除并刷新
                            if (mDynamicType == 7 && dynamic.getFavorited() == 0) {
                                // With mDynamicType 7, a post that is no longer a favourite is
                                // removed at callback time. A broadcast then tells other
                                // lists to refresh.
                                items.remove(dynamic);
                                notifyDataSetChanged();

                                // 刷新上一级列表
                                Intent intent = new Intent("ccom.elvania.crm.DYNAMIC_DATA_REFRESH");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            } else {
                                notifyDataSetChanged();
                            }
                            Utils.dismissDialog();
                        }

                        @Override
                        public void responseError(int errCode, String errMsg) {
                            Utils.dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError retrofitError) {
                            Utils.dismissDialog();
                        }
                    }, true);

        }
    }

    /**
     * Called by the owner to stop pending favourite, like and post-delete calls so their callbacks
     * do not run afterwards. Comment deletion is not covered here.
     */
    public void cancleRequest() {
        if (null != intrestRequestResult) {
            intrestRequestResult.cancle();
            intrestRequestResult = null;
        }
        if (null != approveRequestResult) {
            approveRequestResult.cancle();
            approveRequestResult = null;
        }
        if (null != deleteRequestResult) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
    }

    /**
     * Delete button of the popup that is currently open; set when the popup is built and cleared
     * when it is dismissed.
     */
    private View deleteLayoutPW;

    /**
     * Extends ViewHolder so comment rows can be passed to showImageAndFile, which only uses
     * imageLayout and attachLayout.
     */
    class ViewHolder2 extends ViewHolder {
        TextViewFixTouchConsume content;
    }

    /**
     * Views of one attachment child, stored under the R.id.dynamic_attach_layout tag key.
     */
    class ViewHolder3 {
        TextView attachName;
        TextView attachDescript;
        ImageView attachFile;
    }

    /**
     * Cached child views of a row. The repost block reuses this type but fills only date, content,
     * imageLayout and attachLayout.
     */
    class ViewHolder {
        View root;
        View dynamicLine;
        LinearLayout contentArea;
        // 系统动态来源
        TextView dynamicFrom;
        // 通话录音
        TextView dynamicRecord;
        RecordPlayerView voiceCall;
        View user;
        TextView sendFailedLayout;
        ImageView contentIcon;
        TextView contentUserFirstName;
        TextView title;
        LinearLayout contentParent;
        TextViewFixTouchConsume contentContent;
        TextView dept;
        TextView contentDate;
        TextView location;
        NoScrollGridView imageLayout;
        LinearLayout attachLayout;
        View operation;
        View operation1;
        TextView praise;
        TextView praiseDivider;
        View peaiseLayout;
        LinearLayout commentLayout;
        View praiseCommentLayout;
        LinearLayout repostLayout;
        TextView contentStreamContent;
        TextView contentShowAll;
        // 动态操作布局
        View llDynamicOperation;
        LinearLayout llDynamicRepost;
        TextView repost;
        LinearLayout llDynamicInterest;
        TextView delete;
        TextView interest;
        ImageView interestIcon;
        LinearLayout llDynamicTask;
        TextView gtasks;

    }

    /**
     * Attachment menu actions. "Open" looks for a saved copy in the app directory, named from file
     * name and source id, and opens it. If there is none, it starts the download screen with
     * operation "open" and action 10004. "Save" opens the file browser only when external storage
     * is mounted, and shows a toast otherwise.
     */
    class MyDialogItemClickListener2 implements OnItemClickListener {
        private MailAttachment attachment;

        public MyDialogItemClickListener2(MailAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null == mDialog) {
                return;
            }
            mDialog.dismiss();

            switch (mDialogItems.get(position)) {
            case R.string.mail_attachment_type_open:
                File file = FileUtils.getFileInAppDir(FileUtils.getSaveFileName(attachment.getFileName(),
                        attachment.getSourceId()));
                if (file != null) {
                    // 本地已有，直接打开
                    FileUtils.openFile(file, context);
                } else { // 先下载再打开
                    Intent intent = new Intent(context, MailAttachDownloadActivity.class);
                    intent.putExtra("attachment", attachment);
                    intent.putExtra("operation", "open");
                    intent.putExtra("action", 10004);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 0);
                    } else {
                        context.startActivityForResult(intent, 0);
                    }
                }
                break;
            case R.string.mail_attachment_type_save:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(context, FileExplorerActivity.class);
                    intent.putExtra("attachment", attachment);
                    intent.putExtra("operation", "save");
                    intent.putExtra("action", 10004);
                    context.startActivity(intent);
                } else {
                    Utils.showToast(R.string.setting_sdcard_unusable);
                }
                break;
            }
        }
    }

    /**
     * Receives a freshly loaded DeleteSetting and acts only when it differs from the fragment's
     * current one (by equals). It then stores it, rebuilds the popup if one is showing and a view
     * was given, and rebuilds the comment menu from its own Holder. With the no-argument
     * constructor there is no view or Holder: initDialogItems returns early and an open dialog is
     * refreshed with the items it already has.
     */
    class DialogOperationSubscriber extends Subscriber<DeleteSetting> {
        Holder mCurrentHolder;

        View view;

        public DialogOperationSubscriber() {
        }

        public DialogOperationSubscriber(Holder mCurrentHolder) {
            this.mCurrentHolder = mCurrentHolder;
        }

        public DialogOperationSubscriber(View view) {
            this.view = view;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(DeleteSetting t) {
            if (fragment == null) {
                return;
            }
            if (t == null) {
                return;
            }
            if (!t.equals(fragment.getDeleteSetting())) {
                // 删除权限有变化才刷新弹窗和菜单
                fragment.setDeleteSetting(t);

                if (isPopupWindowShowing) {
                    if (view != null) {
                        showAsDropDownPopupWindow(view);
                    }
                }

                if (mDialogItems != null && t != null) {

                    initDialogItems(mCurrentHolder);
                    updateCustomDialog(mDialogItems);
                }
            }
        }
    }

    /**
     * Shared by the popup buttons and the repost block. It stores the row position from the tag
     * first, then shows the action popup or opens the original post's detail.
     */
    class OperationClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mCurrentPosition = (Integer) v.getTag();
            switch (v.getId()) {
            case R.id.dynamic_operation1:
            case R.id.dynamic_operation:
                showAsDropDownPopupWindow(v);
                break;
            case R.id.dynamic_repost_ll:
                toDynamicDetatilActivity();
                break;
            }
        }

    }

    /**
     * Replaces any open popup with one built for the anchor. x = -(itemCount × 90 − 4)dp moves the
     * popup left by its width less 4dp, so its right edge sits about 4dp past the anchor's left
     * edge; y lifts it 32dp. With 3 buttons the popup is 270dp wide and x is −266dp. The showing
     * flag is set only if a popup was created.
     */
    private void showAsDropDownPopupWindow(View anchor) {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {

            }
            popupWindow = null;
        }
        getPopupWindow(anchor);
        if (popupWindow != null) {
            int x = -DisplayUtil.dip2px(itemCount * 90 - 4);
            int y = -DisplayUtil.dip2px(32);
            popupWindow.showAsDropDown(anchor, x, y);
            isPopupWindowShowing = true;
        }
    }

    /**
     * Handles row buttons and popup buttons. Row buttons (favourite, avatar, location, resend,
     * repost, task) read the position from their tag. Popup buttons (like, comment, delete) have
     * no tag and use the mCurrentPosition stored when the popup opened.
     */
    class ButtonOnClickListener implements OnClickListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dynamic_approve_ll:
                // 弹窗对应的动态
                final Dynamic dynamic = items.get(mCurrentPosition);

                if (dynamic.getIsSendFailed() == 1 || dynamic.getIsSendFailed() == 2) {
                    Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 点赞动画
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.approval_anim);
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (null != popupWindow) {
                                    try {
                                        popupWindow.dismiss();
                                    } catch (Exception e) {

                                    }
                                    popupWindow = null;
                                }

                                clickApproval(dynamic);

                            }
                        });

                    }
                });
                ViewGroup temview = (ViewGroup) v;
                View childAt = temview.getChildAt(0);
                childAt.startAnimation(animation);
                break;
            case R.id.dynamic_interest_ll:
                MobclickAgent.onEvent(context, "j_Collection");

                mCurrentPosition = (Integer) v.getTag();

                interestDynamic();

                break;
            case R.id.dynamic_user:
                MobclickAgent.onEvent(context, "j_Head_portrait");
                mCurrentPosition = (Integer) v.getTag();
                Dynamic tempDynamic = items.get(mCurrentPosition);
                toUserDynamicActivity(tempDynamic.getCreateBy());
                break;
            case R.id.dynamic_position:
                mCurrentPosition = (Integer) v.getTag();
                toBDMapActivity();
                break;
            // Resend: the post is marked 2 (being sent) and stamped with the current time.
            // SendDynamicService is started with the post in a Bundle, the feed type, the
            // adapter's groupTypeId, a flag asking it to show errors, and the optional id.
            case R.id.dynamic_failed_ll:
                mCurrentPosition = (Integer) v.getTag();
                if (mCurrentPosition < 0 || mCurrentPosition >= items.size()) {
                    return;
                }

                Dynamic mDynamic = items.get(mCurrentPosition);

                notifyDataSetChanged();

                if (null != mDynamic) {
                    mDynamic.setIsSendFailed(2);
                    mDynamic.setCreateDate(DateUtils.getCurrentDate());

                    Bundle data = new Bundle();
                    data.putSerializable("dynamic", mDynamic);
                    Intent it = new Intent(context, SendDynamicService.class);
                    it.putExtra("send_Dynamic_bundle", data);
                    it.putExtra("Send_Dynamic_Type", mDynamicType);
                    it.putExtra("send_dynamic_show_error", true);
                    it.putExtra("Send_Dynamic_group_type", groupTypeId);
                    if (id != null) {
                        it.putExtra("Send_Dynamic_Id", id);
                    }
                    context.startService(it);
                }

                break;
            case R.id.dynamic_repost_linearLayout:
                mCurrentPosition = (Integer) v.getTag();
                toDynamicReopstActivity();

                break;
            // Comment: opens DynamicCreateActivity in comment mode (actionType 0). Feed type 23
            // sets no button flags. Otherwise CRM record groups get the two empty slots instead of
            // the @ button, and every group gets emoji, image and file buttons. The popup is
            // closed after the screen is started.
            case R.id.dynamic_comment_ll:
                MobclickAgent.onEvent(context, "j_comment");

                final Dynamic mDynamic2 = items.get(mCurrentPosition);

                if (mDynamic2.getIsSendFailed() == 1 || mDynamic2.getIsSendFailed() == 2) {
                    Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context, DynamicCreateActivity.class);
                intent.putExtra("actionType", 0);
                intent.putExtra("mDynamicType", mDynamicType);
                intent.putExtra("mCurrentDynamicId", mDynamic2.getId());
                intent.putExtra("topBarTitle", "评论");
                if (mDynamicType != 23) {
                    if (mDynamic2.getGroupTypeId() != Common.ItemTypeEnum.Customer.getValue() //
                            && mDynamic2.getGroupTypeId() != Common.ItemTypeEnum.Contact.getValue() //
                            && mDynamic2.getGroupTypeId() != Common.ItemTypeEnum.Leads.getValue() //
                            && mDynamic2.getGroupTypeId() != Common.ItemTypeEnum.Opportunity.getValue()//
                            && mDynamic2.getGroupTypeId() != Common.ItemTypeEnum.Contract.getValue()//
                            && mDynamic2.getGroupTypeId() != Common.ItemTypeEnum.market_act.getValue()) {
                        intent.putExtra("isBtnAtVisible", true);
                        intent.putExtra("isEmpty1Visible", true);
                    } else {
                        intent.putExtra("isEmpty2Visible", true);
                        intent.putExtra("isEmpty3Visible", true);
                    }
                    intent.putExtra("isBtnFaceVisible", true);
                    intent.putExtra("isBtnImageVisible", true);
                    intent.putExtra("isBtnFileVisible", true);
                }
                intent.putExtra("dynamicOperationLayout", false);
                context.startActivity(intent);
                if (null != popupWindow) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {

                    }
                    popupWindow = null;
                }
                break;
            // Add as task: a post with no content object starts nothing.
            case R.id.dynamic_gtasks_ll:
                mCurrentPosition = (Integer) v.getTag();
                Dynamic dynamic2 = items.get(mCurrentPosition);

                if (dynamic2 != null && (dynamic2.getIsSendFailed() == 1 || dynamic2.getIsSendFailed() == 2)) {
                    Toast.makeText(context, "动态尚未发送，无法操作！", Toast.LENGTH_SHORT).show();
                    return;
                }

                String dynamicId = dynamic2.getId();
                if (dynamic2.getContent() != null) {
                    String dyContent = dynamic2.getContent().getContent();
                    toCreatTaskActivity(dynamicId, dyContent);
                }

                break;
            // The popup is closed first; delete then reads the post through mCurrentPosition and
            // asks for confirmation.
            case R.id.dynamic_delete_ll:
                if (null != popupWindow) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {

                    }
                    popupWindow = null;
                }
                delete();
                break;
            }
        }
    }

    /**
     * Group type given to the constructor for the whole list, as opposed to each post's own group
     * type. It is used by the resend extras and the comment delete rule.
     */
    private int groupTypeId;

    /**
     * Deletes a comment on the server, sending its post id, its own id and type "marketDynamic". A
     * negative status shows the server's message and changes nothing. Status −1 also reloads the
     * delete setting through the fragment. Success removes the comment from the local store and
     * from the given list, which is the post's own comment list, then redraws.
     */
    public void deleteComment(final List<Comment> comments, final Comment comment) {
        if (null != deleteCommentRequestResult) {
            deleteCommentRequestResult.cancle();
            deleteCommentRequestResult = null;
        }

        Utils.showDialog(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", comment.getDynamicId());
        params.put("commentId", comment.getId());
        params.put("type", "marketDynamic");
        deleteCommentRequestResult = HttpRequestProxy.getInstance().request(DeleteCommentResult.class,
                R.string.action_feed_delGroupComments, params, new SubRequestCallback<DeleteCommentResult>() {

                    @Override
                    public void success(DeleteCommentResult t) {

                        if (t != null && t.getStatus() < 0) {
                            Utils.showToast(t.getInfo());
                            // 权限变化，重新获取删除权限
                            if (t.getStatus() == -1) {
                                fragment.loadDeleteSetting(new DialogOperationSubscriber());
                            }
                        } else {
                            Utils.showToast(R.string.dynamic_comment_delete_success);
                            DynamicUtil.deleteDynamicComment(comment);
                            comments.remove(comment);
                            notifyDataSetChanged();
                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Deletes a post on the server with the same status handling as comment deletion; success
     * calls removeItem. A 502 error on a post that failed to send still removes it locally. Other
     * errors only close the progress dialog.
     */
    private void deleteDynamic(final Dynamic dynamic) {

        if (null != deleteRequestResult) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", dynamic.getId());
        params.put("type", "marketDynamic");
        Utils.showDialog(context);
        deleteRequestResult = HttpRequestProxy.getInstance().request(DeleteDynamicResult.class,
                R.string.action_feed_delGroupFeed, params, new SubRequestCallback<DeleteDynamicResult>() {

                    @Override
                    public void success(DeleteDynamicResult t) {
                        if (t != null && t.getStatus() < 0) {
                            Utils.showToast(t.getInfo());
                            // 权限变化，重新获取删除权限
                            if (t.getStatus() == -1) {
                                fragment.loadDeleteSetting(new DialogOperationSubscriber());
                            }
                        } else {
                            Utils.showToast(R.string.dynamic_delete_success);
                            removeItem(dynamic);
                        }

                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        if (errCode == 502) {
                            if (dynamic.getIsSendFailed() == 1) {
                                removeItem(dynamic);
                            }
                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Only hides the recording line; no recording text is drawn here.
     */
    private void setRecordText(ViewHolder holder, final Dynamic dynamic) {
        holder.dynamicRecord.setVisibility(View.GONE);
    }

    /**
     * 设置系统动态来源title
     * 
     * @param holder
     * @param dynamic
     */
    private void setDynamicFromText(ViewHolder holder, final Dynamic dynamic, Stream stream) {
        if (mDynamicType == 9 //
                || mDynamicType == 7 //
                || mDynamicType == 4//
                || mDynamicType == 0//
                || mDynamicType == 24//
                || mDynamicType == 16//
                || mDynamicType == 2//
                || mDynamicType == 27) {
            holder.dynamicFrom.setVisibility(View.VISIBLE);
            String type = getType(dynamic.getGroupTypeId());
            String groupName = dynamic.getGroupName();
            if (StringUtils.hasLength(type) && stream == null) {
                if (StringUtils.hasLength(groupName)) {
                    StringBuilder contentSb = new StringBuilder();
                    contentSb.append("来自");
                    contentSb.append(type + ":");
                    contentSb.append(groupName);
                    SpannableString text = new SpannableString(contentSb.toString());
                    if (StringUtils.hasLength(contentSb.toString())) {
                        setNameClick(text, 0, contentSb.length(), dynamic.getGroupId(), dynamic.getGroupTypeId(),
                                dynamic.getItemTypeId(), true);
                    }
                    holder.dynamicFrom.setText(text);
                    holder.dynamicFrom.setMovementMethod(new LinkTouchMovementMethod());
                    holder.dynamicFrom.setTextColor(context.getResources().getColor(R.color.swipe_action_1));
                } else {
                    holder.dynamicFrom.setVisibility(View.GONE);
                }
            } else {
                if (mDynamicType == 9
                        && Common.ItemTypeEnum.getItemType(dynamic.getGroupTypeId()).getValue() == Common.ItemTypeEnum.Contact
                                .getValue()
                        && (!"callHistory".equalsIgnoreCase(dynamic.getItemTypeValue()))
                        && (!"localHistory".equalsIgnoreCase(dynamic.getItemTypeValue()))) {
                    if (StringUtils.hasLength(dynamic.getCustName())) {
                        Resources res = MainApplication.getInstance().getResources();

                        StringBuilder custName = new StringBuilder();
                        custName.append("来自");
                        custName.append(res.getString(R.string.type_customer_dynamic) + ":");
                        custName.append(dynamic.getCustName());
                        SpannableString text = new SpannableString(custName.toString());
                        if (StringUtils.hasLength(custName.toString())) {
                            setNameClick(text, 0, custName.length(), dynamic.getGroupId(), 0,
                                    dynamic.getItemTypeId(), true);
                        }
                        holder.dynamicFrom.setText(text);
                        holder.dynamicFrom.setMovementMethod(new LinkTouchMovementMethod());
                        holder.dynamicFrom.setTextColor(context.getResources().getColor(R.color.swipe_action_1));
                    } else {
                        holder.dynamicFrom.setVisibility(View.GONE);
                    }
                } else {
                    holder.dynamicFrom.setVisibility(View.GONE);
                }

            }

        } else {
            holder.dynamicFrom.setVisibility(View.GONE);
        }
    }

    /**
     * 设置动态来源文字
     * 
     * @param dept
     * @param dynamic
     */
    private void setDeptSourceText(TextView dept, Dynamic dynamic, Stream stream) {
        if (stream != null && !"callHistory".equalsIgnoreCase(dynamic.getItemTypeValue())
                && !"localHistory".equalsIgnoreCase(dynamic.getItemTypeValue())) {
            dept.setVisibility(View.GONE);
        } else {
            dept.setVisibility(View.VISIBLE);
            dept.setText(dynamic.getItemTypeText());

        }

    }

    private void setDeptText(TextView dept, final Dynamic dynamic, Stream stream) {

        if (stream != null) {
            if (mDynamicType != 9 //
                    && mDynamicType != 24 //
                    && mDynamicType != 0 //
                    && mDynamicType != 2 //
                    && ((!"callHistory".equalsIgnoreCase(dynamic.getItemTypeValue()))
                            && (!"localHistory".equalsIgnoreCase(dynamic.getItemTypeValue()))
                            || (TextUtils.isEmpty(stream.getActionValue())))) {
                dept.setVisibility(View.GONE);
                return;
            }
            dept.setVisibility(View.VISIBLE);
        } else {
            dept.setVisibility(View.VISIBLE);
        }

        if (mDynamicType != 9 //
                && mDynamicType != 7 //
                && mDynamicType != 4 //
                && mDynamicType != 0 //
                && mDynamicType != 24//
                && mDynamicType != 16//
                && mDynamicType != 0//
                && mDynamicType != 2) {
            dept.setText(dynamic.getItemTypeText());
        } else {
            switch (Common.ItemTypeEnum.getItemType(dynamic.getGroupTypeId())) {
            case Customer:
                dept.setText(R.string.type_customer_dynamic);
                break;
            case Leads:
                dept.setText(R.string.type_lead_dynamic);
                break;
            case Contact:
                dept.setText(R.string.type_contact_dynamic);
                break;
            case Contract:
                dept.setText(R.string.type_contract_dynamic);
                break;
            case Opportunity:
                dept.setText(R.string.type_opportunity_dynamic);
                break;
            case Workreport:
                dept.setText(R.string.type_workreport_dynamic);
                break;
            case Scheduled:
                dept.setText(R.string.type_task_dynamic);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Label for a group type, read from string resources. It is empty when the feed type is
     * outside the listed ones or the group type has no case, and callers treat empty as "no source
     * line".
     */
    private String getType(int typeId) {
        String type = "";

        if (mDynamicType == 9 //
                || mDynamicType == 7 //
                || mDynamicType == 4//
                || mDynamicType == 0//
                || mDynamicType == 24//
                || mDynamicType == 16//
                || mDynamicType == 0//
                || mDynamicType == 2) {
            Resources res = MainApplication.getInstance().getResources();
            switch (Common.ItemTypeEnum.getItemType(typeId)) {
            case Customer:
                type = res.getString(R.string.type_customer_dynamic);
                break;
            case Leads:
                type = res.getString(R.string.type_lead_dynamic);
                break;
            case Contact:
                type = res.getString(R.string.type_contact_dynamic);
                break;
            case Contract:
                type = res.getString(R.string.type_contract_dynamic);
                break;
            case Opportunity:
                type = res.getString(R.string.type_opportunity_dynamic);
                break;
            case Workreport:
                type = res.getString(R.string.type_workreport_dynamic);
                break;
            case Scheduled:
                type = res.getString(R.string.type_task_dynamic);
                break;
            case market_act:
                type = res.getString(R.string.type_market_act_dynamic);
                break;
            default:
                break;
            }
        }
        return type;
    }

    /**
     * Finds a display name by matching the id against each employee's id in mUsers, preferring the
     * real name over the user name. It returns null for a null id, an empty or null set, no match,
     * or when iterating throws an NPE or ConcurrentModificationException (for example if the set
     * changes during the loop). Callers then fall back to DataUtils.
     */
    private String getUserName(Long userId) {
        if (userId == null) {
            return null;
        }
        if (mUsers == null || mUsers.size() <= 0) {
            return null;
        }
        try {
            for (Employee e : mUsers) {
                if (e.getId() != null && e.getId().longValue() == userId.longValue()) {
                    if (StringUtils.hasLength(e.getRealName())) {
                        return e.getRealName();
                    } else {
                        return e.getUserName();
                    }
                }
            }
        } catch (NullPointerException e) {
            Utils.getStackTrace(e);
        } catch (ConcurrentModificationException e) {
            Utils.getStackTrace(e);
        }
        return null;
    }

    /**
     * Draws the text of a stream post and marks its link. Outgoing call records read
     * "customer(number),duration" plus the call-out label, and only the customer name links. Local
     * call records use the lead, linker or customer name, in that order, then the number and
     * endTime−startTime. Other records read "label : actionValue", with a link after the
     * separator. A few contract and share codes get no link.
     */
    private void setStreamContent(ViewHolder holder, Dynamic dynamic, Stream stream, int position) {
        holder.contentContent.setVisibility(View.GONE);
        holder.contentStreamContent.setVisibility(View.VISIBLE);
        StringBuilder builder = new StringBuilder();
        logger.debug("setStreamContent: Dynamic -> " + dynamic + "; position -> " + position);
        String itemTypeValue = dynamic.getItemTypeValue();
        // 可点击文字的结束位置
        int end = 0;
        if ("callHistory".equalsIgnoreCase(itemTypeValue) && !TextUtils.isEmpty(stream.getActionValue())) {
            holder.operation1.setVisibility(View.VISIBLE);
            holder.operation1.setTag(position);
            holder.operation1.setOnClickListener(operationClickListener);

            CallRecordActionValue value = stream.getCallRecordActionValue();
            if (value != null) {
                String customerName = value.getCustomerName();
                builder.append(customerName);

                builder.append("(" + StringUtils.formatTelephoneNumber(value.getCalleeNbr(), false) + "),");
                builder.append(DateUtils.getFormatTime(value.getDuration()));
                builder.append("  " + context.getResources().getString(R.string.call_detail_call_out));
                if (!TextUtils.isEmpty(customerName)) {
                    end = customerName.length();
                }
            }
            // The player shows only when canPlay is 1. Its taps go to the fragment when the
            // fragment is an OnClickListener, and the call record is stored under the player's
            // keyed tag so the fragment can read it.
            if (value != null && value.getCanPlay() == 1) {
                holder.voiceCall.setVisibility(View.VISIBLE);
            } else {
                holder.voiceCall.setVisibility(View.GONE);
            }
            holder.voiceCall.setTag(position);
            if (fragment instanceof OnClickListener) {
                holder.voiceCall.setOnClickListener(fragment);
            }
            if (value != null) {
                holder.voiceCall.setStatusAndProgress(value.getStatusPlay(), value.getProgress());
                holder.voiceCall.setTag(R.id.dynamic_call_voice, value);
            }
        } else if ("localHistory".equalsIgnoreCase(itemTypeValue) && !TextUtils.isEmpty(stream.getActionValue())) {
            holder.operation1.setVisibility(View.VISIBLE);
            holder.operation1.setTag(position);
            holder.operation1.setOnClickListener(operationClickListener);

            CallRecordActionValue callRecordActionValue = stream.getCallRecordActionValue();
            if (callRecordActionValue != null) {
                String name = "";
                if (callRecordActionValue.getLeadId() != 0) {
                    name = callRecordActionValue.getCustomerName();
                } else if (callRecordActionValue.getLinkerId() != 0) {
                    name = callRecordActionValue.getLinkerName();
                } else if (callRecordActionValue.getCustomerId() != 0) {
                    name = callRecordActionValue.getCustomerName();
                }
                // A callee number means an outgoing call and a caller number an incoming one. With
                // neither, nothing is appended; the text stays empty and the lastIndexOf("(") link
                // range below is −1, which setNameClick rejects.
                if (StringUtils.hasLength(callRecordActionValue.getCalleeNbr())) {// 呼出
                    builder.append(name);
                    builder.append("(");
                    builder.append(StringUtils.formatTelephoneNumber(callRecordActionValue.getCalleeNbr(), false));
                    builder.append(")");
                    builder.append(" ");
                    builder.append(
                            DateUtils.getFormatTime(callRecordActionValue.getEndTime() - callRecordActionValue.getStartTime()));
                    builder.append("  " + context.getResources().getString(R.string.call_detail_call_out));
                } else if (StringUtils.hasLength(callRecordActionValue.getCallerNbr())) {// 呼入
                    builder.append(name);
                    builder.append("(");
                    builder.append(StringUtils.formatTelephoneNumber(callRecordActionValue.getCallerNbr(), false));
                    builder.append(")");
                    builder.append(" ");
                    builder.append(
                            DateUtils.getFormatTime(callRecordActionValue.getEndTime() - callRecordActionValue.getStartTime()));
                    builder.append("  " + context.getResources().getString(R.string.call_detail_call_in));
                }
            } else {
                logger.error("setStreamContent: callRecordActionValue is null");
            }
        } else {
            String typeLabel = getItemTypeValue(itemTypeValue);
            if (!TextUtils.isEmpty(typeLabel)) {
                builder.append(typeLabel);

                builder.append(" : ");

            }
            // actionValue is appended even when the label is empty. Then end covers the whole
            // text, so for plain records the link spans to the very end.
            builder.append(stream.getActionValue());

            holder.voiceCall.setVisibility(View.GONE);
            end = builder.toString().length();
        }
        SpannableString textstr = new SpannableString(builder.toString());
        if ("localHistory".equalsIgnoreCase(itemTypeValue)) {
            setNameClick(textstr, 0, builder.lastIndexOf("("), dynamic.getItemId(), dynamic.getGroupTypeId(),
                    dynamic.getItemTypeId(), true);
        } else if ("callHistory".equalsIgnoreCase(itemTypeValue)) {
            setNameClick(textstr, 0, end, dynamic.getItemId(), dynamic.getGroupTypeId(), dynamic.getItemTypeId(),
                    true);
        } else if ("addClientShare".equals(itemTypeValue) || //
                "updateContractCheckStatus".equals(itemTypeValue) || //
                "archiveContract".equals(itemTypeValue) || //
                "changeContract".equals(itemTypeValue) || //
                "abolishContract".equals(itemTypeValue) || //
                "terminateContract".equals(itemTypeValue)) {

            // 这些动态不加链接
        } else {
            // The link starts 2 past the last " : ". For "创建客户 : X" the separator is at index 4,
            // so the link starts at index 6, the space before X. Without a separator it starts at
            // 0.
            int sepIndex = builder.lastIndexOf(" : ");
            setNameClick(textstr, sepIndex >= 0 ? sepIndex + 2 : 0, end, dynamic.getItemId(),
                    dynamic.getGroupTypeId(), dynamic.getItemTypeId(), true);
        }

        holder.contentStreamContent.setText(textstr);
        // Links are tappable only in feed types 9, 24, 0 and 2. In other types the spans are drawn
        // but no movement method delivers taps.
        if (mDynamicType == 9 //
                || mDynamicType == 24 //
                || mDynamicType == 0 //
                || mDynamicType == 2) {
            holder.contentStreamContent.setMovementMethod(new LinkTouchMovementMethod());
        }
        // 流动态文字不折叠
        holder.contentShowAll.setVisibility(View.GONE);
    }

    /**
     * 内容(折叠 点击按钮展开全文)
     * 
     * @param holder
     * @param dynamic
     * @param position
     */
    private void setContentContent(final ViewHolder holder, Dynamic dynamic, final int position) {
        holder.contentStreamContent.setVisibility(View.GONE);
        if (dynamic.getContent() != null) {
            holder.contentContent.setVisibility(View.VISIBLE);
            String str = dynamic.getContent().getContent();
            if ("approvalWorkreport".equalsIgnoreCase(dynamic.getItemTypeValue())) {
                str = "批阅 ：" + dynamic.getContent().getContent();
            }
            SpannableString text = EmojiUtils.getExpressionString(str, emotionSize);
            SpanUtil.hilightTopic(text);
            SpanUtil.hilightAt(context, text);
            holder.contentContent.setText(text);
            TextViewLinkUtils.autoLink(holder.contentContent, 1);
            holder.contentParent.setOnLongClickListener(mOnLongClickListener2);

            // 等待文字排版完成后再计算行数
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final int line = holder.contentContent.getLineCount();

                    if (line > 6) {
                        holder.contentShowAll.setVisibility(View.VISIBLE);
                        holder.contentShowAll.setText("全文");
                        holder.contentContent.setLines(Math.min(line, 6));
                        // 存下来作为展开收起的判断位置
                        holder.contentContent.setTag(R.id.dynamic_content, "1");
                        holder.contentShowAll.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if ("1".equalsIgnoreCase((String) holder.contentContent.getTag(R.id.dynamic_content))) {

                                    // 展开
                                    holder.contentContent.setLines(line);
                                    holder.contentContent.setTag(R.id.dynamic_content, "0");
                                    holder.contentShowAll.setText("收起");
                                } else {
                                    holder.contentContent.setLines(Math.min(line, 6));
                                    holder.contentContent.setTag(R.id.dynamic_content, "1");
                                    holder.contentShowAll.setText("全文");
                                    if (pullToRefreshListView != null) {
                                        pullToRefreshListView.getRefreshableView().setSelection(position);
                                    }
                                }
                            }
                        });
                    } else {
                        holder.contentShowAll.setVisibility(View.GONE);
                        holder.contentContent.setLines(Math.min(line, 6));
                        holder.contentContent.setTag(R.id.dynamic_content, "0");
                    }
                }
            }, 100);

        } else {
            holder.contentContent.setVisibility(View.GONE);
            holder.contentShowAll.setVisibility(View.GONE);
        }
    }

    /**
     * Turns an item type code into its Chinese label, ignoring case. Unknown codes give "", which
     * makes setStreamContent leave out both label and separator.
     */
    private String getItemTypeValue(String itemTypeValue) {
        String value = "";
        if ("addTask".equalsIgnoreCase(itemTypeValue)) {
            value = "创建任务";
        } else if ("deleteTask".equalsIgnoreCase(itemTypeValue)) {
            value = "删除任务";
        } else if ("finishedTask".equalsIgnoreCase(itemTypeValue)) {
            value = "完成任务";
        } else if ("reopenTask".equalsIgnoreCase(itemTypeValue)) {
            value = "重新打开任务";
        } else if ("progressTask".equalsIgnoreCase(itemTypeValue)) {
            value = "更新任务进度";
        } else if ("addDocument".equalsIgnoreCase(itemTypeValue)) {
            value = "创建文档";
        } else if ("deleteDocument".equalsIgnoreCase(itemTypeValue)) {
            value = "删除文档";
        } else if ("addCustomer".equalsIgnoreCase(itemTypeValue)) {
            value = "创建客户";
        } else if ("deleteCustomer".equalsIgnoreCase(itemTypeValue)) {
            value = "删除客户";
        } else if ("addContact".equalsIgnoreCase(itemTypeValue)) {
            value = "创建联系人";
        } else if ("deleteContact".equalsIgnoreCase(itemTypeValue)) {
            value = "删除联系人";
        } else if ("addWorkreport".equalsIgnoreCase(itemTypeValue)) {
            value = "提交了工作报告";
        } else if ("addLeads".equalsIgnoreCase(itemTypeValue)) {
            value = "创建线索";
        } else if ("callHistory".equalsIgnoreCase(itemTypeValue)) {
            value = "电话跟进";
        } else if ("localHistory".equalsIgnoreCase(itemTypeValue)) {
            value = "电话跟进";
        } else if ("addContract".equalsIgnoreCase(itemTypeValue)) {
            value = "创建合同";
        } else if ("addCompetitor".equalsIgnoreCase(itemTypeValue)) {
            value = "创建竞争对手";
        } else if ("addOpportunity".equalsIgnoreCase(itemTypeValue)) {
            value = "创建商机";
        } else if ("deleteOpportunity".equalsIgnoreCase(itemTypeValue)) {
            value = "删除商机";
        } else if ("addActivity".equalsIgnoreCase(itemTypeValue)) {
            value = "创建活动";
        }
        return value;
    }

    /**
     * Puts a post at the top and redraws. A null post is ignored.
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Dynamic getItem(int position) {
        return null;
    }

    /**
     * Row ids are just positions, so they change whenever posts are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Character range [start, end) of one liker's name in the liker text. The user id is kept as a
     * String and parsed with Long.valueOf when the click span is applied.
     */
    class UserSpannable {
        String userId;
        int start;
        int end;

        public UserSpannable(String userId, int start, int end) {
            super();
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
