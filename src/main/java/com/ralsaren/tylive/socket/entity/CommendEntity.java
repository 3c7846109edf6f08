/*
 * Models the praise push for a whole class (cmd 108) or for one student (cmd 109); both use this
 * single data shape.
 */
package com.ralsaren.tylive.socket.entity;

import java.io.Serializable;

/**
 * 表扬, cmd 108 (class, from the main teacher) and cmd 109 (one student):
 * {"cmd":109,"data":{"classId":1533,"className":"..","integral":11,"studentId":1,"studentName":".."}}
 */
public class CommendEntity extends BaseMsg {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private int classId;
        private String className;
        /**
         * Points given with the praise, 11 in the example. It is an int, so a missing key reads as
         * 0.
         */
        private int integral;
        /**
         * Filled for a single-student praise. When the JSON has no studentId key it keeps the int
         * default 0, so 0 must not be taken as a real student.
         */
        private int studentId;
        private String studentName;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public int getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }
    }
}
