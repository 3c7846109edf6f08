/*
 * Keeps one file-backed store that init creates in the application cache dir; getInstance returns
 * null until init runs. writeLog appends a Gson line, readLogs returns the non-empty lines in file
 * order, and removeLogs rewrites the file without the first count lines. All three are
 * synchronized on the one instance, so a write cannot land between removeLogs' read and its
 * rewrite.
 */
package com.ralsaren.tyflutterlog;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Log records waiting for upload, one JSON object per line in the app's cache file
 * "tyflutterlog.cache": {"message","parentSpanId","spanId","dateTime","level","context"}.
 */
public class CacheUtils {

    private static CacheUtils instance;

    private final File file;

    private CacheUtils(File file) {
        this.file = file;
    }

    public static void init(Activity activity) {
        instance = new CacheUtils(new File(activity.getApplicationContext().getCacheDir(), "tyflutterlog.cache"));
    }

    public static CacheUtils getInstance() {
        return instance;
    }

    /**
     * dateTime and context are kept as Flutter sends them (text, number or map).
     */
    public synchronized void writeLog(String message, String parentSpanId, String spanId, Object dateTime, int level, Object context) {
        // LinkedHashMap keeps the keys in this order, so every line lists its fields the same way.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("message", message);
        record.put("parentSpanId", parentSpanId);
        record.put("spanId", spanId);
        record.put("dateTime", dateTime);
        record.put("level", level);
        record.put("context", context);
        try {
            // Opened in append mode for each record and closed in finally, so the file is released
            // even when write throws.
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(new Gson().toJson(record) + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // A failed write is only printed; the record is lost and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * The cached records, oldest first.
     */
    public synchronized List<String> readLogs() {
        List<String> logs = new ArrayList<>();
        // No file yet means nothing cached, so an empty list rather than an error.
        if (!file.exists()) {
            return logs;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, so they never count toward removeLogs.
                    if (!line.isEmpty()) {
                        logs.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * Drops the count oldest records; those written since readLogs stay.
     */
    public synchronized void removeLogs(int count) {
        List<String> logs = readLogs();
        List<String> rest = logs.subList(Math.min(count, logs.size()), logs.size());
        try {
            // append false truncates the file before the kept lines are written back.
            FileWriter writer = new FileWriter(file, false);
            try {
                for (String line : rest) {
                    writer.write(line + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
