/*
 * Runs one group-PK question for the viewer's team. groupType() finds the student in the blue or
 * red list of the question message, which picks the left or right avatar views and sets head.
 * initData posts startAnimation, and a chain of animator end-listeners then plays the title, the
 * rule card, the avatar move and the desk, then starts the answer timer, looping star flights and
 * an endless sway. commitData sends the answer with the team number and marks it right or wrong.
 * The first GROUP_PK_RESULT socket message hides the play area, drops in a result panel with
 * count-up statistics and finishes the fragment five seconds later.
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

import com.bumptech.glide.Glide;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.GroupPkEntity;
import com.ralsaren.tylive.socket.entity.GroupPkResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPkFragment extends AnswerFragment<GroupPkEntity> {
    private RelativeLayout group_pk_avatar_circle;
    private ImageView group_pk_avatar;
    private LinearLayout group_pk_rule_bg;
    private RelativeLayout group_pk_bahe;
    private ImageView desk;
    private ImageView group_pk_tu;
    private ImageView group_pk_xiong;
    /**
     * 1 when the student is in the red group, 2 when in the blue group or in neither; set in
     * initView and used to choose the left or right views and the answer image.
     */
    private int groupType;
    /**
     * Avatar URL of the matching group entry, written only as a side effect of groupType(); if the
     * student is in neither group it keeps its old value, so initData may load no avatar.
     */
    private String head = null;

    private RelativeLayout avatarCircle;
    private ImageView avatar;
    private TextView name;
    private ImageView rightOrWrong;
    private ImageView star1,star2,star3,star4,star5,star6;
    private ImageView star_receive1,star_receive2;

    private RelativeLayout result_container;
    private ImageView result_horn,result_horn1;
    private ImageView result_tu,result_xiong;
    private ImageView result_tu_animator,result_xiong_animator;

    private LinearLayout result_text_container;
    private TextView result_text;
    private TextView red_rightRatio,blue_rightRatio;
    private TextView red_averageTime,blue_averageTime;

    /**
     * Latches true on the first result message so that repeated GROUP_PK_RESULT messages do not
     * restart the result animation.
     */
    private boolean showResultBg = false;

    @Override
    protected void commitData() {
        // groupType() is recomputed here rather than read from the field, so it also rewrites
        // head.
        Map<String,Object> map = new HashMap<>();
        map.put("groupNum",groupType());
        pushAnswer(202,msg.getData().getQuestionId(),map);
        // The right/wrong badge goes to whichever side initView bound to rightOrWrong, so it sits
        // next to the viewer's own avatar.
        if(checkAnswer(msg.getData().getResult())){
            rightOrWrong.setImageResource(R.drawable.group_pk_right);
        }else{
            rightOrWrong.setImageResource(R.drawable.group_pk_wrong);
        }
        rightOrWrong.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean autoShow() {
        // Returns false; this fragment calls answerContainerShow itself once the intro animations
        // in startAnimationStep2 end.
        return false;
    }

    @Override
    protected boolean isSingle() {
        // Types 0 and 2 allow one answer; type 1 and any other type allow several.
        return msg.getData().getType() == 2 || msg.getData().getType() == 0;
    }

    @Override
    protected boolean isChoose() {
        // Everything except type 2, the judge question, is treated as a choice question.
        return msg.getData().getType() != 2;
    }

    @Override
    protected QuestionType questionType(){
        // Maps the message type to a question kind: 0 single choice, 1 multiple choice, 2 judge,
        // and any other value no limit.
        if(msg.getData().getType() == 0){
            return QuestionType.singleChoose;
        }else if(msg.getData().getType() == 1){
            return QuestionType.moreChoose;
        }else if(msg.getData().getType() == 2){
            return QuestionType.judge;
        }else{
            return QuestionType.noLimit;
        }
    }

    @Override
    protected int getTitleId(){
        return R.drawable.group_pk_title;
    }

    @Override
    protected int layoutId(){
        return R.layout.fragment_group_pk_second;
    }

    @Override
    protected int getTimerTotal() {
        // The countdown length comes straight from the message's keepTime.
        return msg.getData().getKeepTime();
    }

    @Override
    public void initView(){
        super.initView();
        group_pk_avatar_circle = findViewById(R.id.group_pk_avatar_circle);
        group_pk_avatar = findViewById(R.id.group_pk_avatar);
        // Must run before the side selection below; it also fills head, which initData reads.
        groupType = groupType();
        // Red team (1) uses the left avatar, badge and name; blue or unknown (2) uses the right
        // ones.
        if(groupType == 1){
            avatarCircle = findViewById(R.id.group_pk_avatar_circle_left);
            avatar = findViewById(R.id.group_pk_avatar_left);
            rightOrWrong = findViewById(R.id.right_or_wrong_left);
            name = findViewById(R.id.group_pk_name_left);
        }else{
            avatarCircle = findViewById(R.id.group_pk_avatar_circle_right);
            avatar = findViewById(R.id.group_pk_avatar_right);
            rightOrWrong = findViewById(R.id.right_or_wrong_right);
            name = findViewById(R.id.group_pk_name_right);
        }
        group_pk_rule_bg = findViewById(R.id.group_pk_rule_bg);
        group_pk_bahe = findViewById(R.id.group_pk_bahe);
        desk = findViewById(R.id.desk);
        group_pk_tu = findViewById(R.id.group_pk_tu);
        group_pk_xiong = findViewById(R.id.group_pk_xiong);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);
        star6 = findViewById(R.id.star6);

        star_receive1 = findViewById(R.id.star_receive1);
        star_receive2 = findViewById(R.id.star_receive2);

        // Stars, badge and name stay hidden until their animations make them visible.
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        star4.setVisibility(View.INVISIBLE);
        star5.setVisibility(View.INVISIBLE);
        star6.setVisibility(View.INVISIBLE);
        star_receive1.setVisibility(View.INVISIBLE);
        star_receive2.setVisibility(View.INVISIBLE);
        rightOrWrong.setVisibility(View.INVISIBLE);
        name.setVisibility(View.INVISIBLE);

        result_container = findViewById(R.id.group_pk_result_container);
        result_horn = findViewById(R.id.result_horn);
        result_horn1 = findViewById(R.id.result_horn1);
        result_tu = findViewById(R.id.group_pk_result_tu);
        result_xiong = findViewById(R.id.group_pk_result_xiong);

        result_tu_animator = findViewById(R.id.group_pk_result_tu_animator);
        result_xiong_animator = findViewById(R.id.group_pk_result_xiong_animator);

        // The result panel and its two final images stay hidden until a result message arrives.
        result_container.setVisibility(View.INVISIBLE);
        result_tu.setVisibility(View.INVISIBLE);
        result_xiong.setVisibility(View.INVISIBLE);

        result_text_container = findViewById(R.id.result_text_container);
        result_text = findViewById(R.id.result_text);
        red_rightRatio = findViewById(R.id.red_rightRatio);
        blue_rightRatio = findViewById(R.id.blue_rightRatio);
        red_averageTime = findViewById(R.id.red_averageTime);
        blue_averageTime = findViewById(R.id.blue_averageTime);

        result_text_container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData(){
        super.initData();

        // Zero alpha is the start value that startAnimationStep1 fades from; the desk becomes
        // visible only when its slide-in starts.
        group_pk_avatar_circle.setAlpha(0);
        group_pk_rule_bg.setAlpha(0);
        group_pk_bahe.setVisibility(View.INVISIBLE);
        desk.setVisibility(View.INVISIBLE);

        // The viewer's name is set now but only faded in after the intro ends.
        name.setText(TylivePlugin.Companion.getViewerName());

        // Posting to the title view delays the animation chain until layout has run, so the
        // getWidth/getHeight/getTop reads in later steps return real sizes instead of zero.
        class_in_title.post(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        });

        // Paired with removeListener in destroy, so the shared socket instance stops calling into
        // this fragment once it is destroyed.
        ClassInSocket.getInstance().addMessageListener(msgListener);

        // Both the small team-side avatar and the large intro avatar show the same picture.
        if(head != null) {
            Glide.with(this).load(head).into(avatar);
            Glide.with(this).load(head).into(group_pk_avatar);
        }
    }

    @Override
    public void destroy(){
        super.destroy();
        // Must mirror the addMessageListener call in initData; otherwise result messages would
        // still reach this fragment after destroy.
        ClassInSocket.getInstance().removeListener(msgListener);
    }

    private void startAnimation(){
        // Only the end of the title animation moves the chain to step 1; a cancelled title never
        // reaches the later steps.
        showTitle().addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimationStep1();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    //规则显示
    private void startAnimationStep1(){
        //头像显示
        ObjectAnimator avatarAlpha = ObjectAnimator.ofFloat(group_pk_avatar_circle,"alpha",0,1f);
        // The intro avatar drops 40 px into place while fading in over 300 ms; nothing waits on
        // this set.
        ObjectAnimator avatarTranslation = ObjectAnimator.ofFloat(group_pk_avatar_circle,"translationY",-40,0f);
        AnimatorSet avatarAnimatorSet = new AnimatorSet();
        avatarAnimatorSet.setDuration(300);
        avatarAnimatorSet.play(avatarAlpha).with(avatarTranslation);
        avatarAnimatorSet.start();

        ObjectAnimator ruleBgAlphaShow = ObjectAnimator.ofFloat(group_pk_rule_bg,"alpha",0,1f);
        ObjectAnimator ruleBgTranslationShow = ObjectAnimator.ofFloat(group_pk_rule_bg,"translationY",-80,0);
        ruleBgAlphaShow.setDuration(500);
        ruleBgTranslationShow.setDuration(500);

        //消失
        ObjectAnimator ruleBgAlphaHide = ObjectAnimator.ofFloat(group_pk_rule_bg,"alpha",1f,0);
        // The card fades in for 500 ms, stays 2000 ms, then fades out for 400 ms, so step 2 starts
        // about 2.9 s after step 1.
        ruleBgAlphaHide.setStartDelay(2000);
        ruleBgAlphaHide.setDuration(400);

        AnimatorSet ruleBgAnimatorSet = new AnimatorSet();
        ruleBgAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimationStep2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Show and slide run together, and the delayed fade-out runs only after both finish.
        ruleBgAnimatorSet.play(ruleBgAlphaShow).with(ruleBgTranslationShow).before(ruleBgAlphaHide);
        ruleBgAnimatorSet.start();
    }

    //头像移动到队伍，桌子和巴嘿 显示
    private void startAnimationStep2(){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The timer, the name, the answer container and the star loops start only after
                // the desk, the bahe view and the avatar move have all finished.
                answerTimer();
                bottomShow(name,500).start();
                // Only the red team swaps the answer picture; blue keeps the default one.
                if(groupType == 1){
                    changeAnswerImg(R.drawable.answer_person_tu);
                }
                answerContainerShow();
                startAnimationStep3();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //获取头像原始宽高
        int avatarWidth = group_pk_avatar_circle.getWidth();
        int avatarHeight = group_pk_avatar_circle.getHeight();

        // The avatar flies onto the team avatar position while shrinking to a third of its size,
        // and the offsets compensate for that scale; for example, a 300 x 300 circle and a
        // 120-high target give offsets of -100 and -100 + 30 = -70.
        AnimatorSet avatarPosition = positionAtoBParent(group_pk_avatar_circle,avatarCircle,1000,-avatarWidth/3,-avatarHeight/3 + avatarCircle.getHeight()/4);
        AnimatorSet avatarAnimatorSet = new AnimatorSet();
        // Scale and move share the same 1000 ms so the avatar arrives at its final size.
        avatarAnimatorSet.play(scale(group_pk_avatar_circle,1000,1f,0.33f)).with(avatarPosition);

        //桌子显示动画
        int deskHeight = desk.getHeight();
        int baheHeight = group_pk_bahe.getHeight();
        // The desk starts below its place by the desk plus bahe height, for example 120 + 200 =
        // 320 px, so it rises fully from out of view.
        ObjectAnimator deskAnimator = ObjectAnimator.ofFloat(desk,"translationY",deskHeight + baheHeight,0);
        deskAnimator.setDuration(500);
        deskAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                desk.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The desk and the bahe view enter together in 500 ms, then the avatar move takes 1000 ms,
        // so the intro ends about 1.5 s after step 2 starts.
        animatorSet.play(deskAnimator).with(bottomShow(group_pk_bahe,500)).before(avatarAnimatorSet);
        animatorSet.start();
    }

    /**
     * Fixed-order pools of star views that the two loops cycle through; each list is filled in
     * startAnimationStep3.
     */
    List<View> listLeft = new ArrayList<>();
    List<View> listRight = new ArrayList<>();
    /**
     * The star loops run on both sides whichever team the viewer is in: left stars fly to
     * star_receive1 and flash the tu image, right stars fly to star_receive2 and flash the xiong
     * image.
     */
    private void startAnimationStep3(){
        listLeft.add(star1);
        listLeft.add(star3);
        listLeft.add(star5);

        listRight.add(star2);
        listRight.add(star4);
        listRight.add(star6);

        leftStart();
        rightStart();

        // The sway begins at the same time as the first stars rather than after them.
        startAnimationStep4();
    }

    /**
     * Index of the next left star, cycling 0, 1, 2, 0, so each of the three views is reused every
     * third flight.
     */
    int countLeft = 0;
    private void leftStart(){
        View view = listLeft.get(countLeft);
        // Clears the offset and alpha left by this view's previous flight, which ended at the
        // receiver with alpha 0, so every flight starts from the star's own layout position.
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(0);
        countLeft++;
        // Wraps after index 2 because listLeft holds exactly three views.
        if(countLeft > 2){
            countLeft = 0;
        }
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(view,"alpha",0,1f);
        alphaShow.setDuration(300);
        alphaShow.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Schedules the next star 1000 ms after this one's 300 ms fade-in, giving one left
                // star about every 1.3 s while the answer time remains; once totalTime reaches 0
                // the loop stops after the star in flight.
                if(totalTime > 0){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leftStart();
                        }
                    },1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Moves the star onto star_receive1 over 1000 ms with no extra offset.
        AnimatorSet set = positionAtoBParent(view,star_receive1,1000,0,0,false);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On arrival the team image switches to its star variant for the 200 ms fade-out,
                // then switches back.
                group_pk_tu.setImageResource(R.drawable.group_pk_tu_star);
                ObjectAnimator alphaHide = ObjectAnimator.ofFloat(view,"alpha",1f,0);
                alphaHide.setDuration(200);
                alphaHide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        group_pk_tu.setImageResource(R.drawable.group_pk_tu);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaHide.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet s = new AnimatorSet();
        // On the left the fade-in and the flight run together.
        s.play(alphaShow).with(set);
        s.start();
    }

    int countRight = 0;
    private void rightStart(){
        // Same loop as leftStart on the right pool, with its own counter and star_receive2 as
        // target.
        View view = listRight.get(countRight);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(0);
        countRight++;
        if(countRight > 2){
            countRight = 0;
        }
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(view,"alpha",0,1f);
        alphaShow.setDuration(300);
        alphaShow.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(totalTime > 0){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rightStart();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set2 = positionAtoBParent(view,star_receive2,1000,0,0,false);
        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group_pk_xiong.setImageResource(R.drawable.group_pk_xiong_star);
                ObjectAnimator alphaHide = ObjectAnimator.ofFloat(view,"alpha",1f,0);
                alphaHide.setDuration(200);
                alphaHide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        group_pk_xiong.setImageResource(R.drawable.group_pk_xiong);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaHide.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet ss = new AnimatorSet();
        // On the right the flight starts only after the 300 ms fade-in, so right stars arrive 300
        // ms later in their cycle than left ones.
        ss.play(alphaShow).before(set2);
        ss.start();
    }

    private void startAnimationStep4(){
        // The bahe view sways between -70 and +70 px, 800 ms per direction, and reverses
        // endlessly.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(group_pk_bahe,"translationX",-70,70);
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
    }

    private void showResult(BaseMsg msg){
        // The flag is set before the type check, so even a result message of another type blocks
        // all later ones.
        showResultBg = true;

        if(msg instanceof GroupPkResultEntity) {
            final GroupPkResultEntity groupPkResultEntity = (GroupPkResultEntity) msg;

            //桌子消失，回答框容器消失，巴嘿移除动画
            bottomHide(desk,500).start();
            answerContainerHide();
            // Translating by the view's bottom coordinate pushes it at least its own height down,
            // below its layout position.
            int baheBottom = group_pk_bahe.getBottom();
            ObjectAnimator baheHide = ObjectAnimator.ofFloat(group_pk_bahe,"translationY",0f,baheBottom);
            baheHide.setDuration(500);
            baheHide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    group_pk_bahe.setVisibility(View.INVISIBLE);
                    // The result panel waits until the bahe view is fully gone.
                    showResultBg(groupPkResultEntity);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            baheHide.start();
        }
    }

    @Override
    protected AnimatorSet scaleQ(final View view, long duration) {
        // A pop-in: scale 0.6 to 1, down to 0.9, back to 1 over the given duration, with the view
        // made visible at the start.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,"scaleX",0.6f,1f,0.9f,1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view,"scaleY",0.6f,1f,0.9f,1f);
        final AnimatorSet s = new AnimatorSet();
        s.play(scaleX).with(scaleY);
        s.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        s.setDuration(duration);
        return s;
    }


    private void showResultBg(final GroupPkResultEntity msg){
        int top = result_container.getTop();
        final int height = result_container.getHeight();

        // Places the panel just above its parent's top edge; for example top 200 and height 400
        // give -600.
        final int toTranslationY = -top - height;

        // Drops from above, overshoots by an eighth of the height (50 px for height 400), bounces
        // to -50 and settles at 0 over 700 ms.
        ObjectAnimator resultContainerMove = ObjectAnimator.ofFloat(result_container,"translationY",toTranslationY,height/8,-height/8,0);
        resultContainerMove.setDuration(700);
        ObjectAnimator resultContainerAlpha = ObjectAnimator.ofFloat(result_container,"alpha",0,1f);
        resultContainerAlpha.setDuration(300);

        //图片飞进来
        AnimatorSet result_tu_animatorSet =  positionAtoBParent(result_tu_animator,result_tu,500);
        result_tu_animatorSet.setStartDelay(500);
        AnimatorSet result_xiong_animatorSet =  positionAtoBParent(result_xiong_animator,result_xiong,500);
        result_xiong_animatorSet.setStartDelay(500);

        // The horns are zeroed first so they don't appear at full size during their 400 and 500 ms
        // start delays.
        result_horn.setScaleX(0);
        result_horn.setScaleY(0);
        result_horn1.setScaleX(0);
        result_horn1.setScaleY(0);
        final AnimatorSet hornAnimatorSet = scaleQ(result_horn,1000);
        hornAnimatorSet.setStartDelay(500);
        final AnimatorSet horn2AnimatorSet = scaleQ(result_horn1,1000);
        horn2AnimatorSet.setStartDelay(400);
        final AnimatorSet r = new AnimatorSet();
        r.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is placed above the screen before the 300 ms fade-in runs, because the
                // drop animator only takes effect after the fade finishes.
                result_container.setTranslationY(toTranslationY);
                result_tu.setVisibility(View.INVISIBLE);
                result_xiong.setVisibility(View.INVISIBLE);

                result_container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                result_text_container.setVisibility(View.VISIBLE);

                GroupPkResultEntity.DataBean data = msg.getData();
                GroupPkResultEntity.DataBean.RedBean red = data.getRed();
                GroupPkResultEntity.DataBean.BlueBean blue = data.getBlue();

                // A higher red ratio selects the tu message; a tie or a higher blue ratio selects
                // the xiong message.
                if(red.getRightRatio() > blue.getRightRatio()){
                    result_text.setText("恭喜兔兔取得胜利");
                }else{
                    result_text.setText("恭喜熊熊取得胜利");
                }

                // The four statistics count up over 500 ms with "s" for average time and "%" for
                // right ratio.
                numGrow(red_averageTime,red.getAverageTime(),500,"s").start();
                numGrow(red_rightRatio,red.getRightRatio(),500,"%").start();
                numGrow(blue_averageTime,blue.getAverageTime(),500,"s").start();
                numGrow(blue_rightRatio,blue.getRightRatio(),500,"%").start();
                // The fragment closes 5 s after the statistics start counting.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },5000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The 300 ms fade-in runs first; after it the drop, both fly-ins and both horns start
        // together, each with its own delay.
        r.play(resultContainerMove).with(result_tu_animatorSet).with(result_xiong_animatorSet).
                with(horn2AnimatorSet).with(hornAnimatorSet).after(resultContainerAlpha);
        r.start();
    }

    private BaseSocket.MessageListener msgListener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            // Only result commands matter here, and only the first one, because showResult sets
            // the flag.
            if(msg.cmd == ClassInSocket.GROUP_PK_RESULT){
                if(!showResultBg){
                    showResult(msg);
                }
            }
        }
    };

    private int groupType(){
        // Blue is searched before red, so a student listed in both groups counts as blue.
        List<GroupPkEntity.DataBean.BlueGroupBean> blueGroupBeans = msg.getData().getBlueGroup();
        if(blueGroupBeans != null){
            for(GroupPkEntity.DataBean.BlueGroupBean g: blueGroupBeans){
                if(g.getId() == TylivePlugin.Companion.getStudentId()){
                    head = g.getHead();
                    return 2;
                }
            }
        }
        List<GroupPkEntity.DataBean.RedGroupBean> redGroupBeans = msg.getData().getRedGroup();
        if(redGroupBeans != null){
            for(GroupPkEntity.DataBean.RedGroupBean g : redGroupBeans){
                if(g.getId() == TylivePlugin.Companion.getStudentId()){
                    head = g.getHead();
                    return 1;
                }
            }
        }

        // A student in neither group, or a message with both lists null, falls back to blue.
        return 2;
    }
}
