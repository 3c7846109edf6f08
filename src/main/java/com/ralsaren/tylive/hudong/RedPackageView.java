/*
 * Shows a red packet that pops in at a random height and then rises off the top of its parent, and
 * turns a tap during that flight into a burst animation. show stores this round's coin flag,
 * resets the child views and runs the entry animation set. The click handler cancels that set,
 * plays clickAnimator and passes the stored flag to the listener. onFinish fires once per round:
 * when the entry animation ends if there was no tap, or when the burst ends if there was one.
 */
package com.ralsaren.tylive.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsaren.tylive.R;

import java.util.Random;

public class RedPackageView extends RelativeLayout {
    private ImageView red_package_pao;
    private ImageView red_package;
    private ImageView red_coin;
    private AnimatorSet animatorSetStart;
    /**
     * Set by show and read on tap, so the click reports the flag of the round currently on screen.
     */
    private boolean hasCoin;
    /**
     * Blocks a second tap in the same round and stops the entry animation from reporting onFinish;
     * show resets it to false.
     */
    private boolean isClick = false;


    public RedPackageView(Context context) {
        this(context, null);
    }

    public RedPackageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.red_package_second, this);
        red_package_pao = findViewById(R.id.red_package_pao);
        red_coin = findViewById(R.id.red_coin);
        red_package = findViewById(R.id.red_package);
        red_package.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClick) {
                    // Must be set before cancel, because cancelling an AnimatorSet also delivers
                    // onAnimationEnd, and the end listener in show checks this flag so onFinish is
                    // not reported twice.
                    isClick = true;
                    animatorSetStart.cancel();
                    clickAnimator();
                    if (redPackageInterface != null) {
                        redPackageInterface.onClick(hasCoin);
                    }
                }
            }
        });
    }

    public void clickAnimator() {
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(red_package, "alpha", 1f, 0f);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(red_package_pao, "alpha", 0f, 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(red_package_pao, "scaleX", 1f, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(red_package_pao, "scaleY", 1f, 1.5f);
        AnimatorSet animatorSet = new AnimatorSet();
        if (hasCoin) {
            red_package.setImageResource(R.drawable.red_package_coin);
            red_coin.setVisibility(VISIBLE);
            // Keyframes 0, 1, 0, 1, 0 make the coin flip horizontally twice over the 500 ms while
            // it rises 40 pixels.
            ObjectAnimator red_coin_scaleX = ObjectAnimator.ofFloat(red_coin, "scaleX", 0, 1f, 0, 1f, 0);
            ObjectAnimator red_coin_translationY = ObjectAnimator.ofFloat(red_coin, "translationY", 0, -40);
            animatorSet.play(alpha1).with(alpha2).with(scaleX).with(scaleY).with(red_coin_scaleX).with(red_coin_translationY);
        } else {
            animatorSet.play(alpha1).with(alpha2).with(scaleX).with(scaleY);
        }
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (redPackageInterface != null) {
                    redPackageInterface.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

    }


    public void show(boolean hasCoin) {
        this.hasCoin = hasCoin;
        this.isClick = false;
        int height = getHeight();
        // Before layout getHeight is 0, so 50 is used instead; the offset is then random in [0,
        // height/4), e.g. 0 to 49 for a 200-pixel view.
        height = height > 0 ? height : 50;
        int offsetY = new Random().nextInt(height / 4);
        setTranslationY(offsetY);
        setVisibility(VISIBLE);
        red_coin.setVisibility(GONE);
        red_package.setImageResource(R.drawable.red_package);
        red_package.setAlpha(1f);
        red_package_pao.setAlpha(0f);
        // The burst image starts invisible and collapsed; clickAnimator later animates its scale
        // from 1, not from 0.
        red_package_pao.setScaleX(0f);
        red_package_pao.setScaleY(0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(red_package, "scaleX", 0.3f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(red_package, "scaleY", 0.3f, 1.2f, 1f);
        scaleX.setDuration(500);
        scaleY.setDuration(500);
        // Dips 40 pixels below the start offset, then ends at minus (top + height), which puts the
        // view's bottom edge at the parent's top: with top 300 and height 200 the end value is
        // -500.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", offsetY, offsetY + 40, -(getTop() + height));
        translationY.setDuration(500);
        // Because of before() plus this delay, the rise starts 1000 ms in (500 ms of scaling plus
        // 500 ms of delay) and ends at 1500 ms.
        translationY.setStartDelay(500);
        animatorSetStart = new AnimatorSet();
        animatorSetStart.play(scaleX).with(scaleY).before(translationY);
        animatorSetStart.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (redPackageInterface != null && !isClick) {
                    redPackageInterface.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSetStart.start();
    }


    /**
     * Set by the host; every callback checks it for null, so leaving it unset only silences the
     * events.
     */
    public RedPackageInterface redPackageInterface;

    interface RedPackageInterface {
        void onClick(boolean hasCoin);

        void onFinish();
    }

}
