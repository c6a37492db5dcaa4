/*
 * Converts custom NIM message JSON into FileUploaded attachments with Gson, and converts
 * FileUploaded back into JSON.
 */
package com.netease.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;

/**
 * 自定义附件解析器示例（实现MsgAttachmentParser接口）
 *
 *         功能：用于解析json格式的自定义消息内容，返回附件实例
 *
 */
public class FileAttachmentParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        return new Gson().fromJson(json, FileUploaded.class);
    }

    /**
     * Produces the same JSON shape that parse reads back, so the two calls round-trip a
     * FileUploaded.
     */
    public static String paserData(FileUploaded fileUploaded) {
        return new Gson().toJson(fileUploaded);
    }
}
