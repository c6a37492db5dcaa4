/*
 * Carries the full detail of one approval document. It holds the header fields (code, name,
 * display name, creation time, state, remark, attention flag) and a list of operation statuses. It
 * also holds the linked business record, the template and template flow ids, the filled form
 * items, the flow nodes, cc users and attachments. The agenter's name, state text and colour come
 * as plain strings. All fields are read-only here.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.data.constant.ApprovalConstant.OperateStatusEnum;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.form.FormTemplateItem;
import java.io.Serializable;
import java.util.List;

public class DocumentDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an unset id reads as 0; code, by contrast, is a nullable Long.
     */
    private long id;
    private Long code;
    private String name;
    private String displayName;
    private String createOn;
    private int state;
    private String remark;
    /**
     * Held as an int, not a boolean; this class does not limit which values it takes.
     */
    private int isAttention;
    private List<OperateStatusEnum> operateStatus;
    /**
     * relBusinessType and relBusinessId together point at a related business record; both are
     * primitives, so an absent link reads as 0 and 0.
     */
    private int relBusinessType;
    private long relBusinessId;
    private long templateId;
    private long templateFlowId;
    /**
     * Reuses the form template item model, so the document's fields share the structure used for
     * form templates.
     */
    private List<FormTemplateItem> aprvDocumentItems;
    /**
     * Two levels of lists of nodes, and each node can nest its own children, so the flow is a list
     * of lists of trees.
     */
    private List<List<AprvFlowNodeItemsBean>> aprvFlowNodeItems;
    private List<CcUsersBean> aprvCcs;
    private List<ContentFile> attachmentFiles;
    /**
     * Agenter data is flattened into three strings here, while Flow and AprvFlowNodeItemsBean hold
     * an AgenterBean.
     */
    private String agenterName;
    private String agenterStateDesc;
    private String agenterColorRgb;

    public long getId() {
        return id;
    }

    public Long getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCreateOn() {
        return createOn;
    }

    public int getState() {
        return state;
    }

    public String getRemark() {
        return remark;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public List<OperateStatusEnum> getOperateStatus() {
        return operateStatus;
    }

    public int getRelBusinessType() {
        return relBusinessType;
    }

    public long getRelBusinessId() {
        return relBusinessId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public long getTemplateFlowId() {
        return templateFlowId;
    }

    public List<FormTemplateItem> getAprvDocumentItems() {
        return aprvDocumentItems;
    }

    public List<List<AprvFlowNodeItemsBean>> getAprvFlowNodeItems() {
        return aprvFlowNodeItems;
    }

    public List<CcUsersBean> getAprvCcs() {
        return aprvCcs;
    }

    public List<ContentFile> getAttachmentFiles() {
        return attachmentFiles;
    }

    public String getAgenterName() {
        return agenterName;
    }

    public String getAgenterStateDesc() {
        return agenterStateDesc;
    }

    public String getAgenterColorRgb() {
        return agenterColorRgb;
    }
}
