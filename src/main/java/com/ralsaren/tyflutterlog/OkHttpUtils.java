package com.ralsaren.tyflutterlog;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the cached log records to the log service of the env:
 * POST {host}/trace/api/log/upload, JSON {"traceId","channel","logs":[records]}; a reply
 * {"errno":200} means all were stored, and they are dropped from the cache.
 */
public class OkHttpUtils {

    private static final String UPLOAD_PATH = "/trace/api/log/upload";

    private static String traceId;
    private static int env = 3;
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static void init(String traceId, int env) {
        OkHttpUtils.traceId = traceId;
        OkHttpUtils.env = env;
    }

    // host of the log service for the current environment, as RetrofitUtils picks its hosts
    public static String getBaseUrl() {
        switch (env) {
            case 1:
                return "http://api-log-test.office.vendor.example";
            case 0:
                return "http://api-log-dev.office.vendor.example";
            case 2:
                return "http://api-log.staging.vendor.example";
            case 6:
                return "http://api-log-hotfix.office.vendor.example";
            default:
                return "https://api-log.vendor.example";
        }
    }

    /**
     * Uploads, off the calling thread, the records cached so far.
     */
    public static void uploadLog() {
        final CacheUtils cache = CacheUtils.getInstance();
        if (cache == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(cache);
            }
        }, "tyflutterlog-upload").start();
    }

    private static void upload(CacheUtils cache) {
        List<String> logs = cache.readLogs();
        if (logs.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        JsonArray array = new JsonArray();
        for (String log : logs) {
            try {
                array.add(gson.fromJson(log, JsonElement.class));
            } catch (RuntimeException e) {
                // a line cut short is left out, and dropped with the others
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("traceId", traceId);
        body.addProperty("channel", TyflutterlogPlugin.Companion.getChannel());
        body.add("logs", array);
        Request request = new Request.Builder()
                .url(getBaseUrl() + UPLOAD_PATH)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try {
            Response response = client.newCall(request).execute();
            try {
                Reply reply = response.isSuccessful() && response.body() != null
                        ? gson.fromJson(response.body().string(), Reply.class) : null;
                if (reply != null && reply.errno == 200) {
                    cache.removeLogs(logs.size());
                } else {
                    Log.i("tyflutterlog", "upload not taken, http " + response.code());
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // the records stay cached for the next upload
            Log.i("tyflutterlog", "upload failed: " + e.getMessage());
        }
    }

    private static class Reply {
        int errno;
    }
}
