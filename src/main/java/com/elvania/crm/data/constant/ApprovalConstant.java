package com.elvania.crm.data.constant;

/**
 * Constants of the approval module: document states, the operations on a document, the document
 * lists, flow node states and pass standards.
 */
public final class ApprovalConstant {

    private ApprovalConstant() {
    }

    /**
     * Operations an approver or handler may take on a document (the detail page's buttons).
     */
    public enum OperateStatusEnum {
        PASS(1, "同意"),
        BACK(2, "退回"),
        VETO(3, "否决"),
        TURN(4, "转交"),
        MODIFY(5, "改批"),
        HANDLING(6, "开始办理"),
        HANDLED(7, "办理完成"),
        CONFIRM(8, "确认");

        private int value;
        private String description;

        private OperateStatusEnum(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * States of an approval document.
     */
    public enum ApproveDocumentStateEnum {
        DRAFT(0, "草稿"),
        APPROVING(1, "审批中"),
        PASS(2, "已通过"),
        VETO(3, "已否决"),
        MODIFY(4, "待修改"),
        HANDLING(5, "办理中"),
        FINISH(6, "已完成");

        private int value;
        private String description;

        private ApproveDocumentStateEnum(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Lookup by value; an unknown value maps to APPROVING, never to null.
         */
        public static ApproveDocumentStateEnum valueOf(int value) {
            for (ApproveDocumentStateEnum state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return APPROVING;
        }
    }

    /**
     * The lists of "my" documents: those to handle, to approve, and those applied for.
     */
    public enum MyDocumentClassifyEnum {
        NOT_HANDLE(1, "待办理"),
        HANDLING(2, "办理中"),
        FINISH(3, "已办理"),
        NOT_APPROVE(4, "待审批"),
        APPROVED(5, "已审批"),
        APPLY_WAIT(6, "审批中"),
        APPLY_AGENT(7, "办理中"),
        APPLY_FINISH(8, "已完成"),
        APPLY_VETO(9, "已否决");

        private int value;
        private String description;

        private MyDocumentClassifyEnum(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * States of a node of the approval flow.
     */
    public enum FlowNodeStateEnum {
        WAIT(0, "待审批"),
        APPROVING(1, "审批中"),
        PASS(2, "已通过"),
        BACK(3, "已退回"),
        VETO(4, "已否决");

        private int value;
        private String description;

        private FlowNodeStateEnum(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public static String getDescriptionByValue(int value) {
            for (FlowNodeStateEnum state : values()) {
                if (state.value == value) {
                    return state.description;
                }
            }
            return "";
        }
    }

    /**
     * How a node with several approvers passes.
     */
    public enum ApproveStandardEnum {
        ALL(1, "全部通过"),
        ANY(2, "一人通过即可");

        private int value;
        private String description;

        private ApproveStandardEnum(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public static String getDescriptionByValue(int value) {
            for (ApproveStandardEnum standard : values()) {
                if (standard.value == value) {
                    return standard.description;
                }
            }
            return "";
        }
    }
}
