/*
 * Drives the "tylive" method channel through the ExampleHost harness under Robolectric and checks
 * each reply against what it should cause. The effects checked are the live screen opening and
 * joining the class-room stub, the log file LogUtils writes, uploads and saved records at the API
 * stub, the crash log, and how the Retrofit JSON converter writes doubles. The host is booted
 * before and closed after every test, but the stub servers and the log directory keep their
 * contents across tests. Assertions therefore look at the last record or at a unique line rather
 * than at totals. File checks poll through until, because a logged line is not expected in the
 * file at once.
 */
package com.ralsaren.tylive;

import com.ralsaren.tylive.http.RetrofitUtils;
import com.ralsaren.tylive.utils.CrashHandler;
import com.ralsaren.tylive.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import host.ExampleHost;
import io.flutter.plugin.common.PluginRegistry;
import okio.Buffer;
import okio.Okio;
import retrofit2.Converter;
import retrofit2.Retrofit;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TyliveChannelTest {

    /**
     * Argument for openLive, shared by the tests that need the live room open.
     */
    static final String OPEN_LIVE = "{\"channelId\":\"room1\",\"password\":\"pw\",\"viewerName\":\"Tom\",\"token\":\"tok1\","
            + "\"imToken\":\"imtok\",\"imAccount\":\"stu1\",\"teamId\":\"team1\",\"classId\":7,\"lessonId\":9,"
            + "\"studentId\":42,\"assistantId\":3,\"endTime\":4102444800000,\"env\":3}";

    @Before
    public void boot() throws Exception {
        ExampleHost.boot();
    }

    @After
    public void close() {
        ExampleHost.closeAll();
    }

    @Test
    public void getPlatformVersion() {
        // The expected reply is "Android " followed by the release that Robolectric's Build
        // reports.
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, ExampleHost.call("tylive", "getPlatformVersion", null));
    }

    @Test
    public void initClientReplies() {
        assertNull(ExampleHost.call("tylive", "initClient", null));
    }

    @Test
    public void openLiveOpensTheRoomAndRegisters() throws Exception {
        // openLive replies null at once; the screen and the class-room join are checked only after
        // host time has run.
        assertNull(ExampleHost.call("tylive", "openLive", OPEN_LIVE));
        ExampleHost.run(1500);
        // The failure message lists every screen, and the last one, the topmost, must be a
        // LiveActivity.
        assertTrue(ExampleHost.screens.toString(), ExampleHost.screens.get(ExampleHost.screens.size() - 1) instanceof LiveActivity);
        // Waits up to 5000 ms for the class-room stub to receive a command 15 message once the
        // room is open.
        assertNotNull(StubServers.classRoom().await(15, 5000));
        assertTrue(ExampleHost.screen().contains("chat_container"));
    }

    @Test
    public void readTodayLogsGivesTheFileLogLinesGoTo() {
        String path = (String) ExampleHost.call("tylive", "readTodayLogs", null);
        // The path returned is the log directory plus today's log name, the same path todayLog
        // builds.
        assertEquals(LogUtils.logDir(ExampleHost.host) + LogUtils.logName(), path);
        String line = logLine();
        // The line is logged after the path was fetched, so this proves that new lines land in the
        // returned file.
        assertTrue(until(() -> read(path).contains(line)));
    }

    @Test
    public void uploadLogsSendsTheZipAndSavesPhoneAndUrl() throws Exception {
        String line = logLine();
        // A fresh line makes sure today's log exists, so the upload has something to zip.
        assertTrue(until(() -> read(todayLog()).contains(line)));
        // The nanoTime remainder makes the phone differ per run, so the last saved record can only
        // match this call. A remainder of 12345678 gives 13812345678; a smaller remainder gives a
        // shorter number.
        String phone = "138" + (System.nanoTime() % 100000000);
        String url = (String) ExampleHost.call("tylive", "uploadLogs", "{\"phoneNumber\":\"" + phone + "\",\"studentId\":\"42\"}");
        assertTrue(url, url.startsWith("https://api.example/files/"));
        List<Map<String, String>> saved = StubServers.api().savedLogs();
        assertEquals(phone, saved.get(saved.size() - 1).get("phone"));
        assertEquals(url, saved.get(saved.size() - 1).get("url"));
        File zip = new File(StubServers.api().uploads().get(0).getParentFile(), url.substring(url.lastIndexOf('/') + 1));
        try (ZipFile z = new ZipFile(zip)) {
            // The zip entry named like today's log must carry the freshly logged line.
            assertTrue(Okio.buffer(Okio.source(z.getInputStream(z.getEntry(LogUtils.logName())))).readUtf8().contains(line));
        }
    }

    @Test
    public void uploadLogsRepliesZeroWithoutLogsAndOneWhenTheUploadFails() throws Exception {
        // Clearing first leaves no log to send, which is the case that must reply "0".
        ExampleHost.call("tylive", "clearLogs", null);
        // The saved-record count is kept so the end of the test can prove that neither failing
        // call saved anything.
        int saved = StubServers.api().savedLogs().size();
        assertEquals("0", ExampleHost.call("tylive", "uploadLogs", "{\"phoneNumber\":\"13800000000\"}"));
        String line = logLine();
        assertTrue(until(() -> read(todayLog()).contains(line)));
        assertEquals("1", ExampleHost.call("tylive", "uploadLogs", "{}")); // saveLog refuses a missing phone
        // a folder where the zip goes: no zip can be written or sent
        File zip = new File(LogUtils.logDir(ExampleHost.host) + LogUtils.logTime() + "log.zip");
        zip.delete();
        // mkdirs must succeed; otherwise a leftover file would still sit in the zip's place and
        // the failing case would not be set up.
        assertTrue(zip.mkdirs());
        assertEquals("1", ExampleHost.call("tylive", "uploadLogs", "{\"phoneNumber\":\"13800000000\"}"));
        assertEquals(saved, StubServers.api().savedLogs().size());
        ExampleHost.call("tylive", "clearLogs", null);
    }

    @Test
    public void clearLogsDeletesTheLogs() {
        String line = logLine();
        assertTrue(until(() -> read(todayLog()).contains(line)));
        // clearLogs replies with the name of today's log, and the file must be gone afterwards.
        assertEquals(LogUtils.logName(), ExampleHost.call("tylive", "clearLogs", null));
        assertFalse(new File(todayLog()).exists());
    }

    @Test
    public void logLinesReachTheLogMessageSink() {
        ExampleHost.call("tylive", "openLive", OPEN_LIVE);
        ExampleHost.run(1000);
        List<Object> events = new ArrayList<>();
        // listen is called only after the room has been opened and run, and it must report that
        // the sink was attached.
        assertTrue(ExampleHost.messenger.listen("log_message", null, events::add));
        String line = "line " + UUID.randomUUID();
        LogUtils.log("Tag", line);
        // The sink receives tag and message joined by a colon, so tag Tag with message m arrives
        // as "Tag:m".
        assertTrue(until(() -> events.contains("Tag:" + line)));
    }

    @Test
    public void crashIsWrittenToTheCrashLogAndHandedOn() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        // The recorder is installed before registerWith, so it is the handler that CrashHandler
        // takes over from. The last asserts expect the exception to be passed on to it exactly
        // once.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        TylivePlugin.registerWith(new PluginRegistry.HostRegistrar(ExampleHost.host, ExampleHost.messenger));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        RuntimeException boom = new RuntimeException("boom " + UUID.randomUUID());
        Thread t = new Thread(() -> {
            throw boom;
        }, "crasher");
        t.start();
        // join returns only after the thread's uncaught-exception handler has run, so the crash
        // log is written before it is read.
        t.join();
        String crash = read(LogUtils.logDir(ExampleHost.host) + LogUtils.crashName());
        // The crash log must name the thread and carry the exception's unique message.
        assertTrue(crash, crash.contains("crash in thread crasher") && crash.contains(boom.getMessage()));
        assertEquals(1, handed.size());
        assertSame(boom, handed.get(0));
    }

    @Test
    public void doublesGoOutAsWholeNumbersOnlyWhenTheyAreLongs() throws Exception {
        // RetrofitUtils keeps its Retrofit in a private field; reflection reads it from the
        // singleton so that the real request-body converter is the one tested.
        Field field = RetrofitUtils.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Converter<Double, okhttp3.RequestBody> json = ((Retrofit) field.get(RetrofitUtils.getInstance()))
                .requestBodyConverter(Double.class, new Annotation[0], new Annotation[0]);
        // Whole values within long range lose their fraction: 2.0 goes out as 2 and -3.0 as -3,
        // while 2.5 keeps its fraction. 1e19 is above Long.MAX_VALUE of about 9.22e18, so it stays
        // in double form as 1.0E19.
        double[] in = {2.0, -3.0, 2.5, 1e19};
        String[] out = {"2", "-3", "2.5", "1.0E19"};
        for (int i = 0; i < in.length; i++) {
            Buffer buffer = new Buffer();
            json.convert(in[i]).writeTo(buffer);
            assertEquals(out[i], buffer.readUtf8());
        }
    }

    private static String logLine() {
        // A random UUID makes the line unique, so a match cannot come from a line an earlier test
        // left in the same file.
        String line = "line " + UUID.randomUUID();
        LogUtils.log("Test", line);
        return line;
    }

    private static String todayLog() {
        return LogUtils.logDir(ExampleHost.host) + LogUtils.logName();
    }

    /**
     * Runs the host 100 ms at a time for at most 50 rounds, about 5 s. It returns the condition's
     * final value, so the caller's assertTrue fails when the condition never held.
     */
    private static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ExampleHost.run(100);
        }
        return done.getAsBoolean();
    }

    private static String read(String path) {
        // Any read failure, such as a file not yet created, yields "", so a polling condition
        // simply stays false.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
