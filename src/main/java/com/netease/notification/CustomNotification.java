/*
 * Persists one system alert per row in the im_system_alert table through ORMLite, with the alert
 * kind stored as the name of a Type constant in messageType and the raw JSON payload in content.
 * getType turns the stored name back into a Type. The static getTitle takes a type name plus a
 * payload and derives display text: it parses the JSON with Gson into the class for that type,
 * then builds the title from whichever parsed object is non-null.
 */
package com.netease.notification;

import android.content.Context;
import android.text.SpannableString;

import com.sytalin.saas.icrm.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.netease.helper.CustomNotificationDaoImpl;
import com.netease.helper.CustomNotificationManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.db.DatabaseFieldChange;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DatabaseTable(daoClass = CustomNotificationDaoImpl.class, tableName = "im_system_alert")
public class CustomNotification extends DbEntity implements Cloneable {

    /**
     * Created per instance; only getType uses it, to log a stored type name that matches no
     * constant.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String USER_ID      = "userId";
    /**
     * TYPE holds "module", the old column name recorded on messageType below, not the name of the
     * current column.
     */
    public static final String TYPE         = "module";
    public static final String CREATED_TIME = "createdTime";
    public static final String CONTENT      = "content";

    @DatabaseField
    private String       dataId;
    @DatabaseField
    private Long         senderId;
    @DatabaseField
    private Long         userId;
    @DatabaseField
    private String       content;
    @DatabaseField
    @DatabaseFieldChange(oldColumnName = TYPE)
    private String       messageType;
    @DatabaseField
    private Long         createdTime;
    /**
     * A primitive, so a new instance starts unread, as false, rather than null.
     */
    @DatabaseField
    private boolean      read;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * Stores the constant's name so getType can map it back; a null type throws
     * NullPointerException.
     */
    public void setType(Type type) {
        this.messageType = type.name();
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A null name gives none, and a name with no matching constant is logged and also gives none;
     * "feedback" maps to feedback, but "Feedback" gives none because valueOf is case-sensitive.
     */
    public Type getType() {
        try {
            if (messageType != null) {
                return Type.valueOf(messageType);
            }
        } catch (IllegalArgumentException e) {
            logger.error(Utils.getStackTrace(e));
        }
        return Type.none;
    }

    /**
     * Takes any string unchecked; getType later turns names that match no constant into none.
     */
    public void setModule(String module) {
        this.messageType = module;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The switch fills at most one of the locals the if-else chain checks, and the chain reads the
     * first non-null one. An unknown or null type makes valueOf throw into the outer catch, giving
     * null; types with no case, such as feedback, user_add or dept_update, also give null.
     */
    @SuppressWarnings("unchecked")
    public static String getTitle(
            Context context, String type,
            String content) {
        String title = null;

        Alter alter = null;
        Email email = null;
        Scheduled scheduled = null;
        Examine examine = null;
        WorkReport workReport = null;
        CustomerPool customerPool = null;
        Contacter contacter = null;
        Leads leads = null;
        Opportunity opportunity = null;
        Contract contract = null;
        Schedlue schedlue = null;

        Customer customer = null;

        MicroMarketing mmkt = null;

        try {
            Gson gson = new Gson();
            switch (Type.valueOf(type)) {
                // This case and email leave every local the chain checks as null, so the title set
                // here is returned as is.
                case version_announcement:
                    title = gson.fromJson(content, Announcement.class).getAnnouncement();
                    break;
                case email:
                    // The payload may be a JSON array, in which case its last element is used; if
                    // that fails, including get(-1) on an empty array, the payload is parsed as a
                    // single Email object.
                    try {
                        List<Email> emailList = (List<Email>) gson.fromJson(content,
                                new TypeToken<List<Email>>() {
                                }.getType());
                        email = emailList.get(emailList.size() - 1);
                    } catch (Exception e) {
                        email = gson.fromJson(content, Email.class);
                    }
                    title = email.getSubject();
                    break;
                case alter:
                    alter = gson.fromJson(content, Alter.class);
                    // Each alter case sets a format template from resources as the title; the
                    // chain below fills it with the sender name.
                    title = context.getString(R.string.im_system_alert_dynamic_at_me);
                    break;
                case alter_like:
                    alter = gson.fromJson(content, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_like);
                    break;
                case alter_reply:
                    alter = gson.fromJson(content, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_reply_me);
                    break;
                case alter_comment:
                    alter = gson.fromJson(content, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_comment_me);
                    break;
                case alter_dynamic:
                    alter = gson.fromJson(content, Alter.class);
                    title = context.getString(R.string.im_system_alert_dynamic_new);
                    break;
                case scheduled:
                    scheduled = gson.fromJson(content, Scheduled.class);
                    break;
                case examine:
                    examine = gson.fromJson(content, Examine.class);
                    break;
                case workreport:
                    workReport = gson.fromJson(content, WorkReport.class);
                    break;
                case customer_pool:
                    customerPool = gson.fromJson(content, CustomerPool.class);
                    break;
                case contacter:
                    contacter = gson.fromJson(content, Contacter.class);
                    break;
                case leads:
                    leads = gson.fromJson(content, Leads.class);
                    break;
                case opportunity:
                    opportunity = gson.fromJson(content, Opportunity.class);
                    break;
                case contract:
                case contractBeforeEnddateNotify:
                case contractEnddateMoneyNotify:
                case contractRemitNotify:
                case contractBeforePlanDateNotify:
                    // All contract reminder kinds share the Contract payload and its getMsgInfo
                    // text.
                    contract = gson.fromJson(content, Contract.class);
                    break;
                case calendar:
                    schedlue = gson.fromJson(content, Schedlue.class);
                    break;
                case near_customer:
                    customer = gson.fromJson(content, Customer.class);
                    break;
                case mmkt:
                    mmkt = gson.fromJson(content, MicroMarketing.class);
                    break;
            }

            // String.format puts fromName into the template; if fromName is null, length() throws
            // after formatting and the catch returns the raw template, because title was assigned
            // before the failure.
            if (alter != null) {
                float emojiSize = context.getResources().getDimension(R.dimen.emotion_size_small);
                EmojiUtils.getExpressionString(
                        alter.getTitle(),
                        Float.valueOf(emojiSize).intValue());
                String froName = alter.getFromName();
                SpannableString ss = new SpannableString(String.format(title, froName));
                SpanUtil.setTextColor(ss, 0, froName.length(),
                        context.getResources().getColor(R.color.dark_blue));
                title = ss.toString();
            } else if (examine != null) {
                title = examine.getMsg();

            } else if (scheduled != null) {
                // Scheduled and work report titles come from the CustomNotificationManager
                // singleton rather than straight from the payload.
                title = CustomNotificationManager.getInstance().getScheduledTitle(scheduled);
            } else if (workReport != null) {
                title = CustomNotificationManager.getInstance().getWorkReportTitle(workReport);
            } else if (customerPool != null) {
                title = customerPool.getMsgInfo();
            } else if (contacter != null) {
                title = contacter.getMsgInfo();
            } else if (leads != null) {
                title = leads.getMsgInfo();
            } else if (opportunity != null) {
                title = opportunity.getMsgInfo();
            } else if (contract != null) {
                title = contract.getMsgInfo();
            } else if (schedlue != null) {
                title = "请及时处理待办事项";
            } else if (customer != null) {
                // The customer count is concatenated into fixed text, so getNum() of 3 yields the
                // phrase with 3 in it.
                title = "您附近还有" + customer.getNum() + "家客户可去拜访";
            } else if (mmkt != null) {
                title = mmkt.getMsgphone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public Object clone() {
        CustomNotification clone = null;
        try {
            clone = (CustomNotification) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public String toString() {
        return "CustomNotification{" +
                "dataId='" + dataId + '\'' +
                ", senderId=" + senderId +
                ", userId=" + userId +
                ", content='" + content + '\'' +
                ", messageType='" + messageType + '\'' +
                ", createdTime=" + createdTime +
                ", read=" + read +
                '}';
    }

    /**
     * Codes are not unique: the five alter kinds share 70001, and 70018 to 70020 each belong to
     * both a user_ kind and a contract reminder kind. Storage and getTitle go by name(), so these
     * codes never decide which constant is read there.
     */
    public enum Type {
        none(0),

        email(70000),

        alter(70001), alter_reply(70001), alter_dynamic(70001), alter_like(70001), alter_comment(
                70001),

        scheduled(70002),

        examine(70003),

        workreport(70004),

        customer_pool(70005),

        contacter(70006),

        leads(70007),

        opportunity(70008),

        contract(70009),

        feedback(70010),

        calendar(70011),

        near_customer(70012),

        version_announcement(70013),

        user_add(70014),

        user_enabled(70018),
        user_disabled(70019),
        user_update(70020),

        dept_update(70015),
        dept_add(70016),
        dept_remove(70017),
        contractBeforeEnddateNotify(70018),
        contractEnddateMoneyNotify(70019),
        contractRemitNotify(70020),
        contractBeforePlanDateNotify(70021),

        mmkt(70022),
        workreportTips(70023),

        ;

        public int value;

        private Type(int value) {
            this.value = value;
        }
    }
}
