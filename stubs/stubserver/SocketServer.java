// Stand-in for the class-room and teacher WebSocket servers: answers, records and relays operator pushes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the two WebSocket servers of the live room. A plain stand-in: the real servers
 * command other machines; this one only answers and relays what the operator pushes.
 * - class room (ClassInSocket, and the older com.socket.SocketManager): accepts /<token>,
 *   acknowledges every message carrying a msgId with {"cmd":99999,"msgId":..}, answers a 407
 *   filter request with a 408 carrying the text (banned words of room.json masked), and records
 *   what students send (15 register, 303/305 hand up, 304 hang up, 201..205 answers, ...).
 * - teacher (YunYinSocket): accepts /ws, answers register (100) with 102 and the room's join
 *   data of room.json, followed by its 108 status when room.json has one.
 * Both push any command JSON the operator gives to every connected client.
 */
public class SocketServer extends WebSocketServer {

    public static final int ACK = 99999;

    // ids of server messages: start time in ms * 1000 + count, so they neither repeat after a
    // restart nor meet the clients' own ids (send time in ms)
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

    private final String name;
    private final boolean teacher;
    private final JsonObject room;
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;
    private final List<JsonObject> received = new ArrayList<>();
    private final Set<String> seen = new HashSet<>();
    private final Set<String> acked = new HashSet<>();
    private final List<String> tokens = new ArrayList<>();

    public SocketServer(String name, InetSocketAddress address, boolean teacher, JsonObject room) {
        super(address);
        this.name = name;
        this.teacher = teacher;
        this.room = room;
        setReuseAddr(true);
    }

    void awaitStarted() throws Exception {
        started.await(10, TimeUnit.SECONDS);
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void onStart() {
        log("listening on " + getAddress());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        boolean ok = teacher ? path.equals("/ws") : path.length() > 1 && path.indexOf('/', 1) < 0;
        if (!ok) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path " + path);
            return;
        }
        if (!teacher) {
            synchronized (this) {
                tokens.add(path.substring(1));
            }
        }
        log("open " + path + " from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject msg;
        int cmd;
        String msgId;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
            cmd = msg.has("cmd") ? msg.get("cmd").getAsInt() : 0;
            msgId = msg.has("msgId") && !msg.get("msgId").isJsonNull() ? msg.get("msgId").getAsString() : null;
        } catch (RuntimeException e) {
            return; // the "#" heartbeat, or anything that is not a command
        }
        synchronized (this) {
            if (cmd == ACK) {
                if (msgId != null) {
                    acked.add(msgId);
                }
                notifyAll();
                return;
            }
            if (msgId != null) {
                JsonObject ack = new JsonObject();
                ack.addProperty("cmd", ACK);
                ack.addProperty("msgId", msgId);
                conn.send(ack.toString());
                if (!seen.add(cmd + ":" + msgId)) {
                    return; // a resent copy: acknowledged again, handled once
                }
            }
            received.add(msg);
            notifyAll();
        }
        log("got " + text);
        if (!teacher && cmd == 407) {
            filter(conn, msg);
        } else if (teacher && cmd == 100) {
            send(conn, 102, room.get("join"));
            if (room.has("status")) {
                send(conn, 108, room.get("status"));
            }
        }
    }

    private void filter(WebSocket conn, JsonObject msg) {
        JsonObject data = msg.has("data") ? msg.getAsJsonObject("data") : new JsonObject();
        String text = data.has("msg") ? data.get("msg").getAsString() : "";
        JsonObject out = new JsonObject();
        if (text.trim().isEmpty()) {
            out.addProperty("msg", "");
            out.addProperty("error", "消息不能为空");
        } else {
            if (room.has("bannedWords")) {
                for (JsonElement word : room.getAsJsonArray("bannedWords")) {
                    String w = word.getAsString();
                    text = text.replace(w, new String(new char[w.length()]).replace('\0', '*'));
                }
            }
            out.addProperty("msg", text);
        }
        out.add("accId", data.get("accId"));
        out.add("type", data.get("type"));
        // de-duplication id of the filtered message; it must differ from the message's msgId
        out.addProperty("msg_id", "filter-" + ids.incrementAndGet());
        send(conn, 408, out);
    }

    private void send(WebSocket conn, int cmd, JsonElement data) {
        JsonObject m = new JsonObject();
        m.addProperty("cmd", cmd);
        m.addProperty("msgId", String.valueOf(ids.incrementAndGet()));
        m.add("data", data);
        conn.send(m.toString());
        log("sent " + m);
    }

    /**
     * Sends a command (JSON object) to every connected client, giving it a msgId when it has none.
     * Returns that msgId (acknowledged ones are seen by acked/awaitAck).
     */
    public String push(String json) {
        JsonObject m = JsonParser.parseString(json).getAsJsonObject();
        if (!m.has("msgId")) {
            m.addProperty("msgId", String.valueOf(ids.incrementAndGet()));
        }
        broadcast(m.toString());
        log("pushed to " + getConnections().size() + ": " + m);
        return m.get("msgId").getAsString();
    }

    /**
     * Every command clients sent (heartbeats and acknowledgements left out), oldest first.
     */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    public synchronized List<JsonObject> received(int cmd) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : received) {
            if (m.has("cmd") && m.get("cmd").getAsInt() == cmd) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Waits up to timeoutMs for a command cmd from a client; the first one, or null.
     */
    public synchronized JsonObject await(int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<JsonObject> list;
        while ((list = received(cmd)).isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized boolean acked(String msgId) {
        return acked.contains(msgId);
    }

    public synchronized boolean awaitAck(String msgId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!acked.contains(msgId) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return acked.contains(msgId);
    }

    /**
     * Tokens of the class-room connections, in order of connection.
     */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    public int clients() {
        return getConnections().size();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        log("closed " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log("error " + ex);
        if (conn == null && started.getCount() > 0) {
            failure = ex;
            started.countDown();
        }
    }

    private void log(String s) {
        System.out.println("[" + name + "] " + s);
    }
}
