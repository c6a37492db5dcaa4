/*
 * Binds a list of approval opinions to rows that show each opinion's author icon and name, time,
 * status title, text, attachments and any comments under it. getView fills a recycled row, then
 * calls setComment and setFileLayout to add comment and attachment views to the row's layouts by
 * hand. Comment views are tagged with a Holder so a long press can find its comment, and they open
 * a dialog to copy or delete it. Attachment views open a second dialog to open or save the file.
 * Both dialogs share mDialog and mDialogItems, so each entry point refills mDialogItems just
 * before it shows a dialog. A deletion goes to the server through deleteComment, and the owning
 * fragment is then told to drop the comment.
 */
package com.elvania.crm.adapter.approval;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.IApprovalDynamic;
import com.elvania.crm.activity.approval.ApprovalOpinionCreateActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.dynamic.DynamicImageAdapter;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.fragment.approval.ApprovalOpinionFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.widget.NoScrollGridView;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 审批记录Adapter
 */
public class ApprovalOpinionAdapter extends BaseAdapter {

    /** 新建审批意见 **/
    private static final int NEW_OPINION = 1;

    /**
     * The fragment's host activity; it is used to inflate views, build dialogs and start the
     * attachment activities.
     */
    private FragmentActivity context;
    /**
     * The adapter's own list; the constructor and setItems copy the caller's entries into it
     * rather than keeping the caller's list.
     */
    private List<ApproveOpinion> items = new ArrayList<ApproveOpinion>();
    /**
     * Handle of the pending comment deletion; it stays non-null while a request may be in flight,
     * so deleteComment and cancleRequest can cancel it.
     */
    private RequestResult<String> deleteCommentRequestResult;
    /**
     * The same fragment as opinionFragment, seen through the interface that is told when a comment
     * has been deleted.
     */
    private IApprovalDynamic iApprovalDynamic;
    private ApprovalOpinionFragment opinionFragment; // 点击审批意见跳转审批意见创建页面时用于startActivityForResult

    /**
     * Pixel size of emoji images in opinion and comment text; the dimension is read once and its
     * fraction is dropped by intValue.
     */
    private int emotionSize = Float.valueOf(MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_small)).intValue();

    /**
     * @param opinionFragment
     * @param items
     */
    public ApprovalOpinionAdapter(ApprovalOpinionFragment opinionFragment, List<ApproveOpinion> items) {
        // The fragment must already be attached, or getActivity returns null and later view and
        // dialog calls on context fail.
        this.context = opinionFragment.getActivity();
        this.iApprovalDynamic = opinionFragment;
        this.opinionFragment = opinionFragment;

        // A null or empty list leaves the adapter empty, so getCount returns 0.
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }


    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Each opinion maps to exactly one row; its comments are drawn inside that row, not as
        // rows of their own.
        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ApproveOpinion getItem(int position) {
        // Throws for a position outside 0..getCount()-1, as the List does.
        return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when items change.
        return position;
    }

    /**
     * 重置  数据
     * 
     * @param items
     */
    public void setItems(List<ApproveOpinion> items) {
        // Replaces the contents in place. It does not itself notify observers, so the list view
        // only redraws once notifyDataSetChanged is called separately.
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }


    /* (非 Javadoc) 
     * <p>Title: getView</p> 
     * @param position
     * @param convertView
     * @param parent
     * @return 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) 
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view-holder pattern: find the child views once per inflated row and keep them
        // in the row's tag for recycled rows.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.approval_opinion_item, null);
            holder = new ViewHolder();

            holder.opinionIcon = (ImageView) convertView.findViewById(R.id.opinion_icon);
            holder.opinionFirstName = (TextView) convertView.findViewById(R.id.opinion_first_name);
            holder.opinionName = (TextView) convertView.findViewById(R.id.opinion_name);
            holder.opinionStatus = (TextView) convertView.findViewById(R.id.opinion_status);
            holder.opinionTime = (TextView) convertView.findViewById(R.id.opinion_time);

            holder.opinionContent = (TextView) convertView.findViewById(R.id.opinion_content);
            holder.showAll = (TextView) convertView.findViewById(R.id.opinion_content_showall);
            holder.opinionAttach = (LinearLayout) convertView.findViewById(R.id.opinion_attach_ll);

            holder.opinionDate = (TextView) convertView.findViewById(R.id.opinion_date);
            holder.opinionDelete = (TextView) convertView.findViewById(R.id.opinion_delete);
            holder.opinionOperation = (ImageButton) convertView.findViewById(R.id.opinion_operation);

            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            holder.commentLayoutParent = (LinearLayout) convertView.findViewById(R.id.comment_ll_parent);

            // The holder is stored in the tag so that the else branch below can reuse it for a
            // recycled convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each field below is set in both branches of its if, so a recycled row shows nothing left
        // over from a previous opinion.
        ApproveOpinion opinion = items.get(position);
        if (opinion != null) {

            // 处理人的头像和名字显示
            String userName = opinion.getCreateUser().getDisplayName();
            // 显示头像
            UserIconUtil.getUserIcon(Long.valueOf(opinion.getCreateUser().getUserId()), userName, holder.opinionIcon, holder.opinionFirstName);
            holder.opinionName.setText(userName);

            // 处理时间显示
            String time = opinion.getCreateDate();
            // An empty or missing date shows as blank text rather than being parsed.
            if (StringUtils.hasLength(time)) {
                holder.opinionTime.setText(DateUtils.timeFormat(DateUtils.stringDateTimeToDate(time)));
            } else {
                holder.opinionTime.setText("");
            }

            // 处理状态/内容
            DynamicContent content = opinion.getContent();
            // The status line shows the content title; without content, both the text and the
            // show-all toggle are hidden.
            if (content != null) {
                String title = content.getTitle();
                holder.opinionStatus.setText(title);

                holder.opinionContent.setVisibility(View.VISIBLE);
                // EmojiUtils turns expression codes in the text into image spans scaled to
                // emotionSize.
                if (content.getContent() != null) {
                    SpannableString spannableString = EmojiUtils.getExpressionString(content.getContent(), emotionSize);
                    holder.opinionContent.setText(spannableString);
                } else {
                    holder.opinionContent.setText(null);
                }
                // Final copy so the delayed Runnable and the click listener inside it can reach
                // this row's views.
                final ViewHolder mHolder = holder;
                // 布局完成后按行数决定是否折叠内容并显示"全文"/"收起"
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // The line count is only known after the TextView has been laid out, hence
                        // the 100 ms delay. Text longer than 6 lines is cut to 6 and gets a "全文"
                        // toggle; otherwise the toggle is hidden.
                        if (mHolder.opinionContent.getLineCount() > 6) {
                            mHolder.showAll.setVisibility(View.VISIBLE);
                            mHolder.showAll.setText("全文");
                            mHolder.opinionContent.setMaxLines(6);
                            // The tag records the fold state: "1" means collapsed to 6 lines and
                            // "0" means expanded. The click handler flips it.
                            mHolder.opinionContent.setTag("1");
                            mHolder.showAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("1".equalsIgnoreCase((String) mHolder.opinionContent.getTag())) {
                                        // Expanding uses 100 lines as the limit, so text longer
                                        // than 100 lines is still cut even when expanded.
                                        mHolder.opinionContent.setMaxLines(100);
                                        mHolder.opinionContent.setTag("0");
                                        mHolder.showAll.setText("收起");
                                    } else {
                                        mHolder.opinionContent.setMaxLines(6);
                                        mHolder.opinionContent.setTag("1");
                                        mHolder.showAll.setText("全文");
                                    }
                                }
                            });
                        } else {
                            // Short text is reset to expanded so a recycled row that was folded
                            // earlier does not stay folded.
                            mHolder.showAll.setVisibility(View.GONE);
                            mHolder.opinionContent.setMaxLines(100);
                            mHolder.opinionContent.setTag("0");
                        }
                    }
                }, 100);
            } else {
                // With no content, the delayed fold check is not posted for this row.
                holder.opinionContent.setVisibility(View.GONE);
                holder.showAll.setVisibility(View.GONE);
            }
        }

        // Attachments are drawn only when the content has a non-empty file list. Here every file,
        // including images, goes to the attachment list, unlike comments, which split images out.
        if (opinion.getContent() != null && opinion.getContent().getFileList() != null && opinion.getContent().getFileList().size() > 0) {
            // 处理附件
            holder.opinionAttach.setVisibility(View.VISIBLE);
            setFileLayout(holder.opinionAttach, opinion.getContent().getFileList(), false, true);
        } else {
            holder.opinionAttach.setVisibility(View.GONE);
        }

        // 点击编辑按钮 跳到审批意见设置界面
        holder.opinionOperation.setOnClickListener(new mButtonOnClickListener(position));


        // Comments are rebuilt from scratch on every bind; setComment removes the previous views
        // first.
        List<Comment> commentList = opinion.getCommentList(); // 评论 列表
        if (commentList != null && commentList.size() > 0) {
            holder.commentLayoutParent.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
            setComment(holder.commentLayout, position);
        } else {
            holder.commentLayoutParent.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
        }

        // The same row view is returned whether it was just inflated or recycled.
        return convertView;
    }

    // --------------------------AttachDialog---------------------------------

    ListDialog mDialog;
    /**
     * String resource ids of the current dialog's options. The click listeners map the clicked
     * position back through this list, so it must not change while a dialog is showing.
     */
    List<Integer> mDialogItems = new ArrayList<Integer>();

    /**
     * Attachment dialog. It is shown only when options were added; setFileLayout's click handler
     * fills in open and save just before calling it.
     */
    private void showCustomDialog(final MailAttachment attach) {
        if (mDialogItems.size() > 0) {

            mDialog = new ListDialog(context);
            mDialog.setAdapter(new DialogItemIntAdapter(context, mDialogItems));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener2(attach));
            mDialog.show();
        }
    }

    /**
     * Handles a choice in the attachment dialog for one attachment built from a ContentFile.
     */
    class MyDialogItemClickListener2 implements AdapterView.OnItemClickListener {

        private MailAttachment attachment;

        public MyDialogItemClickListener2(MailAttachment attach) {
            this.attachment = attach;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a click arriving when no dialog has been created.
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
            // The option is picked by its string resource id, not by its position, so the order in
            // mDialogItems does not matter.
            int id_string = mDialogItems.get(position);
            switch (id_string) {
            case R.string.mail_attachment_type_open:// 打开附件
                // The local file name is derived from the attachment's name and source id, so the
                // same file is found again after an earlier download.
                File file = FileUtils.getFileInAppDir(FileUtils.getSaveFileName(attachment.getFileName(), attachment.getSourceId()));
                // An existing local copy opens straight away; otherwise the download activity
                // fetches it first, with the operation set to "open".
                if (file != null) {
                    FileUtils.openFile(file, context);
                } else {
                    // 先下载文件
                    Intent intent = new Intent(context, MailAttachDownloadActivity.class);
                    intent.putExtra("attachment", attachment);
                    intent.putExtra("operation", "open");
                    intent.putExtra("action", 10004);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivityForResult(intent, 0);
                }
                break;
            case R.string.mail_attachment_type_save:// 存储在手机
                // Saving needs mounted external storage; otherwise only a toast is shown and no
                // activity starts.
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
     * 显示评论
     * 
     * @param layout
     * @param position
     */
    @SuppressWarnings("null")
    private void setComment(LinearLayout layout, final int position) {
        // Old comment views are removed first because a recycled row may still hold another
        // opinion's comments.
        layout.removeAllViews();
        // One holder object is reused for every comment; its fields are reassigned from each
        // freshly inflated view before use.
        ViewHolder2 viewHolder2 = new ViewHolder2();
        List<Comment> commentList = items.get(position).getCommentList();
        View view;
        int index = 0;
        // index counts comments in list order and is stored with each view, so a long press can
        // find the same Comment again.
        for (Comment comment : commentList) {
            view = View.inflate(context, R.layout.dynamic_comment_item, null);
            viewHolder2.content = (TextView) view.findViewById(R.id.comment_content);
            viewHolder2.imageLayout = (NoScrollGridView) view.findViewById(R.id.dynamic_image);
            viewHolder2.attachLayout = (LinearLayout) view.findViewById(R.id.dynamic_attach_ll);

            // The text is built as "author: content" or "author回复reply: content". start and end
            // record where the reply name sits so it can be highlighted.
            StringBuilder content = new StringBuilder();
            String createName = DataUtils.getEmployeeName(comment.getCreateBy());
            content.append(createName);

            String replyName = "";
            int start = 0;
            int end = 0;
            Long replyId = comment.getReplyTo();
            // Example: author "Li", reply to "Wang" gives "Li回复Wang: ", with start 4 and end 8.
            if (replyId != null) {
                content.append("回复");
                start = content.length();
                replyName = DataUtils.getEmployeeName(replyId);
                content.append(replyName);
                end = content.length();
            }
            // The colon is always added, so the highlight ranges below can reach one character
            // past a name to cover it.
            content.append(": ");
            DynamicContent dynamicContent = comment.getContent();
            // A comment without content shows no image grid and no attachments. Its text then ends
            // after the colon.
            if (dynamicContent != null) {
                content.append(dynamicContent.getContent());
                showImageAndFile(dynamicContent.getFileList(), 0, viewHolder2, true);
            } else {
                viewHolder2.imageLayout.setVisibility(View.GONE);
                viewHolder2.attachLayout.setVisibility(View.GONE);
            }
            // The offsets were computed on the StringBuilder text before it is passed to
            // EmojiUtils for emoji spans.
            SpannableString spannableString = EmojiUtils.getExpressionString(content.toString(), emotionSize);

            // 高亮用户名
            if (replyId == null) {
                // Without a reply, the range 0..length+1 also covers the colon. For "Li: hi" that
                // is 0..3, "Li:".
                SpanUtil.hilightUserName(context, spannableString, createName, 0, createName.length() + 1, 0xFFE9E9E9, 0xFFE0E0E0);
            } else {
                // With a reply, the author name is highlighted without the colon, and the reply
                // name's range end+1 takes the colon: 4..9 covers "Wang:" in the example above.
                SpanUtil.hilightUserName(context, spannableString, createName, 0, createName.length(), 0xFFE9E9E9, 0xFFE0E0E0);
                SpanUtil.hilightUserName(context, spannableString, replyName, start, end + 1, 0xFFE9E9E9, 0xFFE0E0E0);
            }
            // Topics and @-mentions are highlighted across the whole comment text after the name
            // spans are set.
            SpanUtil.hilightTopic(spannableString);
            SpanUtil.hilightAt(context, spannableString, 0xFFE9E9E9, 0xFFE0E0E0);

            viewHolder2.content.setText(spannableString);

            layout.addView(view);
            // Each view gets its own Holder so the shared long-click listener can tell comments
            // apart.
            Holder holder = new Holder();
            holder.position = position;
            holder.index = index;
            view.setTag(holder);
            view.setOnLongClickListener(mOnLongClickListener);
            index++;
        }
    }


    /**
     * A single listener is shared by every comment view; it reads the view's Holder to find out
     * which comment was pressed.
     */
    MyOnLongClickListener mOnLongClickListener = new MyOnLongClickListener();
    /**
     * The comment whose dialog is open; the dialog click listener reads it after the long press
     * has ended.
     */
    Holder mCurrentHolder;
    /**
     * Posts the delayed fold check in getView; it is created on the thread that builds the
     * adapter.
     */
    Handler mHandler = new Handler();

    /**
     * Builds the comment options: copy for everyone, plus delete when the comment's author is the
     * current user.
     */
    class MyOnLongClickListener implements View.OnLongClickListener {
        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnLongClickListener#onLongClick (android.view.View)
         */
        @Override
        public boolean onLongClick(final View view) {
            // Overwritten on every long press, so a dialog click always acts on the most recently
            // pressed comment.
            mCurrentHolder = (Holder) view.getTag();
            // Any attachment options left from the other dialog are cleared before the comment
            // options are added.
            mDialogItems.clear();
            mCopyText = null;
            // A holder left at its default index of -1 offers only copy, and the comment list is
            // not looked up.
            if (mCurrentHolder.index == -1) {
                mDialogItems.add(R.string.dynamic_comment_copy);
            } else {
                // Author and current user are compared as long values, not as Long objects, so
                // equal ids match even when the boxes differ.
                if (items.get(mCurrentHolder.position).getCommentList().get(mCurrentHolder.index).getCreateBy().longValue() == DataUtils.getUserId().longValue()) {
                    mDialogItems.add(R.string.dynamic_comment_copy);
                    mDialogItems.add(R.string.dynamic_delete);
                } else {
                    mDialogItems.add(R.string.dynamic_comment_copy);
                }
            }
            // Returning true consumes the long press, so it does not also count as a click.
            showCustomDialog();
            return true;
        }
    }

    /**
     * Ties a comment view to the row position of its opinion and the comment's index in that
     * opinion's list; -1 means not set.
     */
    class Holder {
        int position = -1;
        int index = -1;
    }

    /**
     * Text to copy to the clipboard; the long-press handler resets it to null before each dialog.
     */
    CharSequence mCopyText;

    /** 长按评论弹出框 */
    private void showCustomDialog() {
        // No dialog is shown if no options were added.
        if (mDialogItems.size() > 0) {
            mDialog = new ListDialog(context);
            mDialog.setAdapter(new DialogItemIntAdapter(context, mDialogItems));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener3());
            mDialog.show();
        }
    }

    /**
     * Handles a choice in the comment dialog using mCurrentHolder, which the long press set.
     */
    class MyDialogItemClickListener3 implements AdapterView.OnItemClickListener {

        public MyDialogItemClickListener3() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a click arriving when no dialog has been created.
            if (mDialog == null) {
                return;
            }
            mDialog.dismiss();
            // If copy text is already waiting, it is copied and the chosen option is ignored.
            if (!TextUtils.isEmpty(mCopyText)) {
                ViewHelper.copy(mCopyText);
                mCopyText = null;
                return;
            }
            // The comment is found again by position and index. This assumes the opinion list and
            // its comments have not changed since the long press.
            Comment comment = items.get(mCurrentHolder.position).getCommentList().get(mCurrentHolder.index);
            int id_string = mDialogItems.get(position);
            switch (id_string) {
            case R.string.dynamic_delete:
                deleteComment(comment);
                break;
            case R.string.dynamic_comment_copy:
                // Copy takes only the comment's own content, not the "author: " prefix shown in
                // the view.
                mCopyText = comment.getContent().getContent();
                if (!TextUtils.isEmpty(mCopyText))
                    ViewHelper.copy(mCopyText);
                break;
            }
        }
    }


    /** 删除评论 */
    public void deleteComment(final Comment comment) {
        // A deletion still in flight is cancelled first, so only the latest request can call back.
        if (deleteCommentRequestResult != null) {
            deleteCommentRequestResult.cancle();
            deleteCommentRequestResult = null;
        }

        // A progress dialog stays up until one of the three callbacks below dismisses it.
        Utils.showDialog(context);

        // The server identifies a comment by the opinion it belongs to, sent as dyId, and by its
        // own id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dyId", comment.getOpinionId());
        params.put("commentId", comment.getId());
        // Only a successful call changes local state; on an error response or a server failure the
        // comment stays on screen.
        deleteCommentRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_remove_comment, params, new SubRequestCallback<String>() {

            @Override
            public void success(String result) {
                Utils.showToast(R.string.dynamic_comment_delete_success);
                // The comment is removed from the shared dynamic data first, and then the fragment
                // is told so it can update its own list.
                DynamicUtil.deleteDynamicComment(comment);
                iApprovalDynamic.removeDynamicComment(comment);
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int errorCode, String message) {
                // Errors only close the progress dialog; no message is shown here.
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }

        }, new Boolean[] {true});
    }

    /** 取消删除评论请求 */
    public void cancleRequest() {
        // Cancels any pending deletion and clears the handle, the same step deleteComment takes
        // before it sends a new request.
        if (deleteCommentRequestResult != null) {
            deleteCommentRequestResult.cancle();
            deleteCommentRequestResult = null;
        }
    }

    /**
     * 显示图片和附件
     */
    private void showImageAndFile(List<ContentFile> files, final int position, ViewHolder2 viewHolder2, boolean isPrivate) {
        // Splits a comment's files into images, shown in a grid, and other files, shown as
        // attachment rows. A null or empty list hides both.
        if (files != null && files.size() > 0) {
            List<ContentFile> imageList = new ArrayList<ContentFile>();
            List<ContentFile> fileList = new ArrayList<ContentFile>();

            for (ContentFile contentFile : files) {
                int fileType = contentFile.getFileType();
                // fileType 0 marks an image; every other value is treated as a plain attachment.
                if (fileType == 0) { // 图片
                    imageList.add(contentFile);
                } else {
                    fileList.add(contentFile);
                }
            }

            // 显示图片
            if (imageList.size() > 0) {
                // Four images get 2 columns so they form a 2x2 grid; any other count uses 3
                // columns.
                if (imageList.size() == 4)
                    viewHolder2.imageLayout.setNumColumns(2);
                else
                    viewHolder2.imageLayout.setNumColumns(3);

                viewHolder2.imageLayout.setVisibility(View.VISIBLE);
                // The comment's position argument is passed on to the image adapter; setComment
                // always passes 0.
                viewHolder2.imageLayout.setAdapter(new DynamicImageAdapter(context, position, imageList, isPrivate));
            } else {
                viewHolder2.imageLayout.setVisibility(View.GONE);
            }

            // 显示附件
            if (fileList.size() > 0) {
                viewHolder2.attachLayout.setVisibility(View.VISIBLE);
                // Non-image files reuse the same row builder as opinion attachments, with click
                // handling on.
                setFileLayout(viewHolder2.attachLayout, fileList, true, true);
            } else {
                viewHolder2.attachLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder2.imageLayout.setVisibility(View.GONE);
            viewHolder2.attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one icon-and-name row per file to layout. When isListener is true, a tap offers to open
     * or save that file.
     */
    private void setFileLayout(ViewGroup layout, List<ContentFile> files, boolean isPrivate, boolean isListener) {
        // Old rows are removed first because the layout may belong to a recycled row.
        layout.removeAllViews();
        // One holder is reused for all files; it only points at the views of the row being built.
        ViewHolder3 viewHolder3 = new ViewHolder3();
        for (int i = 0; i < files.size(); i++) {
            final ContentFile file = files.get(i);
            // Each file gets a new row view, so a file's click listener is bound to its own row.
            View view = View.inflate(context, R.layout.dynamic_attach_file_item, null);
            viewHolder3.attachName = (TextView) view.findViewById(R.id.dynamic_attach_name);
            viewHolder3.attachFile = (ImageView) view.findViewById(R.id.dynamic_attach_file);

            // The icon is picked from the file name, as FileUtils maps it, not from fileType.
            int resId = FileUtils.getIconResId(file.getFileName());
            viewHolder3.attachName.setText(file.getFileName());
            viewHolder3.attachFile.setImageResource(resId);

            // Without a listener the rows only show the file and do nothing on tap.
            if (isListener) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any comment options left from the other dialog are replaced with open
                        // and save.
                        mDialogItems.clear();
                        mDialogItems.add(R.string.mail_attachment_type_open);
                        mDialogItems.add(R.string.mail_attachment_type_save);
                        final MailAttachment attach = new MailAttachment();
                        attach.setFileName(file.getFileName());
                        attach.setFileSize(file.getFileLength());
                        // The source id takes the first non-null of the full image URL, the small
                        // image URL and the file URL; the attachment dialog uses it both to locate
                        // and to download the file.
                        if (file.getImageUrl() != null) {
                            attach.setSourceId(file.getImageUrl());
                        } else if (file.getSmallImgUrl() != null) {
                            attach.setSourceId(file.getSmallImgUrl());
                        } else {
                            attach.setSourceId(file.getFileUrl());
                        }

                        // The size is formatted with 2 decimal places for display. The attachment
                        // id is set to 0 because this file does not come from a mail.
                        attach.setDisplaySize(NumberUtils.displayFileSize(file.getFileLength(), 2));
                        attach.setAttachId(0L);

                        showCustomDialog(attach);
                    }

                });
            }
            layout.addView(view);
        }
    }

    /**
     * Opens the opinion editor for the opinion at the position captured when the row was bound.
     */
    class mButtonOnClickListener implements View.OnClickListener {

        private int mCurrentPosition;

        public mButtonOnClickListener(int mCurrentPosition) {
            this.mCurrentPosition = mCurrentPosition;
        }

        @Override
        public void onClick(View v) {
            // The id check lets this listener act only on the edit button it was made for.
            if (v.getId() == R.id.opinion_operation) {
                ApproveOpinion findApproveOpinionById = items.get(mCurrentPosition);

                Intent intent = new Intent(context, ApprovalOpinionCreateActivity.class);
                intent.putExtra("approveOpinion", findApproveOpinionById);
                // The activity starts from the fragment with NEW_OPINION, so the fragment's
                // onActivityResult gets the result.
                if (opinionFragment != null) {
                    opinionFragment.startActivityForResult(intent, NEW_OPINION);
                }
            }
        }
    }

    /**
     * Views of one opinion row, cached in the row's tag by getView.
     */
    class ViewHolder {
        ImageView opinionIcon; // 处理人头像
        TextView opinionFirstName; // 处理人头像上的 名字第一个
        TextView opinionName; // 处理人  名字
        TextView opinionStatus; // 处理状态
        TextView opinionTime; // 处理时间

        /**
         * Its tag holds the fold state "1" or "0" set by the delayed line-count check.
         */
        TextView opinionContent; // 处理意见
        /**
         * The "全文"/"收起" toggle; it is visible only when the text runs past 6 lines.
         */
        TextView showAll;
        LinearLayout opinionAttach; // 处理意见上的 附件

        TextView opinionDate; // 日期
        TextView opinionDelete; // 删除
        ImageButton opinionOperation; // 审批意见编辑按钮

        /**
         * Shown or hidden together with commentLayout, depending on whether the opinion has
         * comments.
         */
        LinearLayout commentLayoutParent; // 评论部分的父布局
        LinearLayout commentLayout; // 评论布局
    }

    /**
     * Views of one comment row; setComment reuses a single instance for all comments of an
     * opinion.
     */
    class ViewHolder2 {
        TextView content;
        NoScrollGridView imageLayout;// 动态图片
        LinearLayout attachLayout;// 附件布局
    }

    /**
     * Views of one attachment row built by setFileLayout.
     */
    class ViewHolder3 {
        ImageView attachFile;// 动态附件
        TextView attachName; // 附件名称
        TextView attachDescript; // 附件大小
        View attachDivider;// 横线
    }
}
