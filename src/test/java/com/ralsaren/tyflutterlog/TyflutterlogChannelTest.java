/*
 * Exercises the tyflutterlog channel through ExampleHost, booted before and closed after each
 * test. init sets the channel and traceId that later log records carry. saveLog caches a record,
 * which is later uploaded to the stub API server and then removed from the cache.
 */
package com.ralsaren.tyflutterlog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import host.ExampleHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TyflutterlogChannelTest {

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
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, ExampleHost.call("tyflutterlog", "getPlatformVersion", null));
    }

    @Test
    public void initReplies() {
        assertNull(ExampleHost.call("tyflutterlog", "init", "{\"channel\":\"app\",\"traceId\":\"t1\",\"env\":3}"));
    }

    @Test
    public void uploadLogReplies() {
        assertNull(ExampleHost.call("tyflutterlog", "uploadLog", null));
    }

    @Test
    public void saveLogCachesAndUploadsOnce() {
        // A random id keeps this test's messages, channel and trace apart from any record already
        // in the stub server or the cache.
        String id = UUID.randomUUID().toString();
        ExampleHost.call("tyflutterlog", "init", "{\"channel\":\"ch-" + id + "\",\"traceId\":\"tr-" + id + "\",\"env\":3}");
        assertNull(ExampleHost.call("tyflutterlog", "saveLog", "{\"message\":\"first " + id + "\",\"spanId\":\"s1\",\"level\":300}"));
        JsonObject got = null;
        // Polls up to 50 times, running the host 100 ms each round, so the upload has about 5 s to
        // reach the stub server.
        for (int i = 0; i < 50 && got == null; i++) {
            ExampleHost.run(100);
            got = StubServers.api().traceLogs().stream()
                    .filter(r -> ("first " + id).equals(r.get("message").getAsString())).findFirst().orElse(null);
        }
        assertNotNull(got);
        // traceId and channel come from the init call; level 300 comes from the saveLog arguments.
        assertEquals("tr-" + id, got.get("traceId").getAsString());
        assertEquals("ch-" + id, got.get("channel").getAsString());
        assertEquals(300, got.get("level").getAsInt());
        // Waits up to another 5 s for the uploaded record to leave the cache.
        for (int i = 0; i < 50 && cached("first " + id); i++) {
            ExampleHost.run(100);
        }
        assertFalse(cached("first " + id));
        ExampleHost.call("tyflutterlog", "saveLog", "{\"message\":\"second " + id + "\"}");
        // The second record, saved with only a message, gets 1.5 s: it must still be cached and
        // absent from every record the server received.
        ExampleHost.run(1500);
        assertTrue(cached("second " + id));
        assertTrue(StubServers.api().traceLogs().stream().noneMatch(r -> r.toString().contains("second " + id)));
    }

    /**
     * True when any cached log line contains the message as a substring.
     */
    private static boolean cached(String message) {
        return CacheUtils.getInstance().readLogs().stream().anyMatch(l -> l.contains(message));
    }
}
