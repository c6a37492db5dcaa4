package com.netease.notification;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A chat message as the CRM server keeps the history of a group (act_im_group_get_history_message).
 * The content of an image, file or voice message is FileUploaded JSON; that of a mixed message a JSON
 * list of MixedMessage.
 */
@DatabaseTable(tableName = "im_messages")
public class Messages implements Serializable {

    public enum Type {
        text, image, file, voice, mixed
    }

    @DatabaseField(id = true)
    private String msgId;
    @DatabaseField
    private String msgType;
    @DatabaseField
    private String content;
    @DatabaseField
    private Long senderId;
    @DatabaseField
    private Long createdTime;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public Long getSenderId() {
        return senderId;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    /** One part of a mixed message: a text (value) or an image (src). */
    public static class MixedMessage implements Serializable {
        private String type;
        private String value;
        private String src;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getSrc() {
            return src;
        }
    }
}
