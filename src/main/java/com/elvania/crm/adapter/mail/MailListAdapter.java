/*
 * Binds mail rows for a swipeable list. Each row has a content view and an action view. The
 * content view shows the sender or recipient, the date, the subject, preview text, and read,
 * attachment, flag and opened markers. The action view has more, flag and delete buttons, and each
 * button hands the row's item to the owning MailListFragment. Display depends on state set from
 * outside: the current folder picks sender or recipient, the search flag and string turn on
 * highlighting, and the checked state shows checkboxes. Selection lives in a SparseBooleanArray
 * keyed by list position and is reset to all-false whenever a non-null list is loaded.
 */
package com.elvania.crm.adapter.mail;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailListAdapter extends SwipeLayoutAdapter<MailItem> {

    private String            searchStr;
    private boolean           isSeachResult;
    /**
     * Holds the selection for each list position. The constructor and setItems fill keys 0..n-1,
     * and a key that was never stored reads as false.
     */
    SparseBooleanArray        isSelected   = new SparseBooleanArray();
    PrefercesService          preferces;

    private boolean           isCheckedState;
    private long              currentFolderId;

    private MailListFragment  fragment;

    @SuppressLint("UseSparseArrays")
    public MailListAdapter(MailListFragment fragment, List<MailItem> items, ItemClickListener listener, boolean isSeachResult, String searchStr) {
        super(fragment.getActivity(), R.layout.mail_list_item, R.layout.mail_list_action, DisplayUtil.getWindowWidth());
        // Starts on the inbox, so rows show senders until setCurrentFolderId picks a drafts,
        // outbox or sent folder.
        this.currentFolderId = MailConstant.MailFolder.INBOX.getValue();
        this.fragment = fragment;
        // The caller's list is copied into the base items list, not kept, so later changes to the
        // caller's list do not reach the adapter.
        this.items.clear();

        this.itemCliclListener = listener;
        this.isSeachResult = isSeachResult;
        this.searchStr = searchStr;

        if (items != null) {
            this.items.addAll(items);
        }

        // Every position starts unselected. A null list leaves the selection map as it was, which
        // is empty in a new adapter.
        if (items != null) {
            isSelected.clear();
            for (int i = 0; i < items.size(); i++) {
                isSelected.put(i, false);
            }
        }
        this.preferces = MainApplication.getInstance().getPreferces();
    }

    public void setIsSeachResult(boolean isSeachResult) {
        this.isSeachResult = isSeachResult;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public void setIsCheckedState(boolean isCheckedState) {
        this.isCheckedState = isCheckedState;
    }

    public void setCurrentFolderId(long currentFolderId) {
        this.currentFolderId = currentFolderId;
    }

    /**
     * Replaces the rows. For a non-null list it also resets selection so that position i maps to
     * false. With null the rows are cleared but old selection entries remain. This method does not
     * call notifyDataSetChanged itself.
     */
    public void setItems(List<MailItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        if (items != null) {
            isSelected.clear();
            for (int i = 0; i < items.size(); i++) {
                isSelected.put(i, false);
            }
        }
    }

    /**
     * The cast succeeds only while the base items list is an ArrayList.
     */
    public ArrayList<MailItem> getItems() {
        return (ArrayList<MailItem>) this.items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MailItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is reloaded or reordered.
        return position;
    }

    @Override
    public void setContentView(View v, int position, HorizontalScrollView scrollView) {
        super.setContentView(v, position, scrollView);
        ViewHolder holder = new ViewHolder(v);
        MailItem mailItem = items.get(position);
        if (null != mailItem) {

            String senderStr = null;
            String senderStrTag = null;
            // 草稿箱、发件箱、已发送显示收件人，其余文件夹显示发件人
            if (currentFolderId == MailConstant.MailFolder.DRAFTS.getValue() || currentFolderId == MailConstant.MailFolder.OUTBOX.getValue() || currentFolderId == MailConstant.MailFolder.SENTBOX.getValue()) {
                senderStr = StringUtils.RemoveBracket(mailItem.getReceiverName());
                senderStrTag = "收件人";
            } else {
                senderStr = mailItem.getSenderName();
                senderStrTag = "发件人";
            }
            // In search mode SpanUtil colours the matched parts of the name using the light_gray
            // and color_333333 resources. The visible tag then tells the user whether the matched
            // name is the sender or the recipient.
            if (isSeachResult) {
                SpannableString sp = new SpannableString(senderStr);
                SpanUtil.setSearchTextColor(sp, senderStr, searchStr, fragment.getResources().getColor(R.color.light_gray), fragment.getResources().getColor(R.color.color_333333));
                holder.sender.setText(sp);
                holder.senderTag.setVisibility(View.VISIBLE);
                holder.senderTag.setText(senderStrTag);
            } else {
                holder.sender.setText(senderStr);
                holder.senderTag.setVisibility(View.GONE);
            }

            // The sent time is a millisecond value turned into a Date and formatted in the
            // conversation style.
            holder.sentDateTime.setText(DateUtils.dateToString(new Date(mailItem.getSentDateTime()), DateUtils.Type.conversation));

            if (isSeachResult) {
                SpannableString sp = new SpannableString(mailItem.getSubject());
                SpanUtil.setSearchTextColor(sp, mailItem.getSubject(), searchStr, fragment.getResources().getColor(R.color.light_gray), fragment.getResources().getColor(R.color.color_333333));
                holder.subject.setText(sp);
            } else {
                holder.subject.setText(mailItem.getSubject());
            }

            if (!mailItem.isRead()) {
                holder.read.setVisibility(View.VISIBLE);
            } else {
                holder.read.setVisibility(View.GONE);
            }

            if (mailItem.isAttach()) {
                holder.attach.setVisibility(View.VISIBLE);
            } else {
                holder.attach.setVisibility(View.GONE);
            }

            if (isSeachResult) {
                SpannableString sp = new SpannableString(mailItem.getContent());
                SpanUtil.setSearchTextColor(sp, mailItem.getContent(), searchStr, fragment.getResources().getColor(R.color.light_gray), fragment.getResources().getColor(R.color.color_333333));
                holder.content.setText(sp);
            } else {
                holder.content.setText(mailItem.getContent());
            }

            // The flag is stored as a numeric string. A null or empty value hides the icon.
            // Otherwise the value must parse as an integer, because Integer.valueOf throws
            // NumberFormatException on anything else. EmailFlag.valueOf then maps the number to a
            // colour case.
            String flag = mailItem.getFlag();

            if(StringUtils.hasLength(flag)){
            	
            	MailConstant.EmailFlag f = MailConstant.EmailFlag.valueOf(Integer.valueOf(flag));
            	switch (f) {
        		case NONE:
        			holder.flag.setVisibility(View.GONE);
        			break;
        		case RED:
        			holder.flag.setVisibility(View.VISIBLE);
	   				holder.flag.setBackgroundResource(R.mipmap.flag_red);
        			break;
        		case GREEN:
        			holder.flag.setVisibility(View.VISIBLE);
        			holder.flag.setBackgroundResource(R.mipmap.flag_green);
        			break;
        		case ORANGE:
        			holder.flag.setVisibility(View.VISIBLE);
        			holder.flag.setBackgroundResource(R.mipmap.flag_orange);
        			break;
        		case BLUE:
        			holder.flag.setVisibility(View.VISIBLE);
        			holder.flag.setBackgroundResource(R.mipmap.flag_blue);
        			break;
        		case PINK:
    				holder.flag.setVisibility(View.VISIBLE);
    				holder.flag.setBackgroundResource(R.mipmap.flag_pink);
    				break;
        		case CYAN:
    				holder.flag.setVisibility(View.VISIBLE);
    				holder.flag.setBackgroundResource(R.mipmap.flag_cyan);
    				break;
        		case YELLOW:
    				holder.flag.setVisibility(View.VISIBLE);
    				holder.flag.setBackgroundResource(R.mipmap.flag_yellow);
    				break;
        		case PURPLE:
    				holder.flag.setVisibility(View.VISIBLE);
    				holder.flag.setBackgroundResource(R.mipmap.flag_purple);
    				break;
        		case GRAY:
    				holder.flag.setVisibility(View.VISIBLE);
    				holder.flag.setBackgroundResource(R.mipmap.flag_gray);
    				break;
        		// Any flag without a colour case hides the icon, just like NONE.
        		default:
        			holder.flag.setVisibility(View.GONE);
        			break;
            	}
            }else{
            	holder.flag.setVisibility(View.GONE);
            }
          
            if (isCheckedState) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Uses the view's selected state (setSelected), not setChecked. The row background
            // also switches between the selected and normal drawables.
            if (isSelected.get(position)) {
                holder.checkBox.setSelected(true);
                holder.layout.setBackgroundResource(R.drawable.mail_list_item_selected);
            } else {
                holder.layout.setBackgroundResource(R.drawable.mail_list_item_bg);
                holder.checkBox.setSelected(false);
            }
            // Checks the item's own folder, not currentFolderId. The opened marker therefore
            // appears only for sent-box mail with an opened count of at least 1: a count of 0
            // hides it and 2 shows it.
            if (mailItem.getFolderId() == MailConstant.MailFolder.SENTBOX.getValue() && mailItem.getOpenedCount() >= 1) {
                holder.ivMailRead.setVisibility(View.VISIBLE);
            } else {
                holder.ivMailRead.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setActionView(View v, int position, HorizontalScrollView scrollView) {
        final MailItem mailItem = getItem(position);
        if (null == mailItem) {
            return;
        }
        v.findViewById(R.id.action_0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.addItem(mailItem);
                fragment.moreAction();
            }
        });

        TextView tvFlag = (TextView) v.findViewById(R.id.action_1);
        // "0", null and empty count as unflagged. Any other value offers cancel.
        if (!StringUtils.hasLength(mailItem.getFlag()) || "0".equals(mailItem.getFlag())) {
            tvFlag.setText(R.string.mail_action_flag);
            // The chosen string resource id is also stored as the tag, so the click handler knows
            // which action the label offered.
            tvFlag.setTag(R.string.mail_action_flag);
        } else {
            tvFlag.setText(R.string.mail_action_cancel_flag);
            tvFlag.setTag(R.string.mail_action_cancel_flag);
        }

        tvFlag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.addItem(mailItem);
                // The tag comes back as a boxed resource id. The flag label sends "1" and the
                // cancel label sends "0", the same "0" that the label check above treats as
                // unflagged.
                if (R.string.mail_action_flag == (int) v.getTag()) {
                    fragment.updateItemFlag("1");
                } else {
                    fragment.updateItemFlag("0");
                }
            }
        });

        v.findViewById(R.id.action_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.addItem(mailItem);
                fragment.delete();
            }
        });
    }

    /**
     * Positions never stored read as false.
     */
    public boolean getSelected(int position) {
        return isSelected.get(position);
    }

    public void setSelected(int position, boolean selected) {
        isSelected.put(position, selected);
    }

    /**
     * Treats indexes 0..size-1 as keys. This matches the keys because the constructor and setItems
     * fill them contiguously from 0.
     */
    public void selectedAll() {
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, true);
        }
    }

    /**
     * Walks the same keys as selectedAll but stores false for each.
     */
    public void selectedNull() {
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Looks up the row widgets by id each time it is built. layout is the content view itself, so
     * that view must be a LinearLayout or the cast fails.
     */
    class ViewHolder {

        TextView          sender;
        TextView          senderTag;
        TextView          sentDateTime;
        TextView          subject;
        TextView          content;
        ImageView         read;
        CheckBox          checkBox;
        ImageView         attach;
        ImageView         flag;
        LinearLayout      layout;

        ImageView         ivMailRead;
        public ViewHolder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.mail_list_item_check);
            sender = (TextView) v.findViewById(R.id.mail_list_text_sender_email);
            senderTag = (TextView) v.findViewById(R.id.mail_sender_tag);
            sentDateTime = (TextView) v.findViewById(R.id.mail_list_button_reach_time);
            subject = (TextView) v.findViewById(R.id.mail_list_text_subject);
            content = (TextView) v.findViewById(R.id.mail_list_content);
            read = (ImageView) v.findViewById(R.id.mail_list_item_unread);
            flag = (ImageView) v.findViewById(R.id.mail_list_button_mail_red_flag);
            attach = (ImageView) v.findViewById(R.id.mail_list_image_attachment);
            ivMailRead = (ImageView) v.findViewById(R.id.iv_mail_read);
            layout = (LinearLayout) v;
        }
    }

}
