/*
 * A reusable tappable red-packet view: show resets it, scales it in, then flies it upward off the
 * top of its parent, and a first tap replaces the flight with a burst animation. Both paths end by
 * calling redPackageInterface.onFinish, and a tap also calls onClick with whether this showing
 * carries a coin. isClick is the shared flag that limits taps to one per showing and stops the
 * flight's end listener from reporting a finish after a tap, so each showing reports onFinish
 * once.
 */
package com.welnetro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrenix.R;

import java.util.Random;

public class RedPackageView extends RelativeLayout {
    private ImageView red_package_pao;
    private ImageView red_coin;
    private ImageView red_package;
    /**
     * Reset to false by each show; true once this showing has been tapped.
     */
    private boolean isClick = false;
    public RedPackageView(@NonNull Context context) {
        this(context, null);
    }

    public RedPackageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPackageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the packet, burst and coin images into this layout; the tap listener goes on
        // the packet image only.
        inflate(context, R.layout.red_package, this);
        red_package_pao = findViewById(R.id.red_package_pao);
        red_coin = findViewById(R.id.red_coin);
        red_package = findViewById(R.id.red_package);
        red_package.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClick) {//只响应第一次点击
                    // The flag is set before cancel because cancelling an AnimatorSet also calls
                    // onAnimationEnd. The end listener in show must already see the tap so that it
                    // skips its own onFinish.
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

    /**
     * Fades the packet out while the burst image flashes in and out and grows to 1.5x, all over
     * 500 ms; the end of this animation hands the view back through onFinish.
     */
    public void clickAnimator() {//点击红包动画
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(red_package, "alpha", 1f, 0f);//红包消失
        ObjectAnimator paoAnimatorAlpha = ObjectAnimator.ofFloat(red_package_pao, "alpha", 0f, 1f, 0f);//炸开图出现消失
        ObjectAnimator paoAnimatorScaleX = ObjectAnimator.ofFloat(red_package_pao, "scaleX", 1f, 1.5f);//炸开图变大
        ObjectAnimator paoAnimatorScaleY = ObjectAnimator.ofFloat(red_package_pao, "scaleY", 1f, 1.5f);//炸开图变大

        AnimatorSet animatorSet = new AnimatorSet();
        if (hasCoin) {
            // A coin showing swaps to the coin packet image and shows the coin, which blinks
            // through scale 0, 1, 0, 1, 0 while rising 40 px.
            red_package.setImageResource(R.drawable.red_package_coin);
            red_coin.setVisibility(View.VISIBLE);

            ObjectAnimator coinAnimatorScaleX = ObjectAnimator.ofFloat(red_coin, "scaleX", 0f, 1f, 0f, 1f, 0f);//获取金币时 金币缩放
            ObjectAnimator coinAnimatorTranslationY = ObjectAnimator.ofFloat(red_coin, "translationY", 0f, -40f);//获取金币时 金币飞升

            animatorSet.play(animatorAlpha).with(paoAnimatorAlpha).with(paoAnimatorScaleX).with(paoAnimatorScaleY)
                    .with(coinAnimatorScaleX).with(coinAnimatorTranslationY);
        } else {
            animatorSet.play(animatorAlpha).with(paoAnimatorAlpha).with(paoAnimatorScaleX).with(paoAnimatorScaleY);
        }
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (redPackageInterface != null) {
                    redPackageInterface.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Set for each showing and passed to onClick when tapped.
     */
    private boolean hasCoin;

    private AnimatorSet animatorSetStart;
    public void show(boolean hasCoin) {
        this.hasCoin = hasCoin;
        isClick = false;
        //此view会被复用，所以要恢复初始状态
        int rand = new Random().nextInt(getHeight() / 4);//生成一个随机数 用来计算移动距离

        float translationY = rand;//开始移动的y轴距离 根据随机数进行赋值

        setTranslationY(translationY);
        setVisibility(View.VISIBLE);
        // Undoes a previous burst: coin hidden, plain packet image at full alpha, burst image
        // hidden at zero scale.
        red_coin.setVisibility(View.GONE);
        red_package.setImageResource(R.drawable.red_package);
        red_package.setAlpha(1f);
        red_package_pao.setAlpha(0);
        red_package_pao.setScaleX(0f);
        red_package_pao.setScaleY(0f);

        //出场时红包的缩放动画 扇动
        ObjectAnimator sendAnimatorX = ObjectAnimator.ofFloat(red_package, "scaleX", 0.3f, 1.2f, 1.0f);
        ObjectAnimator sendAnimatorY = ObjectAnimator.ofFloat(red_package, "scaleY", 0.3f, 1.2f, 1.0f);
        sendAnimatorX.setDuration(500);
        sendAnimatorY.setDuration(500);
        //出场时红包的移动动画 跳一下 飞出屏幕
        ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(this, "translationY", translationY,rand + 40,-(getTop() + getHeight()));
        translationObjectAnimator.setDuration(500);
        translationObjectAnimator.setStartDelay(500);
        animatorSetStart = new AnimatorSet();
        // The flight runs after the 500 ms scale-in plus its own 500 ms start delay, so an
        // untapped packet stays tappable for about 1.5 s.
        animatorSetStart.play(sendAnimatorX).with(sendAnimatorY).before(translationObjectAnimator);
        animatorSetStart.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Skipped after a tap, because clickAnimator reports the finish on that path.
                if (redPackageInterface != null&&!isClick) {
                    redPackageInterface.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSetStart.start();
    }

    /**
     * Set by the owner before each show; every call checks it for null first.
     */
    public RedPackageInterface redPackageInterface;

    interface RedPackageInterface {//对外接口
        void onFinish();

        void onClick(boolean hasCoin);
    }

}
