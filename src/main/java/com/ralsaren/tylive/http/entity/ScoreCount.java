/*
 * Remaining points sit one level down, so callers read getData().getNum(); getData() is null when
 * the reply carries no data object.
 */
package com.ralsaren.tylive.http.entity;

/**
 * {"errno":200,"error":"...","data":{"num":points left}}
 */
public class ScoreCount extends BaseHttp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int num;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
