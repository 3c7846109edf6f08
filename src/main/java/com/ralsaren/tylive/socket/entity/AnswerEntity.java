/*
 * Models the quiz question pushed over the class-room socket. cmd and msgId come from BaseMsg, and
 * the question sits in data, whose field names match the JSON keys shown above.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 答题, cmd 101 (type 0 single, 1 multiple, 2 true/false) and cmd 103 (type 3, no limit):
 * {"cmd":101,"data":{"type":1,"result":"AB","questionId":1,"choiceCount":4}}
 */
public class AnswerEntity extends BaseMsg {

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
         * Holds the correct letters, e.g. "AC" for a multiple-choice question whose answers are A
         * and C. The cmd 103 push in the room tests has no result key, so this stays null there.
         */
        private String result;
        private int questionId;
        private int choiceCount;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getQuestionId() {
            return questionId;
        }

        public int getChoiceCount() {
            return choiceCount;
        }

        public void setChoiceCount(int choiceCount) {
            this.choiceCount = choiceCount;
        }
    }
}
