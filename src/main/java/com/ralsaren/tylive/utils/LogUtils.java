/*
 * Sends app log lines to a per-day file under the app's external files directory and forwards each
 * line to a Flutter event sink. It can also zip the current day's log and crash files and upload
 * them. logInit must run first, because it registers the Application with the utility library and
 * installs the writer that produces the file upload later looks for. The upload makes two
 * requests: the first returns a URL, and the second reports that URL with the user's phone. The
 * channel then gets that URL or a status code.
 */
package com.ralsaren.tylive.utils;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralsaren.tylive.LiveActivity;
import com.ralsaren.tylive.TylivePlugin;
import com.ralsaren.tylive.http.ApiService;
import com.ralsaren.tylive.http.RetrofitUtils;
import com.ralsaren.tylive.http.entity.BaseHttp;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LogUtils {

    /**
     * Log lines are appended to logDir + logName(); setSaveDays prunes only library-named files.
     */
    public static void logInit(Context context) {
        // The library needs the Application instance, hence the cast of the application context;
        // clearLogFile later relies on this registration through getApp.
        com.blankj.utilcode.util.Utils.init((android.app.Application) context.getApplicationContext());
        com.blankj.utilcode.util.LogUtils.getConfig().setLog2FileSwitch(true)
                .setSaveDays(2)
                .setBorderSwitch(false)
                .setLogHeadSwitch(false)
                .setDir(logDir(context))
                .setFilePrefix("livelog")
                .setFileWriter(new com.blankj.utilcode.util.LogUtils.IFileWriter() {
                    @Override
                    public void write(String file, String content) {
                        // file is the library's livelog_yyyy_MM_dd_<process>.txt; logName() is read back.
                        com.blankj.utilcode.util.FileIOUtils.writeFileFromString(logDir(context) + logName(), content, true);
                    }
                });
    }

    /**
     * The file logInit's writer appends to, so upload can find the current day's file by name
     * alone.
     */
    public static String logName() {
        // The name is "livelog-" plus the ten-character date from logTime, so a new file starts
        // each local day and earlier days' files stay in the directory.
        return "livelog-" + logTime() + ".txt";
    }

    public static String crashName() {
        // Upload looks for this name in logDir alongside the log file of the same day.
        return "crashlog-" + logTime() + ".txt";
    }

    public static String logTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS ", Locale.getDefault());
        // The full date-time string is formatted, but only its first ten characters (yyyy-MM-dd)
        // are kept, so the time fields and the trailing space are dropped.
        return dateFormat.format(date).substring(0, 10);
    }


    public static String logDir(Context context) {
        // The trailing slash lets callers append a file name directly.
        return context.getApplicationContext().getExternalFilesDir(null).getPath() + "/tylog/";
    }

    public static void log(String log) {
        log("TyLive", log);
    }

    public static void log(String head, String log) {
        com.blankj.utilcode.util.LogUtils.dTag(head, log);
        // Every call through this overload is also forwarded to the Flutter sink when one is
        // attached.
        logKibana(head, log);
    }

    public static void logNoKibana(String head, String log) {
        com.blankj.utilcode.util.LogUtils.dTag(head, log);
    }

    public static void logKibana(final String head, final String log) {
        // When either the sink or the activity is absent, the line is dropped without queuing, so
        // nothing logged before the Flutter side listens is ever sent.
        if (TylivePlugin.Companion.getLogEventSink() != null && LiveActivity.instance != null) {
            // Posting to the activity's handler runs the sink call on that handler's thread rather
            // than the caller's, since loggers may be on background threads.
            LiveActivity.instance.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TylivePlugin.Companion.getLogEventSink().success(head + ":" + log);
                }
            });
        }
    }

    /**
     * Replies to the channel with "0" when neither of the current day's files exists, "1" when the
     * zip fails, the second call returns an errno other than 200 or a call fails, and otherwise the
     * uploaded file's URL.
     */
    public static void upload(Context context, String userPhone, MethodChannel.Result result) {
        File logFile = new File(logDir(context) + logName());
        File crashFile = new File(logDir(context) + crashName());
        // Upload proceeds if either file exists; only when both are missing is "0" returned.
        if (!logFile.exists() && !crashFile.exists()) {
            result.success("0");
            return;
        }
        List<File> files = new ArrayList<>();
        if (logFile.exists()) {
            files.add(logFile);
        }
        if (crashFile.exists()) {
            files.add(crashFile);
        }
        // The archive sits in the same log directory, so clearLogFile removes it too.
        File zipFile = new File(logDir(context) + logTime() + "log.zip");
        try {
            ZipUtils.zipFiles(files, zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            result.success("1");
            return;
        }


        RequestBody requestBody = RequestBody
                .create(MediaType.parse("multipart/form-data"), zipFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", zipFile.getName(), requestBody);
        // The one-element array lets the flatMap callback store the URL for the final subscriber,
        // which reads it only after the second request completes.
        final String[] downloadPath = new String[1];
        RetrofitUtils.getApiService(ApiService.class)
                .uploadLog("https://api.example/backend/course/unauth/webApp/upload", part, "false")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<UploadEntity, ObservableSource<BaseHttp>>() {
                    @Override
                    public ObservableSource<BaseHttp> apply(UploadEntity uploadEntity) throws Exception {
                        // An exception thrown here ends the chain in the error consumer, which
                        // replies "1".
                        downloadPath[0] = uploadEntity.getData().getUrl();
                        return RetrofitUtils.getApiService(ApiService.class)
                                .uploadLogInfo("https://api.example/backend/teacher/unauth/webApp/saveLog", userPhone, downloadPath[0])
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).subscribe(new Consumer<BaseHttp>() {
            @Override
            public void accept(BaseHttp baseHttp) throws Exception {
                if (baseHttp.getErrno() == 200) {
                    ToastUtils.showShort("上传日志成功");
                    result.success(downloadPath[0]);
                } else {
                    result.success("1");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached for failures in either request, so the caller cannot tell which step
                // failed.
                result.success("1");
            }
        });

    }

    public static void clearLogFile() {
        // Deletes everything in the directory, including crash files and zips, not just
        // library-named logs.
        FileUtils.deleteAllInDir(logDir(com.blankj.utilcode.util.Utils.getApp()));
    }
}
