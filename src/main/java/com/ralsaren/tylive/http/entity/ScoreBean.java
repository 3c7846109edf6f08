/*
 * Gson fills data from the points number; when the reply has no data it stays 0.
 */
package com.ralsaren.tylive.http.entity;

/**
 * {"errno":0,"data":points}
 */
public class ScoreBean extends BaseHttp {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
