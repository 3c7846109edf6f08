/*
 * Models the group PK question push (cmd 102): the question fields plus two teams, each a list of
 * members with an id and a head URL. GroupPkFragment reads keepTime for its timer, result for
 * grading, and redGroup to find the viewer's team.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分组PK, cmd 102: {"cmd":102,"data":{"keepTime":20,"type":1,"result":"AB","questionId":1,
 * "redGroup":[{"id":10326,"head":"url"}],"blueGroup":[{"id":..,"head":..}]}}
 */
public class GroupPkEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * Answer time, returned by GroupPkFragment.getTimerTotal; it is 20 in the example.
         */
        private int keepTime;
        private int type;
        /**
         * GroupPkFragment.commitData checks these correct letters against the viewer's choice to
         * pick the right or wrong mark.
         */
        private String result;
        private int questionId;
        /**
         * GroupPkFragment.groupType scans this list for the viewer's student id. A match means red
         * (1); a null list or no match means blue (2).
         */
        private List<RedGroupBean> redGroup;
        private List<BlueGroupBean> blueGroup;

        public int getKeepTime() {
            return keepTime;
        }

        public void setKeepTime(int keepTime) {
            this.keepTime = keepTime;
        }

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

        public List<RedGroupBean> getRedGroup() {
            return redGroup;
        }

        public void setRedGroup(List<RedGroupBean> redGroup) {
            this.redGroup = redGroup;
        }

        public List<BlueGroupBean> getBlueGroup() {
            return blueGroup;
        }

        /**
         * id is an int so callers can compare it with == against the student id.
         */
        public static class RedGroupBean implements Serializable {

            /**
             * In groupType this is compared with the Integer student id, which unboxes that
             * Integer, so the Integer is checked for null first.
             */
            private int id;
            private String head;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getHead() {
                return head;
            }

            public void setHead(String head) {
                this.head = head;
            }
        }

        public static class BlueGroupBean implements Serializable {

            private int id;
            private String head;

            public int getId() {
                return id;
            }

            public String getHead() {
                return head;
            }
        }
    }
}
