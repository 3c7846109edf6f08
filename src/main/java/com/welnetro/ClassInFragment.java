/*
 * Runs a timed in-class interactive screen built from a socket message. onCreate reads the message
 * from the arguments, onCreateView inflates and caches the layout, and onActivityCreated binds the
 * back button, title and countdown before calling the subclass's initView and initData. One
 * Handler carries both the delayed back-button reveal and the once-per-second countdown;
 * subclasses start the countdown with showAnswerTimer, it ends in timerComplete, and onDestroyView
 * clears the Handler before calling destroy. pushAnswer sends an answer as JSON over the shared
 * socket. The other helpers return slide, scale, count-up and move animators, and most of them
 * leave starting the animation to the caller.
 */
package com.welnetro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrenix.FlutterLivePlugin;
import com.pelrenix.R;
import com.socket.SocketManager;
import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the concrete message type of a subclass; msg is cast to it from the serialized argument
 * without a check.
 */
public abstract class ClassInFragment<T extends BaseMsg> extends Fragment {
    protected View view;
    /**
     * Stays null when there are no arguments or no "msg" entry, so subclasses must allow for that.
     */
    protected T msg;
    protected ImageView class_in_back;
    protected ImageView class_in_title;
    protected RelativeLayout timer_container;
    protected TextView tv_timer;
    /**
     * Seconds left on the countdown: set from getTimerTotal, then lowered by one on each tick.
     */
    protected int totalTime;
    /**
     * The what code that marks countdown ticks, so handleMessage ignores any other message.
     */
    protected final int TIMER = 134;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            Serializable obj = bundle.getSerializable("msg");
            if (null != obj) {
                // Because of erasure this cast checks nothing; a message of another type fails
                // later, with ClassCastException, where the subclass uses it as its own type.
                msg = (T) obj;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and reused, so a recreated view hierarchy keeps the same widgets and their
        // state.
        if (view == null) {
            view = inflater.inflate(layoutId(), null);
        }
        return view;
    }

    private long startTime;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start of the answer window; pushAnswer subtracts this from the send time to get
        // takeTimes.
        startTime = new Date().getTime();
        // This findViewById searches the cached root, so it only works after onCreateView has run.
        class_in_back = findViewById(R.id.class_in_back);
        class_in_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        class_in_title = findViewById(R.id.class_in_title);
        // A title id of zero keeps whatever image the layout already sets.
        if (getTitleId() != 0) {
            class_in_title.setImageResource(getTitleId());
        }
        timer_container = findViewById(R.id.timer_container);
        // Kept hidden until showAnswerTimer slides it in.
        timer_container.setVisibility(View.INVISIBLE);
        tv_timer = findViewById(R.id.tv_timer);
        totalTime = getTimerTotal();
        // Example: a total of 30 shows "00:30". There is no minute split, so 75 shows "00:75".
        tv_timer.setText("00:" + new DecimalFormat("00").format(totalTime));
        // Posted on mHandler so that the clear in onDestroyView also cancels it if the view goes
        // away within the 10 seconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 显示退出按钮
                class_in_back.setVisibility(View.VISIBLE);
            }
        },10_000);
        // Runs after every base view is bound, so subclasses can already use the timer and title
        // fields.
        initView();
        initData();
    }

    /**
     * The confirmation dialog shown last; the field lets its buttons and onDestroyView dismiss it.
     */
    AlertDialog exitDialog;
    /**
     * Each back press builds a new dialog that cannot be cancelled and replaces exitDialog.
     * Confirm removes the fragment, and cancel only closes the dialog.
     */
    protected void dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(),R.layout.class_in_dialog_exit, null);
        View confirm = view.findViewById(R.id.confirm);
        View cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        builder.setCancelable(false);
        exitDialog = builder.show();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only commits a remove transaction; the later dismiss in onDestroyView is
                // harmless on a dialog that is already closed.
                finish();
                exitDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        // The size is set after show, when the window exists, and it is in raw pixels (874 by
        // 456), not scaled by density.
        WindowManager.LayoutParams layoutParams = exitDialog.getWindow().getAttributes();
        layoutParams.width = 874;
        layoutParams.height = 456;
        exitDialog.getWindow().setAttributes(layoutParams);
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending countdown ticks and the delayed back-button reveal, so neither runs
        // against a destroyed view, and closes an exit dialog still open.
        mHandler.removeCallbacksAndMessages(null);
        if (exitDialog != null) exitDialog.dismiss();
        destroy();
    }

    /**
     * Layout resource that onCreateView inflates once.
     */
    abstract protected int layoutId();
    /**
     * Return 0 to keep the layout's own title image.
     */
    abstract protected int getTitleId();
    abstract protected void initView();
    abstract protected void initData();
    abstract protected void destroy();
    /**
     * Called from the Handler when the countdown reaches zero.
     */
    abstract protected void timerComplete();
    /**
     * Countdown length in seconds, read once in onActivityCreated.
     */
    abstract protected int getTimerTotal();
    /**
     * This T is the method's own type parameter, which hides the class's T; it throws
     * NullPointerException if called before view is inflated.
     */
    protected final <T extends View> T findViewById(int id){
        return view.findViewById(id);
    }

    /**
     * Entry point for outside callers to close the screen; it behaves the same as finish.
     */
    public void timeout() {
        finish();
    }

    /**
     * Slides the title down from one title height above its spot over 300 ms, and starts it
     * itself, unlike topShow.
     */
    protected ObjectAnimator showTitle() {
        ObjectAnimator animator = topShow(class_in_title,300);
        animator.start();
        return animator;
    }

    /**
     * Bound to the Looper of the thread that builds the fragment; ticks and the delayed reveal
     * share it, so one clear removes both.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Trace with totalTime 3: the ticks show 00:02, 00:01, then 00:00, which calls
            // timerComplete, and no further tick is queued.
            if (msg.what == TIMER) {
                totalTime--;
                DecimalFormat decimalFormat = new DecimalFormat("00");
                String timerStr = decimalFormat.format(totalTime);
                tv_timer.setText("00:" + timerStr);
                if (totalTime > 0) {
                    mHandler.sendEmptyMessageDelayed(TIMER,1000);
                } else {
                    timerComplete();
                }
            }
        }
    };

    /**
     * The first tick comes 1400 ms after the 400 ms slide-in starts. Each call starts its own
     * chain of ticks.
     */
    protected void showAnswerTimer() {
        mHandler.sendEmptyMessageDelayed(TIMER,1400);
        topShow(timer_container,400).start();
    }

    /**
     * Does nothing once detached. commitAllowingStateLoss lets the removal commit even after the
     * activity has saved its state.
     */
    public void finish() {
        if (getActivity() !=null ) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Stores msg under the "msg" key that onCreate reads back; call it before the fragment is
     * added.
     */
    public static ClassInFragment putData(BaseMsg msg, ClassInFragment baseFragment ) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg",msg);
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    /**
     * Passes the JSON to the socket manager singleton.
     */
    public static void sendMsg(JSONObject json) {
        SocketManager.getInstance().sendMsg(json);
    }

    /**
     *  提交答案
     * @param cmd 指令
     * @param questionId 题目id
     * @param content 附加到data中的内容
     */
    protected void pushAnswer(int cmd, int questionId, Map<String, Object> content) {
        // Shape: {"cmd": cmd, "data": {classId, studentId, questionId, takeTimes, answerTime, plus
        // the content entries}}.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            JSONObject data = new JSONObject();
            data.put("classId", FlutterLivePlugin.Companion.getClassId());
            data.put("studentId", FlutterLivePlugin.Companion.getStudentId());
            data.put("questionId", questionId);
            long now = new Date().getTime();
            // In milliseconds; example: startTime 1000 and now 16000 give takeTimes 15000.
            data.put("takeTimes", now - startTime);
            data.put("answerTime", now);
            if (content != null) {
                // Content goes in after the fixed fields, so a key such as "questionId" in content
                // overrides the fixed value.
                for (String keyStr : content.keySet()) {
                    data.put(keyStr, content.get(keyStr));
                }
            }
            json.put("data", data);
        } catch (JSONException e) {
            // After an exception the partly built json is still sent below.
            e.printStackTrace();
        }
        sendMsg(json);
    }

    /**
     * Slides the view up from one view height below to its place, and makes it visible at the
     * start. The height is read now, so an unmeasured view (height 0) does not move.
     */
    protected ObjectAnimator bottomShow(View view, long time) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        objectAnimator.setDuration(time);
        objectAnimator.addListener(new Animator.AnimatorListener() {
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
        return objectAnimator;
    }

    /**
     * Reverse of bottomShow; visibility is left unchanged.
     */
    protected ObjectAnimator bottomHide(View view, long time) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        objectAnimator.setDuration(time);
        return objectAnimator;
    }

    /**
     * Like bottomShow, but enters from above, starting at minus the view's height.
     */
    protected ObjectAnimator topShow(View view, long time) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
        objectAnimator.setDuration(time);
        objectAnimator.addListener(new Animator.AnimatorListener() {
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
        return objectAnimator;
    }

    /**
     * Slides up by the view's own height; the view stays VISIBLE, only moved.
     */
    protected ObjectAnimator topHide(View view, long time) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
        objectAnimator.setDuration(time);
        return objectAnimator;
    }

    /**
     * Pop-in effect: both axes go 0, 1.2, 0.9, 1 over the whole duration, so the view overshoots
     * before it settles.
     */
    protected AnimatorSet scaleQ(View view, long time) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0f,1.2f, 0.9f, 1);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.2f,0.9f, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.addListener(new Animator.AnimatorListener() {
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
        animatorSet.setDuration(time);
        return animatorSet;
    }

    /**
     * Scales both axes together from start to end, and makes the view visible when it starts.
     */
    protected AnimatorSet scale(View view, long time, float start, float end) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.addListener(new Animator.AnimatorListener() {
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
        animatorSet.setDuration(time);
        return animatorSet;
    }

    /**
     * Writes each animated integer as text, on a decelerating curve toward end.
     */
    protected ValueAnimator numGrow(TextView textView, int end, long time) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                textView.setText(value+"");
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(time);
        return valueAnimator;
    }

    /**
     * Zero shows as "0"; other values use the pattern ".0", so 12.34 shows "12.3" and 0.5 shows
     * ".5", each followed by postfix, e.g. "%".
     */
    protected ValueAnimator numGrow(TextView textView, float end, long time, String postfix) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                String str = "";
                if (value != 0) {
                    DecimalFormat df = new DecimalFormat(".0");
                    str = df.format(value);
                } else {
                    str = "0";
                }
                textView.setText(str + postfix);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(time);
        return valueAnimator;
    }

    /**
     * No offsets, and the automatic visibility hand-off is on.
     */
    protected AnimatorSet positionAtoBParent(View viewA, View viewB, int time) {
        return positionAtoBParent(viewA, viewB, time, 0, 0);
    }

    /**
     * Adding the parent's left and top turns B's position into coordinates of B's grandparent.
     * Example: B has left 20 in a parent at left 300, and A has left 50, so translationX runs from
     * 0 to 270.
     */
    protected AnimatorSet positionAtoBParent(View viewA, View viewB, int time, float xPo, float yPo) {
        View parent = (View)viewB.getParent();
        return positionAtoB(viewA,viewB,time, parent.getLeft() + xPo, parent.getTop() + yPo, true);
    }

    protected AnimatorSet positionAtoBParent(View viewA, View viewB, int time, float xPo, float yPo, boolean isAuto) {
        View parent = (View)viewB.getParent();
        return positionAtoB(viewA,viewB,time, parent.getLeft() + xPo, parent.getTop() + yPo, isAuto);
    }

    /**
     * Offsets come from layout positions and ignore any translation already applied. Example: aTop
     * 100, bTop 400 and yPo 10 give translationY from 0 to 310.
     */
    protected AnimatorSet positionAtoB(View viewA, View viewB, int time, float xPo, float yPo, boolean isAuto) {
        int aTop = viewA.getTop();
        int aLeft = viewA.getLeft();
        int bTop = viewB.getTop();
        int bLeft = viewB.getLeft();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(viewA, "translationY", 0, bTop + yPo - aTop);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(viewA, "translationX", 0, bLeft + xPo - aLeft);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(time);
        set.play(translationX).with(translationY);
        // When on, A appears at the start; at the end A is hidden and B shown, so B seems to take
        // A's place. A keeps its final translation.
        if (isAuto) {
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewA.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewA.setVisibility(View.INVISIBLE);
                    viewB.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return set;
    }

}
