/*
 * Models the blackboard push (cmd 5002), whose data holds one content string and a type that tells
 * how to read it.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 黑板, cmd 5002: {"cmd":5002,"data":{"type":0,"context":"image url"}}; type 1 puts text in
 * context.
 */
public class BlackboardEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private int type;
        /**
         * This is either an image URL or plain text, so callers must check type before loading it
         * as an image.
         */
        private String context;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }
    }
}
