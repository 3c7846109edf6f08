package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * Reads only data.msg_id of a pushed message, to drop copies: {"data":{"msg_id":".."}}
 */
public class FilterMsg implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String msg_id;

        public String getMsg_id() {
            return msg_id;
        }
    }
}
