/*
 * Drives a BDCloudVideoView from the live overlay, replaying currentUrl on start and on refresh.
 */
package com.ralsaren.tylive.player.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.blankj.utilcode.util.ToastUtils;
import com.ralsaren.tylive.player.view.BDCloudVideoView;

public class BdLiveController extends BaseLiveController<BDCloudVideoView> {

    public BdLiveController(Context context) {
        this(context, null);
    }

    public BdLiveController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdLiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void refresh() {
        // With no URL, a toast reports there is no video. Otherwise playback stops, the render is
        // reset and the same URL starts again.
        if (currentUrl == null) {
            ToastUtils.showShort("暂无视频");
        } else {
            videoView.stopPlayback();
            videoView.reSetRender();
            videoView.setVideoPath(currentUrl);
            videoView.start();
        }
    }

    @Override
    public void start() {
        // Unlike refresh, there is no null check here, so currentUrl and videoView must be set
        // first.
        videoView.setVideoPath(currentUrl);
        videoView.start();
    }

    @Override
    public void release() {
        videoView.stopPlayback();
        videoView.release();
    }
}
