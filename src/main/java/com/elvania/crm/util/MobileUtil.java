/*
 * Turns user actions in the CRM modules into Umeng analytics events: editing a field, opening a
 * related-info entry and using a filter. Each of the three public entry points picks a per-module
 * helper by comparing the module argument against Common.Module values. The edit and related-info
 * entry points compare the int value, and the filter entry point compares the name. Each helper
 * maps a field name or relatedId to an event id with a module prefix and reports it through
 * MobclickAgent.onEvent, using the application context from MainApplication. No state is kept, so
 * calls can come in any order.
 */
package com.elvania.crm.util;

import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.storage.MainApplication;

/**
 * Every method is static. A call reports zero or one event, except customer related-info id 13,
 * which reports two.
 */
public class MobileUtil {

    /**
     * 点击编辑
     *
     * @param name
     * @param module
     */
    public static void mobileClickEdit(String name, int module) {
        // The int values are compared in the order TRAIL, CUSTOMER, CONTACT, opportunity. A module
        // equal to none of these four reports nothing and raises no error.
        if (Common.Module.TRAIL.getValue() == module) {
            mobileClickTrailEdit(name);
        } else if (Common.Module.CUSTOMER.getValue() == module) {
            mobileClickCustomerEdit(name);
        } else if (Common.Module.CONTACT.getValue() == module) {
            mobileClickContactEdit(name);
        } else if (Common.Module.opportunity.getValue() == module) {
            mobileClickOppoEdit(name);
        }

    }

    /**
     * 点击线索编辑
     *
     * @param name
     */
    public static void mobileClickTrailEdit(String name) {
        // Stays empty when no case matches. Every id set here starts with o_, which keeps edit
        // events apart from the p_ filter events of the same module.
        String event = "";
        // A String switch throws NullPointerException when name is null. Matching is exact and
        // case-sensitive, so "Name" falls through to default.
        switch (name) {
        case "name":
            event = "o_name";
            break;
        case "compTel":
            event = "o_Company_telephone";
            break;
        case "compName":
            event = "o_Corporate_name";
            break;
        case "mobile":
            event = "o_Mobile_phone";
            break;
        case "compFax":
            event = "o_Company_fax";
            break;
        case "status":
            event = "o_Follow_up_status";
            break;
        case "source":
            event = "o_Source_of_clues";
            break;
        case "deptName":
            event = "o_Subordinate_department";
            break;
        case "tel":
            event = "o_Telephone";
            break;
        case "remarks":
            event = "o_Remarks";
            break;
        case "tagId":
            event = "o_Label";
            break;
        case "region":
            event = "o_region";
            break;
        case "gender":
            event = "o_Gender";
            break;
        case "address":
            event = "o_address";
            break;
        case "qq":
            event = "o_qq";
            break;
        case "wechat":
            event = "o_wechat";
            break;
        default:
            break;
        }
        // The onEvent call runs only when StringUtils.hasLength accepts event, so an unmatched
        // field name sends nothing. The context comes from the MainApplication singleton rather
        // than from the caller.
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击客户编辑
     *
     * @param name
     */
    public static void mobileClickCustomerEdit(String name) {
        // Keys mix camelCase and underscore field names. Two of them, business_type and
        // accountCode, are sent under an id without the t_ prefix.
        String event = "";
        switch (name) {
        case "name":
            event = "t_Customer_name";
            break;
        case "business_type":
            event = "business_type";
            break;
        case "deptId":
            event = "t_Subordinate_department";
            break;
        case "rating":
            event = "t_Customer_level";
            break;
        case "fstatus":
            event = "t_Customer_status";
            break;
        case "industry":
            event = "t_Customer_industry";
            break;
        case "tel":
            event = "t_Fixed_line";
            break;
        case "source":
            event = "t_Customer_source";
            break;
        case "description":
            event = "t_Customer_description";
            break;
        case "remarks":
            event = "t_Customer_notes";
            break;
        case "accountName":
            event = "t_Bank_account";
            break;
        case "customerType":
            event = "t_Customer_type";
            break;
        case "addr":
            event = "t_Contact_address";
            break;
        case "accountCode":
            event = "accountCode";
            break;
        default:
            break;
        }
        // Same guard as the other helpers: an empty event is never passed to onEvent.
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击联系编辑
     *
     * @param name
     */
    public static void mobileClickContactEdit(String name) {
        // Only six contact fields are tracked, under the x_ prefix. For example, "email" sends
        // x_mail, while "fax" sends x_Fax.
        String event = "";
        switch (name) {
        case "name":
            event = "x_name";
            break;
        case "email":
            event = "x_mail";
            break;
        case "mobile":
            event = "x_Telephone";
            break;
        case "gender":
            event = "x_Gender";
            break;
        case "fax":
            event = "x_Fax";
            break;
        case "qq":
            event = "x_qq";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击商机编辑
     *
     * @param name
     */
    public static void mobileClickOppoEdit(String name) {
        // Opportunity edit ids use the ac_ prefix. For example, "winRate" sends ac_Win_rate, and
        // an unlisted field such as "stageId" sends nothing.
        String event = "";
        switch (name) {
        case "name":
            event = "ac_Business_name";
            break;
        case "contactName":
            event = "ac_Contacts";
            break;
        case "salesAmount":
            event = "ac_sales_amount";
            break;
        case "finishDate":
            event = "ac_Date_of_knot";
            break;
        case "remark":
            event = "ac_Remarks";
            break;
        case "deptName":
            event = "ac_Subordinate_department";
            break;
        case "winRate":
            event = "ac_Win_rate";
            break;
        case "updatedBy":
            event = "ac_Modified_person";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击关联Info
     *
     * @param relatedId
     * @param module
     */
    public static void mobileClickRelatedinfo(int relatedId, int module) {
        // Unlike mobileClickEdit, this dispatcher also routes CONTRACT. Every helper it reaches is
        // private, so related-info events go through this method only.
        if (Common.Module.TRAIL.getValue() == module) {
            mobileClickRelatedifoTrail(relatedId);
        } else if (Common.Module.CUSTOMER.getValue() == module) {
            mobileClickRelatedifoCustomer(relatedId);
        } else if (Common.Module.CONTACT.getValue() == module) {
            mobileClickRelatedifoContact(relatedId);
        } else if (Common.Module.opportunity.getValue() == module) {
            mobileClickRelatedifoOpportunity(relatedId);
        } else if (Common.Module.CONTRACT.getValue() == module) {
            mobileClickRelatedifoContract(relatedId);
        }

    }

    /**
     * 点击线索关联Info
     *
     * @param relatedId
     */
    private static void mobileClickRelatedifoTrail(int relatedId) {
        // relatedId is an int key, and for this module only 11 and 14 report. For example, 14
        // gives n_Call_record and 12 gives nothing.
        String event = "";
        switch (relatedId) {
        case 11:
            event = "n_task";
            break;
        case 14:
            event = "n_Call_record";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击客户关联Info
     *
     * @param relatedId
     */
    private static void mobileClickRelatedifoCustomer(int relatedId) {
        // The same relatedId maps to different ids per module: 14 gives s_Call_record here but
        // w_Call_record for contacts.
        String event = "";
        switch (relatedId) {
        case 10:
            event = "s_Contacts";
            break;
        case 13:
            event = "s_File";
            // For relatedId 13, ah_Fail is sent right away. The break then reaches the shared
            // guard, which also sends s_File, so one call records both events in that order.
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), "ah_Fail");
            break;
        case 14:
            event = "s_Call_record";
            break;
        case 18:
            event = "s_Business_opportunity";
            break;
        case 19:
            event = "s_Sales_team";
            break;
        case 21:
            event = "s_contract";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击联系关联Info
     *
     * @param relatedId
     */
    private static void mobileClickRelatedifoContact(int relatedId) {
        // Contact related-info keys 13, 14 and 18 send w_ events. Any other id is ignored.
        String event = "";
        switch (relatedId) {
        case 13:
            event = "w_File";
            break;
        case 14:
            event = "w_Call_record";
            break;
        case 18:
            event = "w_Business_opportunity";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击商机关联Info
     *
     * @param relatedId
     */
    private static void mobileClickRelatedifoOpportunity(int relatedId) {
        // Opportunity related-info ids use the ab_ prefix and accept 13, 16, 17 and 19.
        String event = "";
        switch (relatedId) {
        case 13:
            event = "ab_Fail";
            break;
        case 16:
            event = "ab_product";
            break;
        case 17:
            event = "ab_Competitor";
            break;
        case 19:
            event = "ab_Team_members";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击合同关联Info
     *
     * @param relatedId
     */
    private static void mobileClickRelatedifoContract(int relatedId) {
        // Only relatedId 19 is tracked for contracts. Every other id leaves event empty.
        String event = "";
        switch (relatedId) {
        case 19:
            event = "af_Team_members";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击筛选
     *
     * @param module
     * @param name
     */
    public static void mobileClickFilter(String module, String name) {
        // Here module is a name string compared with equals against each module's getName(), and
        // WORK_REPORT is covered as well.
        if (Common.Module.TRAIL.getName().equals(module)) {
            mobileFileterTrail(name);
        } else if (Common.Module.CUSTOMER.getName().equals(module)) {
            mobileFileterCustomer(name);
        } else if (Common.Module.CONTACT.getName().equals(module)) {
            mobileFileterContact(name);
        } else if (Common.Module.opportunity.getName().equals(module)) {
            mobileFileterOpportunity(name);
        } else if (Common.Module.CONTRACT.getName().equals(module)) {
            mobileFileterContract(name);
        } else if (Common.Module.WORK_REPORT.getName().equals(module)) {
            mobileFileterWorkReoprt(name);
        }

    }

    /**
     * 点击线索筛选
     *
     * @param name
     */
    private static void mobileFileterTrail(String name) {
        // Besides field names, the filter helpers accept the non-field keys more, reset, sure and
        // search. For example, "sure" sends p_Determine.
        String event = "";
        switch (name) {
        case "name":
            event = "p_name";
            break;
        case "mobile":
            event = "p_Mobile_phone";
            break;
        case "tel":
            event = "p_Telephone";
            break;
        case "compTel":
            event = "p_Company_telephone";
            break;
        case "compName":
            event = "p_Corporate_name";
            break;
        case "job":
            event = "p_Company_fax";
            break;
        case "compFax":
            event = "p_position";
            break;
        case "status":
            event = "p_Follow_up_status";
            break;
        case "source":
            event = "p_Source_of_clues";
            break;
        case "more":
            event = "p_more";
            break;
        case "reset":
            event = "p_Reset";
            break;
        case "sure":
            event = "p_Determine";
            break;
        case "search":
            event = "p_Search_list";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击客户筛选
     *
     * @param name
     */
    private static void mobileFileterCustomer(String name) {
        // Customer filter ids use the r_ prefix. The keys cust_pool and district are filter-only
        // and do not appear in the customer edit mapping.
        String event = "";
        switch (name) {
        case "name":
            event = "r_Customer_name";
            break;
        case "cust_pool":
            event = "r_Customer_pool";
            break;
        case "district":
            event = "r_region";
            break;
        case "industry":
            event = "r_Customer_industry";
            break;
        case "source":
            event = "r_Customer_source";
            break;
        case "cstName":
            event = "r_Cooperation_state";
            break;
        case "customerType":
            event = "r_Customer_type";
            break;
        case "rating":
            event = "r_Customer_level";
            break;
        case "tagId":
            event = "r_Label";
            break;
        case "more":
            event = "r_More";
            break;
        case "addr":
            event = "r_Contact_address";
            break;
        case "reset":
            event = "r_Reset";
            break;
        case "sure":
            event = "r_Determine";
            break;
        case "search":
            event = "r_Search_list";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击联系筛选
     *
     * @param name
     */
    private static void mobileFileterContact(String name) {
        // The contact filter has no "search" case, so that key sends nothing for contacts.
        String event = "";
        switch (name) {
        case "name":
            event = "v_name";
            break;
        case "cust_id":
            event = "v_Corporate_name";
            break;
        case "mobile":
            event = "v_Telephone";
            break;
        case "email":
            event = "v_mail";
            break;
        case "more":
            event = "v_More";
            break;
        case "reset":
            event = "v_Reset";
            break;
        case "sure":
            event = "v_Determine";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击商机筛选
     *
     * @param name
     */
    private static void mobileFileterOpportunity(String name) {
        // Opportunity filter keys name the id fields (custId, stageId, oppoTypeId, oppoSourceId),
        // each sending an aa_ event.
        String event = "";
        switch (name) {
        case "name":
            event = "aa_Business_name";
            break;
        case "custId":
            event = "aa_Customer_name";
            break;
        case "salesAmount":
            event = "aa_sales_amount";
            break;
        case "stageId":
            event = "aa_Sales_stage";
            break;
        case "oppoTypeId":
            event = "aa_Business_opportunity_type";
            break;
        case "oppoSourceId":
            event = "aa_Business_opportunities";
            break;
        case "more":
            event = "aa_More";
            break;
        case "reset":
            event = "aa_Reset";
            break;
        case "sure":
            event = "aa_Determine";
            break;
        case "search":
            event = "aa_search";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击合同筛选
     *
     * @param name
     */
    private static void mobileFileterContract(String name) {
        // Contract filter ids use the ae_ prefix, and this is the only contract mapping apart from
        // related-info id 19.
        String event = "";
        switch (name) {
        case "subject":
            event = "ae_theme";
            break;
        case "customName":
            event = "ae_Customer_name";
            break;
        case "total":
            event = "ae_Total_amount";
            break;
        case "deptName":
            event = "ae_Subordinate_department";
            break;
        case "type":
            event = "ae_type_of_contract";
            break;
        case "status":
            event = "ae_Contract_status";
            break;
        case "more":
            event = "ae_More";
            break;
        case "reset":
            event = "ae_Reset";
            break;
        case "sure":
            event = "ae_Determine";
            break;
        case "search":
            event = "ae_search";
            break;
        default:
            break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

    /**
     * 点击工作报告筛选
     *
     * @param name
     */
    private static void mobileFileterWorkReoprt(String name) {
        // The work-report filter accepts three fields plus reset and sure. It has no "more" or
        // "search" case.
        String event = "";
        switch (name) {
        case "type":
            event = "aq_Report_type";
            break;
        case "reportDate":
            event = "aq_Report_time";
            break;
        case "reporter":
            event = "aq_submitter";
            break;
        case "reset":
            event = "aq_Reset";
            break;
        case "sure":
            event = "aq_Determine";
            break;
        default:
            break;
        }
        // An empty event here means an unmatched name, and nothing is reported.
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(MainApplication.getInstance().getContext(), event);
        }
    }

}
