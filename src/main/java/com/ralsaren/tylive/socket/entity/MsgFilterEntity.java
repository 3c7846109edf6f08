package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 敏感词过滤结果, cmd 408: {"cmd":408,"data":{"msg":"filtered text","error":"..."}}; an empty msg
 * means the text may not be sent and error says why.
 */
public class MsgFilterEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String msg;
        private String error;

        public String getMsg() {
            return msg;
        }

        public String getError() {
            return error;
        }
    }
}
