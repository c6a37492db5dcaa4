package com.netease.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Posted on EventBus while the file of an IM message uploads or downloads; the message's FileUploaded
 * attachment holds the state and progress.
 */
public class FileLoadEvent {
    private final IMMessage msg;

    public FileLoadEvent(IMMessage msg) {
        this.msg = msg;
    }

    public IMMessage getMsg() {
        return msg;
    }
}
