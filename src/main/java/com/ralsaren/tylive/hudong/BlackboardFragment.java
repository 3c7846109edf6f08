/*
 * Shows either an image or a block of text carried by a BlackboardEntity message, and closes
 * itself when the socket sends a blackboard-close command. The listener is added to the
 * ClassInSocket singleton in initView and removed in destroy, so those two must stay paired. The
 * page has no back button, and the title and timer overrides return 0 or do nothing.
 */
package com.ralsaren.tylive.hudong;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.BlackboardEntity;

/**
 * 黑板互动页：展示图片或文字
 */
public class BlackboardFragment extends ClassInFragment<BlackboardEntity> {
    public static String testUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1591273271040&di=c41fe2ce1e0f1b6956880d66a9e54c21&imgtype=0&src=http%3A%2F%2Fa3.att.welnetro.com%2F68%2F61%2F300000839764127060614318218_950.jpg";
    private ImageView blackboard_img;
    private TextView blackboard_text;

    /**
     * Only the cmd field is checked; every other command is ignored.
     */
    private BaseSocket.MessageListener listener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            // 收到黑板结束指令时关闭页面
            if (msg.cmd == ClassInSocket.BLACKBOARD_CLOSE){
                finish();
            }
        }
    };
    @Override
    protected int layoutId() {
        return R.layout.fragment_blackboard;
    }

    @Override
    protected void initView() {
        blackboard_img = findViewById(R.id.blackboard_img);
        blackboard_text = findViewById(R.id.blackboard_text);
        ClassInSocket.getInstance().addMessageListener(listener);
    }

    @Override
    protected void initData() {
        // Type 0 loads getContext() with Glide as an image; any other type shows the same field as
        // text. Each branch hides the view of the other branch.
        if (msg.getData().getType() == 0){
            blackboard_text.setVisibility(View.GONE);
            blackboard_img.setVisibility(View.VISIBLE);
            // The request is tied to this fragment, so closing it cancels a load still running.
            Glide.with(this).load(msg.getData().getContext()).into(blackboard_img);
        }else {
            blackboard_text.setVisibility(View.VISIBLE);
            blackboard_img.setVisibility(View.GONE);
            blackboard_text.setText(msg.getData().getContext());
        }
    }

    @Override
    protected boolean hasBack() {
        return false;
    }

    @Override
    protected void timerComplete() {

    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected int getTimerTotal() {
        return 0;
    }

    @Override
    protected void destroy() {
        // Removes the listener added in initView, so the singleton no longer calls finish on this
        // closed page.
        ClassInSocket.getInstance().removeListener(listener);
    }
}
