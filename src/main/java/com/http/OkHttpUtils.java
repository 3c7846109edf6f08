/*
 * Holds one process-wide OkHttpClient behind a lazily created singleton. The first getInstance
 * call decides the client: a supplied client is used as is, while null builds one that adds a
 * platform header, an authorization header read from FlutterLivePlugin's token at request time,
 * and body-level logging. Every later call returns that same instance.
 */
package com.http;

import android.util.Log;

import com.pelrenix.FlutterLivePlugin;
import com.ralsaren.tylive.http.HttpCommonInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpUtils {
    public static final long DEFAULT_MILLISECONDS = 10000L;
    private OkHttpClient mOkHttpClient;
    /**
     * Shared instance; created on the first getInstance call and never replaced afterwards.
     */
    private static OkHttpUtils mInstance;


    public OkHttpUtils(OkHttpClient okHttpClient) {

        // Null means build the default client; a client passed in is kept as is, with none of the
        // interceptors below added to it.
        if (okHttpClient == null) {
            HttpCommonInterceptor headInterceptor = new HttpCommonInterceptor.Builder()
                    .addHeaderParams("platform", "android")
                    .build();
            // The token is read for each request, so the single client sends the current login's.
            Interceptor tokenInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    String token = FlutterLivePlugin.Companion.getToken();
                    Request request = chain.request();
                    // With no token set the request goes out unchanged rather than with an empty
                    // header; header() replaces any authorization value already present.
                    return chain.proceed(token == null ? request : request.newBuilder().header("authorization", token).build());
                }
            };

            HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // env 3 is excluded from request logging
                    if (FlutterLivePlugin.Companion.getEnv() != 3) {
                        Log.i("RetrofitLog", "retrofitBack = " + message);
                    }
                }
            });
            // As a network interceptor it runs after the application interceptors above, so the
            // logged requests include the platform and authorization headers along with full
            // bodies.
            mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(headInterceptor)
                    .addInterceptor(tokenInterceptor)
                    .addNetworkInterceptor(mLogInterceptor)
                    .build();
        } else {
            mOkHttpClient = okHttpClient;
        }

    }

    /**
     * The argument counts only on the very first call of either getInstance; once an instance
     * exists it is returned and the client passed here is ignored.
     */
    public static OkHttpUtils getInstance(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }


    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }


}
