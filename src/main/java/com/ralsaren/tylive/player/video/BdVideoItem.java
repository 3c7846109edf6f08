package com.ralsaren.tylive.player.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsaren.tylive.player.controller.BdLiveController;
import com.ralsaren.tylive.player.view.BDCloudVideoView;

/**
 * The live video with its controller on top and a notice for "no stream". Must be made with the
 * Activity, which the controller needs.
 */
public class BdVideoItem extends FrameLayout {

    public BdLiveController controller;
    public LiveError liveError;
    private BDCloudVideoView videoView;
    private boolean destroyed;

    public BdVideoItem(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new BDCloudVideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        liveError = new LiveError(context);
        addView(liveError, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controller = new BdLiveController(context);
        controller.setVideo(videoView);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        controller.show();
        // The controller hides itself after a while; a tap on the video brings it back.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.getVisibility() == VISIBLE) {
                    controller.hide();
                } else {
                    controller.show();
                }
            }
        });
    }

    /**
     * Plays the stream at url.
     */
    public void setPath(String url) {
        liveError.setVisibility(GONE);
        controller.currentUrl = url;
        controller.start();
    }

    public void onRestart() {
        if (!destroyed) {
            controller.show();
        }
    }

    /**
     * Stops the stream; the controller's refresh plays it again.
     */
    public void onStop() {
        videoView.stopPlayback();
    }

    /**
     * Releases the player. A second call does nothing.
     */
    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        controller.release();
    }

    /**
     * Notice shown over the video while there is no stream.
     */
    public class LiveError extends TextView {

        public LiveError(Context context) {
            super(context);
            setTextColor(Color.WHITE);
            setText("暂无直播，请稍候~");
            setVisibility(GONE);
        }

        /**
         * No stream: stops the player, forgets the url so refresh does not replay it, and shows
         * the notice.
         */
        public void streamNot() {
            videoView.stopPlayback();
            controller.currentUrl = null;
            setVisibility(VISIBLE);
        }
    }
}
