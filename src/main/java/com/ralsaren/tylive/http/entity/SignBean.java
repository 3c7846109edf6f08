/*
 * data carries the signed query string, and is null when the reply has none.
 */
package com.ralsaren.tylive.http.entity;

/**
 * {"errno":200,"data":"signed query string"}
 */
public class SignBean extends BaseHttp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
