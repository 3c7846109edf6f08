/*
 * Carries one DataBean of four int values, classId, interactId, lastTime and integrat, with
 * getters and setters and no other logic.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

public class RedPackageEntity extends BaseMsg{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * All four fields are int primitives, so none can be null: an unset field reads 0, which
         * callers cannot tell apart from a 0 that was set.
         */
        private int classId;
        private int interactId;
        private int lastTime;
        private int integrat;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getInteractId() {
            return interactId;
        }

        public void setInteractId(int interactId) {
            this.interactId = interactId;
        }

        public int getLastTime() {
            return lastTime;
        }

        public void setLastTime(int lastTime) {
            this.lastTime = lastTime;
        }

        public int getIntegrat() {
            return integrat;
        }

        public void setIntegrat(int integrat) {
            this.integrat = integrat;
        }
    }
}
