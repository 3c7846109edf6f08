/*
 * Host callback that lets the player controls toggle the chat panel.
 */
package com.page;

import android.view.View;

public interface LiveHomeInterface {
    void switchChat(View chatView);
}
