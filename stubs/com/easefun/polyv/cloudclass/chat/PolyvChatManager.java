// Stand-in for the chat SDK's chat manager (com.easefun.polyv): an in-process chat room of one
// viewer. login reports the connect status to the listeners, and each sent message comes back to
// the message listeners as event "SPEAK"; nothing leaves the device.
package com.easefun.polyv.cloudclass.chat;

import java.util.ArrayList;
import java.util.List;

public class PolyvChatManager {
    public static final int STATUS_LOGINING = 1;
    public static final int STATUS_LOGINSUCCESS = 2;
    public static final int STATUS_DISCONNECT = 3;
    public static final String EVENT_SPEAK = "SPEAK";

    private static PolyvChatManager instance;
    private final List<PolyvConnectStatusListener> statusListeners = new ArrayList<>();
    private final List<PolyvNewMessageListener2> messageListeners = new ArrayList<>();
    private String accountId;
    private String nick;
    private boolean loggedIn;

    public static PolyvChatManager getInstance() {
        if (instance == null) {
            instance = new PolyvChatManager();
        }
        return instance;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void addConnectStatusListener(PolyvConnectStatusListener listener) {
        statusListeners.add(listener);
    }

    public void addNewMessageListener(PolyvNewMessageListener2 listener) {
        messageListeners.add(listener);
    }

    /** Joins the channel's chat room as userId with that nick; the listeners hear it at once. */
    public void login(String userId, String channelId, String nick) {
        this.nick = nick;
        reportStatus(STATUS_LOGINING, null);
        if (userId == null || channelId == null) {
            reportStatus(STATUS_DISCONNECT, new IllegalArgumentException("no user or channel"));
            return;
        }
        loggedIn = true;
        reportStatus(STATUS_LOGINSUCCESS, null);
    }

    /** Sends a chat message; returns false when not logged in. */
    public boolean sendChatMessage(String content) {
        if (!loggedIn) {
            return false;
        }
        for (PolyvNewMessageListener2 listener : new ArrayList<>(messageListeners)) {
            listener.onNewMessage(content, EVENT_SPEAK, nick != null ? nick : accountId);
        }
        return true;
    }

    /** Leaves the room, drops every listener and the shared instance. */
    public void destroy() {
        if (loggedIn) {
            loggedIn = false;
            reportStatus(STATUS_DISCONNECT, null);
        }
        for (PolyvNewMessageListener2 listener : new ArrayList<>(messageListeners)) {
            listener.onDestroy();
        }
        statusListeners.clear();
        messageListeners.clear();
        instance = null;
    }

    private void reportStatus(int status, Throwable throwable) {
        for (PolyvConnectStatusListener listener : new ArrayList<>(statusListeners)) {
            listener.onConnectStatusChange(status, throwable);
        }
    }
}
