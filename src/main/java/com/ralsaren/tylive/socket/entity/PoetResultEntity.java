/*
 * Carries a single result in one DataBean: four accuracy values as double, a success value and the
 * id of the question it belongs to.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

public class PoetResultEntity extends BaseMsg{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{

        /**
         * accuracy and the numbered accuracy1 to accuracy3 are separate fields rather than an
         * array, so code choosing one by number must map that number to the matching getter
         * itself.
         */
        private double accuracy;
        private double accuracy1;
        private double accuracy2;
        private double accuracy3;
        /**
         * Stored as int rather than boolean, so callers test it against a number; a DataBean never
         * given a value reads 0 here, as every numeric field does.
         */
        private int isSuccess;
        private int questionId;

        public double getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(double accuracy) {
            this.accuracy = accuracy;
        }

        public double getAccuracy1() {
            return accuracy1;
        }

        public void setAccuracy1(double accuracy1) {
            this.accuracy1 = accuracy1;
        }

        public double getAccuracy2() {
            return accuracy2;
        }

        public void setAccuracy2(double accuracy2) {
            this.accuracy2 = accuracy2;
        }

        public double getAccuracy3() {
            return accuracy3;
        }

        public void setAccuracy3(double accuracy3) {
            this.accuracy3 = accuracy3;
        }

        public int getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(int isSuccess) {
            this.isSuccess = isSuccess;
        }

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }
    }
}
