/*
 * Shows a student's shared notes as an animated card: the panel fades in with its title, the
 * student's avatar drops in and then shrinks toward a receiving spot, and then a like button
 * appears while the note images slide past in a loop. Each step starts from the end listener of
 * the previous AnimatorSet, so the order is fixed: startAnimator, then avatarAnimator, then
 * bottomShow of the like button together with banner. Tapping the like button raises a counter and
 * sends a heart icon from a random spot around the receiving area. Apart from the animations, the
 * fragment closes itself after a keep time taken from the message.
 */
package com.ralsaren.tylive.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.entity.NotesEntity;
import com.ralsaren.tylive.utils.Utils;

import java.util.Random;

public class NotesFragment extends ClassInFragment<NotesEntity> {
    private RelativeLayout rl_avatar_container;
    /**
     * Target area the avatar moves into; its position also anchors the heart offsets in pos.
     */
    private RelativeLayout rl_avatar_receive;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_zan;
    private ImageView iv_notes;
    //点赞数
    private int zanCount = 0;
    //笔记索引
    private int notesIndex = 0;


    //点赞图标出现位置相对头像接收区域的偏移（dp）
    private int[][] pos = new int[][]{
            {-26, 26},
            {-26, 0},
            {-26, -26},
            {0, -26},
            {26, -26},
            {52, -26},
            {78, -26},
            {78, 0},
            {78, 26},
    };

    @Override
    protected int layoutId() {
        return R.layout.fragment_notes;
    }

    @Override
    protected int getTitleId() {
        return R.drawable.notes_title;
    }

    /**
     * Returns 0; this fragment is closed by the keepTime delay posted in initData, and
     * timerComplete is left empty.
     */
    @Override
    protected int getTimerTotal() {
        return 0;
    }

    @Override
    protected void timerComplete() {

    }

    @Override
    protected void initView() {
        rl_avatar_container = findViewById(R.id.rl_avatar_container);
        rl_avatar_receive = findViewById(R.id.rl_avatar_receive);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_zan = findViewById(R.id.tv_zan);
        iv_notes = findViewById(R.id.iv_notes);
    }

    @Override
    protected void initData() {
        // Posted so the animation chain starts after the view is laid out; avatarAnimator and
        // banner read measured heights and widths, which are 0 before layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        });
        tv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap adds one and launches its own heart, so rapid taps run several heart
                // animations at once, and each heart removes its own view when done.
                zanCount++;
                tv_zan.setText("点赞(" + zanCount + ")");
                zanAnimator();
            }
        });
        // Avatar and name come from the message data; Glide is bound to this fragment here, while
        // banner binds it to the application context.
        Glide.with(this).load(msg.getData().getStuUrl()).into(iv_avatar);
        tv_name.setText(msg.getData().getStuName());

        int keepTime = msg.getData().getKeepTime();
        // Keep times under 20 seconds become 30, not 20: 15 gives 30 s, while 20 stays 20 s and 45
        // stays 45 s.
        if (keepTime < 20) keepTime = 30;
        // Posted on mHandler, so the close fires keepTime seconds after initData whatever stage
        // the animations have reached.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, keepTime * 1000);
    }

    private void startAnimator() {
        // The panel fade runs from 0 to 700 ms and the title runs from 200 to 700 ms, so both end
        // together and the set's end starts the avatar step.
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        containerAnimator.setDuration(700);

        ObjectAnimator titleAnimator = topShow(class_in_title, 500);
        titleAnimator.setStartDelay(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(containerAnimator).with(titleAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                avatarAnimator();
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

    //第二步动画：头像从上方出现，随后缩小并移动到接收位置，结束后显示点赞并开始轮播笔记
    private void avatarAnimator() {
        // A quarter of the container's height, so a 200 px tall container starts 50 px above its
        // rest position.
        int trY = rl_avatar_container.getHeight() / 4;
        ObjectAnimator translationY = ObjectAnimator.ofFloat(rl_avatar_container, "translationY", -trY, 0);
        translationY.setDuration(500);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rl_avatar_container, "alpha", 0, 1);
        alpha.setDuration(500);
        AnimatorSet moveAnimator = positionAtoB(rl_avatar_container, rl_avatar_receive, 1000, -Utils.dp2px(getContext(), 12), -Utils.dp2px(getContext(), 20), false);
        // The move and the shrink to 0.8 both wait 3500 ms, which leaves the avatar at full size
        // for 3 s after its 500 ms entrance; the whole set ends at about 4500 ms.
        moveAnimator.setStartDelay(3500);
        AnimatorSet scaleAnimator = scale(rl_avatar_container, 1000, 1f, 0.8f);
        scaleAnimator.setStartDelay(3500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationY).with(alpha).with(moveAnimator).with(scaleAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible and placed at the start offset as the set begins, so it appears
                // already raised.
                rl_avatar_container.setVisibility(View.VISIBLE);
                rl_avatar_container.setTranslationY(-trY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The like button and the note carousel start only once the avatar has reached the
                // receiving spot.
                bottomShow(tv_zan, 800).start();
                banner();//轮播图定时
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

    /**
     * Shows one note image per call and calls itself again from the slide's end listener, so the
     * loop continues while the list holds more than one url; with a single url it makes one pass.
     */
    private void banner() {
        final int size = msg.getData().getUrlList().size();
        // Wraps the index: with three urls the calls show 0, 1, 2 and then 0 again.
        if (notesIndex >= size) notesIndex = 0;
        // A null context means the fragment is detached; returning here also ends the loop, since
        // no new slide gets scheduled.
        if (getContext() == null) return;
        Glide.with(getContext().getApplicationContext()).load(msg.getData().getUrlList().get(notesIndex)).into(iv_notes);
        // Clears the offset left by the previous slide so the new image fades in at its home
        // position.
        iv_notes.setTranslationX(0);
        iv_notes.setScaleX(1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_notes, "alpha", 0, 1);
        alpha.setDuration(1000);
        // Width is read on every call; the image fades in over 1 s and then slides left by exactly
        // its own width, from 4 s to 6 s after the call.
        int width = iv_notes.getWidth();
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_notes, "translationX", 0, -width);
        objectAnimator.setDuration(2000);
        objectAnimator.setStartDelay(4000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (size > 1) banner();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(objectAnimator);
        animatorSet.start();
        // Incremented after the animators start, so the next call shows the following url.
        notesIndex++;
    }

    //点赞动画
    private void zanAnimator() {
        // Builds a throwaway heart view, places it at one of the nine pos offsets around
        // rl_avatar_receive and flies it toward one fixed point before removing it.
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.zan);
        int left = rl_avatar_receive.getLeft();//获取头像接收区域左边距
        int top = rl_avatar_receive.getTop();//获取头像接收区域顶边距
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int index = new Random().nextInt(pos.length);
        //设置好心在父容器内随即出现的位置
        layoutParams.leftMargin = left + Utils.dp2px(getContext(), pos[index][0]);
        layoutParams.topMargin = top + Utils.dp2px(getContext(), pos[index][1]);
        imageView.setLayoutParams(layoutParams);
        // Cast to RelativeLayout to match the RelativeLayout.LayoutParams built above.
        final RelativeLayout container = (RelativeLayout) tv_zan.getParent();
        imageView.setVisibility(View.VISIBLE);
        // In the first 300 ms the heart rises 10 dp and fades in; the flight animators below wait
        // 300 ms so they do not overlap this one on translationY.
        ObjectAnimator translationYA = ObjectAnimator.ofFloat(imageView, "translationY", Utils.dp2px(getContext(), 10), 0);
        translationYA.setDuration(300);

        ObjectAnimator alphaA = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
        alphaA.setDuration(300);

        // Subtracting 26 makes every heart land near 26 dp right of and 26 dp below the receiving
        // area's corner: for pos {78, -26} the margins place it at +78/-26 dp and the flight moves
        // it by -52/+52 dp, ending at +26/+26 dp.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", 0, -Utils.dp2px(getContext(), pos[index][0] - 26));
        translationX.setStartDelay(300);
        translationX.setDuration(700);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0, -Utils.dp2px(getContext(), pos[index][1] - 26));
        translationY.setStartDelay(300);
        translationY.setDuration(700);


        // While it flies it shrinks to nothing and fades out over the same 700 ms.
        AnimatorSet scaleSet = scale(imageView, 700, 1, 0);
        scaleSet.setStartDelay(300);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);
        alpha.setDuration(700);
        alpha.setStartDelay(300);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束后删除
                ViewParent parent = imageView.getParent();
                // Checked for null so the end callback does nothing if the heart is no longer
                // attached.
                if (parent != null) ((RelativeLayout) parent).removeView(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationYA).with(alphaA).with(scaleSet).with(alpha).with(translationY).with(translationX);
        animatorSet.start();
        container.addView(imageView);
    }

    @Override
    protected void destroy() {

    }
}
