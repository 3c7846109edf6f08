// Stand-in for the RTC SDK's video renderer: a plain SurfaceView, usable from layouts.
package com.baidu.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class RTCVideoView extends SurfaceView {

    public RTCVideoView(Context context) {
        super(context);
    }

    public RTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
