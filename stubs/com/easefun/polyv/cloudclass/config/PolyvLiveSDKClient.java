// Stand-in for the player SDK's client set-up (com.easefun.polyv): keeps the application context
// and the HTTP-DNS switch that FlutterLivePlugin's initClient sets.
package com.easefun.polyv.cloudclass.config;

import android.app.Application;

public class PolyvLiveSDKClient {
    private static final PolyvLiveSDKClient instance = new PolyvLiveSDKClient();
    private Application application;
    private boolean httpDns;

    public static PolyvLiveSDKClient getInstance() {
        return instance;
    }

    public void initContext(Application application) {
        this.application = application;
    }

    public void enableHttpDns(boolean enable) {
        httpDns = enable;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isHttpDnsEnabled() {
        return httpDns;
    }
}
