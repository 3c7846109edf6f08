/*
 * Wraps a WebSocket client that subclasses configure with a URL, a registration step, a parser and
 * a disconnect hook. init builds the client, and connect opens or reopens it and starts a 5-second
 * heartbeat on the main-thread handler that reconnects a closed socket. Incoming text passes
 * through needPush (dedupe by msgId, then msgFilter), then parseAdapter, then onPush, which
 * acknowledges it and posts it to listeners on the main thread. Messages sent with sendMsgWithBack
 * stay in msgQueue until a WS_BACK with their id arrives, and the queue is resent or expired on
 * every open. init must run before connect or any send.
 */
package com.ralsaren.tylive.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsaren.tylive.socket.entity.BaseMsg;
import com.ralsaren.tylive.utils.LogUtils;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket基础类。
 * 已收到消息的msgId存储在msgIds中用于去重;
 * 继承此类实现抽象方法
 */


public abstract class BaseSocket {


    /*---------------------静态标记与关键字----------------------*/

    public static final int WS_RECONNECT = 460;
    /**
     * WS_OPEN and WS_RECONNECT are pushed locally through onPush when the socket opens or a
     * reconnect is started, so listeners see them like server messages.
     */
    public static final int WS_OPEN = 461;

    /**
     * A message with this cmd is an acknowledgement: an incoming one removes the matching msgQueue
     * entry, and msgBack sends one for every other pushed message.
     */
    public static final int WS_BACK = 99999;

    /*------------------变量------------------------*/

    protected List<String> msgIds = new LinkedList<>();

    /**
     * Heartbeats and listener callbacks run on the main thread; disConnect clears every pending
     * callback here, which stops the heartbeat loop.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until the first addMessageListener call, and onPush skips delivery while it is
     * null.
     */
    List<MessageListener> messageListeners;

    JWebSocketClient client;
    /**
     * Delay in milliseconds between heartbeat runs.
     */
    private static final long HEART_BEAT_RATE = 5000;//每5秒钟向服务器发送消息

    public void init() {
        //获取sslFactory对象
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            sc.init(null, null, new SecureRandom());

            SSLSocketFactory factory = sc.getSocketFactory();

            client = new JWebSocketClient(uri()) {

                @Override
                public void onMessage(String message) {
                    super.onMessage(message);
                    log("收到消息:" + message);
                    BaseSocket.this.onReceiveMsg(message);
                }


                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // After the base handling, the user is registered before listeners hear
                    // WS_OPEN and before queued messages are resent, so resent messages follow
                    // registration.
                    super.onOpen(handshakedata);
                    log("socket连接成功");
                    registerUser();
                    onPush(new BaseMsg(BaseSocket.WS_OPEN));
                    tryReSendMsg();
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    super.onClose(code, reason, remote);
                    log("socket关闭:code=" + code + "reason=" + reason + "remote=" + remote);
                }

                @Override
                public void onError(Exception ex) {
                    super.onError(ex);
                    log("socket连接错误" + ex.toString());
                }
            };
            // For a wss URL the TLS socket must be set before connect, so the client runs over it
            // instead of creating a plain one. A ws URL keeps the plain socket.
            if ("wss".equals(client.getURI().getScheme())) client.setSocket(factory.createSocket());
        } catch (NoSuchAlgorithmException e) {
            // Setup failures are only printed and not rethrown, so a failed init leaves the object
            // without a usable client.
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public URI uri() {
        return URI.create(getBaseUrl());
    }

    protected abstract String getBaseUrl();

    protected abstract void registerUser();//注册用户

    public void connect() {
        log("连接：" + client.getURI().toString());
        if (!client.isOpen()) {
            // A client that was never connected uses connect(), while a closing or closed one
            // needs reconnect(). An already open client is left alone, but the heartbeat is still
            // started.
            if (client.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) {
                try {
                    client.connect();
                } catch (IllegalStateException e) {
                }
            } else if (client.getReadyState().equals(ReadyState.CLOSING) || client.getReadyState().equals(ReadyState.CLOSED)) {

                client.reconnect();
            }
        }
        sendHeartBeat(heartBeatRunnable);


    }

    public void onReceiveMsg(String msg) {
        // Strings of five characters or fewer are dropped without parsing. Any exception from
        // parsing or delivery is logged, and the message is discarded.
        if (msg != null && msg.length() > 5) {
            try {
                //解析msg
                boolean needPush = needPush(msg);
                if (needPush) {
                    BaseMsg baseMsg = parseAdapter(msg);
                    onPush(baseMsg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                log(e.toString());
            }


        }
    }

    protected abstract BaseMsg parseAdapter(String msg);


    public void disConnect() {
        if (client != null) {
            log("主动断开：" + client.getURI().toString());

            LogUtils.log("离开直播间");
        }

        // Removing all callbacks before closing keeps the heartbeat from reconnecting the socket
        // that is being shut down.
        mHandler.removeCallbacksAndMessages(null);

        try {
            if (client != null)
                client.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the subclass hook fires even if close throws.
            onDisConnect();
        }

    }

    protected abstract void onDisConnect();

    public void sendMsg(String msg) {
        try {
            // A failed send is only printed, and the message is still logged as sent.
            client.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("发送指令：" + msg);
    }

    public void sendMsg(JSONObject msg) {
        sendMsg(msg.toString());
    }

    public void sendMsg(JSONObject msg, String msgId) {
        try {
            // put replaces any msgId already in the object.
            msg.put("msgId", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(msg.toString());

    }

    /**
     * 带确认返回的消息
     *
     * @param msg
     */
    public void sendMsgWithBack(JSONObject msg) {
        // The id is the current time in milliseconds, and tryReSendMsg relies on that to measure
        // age. Two calls within the same millisecond share a key, so the second replaces the first
        // in the queue.
        String msgId = String.valueOf(new Date().getTime());
        sendMsg(msg, msgId);
        addMsgQueue(msgId, msg);
    }

    /**
     * Accessed only through the synchronized add, clear and resend methods.
     */
    HashMap<String, JSONObject> msgQueue = new HashMap<>();

    private synchronized void addMsgQueue(String msgId, JSONObject msg) {
        msgQueue.put(msgId, msg);
    }

    private synchronized void clearMsgQueue(String msgId) {
        msgQueue.remove(msgId);
    }

    /**
     * Every queued entry is removed once inspected, whether it was resent or expired. A key that
     * fails to parse ends the loop silently.
     */
    private synchronized void tryReSendMsg() {
        if (msgQueue.size() > 0) {
            long currentTime = new Date().getTime();
            try {
                Iterator<String> iterator = msgQueue.keySet().iterator();
                while (iterator.hasNext()) {
                    String msgId = iterator.next();
                    long time = Long.parseLong(msgId);
                    // Only messages queued less than 8 seconds ago are resent; older ones are
                    // dropped. Example: msgId 10000 and now 15000 gives 5000 ms elapsed, so it is
                    // resent; now 19000 gives 9000 ms, so it is logged as timed out.
                    if (currentTime < time + 8000) {
                        sendMsg(msgQueue.get(msgId));
                        log("重新发送离线消息：" + msgQueue.get(msgId).toString());
                    } else {
                        log("离线消息已超时：" + msgQueue.get(msgId).toString());
                    }
                    iterator.remove();
                }
            } catch (Exception e) {

            }
        }
    }

    private void sendHeartBeat(Runnable runnable) {
        // The heartbeat "#" goes out right away, and the runnable is rescheduled 5000 ms later.
        // Because the runnable calls this method again, the loop continues until the handler
        // callbacks are removed.
        mHandler.postDelayed(runnable, HEART_BEAT_RATE);
        sendMsg("#");
    }

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a fully closed socket triggers a reconnect, and the heartbeat is still sent
            // afterwards.
            if (client.isClosed()) {
                reconnectWs();
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            sendHeartBeat(this);
        }
    };


    private void reconnectWs() {
        log("重新连接：" + client.getURI().toString());
        client.reconnect();
        // Listeners are told about the reconnect through onPush, which also sends an
        // acknowledgement for this local message.
        onPush(new BaseMsg(BaseSocket.WS_RECONNECT));
    }


    public void onPush(final BaseMsg message) {

        // Acknowledgements only clear the queue and are never delivered to listeners.
        if (message != null && message.cmd == WS_BACK) {
            clearMsgQueue(message.msgId);//清除对应msgId的离线消息
        } else {
            if (message != null) {
                msgBack(message.msgId);
                if (messageListeners != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener list is read when the posted runnable runs, so
                            // listeners added or removed before then change who is notified.
                            for (MessageListener listener : messageListeners) {
                                listener.onMsg(message);
                            }
                        }
                    });
            }

        }

    }


    public boolean needPush(String msgStr) {
        // A parse error throws here and is caught in onReceiveMsg. A message without msgId skips
        // dedupe and always reaches msgFilter.
        BaseMsg baseMsg = new Gson().fromJson(msgStr, BaseMsg.class);
        if (baseMsg.msgId != null) {
            if (isHasMsg(baseMsg.msgId)) {
                return false;
            }
            msgIds.add(baseMsg.msgId);
        }
        // Dropping the oldest ids keeps the dedupe list at 1000 entries, also when msgFilter added
        // a second id for the previous message.
        while (msgIds.size() > 1000) {
            msgIds.remove(0);
        }
        return msgFilter(msgStr, baseMsg);
    }

    /**
     * Hook for subclasses to reject a message after dedupe; the default accepts everything.
     */
    protected boolean msgFilter(String msg, BaseMsg baseMsg) {
        return true;
    }

    protected boolean isHasMsg(String msgId) {
        // Linear search over the remembered ids, which number about 1000 at most.
        return msgIds.contains(msgId);
    }

    private void msgBack(String msgId) {
        // The acknowledgement echoes the received msgId with cmd WS_BACK, so the sender can drop
        // its queued copy.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", BaseSocket.WS_BACK);
            jsonObject.put("msgId", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(jsonObject);
    }


    public void addMessageListener(MessageListener messageListener) {
        if (this.messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        messageListeners.add(messageListener);
    }

    public void removeListener(MessageListener messageListener) {
        if (messageListeners != null) {
            messageListeners.remove(messageListener);
        }
    }

    private void log(String msg) {
        // Empty text and text containing "#", such as heartbeats, go to the other LogUtils method.
        if (!TextUtils.isEmpty(msg) && !msg.contains("#")) {
            LogUtils.log(this.getClass().getSimpleName(), msg);
        } else {
            LogUtils.logNoKibana(this.getClass().getSimpleName(), msg);
        }

    }

    /**
     * 收到消息回调
     */
    public interface MessageListener {
        /**
         * Called on the main thread for each delivered message, including the local WS_OPEN and
         * WS_RECONNECT ones.
         */
        public void onMsg(BaseMsg msg);
    }


}
