package com.ralsaren.tylive.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常捕获: writes each uncaught exception to the day's crash log (LogUtils.crashName(), the file
 * LogUtils.upload sends along), then hands it to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // A second init must not make this handler its own predecessor.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            saveCrash(t, e);
        } catch (Throwable ignored) {
            // the crash goes on to the previous handler even if it could not be written
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    private void saveCrash(Thread t, Throwable e) throws Exception {
        File dir = new File(LogUtils.logDir(mContext));
        dir.mkdirs();
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, LogUtils.crashName()), true));
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            writer.println(time + " crash in thread " + t.getName());
            e.printStackTrace(writer);
            writer.println();
        } finally {
            writer.close();
        }
    }
}
