/*
 * Holds the group PK result delivered for cmd 301: one red side and one blue side, each with an
 * average time and a right ratio that Gson reads as floats.
 */
package com.socket.entity;

import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.io.Serializable;

public class GroupPkResultEntity extends BaseMsg {

    /**
     * Null when the message has no data key.
     */
    private DataBean data;


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Either side is null if its key is missing from the JSON, and within a side any absent value
     * stays 0.
     */
    public static class DataBean implements Serializable{
        /**
         * red : {"averageTime":1.73,"rightRatio":1}
         * blue : {"averageTime":0,"rightRatio":1}
         */

        private RedBean red;
        private BlueBean blue;

        public RedBean getRed() {
            return red;
        }

        public void setRed(RedBean red) {
            this.red = red;
        }

        public BlueBean getBlue() {
            return blue;
        }

        public void setBlue(BlueBean blue) {
            this.blue = blue;
        }

        /**
         * RedBean and BlueBean have the same two fields but are separate types, so code written
         * for one side cannot take the other without conversion.
         */
        public static class RedBean implements Serializable {
            /**
             * averageTime : 1.73
             * rightRatio : 1
             */

            private float averageTime;
            /**
             * Gson accepts any JSON number here, such as 1.73 or 1; stored as a float, 1.73 keeps
             * only single precision.
             */
            private float rightRatio;

            public float getAverageTime() {
                return averageTime;
            }

            public void setAverageTime(float averageTime) {
                this.averageTime = averageTime;
            }

            public float getRightRatio() {
                return rightRatio;
            }

            public void setRightRatio(float rightRatio) {
                this.rightRatio = rightRatio;
            }
        }

        public static class BlueBean implements Serializable {
            /**
             * averageTime : 0
             * rightRatio : 1
             */

            private float averageTime;
            private float rightRatio;

            public float getAverageTime() {
                return averageTime;
            }

            public void setAverageTime(float averageTime) {
                this.averageTime = averageTime;
            }

            public float getRightRatio() {
                return rightRatio;
            }

            public void setRightRatio(float rightRatio) {
                this.rightRatio = rightRatio;
            }
        }
    }
}
