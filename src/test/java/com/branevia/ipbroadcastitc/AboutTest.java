package com.branevia.ipbroadcastitc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.AboutActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import broadcastserver.BroadcastServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About: the app's version and the logo of the server's theme, then the usage page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private BroadcastServer server;

    @Before
    public void startServer() throws Exception {
        // The data is read as UTF-8 text so the theme can be swapped by string replacement; the
        // replace only matches the exact text "theme": "0" with that spacing, and otherwise the
        // copy is written unchanged.
        String data = new String(Files.readAllBytes(Paths.get(BroadcastServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        // deleteOnExit removes the temp file when the JVM exits, not after each test.
        File themed = File.createTempFile("server-theme5", ".json");
        themed.deleteOnExit();
        Files.write(themed.toPath(), data.replace("\"theme\": \"0\"", "\"theme\": \"5\"").getBytes(StandardCharsets.UTF_8));
        server = BroadcastServer.start("127.0.0.1", themed.getPath(), 80);
    }

    @After
    public void stopServer() {
        // Running in @After stops the server even when the test fails, so the next test can bind
        // port 80 again.
        server.stop();
    }

    @Test
    public void aboutShowsTheVersionAndTheThemesLogoThenTheUsagePage() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.setting_about).performClick();
        AboutActivity about = host.waitFor(AboutActivity.class, 1000);
        // The expected version is the app_name string followed by " V1.0".
        assertEquals(about.getString(R.string.app_name) + " V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Compares the resource the drawable was created from, not pixels; icon_itc is the logo
        // the test expects for theme 5.
        assertEquals(R.drawable.icon_itc, shadowOf(((ImageView) about.findViewById(R.id.riv_about_img)).getDrawable()).getCreatedFromResId());

        about.findViewById(R.id.tv_instruct).performClick();
        // Opening the usage page starts a second AboutActivity instead of changing the first in
        // place, which assertNotSame checks.
        AboutActivity usage = host.waitFor(AboutActivity.class, 1000);
        assertNotSame(about, usage);
        assertEquals(View.VISIBLE, usage.findViewById(R.id.ll_about_instruct).getVisibility());
        assertEquals(View.GONE, usage.findViewById(R.id.ll_about).getVisibility());
        assertEquals(usage.getString(R.string.about_instruct), ((TextView) usage.findViewById(R.id.tv_common_title)).getText().toString());
        usage.findViewById(R.id.tv_common_back_has_img).performClick();
        // The back button in the common title bar finishes the usage activity.
        assertTrue(usage.isFinishing());
    }
}
