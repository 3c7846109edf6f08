// Stand-in for the demo module's chat fragment base (com.easefun.polyv): only the two events
// com.page.LiveActivity posts for the chat panel are held here.
package com.easefun.polyv.cloudclassdemo.watch.chat;

import androidx.fragment.app.Fragment;

public abstract class PolyvChatBaseFragment extends Fragment {

    /** A change of the chat connection, posted on PolyvSingleRelayBus. */
    public static class ConnectStatus {
        public final int status;
        public final Throwable throwable;

        public ConnectStatus(int status, Throwable throwable) {
            this.status = status;
            this.throwable = throwable;
        }
    }

    /** One chat event, posted on PolyvRxBus. */
    public static class EventMessage {
        public final String message;
        public final String event;
        public final String nick;

        public EventMessage(String message, String event, String nick) {
            this.message = message;
            this.event = event;
            this.nick = nick;
        }
    }
}
