/*
 * Robolectric tests drive the live room end to end. Each test boots a host and opens a room
 * through the pelrenix plugin's openLive call against stub servers. It then pushes class-room
 * socket commands and checks the screens and the commands the room sends back. open, sent and push
 * are the shared steps. student and channel are made unique per test from ids, so commands from
 * other rooms on the same stub server are told apart. Every wait is an ExampleHost.run call that
 * lets the given milliseconds of room work go by.
 */
package com.page;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.easefun.polyv.businesssdk.model.video.PolyvBitrateVO;
import com.easefun.polyv.businesssdk.model.video.PolyvDefinitionVO;
import com.google.gson.JsonObject;
import com.pelrenix.R;
import com.welnetro.AnswerQuestionFragment;
import com.welnetro.ClassPkFragment;
import com.welnetro.GroupPkFragment;
import com.welnetro.RedPackageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import host.ExampleHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldLiveRoomTest {

    /**
     * End time passed to open by tests that must not reach the class-end exit timer.
     */
    static final long LATER = 4102444800000L;
    /**
     * Seeds the counter from the clock's seconds mod 100000, times 100, so runs started at
     * different seconds use different ranges. If the seconds end in 12345, the counter starts at
     * 1234500 and the first student is 1234501. The largest start, 9999900, fits in an int.
     */
    static final AtomicInteger ids = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 100);

    /**
     * Set by open for the current test and read by sent to filter the stub's commands.
     */
    int student;
    String channel;
    LiveActivity room;

    @Before
    public void boot() throws Exception {
        ExampleHost.boot();
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    /**
     * Builds the openLive arguments with this test's token tok<student>, viewer v<student>,
     * classId 7 and lessonId 9. It then waits for the registration and takes the newest screen as
     * the room.
     */
    private LiveActivity open(long endTime) throws Exception {
        student = ids.incrementAndGet();
        channel = "ch" + student;
        // A null reply from the plugin call is the success case here.
        assertNull(ExampleHost.call("pelrenix", "openLive", "{\"appId\":\"app\",\"appSecret\":\"sec\",\"userId\":\"u1\",\"channelId\":\""
                + channel + "\",\"viewerId\":\"v" + student + "\",\"viewerName\":\"Tom\",\"token\":\"tok" + student
                + "\",\"classId\":7,\"lessonId\":9,\"studentId\":" + student + ",\"endTime\":" + endTime + ",\"env\":3}"));
        // Waiting for registration (cmd 15) means the socket is up before any test pushes a
        // command.
        assertNotNull(sent(15));
        room = (LiveActivity) ExampleHost.screens.get(ExampleHost.screens.size() - 1);
        return room;
    }

    /** The first command cmd this test's student sent to the class-room server, waiting up to 8 s. */
    private JsonObject sent(int cmd) {
        // 80 rounds of run(100) give the 8 s limit.
        for (int i = 0; i < 80; i++) {
            for (JsonObject m : StubServers.oldClassRoom().received(cmd)) {
                // studentId may sit inside data or at the top level, and both are accepted.
                JsonObject d = m.has("data") ? m.getAsJsonObject("data") : m;
                // The stub keeps commands from every room, so only this test's student counts.
                if (d.has("studentId") && d.get("studentId").getAsInt() == student) {
                    return m;
                }
            }
            ExampleHost.run(100);
        }
        // Callers that use the result directly then fail with a NullPointerException, not an
        // assertion.
        return null;
    }

    private Fragment push(String json, Class<?> screen) {
        StubServers.oldClassRoom().push(json);
        // 800 ms gives the room time to parse the push and attach the question screen.
        ExampleHost.run(800);
        Fragment f = room.classInFragment;
        // The room's classInFragment must be of the expected screen class and already added.
        assertTrue(screen.isInstance(f) && f.isAdded());
        return f;
    }

    /**
     * Clicks in the given order, e.g. option_c, then option_a, then commit.
     */
    private static void click(Fragment f, int... ids) {
        for (int id : ids) {
            f.getView().findViewById(id).performClick();
        }
    }

    private static boolean shown(Fragment f, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns only a dialog that is still showing, so a dismissed one reads as null.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void openLivePlaysTheChannelAndRegisters() throws Exception {
        open(LATER);
        // The stub must have seen this test's token, which ties the connection to this room.
        assertTrue(StubServers.oldClassRoom().tokens().contains("tok" + student));
        JsonObject reg = sent(15);
        assertEquals(7, reg.get("classId").getAsInt());
        assertEquals(9, reg.get("lessonId").getAsInt());
        String screen = ExampleHost.screen();
        // The screen text is passed as the message so that a failure shows what was on screen.
        assertTrue(screen, screen.contains("\"playing " + channel + "\""));
        assertTrue(screen, screen.contains("聊天室已连接"));
        assertNull(dialog());
    }

    @Test
    public void controllerPauseResumeRefreshChatAndBack() throws Exception {
        open(LATER);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        assertTrue(ExampleHost.screen().contains("\"paused " + channel + "\""));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
        assertTrue(ExampleHost.screen().contains("\"playing " + channel + "\""));

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        // Refresh while paused must restart playback of the same channel.
        room.findViewById(R.id.iv_video_refresh).performClick();
        assertTrue(ExampleHost.screen().contains("\"playing " + channel + "\""));

        View chat = room.findViewById(R.id.open_chat);
        // The first click hides the chat and selects the button; the second click reverses both.
        chat.performClick();
        assertEquals(View.GONE, room.findViewById(R.id.chat_container).getVisibility());
        assertTrue(chat.isSelected());
        chat.performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_container).getVisibility());
        assertFalse(chat.isSelected());

        room.findViewById(R.id.iv_video_back_land).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void longBufferingOffersTheNextDefinition() throws Exception {
        open(LATER);
        // Before any bitrate list is known, long buffering shows no popup.
        room.liveController.onLongBuffering("slow");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Once 流畅 and 高清 are known, a second long buffering opens the popup, which names 流畅.
        room.liveController.initialBitrate(new PolyvBitrateVO(Arrays.asList(new PolyvDefinitionVO("流畅"), new PolyvDefinitionVO("高清"))));
        room.liveController.onLongBuffering("slow");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertEquals("流畅", ((TextView) popup.getContentView().findViewById(R.id.live_bitrate_popup_definition)).getText().toString());
    }

    @Test
    public void exitTimerClosesTheRoom20MinutesAfterTheEnd() throws Exception {
        // The end time is 20 minutes minus 3 s ago, so a timer due 20 minutes after the end fires
        // about 3 s after open, and run(4000) passes it.
        open(System.currentTimeMillis() - 20 * 60 * 1000 + 3000);
        ExampleHost.run(4000);
        assertNotNull(dialog());
        assertTrue(ExampleHost.screen().contains("本节课已结束"));
        // Ending the class pauses the player as well as showing the message.
        assertTrue(ExampleHost.screen().contains("\"paused " + channel + "\""));
        dialog().findViewById(R.id.confirm).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void command14EndsTheClass() throws Exception {
        open(LATER);
        StubServers.oldClassRoom().push("{\"cmd\":14}");
        ExampleHost.run(800);
        assertTrue(ExampleHost.screen().contains("本节课已结束"));
        assertTrue(ExampleHost.screen().contains("\"paused " + channel + "\""));
        dialog().findViewById(R.id.confirm).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void command100LogsOutAndDropsTheSocket() throws Exception {
        open(LATER);
        StubServers.oldClassRoom().push("{\"cmd\":100}");
        ExampleHost.run(800);
        assertTrue(ExampleHost.screen().contains("您的账号已在其他设备登录"));
        // After the logout, a question push must not open any question screen.
        StubServers.oldClassRoom().push("{\"cmd\":101,\"data\":{\"type\":0,\"result\":\"A\",\"questionId\":1}}");
        ExampleHost.run(2000);
        // classInFragment stays null because the socket was dropped on cmd 100.
        assertNull(room.classInFragment);
        dialog().findViewById(R.id.confirm).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void command101AnswerIsCheckedAndSent() throws Exception {
        open(LATER);
        Fragment f = push("{\"cmd\":101,\"data\":{\"type\":1,\"result\":\"AC\",\"questionId\":31}}", AnswerQuestionFragment.class);
        // Clicking C before A still sends "AC", as checked below.
        click(f, R.id.option_c, R.id.option_a, R.id.commit);
        assertTrue(shown(f, R.id.result_right));
        JsonObject data = sent(201).getAsJsonObject("data");
        assertEquals("AC", data.get("answer").getAsString());
        assertEquals(31, data.get("questionId").getAsInt());
        // 4 s after the result, the question screen is removed.
        ExampleHost.run(4000);
        assertFalse(f.isAdded());
    }

    @Test
    public void command103SendsUngradedAnswerWithItsOptionCount() throws Exception {
        open(LATER);
        // A cmd 103 with choiceCount 2 shows only A and B, and no result key means it is not
        // graded.
        Fragment f = push("{\"cmd\":103,\"data\":{\"type\":0,\"choiceCount\":2,\"questionId\":32}}", AnswerQuestionFragment.class);
        assertTrue(shown(f, R.id.option_b));
        assertFalse(shown(f, R.id.option_c));
        assertFalse(shown(f, R.id.option_d));
        click(f, R.id.option_b, R.id.commit);
        // No result marks appear, because the question has no correct answer.
        assertFalse(shown(f, R.id.result_right) || shown(f, R.id.result_wrong));
        assertEquals("B", sent(203).getAsJsonObject("data").get("answer").getAsString());
    }

    @Test
    public void command106TimesOutAnOpenQuestionOnly() throws Exception {
        open(LATER);
        Fragment f = push("{\"cmd\":101,\"data\":{\"type\":2,\"result\":\"A\",\"questionId\":33}}", AnswerQuestionFragment.class);
        View root = f.getView();
        // cmd 106 while the question is still open marks it as missed.
        StubServers.oldClassRoom().push("{\"cmd\":106}");
        ExampleHost.run(800);
        assertTrue(((TextView) root.findViewById(R.id.tv_result)).getText().toString().contains("错过答题"));
        ExampleHost.run(4000); // the end of the timeout's 4 s turn closes the question
        assertFalse(f.isAdded());

        f = push("{\"cmd\":101,\"data\":{\"type\":2,\"result\":\"A\",\"questionId\":34}}", AnswerQuestionFragment.class);
        root = f.getView();
        // option_wrong sends "B". The correct answer "A" of this true/false question is shown as
        // √.
        click(f, R.id.option_wrong, R.id.commit);
        StubServers.oldClassRoom().push("{\"cmd\":106}");
        ExampleHost.run(800);
        assertEquals("√", ((TextView) root.findViewById(R.id.tv_answer)).getText().toString());
        // An answered question is not marked as missed by a later cmd 106.
        assertFalse(((TextView) root.findViewById(R.id.tv_result)).getText().toString().contains("错过答题"));
        assertEquals("B", sent(201).getAsJsonObject("data").get("answer").getAsString());
    }

    @Test
    public void command102GroupPkSendsTheGroup() throws Exception {
        open(LATER);
        // Putting this test's student in redGroup places the viewer in the red group.
        Fragment f = push("{\"cmd\":102,\"data\":{\"type\":0,\"keepTime\":20,\"result\":\"B\",\"questionId\":41,\"redGroup\":[{\"id\":"
                + student + "}],\"blueGroup\":[{\"id\":1}]}}", GroupPkFragment.class);
        assertEquals("Tom  兔兔队", text(f, R.id.group_pk_name));
        click(f, R.id.option_b, R.id.commit);
        assertTrue(shown(f, R.id.right_or_wrong));
        JsonObject data = sent(202).getAsJsonObject("data");
        // groupNum 1 matches the red group.
        assertEquals(1, data.get("groupNum").getAsInt());
        assertEquals("B", data.get("answer").getAsString());
    }

    @Test
    public void command105ClassPkSendsTheAnswer() throws Exception {
        open(LATER);
        Fragment f = push("{\"cmd\":105,\"data\":{\"classId\":7,\"type\":0,\"duration\":20,\"result\":\"D\",\"questionId\":51}}", ClassPkFragment.class);
        click(f, R.id.option_a, R.id.commit);
        // Result "D" with option A chosen is graded wrong locally.
        assertTrue(shown(f, R.id.result_wrong));
        JsonObject data = sent(205).getAsJsonObject("data");
        assertEquals("A", data.get("answer").getAsString());
        assertEquals(51, data.get("questionId").getAsInt());
    }

    @Test
    public void command104RedPacketSendsTheScore() throws Exception {
        open(LATER);
        Fragment f = push("{\"cmd\":104,\"data\":{\"classId\":7,\"interactId\":61,\"lastTime\":3}}", RedPackageFragment.class);
        int[] views = {R.id.red_view1, R.id.red_view2, R.id.red_view3, R.id.red_view4, R.id.red_view5, R.id.red_view6, R.id.red_view7, R.id.red_view8};
        // Holds the views already tapped while they stay visible. A view that hides is removed, so
        // each new appearance is tapped once.
        Set<View> tapped = new HashSet<>();
        int taps = 0;
        // At most 120 rounds of 100 ms, stopping as soon as the result panel shows.
        for (int i = 0; i < 120 && !shown(f, R.id.red_package_result); i++) {
            for (int id : views) {
                View v = f.getView().findViewById(id);
                if (v.getVisibility() != View.VISIBLE) {
                    tapped.remove(v);
                } else if (tapped.add(v)) {
                    v.findViewById(R.id.red_package).performClick();
                    taps++;
                }
            }
            ExampleHost.run(100);
        }
        // The red packet's interactId 61 is sent back as questionId.
        JsonObject data = sent(204).getAsJsonObject("data");
        assertEquals(61, data.get("questionId").getAsInt());
        // Gives the result counters time to settle before they are read.
        ExampleHost.run(2500);
        assertTrue(taps > 0);
        // The shown tap count must equal the number of taps made.
        assertEquals(String.valueOf(taps), text(f, R.id.tv_red_count));
        // The shown score must equal the score sent in cmd 204.
        assertEquals(text(f, R.id.tv_score_count), data.get("score").getAsString());
    }
}
