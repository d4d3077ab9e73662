package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.view.View;

import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void firstStartShowsTheGuideThenLoginAndLaterStartsGoStraightToLogin() throws Exception {
        Host host = new Host();
        Activity splash = host.launch();
        assertTrue(splash instanceof StartUpActivity);
        host.idle(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.allView_welcome).getVisibility());
        splash.findViewById(R.id.skip_text).performClick();
        host.waitFor(LoginActivity.class, 1000);

        host.launch();
        host.waitFor(LoginActivity.class, 3000);
    }
}
