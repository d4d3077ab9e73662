package com.branevia.ipbroadcastitc;

import android.app.Activity;

import com.branevia.ipbroadcastitc.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host does (mvn test -Dtest=AppLauncher): the Application and the
 * manifest's launcher activity, twice, so that the first start shows the guide and the second
 * goes on to login; each screen it reaches is written to target/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        Activity splash = host.launch();
        host.idle(100);
        Host.screenshot(splash, "1-splash");
        host.idle(1400);
        Host.screenshot(host.follow(), "2-guide");
        System.out.println("Reached: " + splash.getClass().getSimpleName() + " (splash, guide)");
        host.launch();
        Activity login = host.waitFor(LoginActivity.class, 3000);
        Host.screenshot(login, "3-login");
        System.out.println("Reached: " + login.getClass().getSimpleName());
    }
}
