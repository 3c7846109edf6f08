/*
 * Runs a timed red-packet game: after a three-step countdown, packet views pop up at random and
 * fly off screen, the player taps them, and when the base class's timer completes a result panel
 * shows the tallies and the score is sent. Eight RedPackageView instances form a pool in
 * redPackageViews. productRedPackage takes a random idle view from the pool, and that view's
 * onFinish callback puts it back. redHandler drives both the repeated spawning and the delayed
 * steps, so destroy clears it to stop them. Control goes initData, startAnimator, timerAnimator
 * countdown, the productRedPackage loop, timerComplete, showResult, commitScore, then finish five
 * seconds later.
 */
package com.welnetro;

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

import com.pelrenix.FlutterLivePlugin;
import com.pelrenix.R;
import com.socket.entity.RedPackageEntity;

import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPackageFragment extends ClassInFragment<RedPackageEntity> {
    /**
     * The eight packet slots from the layout; after initView they are only reached through the
     * pool list.
     */
    private RedPackageView red_view1, red_view2, red_view3, red_view4, red_view5, red_view6, red_view7, red_view8;
    /**
     * Pool of idle packet views. A view is removed while it is on screen and added back when it
     * finishes, so one view is never shown twice at the same time.
     */
    private LinkedList<RedPackageView> redPackageViews = new LinkedList<>();
    private ViewGroup red_package_container;
    private RelativeLayout red_package_result;
    private TextView hide1;
    private LinearLayout hide2;
    private LinearLayout hide3;

    private ImageView red_result_star, red_result_gongxi, red_result_bg;
    private TextView tv_red_count;
    private TextView tv_score_count;
    private ImageView red_time;


    @Override
    protected int getTitleId() {
        return R.drawable.red_title;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_red_package;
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
        // INVISIBLE rather than GONE keeps each slot laid out with its size, which
        // RedPackageView.show needs because it derives its random offset and flight distance from
        // its own height and top.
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
        // The result panel takes no space in the layout until showResult reveals it.
        red_package_result.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        // Start of play, used for takeTimes in commitScore; totalTime gates further spawning in
        // redHandler.
        startTime = new Date().getTime();
        totalTime = msg.getData().getLastTime();
        // Posted rather than run directly, so the countdown starts on a later turn of the main
        // thread, after this setup returns.
        red_package_container.post(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        });
    }

    @Override
    protected void destroy() {
        // Drops pending spawns, countdown re-runs and the delayed finish, so none of them touches
        // the views after teardown.
        redHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void timerComplete() {
        showResult();
    }

    @Override
    protected int getTimerTotal() {
        return msg.getData().getLastTime();
    }

    private void startAnimator() {
        showTitle();
        timerAnimator();//计时器出现动画
    }

    /**
     * Countdown step counter: each start of the animation decrements it first, so the value 4
     * yields the images 3, 2 and 1 over three runs.
     */
    int count = 4;

    private void timerAnimator() {//计时器出现动画
        // Each step pops the timer image from 1.5x down to normal size while fading it in, over
        // 350 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(red_time, "scaleX", 1.5f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(red_time, "scaleY", 1.5f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(red_time, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY).with(alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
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
            public void onAnimationEnd(Animator animator) {
                // Trace: the runs that end with count 3 and 2 re-run the same set after 600 ms.
                // The run that ends at 1 resets the counter to 4 and starts play, about 3 × 350 +
                // 2 × 600 = 2250 ms after the first start.
                if (count > 1) {
                    redHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.start();
                        }
                    }, 600);
                } else {
                    count = 4;
                    red_time.setVisibility(View.GONE);
                    showAnswerTimer();
                    productRedPackage();//开始生成红包
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setDuration(350);
        animatorSet.start();
    }

    /**
     * Counts spawns; the first four come 200 ms apart and every later one 400 ms apart.
     */
    int productRedPackageCount = 0;

    private void productRedPackage() {//生成红包
        productRedPackageCount++;
        int delay = 200;
        if (productRedPackageCount >= 5) {
            delay = 400;
        }
        // The next spawn is queued before this one is set up. Spawning therefore loops through
        // redHandler until totalTime is no longer positive or destroy clears the queue.
        redHandler.sendEmptyMessageDelayed(TIMER1, delay);
        // Picks among idle views only; at least one must be free here, because Random.nextInt
        // rejects a bound of zero.
        int index = new Random().nextInt(redPackageViews.size());

        boolean hasCoin = false;

        // There is a one-in-three chance of a coin, offered only while fewer than 10 coins are
        // collected. Packets already flying can still push the count past 10; showResult caps it.
        if (new Random().nextInt(3) == 1) {
            if (scoreCount < 10) {
                hasCoin = true;
            }
        }
        // Removing by index takes the view out of the pool for the length of its flight.
        RedPackageView redPackageView = redPackageViews.remove(index);
        // A fresh callback is set on every show, so it always refers to the current view and
        // returns it to the pool when it leaves the screen or is burst.
        redPackageView.redPackageInterface = new RedPackageView.RedPackageInterface() {
            @Override
            public void onFinish() {//飞出屏幕 隐藏
                redPackageViews.add(redPackageView);
                redPackageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onClick(boolean hasCoin) {//抢到红包或者金币的回调
                // Every tap counts as a packet; only coin packets add to the score.
                redPackageCount++;
                if (hasCoin) {
                    scoreCount++;
                }
            }
        };
        redPackageView.show(hasCoin);
    }


    private Handler redHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // TIMER1 is the only message acted on; anything else is ignored.
            if (msg.what == TIMER1 && totalTime > 0) {//红包计时器
                productRedPackage();
            }
        }
    };
    private final int TIMER1 = 235;

    private void showResult() {//展示最终结果
        // The capped value is used both for the counter animation and for the submitted score.
        scoreCount = Math.min(scoreCount, 10);
        // Star, heading and background pop from 0 to 1.2, back to 0.9, and settle at 1, all
        // together over 800 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(red_result_star, "scaleX", 0, 1.2f, 0.9f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(red_result_star, "scaleY", 0, 1.2f, 0.9f, 1f);

        ObjectAnimator gongxiAnimatorX = ObjectAnimator.ofFloat(red_result_gongxi, "scaleX", 0, 1.2f, 0.9f, 1f);
        ObjectAnimator gongxiAnimatorY = ObjectAnimator.ofFloat(red_result_gongxi, "scaleY", 0, 1.2f, 0.9f, 1f);

        ObjectAnimator bgAnimatorX = ObjectAnimator.ofFloat(red_result_bg, "scaleX", 0, 1.2f, 0.9f, 1f);
        ObjectAnimator bgAnimatorY = ObjectAnimator.ofFloat(red_result_bg, "scaleY", 0, 1.2f, 0.9f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY).with(gongxiAnimatorX).with(gongxiAnimatorY).with(bgAnimatorX).with(bgAnimatorY);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                red_package_result.setVisibility(View.VISIBLE);

                // The hide views stay invisible during the pop and appear once it ends, just
                // before the numbers count up over 800 ms.
                hide1.setVisibility(View.INVISIBLE);
                hide2.setVisibility(View.INVISIBLE);
                hide3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hide1.setVisibility(View.VISIBLE);
                hide2.setVisibility(View.VISIBLE);
                hide3.setVisibility(View.VISIBLE);
                numGrow(tv_red_count, redPackageCount, 800).start();
                numGrow(tv_score_count, scoreCount, 800).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.setDuration(800);
        animatorSet.start();
        // The score is sent as soon as the result animation starts, not after it ends.
        commitScore();//提交数据
    }

    private void commitScore() {
        JSONObject commitJson = new JSONObject();
        try {
            // Command 204 carries the answer payload. takeTimes is the milliseconds elapsed since
            // initData, and answerTime is the submit time in epoch milliseconds.
            commitJson.put("cmd", 204);
            JSONObject dataJson = new JSONObject();
            dataJson.put("classId", FlutterLivePlugin.Companion.getClassId());
            dataJson.put("studentId", FlutterLivePlugin.Companion.getStudentId());
            dataJson.put("questionId", msg.getData().getInteractId());
            long endTime = new Date().getTime();
            dataJson.put("takeTimes", endTime - startTime);
            dataJson.put("answerTime", endTime);
            dataJson.put("score", scoreCount);
            commitJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(commitJson);

        // The fragment closes five seconds after submitting; this goes through redHandler, so
        // destroy cancels it if teardown comes first.
        redHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    /**
     * Tallies filled by tap callbacks: packets burst and coins caught.
     */
    private int redPackageCount;
    private int scoreCount;
    private long startTime;
}
