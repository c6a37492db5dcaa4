/*
 * Persists one phone call between the logged-in user and another number through ORMLite, and
 * resolves a display name for the other party from attached lead, customer or contact info.
 * isCallOut decides the call's direction once by comparing the user's own mobile with the callee
 * number. Each of the three name getters uses that direction to pick which number to match, then
 * caches any name it finds in its persisted field. The three info objects, the direction cache,
 * comeFrom and calleeName carry no @DatabaseField, so they live only in memory. equals, hashCode
 * and toString read the fields directly, so their results depend on what earlier getter calls have
 * cached.
 */
package com.elvania.crm.data.model.call;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.call.CallRecordDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;

/**
 * Maps the class to the call_record table and has ORMLite build CallRecordDaoImpl as its DAO.
 */
@DatabaseTable(tableName = "call_record", daoClass = CallRecordDaoImpl.class)
public class CallRecord extends DbEntity {
    /**
     * Status values. The status field is a free String, and nothing in this class checks it
     * against these values.
     */
    public static final String      MISSED        = "MISSED";
    public static final String      CONNECT       = "CONNECT";
    public static final String      CALL          = "CALL";

    /**
     * Each of these strings equals the name of an annotated field, and ORMLite uses field names as
     * column names by default, so the constants can name columns in queries. Renaming a field
     * without its constant breaks that pairing.
     */
    public static final String      CUSTOMER_ID   = "customerId";

    public static final String      RECORD_ID     = "recordId";

    public static final String      LAST_CALL_TIME     = "lastCallTime";

    public static final String      LINKER_ID     = "linkerId";

    public static final String      USER_ID       = "userId";

    public static final String      LEAD_ID       = "leadId";

    public static final String      CUSTOMER_NAME = "customerName";

    public static final String      CONTACT_NAME  = "contactName";
    
    public static final String      STATUS  = "status";
    
    public static final String      CALLEE_BBR  = "calleeNbr";
    
    public static final String      CALLER_BBR  = "callerNbr";
    
    public static final String      CREATED_DATE  = "createdDate";
    
    public static final int         LEAD          = 1;
    public static final int         CONTACT       = 2;
    public static final int         CUSTOMER      = 3;

    @DatabaseField
    private String                  calleeNbr;

    @DatabaseField
    private String                  callerNbr;

    @DatabaseField
    private long                    createdDate;

    @DatabaseField
    private long                    customerId;

    @DatabaseField
    private long                    recordId;

    @DatabaseField
    private long                    lastCallTime;

    @DatabaseField
    private long                    linkerId;

    /**
     * Filled from DataUtils.getUserId() when the object is built. getUserId asks again whenever
     * the stored value is 0 or less.
     */
    @DatabaseField
    private long                    userId = DataUtils.getUserId();

    @DatabaseField
    private long                    leadId;

    /**
     * Not annotated, so it is not stored. Callers must set it before the name getters can match
     * against it; the same holds for customerInfo and linkerInfo.
     */
    private LeadInfo                leadInfo;

    private CustomerInfo            customerInfo;

    private LinkerInfo              linkerInfo;

    @DatabaseField
    private String                  customerName;

    @DatabaseField
    private String                  contactName;

    @DatabaseField
    private String                  leadName;

    @DatabaseField
    private String                  status;

    /**
     * Cache for isCallOut. null means the direction is not yet known.
     */
    private Boolean                 isCallOut;

    /**
     * Stays -1 until setComeFrom is called.
     */
    private int                     comeFrom      = -1;

    private String                  calleeName;

    public CallRecord() {
        super();
    }

    public String getCalleeNbr() {
        return calleeNbr;
    }

    public void setCalleeNbr(String calleeNbr) {
        this.calleeNbr = calleeNbr;
    }

    public String getCallerNbr() {
        return callerNbr;
    }

    public void setCallerNbr(String callerNbr) {
        this.callerNbr = callerNbr;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public long getLinkerId() {
        return linkerId;
    }

    public void setLinkerId(long linkerId) {
        this.linkerId = linkerId;
    }

    /**
     * Refills the id lazily: if it was 0 or negative when the object was built, this call fetches
     * it again and stores it. As a result, equals and hashCode can give different results before
     * and after this call.
     */
    public long getUserId() {
        if (userId <= 0) {
            userId = DataUtils.getUserId();
        }
        return userId;
    }

    public long getLeadId() {
        return leadId;
    }

    public void setLeadId(long leadId) {
        this.leadId = leadId;
    }

    public LeadInfo getLeadInfo() {
        return leadInfo;
    }

    public void setLeadInfo(LeadInfo leadInfo) {
        this.leadInfo = leadInfo;
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    public LinkerInfo getLinkerInfo() {
        return linkerInfo;
    }

    public void setLinkerInfo(LinkerInfo linkerInfo) {
        this.linkerInfo = linkerInfo;
    }

    /**
     * Unlike getCustomerName, this returns the attached customer's name without any number check,
     * and returns "" when no customer info is set.
     */
    public String getOnlyCustomerName() {
        return getCustomerInfo() != null ? getCustomerInfo().getName() : "";
    }

    /**
     * When no name is stored and customer info is attached, takes the other party's number (the
     * callee if the call is outgoing, the caller otherwise). It copies the customer's name only if
     * that number equals the customer's tel exactly. An empty tel becomes "", which never matches
     * a non-empty number. For example, an outgoing call with calleeNbr "555" and tel "555" stores
     * the name, but tel "555 " does not match, because nothing is trimmed here. Once stored, the
     * name is returned without rechecking.
     */
    public String getCustomerName() {
        if (!StringUtils.hasLength(customerName) && customerInfo != null) {
            String calleeNbr;
            if (isCallOut()) {
                calleeNbr = getCalleeNbr();
            } else {
                calleeNbr = getCallerNbr();
            }

            if (StringUtils.hasLength(calleeNbr)
                    && calleeNbr.contentEquals(StringUtils.hasLength(getCustomerInfo().getTel()) ? getCustomerInfo().getTel() : "")) {
                customerName = customerInfo.getName();
            }
        }
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Follows the same pattern as getCustomerName, but the number may match either the contact's
     * mobile or tel. Neither side is trimmed.
     */
    public String getContactName() {
        if (!StringUtils.hasLength(contactName) && linkerInfo != null) {
            String calleeNbr;
            if (isCallOut()) {
                calleeNbr = getCalleeNbr();
            } else {
                calleeNbr = getCallerNbr();
            }
            if (StringUtils.hasLength(calleeNbr)
                    && (calleeNbr.contentEquals(StringUtils.hasLength(getLinkerInfo().getMobile()) ? getLinkerInfo().getMobile() : "") || calleeNbr
                            .contentEquals(StringUtils.hasLength(getLinkerInfo().getTel()) ? getLinkerInfo().getTel() : ""))) {
                contactName = linkerInfo.getName();
            }
        }
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Follows the same pattern against the lead's company tel, mobile and tel, but here both the
     * call's number and the lead's numbers are trimmed first, so " 555" matches "555 ". A number
     * made only of spaces trims to "" and then matches nothing.
     */
    public String getLeadName() {
        if (!StringUtils.hasLength(leadName) && leadInfo != null) {
            String calleeNbr;
            if (isCallOut()) {
                calleeNbr = getCalleeNbr();
            } else {
                calleeNbr = getCallerNbr();
            }
            if (StringUtils.hasLength(calleeNbr)) {
                calleeNbr = calleeNbr.trim();
            }
            if (StringUtils.hasLength(calleeNbr)
                    && (calleeNbr.contentEquals(StringUtils.hasLength(getLeadInfo().getCompTel()) ? getLeadInfo().getCompTel().trim() : "")
                            || calleeNbr.contentEquals(StringUtils.hasLength(getLeadInfo().getMobile()) ? getLeadInfo().getMobile().trim() : "") || (calleeNbr
                            .contentEquals(StringUtils.hasLength(getLeadInfo().getTel()) ? getLeadInfo().getTel().trim() : "")))) {
                leadName = leadInfo.getName();
            }
        }
        return leadName;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // 判断是被叫还是主叫
    public boolean isCallOut() {

        // Resolves the direction only once. If the user's own mobile equals calleeNbr, the user
        // was the one called, so the cache becomes false; any other calleeNbr, including null,
        // gives true. Changing calleeNbr afterwards does not update the cache.
        if (isCallOut == null) {
            UserDetail user = MainApplication.getInstance().getPreferces().getUserDetail();
            // Without a logged-in user or a stored mobile, the cache stays null, so the lookup is
            // tried again on the next call.
            if (user != null) {
                String userMobile = user.getMobile();
                if (StringUtils.hasLength(userMobile)) {
                    if (userMobile.equals(calleeNbr)) {
                        isCallOut = false;
                    } else {
                        isCallOut = true;
                    }
                }
            }

        }

        // A direction that has not been resolved is treated as outgoing.
        return isCallOut == null || isCallOut;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    /**
     * Compares every field declared in this class, including the in-memory info objects and the
     * isCallOut cache. A record whose direction was resolved is therefore unequal to an otherwise
     * identical one where it was not. super.equals is not called, and the getClass check means a
     * subclass instance never equals a plain CallRecord.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallRecord that = (CallRecord) o;

        if (createdDate != that.createdDate) return false;
        if (customerId != that.customerId) return false;
        if (recordId != that.recordId) return false;
        if (lastCallTime != that.lastCallTime) return false;
        if (linkerId != that.linkerId) return false;
        if (userId != that.userId) return false;
        if (leadId != that.leadId) return false;
        if (comeFrom != that.comeFrom) return false;
        if (calleeNbr != null ? !calleeNbr.equals(that.calleeNbr) : that.calleeNbr != null) return false;
        if (callerNbr != null ? !callerNbr.equals(that.callerNbr) : that.callerNbr != null) return false;
        if (leadInfo != null ? !leadInfo.equals(that.leadInfo) : that.leadInfo != null) return false;
        if (customerInfo != null ? !customerInfo.equals(that.customerInfo) : that.customerInfo != null) return false;
        if (linkerInfo != null ? !linkerInfo.equals(that.linkerInfo) : that.linkerInfo != null) return false;
        if (customerName != null ? !customerName.equals(that.customerName) : that.customerName != null) return false;
        if (contactName != null ? !contactName.equals(that.contactName) : that.contactName != null) return false;
        if (leadName != null ? !leadName.equals(that.leadName) : that.leadName != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (isCallOut != null ? !isCallOut.equals(that.isCallOut) : that.isCallOut != null) return false;
        return calleeName != null ? calleeName.equals(that.calleeName) : that.calleeName == null;

    }

    /**
     * Uses the same fields as equals, so equal records give equal hashes. Each long is folded to
     * an int by xoring its high half into its low half: for example, createdDate 0x100000002
     * becomes 0x100000003, which casts to 3.
     */
    @Override
    public int hashCode() {
        int result = calleeNbr != null ? calleeNbr.hashCode() : 0;
        result = 31 * result + (callerNbr != null ? callerNbr.hashCode() : 0);
        result = 31 * result + (int) (createdDate ^ (createdDate >>> 32));
        result = 31 * result + (int) (customerId ^ (customerId >>> 32));
        result = 31 * result + (int) (recordId ^ (recordId >>> 32));
        result = 31 * result + (int) (lastCallTime ^ (lastCallTime >>> 32));
        result = 31 * result + (int) (linkerId ^ (linkerId >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (leadId ^ (leadId >>> 32));
        result = 31 * result + (leadInfo != null ? leadInfo.hashCode() : 0);
        result = 31 * result + (customerInfo != null ? customerInfo.hashCode() : 0);
        result = 31 * result + (linkerInfo != null ? linkerInfo.hashCode() : 0);
        result = 31 * result + (customerName != null ? customerName.hashCode() : 0);
        result = 31 * result + (contactName != null ? contactName.hashCode() : 0);
        result = 31 * result + (leadName != null ? leadName.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (isCallOut != null ? isCallOut.hashCode() : 0);
        result = 31 * result + comeFrom;
        result = 31 * result + (calleeName != null ? calleeName.hashCode() : 0);
        return result;
    }

    /**
     * Reads the fields, not the getters, so names that have not yet been derived show as null.
     */
    @Override
    public String toString() {
        return "CallRecord{" + "calleeNbr='" + calleeNbr + '\'' + ", callerNbr='" + callerNbr + '\'' + ", createdDate=" + createdDate + ", customerId="
                + customerId + ", recordId=" + recordId + ", lastCallTime=" + lastCallTime + ", linkerId=" + linkerId + ", userId=" + userId + ", leadId="
                + leadId + ", leadInfo=" + leadInfo + ", customerInfo=" + customerInfo + ", linkerInfo=" + linkerInfo + ", customerName='" + customerName
                + '\'' + ", contactName='" + contactName + '\'' + ", leadName='" + leadName + '\'' + ", status='" + status + '\'' + ", isCallOut=" + isCallOut
                + ", comeFrom=" + comeFrom + ", calleeName='" + calleeName + '\'' + '}';
    }
}
