/*
 * Runs one timed class-against-class quiz round. An intro slide-in leads to a 3-2-1 countdown. The
 * bottom strip then hides and the answer hooks start, while rain, rockets and flying stars loop
 * until answering ends. A listener on the ClassInSocket waits for the first class-PK result
 * message; that message hides the quiz views and fills a ranked board, highlighting the row whose
 * class id equals TylivePlugin's class id, then finishes five seconds after the board settles.
 * Question type and duration are read from msg; destroy removes the listener and cancels the
 * looping animators.
 */
package com.ralsaren.tylive.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.ClassPkEntity;
import com.ralsaren.tylive.socket.entity.ClassPkResultEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Typed on ClassPkEntity, so msg.getData() here supplies the type, question id, expected result
 * and duration used by the overrides below.
 */
public class ClassPkFragment extends AnswerResultFragment<ClassPkEntity> {

    private ImageView class_in_title;
    private RelativeLayout class_pk_container;
    private ImageView start_time;

    private ImageView class_in_bottom;

    private ImageView class_in_rocket;
    private ImageView class_in_rocket1;
    private ImageView class_in_rocket2;
    private ImageView class_in_rocket3;
    private ImageView class_in_rocket4;
    private ImageView class_pk_rains;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star_receive;

    /**
     * Set to true by the first result message; the listener ignores later results while it is
     * true, and nothing resets it.
     */
    private boolean showResultBg = false;
    /**
     * Built on the first starStart call, holding star1 to star4 in that order; num indexes into
     * it.
     */
    List<View> starList;
    /**
     * The rain and rocket animators that repeat without end; destroy cancels them.
     */
    private final List<Animator> loopAnimators = new ArrayList<>();

    /**
     * Returns false; the entrance here is driven by the animation chain that initData starts.
     */
    @Override
    protected boolean autoShow() {
        return false;
    }

    private LinearLayout result_container;

    private TextView result_first;
    private TextView result_first_correctRate;
    private TextView result_first_averageTime;

    private TextView result_second;
    private TextView result_second_correctRate;
    private TextView result_second_averageTime;
    private TextView result_third;
    private TextView result_third_correctRate;
    private TextView result_third_averageTime;
    private TextView result_fourth;
    private TextView result_fourth_correctRate;
    private TextView result_fourth_averageTime;

    private LinearLayout result_first_container;
    private LinearLayout result_second_container;
    private LinearLayout result_third_container;
    private RelativeLayout result_fourth_container;
    private TextView tv_rank;

    /**
     * Checks the expected result with checkAnswer, then calls right() or wrong() with that result.
     * Whichever branch runs, pushAnswer is then called with 205 and the question id.
     */
    @Override
    protected void commitData() {
        if (checkAnswer(msg.getData().getResult())) {
            right();
        } else {
            wrong(msg.getData().getResult());
        }
        pushAnswer(205, msg.getData().getQuestionId(), null);
    }

    /**
     * Types 0 and 2 count as single-answer. Type 1 or any unknown value such as 3 returns false.
     */
    @Override
    protected boolean isSingle() {
        return msg.getData().getType() == 2 || msg.getData().getType() == 0;
    }

    /**
     * True for every type except 2, so unknown types also count as choice questions.
     */
    @Override
    protected boolean isChoose() {
        return msg.getData().getType() != 2;
    }

    /**
     * The NOT_LIMIT_CHOOSE command wins over the type field. Otherwise types 0, 1 and 2 map to
     * single, multiple and judge, and any other value falls back to noLimit, so a type-1 message
     * sent under NOT_LIMIT_CHOOSE is still noLimit.
     */
    @Override
    protected QuestionType questionType() {
        if (msg.cmd == ClassInSocket.NOT_LIMIT_CHOOSE) {
            return QuestionType.noLimit;
        }
        if (msg.getData().getType() == 0) {
            return QuestionType.singleChoose;
        } else if (msg.getData().getType() == 1) {
            return QuestionType.moreChoose;
        } else if (msg.getData().getType() == 2) {
            return QuestionType.judge;
        } else {
            return QuestionType.noLimit;
        }
    }

    @Override
    protected int getTitleId() {
        return R.drawable.class_pk_title;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_class_pk_second;
    }

    @Override
    protected int getTimerTotal() {
        return msg.getData().getDuration();
    }

    /**
     * Looks up every view this fragment animates. The intro, stars and result board start
     * invisible rather than gone, so they keep their layout space and size and can later be faded
     * or slid in place.
     */
    @Override
    public void initView() {
        super.initView();
        class_in_title = findViewById(R.id.class_in_title);
        class_pk_container = findViewById(R.id.class_pk_container);
        start_time = findViewById(R.id.start_time);

        class_in_bottom = findViewById(R.id.class_in_bottom);
        class_in_rocket = findViewById(R.id.class_in_rocket);
        class_in_rocket1 = findViewById(R.id.class_in_rocket1);
        class_in_rocket2 = findViewById(R.id.class_in_rocket2);
        class_in_rocket3 = findViewById(R.id.class_in_rocket3);
        class_in_rocket4 = findViewById(R.id.class_in_rocket4);
        class_pk_rains = findViewById(R.id.class_pk_rains);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star_receive = findViewById(R.id.star_receive);

        class_pk_container.setVisibility(View.INVISIBLE);
        class_pk_rains.setVisibility(View.INVISIBLE);
        class_in_title.setVisibility(View.INVISIBLE);

        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        star4.setVisibility(View.INVISIBLE);
        star_receive.setVisibility(View.INVISIBLE);

        result_container = findViewById(R.id.result_container);
        result_first = findViewById(R.id.result_first);
        result_first_correctRate = findViewById(R.id.result_first_correctRate);
        result_first_averageTime = findViewById(R.id.result_first_averageTime);

        result_second = findViewById(R.id.result_second);
        result_second_correctRate = findViewById(R.id.result_second_correctRate);
        result_second_averageTime = findViewById(R.id.result_second_averageTime);

        result_third = findViewById(R.id.result_third);
        result_third_correctRate = findViewById(R.id.result_third_correctRate);
        result_third_averageTime = findViewById(R.id.result_third_averageTime);

        // tv_rank belongs to the fourth row only, which is used for a class ranked below third.
        tv_rank = findViewById(R.id.tv_rank);
        result_fourth = findViewById(R.id.result_fourth);
        result_fourth_correctRate = findViewById(R.id.result_fourth_correctRate);
        result_fourth_averageTime = findViewById(R.id.result_fourth_averageTime);

        result_first_container = findViewById(R.id.result_first_container);
        result_second_container = findViewById(R.id.result_second_container);
        result_third_container = findViewById(R.id.result_third_container);
        result_fourth_container = findViewById(R.id.result_fourth_container);

        // The board stays hidden until showResultBg has filled it and starts its drop-in.
        result_container.setVisibility(View.INVISIBLE);
    }

    /**
     * Posting onto class_pk_container defers startAnimator to a later pass of the UI thread's
     * queue, after this call returns, instead of starting the entrance inside initData.
     */
    @Override
    public void initData() {
        super.initData();
        class_pk_container.post(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        });
        // Registered here and removed in destroy; each result message reaches msgListener.onMsg.
        ClassInSocket.getInstance().addMessageListener(msgListener);
    }

    /**
     * Besides removing the socket listener, this cancels the rain and rocket loops, which repeat
     * INFINITE and would not stop on their own.
     */
    @Override
    public void destroy() {
        super.destroy();
        ClassInSocket.getInstance().removeListener(msgListener);
        for (Animator animator : loopAnimators) {
            animator.cancel();
        }
    }

    /**
     * Shows the title and slides the container in over 2200 ms; the countdown only starts when
     * that slide ends.
     */
    private void startAnimator() {
        showTitle();
        ObjectAnimator animator = bottomShow(class_pk_container, 2200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                timerAnimator();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Countdown state. It starts at 4 and is decremented when each pulse starts, so the first
     * pulse shows 3; it goes back to 4 after the last pulse.
     */
    int count = 4;

    /**
     * Plays one 300 ms pulse and replays the same AnimatorSet until the count reaches 1. Trace:
     * start 4→3 shows red_time_3, end 3>1 replays after 700 ms; 3→2 likewise; 2→1 shows
     * red_time_1, end 1 is not above 1, so after 700 ms the image hides and startAnswerAnimator
     * runs.
     */
    private void timerAnimator() {
        final ObjectAnimator timerAnimator1 = ObjectAnimator.ofFloat(start_time, "scaleX", 1.5f, 1f);
        final ObjectAnimator timerAnimator2 = ObjectAnimator.ofFloat(start_time, "scaleY", 1.5f, 1f);
        ObjectAnimator timerAnimator3 = ObjectAnimator.ofFloat(start_time, "alpha", 0f, 1f);

        final AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(timerAnimator1).with(timerAnimator2).with(timerAnimator3);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible on every pulse start, because the layout may begin with it hidden
                // and the closing step sets it GONE.
                start_time.setVisibility(View.VISIBLE);
                count--;
                if (count == 3) {
                    start_time.setImageResource(R.drawable.red_time_3);
                } else if (count == 2) {
                    start_time.setImageResource(R.drawable.red_time_2);
                } else if (count == 1) {
                    start_time.setImageResource(R.drawable.red_time_1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (count > 1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.start();
                        }
                    }, 700);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Restoring 4 lets a later countdown begin again from 3.
                            count = 4;
                            start_time.setVisibility(View.GONE);
                            startAnswerAnimator();
                        }
                    }, 700);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Each pulse shrinks the digit from 1.5x to full size while fading it in, slowing toward
        // the end.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
    }


    /**
     * The bottom strip hides over 500 ms after a 300 ms delay; when it ends, the answer image and
     * container change, the answer timer starts and the star chain begins. In parallel the rain
     * loops from a 500 ms delay.
     */
    private void startAnswerAnimator() {
        ObjectAnimator animator = bottomHide(class_in_bottom, 500);
        animator.setStartDelay(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                changeAnswerImg(R.drawable.answer_person_rock);
                answerContainerShow(false);
                showAnswerTimer();
                starStart();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Heights are read now, so both views must already be laid out. The rain travels from
        // fully above the container to its bottom edge, restarting every 700 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(class_pk_rains, "translationY", -class_pk_rains.getHeight(), class_pk_container.getHeight());
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // onAnimationStart fires once for an infinitely repeating animator, not on each
                // repeat, so rocketRun is started a single time.
                class_pk_rains.setVisibility(View.VISIBLE);
                rocketRun();
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator1.setDuration(700);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatMode(ObjectAnimator.RESTART);
        animator1.setStartDelay(500);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(animator1);
        animatorSet.start();
        // The whole set is stored because the rain child never ends; cancelling the set in destroy
        // stops it.
        loopAnimators.add(animatorSet);
    }

    /**
     * Index of the next star to launch; it cycles 0, 1, 2, 3, 0.
     */
    int num = 0;

    /**
     * Launches one star: it fades in over 300 ms while flying to star_receive over 1000 ms. Once
     * the fade ends, the next star is launched, so up to four flights overlap. Trace from num 0:
     * star1 (num→1), star2 (→2) and star3 (→3) launch 300 ms apart; num is now 3, so star4 waits a
     * further 1000 ms (num→0), then the cycle repeats.
     */
    private void starStart() {
        if (starList == null) {
            starList = new ArrayList<>();
            starList.add(star1);
            starList.add(star2);
            starList.add(star3);
            starList.add(star4);
        }

        final View view = starList.get(num);
        // The same four views are reused, so the offsets and alpha left by the previous flight
        // must be cleared before the next one.
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(0);
        num = num + 1;
        // Wraps after the fourth star so starList.get never goes past index 3.
        if (num > 3) {
            num = 0;
        }
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        objectAnimator1.setDuration(300);
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The chain stops launching stars once totalTime is no longer above zero, or once
                // the fragment is finishing.
                if (totalTime > 0 && !isFinish) {
                    // num was already advanced, so 3 here means the star just launched was star3.
                    // The pause therefore comes before star4, not after it.
                    if (num != 3) {
                        starStart();
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                starStart();
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Uses the base class's helper to move the star onto star_receive; the explicit
        // setDuration keeps the flight at 1000 ms.
        AnimatorSet set = positionAtoBParent(view, star_receive, 1000, 0, 0, false);
        set.setDuration(1000);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When a star lands, the rocket shows the star image while the star fades out in
                // 100 ms, then switches back to the fire image.
                class_in_rocket.setImageResource(R.drawable.class_pk_rocket_star);
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                objectAnimator1.setDuration(100);
                objectAnimator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        class_in_rocket.setImageResource(R.drawable.class_pk_rocket_fire);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator1.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator1).with(set);
        animatorSet.start();
    }

    /**
     * Each of the five rockets gets a short entrance animator and then an endless REVERSE bob
     * between two offsets based on the container height. Each loop's start delay equals its
     * entrance duration, so it takes over where the entrance stops. Example with totalH 1000: the
     * main rocket dips to 40, then swings between 40 and -400 over 3000 ms.
     */
    private void rocketRun() {
        class_in_rocket.setImageResource(R.drawable.class_pk_rocket_fire);
        class_in_rocket1.setImageResource(R.drawable.class_pk_rocket_blue_fire);
        class_in_rocket2.setImageResource(R.drawable.class_pk_rocket_blue_fire);
        class_in_rocket3.setImageResource(R.drawable.class_pk_rocket_blue_fire);
        class_in_rocket4.setImageResource(R.drawable.class_pk_rocket_blue_fire);
        int y = 40;
        int totalH = class_pk_container.getHeight();

        ObjectAnimator animator = ObjectAnimator.ofFloat(class_in_rocket, "translationY", 0, y);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(class_in_rocket, "translationY", y, -totalH * 2 / 5);
        animator1.setInterpolator(new DecelerateInterpolator());
        animator1.setRepeatMode(ObjectAnimator.REVERSE);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setDuration(3000);
        animator1.setStartDelay(300);
        animator1.start();


        // This rocket is scaled by its own height instead. With h1 200 it moves 0→40→-200→-100 in
        // 1000 ms, then loops between -100 and -400 every 4000 ms.
        int h1 = class_in_rocket1.getHeight();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(class_in_rocket1, "translationY", 0, y, -h1, -h1 / 2);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.setDuration(1000);
        animator2.start();

        ObjectAnimator animator22 = ObjectAnimator.ofFloat(class_in_rocket1, "translationY", -h1 / 2, -h1 * 2);
        animator22.setDuration(4000);
        animator22.setRepeatMode(ObjectAnimator.REVERSE);
        animator22.setRepeatCount(ObjectAnimator.INFINITE);
        animator22.setStartDelay(1000);
        animator22.start();

        // With totalH 1000 this rocket rises to -400 in 300 ms, then loops between -400 and -600.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(class_in_rocket3, "translationY", 0, -totalH / 5 * 2);
        animator3.setDuration(300);
        animator3.start();

        ObjectAnimator animator33 = ObjectAnimator.ofFloat(class_in_rocket3, "translationY", -totalH / 5 * 2, -totalH / 5 * 3);
        animator33.setRepeatMode(ObjectAnimator.REVERSE);
        animator33.setRepeatCount(ObjectAnimator.INFINITE);
        animator33.setDuration(2500);
        animator33.setStartDelay(300);
        animator33.start();

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(class_in_rocket2, "translationY", 0, y);
        animator4.setInterpolator(new DecelerateInterpolator());
        animator4.setDuration(300);
        animator4.start();

        // This loop accelerates, so the rocket lingers near 40 and speeds toward -totalH/2; it
        // reverses every 5000 ms.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(class_in_rocket2, "translationY", y, -totalH / 2);
        animator5.setRepeatMode(ObjectAnimator.REVERSE);
        animator5.setRepeatCount(ObjectAnimator.INFINITE);
        animator5.setInterpolator(new AccelerateInterpolator());
        animator5.setDuration(5000);
        animator5.setStartDelay(300);
        animator5.start();

        ObjectAnimator animator6 = ObjectAnimator.ofFloat(class_in_rocket4, "translationY", 0, -totalH / 2);
        animator6.setDuration(400);
        animator6.start();

        // With totalH 1000 this rocket first jumps to -500 in 400 ms, then loops between -500 and
        // -750 every 2000 ms.
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(class_in_rocket4, "translationY", -totalH / 2, -totalH / 4 * 3);
        animator7.setDuration(2000);
        animator7.setStartDelay(400);
        animator7.setRepeatMode(ObjectAnimator.REVERSE);
        animator7.setRepeatCount(ObjectAnimator.INFINITE);
        animator7.start();
        // Only the infinite loops are kept for destroy; the one-shot entrance animators end by
        // themselves.
        Collections.addAll(loopAnimators, animator1, animator22, animator33, animator5, animator7);
    }

    private void animatorFall(View view) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", 0, 40);
    }

    /**
     * For a ClassPkResultEntity, the container and title slide out upward in 300 ms and the timer
     * in 800 ms, while the answer container hides. The board is filled only when the slower timer
     * slide ends.
     */
    private void showResult(final BaseMsg msg) {
        showResultBg = true;
        if (msg instanceof ClassPkResultEntity) {
            final ClassPkResultEntity classPkResultEntity = (ClassPkResultEntity) msg;
            ObjectAnimator containerHide = topHide(class_pk_container, 300);
            containerHide.start();
            ObjectAnimator titleHide = topHide(class_in_title, 300);
            titleHide.start();
            final ObjectAnimator timerHide2 = topHide(timer_container, 800);
            timerHide2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    showResultBg(classPkResultEntity);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            timerHide2.start();
            answerContainerHide();
        }
    }

    /**
     * Passes on only the first CLASS_PK_RESULT message; every other command and any repeat result
     * is ignored.
     */
    private BaseSocket.MessageListener msgListener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            if (msg.cmd == ClassInSocket.CLASS_PK_RESULT && !showResultBg) {
                showResult(msg);
            }
        }
    };

    /**
     * Returns early once the fragment is finishing, since the board fill is reached only after an
     * 800 ms animation. The list is sorted in place in DataBean's own order, so the message's list
     * is reordered too.
     */
    private void showResultBg(ClassPkResultEntity classPkResultEntity) {
        if (isFinish) {
            return;
        }
        List<ClassPkResultEntity.DataBean> list = classPkResultEntity.getData();
        if (list != null) {
            Collections.sort(list);
            boolean isContain = false;
            // The first three entries always fill rows one to three, and the user's class gets the
            // highlight background. From index 3 on, the fourth row is filled only for the user's
            // class, and the loop breaks once that class has been seen. Trace: the user's class at
            // index 6 skips 3 to 5, fills row four with rank "7", then stops; at index 1 the loop
            // stops at i 3.
            for (int i = 0; i < list.size(); i++) {
                ClassPkResultEntity.DataBean dataBean = list.get(i);
                boolean isMine = false;
                Log.e("ClassPkResultEntity", "data.getKlass().getId()=" + dataBean.getKlass().getId() + "TylivePlugin.Companion.getClassId()=" + TylivePlugin.Companion.getClassId());
                if (dataBean.getKlass().getId() == TylivePlugin.Companion.getClassId()) {
                    isMine = true;
                    isContain = true;
                }
                if (i == 0) {
                    result_first_container.setVisibility(View.VISIBLE);
                    if (isMine) {
                        result_first_container.setBackgroundResource(R.drawable.class_pk_result_item_bg);
                    }
                    result_first.setText(dataBean.getKlass().getName());
                    result_first_correctRate.setText(dataBean.getCorrectRate() + "%");
                    result_first_averageTime.setText(dataBean.getAverageTime() + "s");
                } else if (i == 1) {
                    result_second_container.setVisibility(View.VISIBLE);
                    if (isMine) {
                        result_second_container.setBackgroundResource(R.drawable.class_pk_result_item_bg);
                    }
                    result_second.setText(dataBean.getKlass().getName());
                    result_second_correctRate.setText(dataBean.getCorrectRate() + "%");
                    result_second_averageTime.setText(dataBean.getAverageTime() + "s");
                } else if (i == 2) {
                    result_third_container.setVisibility(View.VISIBLE);
                    if (isMine) {
                        result_third_container.setBackgroundResource(R.drawable.class_pk_result_item_bg);
                    }
                    result_third.setText(dataBean.getKlass().getName());
                    result_third_correctRate.setText(dataBean.getCorrectRate() + "%");
                    result_third_averageTime.setText(dataBean.getAverageTime() + "s");
                } else {
                    if (isMine) {
                        result_fourth_container.setVisibility(View.VISIBLE);
                        // Ranks shown to the user start at 1, so index i becomes i + 1.
                        tv_rank.setText("" + (i + 1));
                        result_fourth.setText(dataBean.getKlass().getName());
                        result_fourth_correctRate.setText(dataBean.getCorrectRate() + "%");
                        result_fourth_averageTime.setText(dataBean.getAverageTime() + "s");
                    }
                    if (isContain) {
                        break;
                    }
                }
            }
        }

        // The board drops from fully above its parent's top edge, overshoots downward, bounces
        // back and settles over 700 ms while fading in over 500 ms. Example with h 400 and top
        // 100: -500 → 50 → -50 → 0.
        final int top = result_container.getTop();
        final int h = result_container.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(result_container, "translationY", -h - top, h / 8, -h / 8, 0f);
        animator.setDuration(700);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(result_container, "alpha", 0f, 1f);
        animator1.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Start values are applied before the view turns visible, so it never shows at its
                // resting spot first.
                result_container.setAlpha(0);
                result_container.setTranslationY(-h - top);
                result_container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The fragment closes 5000 ms after the board has settled.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 5000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.play(animator).with(animator1);
        animatorSet.start();

    }
}
