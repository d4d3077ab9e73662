package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.CommonZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.activity.SearchZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.activity.ZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Broadcast tab's live broadcast room (GuangboshiFragment) with its terminal selector. */
@RunWith(RobolectricTestRunner.class)
public class GuangboshiTest {
    /**
     * The server keys this phone's task and its sound packets by this address and port; the
     * address matches the Wi-Fi address that Host sets.
     */
    private static final String KEY = "127.0.0.1:5120";
    /**
     * A fresh server for each test; after the test, Host.end closes the screens it opened.
     */
    @Rule
    public final Host.StandIn server = new Host.StandIn();
    private Host host;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Each test starts on the Broadcast tab with the microphone allowed and with the zones
        // cached, which Host.toBroadcastTab waits for.
        home = host.toBroadcastTab();
    }

    @Test
    public void broadcastToChosenTerminalsChangeItsVolumeAndTerminalsThenStop() throws Exception {
        // choose opens the selector, taps both rows and confirms; the count text is the selected
        // label followed by the number.
        choose("192.0.2.11", "192.0.2.12");
        assertEquals(home.getString(R.string.selected) + 2, text(R.id.guangbo_state_brodcast_num));
        home.findViewById(R.id.guangbo_state_brodcast_button).performClick();
        // The fake microphone hands over sound as fast as it plays, so more than 50 packets after
        // 2.5 s shows that sound reaches the server.
        host.idle(2500);
        assertEquals(Arrays.asList("192.0.2.11", "192.0.2.12"), task().get("endpoints"));
        assertEquals(home.getString(R.string.end_broadcast), text(R.id.guangbo_state_brodcast_button));
        assertTrue(server.get().packetCount(KEY) > 50);

        SeekBar volume = home.findViewById(R.id.sb_broadcast_include_task_voice);
        volume.setProgress(70);
        // The listener's stop-tracking call is made by hand, as lifting a finger would, before the
        // volume is checked at the server and on screen.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        host.idle(500);
        assertEquals(70, task().get("volume"));
        assertEquals("70", text(R.id.text_broadcast_include_task_voice));

        choose("192.0.2.13");
        assertEquals(home.getString(R.string.show30), ShadowToast.getTextOfLatestToast());
        choose("192.0.2.11");
        assertEquals(Arrays.asList("192.0.2.12", "192.0.2.13"), task().get("endpoints"));

        // A terminal's own Broadcast button adds it to the running broadcast.
        broadcastFromTerminal("192.0.2.14");
        assertEquals(Arrays.asList("192.0.2.12", "192.0.2.13", "192.0.2.14"), task().get("endpoints"));
        assertEquals(home.getString(R.string.selected) + 3, text(R.id.guangbo_state_brodcast_num));

        // Changing the online flag on the server raises a toast on Home with the address in front;
        // each idle lets the push arrive.
        server.get().setOnline("192.0.2.12", false);
        host.idle(1000);
        assertEquals("192.0.2.12" + home.getString(R.string.zhongduan_off_online), ShadowToast.getTextOfLatestToast());
        server.get().setOnline("192.0.2.12", true);
        host.idle(1000);
        assertEquals("192.0.2.12" + home.getString(R.string.zhongduan_on_online), ShadowToast.getTextOfLatestToast());

        // A second press of the same button ends the broadcast: the server has no task left and
        // the label goes back.
        home.findViewById(R.id.guangbo_state_brodcast_button).performClick();
        host.idle(1000);
        assertNull(task());
        assertEquals(home.getString(R.string.start_broadcast), text(R.id.guangbo_state_brodcast_button));
    }

    @Test
    public void selectorRulesDuringABroadcastAndARefusedAddition() throws Exception {
        // A ticked terminal that goes offline while the selector is open moves to the end of its
        // zone and keeps its tick; the terminal that takes its row can still be ticked.
        CommonZhongduanSelectActivity selector = openSelector();
        ExpandableListView list = selector.findViewById(R.id.elv_create_zhongduan_list);
        tap(list, "192.0.2.11");
        server.get().setOnline("192.0.2.11", false);
        // waitForOnline polls the adapter until the pushed flag shows up, since the push arrives
        // on the server's own timing.
        waitForOnline(list, "192.0.2.11", 0);
        tap(list, "192.0.2.12");
        assertEquals(home.getString(R.string.sure) + "(2)", text(selector, R.id.tv_zhongduan_select_num));
        server.get().setOnline("192.0.2.11", true);
        waitForOnline(list, "192.0.2.11", 1);
        // Cancels the selector, and follow closes it.
        selector.findViewById(R.id.tv_zhongduan_select_cancel).performClick();
        host.follow();

        // Nothing chosen: the start button does nothing.
        home.findViewById(R.id.guangbo_state_brodcast_button).performClick();
        host.idle(500);
        // No task exists on the server for any key.
        assertTrue(server.get().taskKeys().isEmpty());

        // The selector's search ticks a terminal by its name.
        selector = openSelector();
        selector.findViewById(R.id.rl_search).performClick();
        SearchZhongduanInfoActivity search = host.waitFor(SearchZhongduanInfoActivity.class, 3000);
        ((EditText) search.findViewById(R.id.zhongduan_search_et)).setText("Hall speaker 1");
        host.idle(300);
        ((RecyclerView) search.findViewById(R.id.rlv_search)).getChildAt(0).findViewById(R.id.ll_like_search_item).performClick();
        search.findViewById(R.id.sign_in_button).performClick();
        // returnResult also asserts that the search screen finished after its button was pressed.
        returnResult(selector, search);
        assertEquals(home.getString(R.string.sure) + "(1)", text(selector, R.id.tv_zhongduan_select_num));
        // Typed key by key and added with no row tapped, the search keeps the choice as it was.
        selector.findViewById(R.id.rl_search).performClick();
        search = host.waitFor(SearchZhongduanInfoActivity.class, 3000);
        // Appending one character at a time raises one text change per key, unlike setText.
        for (char key : "Hall".toCharArray()) {
            ((EditText) search.findViewById(R.id.zhongduan_search_et)).append(String.valueOf(key));
        }
        host.idle(300);
        search.findViewById(R.id.sign_in_button).performClick();
        returnResult(selector, search);
        assertEquals(home.getString(R.string.sure) + "(1)", text(selector, R.id.tv_zhongduan_select_num));
        // Confirms the single terminal ticked through search and hands the choice to Home before
        // starting.
        selector.findViewById(R.id.tv_zhongduan_select_num).performClick();
        returnResult(home, selector);
        home.findViewById(R.id.guangbo_state_brodcast_button).performClick();
        host.idle(3500);   // until a task push lists this phone's broadcast

        selector = openSelector();
        list = selector.findViewById(R.id.elv_create_zhongduan_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Ticking a whole zone through its group checkbox is refused while a broadcast runs; the
        // group row is built from the adapter and its checkbox is clicked directly.
        adapter.getGroupView(0, true, null, list).findViewById(R.id.ll_create_zhongduan_parent_item_cb).performClick();
        assertEquals(home.getString(R.string.broadcasting_no_all_select), ShadowToast.getTextOfLatestToast());
        // Taps one terminal that is already broadcasting and another that is not; the toast read
        // next is the latest one after both taps.
        tap(list, "192.0.2.11");
        tap(list, "192.0.2.12");
        assertEquals(home.getString(R.string.show25), ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.tv_zhongduan_select_num).performClick();
        // Confirming is refused too, so the selector is cancelled.
        assertEquals(home.getString(R.string.show26), ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.tv_zhongduan_select_cancel).performClick();
        host.follow();

        // The server refuses a terminal that is already in the broadcast; the count goes back.
        broadcastFromTerminal("192.0.2.11");
        assertEquals(home.getString(R.string.show29), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.selected) + 1, text(R.id.guangbo_state_brodcast_num));
        assertEquals(Arrays.asList("192.0.2.11"), task().get("endpoints"));

        // Two terminals ticked at once in the selector's search both join the broadcast.
        home.findViewById(R.id.home_tab_tv_guangbo).performClick();
        host.idle(300);
        selector = openSelector();
        selector.findViewById(R.id.rl_search).performClick();
        search = host.waitFor(SearchZhongduanInfoActivity.class, 3000);
        ((EditText) search.findViewById(R.id.zhongduan_search_et)).setText("Room");
        host.idle(300);
        RecyclerView rows = search.findViewById(R.id.rlv_search);
        rows.getChildAt(0).findViewById(R.id.ll_like_search_item).performClick();
        rows.getChildAt(1).findViewById(R.id.ll_like_search_item).performClick();
        search.findViewById(R.id.sign_in_button).performClick();
        returnResult(selector, search);
        selector.findViewById(R.id.tv_zhongduan_select_num).performClick();
        returnResult(home, selector);
        host.idle(1500);
        assertEquals(Arrays.asList("192.0.2.11", "192.0.2.13", "192.0.2.14"), task().get("endpoints"));
        assertEquals(home.getString(R.string.selected) + 3, text(R.id.guangbo_state_brodcast_num));

        // Logging out ends the phone's part: no more sound goes to the server.
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        // Logging out goes through Settings and its confirm dialog back to LoginActivity.
        home.findViewById(R.id.setting_sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        host.waitFor(LoginActivity.class, 3000);
        host.idle(500);
        // Counts the packets once the logout has settled, then checks that none arrive during the
        // next second.
        int packets = server.get().packetCount(KEY);
        host.idle(1000);
        assertEquals(packets, server.get().packetCount(KEY));
    }

    private Map<String, Object> task() {
        // Null when the server has no task under this phone's key, which the stop checks depend
        // on.
        return server.get().taskInfo(KEY);
    }

    private String text(int id) {
        return text(home, id);
    }

    /**
     * Static and taking the activity, so it can read views of the selector as well as of Home.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CommonZhongduanSelectActivity openSelector() {
        // The selected-count text opens the selector; waitFor brings the started activity to the
        // front.
        home.findViewById(R.id.guangbo_state_brodcast_num).performClick();
        return host.waitFor(CommonZhongduanSelectActivity.class, 3000);
    }

    /** Opens the selector, taps each address (ticking or unticking it) and confirms. */
    private void choose(String... addresses) {
        CommonZhongduanSelectActivity selector = openSelector();
        ExpandableListView list = selector.findViewById(R.id.elv_create_zhongduan_list);
        for (String address : addresses) {
            tap(list, address);
        }
        selector.findViewById(R.id.tv_zhongduan_select_num).performClick();
        returnResult(home, selector);
        // The 1 s idle after the result comes back lets Home send the choice to the server.
        host.idle(1000);
    }

    /** Taps the terminal's row in an expandable terminal list, as a finger would. */
    static void tap(ExpandableListView list, String address) {
        // Searches every group, expanded or not, by the address in the adapter's model, and throws
        // when the address is absent.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (address.equals(((AllZoomPortListModel) adapter.getChild(g, c)).getJs_endpoint_address())) {
                    // Expands the group first so that the child has a position in the flattened
                    // list.
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // Builds the row through the adapter, with isLastChild true only for the
                    // group's last child, then clicks it with the flat position and the child's
                    // id, as a touch would.
                    View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
                    list.performItemClick(row, flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError(address + " is not listed");
    }

    /** Idles until the list shows the terminal's online flag from the server's push. */
    private void waitForOnline(ExpandableListView list, String address, int online) {
        // Polls for up to 5 s in 100 ms steps and fetches the adapter again on each pass.
        for (int t = 0; t < 5000; t += 100) {
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    AllZoomPortListModel terminal = (AllZoomPortListModel) adapter.getChild(g, c);
                    // A match needs both the address and the given flag value, 1 or 0 as the
                    // callers pass it.
                    if (address.equals(terminal.getJs_endpoint_address()) && terminal.getJs_endpoint_online() == online) {
                        return;
                    }
                }
            }
            host.idle(100);
        }
        throw new AssertionError(address + " was not pushed with online " + online);
    }

    /** The finished activity's result goes back to the one that asked for it. */
    private void returnResult(Activity caller, Activity finished) {
        // Fails right here when a click did not close the screen, instead of at a later check.
        assertTrue(finished.isFinishing());
        Host.returnResult(caller, finished);
        // follow destroys the finished activity and returns its caller to the front.
        host.follow();
    }

    /** Terminals tab, the terminal's page, its Broadcast button. */
    private void broadcastFromTerminal(String address) {
        // Opens the Terminals tab and taps the address in its tree, which opens the info page
        // whose Broadcast button is pressed next.
        home.findViewById(R.id.home_tab_tv_zhongduan).performClick();
        host.idle(300);
        tap(home.findViewById(R.id.zhongduan_list), address);
        ZhongduanInfoActivity info = host.waitFor(ZhongduanInfoActivity.class, 3000);
        info.findViewById(R.id.zhongduan_info_music_bottom_broadcast).performClick();
        returnResult(home, info);
        host.idle(1000);
    }
}
