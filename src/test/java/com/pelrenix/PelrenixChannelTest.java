/*
 * Drives the pelrenix plugin channel through ExampleHost, which boot() starts before each test and
 * close() shuts after it. Each test checks the channel's direct reply to a method name, then what
 * that call did to the Polyv SDK client or to the screen stack.
 */
package com.pelrenix;

import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient;
import com.easefun.polyv.cloudclassdemo.login.PolyvCloudClassLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ExampleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PelrenixChannelTest {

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
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, ExampleHost.call("pelrenix", "getPlatformVersion", null));
        // A method name the channel does not handle comes back as the string "notImplemented", not
        // as an error.
        assertEquals("notImplemented", ExampleHost.call("pelrenix", "noSuchMethod", null));
    }

    @Test
    public void initClientInitialisesThePlayerSdk() {
        // HttpDns is switched on first, so the later assertFalse shows that initClient itself
        // turns it off.
        PolyvLiveSDKClient.getInstance().enableHttpDns(true);
        assertEquals(null, ExampleHost.call("pelrenix", "initClient", null));
        assertSame(RuntimeEnvironment.getApplication(), PolyvLiveSDKClient.getInstance().getApplication());
        assertFalse(PolyvLiveSDKClient.getInstance().isHttpDnsEnabled());
    }

    @Test
    public void openLoginOpensTheLoginScreen() {
        assertEquals(null, ExampleHost.call("pelrenix", "openLogin", null));
        // The login screen opens asynchronously, so the host runs 300 ms before the newest entry
        // in screens is checked.
        ExampleHost.run(300);
        assertTrue(ExampleHost.screens.get(ExampleHost.screens.size() - 1) instanceof PolyvCloudClassLoginActivity);
        assertTrue(ExampleHost.screen().contains("\"login\""));
    }
}
