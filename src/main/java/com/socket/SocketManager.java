/*
 * Keeps one WebSocket connection for the live class and turns incoming JSON text into typed
 * messages for registered listeners. getInstance lazily builds the manager, and its client is
 * created from uri() at that moment, so environment and token are read once per instance. connect
 * opens the socket on a worker thread and starts a five-second heartbeat on the main-thread
 * handler; when the socket opens it sends the registration command. Each heartbeat tick reconnects
 * a closed client and sends "#". Received text goes onMessage, then onReceive, then onPush, which
 * delivers on the main thread; disConnect stops the heartbeat and drops both the client and the
 * instance.
 */
package com.socket;

import android.os.Handler;
import android.os.Looper;

import com.pelrenix.FlutterLivePlugin;
import com.google.gson.Gson;
import com.ralsaren.tylive.socket.entity.AnswerEntity;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.socket.entity.ClassPkEntity;
import com.socket.entity.ClassPkResultEntity;
import com.ralsaren.tylive.socket.entity.GroupPkEntity;
import com.socket.entity.GroupPkResultEntity;
import com.socket.entity.RedPackageEntity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

    public static  int DELAY_TIME = 3;

    /**
     * Created lazily by getInstance and set back to null by disConnect, so the next getInstance
     * call builds a new manager with a new client.
     */
    private static SocketManager instance;

    /**
     * Bound to the main looper, so heartbeat ticks, reconnect checks and listener callbacks run on
     * the main thread, and disConnect can clear everything queued here in one call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 发送心跳间隔
     */
    private static final long HEART_BEAT_RATE = 5 * 1000;

    private SocketManager() {

    }

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public URI uri() {
        // The environment code picks the server prefix: 0, 1, 2 and 4 each have their own, and any
        // other value, including 3, falls to the default. The token is then appended as the path,
        // so env 4 with token abc gives the env-4 prefix followed by abc.
        int env = FlutterLivePlugin.Companion.getEnv();
        String prefix = "";
                // 按环境选择服务器地址，其余取值使用默认地址
                switch (env) {
                    case 0:
                        prefix = "ws://10.88.88.7:8888/";
                        break;
                    case 1:
                        prefix = "ws://10.88.88.9:8888/";
                        break;
                    case 2:
                        prefix = "ws://ws-shuangshi.staging.live.example:9002/";
                        break;
                    case 4:
                        prefix = "wss://ws-class-lmd.live.example/";
                        break;
                    default:
                        prefix = "wss://ws-class.live.example/";
                        break;
                }
        return URI.create(prefix + FlutterLivePlugin.Companion.getToken());
    }


    /**
     * Built in the field initializer, so uri() runs when the manager is constructed; a later
     * change of environment or token has no effect until a new instance exists.
     */
    JWebSocketClient client = new JWebSocketClient(uri()) {
        @Override
        public void onMessage(String message) {
            super.onMessage(message);
            // Frames of three characters or fewer are dropped before parsing, so a short frame
            // such as "#" never reaches onReceive.
            if (message == null || message.length() <= 3) {
                return;
            }
            //处理收到的消息
            try {
                // Any parse or dispatch failure is caught here and logged instead of propagating
                // into the library's read thread.
                onReceive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.log("gsonExcetion" + e.toString());
            }

        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            super.onOpen(handshakedata);
            // 发送用户注册 上线指令
            registerUser();
        }
    };

    /**
     * 连接
     */
    public void connect() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Utils.log("连接："+client.getURI().toString());
                    // connectBlocking waits for the handshake, which is why it runs off the main
                    // thread; an interrupt is printed and otherwise ignored.
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The heartbeat starts at once without waiting for the connection. Its first "#" may reach
        // a socket that is not open yet, and sendMsg catches that case; the first tick runs five
        // seconds later.
        sendHeartBeat(heartBeatRunnable);
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Passing null removes every pending heartbeat tick and any listener delivery still
        // queued, so no queued runnable touches the client after it is cleared below.
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when close throws, so callers must go through getInstance again, which
            // builds a fresh manager and client.
            client = null;
            instance = null;
        }
    }


    /**
     * 发送消息
     */
    public void sendMsg(String msg) {
        try {
            // Only the not-connected case is caught. The message is then lost rather than queued,
            // and the log line below is written either way.
            client.send(msg);
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }
        Utils.log("发送指令："+msg);
    }

    /**
     * 发送对象消息
     */
    public void sendMsg(JSONObject json) {
        sendMsg(json.toString());
    }


    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // A client that has not finished its first connect is not closed, so only a dropped
            // connection triggers reconnectWs. The "#" sent in the same tick can go out before the
            // new handshake completes and is then swallowed by sendMsg.
            if (client.isClosed()) {
                reconnectWs();
            }
            //发送心跳检测
            sendHeartBeat(this);
        }
    };

    private void sendHeartBeat(Runnable runnable) {
        // Scheduling the next tick before sending keeps the 5000 ms loop alive even if the send
        // throws something sendMsg does not catch.
        mHandler.postDelayed(runnable, HEART_BEAT_RATE);
        sendMsg("#");
    }

    /**
     * 用户注册 上线指令
     */
    private void registerUser() {

        JSONObject json = new JSONObject();
        try {
            // Command 15 carries classId, studentId and lessonId from the plugin. If a put fails,
            // the partly filled object is still sent.
            json.put("cmd", 15);
            json.put("classId", FlutterLivePlugin.Companion.getClassId());
            json.put("studentId", FlutterLivePlugin.Companion.getStudentId());
            json.put("lessonId", FlutterLivePlugin.Companion.getLessonId());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(json);
    }

    /**
     * 连接已关闭时重新发起连接
     */
    private void reconnectWs() {
        // Read here on the main thread, since disConnect may clear the field before the thread runs.
        final JWebSocketClient client = this.client;
        new Thread() {
            @Override
            public void run() {
                try {
                    Utils.log("重新连接："+client.getURI().toString());
                    // reconnectBlocking closes and reopens the same client, so onOpen fires again
                    // and the registration command is sent anew.
                    client.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    public void onReceive(String message) {
        // The first parse reads only cmd. The known commands then reparse the same text into their
        // full type, with 101 and 103 both going to AnswerEntity; any other cmd is delivered as
        // the plain BaseMsg.
        BaseMsg baseMsg = new Gson().fromJson(message, BaseMsg.class);
        switch (baseMsg.cmd) {
            case 101:
                baseMsg = new Gson().fromJson(message, AnswerEntity.class);
                break;
            case 102://小组pk
                baseMsg = new Gson().fromJson(message, GroupPkEntity.class);
                break;
            case 103:
                baseMsg = new Gson().fromJson(message, AnswerEntity.class);
                break;
            case 104://知识芯片 红包
                baseMsg = new Gson().fromJson(message, RedPackageEntity.class);
                break;
            case 105://班级pk
                baseMsg = new Gson().fromJson(message, ClassPkEntity.class);
                break;
            case 301://小组pk结果
                baseMsg = new Gson().fromJson(message, GroupPkResultEntity.class);
                break;
            case 302://班级pk结果
                baseMsg = new Gson().fromJson(message, ClassPkResultEntity.class);
                break;
        }
        onPush(baseMsg);
    }

    public void onPush(final BaseMsg message) {
        // If no listener was ever added, the message is dropped. Otherwise delivery is posted to
        // the main thread, where the listeners are called in the order they were added.
        if (message != null && messageListeners != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MessageListener msgListener : messageListeners) {
                        msgListener.onMsg(message);

                    }
                }
            });
        }
    }


    public interface MessageListener {
        void onMsg(BaseMsg message);
    }

    List<MessageListener> messageListeners;


    /**
     * Duplicates are not checked, so a listener added twice receives each message twice.
     */
    public void addMessageListener(MessageListener mMessageListener) {
        if (messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        messageListeners.add(mMessageListener);
    }

    public void removeListener(MessageListener mMessageListener) {
        if (messageListeners != null) {
            // ArrayList.remove drops only the first matching entry, so a listener added twice must
            // be removed twice.
            messageListeners.remove(mMessageListener);
        }

    }



}
