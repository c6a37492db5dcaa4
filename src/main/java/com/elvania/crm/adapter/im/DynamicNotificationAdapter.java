/*
 * Shows CRM notifications as a list, newest first, with a type icon, a headline and a time on each
 * row. The adapter holds the caller's own list, not a copy. It sorts that list in place by created
 * time in the constructor and again before every notifyDataSetChanged, so adds, removals and
 * clears all end in descending order. getView reuses a row's ViewHolder and parses the row's JSON
 * content into a payload type chosen by the notification type. It then sets an icon and builds the
 * headline from whichever payload was filled. Any exception while binding a row is logged, and the
 * row is returned as far as it got.
 */
package com.elvania.crm.adapter.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.CustomNotificationManager;
import com.netease.notification.Alter;
import com.netease.notification.Contacter;
import com.netease.notification.Contract;
import com.netease.notification.CustomNotification;
import com.netease.notification.CustomerPool;
import com.netease.notification.Email;
import com.netease.notification.Examine;
import com.netease.notification.Leads;
import com.netease.notification.Opportunity;
import com.netease.notification.Scheduled;
import com.netease.notification.WorkReport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicNotificationAdapter extends BaseAdapter {

    private final Logger logger = LoggerFactory.getLogger(DynamicNotificationAdapter.class);

    /**
     * Shared with the caller, because the constructor stores the given list itself, so sorting and
     * edits here change the caller's list too. It may be null, and then the count is 0 and getItem
     * returns null.
     */
    private List<CustomNotification> items = new ArrayList<>();

    private Context context;

    private final Gson gson;

    /**
     * The list is sorted in place at once, so the first layout already shows the newest items
     * first. A null list is accepted and treated as empty.
     */
    public DynamicNotificationAdapter(Context _context, List<CustomNotification> _systemAlerts) {
        context = _context;
        items = _systemAlerts;
        if (items != null) {
            Collections.sort(items, new SystemAlertComparator());
        }

        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public List<CustomNotification> getItems() {
        return items;
    }

    /**
     * New items go in at the front, but the overridden notifyDataSetChanged re-sorts the whole
     * list, so where they end up depends only on created time. A null argument sends no change
     * notice, though a null list is still replaced by an empty one first.
     */
    public void addAndShowItems(List<CustomNotification> items_) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items_ != null) {
            items.addAll(0, items_);
            notifyDataSetChanged();
        }
    }

    /**
     * The index is one-based: index 1 removes the element at list position 0. An index of 0, or
     * one past the size, throws IndexOutOfBoundsException.
     */
    public void removeItemAtPosition(int index) {
        if (items != null) {
            items.remove(index - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Sorting here instead of at each call site keeps every change path (add, remove, clear) in
     * newest-first order before the rows are rebound.
     */
    @Override
    public void notifyDataSetChanged() {
        if (items != null) {
            Collections.sort(items, new SystemAlertComparator());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public CustomNotification getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Rows are recycled, and a given convertView carries the ViewHolder made when it was inflated.
     * A recycled row can therefore still show another notification's icon and headline when
     * nothing below overwrites them.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            ViewHolder holder = null;
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.im_system_alert_item, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            }

            CustomNotification item = items.get(position);

            if (item != null) {
                String content = item.getContent();
                Long time = item.getCreatedTime();

                String msg = null;

                Alter alter = null;
                Email email = null;
                Examine examine = null;
                Scheduled scheduled = null;
                WorkReport report = null;
                CustomerPool pool = null;
                Contacter contacter = null;
                Schedlue schedlue = null;
                Leads leads = null;
                Opportunity opportunity = null;
                Contract contract = null;

                Customer customer = null;

                // Each case parses the content into exactly one payload variable and sets the
                // icon. The alter cases also pick the format string used below. A type not listed
                // here sets nothing, so a recycled row keeps its old icon and headline.
                switch (item.getType()) {
                    case alter: // 提到我
                        alter = gson.fromJson(content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_at_me);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_at_me);
                        break;
                    case alter_like: // 赞了
                        alter = gson.fromJson(content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_like);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_like_me);
                        break;
                    case alter_reply: // 回复了我
                        alter = gson.fromJson(content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_reply_me);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_reply_me);
                        break;
                    case alter_comment: // 评论了
                        alter = gson.fromJson(content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_comment_me);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_reply_to);
                        break;
                    case alter_dynamic: // 有新的关注动态
                        alter = gson.fromJson(content, Alter.class);
                        msg = context.getString(R.string.im_system_alert_dynamic_new);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_my_concerned);
                        break;
                    case contract:
                        contract = gson.fromJson(content, Contract.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_contracts);
                        break;
                    case calendar:
                        schedlue = gson.fromJson(content, Schedlue.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_calendar);
                        break;
                    case email:
                        // Email content is a JSON array, not one object. The first element gives
                        // the subject, so an empty array throws at get(0), and the catch below
                        // logs it.
                        List<Email> es = gson.fromJson(content, new TypeToken<List<Email>>() {
                        }.getType());
                        email = es.get(0);
                        holder.ivType.setBackgroundResource(R.mipmap.icon_round_email);
                        // A separator is added before each email once the headline is non-empty,
                        // then that email's sender if it has one. For senders A and B in two
                        // emails this gives A、B, then the fixed text, the count 2 and the first
                        // email's subject. The headline is set here because email has no branch in
                        // the chain below.
                        String headline = "";
                        for (Email e : es) {
                            if (headline.length() > 0) {
                                headline += "、";
                            }
                            if (!TextUtils.isEmpty(e.getSender())) {
                                headline = headline.concat(e.getSender());
                            }
                        }
                        headline = headline.concat("给您发了").concat(String.valueOf(es.size())).concat("封新邮件，主题是：").concat(email.getSubject());
                        holder.tvHeadline.setText(headline);
                        break;
                    case examine:
                        examine = gson.fromJson(content, Examine.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_workflow);
                        break;
                    case scheduled:
                        scheduled = gson.fromJson(content, Scheduled.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_task);
                        break;
                    case workreport:
                        report = gson.fromJson(content, WorkReport.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_work_report);
                        break;
                    case customer_pool:
                        pool = gson.fromJson(content, CustomerPool.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_customer);
                        break;
                    case contacter:
                        contacter = gson.fromJson(content, Contacter.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_contact);
                        break;
                    case leads:
                        leads = gson.fromJson(content, Leads.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_trail);
                        break;
                    case opportunity:
                        opportunity = gson.fromJson(content, Opportunity.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_opportunity);
                        break;
                    case near_customer:
                        customer = gson.fromJson(content, Customer.class);
                        holder.ivType.setBackgroundResource(R.mipmap.shortcut_nearbycustomer);
                        break;
                }

                // After the switch at most one payload variable is non-null, so this chain runs a
                // single branch. Email rows match none of them and keep the headline set in the
                // switch.
                if (alter != null) {
                    float emotionSize = context.getResources().getDimension(R.dimen.emotion_size_small);
                    EmojiUtils.getExpressionString(alter.getTitle(), Float.valueOf(emotionSize).intValue());
                    String senderName = alter.getFromName();
                    // The sender name fills the placeholder in msg. The coloured range starts at 0
                    // and runs for the name's length, so it covers the name only when the format
                    // string begins with the placeholder. A null sender name throws at length(),
                    // and the row ends in the catch.
                    SpannableString nameSpan = new SpannableString(String.format(msg, senderName));
                    SpanUtil.setTextColor(nameSpan, 0, senderName.length(), context.getResources().getColor(R.color.dark_blue));
                    holder.tvHeadline.setText(nameSpan);
                } else if (examine != null) {
                    holder.tvHeadline.setText(examine.getMsg());
                } else if (scheduled != null) {
                    String title = CustomNotificationManager.getInstance().getScheduledTitle(scheduled);
                    holder.tvHeadline.setText(title);
                } else if (report != null) {
                    String title = CustomNotificationManager.getInstance().getWorkReportTitle(report);
                    holder.tvHeadline.setText(title);
                } else if (pool != null) {
                    String title = pool.getMsg();
                    holder.tvHeadline.setText(title);
                } else if (contacter != null) {
                    String title = contacter.getMsg();
                    holder.tvHeadline.setText(title);
                } else if (leads != null) {
                    String title = leads.getMsg();
                    holder.tvHeadline.setText(title);
                } else if (opportunity != null) {
                    String title = opportunity.getMsg();
                    holder.tvHeadline.setText(title);
                } else if (contract != null) {
                    String title = contract.getMsg();
                    holder.tvHeadline.setText(title);
                } else if (schedlue != null) {
                    // The Date constructor reads the start time as epoch milliseconds, and it is
                    // printed with both date and seconds.
                    String title = "您有1个待处理日程，处理时间：" + DateUtils.getDateString(new Date(schedlue.getStartTime()), "yyyy-MM-dd HH:mm:ss") + "，日程内容" + schedlue.getTitle();
                    holder.tvHeadline.setText(title);
                } else if (customer != null) {
                    String title = "您附近还有" + customer.getNum() + "家客户可拜访，请查看。";
                    holder.tvHeadline.setText(title);
                }

                // time is unboxed into a Date. A null created time throws here, after the icon and
                // headline are set, so only the time text is left stale.
                holder.tvTime.setText(DateUtils.getDateTimeString(new Date(time)));
            }
        } catch (Exception e) {
            // Catching every exception stops one bad payload from breaking the list; the row is
            // returned with whatever was bound before the failure.
            logger.error(Utils.getStackTrace(e));
        }

        return v;
    }

    /**
     * Holds the three child views, looked up once per inflated row, so rebinding needs no
     * findViewById.
     */
    final class ViewHolder {
        final ImageView ivType;

        final TextView tvTime;

        final TextView tvHeadline;

        public ViewHolder(View v) {
            ivType = (ImageView) v.findViewById(R.id.iv_type);

            tvTime = (TextView) v.findViewById(R.id.tv_time);

            tvHeadline = (TextView) v.findViewById(R.id.tv_headline);
        }
    }

    /**
     * Sorts by created time, newest first: comparing rhs to lhs reverses the natural order. For
     * times 100 and 200, compare returns a positive value, so the 200 item comes first. Both times
     * must be non-null, or the sort throws.
     */
    class SystemAlertComparator implements Comparator<CustomNotification> {

        @Override
        public int compare(CustomNotification lhs, CustomNotification rhs) {
            return rhs.getCreatedTime().compareTo(lhs.getCreatedTime());
        }
    }
}
