// Stand-in for the IM SDK's online status enum.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, PWD_ERROR
}
