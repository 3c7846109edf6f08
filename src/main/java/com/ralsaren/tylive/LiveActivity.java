/*
 * Runs the live-class screen: it builds the player view, connects the two socket singletons,
 * reacts to their messages, and keeps the screen's state in fields (current stream path, local and
 * link-mic RTC views, the open interaction fragment, dialogs). Status updates from YunYinSocket
 * decide which stream plays and whether the local RTC view or the link-mic RTC view exists.
 * ClassInSocket commands open interaction fragments, the sign-in dialog, the exit dialog and
 * link-mic steps. One Handler drives the exit timer, the sign-in countdown and a 5-second network
 * log loop. Camera permission results feed back into RTC creation, and onDestroy clears the
 * Handler, listeners and RTC views.
 */
package com.ralsaren.tylive;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ToastUtils;
import com.ralsaren.tylive.http.ApiService;
import com.ralsaren.tylive.http.RetrofitUtils;
import com.ralsaren.tylive.http.entity.BaseHttp;
import com.ralsaren.tylive.hudong.AnswerQuestionFragment;
import com.ralsaren.tylive.hudong.AnswerResultFragment;
import com.ralsaren.tylive.hudong.BlackboardFragment;
import com.ralsaren.tylive.hudong.ClassInFragment;
import com.ralsaren.tylive.hudong.ClassPkFragment;
import com.ralsaren.tylive.hudong.CommendFragment;
import com.ralsaren.tylive.hudong.GroupPkFragment;
import com.ralsaren.tylive.hudong.NotesFragment;
import com.ralsaren.tylive.hudong.RedPackageFragment;
import com.ralsaren.tylive.hudong.SavePoetFragment;
import com.ralsaren.tylive.im.ChatFragment;
import com.ralsaren.tylive.im.YunXinIm;
import com.ralsaren.tylive.player.controller.LiveHomeInterface;
import com.ralsaren.tylive.player.rtc.RtcAssistant;
import com.ralsaren.tylive.player.rtc.RtcLocal;
import com.ralsaren.tylive.player.video.BdVideoItem;
import com.ralsaren.tylive.socket.BaseSocket;
import com.ralsaren.tylive.socket.ClassInSocket;
import com.ralsaren.tylive.socket.YunYinSocket;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.CommendEntity;
import com.ralsaren.tylive.socket.entity.SignEntity;
import com.ralsaren.tylive.socket.entity.yunyin.JoinEntity;
import com.ralsaren.tylive.socket.entity.yunyin.StatusUpdateEntity;
import com.ralsaren.tylive.utils.LogUtils;
import com.ralsaren.tylive.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播界面，一切的逻辑从这里开始
 * Socket：云音，课内，云信
 * Activity方法
 * 视频布局
 * 间门布局
 * Socket监听
 * 各种点击事件
 * 各种弹窗，包含权限弹窗
 * RTC - 本地 & 连麦
 */
public class LiveActivity extends AppCompatActivity implements LiveHomeInterface {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction; other code reaching the screen through it has to handle that.
     */
    public static LiveActivity instance;
    BdVideoItem bdVideoItem; //视频
    /**
     * Path of the stream now playing; setLiveInfo compares new paths against it, and the ONLINE
     * handler and the no-stream branch reset it so the next path always counts as a switch.
     */
    private String teacherRtmp = "";
    AlertDialog exitDialog; //退出直播弹窗
    AlertDialog signDialog; //签到弹窗
    AlertDialog permissionsDialog;
    private FrameLayout player_container; //视频
    private FrameLayout chat_container; //聊天室
    private FrameLayout lianMai_container; //互动
    private RelativeLayout right_container; //聊天室
    private FrameLayout local_rtc_container;
    private LinearLayout rl_tip;
    private ImageView iv_mai;
    private TextView tip_text;
    private RelativeLayout rl_hudong_loading;
    private ProgressDialog progress;
    private RtcLocal rtcLocal;
    private RtcAssistant rtcAssistant;
    TextView tv_timer_text;//签到弹窗提示时间
    ClassInFragment classInFragment; //互动模块的基类
    /**
     * Set when a link-mic success arrives without camera permission; the CAMERA_OK grant branch
     * reads it to retry createTeacherRtc instead of rebuilding the local RTC.
     */
    private boolean teacherRtcWaiting; //连麦等待相机权限
    /**
     * Request codes handed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    public static final int CAMERA_OK = 23;
    public static final int AUDIO_OK = 24;
    public static final int ALL_OK = 25;
    /**
     * The what codes below are posted to mHandler; they share its queue with the Runnables posted
     * by the link-mic tips, and onDestroy removes all of them at once.
     */
    public static final int EXIT_LIVE = 1223; //定时退出，退出直播
    public static final int SIGN_TIMER = 1224; //签到弹窗计时
    public static final int IS_ONLINE = 1225; //判断当前网络是否可用

    /**
     * 定时退出、签到计时、网络检测
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so each branch can touch views directly; SIGN_TIMER and
            // IS_ONLINE reschedule themselves from inside their methods, while EXIT_LIVE is sent
            // once from onCreate.
            switch (msg.what) {
                case EXIT_LIVE:
                    dialogExit(false);
                    break;
                case SIGN_TIMER:
                    signTimer();
                    break;
                case IS_ONLINE:
                    isOnline();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set before anything else so code reached from the socket and
        // player setup below can already find this screen.
        instance = this;
        RetrofitUtils.getInstance().init();
        setContentView(R.layout.activity_live_second);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player_container = findViewById(R.id.player_container);
        lianMai_container = findViewById(R.id.lianMai_container);
        // The video view is created and attached before the sockets connect, because the status
        // and join handlers call into bdVideoItem and its controller.
        bdVideoItem = new BdVideoItem(this);
        player_container.addView(bdVideoItem);
        chat_container = findViewById(R.id.chat_container);
        right_container = findViewById(R.id.right_container);
        local_rtc_container = findViewById(R.id.local_rtc_container);
        rl_hudong_loading = findViewById(R.id.rl_hudong_loading);
        rl_tip = findViewById(R.id.rl_tip);
        rl_tip.setVisibility(View.GONE);
        iv_mai = findViewById(R.id.iv_mai);
        tip_text = findViewById(R.id.tip_text);
        // Each socket is initialised, connected and then given this screen's listener; the
        // listeners are removed again in onDestroy before the sockets are disconnected.
        YunYinSocket.getInstance().init();
        YunYinSocket.getInstance().connect();
        YunYinSocket.getInstance().addMessageListener(yunYinListener);
        ClassInSocket.getInstance().init();
        ClassInSocket.getInstance().connect();
        ClassInSocket.getInstance().addMessageListener(classInListener);
        // The login progress dialog shown here stays up until the YunYin ONLINE message calls
        // dismissLogin.
        loginLive(); //进入教室
        loginChat(); //登录聊天室、聊天
        // Shows the permission dialog only when camera or microphone is missing. The next line
        // then schedules EXIT_LIVE for 20 minutes (1200000 ms) after the plugin's end time,
        // measured against the current epoch milliseconds. For example, an end time 10 minutes
        // away gives 600000 + 1200000 = 1800000 ms, so the exit dialog appears after 30 minutes. A
        // result below zero is treated by Handler as no delay, so the dialog appears at once.
        permissionsDialog();
        //计时器
        mHandler.sendEmptyMessageDelayed(EXIT_LIVE, TylivePlugin.Companion.getEndTime() - new Date().getTime() + 1200000L);
        // Starts the network check; isOnline posts IS_ONLINE again every 5 seconds, so the loop
        // runs until onDestroy clears the Handler.
        mHandler.sendEmptyMessage(IS_ONLINE); //网络检测
    }

    @Override
    protected void onRestart() {
        // Playback resumes and the controller is refreshed before the local RTC view resumes; the
        // RTC view only exists when a camera grant and a join message were both present.
        bdVideoItem.onRestart();
        bdVideoItem.controller.refresh();
        if (null != rtcLocal) {
            rtcLocal.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        bdVideoItem.onStop();
        if (null != rtcLocal) {
            rtcLocal.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the Handler first stops pending exit, sign-in, network and tip-hiding callbacks
        // from running against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        YunYinSocket.getInstance().removeListener(yunYinListener);
        YunYinSocket.getInstance().disConnect();
        ClassInSocket.getInstance().removeListener(classInListener);
        ClassInSocket.getInstance().disConnect();
        // Both RTC helpers only act when their view exists, so calling them here is harmless after
        // dialogExit has already torn the local RTC down.
        destroyLocalRtc();
        destroyTeacherRtc();
        bdVideoItem.onDestroy();
        instance = null;
        super.onDestroy();
    }

    /**
     * 云音socket
     */
    private BaseSocket.MessageListener yunYinListener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            // UPDATE_STATUS picks the stream to play; ONLINE marks the room joined, so the local
            // RTC can be built from the join data and the login dialog closed.
            switch (msg.cmd) {
                case YunYinSocket.UPDATE_STATUS:
                    StatusUpdateEntity entity = (StatusUpdateEntity) msg;
                    liveRole(entity);
                    break;
                case YunYinSocket.ONLINE:
                    // An empty path makes the next status update count as a stream switch in
                    // setLiveInfo even if the path is unchanged.
                    teacherRtmp = "";
                    createLocalRtc();
                    dismissLogin();
                    YunYinSocket.getInstance().mediaStatusInit();
                    break;
            }
        }
    };

    /**
     * 云音直播流切换角色-主讲 & 主班
     *
     * @param entity
     */
    private void liveRole(StatusUpdateEntity entity) {
        // A null device means the status carried neither a chatting role-2 device nor any role-0
        // device.
        StatusUpdateEntity.DataBean.DevicesBean devicesBean = pickDevice(entity);
        if (devicesBean != null) {
            // Role 2 switches playback to that stream and sets teacherLiving. RTC views are left
            // as they are in this branch.
            if (devicesBean.getRole() == 2) {
                LogUtils.log("当前直播流为主班，地址为" + devicesBean.getRtmpStreamId());
                teacherLiving = true;
                setLiveInfo(devicesBean.getRtmpStreamId());
            } else {
                LogUtils.log("当前直播流为主讲，地址为" + devicesBean.getRtmpStreamId());
                // The RTC reset runs only when the path really changed. It disables link-mic,
                // resets media status, drops any link-mic RTC and rebuilds the local RTC, so
                // repeated identical updates do nothing.
                if (setLiveInfo(devicesBean.getRtmpStreamId())) {
                    bdVideoItem.controller.canLianMai(false);
                    YunYinSocket.getInstance().mediaStatusInit();
                    destroyTeacherRtc();
                    createLocalRtc();
                }
                // Returning from a role-2 stream is detected by the flag set above; the toast and
                // a locally pushed BLACKBOARD_CLOSE message run once per such return.
                if (teacherLiving) {
                    teacherLiving = false;
                    ToastUtils.showShort("主班老师互动时间已结束，开始上课啦~");
                    LogUtils.log("主班老师互动时间已结束黑板关闭");
                    ClassInSocket.getInstance().onPush(new BaseMsg(ClassInSocket.BLACKBOARD_CLOSE)); //关闭黑板
                }
            }
        } else {
            // With no stream, teacherRtmp becomes null, so any later non-null path counts as a
            // switch in setLiveInfo; the link-mic RTC is replaced by the local one and link-mic is
            // disabled.
            bdVideoItem.liveError.streamNot();
            LogUtils.log("线上课开始LSS播放流-没有任何直播流地址");
            teacherRtmp = null;
            destroyTeacherRtc();
            createLocalRtc();
            bdVideoItem.controller.canLianMai(false);
        }
    }

    /**
     * 直播流切换 - 1.找大班，有就用
     * 2.如果大班没有，找小班
     * 3.如果小班也没有，就播放空
     *
     * @param entity
     * @return
     */
    private StatusUpdateEntity.DataBean.DevicesBean pickDevice(StatusUpdateEntity entity) {
        // The first role-2 device that is chatting wins and ends the loop; otherwise the last
        // role-0 device seen is kept and other roles are ignored. For example, [role 0 A, role 2
        // not chatting, role 0 B] gives B, while [role 0 A, role 2 chatting C] gives C. An empty
        // device list gives null.
        StatusUpdateEntity.DataBean.DevicesBean devicesBean = null;
        for (StatusUpdateEntity.DataBean.DevicesBean bean : entity.getData().getDevices()) {
            if (bean.getRole() == 2 && bean.isChatting()) {
                devicesBean = bean;
                break;
            } else if (bean.getRole() == 0) {
                devicesBean = bean;
            }
        }
        return devicesBean;
    }

    /**
     * 课内socket
     */
    private boolean teacherLiving = false;
    private BaseSocket.MessageListener classInListener = new BaseSocket.MessageListener() {
        @Override
        public void onMsg(BaseMsg msg) {
            // Most interaction commands go through addClassInFragment, which replaces whatever
            // fragment is open; commands with no case here are ignored.
            switch (msg.cmd) {
                case ClassInSocket.CLASS_OVER: //退出直播
                    dialogExit(false);
                    break;
                case ClassInSocket.EXIT: //重复登录
                    dialogExit(true);
                    break;
                case ClassInSocket.BLACKBOARD: //黑板
                    addClassInFragment(new BlackboardFragment(), msg);
                    break;
                case ClassInSocket.CLASS_IN_SIGN: //签到
                    SignEntity signEntity = (SignEntity) msg;
                    dialogSign(signEntity.getData().getStudentNamedId());
                    break;
                case ClassInSocket.NOTES_SHOW: //通告
                    addClassInFragment(new NotesFragment(), msg);
                    break;
                case ClassInSocket.ANSWER_QUESTIONS:
                case ClassInSocket.NOT_LIMIT_CHOOSE: //答题
                    addClassInFragment(new AnswerQuestionFragment(), msg);
                    break;
                case ClassInSocket.GROUP_PK:
                    addClassInFragment(new GroupPkFragment(), msg);
                    break;
                case ClassInSocket.FINISH_ANSWER: //答题计时
                    // The timeout reaches the open fragment only when it is an
                    // AnswerResultFragment; any other fragment, or none, ignores this command.
                    if (classInFragment instanceof AnswerResultFragment) {
                        classInFragment.timeout();
                    }
                    break;
                case ClassInSocket.COMMEND_SPEAKER:
                case ClassInSocket.COMMEND_TEACHER: //点赞、表情
                    addClassInFragment(new CommendFragment(), msg);
                    break;
                case ClassInSocket.SAVE_POET:
                    addClassInFragment(new SavePoetFragment(), msg);
                    break;
                case ClassInSocket.RED_PACKAGE: //幸运礼包
                    addClassInFragment(new RedPackageFragment(), msg);
                    break;
                case ClassInSocket.CLASS_PK: //班级PK
                    addClassInFragment(new ClassPkFragment(), msg);
                    break;
                case ClassInSocket.HANG_UP:
                case ClassInSocket.HANG_UP_ALL: //结束上麦
                    // hangUp already resets the controller's hand-up state; the extra null check
                    // guards canLianMai in case the command arrives while the video view or
                    // controller is missing.
                    hangUp();
                    if (bdVideoItem != null && bdVideoItem.controller != null) {
                        bdVideoItem.controller.canLianMai(false);
                    }
                    break;
                case BaseSocket.WS_RECONNECT: //互动加载中
                    rl_hudong_loading.setVisibility(View.VISIBLE);
                    break;
                case BaseSocket.WS_OPEN: //互动加载结束
                    rl_hudong_loading.setVisibility(View.GONE);
                    break;
                // On a successful room assignment the local RTC is destroyed before the link-mic
                // RTC is created, so only one RTC view is active; if the camera is missing,
                // createTeacherRtc waits for the permission result.
                case ClassInSocket.LIAN_MAI_SUCCESS: //申请分配房间成功
                    //间门连麦开始之前调用 - 关闭本地RTC
                    destroyLocalRtc();
                    //创建连麦端
                    createTeacherRtc();
                    break;
                case ClassInSocket.CAN_LIAN_MAI: //老师邀请学员上麦
                    bdVideoItem.controller.canLianMai(true);
                    break;
                case ClassInSocket.LIAN_MAI_FAIL: //上麦申请失败
                    lianMaiFail();
                    break;
            }
        }
    };

    /**
     * 签到弹窗 & 取消事件
     */
    int time = 60;

    /**
     * A new request replaces any dialog still showing and restarts the count at 60. The countdown
     * ticks once a second and closes the dialog when it runs out, which is about 60 seconds after
     * it is shown.
     */
    private void dialogSign(final int id) {
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }
        time = 60;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_sign, null);
        View confirm = view.findViewById(R.id.confirm);
        tv_timer_text = view.findViewById(R.id.tv_timer_text);
        mHandler.removeMessages(SIGN_TIMER); //a repeated request must not leave the old countdown running
        mHandler.sendEmptyMessageDelayed(SIGN_TIMER, 1000); //签到计时
        builder.setView(view);
        builder.setCancelable(false);
        signDialog = builder.show();
        Utils.dialogSize(signDialog, this, 200, 245);
        // Confirm dismisses the dialog and sends the sign-in with the id from this request. The
        // countdown is not removed here: the remaining ticks keep updating the hidden text, and
        // the last one finds the dialog not showing.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signDialog.dismiss();
                sign(id);
            }
        });
    }

    /**
     * 签到
     */
    private void sign(int id) {
        // Builds the JSON body {stuId, studentNamedId}; if a put fails, the body is sent with
        // whatever fields were already added.
        JSONObject object = new JSONObject();
        try {
            object.put("stuId", TylivePlugin.Companion.getStudentId());
            object.put("studentNamedId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        // The request runs on the IO scheduler and its result is delivered on the main thread, but
        // the consumer ignores the response.
        RetrofitUtils.getApiService(ApiService.class).sign(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseHttp>() {
                    @Override
                    public void accept(BaseHttp baseHttp) throws Exception {

                    }
                });
    }

    /**
     * 签到弹窗计时 60秒 - 等于0关闭弹窗
     */
    private void signTimer() {
        // Decrement comes first. Starting from 60, the first tick shows "59s", and the 60th tick
        // reaches 0, closes the dialog and posts no further tick.
        time--;
        if (time < 1) {
            if (signDialog != null && signDialog.isShowing()) {
                signDialog.dismiss();
            }
        } else {
            tv_timer_text.setText(time + "s后关闭");
            mHandler.sendEmptyMessageDelayed(SIGN_TIMER, 1000);
        }
    }

    /**
     * 精简版-监听网络是否可用
     */
    private void isOnline() {
        // The connectivity probe runs off the main thread and only logs its result with the
        // network type; nothing else reads it.
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean online = Utils.isOnline();
                LogUtils.log("当前网络" + networkType(getApplicationContext()), online ? "可用" : "不可用");
            }
        }.start();
        // Rescheduled at once from the main thread, whatever the probe's outcome, so a probe can
        // still be running when the next one starts.
        mHandler.sendEmptyMessageDelayed(IS_ONLINE, 5000);
    }

    /**
     * Maps the active network to a label: Wi-Fi, mobile, any other type as unknown, and no active
     * network as not connected.
     */
    private static String networkType(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "移动网络";
            } else {
                return "未知网络";
            }
        }
        return "未连接";
    }

    /**
     * 退出直播弹窗 & 销毁操作
     *
     * @param isLogout 是不是重复登录
     */
    private void dialogExit(boolean isLogout) {
        // The finishing/destroyed guard avoids showing a dialog on a dead window; the showing
        // check makes repeated CLASS_OVER, EXIT or timer triggers a no-op after the first.
        if (isDestroy(this)) {
            return;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        // Sockets, playback, the local RTC and the IM session are torn down before the dialog
        // appears, so the class has already ended when the user sees it; the link-mic RTC is left
        // to onDestroy.
        ClassInSocket.getInstance().disConnect();
        YunYinSocket.getInstance().disConnect();
        bdVideoItem.onDestroy();
        destroyLocalRtc();
        YunXinIm.getInstance().logout(); //云信退出
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View confirm;
        View view;
        // A true isLogout (duplicate login) uses the logout layout and keeps its own size; only
        // the normal exit layout is resized to 203 by 211.
        if (isLogout) {
            view = View.inflate(this, R.layout.dialog_exit_logout_second, null);
            confirm = view.findViewById(R.id.confirm);
        } else {
            view = View.inflate(this, R.layout.dialog_exit_second, null);
            confirm = view.findViewById(R.id.confirm);
        }
        builder.setView(view);
        builder.setCancelable(false);
        exitDialog = builder.show();
        if (!isLogout) {
            Utils.dialogSize(exitDialog, this, 203, 211);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called before the dialog is dismissed; onDestroy later performs the
                // remaining cleanup.
                finish();
                exitDialog.dismiss();
            }
        });
    }

    /**
     * 判断dialog显示时机，是否在线
     *
     * @param mActivity
     * @return
     */
    public static boolean isDestroy(Activity mActivity) {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // the null and isFinishing checks.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 异常排查-测网速用
     */
    private double netSpeed() {
        // Returns the device's total received bytes scaled by 1000/2000, i.e. halved: 4000 bytes
        // gives 2000.0. No time window is involved, so this is a cumulative figure.
        return TrafficStats.getTotalRxBytes() * 1000L / 2000.0;
    }

    /**
     * 加载播放视频
     *
     * @param path
     */
    private boolean setLiveInfo(String path) {
        // A null path, or one equal to the current stream, is ignored and returns false; callers
        // use the true result to decide whether to reset the RTC views.
        if (path != null && !path.equals(teacherRtmp)) { //老师推流切换
            LogUtils.log("切换直播流地址" + path);
            teacherRtmp = path;
            bdVideoItem.setPath(path);
            JoinEntity entity = YunYinSocket.getInstance().lastJoin;
            if (entity != null) {
                // The title comes from the last join message when one has arrived; otherwise the
                // controller keeps its previous title.
                bdVideoItem.controller.setTitle(entity.getData().getRoomname());
            }
            return true;
        }
        return false;
    }

    /**
     * 创建本地RTC
     */
    private void createLocalRtc() {
        // The container is shown even when no RTC can be built yet. The view is created only once,
        // and only with camera permission and a join message; the local RTC uses the join bundle's
        // first token and room id.
        local_rtc_container.setVisibility(View.VISIBLE);
        if (rtcLocal == null) {
            if (!Utils.hasPermission(this, permission.CAMERA)) { //判断是否有相机权限
                return;
            }
            if (null == YunYinSocket.getInstance().lastJoin) {
                return;
            }
            JoinEntity.DataBean.OnlineBundleBean bundle = YunYinSocket.getInstance().lastJoin.getData().getOnline_bundle();
            rtcLocal = new RtcLocal(this);
            rtcLocal.createRtc(bundle.getBaidu_appid(), bundle.getToken1(), bundle.getBaidu_roomid_1(), bundle.getRtmp_push());
            local_rtc_container.addView(rtcLocal);
        }
    }

    /**
     * 销毁本地RTC
     */
    private void destroyLocalRtc() {
        // The view is removed before its RTC is destroyed. The container is hidden only when an
        // RTC existed, so a container shown without an RTC stays visible.
        if (null != rtcLocal) {
            local_rtc_container.removeView(rtcLocal);
            rtcLocal.destroyRtc();
            rtcLocal = null;
            local_rtc_container.setVisibility(View.GONE);
        }
    }

    /**
     * 创建老师端RTC
     */
    private void createTeacherRtc() {
        // Without camera permission the waiting flag is set and nothing else happens. With
        // permission, the status update is sent before the join check, so it goes out even if no
        // join message has arrived. The link-mic view uses the bundle's second token and room id.
        if (rtcAssistant == null) {
            if (!Utils.checkCamera(this)) {
                teacherRtcWaiting = true; //授权后在onRequestPermissionsResult重试
                return;
            }
            ToastUtils.showLong("恭喜被选中连麦");
            YunYinSocket.getInstance().statusUpdate(true, true, true); //主动告知云音恭喜被选中嘉宾上麦啦
            if (null == YunYinSocket.getInstance().lastJoin) {
                return;
            }
            JoinEntity joinEntity = YunYinSocket.getInstance().lastJoin;
            JoinEntity.DataBean.OnlineBundleBean bundle = joinEntity.getData().getOnline_bundle();
            rtcAssistant = new RtcAssistant(this);
            rtcAssistant.rtc_controller.setTitle(joinEntity.getData().getRoomname());
            rtcAssistant.createRtc(bundle.getBaidu_appid(), bundle.getToken2(), bundle.getBaidu_roomid_2(), bundle.getRtmp_push());
            lianMai_container.addView(rtcAssistant);
        }
        // Playback pauses whenever this runs past the permission and join checks, including when
        // the link-mic view already exists.
        bdVideoItem.onStop(); //间门连麦直接暂停播放
    }

    /**
     * 销毁老师端RTC
     */
    private void destroyTeacherRtc() {
        // The waiting flag is cleared on every call, so a hang-up or stream change cancels a
        // link-mic still waiting for camera permission.
        teacherRtcWaiting = false;
        if (null != rtcAssistant) {
            lianMai_container.removeView(rtcAssistant);
            rtcAssistant.destroyRtc();
            rtcAssistant = null;
            bdVideoItem.controller.refresh();
        }
    }

    /**
     * 加入互动模块的Fragment
     *
     * @param fragment
     * @param msg      根据具体命令交给各个模块处理
     */
    private void addClassInFragment(ClassInFragment fragment, BaseMsg msg) {
        // The message is attached to the new fragment before the current fragment is examined, so
        // a fragment that is then discarded has already received the data.
        ClassInFragment.putData(msg, fragment);
        Utils.hideInput(this);
        // While a CommendFragment is open and not finished, each further CommendEntity is added to
        // it instead of replacing it, so likes accumulate; any other message replaces it.
        if (classInFragment instanceof CommendFragment) {
            if (msg instanceof CommendEntity && !classInFragment.isFinish) { //处理点赞，不然没有刷赞的效果
                ((CommendFragment) classInFragment).addCommend((CommendEntity) msg);
                return;
            }
        }
        // Only one interaction fragment is tracked: the old one is finished and the new one is
        // added on top of the player container.
        removeClassInFragment();
        classInFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.player_container, classInFragment);
        // State loss is allowed because socket messages can arrive after the activity has saved
        // its state, when a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 移除互动模块的Fragment
     */
    private void removeClassInFragment() {
        if (null != classInFragment) {
            classInFragment.finish();
            classInFragment = null;
        }
    }

    /**
     * 聊天
     */
    private void loginChat() {
        // Added once during onCreate; because this happens before state is saved, a plain commit
        // is used.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.chat_container, new ChatFragment());
        transaction.commit();
    }

    /**
     * 进入教室
     */
    private void loginLive() {
        showLogin();
    }

    /**
     * 登录弹窗
     */
    private void showLogin() {
        // The dialog is created once and reused, and touching outside it does not close it; it is
        // closed by the YunYin ONLINE message.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage(getResources().getString(R.string.login_waiting));
            progress.setCanceledOnTouchOutside(false);
        }
        progress.show();
    }

    /**
     * 隐藏登录弹窗
     */
    private void dismissLogin() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * 开启关闭聊天
     */
    @Override
    public void chatOpenOrClose() {
        // Toggles only the right-hand panel's visibility; the chat fragment inside stays attached.
        if (right_container.getVisibility() == View.VISIBLE) {
            right_container.setVisibility(View.GONE);
        } else {
            right_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 间门挂断
     */
    @Override
    public void hangUp() {
        //关闭远端连麦，恢复默认的直播流
        YunYinSocket.getInstance().mediaStatusInit();
        // The link-mic RTC is destroyed before the local one is rebuilt, mirroring the order used
        // when link-mic starts.
        destroyTeacherRtc();
        createLocalRtc();

        ToastUtils.showShort("当前学员连麦已结束");
        lianMaiHide();
        bdVideoItem.controller.handUpCancel();
    }

    /**
     * 连麦申请中动画
     */
    @Override
    public void lianMaiLoading() {
        // Three frames of 500 ms loop continuously; the tip is hidden after 3000 ms, which is two
        // full loops.
        rl_tip.setVisibility(View.VISIBLE);
        iv_mai.setVisibility(View.VISIBLE);
        tip_text.setVisibility(View.VISIBLE);
        tip_text.setText("申请连麦中...");
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable1 = getResources().getDrawable(R.drawable.rtc_connect1);
        Drawable drawable2 = getResources().getDrawable(R.drawable.rtc_connect2);
        Drawable drawable3 = getResources().getDrawable(R.drawable.rtc_connect3);
        animationDrawable.addFrame(drawable1, 500);
        animationDrawable.addFrame(drawable2, 500);
        animationDrawable.addFrame(drawable3, 500);
        animationDrawable.setOneShot(false);
        iv_mai.setBackground(animationDrawable);
        animationDrawable.start();
        // The hide is posted to mHandler, so onDestroy's removeCallbacksAndMessages also cancels
        // it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lianMaiHide();
            }
        }, 3000);
    }

    /**
     * hide连麦提示
     */
    @Override
    public void lianMaiHide() {
        rl_tip.setVisibility(View.GONE);
    }

    /**
     * 上麦申请失败提示
     */
    public void lianMaiFail() {
        // Same tip area as the loading animation but with the icon hidden; it also hides itself
        // after 3 seconds.
        rl_tip.setVisibility(View.VISIBLE);
        iv_mai.setVisibility(View.GONE);
        tip_text.setVisibility(View.VISIBLE);
        tip_text.setText("本次连麦未申请成功~");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lianMaiHide();
            }
        }, 3000);
    }

    /**
     * Cached grant state updated by the permission results; both must be true before those results
     * dismiss the dialog.
     */
    boolean hasCamera, hasMai;
    ImageView dialog_camera_selector, dialog_mai_selector;

    /**
     * 权限申请
     */
    @Override
    public boolean permissionsDialog() {
        // When both permissions are already granted, no dialog is built and true is returned;
        // otherwise the dialog is shown and false is returned.
        hasCamera = Utils.hasPermission(this, permission.CAMERA);
        hasMai = Utils.hasPermission(this, permission.RECORD_AUDIO);
        if (hasCamera && hasMai) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.premiss_dialog, null);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        dialog_camera_selector = view.findViewById(R.id.dialog_camera_selector);
        // Each selector shows its permission's current state, and a tap only requests a permission
        // that is not yet granted.
        dialog_camera_selector.setSelected(hasCamera);
        dialog_mai_selector = view.findViewById(R.id.dialog_mai_selector);
        dialog_mai_selector.setSelected(hasMai);
        TextView open_all_permission = view.findViewById(R.id.open_all_permission);
        builder.setView(view);
        builder.setCancelable(false);
        permissionsDialog = builder.show();
        //关闭弹窗
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsDialog.dismiss();
            }
        });
        //开相机
        dialog_camera_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialog_camera_selector.isSelected()) {
                    ActivityCompat.requestPermissions(LiveActivity.this, new String[]{permission.CAMERA}, CAMERA_OK);
                }
            }
        });

        //开麦克风
        dialog_mai_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialog_mai_selector.isSelected()) {
                    ActivityCompat.requestPermissions(LiveActivity.this, new String[]{permission.RECORD_AUDIO}, AUDIO_OK);
                }
            }
        });
        //开启权限
        open_all_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests camera then microphone under ALL_OK; the result handler reads the grant
                // results in that order.
                ActivityCompat.requestPermissions(LiveActivity.this, new String[]{permission.CAMERA, permission.RECORD_AUDIO}, ALL_OK);
            }
        });
        Utils.dialogSize(permissionsDialog, this, 202, 208);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_OK:
                // A camera grant marks the selector, dismisses the dialog once the microphone is
                // also granted, and then rebuilds RTC state.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort("相机权限开启成功");
                    // permissionsDialog is set here: these requests come from that dialog, or from
                    // createTeacherRtc while the camera is missing, so the dialog was shown.
                    if (permissionsDialog.isShowing()) {
                        dialog_camera_selector.setSelected(true);
                    }
                    hasCamera = true;
                    if (hasCamera && hasMai) {
                        permissionsDialog.dismiss();
                    }

                    // createLocalRtc returned early without camera permission, so the local RTC is
                    // rebuilt now that the grant exists, or the link-mic that asked for it is retried.
                    destroyLocalRtc(); //销毁本地RTC
                    if (teacherRtcWaiting) {
                        teacherRtcWaiting = false;
                        createTeacherRtc();
                        // This break skips the local RTC rebuild and the media status reset,
                        // because the link-mic view is the one wanted.
                        break;
                    }
                    createLocalRtc(); //创建本地RTC
                    YunYinSocket.getInstance().mediaStatusInit();
                    LogUtils.log("摄像头可用-相机权限开启成功");
                } else {
                    // A denial cancels any link-mic waiting for the camera, so a later grant from
                    // the dialog rebuilds the local RTC instead.
                    teacherRtcWaiting = false;
                    ToastUtils.showShort("请手动打开相机权限");
                    LogUtils.log("摄像头不可用-相机权限未开启");
                }
                break;
            case AUDIO_OK:
                // A microphone grant only updates the dialog and the cached flag; no RTC is
                // rebuilt for it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort("麦克风权限开启成功");
                    if (permissionsDialog.isShowing()) {
                        dialog_mai_selector.setSelected(true);
                    }
                    hasMai = true;
                    if (hasCamera && hasMai) {
                        permissionsDialog.dismiss();
                    }
                    LogUtils.log("麦克风可用-麦克风权限开启成功");
                } else {
                    ToastUtils.showShort("请手动打开麦克风权限");
                    LogUtils.log("麦克风不可用-麦克风权限未开启");
                }
                break;
            case ALL_OK:
                // Index 0 is the camera result. It is handled only when the camera was not already
                // held, and then rebuilds the local RTC as in CAMERA_OK, without the link-mic
                // retry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !hasCamera) {
                    ToastUtils.showShort("相机权限开启成功");
                    if (permissionsDialog.isShowing()) {
                        dialog_camera_selector.setSelected(true);
                    }
                    hasCamera = true;
                    if (hasCamera && hasMai) {
                        permissionsDialog.dismiss();
                    }
                    destroyLocalRtc(); //销毁本地RTC
                    createLocalRtc(); //创建本地RTC
                    YunYinSocket.getInstance().mediaStatusInit();
                } else if (!hasCamera) {
                    ToastUtils.showShort("请手动打开相机权限");
                }

                // Index 1 is the microphone result, handled only when the microphone was not
                // already held; each missing permission that was refused gets its own toast.
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED && !hasMai) {
                    ToastUtils.showShort("麦克风权限开启成功");
                    if (permissionsDialog.isShowing()) {
                        dialog_mai_selector.setSelected(true);
                    }
                    hasMai = true;
                    if (hasCamera && hasMai) {
                        permissionsDialog.dismiss();
                    }
                } else if (!hasMai) {
                    ToastUtils.showShort("请手动打开麦克风权限");
                }
                break;
        }
    }
}
