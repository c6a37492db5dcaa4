package com.elvania.crm.adapter.im;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import code.qiao.com.tipsview.TipsView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.CustomNotificationManager;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.notification.CustomNotification;
import com.netease.notification.MessageViewer;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends SwipeLayoutAdapter {
    private List<RecentContact> items;
    private int emotionSize = Float.valueOf(MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_small)).intValue();
    private Activity activity;

    public HistoryAdapter(List<RecentContact> items, Activity activity) {
        super(activity, R.layout.im_recent_conversation_item, R.layout.customer_list_action, DisplayUtil.getWindowWidth());
        this.activity = activity;
        setItems(items);
    }

    public void setItems(List<RecentContact> items) {
        if (items == null) {
            items = new ArrayList<RecentContact>();
        } else {
            Collections.sort(items, new RecentContactComparetor());
        }
        this.items = topFilter(items);
    }

    private List<RecentContact> topFilter(List<RecentContact> items) {
        List<RecentContact> result = new ArrayList<>();

        List<RecentContact> haveTopItems = new ArrayList<>();
        List<RecentContact> noTopItems = new ArrayList<>();
        for (RecentContact item : items) {
            if (getValue(item.getContactId(), Type.TOP)) {
                haveTopItems.add(item);
            } else {
                noTopItems.add(item);
            }
        }
        result.addAll(haveTopItems);
        result.addAll(noTopItems);
        return result;
    }

    public List<RecentContact> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecentContact getItem(int position) {
        if (items == null || items.size() <= position)
            return null;
        return items.get(position);
    }

    @Override
    public void setContentView(View convertView, int position, HorizontalScrollView scrollView) {
        ViewHolder holder = new ViewHolder(convertView);
        RecentContact recentContact = items.get(position);
        if (recentContact != null) {
            String name = IMManager.getContactName(recentContact.getContactId(), recentContact.getSessionType());
            holder.conversationName.setText(name);
            switch (recentContact.getSessionType()) {
                case System:
                    ImageUtil.loadImage("drawable://" + CustomNotificationManager.getInstance().getCustomNotificationRes(CustomNotification.Type.valueOf(recentContact.getContactId())), holder.ivHeader, 12,
                            R.mipmap.icon_im_group, R.mipmap.icon_im_group, R.mipmap.icon_im_group, null);
                    break;
                case Team:
                    ImageUtil.loadImage("drawable://" + R.mipmap.icon_im_group, holder.ivHeader, 12, R.mipmap.icon_im_group, R.mipmap.icon_im_group, R.mipmap.icon_im_group, null);
                    break;
                case P2P:
                    Employee employee = EmployeeDaoImpl.getInstance().getEmployee(recentContact.getContactId());
                    if (employee != null) {
                        UserIconUtil.displayUserIcon(employee.getId(), holder.ivHeader, true);
                    } else {
                        holder.ivHeader.setImageDrawable(null);
                    }
                    break;
            }

            holder.conversationDate.setText(DateUtils.dateToString(new Date(recentContact.getTime()), DateUtils.Type.conversation));

            int unreadNum = recentContact.getUnreadCount();
            if (unreadNum > 0) {
                String result = DataUtils.displayUnreadCount(unreadNum);
                holder.conversationUnReadNum.setVisibility(View.VISIBLE);
                holder.conversationUnReadNum.setText(result);
            } else {
                holder.conversationUnReadNum.setVisibility(View.INVISIBLE);
            }

            MessageViewer msg = MessageHelper.filtCrmMessage(recentContact);

            if (msg != null) {
                SpannableString string = EmojiUtils.getExpressionString(msg.getDisplayContent(), emotionSize);
                holder.conversationSignature.setText(string);
            }

            MsgStatusEnum status = recentContact.getMsgStatus();
            switch (status) {
                case sending:
                    holder.ivMsgStatus.setVisibility(View.VISIBLE);
                    holder.ivMsgStatus.setImageResource(R.mipmap.msg_status_sendding);
                    break;
                case fail:
                    holder.ivMsgStatus.setVisibility(View.VISIBLE);
                    holder.ivMsgStatus.setImageResource(R.mipmap.msg_status_sendfailed);
                    break;
                case success:
                case draft:
                case unread:
                default:
                    holder.ivMsgStatus.setVisibility(View.GONE);
                    break;
            }

            convertView.setOnClickListener(new OnItemClickListener(recentContact, name));

            if (getValue(getItem(position).getContactId(), Type.TOP)) {
                convertView.setBackgroundResource(R.drawable.bg_list_top);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_list_active);
            }

            TipsView.create(activity).attach(holder.conversationUnReadNum, new OnUnreadCountDragListener(recentContact));
        }
    }

    class OnUnreadCountDragListener implements TipsView.DragListener {
        private RecentContact item;

        public OnUnreadCountDragListener(RecentContact item) {
            this.item = item;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
            switch (item.getSessionType()) {
                case Team:
                case P2P:
                    NIMClient.getService(MsgService.class).clearUnreadCount(item.getContactId(), item.getSessionType());
                    break;
                case System:
                    ArrayList<String> list = new ArrayList<>();
                    list.add(item.getContactId());
                    IMManager.readNotification(list);
                    break;
            }
        }
    }

    public final class ViewHolder {
        public TextView conversationName;
        public TextView conversationDate;
        public TextView conversationSignature;
        public ImageView ivHeader;
        public ImageView ivMsgStatus;
        public TextView conversationUnReadNum;
        public Long empId;

        public ViewHolder(View view) {
            conversationName = (TextView) view.findViewById(R.id.conversation_name);
            conversationDate = (TextView) view.findViewById(R.id.conversation_date);
            ivHeader = (ImageView) view.findViewById(R.id.conversation_image);
            conversationUnReadNum = (TextView) view.findViewById(R.id.conversation_unread_number);
            conversationSignature = (TextView) view.findViewById(R.id.conversation_signature);
            ivMsgStatus = (ImageView) view.findViewById(R.id.iv_msg_status);
        }
    }

    public enum Type {
        DELETE, TOP,
    }

    private class OnItemClickListener implements View.OnClickListener {
        private RecentContact item;
        private String contactName;

        public OnItemClickListener(RecentContact item, String contactName) {
            this.item = item;
            this.contactName = contactName;
        }

        @Override
        public void onClick(View v) {
            switch (item.getSessionType()) {
                default:
                    MobclickAgent.onEvent(activity, "e_Chat_message");
                    IMManager.toChat(activity, item.getContactId(), contactName, item.getSessionType(), item.getUnreadCount());
                    break;
                case System:
                    Map<String, Object> extension = item.getExtension();
                    CustomNotification custom = null;
                    if (extension != null) {
                        custom = (CustomNotification) extension.get("alert");
                    }

                    if (CustomNotification.Type.workreport.equals(CustomNotification.Type.valueOf(item.getContactId()))) {
                        MobclickAgent.onEvent(activity, "e_Work_report_message");
                    } else if (CustomNotification.Type.scheduled.equals(CustomNotification.Type.valueOf(item.getContactId()))) {
                        MobclickAgent.onEvent(activity, "e_Task_message");
                    }

                    List<CustomNotification.Type> types = new ArrayList<>();
                    if (item.getContactId().startsWith("contract")) {
                        types.add(CustomNotification.Type.contract);
                        types.add(CustomNotification.Type.contractBeforeEnddateNotify);
                        types.add(CustomNotification.Type.contractBeforePlanDateNotify);
                        types.add(CustomNotification.Type.contractRemitNotify);
                        types.add(CustomNotification.Type.contractEnddateMoneyNotify);
                    } else {
                        types.add(CustomNotification.Type.valueOf(item.getContactId()));
                    }

                    CustomNotificationActivity.create(activity, types, custom);
                    break;

            }
            //搜索界面点击进入聊天页和查看通知详情后,关闭搜索页面
            if (activity instanceof SearchActivity) {
                ((SearchActivity) activity).finish();
            }
        }

    }

    class RecentContactComparetor implements Comparator<RecentContact> {
        @Override
        public int compare(RecentContact lhs, RecentContact rhs) {
            return Long.valueOf(rhs.getTime()).compareTo(Long.valueOf(lhs.getTime()));
        }
    }

    class MoveToTopListener implements View.OnClickListener {

        private int position;

        public MoveToTopListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            RecentContact item = getItem(position);
            setValue(item.getContactId(), Type.TOP, !getValue(item.getContactId(), Type.TOP));

            Collections.sort(items, new RecentContactComparetor());
            items = topFilter(items);
            notifyDataSetChanged();
        }
    }

    class DeleteListener implements View.OnClickListener {

        private int position;

        public DeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            RecentContact item = getItem(position);
            NIMClient.getService(MsgService.class).deleteRecentContact(item);
            setValue(item.getContactId(), Type.TOP, false);
            items.remove(item);
            notifyDataSetChanged();

            switch (item.getSessionType()) {
                case System:
                    setValue(item.getContactId(), Type.DELETE, true);
                    break;
            }
        }
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView scrollView) {
        TextView actionTop = (TextView) actionView.findViewById(R.id.action_0);
        TextView actionDelete = (TextView) actionView.findViewById(R.id.action_1);

        actionTop.setBackgroundResource(R.color.space_line_color);
        actionDelete.setBackgroundColor(Color.parseColor("#ff5353"));

        actionTop.setOnClickListener(new MoveToTopListener(position));
        actionDelete.setOnClickListener(new DeleteListener(position));

        if (getValue(getItem(position).getContactId(), Type.TOP)) {
            actionTop.setText("取消置顶");
        } else {
            actionTop.setText("置顶");
        }
        actionDelete.setText("删除");
    }

    public static String getKey(String contactId, Type type) {
        return String.valueOf(DataUtils.getUserId()).concat(contactId).concat(type.name());
    }

    public static boolean getValue(String contactId, Type type) {
        return MainApplication.getInstance().getPreferces().getBoolean(getKey(contactId, type));
    }

    public static void setValue(String contactId, Type type, boolean value) {
        MainApplication.getInstance().getPreferces().putBoolean(getKey(contactId, type), value);
    }

    public int getNextUnreadPosition(int cur) {
        if (items != null) {
            int size = items.size();
            int result = cur;
            for (int i = 0; i < size; i++) {
                // only positions after the current one are considered
                if (i <= cur) {
                    continue;
                }
                if (getItem(i).getUnreadCount() > 0) {
                    result = i;
                    break;
                }
            }

            if (result == cur) {
                result = -1;
            }

            return result;
        }
        return cur;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
