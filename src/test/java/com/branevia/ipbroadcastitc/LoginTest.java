package com.branevia.ipbroadcastitc;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.cache.AppDataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import broadcastserver.BroadcastServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BroadcastServer server;

    @Before
    public void startServer() throws Exception {
        server = BroadcastServer.start("127.0.0.1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logInOpensHomeAndKeepsTokenAccountAndServer() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        assertFalse(AppDataCache.getInstance().getString("loginToken").isEmpty());
        assertEquals("admin", AppDataCache.getInstance().getString("login_account"));
        assertTrue(AppDataCache.getInstance().getList("saveServiceIP").contains("127.0.0.1"));
        host.idle(4000);
        assertTrue(server.heartbeatCount() > 0);
    }
}
