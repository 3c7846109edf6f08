/*
 * Provides a landscape control overlay shown while the user is on a call. Back finishes the
 * hosting Activity, refresh defers to the subclass, and chat toggles the chat panel. Hang-up ends
 * the call through ClassInSocket and, if the host Activity implements LiveHomeInterface, through
 * the host too. Every click first calls show, so touching any control or the top and bottom bars
 * keeps the overlay up for another SHOW_TIME ms.
 */
package com.ralsaren.tylive.player.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.ClassInSocket;

public abstract class BaseRtcController extends FrameLayout implements View.OnClickListener {
    protected static final int SHOW_TIME = 5000;
    private LinearLayout ll_top;
    private LinearLayout ll_bottom;
    private ImageView iv_back;
    private ImageView iv_video_refresh;
    private ImageView switch_chat;
    private TextView tv_title;
    private LinearLayout hang_up;
    private TextView tip_text;
    private Activity context;

    public BaseRtcController(Context context) {
        this(context, null);
    }

    public BaseRtcController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRtcController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be looked up before listeners are attached to them.
        initView();
        setListener();
    }

    protected void initView() {
        // Requires an Activity context; any other context makes this cast throw during
        // construction.
        context = (Activity) getContext();
        View.inflate(context, R.layout.rtc_controller_land, this);
        ll_top = findViewById(R.id.ll_top);
        ll_bottom = findViewById(R.id.ll_bottom);
        iv_back = findViewById(R.id.iv_back);
        iv_video_refresh = findViewById(R.id.iv_video_refresh);
        switch_chat = findViewById(R.id.switch_chat);
        tv_title = findViewById(R.id.tv_title);
        hang_up = findViewById(R.id.hang_up);
    }

    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_video_refresh.setOnClickListener(this);
        switch_chat.setOnClickListener(this);
        hang_up.setOnClickListener(this);
        ll_top.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Runs before dispatch, so every click, including one on the bars, restarts the hide
        // timer.
        show();
        if (id == R.id.iv_back) {
            context.finish();
        } else if (id == R.id.iv_video_refresh) {
            refresh();
        } else if (id == R.id.switch_chat) {
            switchChat();
        } else if (id == R.id.hang_up) {
            hangUp();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Cancelling the pending hideTask makes repeated show calls extend visibility rather than
        // hide early. With no handler the view is not attached yet.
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
     * hang up
     */
    protected void hangUp() {
        //send hang up message
        ClassInSocket.getInstance().hangUp();
        // The server is told first, then the host tears down its call UI.
        if (context instanceof LiveHomeInterface) {
            ((LiveHomeInterface) context).hangUp();
        }
    }

    protected abstract void refresh();


}
