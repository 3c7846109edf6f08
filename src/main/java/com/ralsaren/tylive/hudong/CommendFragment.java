/*
 * Plays queued reward (commend) messages one at a time as on-screen animations. Each message goes
 * either to a centred celebration for the viewing student or class, or to a banner that slides
 * across for someone else. initData posts the first animation so it runs after layout, when view
 * sizes are known. Each animation's end callback calls tryConsumeCommend, which moves the next
 * queued entity into msg or finishes the fragment once the queue is empty.
 */
package com.ralsaren.tylive.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.CommendEntity;

import java.util.ArrayList;
import java.util.List;

public class CommendFragment extends ClassInFragment<CommendEntity> {
    private TextView tv_title, tv_content, tv_commend_score, tv_commend_from;
    private RelativeLayout commend_other_bg;
    private LinearLayout commend_text_bg;
    private RelativeLayout commend_me_container;
    private ImageView commend_good;
    private ImageView commend_img1;
    private ImageView commend_img2;
    /**
     * Pending messages waiting behind the one in msg; addCommend appends and tryConsumeCommend
     * takes from index 0, so they play first in, first out.
     */
    private List<CommendEntity> commendList = new ArrayList<>();
    @Override
    protected int layoutId() {
        return R.layout.fragment_commend;
    }

    @Override
    protected void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        commend_other_bg = findViewById(R.id.commend_other_bg);
        commend_me_container = findViewById(R.id.commend_me_container);
        // Hidden until commendMeAnimator shows it, so only the banner area is visible before a
        // personal reward plays.
        commend_me_container.setVisibility(View.INVISIBLE);
        commend_text_bg = findViewById(R.id.commend_text_bg);
        tv_commend_score = findViewById(R.id.tv_commend_score);
        tv_commend_from = findViewById(R.id.tv_commend_from);
        commend_img1 = findViewById(R.id.commend_img1);
        commend_img2 = findViewById(R.id.commend_img2);
        commend_good = findViewById(R.id.commend_good);
    }

    @Override
    protected void initData() {
        // Posting defers the first animation until the views are laid out; both animators read
        // getWidth and getHeight, which would still be 0 if called directly here.
        commend_other_bg.post(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        });
    }

    /**
     * Only queues the message; it is played after the current animation ends and tryConsumeCommend
     * reaches it.
     */
    public void addCommend(CommendEntity msg){
        commendList.add(msg);
    }

    /**
     * Called from both animation end callbacks, so every finished animation either starts the next
     * message or closes the fragment.
     */
    private void tryConsumeCommend(){
        if(commendList.isEmpty()){
            finish();
        }else{
            msg = commendList.remove(0);
            startAnimator();
        }
    }

    /**
     * Chooses the personal layout when the message's class id or student id matches the current
     * user's, and otherwise the banner naming the other class or student.
     */
    private void startAnimator(){
        CommendEntity.DataBean data = msg.getData();
        // 108: reward for a whole class, 109: reward for a single student
        if(msg.getCmd() == ClassInSocket.COMMEND_SPEAKER){
            if(data.getClassId() == TylivePlugin.Companion.getClassId()){
                tv_commend_score.setText("奖励班级同学每人" + msg.getData().getIntegral() + "积分");
                tv_commend_from.setText("（来自主讲老师的奖励）");
                commendMeAnimator();
            }else{
                tv_title.setText(msg.getData().getClassName());
                tv_content.setText("获得班级每人+" + msg.getData().getIntegral() + "积分奖励");
                commendOtherAnimator();
            }
        }else if(msg.getCmd() == ClassInSocket.COMMEND_TEACHER){
            if(data.getStudentId() == TylivePlugin.Companion.getStudentId()){
                tv_commend_score.setText("恭喜获得个人" + msg.getData().getIntegral()+ "积分奖励");
                tv_commend_from.setText("（来自主班老师的奖励）");
                commendMeAnimator();
            }else{
                tv_title.setText(msg.getData().getStudentName());
                tv_content.setText("获得主班老师" + msg.getData().getIntegral() + "积分奖励");
                commendOtherAnimator();
            }
        }

    }

    private void commendOtherAnimator(){
        // Sizes are read at call time, so each run uses the current layout.
        int commendOtherBgWidth = commend_other_bg.getWidth();
        int parentWidth = ((RelativeLayout)commend_other_bg.getParent()).getWidth();
        // All three animators start together; their start delays make them run in sequence over 7
        // seconds. With a banner 300 wide in a 1080-wide parent, translationX goes 0 to -300 in
        // 0–1 s, -300 to -1080 in 1–6 s, and -1080 to -1380 in 6–7 s.
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(commend_other_bg, "translationX", 0, -commendOtherBgWidth);
        startAnimator.setDuration(1000);
        ObjectAnimator irisAnimator = ObjectAnimator.ofFloat(commend_other_bg, "translationX", -commendOtherBgWidth, -parentWidth);
        irisAnimator.setDuration(5000);
        irisAnimator.setStartDelay(1000);
        ObjectAnimator endAnimator = ObjectAnimator.ofFloat(commend_other_bg, "translationX", -parentWidth, -commendOtherBgWidth - parentWidth);
        endAnimator.setDuration(1000);
        endAnimator.setStartDelay(6000);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Resets the offset so the next banner starts from the same position.
                commend_other_bg.setTranslationX(0);
                tryConsumeCommend();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.play(endAnimator).with(irisAnimator).with(startAnimator);
        set.start();
    }

    private void commendMeAnimator(){
        commend_me_container.setVisibility(View.VISIBLE);

        commend_img1.setVisibility(View.INVISIBLE);
        commend_img2.setVisibility(View.INVISIBLE);

        // Both images were just made invisible; any display of them happens in scaleQ and scale.
        AnimatorSet q1Animator = scaleQ(commend_img1, 1000);
        AnimatorSet q2Animator = scale(commend_img2, 600, 0.3f, 1);
        // After commend_img2 grows from 0.3 to 1 over 600 ms, this squeezes it horizontally to 0.3
        // and back between 600 and 1000 ms.
        ObjectAnimator q2DisplayOne = ObjectAnimator.ofFloat(commend_img2, "scaleX", 1, 0.3f, 1);
        q2DisplayOne.setDuration(400);
        q2DisplayOne.setStartDelay(600);

        int hH = commend_good.getHeight();
        // Starts the icon one full height above its place and transparent, matching good1's and
        // good2's starting values so nothing jumps before they run.
        commend_good.setTranslationY(-hH);
        commend_good.setAlpha(0);
        ObjectAnimator good1 = ObjectAnimator.ofFloat(commend_good, "translationY", -hH,  0);
        good1.setDuration(600);
        ObjectAnimator good2 = ObjectAnimator.ofFloat(commend_good, "alpha", 0,  1);
        good2.setDuration(600);

        int htH = commend_text_bg.getHeight();
        // Integer division: with a height of 200 the text starts 50 px higher and settles at 0
        // between 700 and 1000 ms while fading in.
        commend_text_bg.setTranslationY(-htH/4);
        commend_text_bg.setAlpha(0);
        ObjectAnimator t1 = ObjectAnimator.ofFloat(commend_text_bg, "translationY", -htH/4,  0);
        t1.setDuration(300);
        t1.setStartDelay(700);
        ObjectAnimator t2 = ObjectAnimator.ofFloat(commend_text_bg, "alpha", 0,  1);
        t2.setDuration(300);
        t2.setStartDelay(700);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Keeps the finished celebration on screen for 3 more seconds before hiding it and
                // moving to the next message.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commend_me_container.setVisibility(View.INVISIBLE);
                        tryConsumeCommend();
                    }
                }, 3000);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // All parts start together; their own durations and delays set the timeline, so the set
        // ends when the longest part ends.
        set.play(t2).with(good2).with(q1Animator).with(q2Animator).with(q2DisplayOne).with(t1).with(good1);
        set.start();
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
    protected boolean hasBack() {
        return false;
    }

    /**
     * Timer completion does nothing here; the fragment closes itself through tryConsumeCommend
     * when the queue runs out.
     */
    @Override
    protected void timerComplete() {}

    @Override
    protected void destroy() {}
}
