/*
 * Models the class PK question push (cmd 105) that ClassPkFragment shows and grades.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 班级PK, cmd 105:
 * {"cmd":105,"data":{"classId":11,"questionId":11,"type":0,"duration":12,"result":"A"}}
 */
public class ClassPkEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private int classId;
        private int questionId;
        /**
         * Uses the codes of AnswerEntity. ClassPkFragment treats 0 and 2 as single-answer and maps
         * any value other than 0, 1 and 2 to no-limit.
         */
        private int type;
        /**
         * ClassPkFragment.getTimerTotal returns this as the length of the answer timer.
         */
        private int duration;
        private String result;

        public int getClassId() {
            return classId;
        }

        public int getQuestionId() {
            return questionId;
        }

        public int getType() {
            return type;
        }

        public int getDuration() {
            return duration;
        }

        public String getResult() {
            return result;
        }
    }
}
