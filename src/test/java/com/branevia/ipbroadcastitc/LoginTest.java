/*
 * Drives the login screen under Robolectric against the rule's server at 127.0.0.1. A good login
 * must reach HomeActivity, keep the token, account and address in AppDataCache and start
 * heartbeats. Each bad form input, a wrong password, an address that never answers and lost
 * connectivity must each show their own toast. A remembered address must refill the field, be
 * pickable from the drop-down and be deletable. Each test builds a fresh Host and waits with idle
 * or waitFor before it checks toasts, views or the server's counts.
 */
package com.branevia.ipbroadcastitc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.cache.AppDataCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each test gets its own server from this rule; server.get() exposes the heartbeat count
     * checked below.
     */
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void logInOpensHomeAndKeepsTokenAccountAndServer() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        // After toHome the cache must hold a non-empty loginToken, the account typed in, and the
        // address inside the saveServiceIP list.
        assertFalse(AppDataCache.getInstance().getString("loginToken").isEmpty());
        assertEquals("admin", AppDataCache.getInstance().getString("login_account"));
        assertTrue(AppDataCache.getInstance().getList("saveServiceIP").contains("127.0.0.1"));
        // At least one heartbeat must reach the server within these four seconds.
        host.idle(4000);
        assertTrue(server.get().heartbeatCount() > 0);
    }

    /**
     * Submits the form and compares the latest toast with the resource's text; it idles nothing,
     * so it suits checks the form makes before any request.
     */
    private static void expectToast(LoginActivity login, int text, String account, String password, String server) {
        Host.signIn(login, account, password, server);
        assertEquals(login.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormsChecksAWrongPasswordAndNoReplyEachShowTheirToast() throws Exception {
        Host host = new Host();
        LoginActivity login = host.toLogin();
        expectToast(login, R.string.input_password, "admin", "", "127.0.0.1");
        expectToast(login, R.string.input_account, "", "123456", "127.0.0.1");
        expectToast(login, R.string.input_ips, "admin", "123456", "");
        // An octet of 256 is outside 0 to 255, so this address fails the address check rather than
        // the empty check above it.
        expectToast(login, R.string.input_ok_ip, "admin", "123456", "127.0.0.256");
        // A well-formed login with the wrong password; one second later the server's refusal must
        // have produced password_or_account_miss.
        Host.signIn(login, "admin", "654321", "127.0.0.1");
        host.idle(1000);
        assertEquals(login.getString(R.string.password_or_account_miss), ShadowToast.getTextOfLatestToast());
        // Nothing answers at 127.0.0.2.
        Host.signIn(login, "admin", "123456", "127.0.0.2");
        host.idle(6000);
        assertEquals(login.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The request that timed out closed its socket: its thread has ended.
        for (int t = 0; t < 2000 && requestWaiting(); t += 100) {
            host.idle(100);
        }
        assertFalse(requestWaiting());

        // The connectivity receiver the screen registered keeps the flag the form checks.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // A DISCONNECTED Wi-Fi NetworkInfo travels as the broadcast's extra; idle(0) runs the
        // receiver before a valid form is sent, which must then give no_connect.
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, none));
        host.idle(0);
        expectToast(login, R.string.no_connect, "admin", "123456", "127.0.0.1");
    }

    /** Whether a request's thread (ReqAsyncReqUtil's worker) is still waiting for its reply. */
    private static boolean requestWaiting() {
        // Scans every live thread in the JVM and matches the worker by the end of its class name.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().endsWith("ReqAsyncReqUtil$reqThread")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rememberedAddressesFillTheFieldAndCanBeDeleted() throws Exception {
        Host host = new Host();
        host.toHome();
        // Launching again after a login must bring back LoginActivity, within 3000 ms, with the
        // remembered address already filled in.
        host.launch();
        LoginActivity login = host.waitFor(LoginActivity.class, 3000);
        EditText address = login.findViewById(R.id.login_service_list);
        assertEquals("127.0.0.1", address.getText().toString());
        login.findViewById(R.id.login_ip_del_image).performClick();
        assertEquals("", address.getText().toString());

        login.findViewById(R.id.login_service_list_select).performClick();
        // The drop-down is the latest popup window; its content view is the saved-address list,
        // which holds the one address logged in with.
        ListView saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, saved.getAdapter().getCount());
        saved.performItemClick(null, 0, 0);
        assertEquals("127.0.0.1", address.getText().toString());

        login.findViewById(R.id.login_service_list_select).performClick();
        saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Builds row 0's view from the adapter and taps its delete, which must empty saveServiceIP
        // in the cache.
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.login_popu_list_item_delete).performClick();
        assertTrue(AppDataCache.getInstance().getList("saveServiceIP").isEmpty());
        login.findViewById(R.id.login_service_list_select).performClick();
        login.findViewById(R.id.login_service_list_select).performClick();
        assertEquals(login.getString(R.string.input_ips2), ShadowToast.getTextOfLatestToast());
    }
}
