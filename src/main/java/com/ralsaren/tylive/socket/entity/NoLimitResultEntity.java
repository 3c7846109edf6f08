package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 不定项结果, cmd 307: how many chose each option, keyed by the option letter:
 * {"cmd":307,"data":{"A":11,"B":8,"C":4,"D":16}}
 */
public class NoLimitResultEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Field names are the JSON keys, the upper-case option letters.
     */
    public static class DataBean implements Serializable {

        private int A;
        private int B;
        private int C;
        private int D;

        public int getA() {
            return A;
        }

        public void setA(int a) {
            A = a;
        }

        public int getB() {
            return B;
        }

        public void setB(int b) {
            B = b;
        }

        public int getC() {
            return C;
        }

        public void setC(int c) {
            C = c;
        }

        public int getD() {
            return D;
        }

        public void setD(int d) {
            D = d;
        }
    }
}
