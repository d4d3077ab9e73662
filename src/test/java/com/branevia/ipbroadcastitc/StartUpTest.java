/*
 * Checks the app's start-up path: a splash screen, a three-page guide, and then the login screen.
 * The first test skips the guide and then launches again, and that second launch must reach login
 * without any guide taps. The second test pages through the guide. It checks that the dots swap
 * pictures, that the open button is hidden on page 1, and that on the last page the dots and skip
 * link hide and the open button leads to login.
 */
package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void firstStartShowsTheGuideThenLoginAndLaterStartsGoStraightToLogin() throws Exception {
        Host host = new Host();
        Activity splash = host.launch();
        assertTrue(splash instanceof StartUpActivity);
        // The guide shows after a delay, and 1500 ms covers it in both tests.
        host.idle(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.allView_welcome).getVisibility());
        splash.findViewById(R.id.skip_text).performClick();
        host.waitFor(LoginActivity.class, 1000);

        // A second launch in the same test must reach login on its own.
        host.launch();
        host.waitFor(LoginActivity.class, 3000);
    }

    @Test
    public void theGuidePagesMoveTheDotsAndTheLastOneOpensLogin() throws Exception {
        Host host = new Host();
        Activity splash = host.launch();
        host.idle(1500);
        ViewPager pages = splash.findViewById(R.id.startup_viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        host.idle(100);
        // On page 1, the second dot takes the weixuan_startup picture and the first dot the
        // weixuan_startup_itc one.
        assertEquals(R.drawable.weixuan_startup, shadowOf(((ImageView) splash.findViewById(R.id.dot_02)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.weixuan_startup_itc, shadowOf(((ImageView) splash.findViewById(R.id.dot_01)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_open).getVisibility());
        pages.setCurrentItem(2);
        host.idle(100);
        // On the last page the dots and the skip link are hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.layout_dots).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.skip_text).getVisibility());
        splash.findViewById(R.id.btn_open).performClick();
        host.waitFor(LoginActivity.class, 1000);
    }
}
