/*
 * Provides a landscape control overlay for a live player whose video view has type T. It inflates
 * the controls, routes every click through onClick by view id, and hides itself SHOW_TIME ms after
 * each show. Hand-up requests go to ClassInSocket and, when the hosting Activity implements
 * LiveHomeInterface, to that Activity too. The raise button's selected state records whether
 * hand-up is allowed; canLianMai sets it and onClick reads it. Subclasses supply refresh, start
 * and release for the view passed to setVideo.
 */
package com.ralsaren.tylive.player.controller;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.ClassInSocket;

public abstract class BaseLiveController<T> extends FrameLayout implements View.OnClickListener {
    /**
     * Milliseconds the overlay stays visible after show.
     */
    protected static final int SHOW_TIME = 5000;
    private LinearLayout ll_top;
    private LinearLayout ll_bottom;
    private ImageView iv_back;
    private ImageView iv_video_refresh;
    private ImageView switch_chat;
    private TextView tv_title;
    private LinearLayout ll_rtc;
    private LinearLayout hang_up;
    private Activity context;
    /**
     * Stream address that subclasses use when starting or refreshing playback.
     */
    public String currentUrl;
    protected T videoView;

    public BaseLiveController(Context context) {
        this(context, null);
    }

    public BaseLiveController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run before setListener because the listeners attach to the views it looks
        // up. Both run during construction, before any subclass fields are initialized.
        initView();
        setListener();
    }

    protected void initView() {
        // The controller must be created with an Activity context; any other context makes this
        // cast throw ClassCastException.
        context = (Activity) getContext();
        View.inflate(context, R.layout.live_controller_land_second, this);
        ll_top = findViewById(R.id.ll_top);
        ll_bottom = findViewById(R.id.ll_bottom);
        iv_back = findViewById(R.id.iv_back);
        iv_video_refresh = findViewById(R.id.iv_video_refresh);
        switch_chat = findViewById(R.id.switch_chat);
        tv_title = findViewById(R.id.tv_title);
        ll_rtc = findViewById(R.id.ll_rtc);
        hang_up = findViewById(R.id.hang_up);
    }

    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_video_refresh.setOnClickListener(this);
        switch_chat.setOnClickListener(this);
        ll_rtc.setOnClickListener(this);

        // Clicks on the top and bottom bars match no branch in onClick, so they are only consumed.
        ll_top.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
        hang_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_back) {
            context.finish();
        } else if (id == R.id.iv_video_refresh) {
            // Spins the refresh icon once over 500 ms while the subclass reloads.
            ObjectAnimator oa = ObjectAnimator.ofFloat(iv_video_refresh, "rotation", 0f, 360f);
            oa.setDuration(500);
            oa.start();
            refresh();
        } else if (id == R.id.switch_chat) {
            switchChat();
        } else if (id == R.id.ll_rtc) {
            // Selected means canLianMai last allowed hand-up; otherwise a toast says it is not
            // available yet.
            if (ll_rtc.isSelected()) {
                lianMai();
            } else {
                ToastUtils.showShort("暂不可连麦");
            }
        } else if (id == R.id.hang_up) {
            // Restores the raise button locally before telling the server and the host Activity
            // that the request was withdrawn.
            handUpCancel();
            //send hand up cancel message
            ClassInSocket.getInstance().handUpCancel();
            if (context instanceof LiveHomeInterface) {
                ((LiveHomeInterface) context).lianMaiHide();
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Without a handler the view is not attached yet, so there is nothing to cancel. Removing
        // the old hideTask makes each show restart the full five-second timer instead of hiding
        // early.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideTask);
        }
        postDelayed(hideTask, SHOW_TIME);
    }

    /**
     * hide controller
     */
    public void hide() {
        setVisibility(GONE);
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private double netSpeed() {
        long nowTotalRxBytes = TrafficStats.getTotalRxBytes();
        return nowTotalRxBytes * 1000L / 2000.0;
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Chat OPEN or CLOSE
     */
    protected void switchChat() {
        if (context instanceof LiveHomeInterface) {
            ((LiveHomeInterface) context).chatOpenOrClose();
        }
        // The icon toggles even when the host does not implement LiveHomeInterface.
        switch_chat.setSelected(!switch_chat.isSelected());
    }

    /**
     * hand up
     */
    protected void lianMai() {
        // The host's permission check can stop the request. A host without LiveHomeInterface skips
        // the check and goes straight to the socket.
        if (context instanceof LiveHomeInterface && !((LiveHomeInterface) context).permissionsDialog()) {
            return;
        }
        if (context instanceof LiveHomeInterface) {
            ((LiveHomeInterface) context).lianMaiLoading();
        }
        ClassInSocket.getInstance().handUp();
        // Swaps the raise button for the hang-up button until handUpCancel or canLianMai(false)
        // swaps them back.
        hang_up.setVisibility(VISIBLE);
        ll_rtc.setVisibility(GONE);
    }

    /**
     * hand up Cancel
     */
    public void handUpCancel() {
        hang_up.setVisibility(GONE);
        ll_rtc.setVisibility(VISIBLE);
    }

    /**
     * @param can whether hand up is allowed
     */
    public void canLianMai(boolean can) {
        // Withdrawing permission also ends any visible pending request by restoring the raise
        // button.
        if (!can) {
            hang_up.setVisibility(GONE);
            ll_rtc.setVisibility(VISIBLE);
        }
        // Only a real change updates the state and brings up the overlay. Example: with the button
        // unselected, canLianMai(true) selects it and calls show; a second canLianMai(true) does
        // nothing.
        if (can != ll_rtc.isSelected()) {
            ll_rtc.setSelected(can);
            show();
        }
    }

    /**
     * @param videoView videoView
     */
    public void setVideo(T videoView) {
        // Must be called before refresh, start or release, which use videoView directly.
        this.videoView = videoView;
    }

    public abstract void refresh();

    public abstract void release();

    public abstract void start();
}
