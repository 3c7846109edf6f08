// Stand-in for the RTC SDK's room: no media here. It records the room it is logged in to, preview, mic and
// camera mute, the camera in use and the loudspeaker, and reports room events to its delegate on the main
// looper with the ids the callers read: 100 logged in, 102 login failed, 303 a user attribute. 101 (logged
// out) is this stand-in's own id, read by no caller.
package com.baidu.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.ByteBuffer;

public class BaiduRtcRoom {
    public static final int ROOM_LOGIN_OK = 100, ROOM_LOGOUT = 101, ROOM_LOGIN_FAILED = 102, ROOM_USER_ATTRIBUTE = 303;

    private static BaiduRtcRoom lastCreated;

    private final boolean authorised;
    private BaiduRtcRoomDelegate delegate;
    private String roomName;
    private long userId;
    private String attribute;
    private boolean previewing, micMuted, cameraMuted, loudSpeaker, destroyed;
    private boolean frontCamera = true;

    private BaiduRtcRoom(String appId, String token) {
        authorised = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(token);
    }

    public static BaiduRtcRoom initWithAppID(Context context, String appId, String token) {
        lastCreated = new BaiduRtcRoom(appId, token);
        return lastCreated;
    }

    /** The room the last initWithAppID made (for the host). */
    public static BaiduRtcRoom lastCreated() {
        return lastCreated;
    }

    public void setBaiduRtcRoomDelegate(BaiduRtcRoomDelegate delegate) {
        this.delegate = delegate;
    }

    private void report(final int event, final long info, final String infoStr) {
        final BaiduRtcRoomDelegate d = delegate;
        if (d != null) {
            new Handler(Looper.getMainLooper()).post(() -> d.onRoomEventUpdate(event, info, infoStr));
        }
    }

    public void setParamSettings(RtcParameterSettings settings, RtcParameterSettings.RtcParamSettingType type) {
    }

    public void configLiveServerWithUrl(String url, boolean optionA, boolean optionB, String extra, RtcLiveTransferMode mode) {
    }

    /** Nothing is drawn on the views. */
    public void setRemoteDisplay(RTCVideoView view) {
    }

    public void setLocalDisplay(RTCVideoView view) {
    }

    /** Needs an app id and token at init and a room name; reports 100 or 102 with the user id and room. */
    public void loginRtcRoomWithRoomName(String roomName, long userId, String displayName) {
        if (authorised && !destroyed && !TextUtils.isEmpty(roomName)) {
            this.roomName = roomName;
            this.userId = userId;
            report(ROOM_LOGIN_OK, userId, roomName);
        } else {
            report(ROOM_LOGIN_FAILED, userId, roomName);
        }
    }

    public void logoutRtcRoom() {
        if (roomName != null) {
            report(ROOM_LOGOUT, userId, roomName);
            roomName = null;
        }
    }

    public void startPreview() {
        previewing = !destroyed;
    }

    public void muteMicphone(boolean mute) {
        micMuted = mute;
    }

    public void muteCamera(boolean mute) {
        cameraMuted = mute;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void presetLoudSpeaker(boolean on) {
        loudSpeaker = on;
    }

    public void destroy() {
        destroyed = true;
        previewing = false;
        roomName = null;
    }

    public void setUserAttribute(String attribute) {
        this.attribute = attribute;
    }

    /** Only this device's own user is known here: its attribute comes back as event 303. */
    public void getUserAttribute(long id) {
        if (roomName != null && id == userId && attribute != null) {
            report(ROOM_USER_ATTRIBUTE, id, attribute);
        }
    }

    /** No other user is reachable here. */
    public void sendMessageToUser(String message, long id) {
    }

    /** The room logged in to, null when out of any. */
    public String getRoomName() {
        return roomName;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public boolean isCameraMuted() {
        return cameraMuted;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isLoudSpeaker() {
        return loudSpeaker;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public interface BaiduRtcRoomDelegate {
        void onRoomEventUpdate(int roomEvents, long extraInfo, String extraInfoStr);

        void onEngineStatisticsInfo(int statistics);

        void onStreamInfoUpdate(String[] streams);

        void onPeerConnectStateUpdate(int state);

        void onRoomDataMessage(ByteBuffer data);

        void onErrorInfoUpdate(int error);
    }

    public enum RtcLiveTransferMode {
        RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION
    }
}
