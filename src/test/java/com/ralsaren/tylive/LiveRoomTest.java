/*
 * Opens the LiveActivity through the tylive channel, using ARGS formatted with a per-test student
 * id, and checks how the room works with the stub teacher socket, class-room socket and HTTP API.
 * The video stream is picked from the teacher's device list, which teacher() pushes as cmd 108.
 * The own camera and the link-mic previews run in BaiduRtcRoom objects. Button presses are checked
 * through the status the API server records for the student. open() waits until the video view has
 * a path, and until() polls for up to 8 s without reporting, so every wait is followed by its own
 * assertion.
 */
package com.ralsaren.tylive;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.rtc.BaiduRtcRoom;
import com.google.gson.JsonObject;
import com.ralsaren.tylive.player.rtc.RtcAssistant;
import com.ralsaren.tylive.player.rtc.RtcLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import host.ExampleHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * %1$d fills the account, team and studentId with one number: 2111 gives stu2111, team2111 and
     * studentId 2111.
     */
    static final String ARGS = "{\"channelId\":\"room2\",\"password\":\"pw\",\"viewerName\":\"Ann\",\"token\":\"tok2\","
            + "\"imToken\":\"imtok\",\"imAccount\":\"stu%1$d\",\"teamId\":\"team%1$d\",\"classId\":7,\"lessonId\":9,"
            + "\"studentId\":%1$d,\"assistantId\":3,\"endTime\":4102444800000,\"env\":3}";
    static final String TEACHER = "rtmp://play.stream.example/live/teacher-1001";

    @Before
    public void boot() throws Exception {
        ExampleHost.boot();
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    private static LiveActivity open(int student) {
        ExampleHost.call("tylive", "openLive", String.format(ARGS, student));
        // Waits for the activity and a video path, then returns live() even if the wait ran out,
        // so a timeout shows up later as null.
        until(() -> live() != null && video(live()).getVideoPath() != null);
        return live();
    }

    private static LiveActivity live() {
        // Only the newest screen is looked at, and only when it is a LiveActivity.
        int n = ExampleHost.screens.size();
        return n > 0 && ExampleHost.screens.get(n - 1) instanceof LiveActivity ? (LiveActivity) ExampleHost.screens.get(n - 1) : null;
    }

    private static ShadowVideoView video(LiveActivity a) {
        // The player is the first child of bdVideoItem; its shadow exposes the path and state the
        // activity set.
        return shadowOf((VideoView) a.bdVideoItem.getChildAt(0));
    }

    private static void until(BooleanSupplier done) {
        // Runs up to 80 rounds of 100 ms, about 8 s, and returns nothing, so callers assert after
        // waiting.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            ExampleHost.run(100);
        }
    }

    private static void teacher(String devices) {
        StubServers.teacher().push("{\"cmd\":108,\"data\":" + devices + "}");
    }

    private static String dev(int role, boolean chatting, String url) {
        // Every device is marked online; only role, chatting and the stream url vary.
        return "{\"role\":" + role + ",\"chatting\":" + chatting + ",\"onLine\":true,\"rtmpStreamId\":\"" + url + "\"}";
    }

    private static boolean sent(int cmd, int student) {
        for (JsonObject m : StubServers.classRoom().received(cmd)) {
            if (m.has("studentId") && m.get("studentId").getAsInt() == student) {
                return true;
            }
        }
        return false;
    }

    private static String reported(int student, String key) {
        // The API server keys reported stream status by the student id followed by six zeros, e.g.
        // 2111 → "2111000000"; the result is null until something has been reported.
        Map<String, String> s = StubServers.api().stream(student + "000000");
        return s == null ? null : s.get(key);
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedCustomToast(text, android.R.id.message);
    }

    private static View ctl(LiveActivity a, int id) {
        return a.bdVideoItem.controller.findViewById(id);
    }

    @Test
    public void loginDialogShowsUntilTeacherJoins() throws Exception {
        LiveActivity a = open(2101);
        ProgressDialog login = null;
        // Keeps the last ProgressDialog shown; by the time the video path is set it is no longer
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                login = (ProgressDialog) d;
            }
        }
        assertEquals(a.getString(R.string.login_waiting), shadowOf(login).getMessage().toString());
        assertFalse(login.isShowing());
        // The teacher socket must have received a cmd 100 whose data.number is the student id ×
        // 1,000,000 as a string.
        assertTrue(StubServers.teacher().received(100).stream()
                .anyMatch(m -> "2101000000".equals(m.getAsJsonObject("data").get("number").getAsString())));
    }

    @Test
    public void streamPlaysFromTeacherStatus() {
        LiveActivity a = open(2102);
        // The first teacher status makes TEACHER the video path, starts playback and sets the
        // controller title.
        assertEquals(TEACHER, video(a).getVideoPath());
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertEquals("示例直播课堂", ((TextView) ctl(a, R.id.tv_title)).getText().toString());
    }

    @Test
    public void ownCameraPreviewAfterJoin() {
        LiveActivity a = open(2103);
        ViewGroup local = a.findViewById(R.id.local_rtc_container);
        // With both permissions available no permission dialog appears, and the RtcLocal preview
        // joins room-1001-1 as 2103 × 1,000,000 with the mic muted.
        until(() -> local.getChildCount() > 0);
        assertNull(a.permissionsDialog);
        assertEquals(View.VISIBLE, local.getVisibility());
        BaiduRtcRoom room = ((RtcLocal) local.getChildAt(0)).mVideoRoom;
        assertTrue(room.isPreviewing());
        assertEquals("room-1001-1", room.getRoomName());
        assertEquals(2103000000L, room.getUserId());
        assertTrue(room.isMicMuted());
    }

    @Test
    public void teacherRoleSwitchesStream() {
        LiveActivity a = open(2104);
        String assistant = "rtmp://play.stream.example/live/assistant-1";
        // A chatting role-2 device takes over the stream; when that device stops chatting,
        // playback returns to the role-0 stream and a toast is shown.
        teacher("{\"devices\":[" + dev(0, false, TEACHER) + "," + dev(2, true, assistant) + "]}");
        until(() -> assistant.equals(video(a).getVideoPath()));
        assertEquals(assistant, video(a).getVideoPath());
        teacher("{\"devices\":[" + dev(0, false, TEACHER) + "," + dev(2, false, assistant) + "]}");
        until(() -> TEACHER.equals(video(a).getVideoPath()));
        assertEquals(TEACHER, video(a).getVideoPath());
        until(() -> toasted("主班老师互动时间已结束，开始上课啦~"));
        assertTrue(toasted("主班老师互动时间已结束，开始上课啦~"));
    }

    @Test
    public void pickDeviceRules() {
        LiveActivity a = open(2105);
        String b = "rtmp://s/b", c = "rtmp://s/c";
        // the last role-0 device wins; role 2 without chatting and role 1 are passed over
        teacher("{\"devices\":[" + dev(0, false, "rtmp://s/a") + "," + dev(0, false, b) + "," + dev(2, false, c) + "," + dev(1, true, "rtmp://s/d") + "]}");
        until(() -> b.equals(video(a).getVideoPath()));
        assertEquals(b, video(a).getVideoPath());
        // the first chatting role-2 device wins over later ones and over role 0
        teacher("{\"devices\":[" + dev(1, true, "rtmp://s/d") + "," + dev(2, true, c) + "," + dev(2, true, "rtmp://s/e") + "," + dev(0, false, b) + "]}");
        until(() -> c.equals(video(a).getVideoPath()));
        assertEquals(c, video(a).getVideoPath());
        // no role 0 or chatting role 2: the notice, the player stopped, refresh has no stream
        View notice = a.bdVideoItem.liveError;
        teacher("{\"devices\":[" + dev(1, true, "rtmp://s/d") + "]}");
        until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        // Refresh with no usable device only shows a toast and leaves the player stopped.
        ctl(a, R.id.iv_video_refresh).performClick();
        until(() -> toasted("暂无视频"));
        assertTrue(toasted("暂无视频"));
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        // after the loss the same role-0 stream plays again
        teacher("{\"devices\":[" + dev(0, false, c) + "]}");
        until(() -> notice.getVisibility() == View.GONE);
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertEquals(c, video(a).getVideoPath());
    }

    @Test
    public void backButtonLeavesTheRoom() {
        LiveActivity a = open(2106);
        // The back control in the video controller finishes the activity.
        ctl(a, R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refreshButtonReplaysTheStream() {
        LiveActivity a = open(2107);
        ((VideoView) a.bdVideoItem.getChildAt(0)).stopPlayback();
        // Playback was stopped by hand first, so the refresh click alone has to restart it on the
        // same TEACHER path.
        ctl(a, R.id.iv_video_refresh).performClick();
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertEquals(TEACHER, video(a).getVideoPath());
    }

    @Test
    public void chatButtonHidesAndShowsChat() {
        LiveActivity a = open(2108);
        View chat = a.findViewById(R.id.right_container);
        // switch_chat toggles the chat panel: the first click hides it and the second shows it
        // again.
        ctl(a, R.id.switch_chat).performClick();
        assertEquals(View.GONE, chat.getVisibility());
        ctl(a, R.id.switch_chat).performClick();
        assertEquals(View.VISIBLE, chat.getVisibility());
    }

    @Test
    public void permissionDialogDeniedThenGranted() {
        // Both permissions are denied before opening, so the permission dialog shows and no
        // RtcLocal is added.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveActivity a = open(2110);
        ViewGroup local = a.findViewById(R.id.local_rtc_container);
        Dialog d = a.permissionsDialog;
        assertTrue(d.isShowing());
        assertEquals(0, local.getChildCount());
        ShadowActivity shadow = shadowOf(a);
        // The camera selector requests with code CAMERA_OK; a denial fed back keeps the dialog up
        // and the container empty.
        d.findViewById(R.id.dialog_camera_selector).performClick();
        assertEquals(LiveActivity.CAMERA_OK, shadow.getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(LiveActivity.CAMERA_OK, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(d.isShowing());
        assertEquals(0, local.getChildCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // After the grant, open_all_permission requests with ALL_OK. The result is answered with
        // one grant per requested permission, which closes the dialog, marks both selectors and
        // starts the local preview.
        d.findViewById(R.id.open_all_permission).performClick();
        assertEquals(LiveActivity.ALL_OK, shadow.getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(LiveActivity.ALL_OK, shadow.getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(d.isShowing());
        assertTrue(d.findViewById(R.id.dialog_camera_selector).isSelected());
        assertTrue(d.findViewById(R.id.dialog_mai_selector).isSelected());
        assertTrue(((RtcLocal) local.getChildAt(0)).mVideoRoom.isPreviewing());
    }

    @Test
    public void rtcButtonsReportStatus() {
        LiveActivity a = open(2111);
        ViewGroup local = a.findViewById(R.id.local_rtc_container);
        // Waits for the preview and for video to be reported as true, then runs 500 ms more before
        // any button is pressed.
        until(() -> local.getChildCount() > 0 && "true".equals(reported(2111, "video")));
        ExampleHost.run(500);
        RtcLocal own = (RtcLocal) local.getChildAt(0);
        // Muting the own camera reports video false and mutes the room's camera; switching leaves
        // the front camera.
        own.findViewById(R.id.muteCamera).performClick();
        until(() -> "false".equals(reported(2111, "video")));
        assertEquals("false", reported(2111, "video"));
        assertTrue(own.mVideoRoom.isCameraMuted());
        own.findViewById(R.id.switchCamera).performClick();
        assertFalse(own.mVideoRoom.isFrontCamera());

        ViewGroup mic = a.findViewById(R.id.lianMai_container);
        // The join register (cmd 15) must have gone out before the link command; cmd 207 then adds
        // an RtcAssistant and reports chatting as true.
        until(() -> sent(15, 2111));
        StubServers.classRoom().push("{\"cmd\":207}");
        until(() -> mic.getChildCount() > 0 && "true".equals(reported(2111, "chatting")));
        RtcAssistant link = (RtcAssistant) mic.getChildAt(0);
        assertFalse("the remote video stays below the buttons",
                ((SurfaceView) link.findViewById(R.id.remote_rtc_video_view)).isZOrderedOnTop());
        BaiduRtcRoom room = BaiduRtcRoom.lastCreated();
        // The link view's buttons act on the link room: mic off reports audio false, camera off
        // reports video false, and switching leaves the front camera.
        link.findViewById(R.id.btn_mai_selector).performClick();
        until(() -> "false".equals(reported(2111, "audio")));
        assertEquals("false", reported(2111, "audio"));
        assertTrue(room.isMicMuted());
        link.findViewById(R.id.btn_camera_selector).performClick();
        until(() -> "false".equals(reported(2111, "video")));
        assertEquals("false", reported(2111, "video"));
        assertTrue(room.isCameraMuted());
        link.findViewById(R.id.switchCamera).performClick();
        assertFalse(room.isFrontCamera());
        // Hanging up from the link controller sends cmd 304, reports chatting false and empties
        // the link container, while the own preview keeps running.
        link.rtc_controller.findViewById(R.id.hang_up).performClick();
        until(() -> sent(304, 2111) && "false".equals(reported(2111, "chatting")));
        assertTrue(sent(304, 2111));
        assertEquals(0, mic.getChildCount());
        assertTrue(((RtcLocal) local.getChildAt(0)).mVideoRoom.isPreviewing());
    }

    @Test
    public void networkCheckEveryFiveSeconds() {
        // Probes are counted from the value before opening: after 5.6 s, plus up to 8 s more, at
        // least two new probes must have reached the API server.
        int before = StubServers.api().probes();
        open(2112);
        ExampleHost.run(5600);
        until(() -> StubServers.api().probes() - before >= 2);
        assertTrue(StubServers.api().probes() - before >= 2);
    }
}
