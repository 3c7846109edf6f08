/*
 * Thin WebSocket client that connects to the given URI using the RFC 6455 draft and only logs each
 * lifecycle event. Subclasses override these callbacks and call super to keep the log line.
 */
package com.socket;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {

    public JWebSocketClient(URI serverUri) {
        super(serverUri,new Draft_6455());
    }


    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Utils.log("onOpen()");
    }

    @Override
    public void onMessage(String message) {
        Utils.log("onMessage():"+message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Utils.log("onClose()");
    }

    @Override
    public void onError(Exception ex) {
        Utils.log("onError()");
    }
}
