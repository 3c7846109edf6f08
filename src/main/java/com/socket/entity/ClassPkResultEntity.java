/*
 * Holds the class PK result delivered for cmd 302: a list of per-class rows, each with a correct
 * rate, an average time and the class's details, filled by Gson from field names. Rows compare so
 * that sorting puts the highest correct rate first and, on equal rates, the shorter average time
 * first.
 */
package com.socket.entity;

import com.ralsaren.tylive.socket.entity.BaseMsg;

import java.io.Serializable;
import java.util.List;

public class ClassPkResultEntity extends BaseMsg {


        /**
         * Null when the JSON has no data key, and empty when the key holds an empty array.
         */
        private List<DataBean> data;



        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean implements Comparable<DataBean>, Serializable{
            /**
             * averageTime : 0
             * correctRate : 1
             * klass : {"courseMode":2,"id":3,"name":"A班","sendState":1}
             */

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


            /**
             * Example: rows (rate 1, time 2), (rate 1, time 3) and (rate 0.8, time 1) sort in that
             * order. Rate outranks time, and only rows equal in both values return 0.
             */
            @Override
            public int compareTo(DataBean dataBean) {
                // Exact double comparison is used, so rates that differ only by rounding are
                // ranked by rate and never fall through to the time check.
                if (this.correctRate>dataBean.correctRate){
                    return -1;
                }else if (this.correctRate==dataBean.correctRate){
                    if (this.averageTime<dataBean.averageTime){
                        return -1;
                    }
                    return this.averageTime == dataBean.averageTime ? 0 : 1;
                }
                return 1;
            }

            /**
             * Class details for one row; absent int keys stay 0 and an absent name stays null.
             */
            public static class KlassBean implements Serializable {
                /**
                 * courseMode : 2
                 * id : 3
                 * name : A班
                 * sendState : 1
                 */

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
