// Stand-in for the WebRTC network monitor: there is no network state to watch here.
package org.webrtc;

import android.content.Context;

public class NetworkMonitor {

    public static void init(Context context) {
    }
}
