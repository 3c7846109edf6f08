/*
 * Builds an OkHttpClient whose common interceptor adds platform, authorization and request-id
 * headers and whose network logger prints BASIC request lines. The constructor reads the plugin's
 * token, environment and activity, so those must be available before an instance is created.
 */
package com.ralsaren.tylive.http;

import android.provider.Settings;

import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.utils.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpUtils {

    private static OkHttpUtils mInstance;

    private OkHttpClient mOkHttpClient;

    public final static long DEFAULT_MILLISECONDS = 10000;

    public OkHttpUtils() {

        HttpCommonInterceptor commonInterceptor = new HttpCommonInterceptor.Builder()
                .addHeaderParams("platform","android")
                .addHeaderParams("authorization", TylivePlugin.Companion.getToken())
                .addHeaderParams("X-Request-Id", getAndroidId())
                .build();

// create your OkHttpClient manually and add the interceptors that
// you need (in this case common headers and logging)
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // Log output is skipped when the environment code is 3; every other code
                        // prints it.
                        if (TylivePlugin.Companion.getEnv() != 3) {
                            LogUtils.log("OkHttp", message);
                        }
                    }
                });
        // can be BASIC, HEADERS, BODY
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Logging is a network interceptor, so it runs after the header interceptor and the logged
        // requests already carry those headers.
        mOkHttpClient = new OkHttpClient.Builder().addInterceptor(commonInterceptor)
                .addNetworkInterceptor(loggingInterceptor)
                .build();

    }

    private String getAndroidId() {
        // Padding with 32 zeros and then cutting to 32 characters gives a fixed length: a
        // 16-character id keeps its characters and gains 16 zeros.
        String str = Settings.Secure.getString(TylivePlugin.Companion.getActivity().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) + "00000000000000000000000000000000";
        return str.substring(0, 32);
    }

    public OkHttpClient getOkHttpClient(){
        return mOkHttpClient ;
    }
}
