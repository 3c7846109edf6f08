// Stand-in for the IM SDK's entry point: every service is the one in-process LocalService.
package com.netease.nimlib.sdk;

public class NIMClient {

    public static void initSDK() {
    }

    /** Any service interface the project asks for; LocalService.class gives the host's hooks. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(LocalService.INSTANCE);
    }
}
