/*
 * Holds a lazily created singleton that owns one Retrofit instance and a map of generated API
 * service proxies keyed by interface name. init must run first. It builds the HTTP client,
 * installs a global RxJava error logger, clears the service map and wires Retrofit to the
 * environment's service host with RxJava2 call adapters and a Gson converter. getApiService then
 * returns a cached proxy, or creates and stores one through create.
 */
package com.ralsaren.tylive.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.utils.LogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private Retrofit retrofit;
    private static RetrofitUtils mInstance;

    // 用来储存apiservice，避免重新创建。这里用单线程，没有考虑多线程
    static Map<String ,Object> map = new HashMap<>();

    public static RetrofitUtils getInstance(){
        if (mInstance == null){
            synchronized (RetrofitUtils.class){
                if (mInstance == null){
                    mInstance = new RetrofitUtils();
                }
            }
        }
        return mInstance;
    }

    private RetrofitUtils() {
    }

    public void init(){
        OkHttpClient okHttpClient = new OkHttpUtils().getOkHttpClient();
        // Errors that RxJava cannot deliver to a subscriber arrive here and are only logged
        // instead of reaching the thread's uncaught-exception handler; each init replaces the
        // previous handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.log("Throwable",throwable.getMessage());
            }
        });

        // Clearing the cache discards proxies bound to the old Retrofit, so services requested
        // after init use the new client and its freshly read headers.
        map = new HashMap<>();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {//解决 默认转double导致的结果为2.0，要结果为2的问题
                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                        // Whole values are written as longs and the rest stay doubles: 2.0
                        // serializes as 2, while 2.5 stays 2.5.
                        if(src == src.longValue())
                            return new JsonPrimitive(src.longValue());
                        return new JsonPrimitive(src);
                    }
                })
                .create();


        retrofit = new Retrofit.Builder()
                .baseUrl(getSerBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }

    // base url of the operations API for the current environment
    public static String getBaseUrl() {
        // Environment codes not listed here, such as 3, fall through to the default HTTPS host.
        switch (TylivePlugin.Companion.getEnv()) {
            case 1:
                return "http://api-yunying-test.office.vendor.example";

            case 0:
                return "http://api-yunying-dev.office.vendor.example";
            case 2:
                return "http://api-yunying.staging.vendor.example";
            case 6:
                return "http://api-yunying-hotfix.office.vendor.example";
            default:
                return "https://api-yunying.vendor.example";
        }
    }

    // base url of the service API for the current environment
    public static String getSerBaseUrl() {
        // Uses the same environment switch as getBaseUrl, with extra cases 4 and 5; this method
        // supplies the Retrofit base URL in init.
        switch (TylivePlugin.Companion.getEnv()) {
            case 1:
                return "http://api-shuangshi-test.office.vendor.example";

            case 0:
                return "http://api-shuangshi-dev.office.vendor.example";
            case 2:
                return "http://api-shuangshi.staging.vendor.example";
            case 6:
                return "http://api-shuangshi-hotfix.office.vendor.example";

            case 5:
                return "https://api-shuangshi-ymsy.vendor.example";

            case 4:
                return "https://api-shuangshi-lmd.vendor.example";
            default:
                return "https://api-shuangshi.vendor.example";
        }
    }

    private Retrofit getRetrofit() {
        return retrofit ;
    }

    /**
     * 创建对应的service
     *
     * @param classname
     * @param <T>
     * @return
     */
    private static <T> T create(Class<T> classname) {
        // This throws if init has not run, because retrofit is still null then; the new proxy is
        // cached before it is returned.
        T service = getInstance().getRetrofit().create(classname) ;
        map.put(classname.getName(),service);
        return service ;
    }

    /**
     * 传入service的class获取实例
     *
     * @param classname
     * @param <T>
     * @return
     */
    public static <T> T getApiService(Class<T> classname) {
        // Lookup is by class name, so repeated calls return the same proxy until init clears the
        // map.
        if (map.containsKey(classname.getName())){
            return (T)map.get(classname.getName());
        }
        return create(classname) ;
    }

    private void example(){
    }

}
