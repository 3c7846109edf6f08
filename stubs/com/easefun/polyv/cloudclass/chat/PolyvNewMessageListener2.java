// Stand-in for the chat SDK's new message listener (com.easefun.polyv): each chat event as its
// text, its event name and its sender's nick.
package com.easefun.polyv.cloudclass.chat;

public interface PolyvNewMessageListener2 {
    void onNewMessage(String message, String event, String nick);

    /** Called when the chat manager is destroyed. */
    void onDestroy();
}
