/*
 * Robolectric tests drive the app's Terminals tab against a BroadcastServer started on the
 * loopback address before each test and stopped after it. Each test builds a Host, reaches
 * HomeActivity, lets simulated time pass with idle, and reads the expandable tree through tree()
 * as one string, so a whole screen is checked with a single assertEquals. The helpers filter() and
 * terminalsTab() reach the filter popup and the tab's fragment. Some tests restart the server with
 * changed data or stop it, to check how the tab handles an empty terminal list, a zone without a
 * name, and a server that does not answer.
 */
package com.branevia.ipbroadcastitc;

import android.app.Fragment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.activity.SearchZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.activity.ZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.fragment.ZhongduanFragment;
import com.branevia.ipbroadcastitc.presenter.TerminalPresenterImpl;
import com.branevia.ipbroadcastitc.service.MyDBService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import broadcastserver.BroadcastServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminalsTest {
    /**
     * A test may replace this with a server on other data, or set it to null once it has stopped
     * it itself; stopServer handles both cases.
     */
    private BroadcastServer server;

    @Before
    public void startServer() throws Exception {
        // With one argument, start reads the broadcastserver.data property or DEFAULT_DATA and
        // serves HTTP on port 80.
        server = BroadcastServer.start("127.0.0.1");
    }

    @After
    public void stopServer() throws Exception {
        // Null when a test has already stopped the server, as
        // pullToRefreshAndTheFailureViewWhenTheServerDoesNotAnswer does.
        if (server != null) {
            server.stop();
        }
        Host.end();
    }

    /** Each group as "name online/total: rows". */
    private static String tree(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View v = a.getGroupView(g, false, null, list);
            sb.append(((TextView) v.findViewById(R.id.zhongduan_parent_item_text)).getText()).append(' ')
                    .append(((TextView) v.findViewById(R.id.zhongduan_parent_item_number)).getText()).append(':');
            // A group with no children adds nothing here, which leaves a colon right before the
            // semicolon, as in "Hall 0/0:; ".
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                sb.append(' ').append(((TextView) a.getChildView(g, c, false, null, list)
                        .findViewById(R.id.zhongduan_child_item_number)).getText());
            }
            sb.append("; ");
        }
        return sb.toString();
    }

    private static void filter(HomeActivity home, int position) {
        // The first click shows the filter bar, and the second opens the choices as a popup, which
        // is then read back as the application's latest popup window.
        home.findViewById(R.id.zhongduan_search_filter).performClick();
        home.findViewById(R.id.ll_search).performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popupWindow);
        choices.performItemClick(null, position, position);
    }

    private static ZhongduanFragment terminalsTab(HomeActivity home) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof ZhongduanFragment) {
                return (ZhongduanFragment) f;
            }
        }
        // Failing with an AssertionError, rather than returning null, makes a missing tab fail the
        // test at this point instead of with a later NullPointerException.
        throw new AssertionError("no Terminals tab");
    }

    @Test
    public void terminalsGroupedByZoneWithOnlineCountsFilteredAndStoredForSearch() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        ExpandableListView list = home.findViewById(R.id.zhongduan_list);
        // A push may come before the zones; the next one, 3 s later, groups the terminals.
        for (int t = 0; t < 60 && !tree(list).startsWith("Hall"); t++) {
            host.idle(100);
        }
        // Six terminals in all, five counted as online; Classrooms holds the one that is not,
        // 192.0.2.15.
        assertEquals("Hall 2/2: 192.0.2.11 192.0.2.12; Classrooms 2/3: 192.0.2.13 192.0.2.14 192.0.2.15; "
                + "Ungrouped 1/1: 192.0.2.16; ", tree(list));
        // The tree may still come from the cache; the filter works on the live one that the next
        // push (every 3 s) builds.
        host.idle(3500);

        filter(home, 3);
        assertEquals("Hall 0/0:; Classrooms 1/1: 192.0.2.15; Ungrouped 0/0:; ", tree(list));
        filter(home, 1);
        assertEquals("Hall 2/2: 192.0.2.11 192.0.2.12; Classrooms 2/2: 192.0.2.13 192.0.2.14; Ungrouped 1/1: 192.0.2.16; ", tree(list));
        filter(home, 2);
        assertEquals("Hall 0/0:; Classrooms 0/0:; Ungrouped 0/0:; ", tree(list));
        // The choices dim the screen; a touch outside them closes them and the screen is bright
        // again.
        home.findViewById(R.id.ll_search).performClick();
        // The check uses a delta of 0, so the alpha must be exactly 0.7 while the choices are
        // open.
        assertEquals(0.7f, home.getWindow().getAttributes().alpha, 0f);
        long now = SystemClock.uptimeMillis();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView()
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -10, -10, 0));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0f);
        // Cancels the last filter, position 2, which had emptied every group.
        home.findViewById(R.id.zhongduan_search_filter_class).performClick();

        // The host runs the services the tab started, one a push (the first push may come before
        // the zones); the search screens read what they stored.
        assertEquals(MyDBService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        Host.runServices();
        // Three terminal names contain "Room"; the search test finds the same three.
        assertEquals(3, new TerminalPresenterImpl().getTerminal("Room").size());
        // Only two groups are stored, though the tree shows three including Ungrouped.
        assertEquals(2, new TerminalPresenterImpl().getTerminalGroup().size());

        // Cancelling a filter shows the whole tree again, and a tap opens the terminal tapped.
        filter(home, 3);
        home.findViewById(R.id.zhongduan_search_filter_class).performClick();
        assertEquals("Hall 2/2: 192.0.2.11 192.0.2.12; Classrooms 2/3: 192.0.2.13 192.0.2.14 192.0.2.15; "
                + "Ungrouped 1/1: 192.0.2.16; ", tree(list));
        GuangboshiTest.tap(list, "192.0.2.15");
        // waitFor gives the info screen up to 1000 ms to open after the tap.
        ZhongduanInfoActivity info = host.waitFor(ZhongduanInfoActivity.class, 1000);
        assertEquals("192.0.2.15", ((TextView) info.findViewById(R.id.zhongduan_info_service_id)).getText().toString());
    }

    @Test
    public void aServerWithNoTerminalsYetThenAZoneWithNoName() throws Exception {
        // No terminal yet: the failure view shows, and a filter chosen and cancelled leaves it.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(BroadcastServer.DEFAULT_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray terminals = data.getAsJsonArray("terminals");
        data.add("terminals", new JsonArray());
        // The old server must be stopped before the new one can bind the same ZeroMQ, UDP and HTTP
        // ports.
        server.stop();
        server = BroadcastServer.start("127.0.0.1", write(data), 80);
        Host host = new Host();
        HomeActivity home = host.toHome();
        // 1.5 s gives the tab time to load and find that there are no terminals.
        host.idle(1500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_connect_fail).getVisibility());
        filter(home, 1);
        home.findViewById(R.id.zhongduan_search_filter_class).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_connect_fail).getVisibility());

        // The terminals come, with a zone that has no name: it is left out, its terminals are
        // ungrouped, and each other zone keeps its own terminals.
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.setting_sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        // Signing out goes through the settings tab and the confirm dialog; the login screen then
        // has up to 3 s to appear.
        LoginActivity login = host.waitFor(LoginActivity.class, 3000);
        // The old session's push thread ends with the next push it gets; the next server must
        // not feed it.
        host.waitForUnsubscribed();
        data.add("terminals", terminals);
        // Only the first zone in the data loses its name; the expected tree below shows that this
        // was Hall's zone.
        data.getAsJsonArray("zones").get(0).getAsJsonObject().addProperty("js_name", "");
        server.stop();
        server = BroadcastServer.start("127.0.0.1", write(data), 80);
        Host.signIn(login, "admin", "123456", "127.0.0.1");
        // A fresh sign-in, through to the home screen, is given up to 8 s.
        home = host.waitFor(HomeActivity.class, 8000);
        ExpandableListView list = home.findViewById(R.id.zhongduan_list);
        for (int t = 0; t < 60 && !tree(list).startsWith("Classrooms"); t++) {
            host.idle(100);
        }
        assertEquals("Classrooms 2/3: 192.0.2.13 192.0.2.14 192.0.2.15; Ungrouped 3/3: 192.0.2.11 192.0.2.12 192.0.2.16; ", tree(list));
    }

    private static String write(JsonObject data) throws Exception {
        // Each call writes a new temp file that is removed when the JVM exits; the path it returns
        // is what start reads.
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void pullToRefreshAndTheFailureViewWhenTheServerDoesNotAnswer() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        // 2 s lets the first load finish before the refresh is triggered.
        host.idle(2000);
        SwipeRefreshLayout refresh = home.findViewById(R.id.zhongduan_swipe_refresh);
        // The test calls the fragment's refresh callback directly instead of simulating a swipe
        // gesture.
        terminalsTab(home).onRefresh();
        host.idle(1000);
        // Within 1 s the refresh must have ended and the list must still be shown.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.zhongduan_list).getVisibility());

        server.stop();
        // Setting the field to null keeps stopServer from stopping this server a second time.
        server = null;
        terminalsTab(home).onRefresh();
        // The test allows 6 s for the refresh to fail and the toast to appear.
        host.idle(6000);
        assertEquals(home.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_connect_fail).getVisibility());
        // On failure, the list is hidden rather than left showing the old tree.
        assertEquals(View.GONE, home.findViewById(R.id.zhongduan_list).getVisibility());
    }

    @Test
    public void searchFindsATerminalAndOpensIt() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        host.idle(2000);
        home.findViewById(R.id.zhongduan_search_et).performClick();
        SearchZhongduanInfoActivity search = host.waitFor(SearchZhongduanInfoActivity.class, 1000);
        ((EditText) search.findViewById(R.id.zhongduan_search_et)).setText("Room");
        // 200 ms lets the typed text filter the rows before the row count is read.
        host.idle(200);
        RecyclerView rows = search.findViewById(R.id.rlv_search);
        // Room 101 annex is listed too, though its name holds Room 101's.
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.getChildAt(2).findViewById(R.id.ll_like_search_item).performClick();
        // The third row gives the "not online" toast instead of opening a screen.
        assertEquals(search.getString(R.string.zhongduan_no_online_show), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).findViewById(R.id.ll_like_search_item).performClick();
        ZhongduanInfoActivity info = host.waitFor(ZhongduanInfoActivity.class, 1000);
        assertEquals("192.0.2.13", ((TextView) info.findViewById(R.id.zhongduan_info_service_id)).getText().toString());
        // The info screen shows the terminal's address and the volume value from the server's
        // data.
        assertEquals("50", ((TextView) info.findViewById(R.id.zhongduan_info_music_default_vol)).getText().toString());
    }
}
