// Stand-in for the UI module's media controller base (com.easefun.polyv): a FrameLayout holding the
// fields its subclass com.page.LiveController uses; the constructor calls initialView().
package com.easefun.polyv.commonui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.easefun.polyv.businesssdk.model.video.PolyvBitrateVO;
import com.easefun.polyv.businesssdk.model.video.PolyvLiveLinesVO;

import java.util.List;

public abstract class PolyvCommonMediacontroller<T extends View> extends FrameLayout {
    protected Activity context;
    protected View rootView;
    protected View videoControllerLand;
    protected PolyvBitrateVO polyvLiveBitrateVO;
    /** Position of the playing definition in polyvLiveBitrateVO, -1 while unknown. */
    protected int currentBitratePos = -1;
    protected boolean showPPTSubView;
    /** The video view this controller drives, handed over with setVideoView. */
    protected T polyvVideoView;

    public PolyvCommonMediacontroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialView();
    }

    /** Builds the controller's views; called once from the constructor. */
    protected abstract void initialView();

    public void setVideoView(T videoView) {
        polyvVideoView = videoView;
    }

    public void initialConfig(ViewGroup anchor) {
    }

    public void initialBitrate(PolyvBitrateVO bitrate) {
        polyvLiveBitrateVO = bitrate;
    }

    public void initialLines(List<PolyvLiveLinesVO> lines) {
    }

    public void changeToLandscape() {
    }

    public void changeToPortrait() {
    }

    public void show() {
        (videoControllerLand != null ? videoControllerLand : this).setVisibility(VISIBLE);
    }

    public void hide() {
        (videoControllerLand != null ? videoControllerLand : this).setVisibility(INVISIBLE);
    }

    public void onClick(View v) {
    }
}
