/*
 * Holds the cmd 104 payload: a data object with four int values that Gson fills by field name,
 * with data left null when the key is absent.
 */
package com.socket.entity;

import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.io.Serializable;

public class RedPackageEntity extends BaseMsg {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean implements Serializable {
            /**
             * classId : 1
             * interactId : 3
             * lastTime : 3
             */

            private int classId;
            /**
             * Not among the sample keys above; when the JSON omits it, it stays 0 like any absent
             * int here.
             */
            private int integrat;
            private int interactId;
            /**
             * Read as an int, so a fractional JSON value such as 2.5 makes Gson throw, and the
             * socket manager's onMessage then catches and logs the failure.
             */
            private int lastTime;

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
