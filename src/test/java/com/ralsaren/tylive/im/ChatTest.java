/*
 * Exercises the live room's chat panel: text typed into chat_input, the face and flower buttons,
 * the tool tabs, and IM messages, revokes and mute changes fed in through the NIM LocalService.
 * Results are checked through the screen dump, the list adapter, the toasts, and what the
 * class-room and API stubs received. boot gives each test its own team and student id, so messages
 * and points the stubs kept from earlier tests never match. open passes both ids to openLive,
 * waits for this student's command 15 message and then keeps the topmost screen in a. Tests that
 * need history or points set them up before calling open.
 */
package com.ralsaren.tylive.im;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.LocalService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ralsaren.tylive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import host.ExampleHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Seeded from nanoTime so that separate runs also differ; a remainder of 1234 makes the first
     * test use chatTeam1235 and student 701235.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    /**
     * Local NIM service used to deliver messages, revokes and team mute changes into the app.
     */
    final LocalService im = NIMClient.getService(LocalService.class);
    FragmentActivity a;
    String team;
    int sid;

    @Before
    public void boot() throws Exception {
        ExampleHost.boot();
        // seq is static and incremented for every test, so the ids also change from test to test
        // within a run.
        int n = ++seq;
        team = "chatTeam" + n;
        sid = 700000 + n;
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    private void open() {
        ExampleHost.call("tylive", "openLive", "{\"channelId\":\"room1\",\"password\":\"pw\",\"viewerName\":\"Tom\","
                + "\"token\":\"ct" + sid + "\",\"imToken\":\"imtok\",\"imAccount\":\"stu" + sid + "\",\"teamId\":\"" + team
                + "\",\"classId\":7,\"lessonId\":9,\"studentId\":" + sid + ",\"assistantId\":3,\"endTime\":4102444800000,\"env\":3}");
        // This wait does not fail on its own after 10 s; the test's later asserts catch a missing
        // join.
        until(() -> StubServers.classRoom().received(15).stream().anyMatch(m -> m.get("studentId").getAsInt() == sid));
        ExampleHost.run(500);
        // a is valid only after open, and tests make all their view lookups through it.
        a = (FragmentActivity) ExampleHost.screens.get(ExampleHost.screens.size() - 1);
    }

    private static void until(BooleanSupplier done) {
        // Runs up to 100 rounds of 100 ms. Unlike the boolean helper in the channel tests it
        // returns nothing, so callers assert after it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ExampleHost.run(100);
        }
    }

    private IMMessage receive(MsgTypeEnum type, String text, String from, String nick, long time) {
        // The message is addressed to this test's team, and from and nick decide the name label
        // shown in the list.
        IMMessage m = new IMMessage(team, type, text, null, time);
        m.setFrom(from, nick);
        im.receive(m);
        return m;
    }

    private static String toasts() {
        StringBuilder b = new StringBuilder();
        // Collects the text of every toast shown so far, joined by '|', so a check also sees
        // toasts from earlier in the same test.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            b.append(((TextView) t.getView().findViewById(android.R.id.message)).getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void typedTextGoesThroughFilterToTheList() {
        open();
        EditText in = a.findViewById(R.id.chat_input);
        in.setText("hello badword");
        // Sending goes through the editor's send action rather than a button.
        in.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> ExampleHost.screen().contains("hello *******"));
        // The class-room stub receives command 407 with this student's accId and the raw,
        // unfiltered text.
        JsonObject sent = StubServers.classRoom().received(407).stream()
                .filter(m -> m.getAsJsonObject("data").get("accId").getAsString().equals("stu" + sid)).findFirst().get();
        assertEquals("hello badword", sent.getAsJsonObject("data").get("msg").getAsString());
        assertEquals("", in.getText().toString());
        String screen = ExampleHost.screen();
        // The list shows the 7-letter word as 7 asterisks, under the own name label [我]:.
        assertTrue(screen, screen.contains("tv_name \"[我]:\"") && screen.contains("iv_content \"hello *******\""));
        assertFalse(screen.contains("hello badword"));
    }

    @Test
    public void emptyBlankAndRepeatedFilterRepliesSendNothing() {
        open();
        int before = StubServers.classRoom().received(407).size();
        EditText in = a.findViewById(R.id.chat_input);
        // Empty input sends nothing and only shows a toast.
        in.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ExampleHost.run(500);
        assertEquals(before, StubServers.classRoom().received(407).size());
        assertTrue(toasts().contains("请输入要发送的内容"));
        // Unlike empty input, whitespace-only text reaches the stub as a command 407, and a
        // different toast is then shown.
        in.setText("   ");
        in.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> toasts().contains("消息不能为空"));
        assertEquals(before + 1, StubServers.classRoom().received(407).size());
        assertTrue(toasts().contains("消息不能为空"));
        RecyclerView list = a.findViewById(R.id.chat_message_list);
        // The same command 408 pushed twice with one msg_id must add a single row.
        String dup = "{\"cmd\":408,\"data\":{\"msg\":\"dup text\",\"msg_id\":\"dup" + sid + "\"}}";
        StubServers.classRoom().push(dup);
        StubServers.classRoom().push(dup);
        until(() -> ExampleHost.screen().contains("dup text"));
        ExampleHost.run(500);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void facesAreSentAndShownAsPictures() {
        open();
        // The tool button opens the panel that holds faces and gifts.
        a.findViewById(R.id.chat_tool).performClick();
        int[] faces = {R.id.iv_zan, R.id.iv_smile, R.id.iv_heart, R.id.iv_111, R.id.iv_666, R.id.iv_999};
        int[] pics = {R.drawable.chat_msg_zan, R.drawable.chat_msg_smile, R.drawable.chat_msg_heart,
                R.drawable.chat_msg_111, R.drawable.chat_msg_666, R.drawable.chat_msg_999};
        RecyclerView list = a.findViewById(R.id.chat_message_list);
        // Each face click should add the next row, at position i, with the own name and the
        // matching drawable.
        for (int i = 0; i < faces.length; i++) {
            a.findViewById(faces[i]).performClick();
            ExampleHost.run(600);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("[我]:", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            ImageView pic = row.findViewById(R.id.iv_custom);
            assertEquals(pics[i], shadowOf(pic.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void flowerSpendsAPointAndShowsTheBanner() {
        open();
        a.findViewById(R.id.chat_tool).performClick();
        // After one flower the score reads 9 both on screen and at the API stub, and the flower
        // banner shows the viewer name.
        a.findViewById(R.id.tv_gift).performClick();
        TextView score = a.findViewById(R.id.tv_score_count);
        a.findViewById(R.id.tv_send_flower).performClick();
        until(() -> score.getText().toString().equals("9"));
        assertEquals(9, StubServers.api().pointsOf(sid));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_flower).getVisibility());
        assertEquals("Tom送出一朵鲜花", ((TextView) a.findViewById(R.id.ll_flower).findViewById(R.id.tv_name)).getText().toString());
        // A second flower sent right away is refused with the too-fast toast, and the points stay
        // at 9.
        a.findViewById(R.id.tv_send_flower).performClick();
        ExampleHost.run(500);
        assertTrue(toasts().contains("消息发送过快"));
        assertEquals(9, StubServers.api().pointsOf(sid));
    }

    @Test
    public void flowerRefusedWithoutPoints() {
        // With 0 points the flower is refused, as the toast shows.
        StubServers.api().setPoints(sid, 0);
        open();
        a.findViewById(R.id.tv_send_flower).performClick();
        ExampleHost.run(500);
        assertTrue(toasts().contains("没有可消耗的积分"));
        ExampleHost.closeAll();
        // The host is closed and a new student id taken, so the next open starts with a stub that
        // holds 1 point for it.
        sid += 50000;
        StubServers.api().setPoints(sid, 1);
        open();
        TextView score = a.findViewById(R.id.tv_score_count);
        until(() -> score.getText().toString().equals("1"));
        // The stub drops to 0 after the screen showed 1, so the flower is refused: the screen
        // keeps 1 and the banner stays invisible.
        StubServers.api().setPoints(sid, 0);
        a.findViewById(R.id.tv_send_flower).performClick();
        until(() -> toasts().contains("积分不足，无法送花"));
        assertTrue(toasts().contains("积分不足，无法送花"));
        assertEquals("1", score.getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_flower).getVisibility());
    }

    @Test
    public void pointsAreShownOnTheGiftTab() {
        StubServers.api().setPoints(sid, 37);
        open();
        a.findViewById(R.id.chat_tool).performClick();
        a.findViewById(R.id.tv_gift).performClick();
        until(() -> ExampleHost.screen().contains("tv_score_count \"37\""));
        assertTrue(ExampleHost.screen().contains("tv_score_count \"37\""));
    }

    @Test
    public void tabsSwitchFacesAndGifts() {
        open();
        a.findViewById(R.id.chat_tool).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_tool_container).getVisibility());
        // The gift and face tabs exclude each other, and the indicator follows the gift tab; a
        // second tool click closes the panel.
        a.findViewById(R.id.tv_gift).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_gift).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_face).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_gift_indicator).getVisibility());
        a.findViewById(R.id.tv_face).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_face).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_gift).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_gift_indicator).getVisibility());
        a.findViewById(R.id.chat_tool).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rl_tool_container).getVisibility());
    }

    @Test
    public void historyOfTheLastDayIsListed() {
        long now = System.currentTimeMillis();
        // A two-day-old message is left out of the history and one from a minute ago is listed;
        // sender tea9 with nickname Anna_1 is labelled [主班]Anna:.
        receive(MsgTypeEnum.text, "ancient hello", "tea9", "Anna_1", now - 2 * 24 * 3600 * 1000L);
        receive(MsgTypeEnum.text, "old hello", "tea9", "Anna_1", now - 60000);
        open();
        String screen = ExampleHost.screen();
        assertTrue(screen, screen.contains("tv_name \"[主班]Anna:\"") && screen.contains("iv_content \"old hello\""));
        assertFalse(screen.contains("ancient hello"));
    }

    @Test
    public void incomingMessageIsShownAndRevokedOneRemoved() {
        open();
        // Set 5 ms in the future so it sorts after the history; sender ass5 with nickname Bella_x
        // shows as [助教]Bell:.
        IMMessage m = receive(MsgTypeEnum.text, "hi from assistant", "ass5", "Bella_x", System.currentTimeMillis() + 5);
        ExampleHost.run(500);
        String screen = ExampleHost.screen();
        assertTrue(screen, screen.contains("tv_name \"[助教]Bell:\"") && screen.contains("hi from assistant"));
        // Revoking through the service removes the row.
        im.revoke(m);
        ExampleHost.run(500);
        assertFalse(ExampleHost.screen().contains("hi from assistant"));
    }

    @Test
    public void muteNoticeShownOnChangeOnly() {
        open();
        // Turning mute on adds a notice row and blocks sending: the typed text gets a toast and
        // never shows in the list.
        im.setTeamAllMute(team, true);
        ExampleHost.run(500);
        assertTrue(ExampleHost.screen().contains("老师已开启全体禁言"));
        EditText in = a.findViewById(R.id.chat_input);
        in.setText("talking");
        in.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> toasts().contains("你已被禁言，请认真听讲"));
        assertTrue(toasts().contains("你已被禁言，请认真听讲"));
        assertFalse(ExampleHost.screen().contains("talking"));
        // Two unmute calls in a row add one notice, so the list holds only the on and off notices,
        // 2 rows.
        im.setTeamAllMute(team, false);
        im.setTeamAllMute(team, false);
        ExampleHost.run(500);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.chat_message_list)).getAdapter().getItemCount());
        assertTrue(ExampleHost.screen().contains("老师已解除全体禁言"));
    }

    @Test
    public void clearEmptiesTheList() {
        open();
        receive(MsgTypeEnum.text, "to be cleared", "stu1", "Kim", System.currentTimeMillis());
        ExampleHost.run(500);
        assertTrue(ExampleHost.screen().contains("to be cleared"));
        // chat_msg_clear empties the list.
        a.findViewById(R.id.chat_msg_clear).performClick();
        ExampleHost.run(300);
        assertFalse(ExampleHost.screen().contains("to be cleared"));
    }

    @Test
    public void newMessageHintWhenScrolledUp() {
        long now = System.currentTimeMillis();
        // Thirty history lines from a minute back fill more than the list's height, so the list
        // can scroll.
        for (int i = 0; i < 30; i++) {
            receive(MsgTypeEnum.text, "line " + i, "stu1", "Kim", now - 60000 + i);
        }
        open();
        View hint = a.findViewById(R.id.has_new_msg);
        RecyclerView list = a.findViewById(R.id.chat_message_list);
        until(() -> !list.canScrollVertically(1)); // the history's scroll down to its end
        // While the list is at the bottom, a new message leaves the hint hidden.
        receive(MsgTypeEnum.text, "at bottom", "stu1", "Kim", now + 1);
        ExampleHost.run(800);
        assertEquals(View.GONE, hint.getVisibility());
        list.scrollToPosition(0);
        ExampleHost.run(300);
        // With the list scrolled to the top, a new message shows the hint; clicking it hides the
        // hint and brings the new line into view.
        receive(MsgTypeEnum.text, "while up", "stu1", "Kim", now + 2);
        ExampleHost.run(500);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        ExampleHost.run(1500);
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(ExampleHost.screen().contains("while up"));
    }

    @Test
    public void nameSubKeepsTextBeforeUnderscoreUpToFourChars() {
        // nameSub keeps the text before the underscore, cut to four characters: Bob_1 gives Bob
        // and Alice_12 gives Alic. A name without an underscore stays whole, even the 9-letter
        // Alexander, and _abcdef with its underscore first also stays whole. Empty stays empty and
        // null stays null.
        YunXinIm yx = YunXinIm.getInstance();
        assertEquals("Bob", yx.nameSub("Bob_1"));
        assertEquals("Alic", yx.nameSub("Alice_12"));
        assertEquals("Alexander", yx.nameSub("Alexander"));
        assertEquals("_abcdef", yx.nameSub("_abcdef"));
        assertEquals("", yx.nameSub(""));
        assertNull(yx.nameSub(null));
    }
}
