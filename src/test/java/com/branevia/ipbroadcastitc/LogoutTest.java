/*
 * Logs in, opens the settings tab and signs out through the confirm dialog, then checks that
 * LoginActivity returns with the show54 toast, that the subscription ends and that heartbeats
 * stop.
 */
package com.branevia.ipbroadcastitc;

import android.app.Dialog;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logging out: the dialog, the login screen, and no more heartbeats or pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void logOutAsksThenShowsLoginAndStopsHeartbeatsAndPushes() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        // One second after reaching home the app must already be subscribed.
        host.idle(1000);
        assertTrue(Host.subscribed());
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.setting_sign_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog must show the show55 text before its ok is tapped.
        assertEquals(home.getString(R.string.show55), ((TextView) dialog.findViewById(R.id.custom_show_dialog_content)).getText().toString());
        dialog.findViewById(R.id.custom_show_dialog_ok).performClick();
        LoginActivity login = host.waitFor(LoginActivity.class, 3000);
        assertEquals(login.getString(R.string.show54), ShadowToast.getTextOfLatestToast());

        host.waitForUnsubscribed();
        assertFalse(Host.subscribed());
        // The count taken once unsubscribed must not grow over the next four seconds, so no
        // heartbeat is sent after logout.
        int heartbeats = server.get().heartbeatCount();
        host.idle(4000);
        assertEquals(heartbeats, server.get().heartbeatCount());
    }
}
