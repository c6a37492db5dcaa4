/*
 * Form field types, each pairing an integer code with a Chinese display name. Three static lookups
 * turn a display name or a code back into a constant or a name. Each scans values() in declaration
 * order, returns the first match and falls back to other (code -1) when nothing matches.
 */
package com.elvania.crm.data.model.form;

public class FormConstant {


    public enum FormFieldTypeEnum {
        label(0, "标签"), number(1, "数字"), text(2, "文本"),
        textarea(3, "文本域"), date(4, "日期"), dateTime(5, "日期时间"),
        combbox(6, "单选"), time(7, "时间"), select_field(8, "单选框"),
        checkbox_field(9, "复选框"), select_dep(10, "选择部门"), pro_city(11, "省份和城市"),
        city(12, "城市"), dxje_field(13, "大写金额"), search_employee(14, "搜索员工"),
        time_view(15, "时间区间"), money_input(16, "金额输入"), select_customer(17, "选择相关客户"),
        select_contact(18, "选择相关联系人"), select_contract(19, "选择相关合同"), select_oppo(20, "选择相关商机"),
        /**
         * Codes do not follow declaration order (applyer 80, apply_dep 81, apply_date 82); lookups
         * go by value, so order only matters if two codes were ever equal.
         */
        select_leads(21, "选择相关销售线索"), applyer(80, "申请人"), apply_date(82, "申请日期"), apply_dep(81, "申请部门"),
        file(100, "附件"), other(-1, "其他");;


        private String name;
        private int value;

        private FormFieldTypeEnum(int value, String name) {
            this.name = name;
            this.value = value;
        }

        /**
         * Matches the Chinese display name, not the constant name: "文本" gives text, while "text"
         * gives other.
         */
        public static FormFieldTypeEnum getInstance(String name) {
            if (name == null) {
                return other;
            }
            for (FormFieldTypeEnum e : FormFieldTypeEnum.values()) {
                if (name.equals(e.getName())) {
                    return e;
                }
            }
            return other;
        }

        /**
         * An unknown code such as 99 yields other's name, "其他", never null.
         */
        public static String getNameByValue(int value) {
            for (FormFieldTypeEnum e : FormFieldTypeEnum.values()) {
                if (value == e.getValue()) {
                    return e.getName();
                }
            }
            return other.getName();
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String); that one still throws on an unknown name,
         * whereas this one returns other for an unknown code.
         */
        public static FormFieldTypeEnum valueOf(int value) {
            for (FormFieldTypeEnum e : FormFieldTypeEnum.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return other;
        }
    }
}
