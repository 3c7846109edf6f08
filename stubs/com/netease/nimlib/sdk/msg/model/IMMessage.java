// Stand-in for the IM SDK's message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.Map;

/**
 * A class built with a public constructor here, whereas in the SDK IMMessage is an interface and
 * messages come from MessageBuilder.
 */
public class IMMessage {
    private final String sessionId;
    private final MsgTypeEnum msgType;
    private final String content;
    private final MsgAttachment attachment;
    private final long time;
    private String fromAccount;
    private String fromNick;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;

    public IMMessage(String sessionId, MsgTypeEnum msgType, String content, MsgAttachment attachment, long time) {
        this.sessionId = sessionId;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.time = time;
    }

    /** Sets the sender: the service does it on send, the host for messages of other members. */
    public void setFrom(String account, String nick) {
        fromAccount = account;
        fromNick = nick;
    }

    public String getSessionId() {
        return sessionId;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }
}
