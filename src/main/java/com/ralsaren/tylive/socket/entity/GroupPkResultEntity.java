/*
 * Holds a two-side result in one DataBean with a red and a blue entry, each carrying an average
 * time and a right ratio as float. Unlike the class result entity, nothing here ranks or compares
 * the sides, so any comparison is left to the caller.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

public class GroupPkResultEntity extends BaseMsg{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Either side stays null until its setter is called, so callers reading both must check each
     * one.
     */
    public static class DataBean implements Serializable{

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
         * RedBean and BlueBean have the same two fields but are separate types, so a value of one
         * cannot be assigned to the other, and a change to one side's fields has to be made in
         * both classes.
         */
        public static class RedBean implements Serializable{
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

        public static class BlueBean implements Serializable{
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
