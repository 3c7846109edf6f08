/*
 * Runs a timed red-packet tapping game: after a three-step countdown, packets fly out from a pool
 * of eight views, taps are counted, and when the timer completes a result card animates in and the
 * score is sent. Spawning schedules itself through redHandler, whose TIMER1 message calls
 * productRedPackage again while totalTime is positive. Each spawn takes a random view out of
 * redPackageViews, and that view's finish callback puts it back, so a flying view is not picked
 * again until it returns. showResult displays the scoreCount and redPackageCount tallies, and
 * commitScore builds the score message and closes the fragment five seconds later.
 */
package com.ralsaren.tylive.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.entity.RedPackageEntity;

import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPackageFragment extends ClassInFragment<RedPackageEntity> {
    private ImageView red_time;
    //红包界面的容器
    private ViewGroup red_package_container;
    private RedPackageView red_view1;
    private RedPackageView red_view2;
    private RedPackageView red_view3;
    private RedPackageView red_view4;
    private RedPackageView red_view5;
    private RedPackageView red_view6;
    private RedPackageView red_view7;
    private RedPackageView red_view8;
    //红包动画view集合
    private LinkedList<RedPackageView> redPackageViews = new LinkedList<>();

    private RelativeLayout red_package_result;
    //阔以隐藏的view
    private TextView hide1;
    private LinearLayout hide2;
    private LinearLayout hide3;

    private ImageView red_result_star;//星星
    private ImageView red_result_gongxi;//gongxi
    private ImageView red_result_bg;//背景

    private TextView tv_red_count;
    private TextView tv_score_count;

    //获得星星个数
    private int scoreCount;
    //获得红包个数
    private int redPackageCount;

    //开始答题的时间
    private long startTime;

    @Override
    protected int layoutId() {
        return R.layout.fragment_red_package_second;
    }

    @Override
    protected int getTitleId() {
        return R.drawable.red_title;
    }


    @Override
    protected void initView() {
        timer_container = findViewById(R.id.timer_container);
        tv_timer = findViewById(R.id.tv_timer);
        red_time = findViewById(R.id.red_time);
        red_package_container = findViewById(R.id.red_package_container);

        red_view1 = findViewById(R.id.red_view1);
        red_view2 = findViewById(R.id.red_view2);
        red_view3 = findViewById(R.id.red_view3);
        red_view4 = findViewById(R.id.red_view4);
        red_view5 = findViewById(R.id.red_view5);
        red_view6 = findViewById(R.id.red_view6);
        red_view7 = findViewById(R.id.red_view7);
        red_view8 = findViewById(R.id.red_view8);
        red_view1.setVisibility(View.INVISIBLE);
        red_view2.setVisibility(View.INVISIBLE);
        red_view3.setVisibility(View.INVISIBLE);
        red_view4.setVisibility(View.INVISIBLE);
        red_view5.setVisibility(View.INVISIBLE);
        red_view6.setVisibility(View.INVISIBLE);
        red_view7.setVisibility(View.INVISIBLE);
        red_view8.setVisibility(View.INVISIBLE);

        redPackageViews.add(red_view1);
        redPackageViews.add(red_view2);
        redPackageViews.add(red_view3);
        redPackageViews.add(red_view4);
        redPackageViews.add(red_view5);
        redPackageViews.add(red_view6);
        redPackageViews.add(red_view7);
        redPackageViews.add(red_view8);

        red_package_result = findViewById(R.id.red_package_result);

        hide1 = findViewById(R.id.hide1);
        hide2 = findViewById(R.id.hide2);
        hide3 = findViewById(R.id.hide3);


        red_result_star = findViewById(R.id.red_result_star);
        red_result_gongxi = findViewById(R.id.red_result_gongxi);
        red_result_bg = findViewById(R.id.red_result_bg);

        tv_red_count = findViewById(R.id.tv_red_count);
        tv_score_count = findViewById(R.id.tv_score_count);

        red_package_result.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Start of the game in epoch milliseconds; commitScore reports the time elapsed since this
        // as takeTimes, so it includes the countdown as well as the tapping.
        startTime = new Date().getTime();
        // Seeds the shared totalTime; spawning and counted taps both stop once it is no longer
        // positive.
        totalTime = msg.getData().getLastTime();
        // Posted so the countdown starts after the container is laid out.
        red_package_container.post(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        });
    }

    @Override
    protected void destroy () {
        // Drops pending countdown steps and spawns so none run after the fragment is gone, and
        // stops a countdown run still animating without letting its end start the next step.
        redHandler.removeCallbacksAndMessages(null);
        if (countdownSet != null) {
            countdownSet.removeAllListeners();
            countdownSet.cancel();
        }
    }

    @Override
    protected void timerComplete() {
        // Called when the answer timer ends; showing the result also submits the score.
        showResult();
    }

    @Override
    protected int getTimerTotal() {
        return msg.getData().getLastTime();
    }


    private void startAnimator() {//第一步动画
        showTitle();
        timerAnimator();
    }


    /**
     * Countdown state: each run decrements it on start, so the runs show 3, 2 and 1; starting at 4
     * and resetting to 4 after the last run keeps the sequence repeatable.
     */
    int count = 4;
    private AnimatorSet countdownSet;

    //600闪动一次
    private void timerAnimator() {
        // Each flash pops the digit from 1.5x to 1x while fading it in, over the 350 ms that
        // setDuration on the set applies to all three.
        ObjectAnimator scaleXA = ObjectAnimator.ofFloat(red_time, "scaleX", 1.5f, 1f);
        ObjectAnimator scaleYA = ObjectAnimator.ofFloat(red_time, "scaleY", 1.5f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(red_time, "alpha", 0f, 1f);
        final AnimatorSet animatorSet = new AnimatorSet();
        // Kept in a field so destroy can cancel a flash that is still running.
        countdownSet = animatorSet;
        animatorSet.play(scaleXA).with(scaleYA).with(alpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                red_time.setVisibility(View.VISIBLE);
                count--;
                if (count == 3) {
                    red_time.setImageResource(R.drawable.red_time_3);
                } else if (count == 2) {
                    red_time.setImageResource(R.drawable.red_time_2);
                } else if (count == 1) {
                    red_time.setImageResource(R.drawable.red_time_1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Trace: the runs leave count at 3, 2 and 1; after the first two the same set
                // restarts 600 ms later through redHandler, and after the third the countdown
                // ends.
                if (count > 1) {
                    redHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.start();
                        }
                    }, 600);
                } else {
                    // Reset before moving on; the answer timer and the first spawn start together.
                    count = 4;
                    red_time.setVisibility(View.GONE);
                    showAnswerTimer();
                    productRedPackage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(350);
        animatorSet.start();
    }


    private final int TIMER1 = 235;
    //动画计时器
    private Handler redHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg here is the Message parameter, which shadows the fragment's msg field.
            if (msg.what == TIMER1) {
                // Each spawn queues exactly one TIMER1, so this check is the only thing that
                // continues the chain; once totalTime is no longer positive, the pending message
                // spawns nothing and the chain stops.
                if (totalTime > 0) {
                    productRedPackage();
                }
            }
        }
    };

    /**
     * Counts spawns so the spawn rate can slow after the first four.
     */
    int productRedPackageCount = 0;

    private void productRedPackage() {//生成红包并开始飞动
        productRedPackageCount++;
        int delay = 200;
        // The first four calls queue the next spawn after 200 ms; from the fifth call on, the gap
        // is 400 ms.
        if(productRedPackageCount >= 5){
            delay = 400;
        }
        redHandler.sendEmptyMessageDelayed(TIMER1, delay);
        int index = new Random().nextInt(redPackageViews.size());
        //得到10个星星后不再生成带星星的红包
        boolean withScore = (new Random().nextInt(3) == 1) && scoreCount < 10;
        // Taken out of the pool so the same view cannot be chosen while it is flying.
        final RedPackageView redPackageView = redPackageViews.remove(index);
        // A new callback is attached on every spawn, replacing the one from the view's previous
        // flight.
        redPackageView.redPackageInterface = new RedPackageView.RedPackageInterface() {
            @Override
            public void onFinish() {
                // Put back at the end of the pool and hidden, ready to be picked again.
                redPackageViews.add(redPackageView);
                redPackageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onClick(boolean withScore) {
                // Taps after the timer ends come after the score was sent, so they are not counted.
                if (totalTime <= 0) return;
                redPackageCount++;
                if (withScore) {
                    scoreCount++;
                }
            }
        };
        redPackageView.show(withScore);
    }

    private void showResult() {//结果显示
        // Star packets already in flight when scoreCount was 9 can still push it past 10 if
        // several are tapped, so the value is capped here before display and submission.
        if (scoreCount > 10) scoreCount = 10;
        //显示结果

        ObjectAnimator scaleXStar = ObjectAnimator.ofFloat(red_result_star, "scaleX", 0f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleYStar = ObjectAnimator.ofFloat(red_result_star, "scaleY", 0f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleXGongxi = ObjectAnimator.ofFloat(red_result_gongxi, "scaleX", 0f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleYGongxi = ObjectAnimator.ofFloat(red_result_gongxi, "scaleY", 0f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleXBg = ObjectAnimator.ofFloat(red_result_bg, "scaleX", 0f, 1.2f, 0.9f, 1f);
        ObjectAnimator scaleYBg = ObjectAnimator.ofFloat(red_result_bg, "scaleY", 0f, 1.2f, 0.9f, 1f);
        AnimatorSet set = new AnimatorSet();
        // All six scale animators share the 800 ms set duration, overshooting to 1.2 and then 0.9
        // before settling at 1.
        set.play(scaleXStar).with(scaleYStar).with(scaleXGongxi).with(scaleYGongxi).with(scaleXBg).with(scaleYBg);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                red_package_result.setVisibility(View.VISIBLE);
                hide1.setVisibility(View.INVISIBLE);
                hide2.setVisibility(View.INVISIBLE);
                hide3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hide1.setVisibility(View.VISIBLE);
                hide2.setVisibility(View.VISIBLE);
                hide3.setVisibility(View.VISIBLE);
                // The counts grow to the final tallies only after the card has finished popping
                // in.
                numGrow(tv_red_count, redPackageCount, 800).start();
                numGrow(tv_score_count, scoreCount, 800).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(800);
        // Started without waiting; commitScore runs right after, while the card is still
        // animating.
        set.start();
        //提交结果
        commitScore();
    }


    private void commitScore() {
        // Calls performSuccess with the interact id, then builds a cmd 204 message carrying the
        // class, student, question, timing and score.
        performSuccess(msg.getData().getInteractId());
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 204);
            JSONObject data = new JSONObject();
            data.put("classId", TylivePlugin.Companion.getClassId());
            data.put("studentId", TylivePlugin.Companion.getStudentId());
            data.put("questionId",msg.getData().getInteractId());
            long now = new Date().getTime();
            // takeTimes is milliseconds since initData; answerTime is the moment of submission in
            // epoch milliseconds.
            data.put("takeTimes", now - startTime);
            data.put("answerTime", now);
            data.put("score", scoreCount);
            object.put("data", data);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the object is still sent with the keys
            // added so far.
            e.printStackTrace();
        }
        sendMsg(object);
        //关闭fragmnet
        redHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5 * 1000);
    }
}
