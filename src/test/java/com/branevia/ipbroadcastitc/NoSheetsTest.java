/*
 * Signs in as a user who owns no song sheets, opens the Broadcast studio tab, and checks that the
 * empty view shows with no refresh running. It then calls the fragment's refresh listener
 * directly, as a pull would. The spinner must start, stop once the reload answers, and leave the
 * empty view in place.
 */
package com.branevia.ipbroadcastitc;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Broadcast studio tab of a user with no song sheets, and its pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class NoSheetsTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void noSheetsShowTheNoContentViewAndAPullReloads() throws Exception {
        Host host = new Host();
        Host.signIn(host.toLogin(), "teacher", "111111", "127.0.0.1");
        HomeActivity home = host.waitFor(HomeActivity.class, 8000);
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        // Gives the tab time to load its sheet list before the empty view is checked.
        host.idle(1500);
        SwipeRefreshLayout refresh = home.findViewById(R.id.music_list_gequ_list_swipe_refresh);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_music_content).getVisibility());
        assertFalse(refresh.isRefreshing());

        // Only a BoyinFragment gets the call. If none is attached, nothing refreshes and the next
        // assertion fails.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof BoyinFragment) {
                ((BoyinFragment) f).onRefresh();   // the pull's listener
            }
        }
        assertTrue(refresh.isRefreshing());
        // Two seconds lets the reload's request answer and the fragment clear the spinner.
        host.idle(2000);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_music_content).getVisibility());
    }
}
