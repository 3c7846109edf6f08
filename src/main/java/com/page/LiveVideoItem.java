package com.page;

import android.content.Context;
import android.widget.FrameLayout;

import com.easefun.polyv.cloudclass.video.PolyvCloudClassVideoView;

/**
 * The player part of the live page: the video view with the controller laid over it. Made with the
 * Activity, since the controller finishes it on back.
 */
public class LiveVideoItem extends FrameLayout {
    private PolyvCloudClassVideoView videoView;
    private LiveController controller;

    public LiveVideoItem(Context context) {
        super(context);
        videoView = new PolyvCloudClassVideoView(context);
        controller = new LiveController(context);
        controller.setVideoView(videoView);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LiveController getController() {
        return controller;
    }

    public PolyvCloudClassVideoView getVideoView() {
        return videoView;
    }

    /**
     * Takes the player views off the page. The video view itself is destroyed by its owner
     * (LiveActivity calls getVideoView().destroy() first), so it is not destroyed twice here.
     */
    public void destroy() {
        removeAllViews();
    }
}
