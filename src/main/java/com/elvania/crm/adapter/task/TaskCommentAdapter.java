/*
 * Binds a task's comments to list rows and handles deleting and replying to them. getView fills
 * each row from a TaskComment and renders emoji through EmojiUtils. After a short delay it folds
 * text longer than six lines behind a toggle. Taps on the delete and reply labels go through
 * mButtonOnClickListener. Delete asks for confirmation and then sends the delete request; reply
 * hands the comment to the owning fragment through ITaskDynamic. The fragment given to the
 * constructor supplies the activity used for dialogs and results and the ITaskDynamic callbacks,
 * while setMoudle decides which delete request is sent.
 */
package com.elvania.crm.adapter.task;

import android.app.Activity;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.ITaskDynamic;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Content;
import com.elvania.crm.data.model.task.TaskComment;
import com.elvania.crm.fragment.TaskCommentFragment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TaskCommentAdapter extends BaseAdapter {

    /**
     * The adapter's own list, filled by addAll in the constructor and in setItems, so adding to or
     * removing from the caller's list later does not change what is shown.
     */
    private List<TaskComment> items = new ArrayList<>();

    private ITaskDynamic      iTaskDynamic;

    private Long              id;

    private FragmentActivity  context;

    /**
     * Emoji size in pixels, read once from the small emotion dimension and truncated to an int;
     * for example, 20.7 becomes 20.
     */
    private int               emotionSize = Float.valueOf(MainApplication.getInstance().getResources()
                                              .getDimension(R.dimen.emotion_size_small)).intValue();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter; getView uses it to delay the line-count check.
     */
    Handler                   mHandler    = new Handler();

    /**
     * Set by setMoudle; when it equals the calendar module name, deleteComment sends the issue
     * delete request instead of the task comment one. The empty default selects the task request.
     */
    private String            moudle      = "";

    public TaskCommentAdapter(TaskCommentFragment taskCommentFragment, List<TaskComment> comments,
                              Long id) {
        super();
        // The activity is read once here, so the fragment must already be attached when the
        // adapter is built; it is used later for dialogs, strings and setResult.
        this.context = taskCommentFragment.getActivity();
        // The fragment itself is the ITaskDynamic that receives the removal and reply callbacks.
        this.iTaskDynamic = taskCommentFragment;
        this.id = id;
        this.items.clear();
        if (comments != null) {
            this.items.addAll(comments);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TaskComment getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the contents but does not call notifyDataSetChanged, so the caller must do that for
     * the list to redraw. A null argument leaves the adapter empty.
     */
    public void setItems(List<TaskComment> comments) {
        this.items.clear();
        if (comments != null) {
            this.items.addAll(comments);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not comment ids, so they shift when a comment is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // when no convertView is offered; otherwise the cached holder is reused and every field
        // below is reset for the new comment.
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                .inflate(R.layout.task_comments_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.task_comment_icon);
            holder.fistName = (TextView) convertView.findViewById(R.id.task_comment_fist_name);
            holder.name = (TextView) convertView.findViewById(R.id.task_comment_name);
            holder.content = (TextView) convertView.findViewById(R.id.task_comment_content);
            holder.showAll = (TextView) convertView.findViewById(R.id.task_comment_content_showall);
            holder.date = (TextView) convertView.findViewById(R.id.task_comment_date);
            holder.delete = (TextView) convertView.findViewById(R.id.task_comment_delete);
            holder.operation = (TextView) convertView.findViewById(R.id.task_comment_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TaskComment taskComment = items.get(position);
        if (taskComment != null) {
            // 获取姓名
            String createName = DataUtils.getEmployeeName(taskComment.getCreateBy());
            // UserIconUtil fills both the icon and the fistName view from the creator id and the
            // resolved name.
            UserIconUtil.getUserIcon(taskComment.getCreateBy(), createName, holder.icon,
                holder.fistName);
            holder.name.setText(createName);
            Content content = taskComment.getContent();
            if (content != null) {
                // 显示表情
                SpannableString spannableString = EmojiUtils.getExpressionString(
                    content.getContent(), emotionSize);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(spannableString);
                final ViewHolder mHolder = holder;
                // 文本布局完成后才能取得行数，超过 6 行时折叠并显示“全文”
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The content view's tag records the fold state: "1" means folded to six
                        // lines and "0" means expanded, and the click handler flips between them.
                        // Example: text laid out in 9 lines gets maxLines 6, tag "1" and the 全文
                        // label; one tap sets maxLines 100, tag "0" and 收起.
                        if (mHolder.content.getLineCount() > 6) {
                            mHolder.showAll.setVisibility(View.VISIBLE);
                            mHolder.showAll.setText("全文");
                            mHolder.content.setMaxLines(6);
                            mHolder.content.setTag("1");
                            mHolder.showAll.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if ("1".equalsIgnoreCase((String) (mHolder.content.getTag()))) {
                                        mHolder.content.setMaxLines(100);
                                        mHolder.content.setTag("0");
                                        mHolder.showAll.setText("收起");
                                    } else {
                                        mHolder.content.setMaxLines(6);
                                        mHolder.content.setTag("1");
                                        mHolder.showAll.setText("全文");
                                    }
                                }
                            });
                        } else {
                            // Short text hides the toggle and clears any fold left over from a
                            // recycled row.
                            mHolder.showAll.setVisibility(View.GONE);
                            mHolder.content.setMaxLines(100);
                            mHolder.content.setTag("0");
                        }

                    }
                }, 100);
            } else {
                // Without content, both the text and the toggle are hidden so a recycled row shows
                // no stale comment.
                holder.content.setVisibility(View.GONE);
                holder.showAll.setVisibility(View.GONE);
            }
            holder.date.setText(taskComment.getCreateDate());
            // Only the comment's author sees the delete label; for anyone else it is hidden. Each
            // bind installs a fresh listener holding this position.
            if (!DataUtils.getUserId().equals(taskComment.getCreateBy())) {
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setTag(position);
                holder.delete.setOnClickListener(new mButtonOnClickListener(position));
            }
            // Reply is offered on every row, whoever wrote the comment.
            holder.operation.setOnClickListener(new mButtonOnClickListener(position));
        }

        return convertView;
    }

    class ViewHolder {

        ImageView icon;

        TextView  fistName;

        TextView  name;

        TextView  content;

        TextView  showAll;

        TextView  date;

        TextView  delete;

        TextView  operation;

    }

    /**
     * Asks for confirmation first; deleteComment runs only when the confirm button is pressed,
     * after the dialog is dismissed.
     */
    private void delete(final int mCurrentPosition) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessageText(context.getString(R.string.comment_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteComment(mCurrentPosition);
            }
        });
        confirmDialog.show();
    }

    /**
     * Sends the comment id and the adapter's id (null when id is null) and shows a progress dialog
     * until a reply arrives. On success the activity result becomes RESULT_OK and the fragment
     * removes the comment through removeDynamic. On a response error or server failure only the
     * dialog is dismissed, and the list is left as it was.
     */
    private void deleteComment(int position) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        // The comment object is captured before the request, so the success callback removes
        // exactly this object even if positions change in the meantime.
        final TaskComment comment = items.get(position);
        int strId = 0;
        if (moudle.equals(Common.Module.CALENDAR.getName())) {
            strId = R.string.action_delete_issues;
        } else {
            strId = R.string.action_task_delete_comment;
        }
        parameterMap.put("commentId", comment.getId());
        parameterMap.put("id", id != null ? String.valueOf(id) : null);
        Utils.showDialog(context);
        HttpRequestProxy.getInstance().request(String.class, strId, parameterMap,
            new SubRequestCallback<String>() {

                @Override
                public void success(String arg0) {
                    Utils.showToast(R.string.comment_delete_success);
                    context.setResult(Activity.RESULT_OK);
                    iTaskDynamic.removeDynamic(comment);
                    Utils.dismissDialog();
                }

                @Override
                public void responseError(int arg0, String arg1) {
                    Utils.dismissDialog();
                }

                @Override
                public void serverFailure(RetrofitError arg0) {
                    Utils.dismissDialog();
                }
            }, new Boolean[] { true });
    }

    /**
     * Shared by the delete and reply labels; it tells them apart by the clicked view's id and acts
     * on the position captured when the row was bound.
     */
    class mButtonOnClickListener implements View.OnClickListener {

        private int mCurrentPosition;

        public mButtonOnClickListener(int position) {
            super();
            this.mCurrentPosition = position;

        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.task_comment_delete) {
                delete(mCurrentPosition);
            } else if (viewId == R.id.task_comment_reply) {
                TaskComment comment = items.get(mCurrentPosition);
                iTaskDynamic.showCommentBar(comment);
            }
        }

    }

    /**
     * Must be set before a delete for the calendar request to be chosen.
     */
    public void setMoudle(String moudle) {
        this.moudle = moudle;
    }

}
