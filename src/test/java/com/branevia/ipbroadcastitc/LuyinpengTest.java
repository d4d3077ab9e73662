/*
 * Tests LuyinpengFragment on page 1 of guangbo_pager in the broadcast tab. It covers recording
 * with pause and resume, playback and seeking, saving under a name, and playing, stopping, editing
 * and deleting saved rows. It also sends a saved file to terminals, after which the rule's server
 * must receive the task and MP3 frames at playback pace. setUp gives Robolectric a mounted card
 * and a 4 s media length and empties the recording folder, so each test starts with no files. Time
 * passes through host.idle; checks read TextViews through text() and the first list row through
 * row().
 */
package com.branevia.ipbroadcastitc;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.CommonZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.fragment.child.LuyinpengFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Broadcast tab's recording booth (LuyinpengFragment). */
@RunWith(RobolectricTestRunner.class)
public class LuyinpengTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();
    private Host host;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The device's part: a mounted card and a media engine that finds every recording 4 s long.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 4000 ms with no preparation delay, which is why playback ends at
        // 00:04 below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        File[] left = new File(LuyinpengFragment.getAppPath()).listFiles();   // each test starts with none
        // listFiles returns null when the folder does not exist yet, and the null check then skips
        // the loop.
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        host = new Host();
        home = host.toBroadcastTab();
        ((ViewPager) home.findViewById(R.id.guangbo_pager)).setCurrentItem(1);
        // The idle lets the booth page lay out before the tests look up its views.
        host.idle(300);
    }

    @Test
    public void recordPausePlaySeekSaveThenPlayAndSendFromTheList() throws Exception {
        View start = home.findViewById(R.id.luyinpeng_record_audio_start);
        start.performClick();
        // After 1200 ms of recording the shown time must start with 00:01.
        host.idle(1200);
        assertTrue(text(home, R.id.luyinpeng_record_audio_time_show).startsWith("00:01"));
        start.performClick();   // pause
        host.idle(300);
        // A paused recording keeps its time: it is read, 300 ms pass, and the reading must be the
        // same.
        String paused = text(home, R.id.luyinpeng_record_audio_time_show);
        host.idle(300);
        assertEquals(paused, text(home, R.id.luyinpeng_record_audio_time_show));
        start.performClick();   // resume
        // After 1100 ms of resumed recording the time must have moved on from the paused reading.
        host.idle(1100);
        assertNotEquals(paused, text(home, R.id.luyinpeng_record_audio_time_show));
        start.performClick();   // pause
        host.idle(300);

        home.findViewById(R.id.luyinpeng_record_audio_play).performClick();
        host.idle(300);
        assertEquals("00:04", text(home, R.id.luyinpeng_record_audio_time_end_time));
        SeekBar bar = home.findViewById(R.id.luyinpeng_record_audio_show_sb);
        // Calling the listener directly with fromUser true acts as a drag; progress 2 shows as
        // 00:02, so the bar counts seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        host.idle(100);
        assertEquals("00:02", text(home, R.id.luyinpeng_record_audio_time_start_time));

        home.findViewById(R.id.luyinpeng_record_audio_complete).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.custom_edit_dialog_content)).setText("Morning news");
        save.findViewById(R.id.custom_ok_dialog_confirm).performClick();
        host.idle(1500);
        // After the named save and 1.5 s, the folder must hold exactly one file, ending _re.mp3
        // and larger than 1000 bytes.
        File[] files = new File(LuyinpengFragment.getAppPath()).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_re.mp3") && files[0].length() > 1000);

        // The saved recording is the list's first row and carries the name typed in.
        View row = row();
        assertEquals("Morning news", text(row, R.id.luyinpeng_item_name));
        row.findViewById(R.id.luyinpeng_item_play).performClick();
        host.idle(1200);
        assertEquals("00:01", text(row, R.id.luyinpeng_item_start_time));
        row.findViewById(R.id.luyinpeng_item_play).performClick();   // pause
        host.idle(1000);
        // Paused for a further second, the row's time stays at 00:01.
        assertEquals("00:01", text(row, R.id.luyinpeng_item_start_time));
        SeekBar rowBar = row.findViewById(R.id.luyinpeng_item_show_sb);
        // Seeking the row's bar to 3 moves its time to 00:03 while paused.
        shadowOf(rowBar).getOnSeekBarChangeListener().onProgressChanged(rowBar, 3, true);
        host.idle(500);
        assertEquals("00:03", text(row, R.id.luyinpeng_item_start_time));
        row.findViewById(R.id.luyinpeng_item_stop).performClick();
        host.idle(100);
        // Stop puts the row's time back to 00:00.
        assertEquals("00:00", text(row, R.id.luyinpeng_item_start_time));
        // After a stop, play starts it again from the beginning and the next tap pauses it.
        row.findViewById(R.id.luyinpeng_item_play).performClick();
        host.idle(2200);
        assertEquals("00:02", text(row, R.id.luyinpeng_item_start_time));
        row.findViewById(R.id.luyinpeng_item_play).performClick();
        host.idle(1000);
        assertEquals("00:02", text(row, R.id.luyinpeng_item_start_time));
        row.findViewById(R.id.luyinpeng_item_stop).performClick();
        host.idle(100);

        // Send it to two terminals: the server gets the task, its title and the MP3 frames.
        row = row();
        row.findViewById(R.id.luyinpeng_item_send).performClick();
        CommonZhongduanSelectActivity selector = host.waitFor(CommonZhongduanSelectActivity.class, 3000);
        ExpandableListView list = selector.findViewById(R.id.elv_create_zhongduan_list);
        GuangboshiTest.tap(list, "192.0.2.11");
        GuangboshiTest.tap(list, "192.0.2.12");
        selector.findViewById(R.id.tv_zhongduan_select_num).performClick();
        Host.returnResult(home, selector);
        host.follow();
        // The frames go out at the pace they play: the booth records 16 kHz MP3, 36 ms a frame.
        for (int t = 0; t < 3000 && server.get().packetCount("127.0.0.1:51201") == 0; t += 50) {
            host.idle(0);
        }
        // The real clock times this window. If idle(1000) takes 1000 ms, at most 1000 / 36 + 4 =
        // 31 more frames may arrive; more would mean frames sent faster than they play.
        long since = System.nanoTime();
        int first = server.get().packetCount("127.0.0.1:51201");
        host.idle(1000);
        long ms = (System.nanoTime() - since) / 1000000;
        assertTrue(server.get().packetCount("127.0.0.1:51201") - first <= ms / 36 + 4);
        host.idle(1000);
        Map<String, Object> task = server.get().taskInfo("127.0.0.1:51201");
        // The task is named by the show35 text, not by the recording's name, and lists the
        // terminals in the order they were tapped.
        assertEquals(home.getString(R.string.show35), task.get("name"));
        assertEquals(Arrays.asList("192.0.2.11", "192.0.2.12"), task.get("endpoints"));
        // After two seconds of sending, more than 10 frames must have arrived.
        assertTrue(server.get().packetCount("127.0.0.1:51201") > 10);

        row = row();
        // While sending, the row shows its stop; tapping it must remove the task from the server
        // within 500 ms.
        assertEquals(View.VISIBLE, row.findViewById(R.id.luyinpeng_item_stop).getVisibility());
        row.findViewById(R.id.luyinpeng_item_stop).performClick();
        host.idle(500);
        assertNull(server.get().taskInfo("127.0.0.1:51201"));
    }

    @Test
    public void anEmptyNameIsRefusedAndDeleteRemovesTheRecording() throws Exception {
        recordAndPause();

        home.findViewById(R.id.luyinpeng_record_audio_complete).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        // Confirming with the name left empty must toast show62 and keep the dialog open; cancel
        // then closes it, leaving the recording unsaved.
        save.findViewById(R.id.custom_ok_dialog_confirm).performClick();
        assertEquals(home.getString(R.string.show62), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        save.findViewById(R.id.custom_cancel_dialog_confirm).performClick();

        // Deleting the unsaved recording through its confirm dialog must empty the folder, show
        // the record_none view and hide the delete button.
        home.findViewById(R.id.luyinpeng_record_audio_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        host.idle(500);
        assertEquals(0, new File(LuyinpengFragment.getAppPath()).listFiles().length);
        assertEquals(View.VISIBLE, home.findViewById(R.id.luyinpeng_luyinpeng_record_none).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.luyinpeng_record_audio_delete).getVisibility());

        // Leaving the app while recording ends the recording: its file is closed and the time
        // shown stops.
        TextView shown = home.findViewById(R.id.luyinpeng_record_audio_time_show);
        home.findViewById(R.id.luyinpeng_record_audio_start).performClick();
        host.idle(800);
        // A back key on HomeActivity, confirmed in its dialog, leaves the app while a recording
        // runs.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        host.follow();
        host.idle(1000);
        // The single file's length and the shown time are read, then compared a second later; both
        // must be unchanged and the file must not be empty.
        File recording = new File(LuyinpengFragment.getAppPath()).listFiles()[0];
        long length = recording.length();
        String time = shown.getText().toString();
        host.idle(1000);
        assertTrue(length > 0);
        assertEquals(length, recording.length());
        assertEquals(time, shown.getText().toString());
    }

    @Test
    public void aCancelledSendLeavesTheRoomsChoiceAndEditDeletesASavedRecording() throws Exception {
        // Two recordings are saved; rows are found later by their name text through
        // SheetSteps.row, not by position.
        save("Morning bell");
        save("Fire drill");
        RecyclerView list = home.findViewById(R.id.luyinpeng_record_audio_list);

        // A send cancelled in the selector, then a choice in the broadcast room counts at once.
        SheetSteps.row(list, R.id.luyinpeng_item_name, "Fire drill").findViewById(R.id.luyinpeng_item_send).performClick();
        // Cancel in the selector hands no terminals back to home.
        host.waitFor(CommonZhongduanSelectActivity.class, 3000).findViewById(R.id.tv_zhongduan_select_cancel).performClick();
        host.follow();
        ViewPager pager = home.findViewById(R.id.guangbo_pager);
        pager.setCurrentItem(0);
        host.idle(300);
        // On page 0, the room page, the booth's Edit control is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tv_edit_luyinpeng).getVisibility());
        home.findViewById(R.id.guangbo_state_brodcast_num).performClick();
        CommonZhongduanSelectActivity selector = host.waitFor(CommonZhongduanSelectActivity.class, 3000);
        GuangboshiTest.tap(selector.findViewById(R.id.elv_create_zhongduan_list), "192.0.2.11");
        GuangboshiTest.tap(selector.findViewById(R.id.elv_create_zhongduan_list), "192.0.2.13");
        selector.findViewById(R.id.tv_zhongduan_select_num).performClick();
        Host.returnResult(home, selector);
        host.follow();
        // The two terminals chosen in the room's selector must show at once as the selected label
        // followed by 2, unaffected by the cancelled send.
        assertEquals(home.getString(R.string.selected) + 2, text(home, R.id.guangbo_state_brodcast_num));

        // The booth's Edit shows each row's delete; a delete removes the file and its row.
        pager.setCurrentItem(1);
        host.idle(300);
        home.findViewById(R.id.tv_edit_luyinpeng).performClick();
        host.idle(100);
        // With Edit on, deleting Morning bell must leave one file and Fire drill as the only name
        // in the list.
        SheetSteps.row(list, R.id.luyinpeng_item_name, "Morning bell").findViewById(R.id.luyinpeng_item_delete).performClick();
        host.idle(300);
        assertEquals(1, new File(LuyinpengFragment.getAppPath()).listFiles().length);
        assertEquals("Fire drill", SheetSteps.texts(list, R.id.luyinpeng_item_name));
        // A second Edit tap hides the rows' delete buttons again.
        home.findViewById(R.id.tv_edit_luyinpeng).performClick();
        host.idle(100);
        assertEquals(View.GONE, row().findViewById(R.id.luyinpeng_item_delete).getVisibility());
    }

    /**
     * Records 800 ms, then pauses and waits 300 ms, leaving an unsaved recording ready to be saved
     * or deleted.
     */
    private void recordAndPause() {
        View start = home.findViewById(R.id.luyinpeng_record_audio_start);
        start.performClick();
        host.idle(800);
        start.performClick();   // pause
        host.idle(300);
    }

    /** Records a moment, pauses and saves it under this name. */
    private void save(String name) {
        recordAndPause();
        home.findViewById(R.id.luyinpeng_record_audio_complete).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.custom_edit_dialog_content)).setText(name);
        save.findViewById(R.id.custom_ok_dialog_confirm).performClick();
        // Idles 1500 ms after confirming, as the first test does before it finds the saved file.
        host.idle(1500);
    }

    /**
     * Idles 100 ms so the list can lay out, then returns its first child, which is null if the
     * list has no rows.
     */
    private View row() {
        RecyclerView list = home.findViewById(R.id.luyinpeng_record_audio_list);
        host.idle(100);
        return list.getChildAt(0);
    }

    /**
     * Takes a View or a HomeActivity; any other object fails the HomeActivity cast with a
     * ClassCastException.
     */
    private static String text(Object in, int id) {
        View v = in instanceof View ? ((View) in).findViewById(id) : ((HomeActivity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
