package com.ralsaren.tylive.http.entity;

/**
 * Common reply {"errno","error"}; data is left out since each call gives it another type.
 */
public class BaseHttp {

    private int errno;
    private String error;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
