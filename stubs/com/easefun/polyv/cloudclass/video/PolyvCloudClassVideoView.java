// Stand-in for the player SDK's video view (com.easefun.polyv): a FrameLayout that "plays" what
// playByMode gives it and shows its state as text; no real stream is decoded.
package com.easefun.polyv.cloudclass.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easefun.polyv.businesssdk.model.video.PolyvCloudClassVideoParams;

public class PolyvCloudClassVideoView extends FrameLayout {
    private final TextView stateView;
    private PolyvCloudClassVideoParams params;
    private ModelVO model;
    private boolean playing;

    public PolyvCloudClassVideoView(Context context) {
        this(context, null);
    }

    public PolyvCloudClassVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts playing the channel of these params; each call starts a new session. */
    public void playByMode(PolyvCloudClassVideoParams params, int playMode) {
        this.params = params;
        model = new ModelVO(params.getChannelId() + "-" + System.currentTimeMillis());
        playing = true;
        showState();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Resumes what playByMode gave; does nothing before that. */
    public void start() {
        playing = params != null;
        showState();
    }

    public void pause() {
        playing = false;
        showState();
    }

    public void destroy() {
        playing = false;
        params = null;
        model = null;
        showState();
    }

    /** The model of what plays, null until playByMode. */
    public ModelVO getModleVO() {
        return model;
    }

    private void showState() {
        stateView.setText(params == null ? "" : (playing ? "playing " : "paused ") + params.getChannelId());
    }

    public static class ModelVO {
        private final String channelSessionId;

        ModelVO(String channelSessionId) {
            this.channelSessionId = channelSessionId;
        }

        public String getChannelSessionId() {
            return channelSessionId;
        }
    }
}
