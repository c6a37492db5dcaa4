package com.elvania.crm.data.constant;

import com.sytalin.saas.icrm.R;

/**
 * Constants and enums shared by the whole app: the app's folders and database name, the result
 * codes of the server envelope, the business modules and the custom field types.
 */
public final class Common {

    /** Name of the SharedPreferences file (and of the app's folders). */
    public static final String APP_NAME = "icrm";

    /** Folder under the external storage for images. */
    public static final String APP_IMAGE_DIR = APP_NAME + "/image";

    /** Folder under the external storage for other files. */
    public static final String APP_FILE_DIR = APP_NAME + "/file";

    public static final String DATABASE_NAME = APP_NAME + ".db";

    private Common() {
    }

    public static String getAppName() {
        return APP_NAME;
    }

    /**
     * Result codes of the server's envelope (Result.resultCode).
     */
    public enum HttpStatusCode {
        SUCCESS_OK(200),
        SESSION_ERROR(401),
        CLIENT_ERROR_FORBIDDEN(403),
        URL_NOT_FOUND(404),
        LOGIN_USER_NOT_FOUND(410),
        LOGIN_FORBIDDEN(501),
        OTHER(-1);

        private int value;

        private HttpStatusCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Lookup by code; an unknown code maps to OTHER, never to null.
         */
        public static HttpStatusCode valueOf(int value) {
            for (HttpStatusCode code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return OTHER;
        }
    }

    /**
     * Business modules: a numeric value (intent extras) and a name (the server's module name).
     */
    public enum Module {
        CUSTOMER(1, "Customer"),
        CONTACT(2, "Contact"),
        CONTRACT(3, "Contract"),
        TRAIL(4, "Leads"),
        opportunity(5, "Opportunity"),
        CALENDAR(6, "Calendar"),
        SCHEDULED(7, "Scheduled"),
        APPROVAL(8, "Approval"),
        ADDRESSBOOK(9, "AddressBook"),
        CUSTEMP(10, "CustEmp"),
        CUSTOMER_HIGHSEA(11, "Customer_Highsea"),
        DYNAMIC(12, "Dynamic"),
        IM(13, "IM"),
        MARKET_ACT(14, "MarketAct"),
        WORK_REPORT(15, "WorkReport");

        private int value;
        private String name;

        private Module(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Lookup by value; null when no module has it.
         */
        public static Module valueOf(int value) {
            for (Module module : values()) {
                if (module.value == value) {
                    return module;
                }
            }
            return null;
        }
    }

    /**
     * Module names as the server and the per-module preferences know them.
     */
    public enum ModuleName {
        LEADS("Leads"),
        CUSTOMER("Customer"),
        CONTACT("Contact"),
        MAIL("Mail"),
        WORK_REPORT("WorkReport"),
        SIGNIN("Signin"),
        ANALYSIS("Analysis"),
        CONTRACT("Contract"),
        OPPORTUNITY("Opportunity"),
        APPROVAL("Approval"),
        TASK("Task"),
        MARKET_ACT("MarketAct"),
        CUSTOMER_POOL("CustomerPool"),
        CUSTOMER_NEAR("CustomerNear");

        private String value;

        private ModuleName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Types of a custom form field (the field's ftype).
     */
    public enum CustomItemType {
        TEXT("text"),
        TEXTAREA("textarea"),
        NUMBER("number"),
        PHONE("phone"),
        COMBOBOX("combobox"),
        CHECKBOX("checkbox"),
        AUTOCOMPLETE("autocomplete"),
        LINKAGE("linkage"),
        DATE("date"),
        TIME("time"),
        DT("dt"),
        FDATE("fdate"),
        FTIME("ftime"),
        FDT("fdt");

        private String value;

        private CustomItemType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Business item types (the group type of a dynamic, the type of a related item).
     */
    public enum ItemTypeEnum {
        Customer(1, "客户"),
        Contact(2, "联系人"),
        Leads(3, "线索"),
        Opportunity(4, "商机"),
        Contract(5, "合同"),
        Workreport(6, "工作报告"),
        Dynamic(7, "动态"),
        market_act(8, "市场活动"),
        Scheduled(9, "任务");

        private int value;
        private String text;

        private ItemTypeEnum(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        /**
         * Lookup by value; null when no type has it.
         */
        public static ItemTypeEnum getItemType(int value) {
            for (ItemTypeEnum type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** How much an image is compressed before upload. */
    public enum ImageCompressibility {
        ORIGINAL, STANDARD
    }

    /** The tenant's resources shown on the tenant page (also request codes). */
    public enum TenantInfoType {
        CallTime(1),
        UserCount(2),
        Storage(3),
        EdmSend(4);

        private int value;

        private TenantInfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RequestProtocolType {
        HTTP("http", 80),
        HTTPS("https", 443);

        private String protocol;
        private int port;

        private RequestProtocolType(String protocol, int port) {
            this.protocol = protocol;
            this.port = port;
        }

        public String getProtocol() {
            return protocol;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * Operations on an approval step: the text and the status image shown for each.
     */
    public enum OperateType {
        SUBMIT(1, "提交"),
        PASS(2, "同意"),
        BACK(3, "退回"),
        VETO(4, "否决"),
        TURN(5, "转交"),
        HANDLE(6, "经办"),
        CONFIRM(7, "确认");

        private int value;
        private String text;

        private OperateType(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public static String getTextByValue(int value) {
            for (OperateType type : values()) {
                if (type.value == value) {
                    return type.text;
                }
            }
            return null;
        }

        public static int getDrawableResByValue(int value) {
            return R.drawable.approval_line_gray;
        }
    }

    /** Kinds of a local notification that opens the main screen. */
    public enum NotifyType {
        task(1),
        other(0);

        private int value;

        private NotifyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NotifyType valueAt(int value) {
            for (NotifyType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return other;
        }
    }

    public enum PaymentType {
        Alipay
    }
}
