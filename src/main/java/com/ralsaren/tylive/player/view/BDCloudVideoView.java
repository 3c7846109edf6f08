package com.ralsaren.tylive.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The live player view, on the framework's VideoView. After release it plays nothing more, so a
 * late refresh of its controller does no harm.
 */
public class BDCloudVideoView extends VideoView {

    private boolean released;

    public BDCloudVideoView(Context context) {
        super(context);
    }

    public BDCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoPath(String path) {
        if (!released && path != null) {
            super.setVideoPath(path);
        }
    }

    @Override
    public void start() {
        if (!released) {
            super.start();
        }
    }

    /**
     * Gives the video a new surface, so the next stream does not show the last frame of the old
     * one.
     */
    public void reSetRender() {
        if (!released) {
            setVisibility(GONE);
            setVisibility(VISIBLE);
        }
    }

    public void release() {
        released = true;
        stopPlayback();
    }
}
