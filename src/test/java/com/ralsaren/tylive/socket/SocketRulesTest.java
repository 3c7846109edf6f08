/*
 * Robolectric tests that drive the live-class sockets against stub servers. Before each test the
 * example host boots and a classroom stub server starts. open() launches a live screen through the
 * host's openLive call and waits for ClassInSocket to connect. It then records every message the
 * socket hands to listeners in got, which count() queries. The tests cover push acknowledgement
 * and de-duplication, the mapping from cmd to entity, serialization of group PK results, the chat
 * filter round trip, and resending queued messages after a reconnect.
 */
package com.ralsaren.tylive.socket;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsaren.tylive.LiveActivity;
import com.ralsaren.tylive.R;
import com.ralsaren.tylive.socket.entity.*;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.ExampleHost;
import stubserver.SocketServer;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketRulesTest {

    /**
     * Arguments for openLive. open() replaces the text TEAM with a teamId unique to each call. The
     * assertions read imAccount "stu7" back as accId.
     */
    static final String OPEN_LIVE = "{\"channelId\":\"room1\",\"password\":\"pw\",\"viewerName\":\"Tom\",\"token\":\"tok7\","
            + "\"imToken\":\"imtok\",\"imAccount\":\"stu7\",\"teamId\":\"TEAM\",\"classId\":7,\"lessonId\":9,"
            + "\"studentId\":42,\"assistantId\":3,\"endTime\":4102444800000,\"env\":3}";

    /**
     * Synchronized because socket threads may add to the list while the test thread reads it.
     * count() iterates over a copy for the same reason.
     */
    private final List<BaseMsg> got = Collections.synchronizedList(new ArrayList<>());
    private SocketServer room;

    @Before
    public void boot() throws Exception {
        ExampleHost.boot();
        room = StubServers.classRoom();
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    private LiveActivity open() {
        ExampleHost.call("tylive", "openLive", OPEN_LIVE.replace("TEAM", "sock" + System.nanoTime()));
        // The listener is added only after the socket is open and the host has run another 1000
        // ms, so messages from opening are not in got.
        until(() -> isOpen(ClassInSocket.getInstance()));
        ExampleHost.run(1000);
        ClassInSocket.getInstance().addMessageListener(got::add);
        // The live screen is the last one the host pushed.
        return (LiveActivity) ExampleHost.screens.get(ExampleHost.screens.size() - 1);
    }

    private static boolean isOpen(BaseSocket socket) {
        return socket.client != null && socket.client.isOpen();
    }

    /**
     * Polls up to 200 times, running the host 100 ms each time, so about 20 s. The final assert
     * fails the test if the condition never held.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ExampleHost.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts recorded messages with this cmd. A null msgId matches any id; otherwise the id must
     * be equal.
     */
    private int count(int cmd, String msgId) {
        int n = 0;
        for (BaseMsg m : new ArrayList<>(got)) {
            n += m.cmd == cmd && (msgId == null || msgId.equals(m.msgId)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pushesAreAcknowledgedAndDeliveredOnce() throws Exception {
        open();
        until(() -> isOpen(YunYinSocket.getInstance()));
        // Its array data is expected never to reach listeners, as the last assert checks.
        room.push("{\"cmd\":101,\"data\":[1]}");
        String id = room.push("{\"cmd\":777}");
        // Repeats cmd 777 with the msgId the first push got. Exactly one of the two must be
        // delivered.
        room.push("{\"cmd\":777,\"msgId\":\"" + id + "\"}");
        // cmd 778 carries its id in data.msg_id instead. Pushing the same text twice must also
        // yield one delivery.
        String copy = "{\"cmd\":778,\"data\":{\"msg_id\":\"f" + id + "\"}}";
        String first = room.push(copy);
        room.push(copy);
        String teacher = StubServers.teacher().push("{\"cmd\":777}");
        assertTrue(room.awaitAck(id, 5000));
        assertTrue(room.awaitAck(first, 5000));
        assertTrue(StubServers.teacher().awaitAck(teacher, 5000));
        // Lets pending deliveries reach the listener before counting.
        ExampleHost.run(500);
        assertEquals(1, count(777, id));
        assertEquals(1, count(778, null));
        assertEquals(0, count(101, null));
    }

    @Test
    public void parseAdapterGivesEachCmdItsEntity() {
        // Each row is a cmd and the class parseAdapter must return for it. 305 and the unknown
        // 4242 fall back to plain BaseMsg.
        Object[][] table = {{1, NotesEntity.class}, {5002, BlackboardEntity.class}, {101, AnswerEntity.class},
                {103, AnswerEntity.class}, {102, GroupPkEntity.class}, {105, ClassPkEntity.class},
                {104, RedPackageEntity.class}, {301, GroupPkResultEntity.class}, {302, ClassPkResultEntity.class},
                {108, CommendEntity.class}, {109, CommendEntity.class}, {107, SignEntity.class},
                {110, PoetResultEntity.class}, {18, SavePoetEntity.class}, {307, NoLimitResultEntity.class},
                {408, MsgFilterEntity.class}, {305, BaseMsg.class}, {4242, BaseMsg.class}};
        ClassInSocket socket = ClassInSocket.getInstance();
        for (Object[] row : table) {
            BaseMsg m = socket.parseAdapter("{\"cmd\":" + row[0] + ",\"msgId\":\"p" + row[0] + "\"}");
            assertEquals("cmd " + row[0], row[1], m.getClass());
            assertEquals(row[0], m.cmd);
            assertEquals("p" + row[0], m.msgId);
        }
        MsgFilterEntity f = (MsgFilterEntity) socket.parseAdapter("{\"cmd\":408,\"data\":{\"msg\":\"a**\",\"error\":\"e\"}}");
        assertEquals("a**", f.getData().getMsg());
        assertEquals("e", f.getData().getError());
    }

    @Test
    public void groupPkResultsCanBeSerializedWithBothSides() throws Exception {
        String result = "{\"cmd\":301,\"data\":{\"red\":{\"averageTime\":7.6,\"rightRatio\":60},"
                + "\"blue\":{\"averageTime\":5,\"rightRatio\":40}}}";
        // writeObject throws if the data object or anything it holds is not Serializable. The test
        // passes simply by not throwing.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(((GroupPkResultEntity) ClassInSocket.getInstance().parseAdapter(result)).getData());
        // The same JSON goes through Gson into the GroupPkResultEntity of package
        // com.socket.entity.
        out.writeObject(new Gson().fromJson(result, com.socket.entity.GroupPkResultEntity.class).getData());
    }

    @Test
    public void chatTextIsSentAsTheClassRoomFilteredIt() {
        LiveActivity live = open();
        String mark = "hi" + System.nanoTime();
        EditText input = live.findViewById(R.id.chat_input);
        input.setText(mark + " badword");
        // Sending by the IME send action must publish the raw text to the classroom server for
        // filtering.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> {
            for (JsonObject m : room.received(ClassInSocket.MSG_FILTER_SEND)) {
                JsonObject data = m.getAsJsonObject("data");
                if (data.get("msg").getAsString().equals(mark + " badword")) {
                    // accId must be the imAccount from OPEN_LIVE, and type must be 1.
                    return data.get("accId").getAsString().equals("stu7") && data.get("type").getAsInt() == 1;
                }
            }
            return false;
        });
        // The screen shows the filtered text: the seven-letter word becomes seven asterisks. The
        // raw text must not appear.
        until(() -> ExampleHost.screen().contains(mark + " *******"));
        assertFalse(ExampleHost.screen().contains(mark + " badword"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void heartbeatReconnectsAndResendsOnlyWithinTheWindow() throws Exception {
        open();
        ClassInSocket socket = ClassInSocket.getInstance();
        // Baseline count of cmd 15 messages. A higher count later shows the client has sent cmd 15
        // again after reconnecting.
        int registers = room.received(15).size();
        for (WebSocket c : room.getConnections()) {
            c.close();
        }
        // Real sleeps, up to 100 × 50 ms, because the close is seen on the socket's own threads,
        // not the looper.
        for (int i = 0; i < 100 && !socket.client.isClosed(); i++) {
            Thread.sleep(50);
        }
        String tag = "q" + System.nanoTime();
        long now = System.currentTimeMillis();
        // Queues cmd 303 messages keyed by their send time in milliseconds, aged 500, 4000 and
        // 8000 ms.
        for (long age : new long[]{500, 4000, 8000}) {
            socket.msgQueue.put(String.valueOf(now - age), new JSONObject().put("cmd", 303).put("mark", tag + age));
        }
        // Advances the main looper 5100 ms so the scheduled heartbeat runs and the socket
        // reconnects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        until(() -> room.received(15).size() > registers);
        ExampleHost.run(1000);
        List<String> resent = new ArrayList<>();
        for (JsonObject m : room.received(303)) {
            if (m.has("mark") && m.get("mark").getAsString().startsWith(tag)) {
                resent.add(m.get("mark").getAsString());
            }
        }
        Collections.sort(resent);
        // Only the 500 and 4000 ms entries are resent; the 8000 ms one is not. After sorting as
        // strings, tag+4000 precedes tag+500 because '4' sorts before '5'.
        assertEquals(Arrays.asList(tag + 4000, tag + 500), resent);
        // A resent entry is removed from msgQueue.
        assertFalse(socket.msgQueue.containsKey(String.valueOf(now - 500)));
        // Listeners must have seen both a reconnect event and a new open event.
        assertTrue(count(BaseSocket.WS_RECONNECT, null) > 0 && count(BaseSocket.WS_OPEN, null) > 0);
    }
}
