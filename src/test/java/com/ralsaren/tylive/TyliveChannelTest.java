package com.ralsaren.tylive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.ExampleHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TyliveChannelTest {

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
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, ExampleHost.call("tylive", "getPlatformVersion", null));
    }

    @Test
    public void openLiveOpensTheRoomAndRegisters() throws Exception {
        ExampleHost.call("tylive", "openLive", OPEN_LIVE);
        ExampleHost.run(1500);
        assertTrue(ExampleHost.screens.get(ExampleHost.screens.size() - 1) instanceof LiveActivity);
        assertNotNull(StubServers.classRoom().await(15, 5000));
        assertTrue(ExampleHost.screen().contains("chat_container"));
    }
}
