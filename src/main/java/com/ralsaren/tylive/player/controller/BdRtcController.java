/*
 * Uses the call overlay unchanged. Refresh does nothing, so tapping the refresh icon only keeps
 * the overlay visible for another SHOW_TIME ms.
 */
package com.ralsaren.tylive.player.controller;

import android.content.Context;
import android.util.AttributeSet;

public class BdRtcController extends BaseRtcController {
    public BdRtcController(Context context) {
        this(context, null);
    }

    public BdRtcController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdRtcController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void refresh() {

    }
}
