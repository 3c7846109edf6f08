/*
 * Adds the result overlays shown after answering: right() plays a celebration on result_right,
 * wrong() shows result_wrong with the correct answer, and timeout() reuses the wrong overlay with
 * timeout images when time runs out before a commit. Both overlays start hidden in initView and
 * hide themselves when their animation ends; of the three, only the timeout path finishes the
 * fragment.
 */
package com.welnetro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenix.R;
import com.ralsaren.tylive.socket.entity.BaseMsg;

public abstract class AnswerResultFragment<T extends BaseMsg> extends AnswerFragment<T> {
    private RelativeLayout result_right;
    private RelativeLayout result_wrong;
    private ImageView result_bg_start;
    private ImageView result_bg;
    private ImageView result_tip;
    private ImageView result_bg_wrong;
    private ImageView result_bg_start1;
    private ImageView result_person;
    private ImageView result_person_wrong;
    private ImageView result_tip_wrong;
    private TextView tv_result;
    private TextView tv_answer;

    @Override
    public void initView() {
        super.initView();
        result_right = findViewById(R.id.result_right);
        result_wrong = findViewById(R.id.result_wrong);
        // Hidden at start, so neither overlay shows until a grading call makes it visible.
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

    }


    protected void right() {
        result_right.setVisibility(View.VISIBLE);
        scaleQ(result_right, 1000).start();
        ObjectAnimator result_bg_animator = ObjectAnimator.ofFloat(result_bg, "rotation", 0, 180);
        ObjectAnimator result_bg_start_animator = ObjectAnimator.ofFloat(result_bg_start, "rotation", 0, 60);
        ObjectAnimator result_bg_start1_animator = ObjectAnimator.ofFloat(result_bg_start1, "rotation", 0, -60);

        // Seventeen alpha keyframes make each star image fade in and then drop to zero five times;
        // with the 3000 ms set below, each of the 16 steps lasts 187.5 ms.
        ObjectAnimator result_bg_start_animator1 = ObjectAnimator.ofFloat(result_bg_start, "alpha", 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1);
        ObjectAnimator result_bg_start_animator2 = ObjectAnimator.ofFloat(result_bg_start1, "alpha", 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1);
        AnimatorSet resultAnimatorSet = new AnimatorSet();
        resultAnimatorSet.play(result_bg_animator).with(result_bg_start_animator).with(result_bg_start1_animator).with(result_bg_start_animator1).with(result_bg_start_animator2);
        resultAnimatorSet.addListener(new Animator.AnimatorListener() {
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
        // setDuration on the set gives all five animators the same 3000 ms in place of their own
        // durations.
        resultAnimatorSet.setDuration(3000);
        resultAnimatorSet.start();

    }

    protected void wrong(String answer) {
        result_wrong.setVisibility(View.VISIBLE);
        if (!isChoose()) {
            // True/false answers are stored as letters and shown as symbols, e.g. "A" becomes "√"
            // and "B" becomes "X".
            answer = answer.replace("A", "√").replace("B", "X");
            tv_answer.setText(answer);
        } else {
            tv_answer.setText(answer);
        }
        scaleQ(result_wrong, 1000).start();
        ObjectAnimator result_bg_wrong_animator = ObjectAnimator.ofFloat(result_bg_wrong, "rotation", 0, 180);
        // The overlay stays up for the 4000 ms half-turn of the background and then hides; the
        // fragment itself is not closed here.
        result_bg_wrong_animator.setDuration(4000);
        result_bg_wrong_animator.addListener(new Animator.AnimatorListener() {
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
        result_bg_wrong_animator.start();


    }

    @Override
    public void timeout() {
        // With no panel on screen, the answer was already committed or the panel never shown, so a
        // timeout then changes nothing.
        if (!answerShow)
            return;
        answerContainerHide();
        result_wrong.setVisibility(View.VISIBLE);
        // The wrong overlay is reused: the person and tip images switch to timeout art, the answer
        // line is hidden and the message says the question was missed.
        result_person_wrong.setImageResource(R.drawable.answer_result_person_timeout);
        result_tip_wrong.setImageResource(R.drawable.answer_result_tip_timeout);
        tv_answer.setVisibility(View.GONE);
        tv_result.setText("哎呦，你错过答题了\n下次再快点吧～");
        scaleQ(result_wrong, 1000).start();
        ObjectAnimator result_bg_wrong_animator = ObjectAnimator.ofFloat(result_bg_wrong, "rotation", 0, 180);
        result_bg_wrong_animator.setDuration(4000);
        result_bg_wrong_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike in wrong(), the end of this animation closes the fragment.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        result_bg_wrong_animator.start();
    }

}
