/*
 * Carries a class-versus-class result as a list of per-class entries, each pairing a correct rate
 * and an average time with the KlassBean it belongs to. DataBean's compareTo gives that list a
 * natural order, so sorting it ranks classes best first; KlassBean only holds plain values.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;
import java.util.List;

public class ClassPkResultEntity extends BaseMsg{

    /**
     * Null until setData is called; the setter stores the given list itself, so later changes to
     * that list show through getData.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Comparable so a list of these can be sorted by natural order, for example with
     * Collections.sort, without a separate comparator.
     */
    public static class DataBean implements Serializable, Comparable<DataBean>{

        private double averageTime;
        private double correctRate;
        private KlassBean klass;

        public double getAverageTime() {
            return averageTime;
        }

        public void setAverageTime(double averageTime) {
            this.averageTime = averageTime;
        }

        public double getCorrectRate() {
            return correctRate;
        }

        public void setCorrectRate(double correctRate) {
            this.correctRate = correctRate;
        }

        public KlassBean getKlass() {
            return klass;
        }

        public void setKlass(KlassBean klass) {
            this.klass = klass;
        }

        // Higher correct rate first; on a tie, shorter average time first.
        @Override
        public int compareTo(DataBean o) {
            // A negative result means this entry sorts first: a rate of 0.9 against 0.8 returns
            // -1.
            if(this.correctRate > o.correctRate){
                return -1;
            }else if(this.correctRate == o.correctRate){
                // Equal rates fall back to time, where less is better: 0.8 in 12 against 0.8 in 15
                // returns -1, and the swapped call returns 1.
                if(this.averageTime < o.averageTime){
                    return -1;
                }else {
                    // Returns 0 only when rate and time are both exactly equal as doubles.
                    return this.averageTime == o.averageTime ? 0 : 1;
                }
            }else {
                return 1;
            }
        }

        public static class KlassBean implements Serializable{

            private int courseMode;
            private int id;
            private String name;
            private int sendState;

            public int getCourseMode() {
                return courseMode;
            }

            public void setCourseMode(int courseMode) {
                this.courseMode = courseMode;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getSendState() {
                return sendState;
            }

            public void setSendState(int sendState) {
                this.sendState = sendState;
            }
        }
    }
}
