/*
 * Shows the outcome of an answer interaction as animated overlays: a spinning, flashing panel for
 * a correct answer, a rotating panel with the answer text for a wrong one, a timeout panel or
 * slide-in tip when time runs out, and a bar chart of how many people picked each of up to four
 * options. initView must run first, because every other method uses the view fields it looks up.
 * Each result method makes its panel visible and starts its animations. It then relies on an
 * animation-end listener, or a delayed post on mHandler, to hide the panel again or call finish.
 */
package com.ralsaren.tylive.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.utils.Utils;

/**
 * 答题互动展示结果基类
 */

public abstract class AnswerResultFragment<T extends BaseMsg> extends AnswerFragment<T> {
    /**
     * Duration in milliseconds passed to scaleQ for the entrance of the right and wrong panels;
     * the other animations set their own durations.
     */
    private static final long animaDuration = 1000;
    private RelativeLayout answer_result_unknown_a, answer_result_unknown_b, answer_result_unknown_c, answer_result_unknown_d;
    private LinearLayout answer_result_unknown;
    private ImageView unknown_a_progress, unknown_b_progress, unknown_c_progress, unknown_d_progress;
    private TextView unknown_a_count, unknown_b_count, unknown_c_count, unknown_d_count;
    private LinearLayout unknown_a_count_container, unknown_b_count_container, unknown_c_count_container, unknown_d_count_container;
    private RelativeLayout result_right, result_wrong, result_unknown_complete, result_unknown_timeout;
    private ImageView result_bg_start, result_bg_start1;
    private ImageView result_bg, result_person, result_tip;
    private ImageView result_bg_wrong, result_person_wrong, result_tip_wrong;
    private TextView tv_result, tv_answer;

    @Override
    public void initView() {
        super.initView();
        result_right = findViewById(R.id.result_right);
        result_wrong = findViewById(R.id.result_wrong);
        // Both result panels start hidden. The methods below show them, and their end listeners
        // hide them again or finish the page.
        result_right.setVisibility(View.GONE);
        result_wrong.setVisibility(View.GONE);

        result_bg_start = findViewById(R.id.result_bg_start);
        result_bg_start1 = findViewById(R.id.result_bg_start1);

        result_bg = findViewById(R.id.result_bg);
        result_person = findViewById(R.id.result_person);
        result_tip = findViewById(R.id.result_tip);

        result_bg_wrong = findViewById(R.id.result_bg_wrong);
        result_person_wrong = findViewById(R.id.result_person_wrong);
        result_tip_wrong = findViewById(R.id.result_tip_wrong);

        tv_result = findViewById(R.id.tv_result);
        tv_answer = findViewById(R.id.tv_answer);


        // These views are used only by unknownTip (the two tips) and showUnknownResult (the
        // per-option rows, bars and counts).
        result_unknown_complete = findViewById(R.id.result_unknown_complete);
        result_unknown_timeout = findViewById(R.id.result_unknown_timeout);

        answer_result_unknown = findViewById(R.id.answer_result_unknown);
        answer_result_unknown_a = findViewById(R.id.answer_result_unknown_a);
        answer_result_unknown_b = findViewById(R.id.answer_result_unknown_b);
        answer_result_unknown_c = findViewById(R.id.answer_result_unknown_c);
        answer_result_unknown_d = findViewById(R.id.answer_result_unknown_d);

        unknown_a_progress = findViewById(R.id.unknown_a_progress);
        unknown_b_progress = findViewById(R.id.unknown_b_progress);
        unknown_c_progress = findViewById(R.id.unknown_c_progress);
        unknown_d_progress = findViewById(R.id.unknown_d_progress);

        unknown_a_count = findViewById(R.id.unknown_a_count);
        unknown_b_count = findViewById(R.id.unknown_b_count);
        unknown_c_count = findViewById(R.id.unknown_c_count);
        unknown_d_count = findViewById(R.id.unknown_d_count);

        unknown_a_count_container = findViewById(R.id.unknown_a_count_container);
        unknown_b_count_container = findViewById(R.id.unknown_b_count_container);
        unknown_c_count_container = findViewById(R.id.unknown_c_count_container);
        unknown_d_count_container = findViewById(R.id.unknown_d_count_container);
    }

    /**
     * 回答正确
     */
    protected void right() {
        // The panel must be visible before scaleQ runs, or its entrance would not be seen; the
        // set's end listener hides it again.
        result_right.setVisibility(View.VISIBLE);
        scaleQ(result_right, animaDuration).start();

        // The background turns half a turn while the two star layers turn 60 degrees in opposite
        // directions.
        ObjectAnimator bgRotate = ObjectAnimator.ofFloat(result_bg, "rotation", 0, 180f);
        ObjectAnimator starRotate = ObjectAnimator.ofFloat(result_bg_start, "rotation", 0, 60f);
        ObjectAnimator starRotate1 = ObjectAnimator.ofFloat(result_bg_start1, "rotation", 0, -60f);

        // The 17 keyframes are evenly spaced, 16 intervals of 187.5 ms over the 3000 ms set.
        // Repeating 0,1,1 makes the stars fade in, blink out five more times, and end fully
        // opaque.
        ObjectAnimator startFlashAnima = ObjectAnimator.ofFloat(result_bg_start, "alpha",
                0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1);
        ObjectAnimator startFlashAnima1 = ObjectAnimator.ofFloat(result_bg_start1, "alpha",
                0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        // All five animations start together; the end listener fires once, after the set finishes.
        animatorSet.play(bgRotate).with(starRotate).with(starRotate1).with(startFlashAnima).with(startFlashAnima1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                result_right.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Setting the duration on the set overrides each child's own duration, so every rotation
        // and blink shares the same 3000 ms window.
        animatorSet.setDuration(3000);
        animatorSet.start();
    }

    /**
     * 回答错误
     */
    protected void wrong(String result) {
        result_wrong.setVisibility(View.VISIBLE);
        // For questions that are not choice type, every "A" in the answer string is shown as "√"
        // and every "B" as "X". For example, "A" becomes "√".
        if (!isChoose()) {
            result = result.replace("A", "√").replace("B", "X");
            tv_answer.setText(result);
        }else {
            tv_answer.setText(result);
        }

        scaleQ(result_wrong, animaDuration).start();

        // Only the background rotates here, over 4000 ms; when it ends the panel is hidden, and
        // the page is not finished.
        ObjectAnimator bgRotate = ObjectAnimator.ofFloat(result_bg_wrong, "rotation", 0, 180f);
        bgRotate.setDuration(4000);
        bgRotate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                result_wrong.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bgRotate.start();
    }

    /**
     * 答题结束
     */
    @Override
    public void timeout() {
        // Does nothing unless answerShow is set, so a timeout after the question is gone shows no
        // result.
        if (!answerShow) return;

        answerContainerHide();

        //点选：超时没答题当错处理

        if (questionType() == QuestionType.noLimit) {
            // The true argument selects the timeout tip view rather than the completion tip.
            unknownTip(true);
        } else {
            result_wrong.setVisibility(View.VISIBLE);
            // Reuses the wrong-answer panel, swapping in the timeout images, hiding the answer
            // line and replacing the result text.
            result_person_wrong.setImageResource(R.drawable.answer_result_person_timeout);
            result_tip_wrong.setImageResource(R.drawable.answer_result_tip_timeout);
            tv_answer.setVisibility(View.GONE);
            tv_result.setText("哎呦，你错过答题了\n下次再快点吧～");

            scaleQ(result_wrong, animaDuration).start();

            ObjectAnimator bgRotate = ObjectAnimator.ofFloat(result_bg_wrong, "rotation", 0, 180f);
            bgRotate.setDuration(4000);
            bgRotate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Unlike wrong(), the end of this rotation calls finish() instead of only
                    // hiding the panel.
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            bgRotate.start();
        }
    }

    /**
     * Fades the chosen tip in while sliding it down to its rest position over 300 ms, then leaves
     * it for 3000 ms before running the exit animation built by scale.
     */
    protected void unknownTip(final boolean timeout) {
        final View view = timeout ? result_unknown_timeout : result_unknown_complete;
        // If the chosen view is null, nothing is animated.
        if (view == null) return;
        // Start offset is a quarter of the height: a 200 px tip starts 50 px above rest and slides
        // to 0. If the view has not been laid out yet, its height is 0 and there is no slide.
        final int tranY = view.getHeight() / 4;
        ObjectAnimator alphaAnima = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        ObjectAnimator tranYAnima = ObjectAnimator.ofFloat(view, "translationY", -tranY, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility and the start offset are applied when the animation begins, with
                // alpha already at 0 from the fade.
                view.setVisibility(View.VISIBLE);
                view.setTranslationY(-tranY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The 3000 ms hold is counted from the end of the entrance, so the tip stays
                // visible for about 3.3 s before its 300 ms exit starts.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scale(view, 300, 1, 0).start();
                    }
                }, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(300);
        animatorSet.play(alphaAnima).with(tranYAnima);
        animatorSet.start();
    }

    /**
     * 显示结果：各选项作答人数统计
     */
    protected void showUnknownResult(int count, final int a_count, final int b_count, final int c_count, final int d_count) {
        // count is the number of options. Below 4 the D row is hidden, and below 3 the C row too,
        // while A and B always stay.
        Utils.hideInput(getActivity());
        // The total sums all four counts, even for hidden rows, and serves as the denominator for
        // every bar. For example, 3, 1, 0, 0 gives 4, so bar A fills 0.75 of its maximum.
        final int total = a_count + b_count + c_count + d_count;
        if (count < 4) {
            answer_result_unknown_d.setVisibility(View.GONE);
        }

        if (count < 3) {
            answer_result_unknown_c.setVisibility(View.GONE);
        }

        // Counts are hidden and bars are set INVISIBLE, keeping their layout space, until the
        // parent has slid in.
        unknown_a_count_container.setVisibility(View.GONE);
        unknown_b_count_container.setVisibility(View.GONE);
        unknown_c_count_container.setVisibility(View.GONE);
        unknown_d_count_container.setVisibility(View.GONE);

        unknown_a_progress.setVisibility(View.INVISIBLE);
        unknown_b_progress.setVisibility(View.INVISIBLE);
        unknown_c_progress.setVisibility(View.INVISIBLE);
        unknown_d_progress.setVisibility(View.INVISIBLE);

        ObjectAnimator parentAnima = bottomShow(answer_result_unknown, 1000);
        parentAnima.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // All four count containers are shown, but those inside a row hidden above stay
                // unseen because their parent is GONE.
                unknown_a_count_container.setVisibility(View.VISIBLE);
                unknown_b_count_container.setVisibility(View.VISIBLE);
                unknown_c_count_container.setVisibility(View.VISIBLE);
                unknown_d_count_container.setVisibility(View.VISIBLE);

                // The number growth uses the same 600 ms as the bar fill, so each count and its
                // bar finish together.
                numGrow(unknown_a_count, a_count, 600).start();
                numGrow(unknown_b_count, b_count, 600).start();
                numGrow(unknown_c_count, c_count, 600).start();
                numGrow(unknown_d_count, d_count, 600).start();

                progressAnimator(unknown_a_progress, a_count / (float) total);
                progressAnimator(unknown_b_progress, b_count / (float) total);
                progressAnimator(unknown_c_progress, c_count / (float) total);
                progressAnimator(unknown_d_progress, d_count / (float) total);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        parentAnima.start();
        // finish is posted 5000 ms after the slide-in starts, leaving time for the 1000 ms
        // entrance and the 600 ms fill to end.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    /**
     * 进度条填充动画
     *
     * @param view     控件
     * @param percent  占最大高度的百分比
     */
    private void progressAnimator(final View view, float percent) {
        // With a single value, ValueAnimator runs from 0 to percent. Each frame sets the height to
        // that fraction of 150 dp. For example, 0.75 grows to 112.5 dp, converted to pixels and
        // truncated by the int cast.
        ValueAnimator animator = ValueAnimator.ofFloat(percent);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The bar was left INVISIBLE by showUnknownResult, so it is shown on the first
                // frame, when its height starts near 0.
                view.setVisibility(View.VISIBLE);
                float fraction = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) (fraction * Utils.dp2px(getContext(), 150f));
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(600);
        animator.start();
    }
}
