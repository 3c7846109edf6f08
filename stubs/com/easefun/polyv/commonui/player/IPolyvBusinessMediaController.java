// Stand-in for the UI module's media controller interface (com.easefun.polyv): the player-facing
// methods com.page.LiveController overrides. V is the video view, H the helper type.
package com.easefun.polyv.commonui.player;

import android.view.View;
import android.widget.MediaController;

public interface IPolyvBusinessMediaController<V, H> {
    void onLongBuffering(String code);

    void setAnchorView(View view);

    void addHelper(H helper);

    void showOnce(View view);

    void setViewBitRate(String liveAppKey, int streamId);

    void onPrepared(V videoView);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void release();

    void destroy();
}
