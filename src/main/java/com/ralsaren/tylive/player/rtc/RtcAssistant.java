/*
 * Joins a Baidu RTC room and shows both a remote stream and the local camera preview, with buttons
 * that mute the microphone, mute the camera and switch cameras. createRtc builds the room and
 * stores it in mVideoRoom, so it must run before any button tap or destroyRtc, which both use that
 * field. The view registers itself as the room's delegate, so room events come back into
 * onRoomEventUpdate. Login failure and network loss (events 102 and 103) put a message in mInfo
 * and show it as a toast on the UI thread. Tapping the view outside the buttons shows or hides
 * rtc_controller.
 */
package com.ralsaren.tylive.player.rtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.rtc.BaiduRtcRoom;
import com.baidu.rtc.RTCVideoView;
import com.baidu.rtc.RtcParameterSettings;
import com.blankj.utilcode.util.ToastUtils;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.player.controller.BdRtcController;
import com.ralsaren.tylive.socket.YunYinSocket;
import com.ralsaren.tylive.utils.LogUtils;
import com.ralsaren.tylive.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class RtcAssistant extends FrameLayout implements BaiduRtcRoom.BaiduRtcRoomDelegate, View.OnClickListener {

    /**
     * Public so code outside can reach the control bar; this view toggles it on each tap of its
     * own area.
     */
    public BdRtcController rtc_controller;
    private RTCVideoView local_rtc_video_view;
    private RTCVideoView remote_rtc_video_view;
    private BaiduRtcRoom mVideoRoom;
    private ImageView btn_camera_selector;
    private ImageView btn_mai_selector;
    private ImageView switchCamera;
    /**
     * Holds the toast text. It is written on the callback's thread and read later inside a posted
     * Runnable, so the toast shows whatever value the field has when that Runnable runs.
     */
    String mInfo = "error";
    private Activity mContext;

    public RtcAssistant(Context context) {
        this(context, null);
    }

    public RtcAssistant(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtcAssistant(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // The cast means the view must be built with an Activity context, or construction throws
        // ClassCastException. initView runs before this line, so initView uses getContext() rather
        // than mContext.
        mContext = (Activity) getContext();
    }

    private void initView() {
        // Inflates rtc_lianmai into this FrameLayout itself, which is why the findViewById calls
        // below find the child views.
        View.inflate(getContext(), R.layout.rtc_lianmai, this);
        remote_rtc_video_view = findViewById(R.id.remote_rtc_video_view);
        local_rtc_video_view = findViewById(R.id.local_rtc_video_view);
        rtc_controller = findViewById(R.id.rtc_controller);
        btn_mai_selector = findViewById(R.id.btn_mai_selector);
        btn_camera_selector = findViewById(R.id.btn_camera_selector);
        switchCamera = findViewById(R.id.switchCamera);
        btn_mai_selector.setOnClickListener(this);
        btn_camera_selector.setOnClickListener(this);
        switchCamera.setOnClickListener(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rtc_controller.getVisibility() == View.VISIBLE) {
                    rtc_controller.hide();
                } else {
                    rtc_controller.show();
                }
            }
        });
        // The control bar starts out visible.
        rtc_controller.show();
        // Puts the remote surface above the other surfaces in the window, but below its views. The
        // translucent format lets its transparent pixels show the local preview beneath.
        remote_rtc_video_view.setZOrderMediaOverlay(true);
        remote_rtc_video_view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_mai_selector) {
            // Selected means muted, and the socket gets the state from before the toggle. For
            // example, the first tap sends false, marks the button selected and mutes the
            // microphone. The next tap sends true and unmutes it.
            YunYinSocket.getInstance().updateAudio(btn_mai_selector.isSelected());
            btn_mai_selector.setSelected(!btn_mai_selector.isSelected());
            if (btn_mai_selector.isSelected()) {
                mVideoRoom.muteMicphone(true);
            } else {
                mVideoRoom.muteMicphone(false);
            }
        } else if (id == R.id.btn_camera_selector) {
            // Follows the same pattern as the microphone button: it reports the old selected
            // state, flips it, and then mutes the camera if the button is now selected.
            YunYinSocket.getInstance().updateVideo(btn_camera_selector.isSelected());
            btn_camera_selector.setSelected(!btn_camera_selector.isSelected());
            if (btn_camera_selector.isSelected()) {
                mVideoRoom.muteCamera(true);
            } else {
                mVideoRoom.muteCamera(false);
            }
        } else if (id == R.id.switchCamera) {
            // If Utils.checkCamera fails, the tap is ignored and the camera is not switched.
            if (!Utils.checkCamera(mContext)) {
                return;
            }
            mVideoRoom.switchCamera();
        }
    }

    /**
     * 初始化 RTC
     *
     * @param authId
     * @param authToken
     * @param roomName
     * @param pushUrl
     */
    public void createRtc(String authId, String authToken, String roomName , String pushUrl) {
        LogUtils.log("线上课正在订阅流-主班rtc房间-开始" + pushUrl);
        // authId is passed as the app id.
        mVideoRoom = BaiduRtcRoom.initWithAppID(getContext(), authId, authToken);
        mVideoRoom.setBaiduRtcRoomDelegate(this);
        RtcParameterSettings settings = RtcParameterSettings.getDefaultSettings();
        settings.VideoResolution = "480*270";
        settings.VideoFps = 30;
        // AutoSubScribe makes remote streams arrive without explicit subscription, and they are
        // drawn in remote_rtc_video_view. AutoPublish sends the local camera out.
        settings.AutoSubScribe = true;
        settings.AutoPublish = true;
        mVideoRoom.setParamSettings(settings, RtcParameterSettings.RtcParamSettingType.RTC_PARAM_SETTINGS_ALL);
        // Configures the room to forward to pushUrl in anchor-transmission mode. Only the URL and
        // the mode are given; the other options are off or null.
        mVideoRoom.configLiveServerWithUrl(pushUrl, false, false, null, BaiduRtcRoom.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION);
        // 设置显示控件
        mVideoRoom.setRemoteDisplay(remote_rtc_video_view);
        // Both displays are attached before login and preview, so frames have a surface from the
        // start.
        mVideoRoom.setLocalDisplay(local_rtc_video_view);
        // 登录房间
        mVideoRoom.loginRtcRoomWithRoomName(roomName, TylivePlugin.Companion.getStudentId() * 1000000L, TylivePlugin.Companion.getViewerName());
        //开启本地预览
        mVideoRoom.startPreview();
        //开启麦克风
        mVideoRoom.muteMicphone(false);
        //开启扬声器
        mVideoRoom.presetLoudSpeaker(true);
        // This only means the calls above returned. Whether login actually succeeded is reported
        // later as event 100.
        LogUtils.log("线上课正在订阅流-主班rtc房间-成功" + pushUrl);
    }

    /**
     * Used only in log text. It has the same digits as the login user id: studentId 42 gives
     * "42000000" here and 42 * 1000000 = 42000000 at login.
     */
    private String streamId() {
        return String.valueOf(TylivePlugin.Companion.getStudentId()) + "000000";
    }


    // 销毁
    public void destroyRtc() {
        // Logs out before destroying the room. It needs createRtc to have run first.
        mVideoRoom.logoutRtcRoom();
        mVideoRoom.destroy();
    }

    /**
     * 监听房间事件 ：进入，离开等
     */
    @Override
    public void onRoomEventUpdate(int roomEvents, long extra_info, String extra_info_str) {
        // Event 100 is logged as a successful login. The failure branch below handles 102 (login
        // failed) and 103 (network disconnected).
        if (roomEvents == 100) {
            LogUtils.log("线上课正在推流-主班rtc房间-登录成功" + "streamId==" + streamId() + "roomEvents==" + roomEvents + "extra_info==" + extra_info_str);
        } else if (roomEvents == 102 || roomEvents == 103) {
            if (roomEvents == 103) {
                LogUtils.log("线上课推流失败-主班rtc房间-网络断开了"+ "streamId==" + streamId() + "roomEvents==" + roomEvents + "extra_info==" + extra_info_str);
                mInfo = "网络断开了";
            } else {
                LogUtils.log("线上课推流失败-主班rtc房间-登录房间失败"+ "streamId==" + streamId() + "roomEvents==" + roomEvents + "extra_info==" + extra_info_str);
                mInfo = "登录房间失败";
            }

            // The toast is posted to the UI thread, so it shows there whichever thread delivered
            // the callback.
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
            // Event 302 carries a user message. The three contains checks are independent, so one
            // message that holds several phrases triggers each matching action.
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

    /**
     * Statistics and stream-info callbacks are ignored.
     */
    @Override
    public void onEngineStatisticsInfo(int send) {

    }

    @Override
    public void onStreamInfoUpdate(String[] extra_info) {

    }

    @Override
    public void onPeerConnectStateUpdate(int conn_state) {
        Log.e("RTC", "onPeerConnectStateUpdate is: " + conn_state);
    }

    @Override
    public void onRoomDataMessage(ByteBuffer msg) {
        // Decodes the remaining bytes with the platform default charset. Decoding advances the
        // buffer's position.
        Log.e("RTC", "onRoomDataMessage : " + Charset.defaultCharset().decode(msg).toString());
    }

    @Override
    public void onErrorInfoUpdate(int error) {
        // Errors are only logged. Nothing in the view changes.
        Log.e("RTC", "onErrorInfoUpdate is: " + error);
    }
}
