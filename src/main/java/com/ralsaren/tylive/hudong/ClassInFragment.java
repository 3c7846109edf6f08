/*
 * Provides the common base for interactive classroom screens that are driven by a message passed
 * in through the fragment arguments. putData stores the message, onCreate reads it back into msg,
 * and onCreateView inflates layoutId() once and caches it. onActivityCreated then binds the shared
 * back button, title and timer views, seeds the countdown from getTimerTotal(), and calls the
 * subclass's initView() and then initData(). The countdown runs on mHandler: showAnswerTimer posts
 * the first tick, each tick reposts itself until zero, and then timerComplete() fires. finish()
 * removes the fragment, and onDestroyView clears pending handler work before calling destroy();
 * the remaining helpers build animators that callers start themselves.
 */
package com.ralsaren.tylive.hudong;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.utils.LogUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the concrete message type a subclass works with; the arguments value is cast to it without
 * a check.
 */
public abstract class ClassInFragment<T extends BaseMsg> extends Fragment {
    protected View view;
    /**
     * Set to true only by finish(), and only when the fragment still had an activity to remove it
     * from.
     */
    public boolean isFinish = false;
    private long startTime;
    protected T msg;
    protected ImageView class_in_back;
    protected ImageView class_in_title;
    protected RelativeLayout timer_container;
    protected TextView tv_timer;
    /**
     * Seconds left on the countdown; it starts at getTimerTotal() and goes down by one per TIMER
     * message.
     */
    protected int totalTime;
    /**
     * The what code that marks countdown ticks, so handleMessage ignores any other message sent to
     * mHandler.
     */
    protected final int TIMER = 0x86;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that builds the fragment.
     */
    protected Handler mHandler;

    public ClassInFragment() {
        super();
        mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == TIMER) {
                    // Trace for totalTime 3: successive ticks show 00:02, 00:01 and 00:00, and the
                    // tick that reaches 0 calls timerComplete. If a tick starts at 0, the value
                    // drops to -1, the text is left alone and timerComplete runs at once.
                    totalTime--;
                    if (totalTime >= 0) {
                        //0~9
                        DecimalFormat fmt = new DecimalFormat("00");
                        // The "00" pattern pads to two digits, e.g. 5 shows as 00:05; there is no
                        // minute split, so 75 shows as 00:75.
                        tv_timer.setText("00:" + fmt.format(totalTime));
                    }
                    // Only a positive remainder schedules another tick, so a countdown chain ends
                    // with exactly one timerComplete call.
                    if (totalTime > 0) {
                        mHandler.sendEmptyMessageDelayed(TIMER, 1000);
                    } else {
                        //计时结束
                        timerComplete();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable msg = arguments.getSerializable("msg");
            // Because of erasure, a message of the wrong type is not caught here; it fails only
            // where a subclass uses msg as T.
            if (msg!=null)this.msg = (T) msg;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across calls, so a recreated view hierarchy reuses the same
        // views, and findViewById always searches this tree. Inflating with a null parent means
        // the root's XML layout_ attributes are not applied from a parent.
        if (view == null) {
            view = inflater.inflate(layoutId(), null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startTime = new Date().getTime();
        class_in_back = findViewById(R.id.class_in_back);
        class_in_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        class_in_title = findViewById(R.id.class_in_title);
        // A title id of 0 means no image is set, and whatever the layout defines stays.
        if (getTitleId() != 0) {
            class_in_title.setImageResource(getTitleId());
        }
        timer_container = findViewById(R.id.timer_container);
        // The timer stays invisible until showAnswerTimer slides it in; the start listener in
        // topShow makes it visible.
        timer_container.setVisibility(View.INVISIBLE);
        tv_timer = findViewById(R.id.tv_timer);
        totalTime = getTimerTotal();
        // Shows the full starting value before any tick, e.g. a total of 30 shows 00:30.
        tv_timer.setText("00:" + new DecimalFormat("00").format(totalTime));

        // The back button is revealed 10 seconds after setup; onDestroyView removes this runnable
        // if the view goes away first.
        if (hasBack()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    class_in_back.setVisibility(View.VISIBLE);
                }
            }, 10*1000);
        }
        // Both subclass hooks run after the shared views are bound and totalTime is set, so they
        // can rely on those.
        initView();
        initData();

    }

    AlertDialog exitDialog;

    /**
     * Builds a non-cancelable confirmation dialog from a custom layout, so only its confirm or
     * cancel buttons close it.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.class_in_dialog_exit_second, null);
        View confirm = view.findViewById(R.id.confirm);
        View cancel = view.findViewById(R.id.cancel);

        builder.setView(view);
        builder.setCancelable(false);
        // show() creates and displays the dialog in one call; the listeners are attached
        // afterwards because they dismiss exitDialog. Each call replaces the field, so
        // onDestroyView dismisses only the most recent dialog.
        exitDialog = builder.show();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("学生主动退出互动,互动类型"+ClassInFragment.this.toString());
                // The fragment removal is committed first, and the dialog is dismissed second.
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
        // The window exists only after show(); the size is set in raw pixels as 874 by 456.
        WindowManager.LayoutParams attributes = exitDialog.getWindow().getAttributes();
        attributes.width = 874;
        attributes.height = 456;
        exitDialog.getWindow().setAttributes(attributes);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending timer tick and the delayed back-button runnable, so neither touches
        // views after they are gone, and closes an exit dialog still open. This runs before the
        // subclass's destroy().
        mHandler.removeCallbacksAndMessages(null);
        if (exitDialog != null) exitDialog.dismiss();
        destroy();
    }

    /**
     * Subclasses return false to keep the back button from being revealed.
     */
    protected boolean hasBack() {
        return true;
    }

    /**
     * This method-level T shadows the class's T and is inferred from the caller's assignment. It
     * is valid only after onCreateView has set view.
     */
    protected final <T extends View> T findViewById(final int id) {
        return view.findViewById(id);
    }

    protected abstract void destroy();

    /**
     * Lets outside code end the interaction the same way the exit confirmation does.
     */
    public void timeout() {
        finish();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int layoutId();

    protected abstract int getTitleId();

    /**
     * Read once in onActivityCreated as a number of seconds for the countdown.
     */
    protected abstract int getTimerTotal();

    /**
     * Called from mHandler on the looper's thread when the countdown passes zero.
     */
    protected abstract void timerComplete();

    /**
     * Starts the slide-in immediately and returns the animator so callers can add listeners. The
     * offset uses the view's current height, so before layout the height is 0 and there is no
     * slide.
     */
    protected ObjectAnimator showTitle() {
        ObjectAnimator objectAnimator = topShow(class_in_title, 300);
        objectAnimator.start();
        return objectAnimator;
    }

    protected void showAnswerTimer() {
        // The first tick is delayed by 1.4 s while the 0.4 s slide plays, so for a total of 30 the
        // ticks show 29 at 1.4 s and reach 0, calling timerComplete, about 30.4 s after this call.
        mHandler.sendEmptyMessageDelayed(TIMER, 1400);
        topShow(timer_container, 400).start();
    }

    /**
     * Does nothing when the fragment is detached, and isFinish stays false in that case.
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state.
     */
    public void finish() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            isFinish = true;
        }
    }

    /**
     * Stores the message under the "msg" key that onCreate reads; it must run before the fragment
     * is added.
     */
    public static ClassInFragment putData(BaseMsg msg, ClassInFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delegates to the shared socket singleton.
     */
    public static void sendMsg(JSONObject msg) {
        ClassInSocket.getInstance().sendMsgWithBack(msg);
    }

    /**
     * Sends {"cmd":102,"data":{"classId","stuId","questionId"}}. If a put throws, the message is
     * still sent with whatever fields were added before the failure.
     */
    protected void performSuccess(int questionId) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("cmd", 102);
            JSONObject data = new JSONObject();
            data.put("classId", TylivePlugin.Companion.getClassId());
            data.put("stuId", TylivePlugin.Companion.getStudentId());
            data.put("questionId", questionId);
            msg.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(msg);
    }

    protected ObjectAnimator bottomShow(final View view, long duration) {
        // Starts below the view's final place by its height plus its bottom edge, e.g. top 500 and
        // height 100 start 700 px lower. Visibility is turned on at start, so the view can be
        // hidden beforehand.
        ObjectAnimator show = ObjectAnimator.ofFloat(view, "translationY", view.getHeight()+view.getBottom(), 0);
        show.setDuration(duration);
        show.addListener(new Animator.AnimatorListener() {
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
        return show;
    }

    protected ObjectAnimator bottomHide(final View view, long duration) {
        // No listener is attached, so visibility is unchanged; the view just moves down by its own
        // height.
        ObjectAnimator hide = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        hide.setDuration(duration);
        return hide;
    }

    protected ObjectAnimator topShow(final View view, long duration) {
        // Starts one full height above the view's place and slides down to it.
        ObjectAnimator show = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
        show.setDuration(duration);
        show.addListener(new Animator.AnimatorListener() {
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
        return show;
    }

    protected ObjectAnimator topHide(final View view, long duration) {
        // Mirrors topShow: moves the view up by its height and leaves it visible.
        ObjectAnimator hide = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
        hide.setDuration(duration);
        return hide;
    }

    protected AnimatorSet scaleQ(final View view, long duration) {
        // The scale overshoots to 1.2, dips to 0.9 and settles at 1, with the keyframes spaced
        // evenly over the duration.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.2f, 0.9f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.2f, 0.9f, 1);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.addListener(new Animator.AnimatorListener() {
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
        set.setDuration(duration);
        return set;
    }

    /**
     * The X and Y scale run together between the same start and end values.
     */
    protected AnimatorSet scale(final View view, long duration, float start, float end) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.addListener(new Animator.AnimatorListener() {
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
        set.setDuration(duration);
        return set;
    }

    protected ValueAnimator numGrow(final TextView view, int end, long duration) {
        // With a single value, the animator counts from 0 up to end, fast at first and then
        // slowing because of the decelerate interpolator.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                view.setText(animatedValue + "");
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    protected ValueAnimator numGrow(final TextView view, float end, long duration, final String postfix) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                // The ".0" pattern keeps one decimal and drops a leading zero, e.g. 12.34 shows
                // 12.3 and 0.5 shows .5, which is why an exact 0 is written out as "0".
                String s = animatedValue != 0 ? new DecimalFormat(".0").format(animatedValue) : "0";
                view.setText(s + postfix);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    protected AnimatorSet positionAtoBParent(final View a, final View b, int duration) {
        return positionAtoBParent(a, b, duration, 0, 0);
    }

    protected AnimatorSet positionAtoBParent(final View a, final View b, int duration, float offsetX, float offsetY) {
        // b's left and top are relative to its parent, so adding the parent's offsets puts the
        // target in the parent's parent's coordinates. That lines up only when a sits in that same
        // container.
        View parent = (View) b.getParent();
        return positionAtoB(a, b, duration, parent.getLeft() + offsetX, parent.getTop() + offsetY, true);
    }

    protected AnimatorSet positionAtoBParent(final View a, final View b, int duration, float offsetX, float offsetY, boolean setVisibility) {
        View parent = (View) b.getParent();
        return positionAtoB(a, b, duration, parent.getLeft() + offsetX, parent.getTop() + offsetY, setVisibility);
    }

    protected AnimatorSet positionAtoB(final View a, final View b, int duration, float offsetX, float offsetY, boolean setVisibility) {
        // The move is computed from layout positions, ignoring any current translation. For
        // example, a at (100,50) and b at (400,300) with no offsets moves a by +300 x and +250 y.
        int l_a = a.getLeft();
        int t_a = a.getTop();
        int l_b = b.getLeft();
        int t_b = b.getTop();

        ObjectAnimator translationY = ObjectAnimator.ofFloat(a, "translationY", 0, t_b + offsetY - t_a);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(a, "translationX", 0, l_b + offsetX - l_a);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.play(translationX).with(translationY);
        // When asked, a is shown at the start and then swapped for b at the end, so a appears to
        // land and become b.
        if (setVisibility){
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    a.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    a.setVisibility(View.INVISIBLE);
                    b.setVisibility(View.VISIBLE);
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
