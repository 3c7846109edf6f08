/*
 * Models the roll-call push (cmd 107), whose only data is the id of the student being called.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 点名, cmd 107: {"cmd":107,"data":{"studentNamedId":1}}
 */
public class SignEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * A primitive int, so it stays 0 when the key is absent.
         */
        private int studentNamedId;

        public int getStudentNamedId() {
            return studentNamedId;
        }

        public void setStudentNamedId(int studentNamedId) {
            this.studentNamedId = studentNamedId;
        }
    }
}
