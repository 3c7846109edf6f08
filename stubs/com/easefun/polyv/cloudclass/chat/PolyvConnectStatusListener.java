// Stand-in for the chat SDK's connect status listener (com.easefun.polyv); status values are the
// STATUS_* constants of PolyvChatManager.
package com.easefun.polyv.cloudclass.chat;

import androidx.annotation.Nullable;

public interface PolyvConnectStatusListener {
    void onConnectStatusChange(int status, @Nullable Throwable throwable);
}
