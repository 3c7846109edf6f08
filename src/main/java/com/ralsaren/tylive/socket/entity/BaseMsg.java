package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * Common part of every socket message: {"cmd":..,"msgId":..}. Each subclass declares its own
 * data field, so none is declared here.
 */
public class BaseMsg implements Serializable {

    public int cmd;
    public String msgId;

    public BaseMsg() {
    }

    public BaseMsg(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
}
