/*
 * Declares the app key, init, login and logout steps for chat-service wrappers.
 */
package com.ralsaren.tylive.im;

/**
 * 类描述： Im基类
 */
public interface BaseIm {

    String appKey();

    void init();

    void login();

    void logout();
}
