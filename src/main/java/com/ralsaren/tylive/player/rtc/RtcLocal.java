/*
 * Publishes only the local camera to a Baidu RTC room, with the microphone muted and no automatic
 * subscription to others, and shows that preview with an auto-hiding control bar. createRtc stores
 * the room in mVideoRoom, so the camera buttons and destroyRtc need it to have run first.
 * showController shows the bar and schedules hideTask after SHOW_TIME. Tapping the view toggles
 * the bar, and muting the camera swaps in a placeholder image. Failed logins and network loss show
 * a toast through mInfo on the UI thread.
 */
package com.ralsaren.tylive.player.rtc;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.rtc.BaiduRtcRoom;
import com.baidu.rtc.RTCVideoView;
import com.baidu.rtc.RtcParameterSettings;
import com.blankj.utilcode.util.ToastUtils;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.socket.YunYinSocket;
import com.ralsaren.tylive.utils.LogUtils;
import com.ralsaren.tylive.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class RtcLocal extends FrameLayout implements BaiduRtcRoom.BaiduRtcRoomDelegate {
    private RTCVideoView local_rtc_video_view;
    /**
     * Public, so outside code can act on the room directly. It stays null until createRtc.
     */
    public BaiduRtcRoom mVideoRoom;
    private ImageView muteCamera;
    private ImageView switchCamera;
    /**
     * The bar stays up for 5 * 1000 = 5000 ms after each showController.
     */
    protected static final int SHOW_TIME = 5 * 1000;
    private RelativeLayout rtc_local_controller;
    private ImageView default_person;
    /**
     * This is kept as a single instance so that removeCallbacks in showController can cancel a
     * hide already pending.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideController();

        }
    };
    String mInfo = "error";
    private Activity mContext;

    public RtcLocal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before initView because initView inflates with mContext. The cast requires an
        // Activity context.
        mContext = (Activity) context;
        initView();
    }

    public RtcLocal(Context context) {
        this(context, null);

    }

    public RtcLocal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        View.inflate(mContext, R.layout.rtc_local, this);
        local_rtc_video_view = findViewById(R.id.local_rtc_video_view);
        rtc_local_controller = findViewById(R.id.rtc_local_controller);
        default_person = findViewById(R.id.default_person);
        // The bar starts hidden, and createRtc shows it once setup is done.
        hideController();
        muteCamera = findViewById(R.id.muteCamera);
        switchCamera = findViewById(R.id.switchCamera);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false when this view or any ancestor is not visible, so in that
                // case a tap shows the bar.
                if (rtc_local_controller.isShown()) {
                    hideController();
                } else {
                    showController();
                }
            }
        });
        muteCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns before any state changes, so a failed check leaves the button, the
                // socket and the room untouched.
                if (!Utils.checkCamera(mContext)) {
                    return;
                }
                // Sends the state from before the toggle, so the first tap sends false and mutes
                // the camera. While the camera is muted, default_person covers the preview.
                YunYinSocket.getInstance().updateVideo(muteCamera.isSelected());
                muteCamera.setSelected(!muteCamera.isSelected());
                if (muteCamera.isSelected()) {
                    mVideoRoom.muteCamera(true);
                    default_person.setVisibility(VISIBLE);
                } else {
                    mVideoRoom.muteCamera(false);
                    default_person.setVisibility(GONE);
                }
            }
        });
        switchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkCamera(mContext)) {
                    return;
                }
                mVideoRoom.switchCamera();
            }
        });
    }

    /**
     * 初始化 RTC
     *
     * @param authId
     * @param authToken
     * @param roomName
     * @param pushUrl
     */
    public void createRtc(String authId, String authToken, String roomName, String pushUrl) {
        LogUtils.log("线上课正在订阅流-本地rtc房间-开始"+ "streamId==" + streamId());

        mVideoRoom = BaiduRtcRoom.initWithAppID(mContext, authId, authToken);
        mVideoRoom.setBaiduRtcRoomDelegate(this);
        RtcParameterSettings settings = RtcParameterSettings.getDefaultSettings();
        settings.VideoResolution = "480*270";
        settings.VideoFps = 30;
        // With subscription off and only a local display set, this view never renders remote
        // streams.
        settings.AutoSubScribe = false;
        settings.AutoPublish = true;
        mVideoRoom.setParamSettings(settings, RtcParameterSettings.RtcParamSettingType.RTC_PARAM_SETTINGS_ALL);
        // Forwards to pushUrl in anchor-transmission mode, configured the same way as the
        // assistant view.
        mVideoRoom.configLiveServerWithUrl(pushUrl, false, false, null, BaiduRtcRoom.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION);
        // 设置显示控件
        mVideoRoom.setLocalDisplay(local_rtc_video_view);
        // 登录房间
        mVideoRoom.loginRtcRoomWithRoomName(roomName, TylivePlugin.Companion.getStudentId() * 1000000L, TylivePlugin.Companion.getViewerName());
        //开启本地预览
        mVideoRoom.startPreview();
        //关闭麦克风
        mVideoRoom.muteMicphone(true);
        //开启扬声器
        mVideoRoom.presetLoudSpeaker(true);
        // Shows the bar for SHOW_TIME once the room is set up.
        showController();
        LogUtils.log("线上课正在订阅流-本地rtc房间-成功"+ "streamId==" + streamId());
    }

    /**
     * Used only in log text, and built from the same digits as the login user id.
     */
    private String streamId() {
        return String.valueOf(TylivePlugin.Companion.getStudentId()) + "000000";
    }


    // 销毁
    public void destroyRtc() {
        // Logs out, then destroys. createRtc must have set mVideoRoom first.
        mVideoRoom.logoutRtcRoom();
        mVideoRoom.destroy();
    }

    private void showController() {
        rtc_local_controller.setVisibility(VISIBLE);
        // getHandler() is null while the view is detached, so cancelling is skipped then;
        // postDelayed runs either way. Cancelling first restarts the timer: shown at 0 ms, hidden
        // by a tap at 2000 and shown again at 3000, the bar hides at 8000 instead of 5000.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideTask);
        }
        postDelayed(hideTask, SHOW_TIME);
    }

    private void hideController() {
        // This does not cancel a pending hideTask. A later run of that task hides the bar again,
        // which leaves the same state.
        rtc_local_controller.setVisibility(GONE);
    }

    /**
     * 监听房间事件 ：进入，离开等
     */
    @Override
    public void onRoomEventUpdate(int roomEvents, long extra_info, String extra_info_str) {
        // Event 100 is logged as login success, 103 as network loss and 102 as a failed login.
        if (roomEvents == 100) {
            LogUtils.log("线上课正在推流-本地rtc房间-登录成功" + "streamId==" + streamId() + "roomEvents==" + roomEvents + "extra_info==" + extra_info_str);
        } else if (roomEvents == 102 || roomEvents == 103) {
            if (roomEvents == 103) {
                mInfo = "网络断开了";
                LogUtils.log("线上课推流失败-本地rtc房间-网络断开了"+ "streamId==" + streamId() + "roomEvents==" + roomEvents + "extra_info==" + extra_info_str);

            } else {
                mInfo = "登录房间失败";
                LogUtils.log("线上课推流失败-本地rtc房间-登录房间失败"+ "streamId==" + streamId() + "roomEvents==" + roomEvents + "extra_info==" + extra_info_str);

            }
            // The message is posted to the UI thread so the toast is shown there.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToastUtils.showShort(mInfo);
                }
            });
        } else if (roomEvents == 104) {
            Log.e("RTC", "onRoomEventUpdate : Coming UID " + extra_info + " Display:" + extra_info_str);
        } else if (roomEvents == 105) {
            Log.e("RTC", "onRoomEventUpdate : Leaving UID " + extra_info);
        } else if (roomEvents == 200) {
            Log.e("RTC", "onRoomEventUpdate : Available BitRate: " + extra_info);
        } else if (roomEvents == 302) {
            Log.e("RTC", "onRoomEventUpdate onUserMessage id: " + extra_info + " msg: " + extra_info_str);
            // Each phrase is checked on its own, so one message can trigger several replies.
            if (extra_info_str.contains("ping getattribute")) {
                mVideoRoom.getUserAttribute(extra_info);
            }
            if (extra_info_str.contains("ping sendmessage")) {
                mVideoRoom.sendMessageToUser("hello", 0);
            }
            if (extra_info_str.contains("ping setattribute")) {
                String message = "{'name':'jim','tel':'123456789'}";
                mVideoRoom.setUserAttribute(message);
            }
        } else if (roomEvents == 303) {
            Log.e("RTC", "onRoomEventUpdate onUserAttribute id: " + extra_info + " attribute: " + extra_info_str);
        } else if (roomEvents == 300) {
            Log.e("RTC", "onRoomEventUpdate onUserJoinedRoom id: " + extra_info + "name: " + extra_info_str);
        } else if (roomEvents == 301) {
            Log.e("RTC", "onRoomEventUpdate onUserLeavingRoom id: " + extra_info);
        }
    }

    @Override
    public void onEngineStatisticsInfo(int send) {

    }

    @Override
    public void onStreamInfoUpdate(String[] extra_info) {
    }

    @Override
    public void onPeerConnectStateUpdate(int conn_state) {
        // Connection state changes and data messages are logged at info level here.
        Log.i("RTC", "onPeerConnectStateUpdate is: " + conn_state);
    }

    @Override
    public void onRoomDataMessage(ByteBuffer msg) {
        // Decoding with the default charset consumes the buffer's remaining bytes.
        Log.i("RTC", "onRoomDataMessage : " + Charset.defaultCharset().decode(msg).toString());
    }

    /**
     * Error codes are ignored.
     */
    @Override
    public void onErrorInfoUpdate(int error) {


    }

    /**
     * Both lifecycle hooks do nothing. The room is released only through destroyRtc.
     */
    public void onRestart() {
    }

    public void onStop() {
    }
}
