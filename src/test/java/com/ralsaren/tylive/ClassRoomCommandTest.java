/*
 * Opens the live classroom through the tylive channel and drives it by pushing numbered commands
 * from the stub class-room socket server. It then checks dialogs, views, RTC rooms, HTTP sign-ins
 * and the commands the activity sends back. open() gives each test a fresh student id and waits
 * for the LiveActivity and, unless told not to, for the join register (cmd 15). Helpers look up
 * views in that activity and filter server traffic by the student id. until() waits by running the
 * host in 100 ms steps, while idle() advances the main looper for exact timer checks.
 */
package com.ralsaren.tylive;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.rtc.BaiduRtcRoom;
import com.google.gson.JsonObject;
import com.ralsaren.tylive.player.rtc.RtcAssistant;
import com.ralsaren.tylive.socket.YunYinSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.ExampleHost;
import stubserver.SocketServer;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomCommandTest {

    /**
     * Static, so every open() across tests takes the next id (30001, 30002, ...), giving each
     * room, token, account and team its own suffix.
     */
    private static int nextStudent = 30000;
    /**
     * The endTime for the tests that don't exercise the end-of-class exit timer.
     */
    private static final long FAR = 4102444800000L;
    private int student;
    private LiveActivity live;

    @Before
    public void boot() throws Exception {
        ExampleHost.boot();
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    private void open(long endTime) {
        open(endTime, true);
    }

    private void open(long endTime, boolean join) {
        student = ++nextStudent;
        ExampleHost.call("tylive", "openLive", "{\"channelId\":\"room" + student + "\",\"password\":\"pw\",\"viewerName\":\"Tom\","
                + "\"token\":\"tok" + student + "\",\"imToken\":\"imtok\",\"imAccount\":\"stu" + student + "\",\"teamId\":\"team"
                + student + "\",\"classId\":7,\"lessonId\":9,\"studentId\":" + student + ",\"assistantId\":3,\"endTime\":" + endTime + ",\"env\":3}");
        // Waits up to 10 s for the channel call to push a screen; the newest screen is taken as
        // the LiveActivity.
        assertTrue(until(() -> !ExampleHost.screens.isEmpty()));
        live = (LiveActivity) ExampleHost.screens.get(ExampleHost.screens.size() - 1);
        if (join) {
            // Joined means the server holds a cmd 15 from this student and the socket singleton
            // has recorded a status; the host then runs 300 ms more before the test goes on.
            assertTrue("joined", until(() -> fromMe(15) != null && YunYinSocket.getInstance().lastStatus != null));
            ExampleHost.run(300);
        }
    }

    /**
     * Returns the first message of this command whose studentId is this test's student, or null,
     * so traffic from other students is ignored.
     */
    private JsonObject fromMe(int cmd) {
        for (JsonObject m : StubServers.classRoom().received(cmd)) {
            if (m.has("studentId") && m.get("studentId").getAsInt() == student) {
                return m;
            }
        }
        return null;
    }

    /**
     * Checks the condition, running the host 100 ms between checks for at most 100 rounds (about
     * 10 s), and returns the last result so callers can assert on it.
     */
    private static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ExampleHost.run(100);
        }
        return condition.getAsBoolean();
    }

    private static Dialog dialog() {
        // Only the latest dialog counts, and only while it is showing, so a dismissed one reads as
        // null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String shown(Dialog d) {
        // A missing dialog gives an empty label, so the string comparisons inside until() stay
        // false instead of throwing.
        return d == null ? "" : ((TextView) d.findViewById(R.id.confirm)).getText().toString();
    }

    private <T extends View> T view(int id) {
        return live.findViewById(id);
    }

    private RtcAssistant assistant() {
        // Returns the first RtcAssistant child of the link-mic container, or null when no link is
        // up.
        ViewGroup box = view(R.id.lianMai_container);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof RtcAssistant) {
                return (RtcAssistant) box.getChildAt(i);
            }
        }
        return null;
    }

    private static void idle(long seconds) {
        // in steps: a layout pass still to come ends one idleFor at its first task
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void classOverShowsEndNoticeAndConfirmLeaves() {
        open(FAR);
        StubServers.classRoom().push("{\"cmd\":14}");
        assertTrue(until(() -> "退出教室".equals(shown(dialog()))));
        assertTrue(ExampleHost.screen().contains("本节直播课已结束"));
        dialog().findViewById(R.id.confirm).performClick();
        assertTrue(live.isFinishing());
        assertNull(dialog());
    }

    @Test
    public void loggedInElsewhereShowsNotice() {
        open(FAR);
        StubServers.classRoom().push("{\"cmd\":100}");
        assertTrue(until(() -> "我知道了".equals(shown(dialog()))));
        assertTrue(ExampleHost.screen().contains("你的账号已在其他设备登录"));
    }

    @Test
    public void signInDialogSignsOverHttp() {
        open(FAR);
        // studentNamedId is student + 5, so the sign-in on the API server can be matched to this
        // request: student 30003 expects stuId 30003 and studentNamedId 30008.
        StubServers.classRoom().push("{\"cmd\":107,\"data\":{\"studentNamedId\":" + (student + 5) + "}}");
        assertTrue(until(() -> "立即签到".equals(shown(dialog()))));
        dialog().findViewById(R.id.confirm).performClick();
        assertNull(dialog());
        assertTrue(until(() -> StubServers.api().signIns().stream().anyMatch(s -> s.get("stuId").getAsInt() == student
                && s.get("studentNamedId").getAsInt() == student + 5)));
    }

    @Test
    public void handUpNeedsInviteAndReachesServer() {
        open(FAR);
        View rtc = view(R.id.ll_rtc);
        View hangUp = view(R.id.hang_up);
        // This click comes before the invite (cmd 206); the count of exactly one 303 below shows
        // that it sent nothing.
        rtc.performClick();
        StubServers.classRoom().push("{\"cmd\":206}");
        assertTrue(until(rtc::isSelected));
        rtc.performClick();
        // After the invite has marked the button selected, the second click sends cmd 303.
        assertTrue(until(() -> fromMe(303) != null));
        assertEquals(1, StubServers.classRoom().received(303).stream().filter(m -> m.has("studentId") && m.get("studentId").getAsInt() == student).count());
        assertEquals(View.VISIBLE, hangUp.getVisibility());
        assertEquals(View.GONE, rtc.getVisibility());
        assertTrue(ExampleHost.screen().contains("申请连麦中..."));
        hangUp.performClick();
        assertTrue(until(() -> fromMe(305) != null));
        // Hanging up sends cmd 305 with assistantId 3 from the openLive arguments, and the two
        // buttons swap back.
        assertEquals(3, fromMe(305).get("assistantId").getAsInt());
        assertEquals(View.VISIBLE, rtc.getVisibility());
        assertEquals(View.GONE, hangUp.getVisibility());
    }

    @Test
    public void linkMicLogsIntoAssistantRoom() {
        open(FAR);
        StubServers.classRoom().push("{\"cmd\":207}");
        assertTrue(until(() -> assistant() != null));
        // The room built for the link uses student × 1,000,000 as its user id (30005 becomes
        // 30005000000), and the own camera container is hidden while the link is up.
        BaiduRtcRoom room = BaiduRtcRoom.lastCreated();
        assertTrue(until(() -> "room-1001-2".equals(room.getRoomName())));
        assertEquals(student * 1000000L, room.getUserId());
        assertTrue(room.isPreviewing());
        assertEquals(View.GONE, view(R.id.local_rtc_container).getVisibility());
    }

    @Test
    public void linkMicFailureShowsTip() {
        open(FAR);
        StubServers.classRoom().push("{\"cmd\":209}");
        assertTrue(until(() -> view(R.id.rl_tip).getVisibility() == View.VISIBLE));
        assertTrue(ExampleHost.screen().contains("本次连麦未申请成功~"));
    }

    @Test
    public void hangUpByServerOrStudentEndsLinkMic() {
        open(FAR);
        SocketServer server = StubServers.classRoom();
        server.push("{\"cmd\":207}");
        assertTrue(until(() -> assistant() != null));
        BaiduRtcRoom first = BaiduRtcRoom.lastCreated();
        // cmd 210 from the server ends the link: the assistant view goes, its room is destroyed
        // and the local camera container shows again.
        server.push("{\"cmd\":210}");
        assertTrue(until(() -> assistant() == null));
        assertTrue(first.isDestroyed());
        assertEquals(View.VISIBLE, view(R.id.local_rtc_container).getVisibility());
        server.push("{\"cmd\":207}");
        assertTrue(until(() -> assistant() != null));
        BaiduRtcRoom second = BaiduRtcRoom.lastCreated();
        // A second link is opened; the student's own hang-up sends cmd 304 whose number is the
        // same student × 1,000,000 user id.
        assistant().findViewById(R.id.hang_up).performClick();
        assertTrue(until(() -> fromMe(304) != null));
        assertEquals(student * 1000000L, fromMe(304).get("number").getAsLong());
        assertNull(assistant());
        assertTrue(second.isDestroyed());
    }

    @Test
    public void reconnectOverlayShownThenHiddenWhenSocketReopens() {
        open(FAR);
        View overlay = view(R.id.rl_hudong_loading);
        StubServers.classRoom().push("{\"cmd\":460}");
        assertTrue(until(() -> overlay.getVisibility() == View.VISIBLE));
        // The register count is taken before every server connection is closed, so a larger count
        // afterwards proves the socket reconnected and registered again.
        int registers = StubServers.classRoom().received(15).size();
        StubServers.classRoom().getConnections().forEach(c -> c.close());
        assertTrue(until(() -> overlay.getVisibility() == View.GONE));
        assertTrue(until(() -> StubServers.classRoom().received(15).size() > registers));
    }

    @Test
    public void signCountdownClosesDialogAndRestartsOnNewRequest() {
        open(FAR);
        StubServers.classRoom().push("{\"cmd\":107,\"data\":{\"studentNamedId\":1}}");
        assertTrue(until(() -> "立即签到".equals(shown(dialog()))));
        TextView timer = dialog().findViewById(R.id.tv_timer_text);
        // The countdown starts at 60 and drops by one for each second of looper time.
        assertEquals("60s后关闭", timer.getText().toString());
        idle(1);
        assertEquals("59s后关闭", timer.getText().toString());
        idle(9);
        // At 10 s a second request replaces the first dialog, which must no longer be showing.
        StubServers.classRoom().push("{\"cmd\":107,\"data\":{\"studentNamedId\":2}}");
        Dialog first = dialog();
        assertTrue(until(() -> dialog() != null && dialog() != first));
        Dialog second = dialog();
        assertFalse(first.isShowing());
        TextView timer2 = second.findViewById(R.id.tv_timer_text);
        // The new dialog restarts at 60: it reads 59 after 1 s, is still showing after 57 s and is
        // gone after 62 s, and no sign-in reaches the API server.
        idle(1);
        assertEquals("59s后关闭", timer2.getText().toString());
        idle(56);
        assertTrue(second.isShowing());
        idle(5);
        assertFalse(second.isShowing());
        assertFalse(StubServers.api().signIns().stream().anyMatch(s -> s.get("stuId").getAsInt() == student));
    }

    @Test
    public void exitTimerFiresTwentyMinutesAfterEnd() {
        // endTime is 20 minutes minus 30 s ago, so the exit dialog is due 30 s after opening:
        // there is none after 20 s and it is shown after 35 s.
        open(System.currentTimeMillis() - 1_200_000L + 30_000L);
        idle(20);
        assertNull(dialog());
        idle(15);
        assertEquals("退出教室", shown(dialog()));
        dialog().dismiss();
        ExampleHost.closeAll();
        // With endTime 21 min 40 s ago the twenty minutes are already over, so the dialog must
        // appear without waiting for the join.
        open(System.currentTimeMillis() - 1_300_000L, false);
        assertTrue(until(() -> "退出教室".equals(shown(dialog()))));
    }
}
