/*
 * Groups mail-related constants: int codes, a page-size value and four enums that pair each
 * constant with an int, long or String value. Each enum keeps its value in a private field set by
 * its constructor and exposes it through getValue. EmailFlag, MailSendOperation and MailFolder
 * also map a raw value back to a constant: they scan values() in declaration order and return a
 * fixed default when nothing matches, so those reverse lookups never return null and never throw.
 */
package com.elvania.crm.data.constant;

public final class MailConstant {
    
    
    public enum MailBoxType {
        
        USER_BOX(1), 
        CUSTOM_BOX(2),
        CUSTOM_TAG(3);
        /**
         * Set once by the constructor and read only through getValue; MailBoxType has no reverse
         * lookup from int.
         */
        private int value;

        private MailBoxType(int value){
            
            this.value = value;
        }
        public int getValue() {
            return value;
        }

    }
    
    public enum EmailFlag {

        NONE(0),
        RED(1),
        GREEN(2),
        ORANGE(3),
        BLUE(4),
        PINK(5),
        CYAN(6),
        YELLOW(7),
        PURPLE(8),
        GRAY(9);

        private int value;

        private EmailFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the compiler-generated valueOf(String) with an int lookup: a linear scan of
         * the ten flags that returns the first whose value matches, so valueOf(4) gives BLUE,
         * while an unknown number such as 42 or -1 falls through to NONE instead of throwing.
         */
        public static EmailFlag valueOf(int value) {

            for (EmailFlag flag : EmailFlag.values()) {
                if (flag.getValue() == value) {
                    return flag;
                }
            }
            return NONE;
        }
    }
    
    
    public static final int ITEM_LONG_CLICK = 2001;
    
    public static final int ACTION_PICK_PHOTO = 1001;
    public static final int ACTION_TAKE_PHOTO = 1002;
    
    public static final int STATUS_MAIL_SEND = 1003;
    public static final int CHOOSE_EMAIL = 1004;
    public static final int CHOOSE_INNER_RECEIVER = 1005;
    public static final int CHOOSE_TOADDRESS = 1006;
    public static final int ACTION_CHOOSE_FILE = 1007;
    public static final int CHOOSE_CCADDRESS = 1008;
    public static final int CHOOSE_BCCADDRESS = 1009;
    
    public static final int ACTION_REPLY_MAIL = 2001;
    
    public static final int ACTION_MAIL_SETTING = 3001;
    public static final int ACTION_CHOOSE_EMP = 3002;
    public static final int ACTION_PREVIEW_CODE = 3003;
    public static final int ACTION_MAIL_WRITE = 3004;
    public static final int ACTION_MAIL_BOX = 3005;
    public static final int ACTION_MOVE_EMAIL = 3006;
    public static final int ACTION_PREVIEW_MOVE_EMAIL = 3006;
    public static final int ACTION_CHOOSE_MODULE = 3007;
    public static final int ACTION_MAIL_EDIT = 3008;
    public static final int ACTION_MAIL_RESEND = 3009;
    
    public static final int ACTION_LOGIN_SETTING = 4001;
    
    public static final int ACTION_SETTING_SERVER_CONFIG = 5001;
    
    
    
    public static final int ACTION_IM = 6001;
    
    public static final int ACTION_CUSTOM_FOLDER = 7001;
    public static final int ACTION_CONTACT_FOLDER = 7002;
    public static final int ACTION_CONTACT_SEARCH = 7003;
    
    public static final int CONTACTS_LIST_CONTACT = 3001;
    
    public static final int MAIL_MODULE = 1100;
    
    public static final int ACTION_ATTACH_DOWN = 8001;
    
    public static final int MAIL_LIST_DISPLAY_COUNT = 20;
    
    public enum MailSendType {
        WITH_ORIGINAL(1), 
        NOT_WITH_ORIGINAL(2);
        
        private int value;

        private MailSendType(int value){
           this.value = value; 
        }
        public int getValue() {
            return value;
        }
    }
    
    public enum MailSendOperation {
        MAIL_OPERATION_SEND("NEW.COMPOSE"), // 新建
        MAIL_OPERATION_FORWORD("FORWARD"), // 转发
        MAIL_OPERATION_REPLY("REPLY"), // 回复
        MAIL_OPERATION_REPLY_ALL("REPLY.ALL"), // 全部回复
        MAIL_OPERATION_EDIT("EDIT.DRAFT"), // 草稿编辑
        MAIL_OPERATION_RESEND(""),
        MAIL_OPERATION_SAVE_DRAFT("draft"),
        MAIL_OPERATION_REEDIT_SEND("REEDIT");
        
        private MailSendOperation(String value) {
            this.value = value;
        }
        
        private String value;
        
        public String getValue() {
            return this.value;
        }
        
        /**
         * Spelled valueof, so it sits beside the generated valueOf(String), which throws on
         * unknown names, rather than replacing it. It matches the stored strings case-sensitively,
         * so "REPLY.ALL" gives MAIL_OPERATION_REPLY_ALL, while "reply" or null matches nothing and
         * yields MAIL_OPERATION_SEND.
         */
        public static MailSendOperation valueof(String value) {
            for (MailSendOperation operation : MailSendOperation.values()) {
                if (operation.getValue().equals(value)) {
                    return operation;
                }
            }
            return MAIL_OPERATION_SEND;
        }
    }
    
    public enum MailFolder {
        INBOX(1L), 
        DRAFTS(2L), 
        OUTBOX(10L), 
        SENTBOX(3L), 
        DELBOX(4L), 
        SPAMBOX(5L), 
        USERDEFINED(9L), 
        CONTACTSBOX(11L),
        REDFLAG(-2L),
        OFFLINEBOX(0L);
        
        private long value;

        private MailFolder(long value){
           this.value = value; 
        }
        public long getValue() {
            return value;
        }
        
        /**
         * Reverse lookup by folder id. The ids are not in declaration order and include 0 and -2,
         * so it compares each constant rather than indexing. valueOf(10L) gives OUTBOX, and any id
         * not listed here, such as 42L, is reported as USERDEFINED.
         */
        public static MailFolder valueOf(long value){
            
            for (MailFolder folder : MailFolder.values()) {
                if (folder.getValue() == value) {
                    return folder;
                }
            }
            return USERDEFINED;
        }
    }
    
}
