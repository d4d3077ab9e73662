/*
 * Opens the first sheet from the Broadcast studio grid, plays it all, and steers the resulting
 * task first from the sheet screen, then from Home's task panel. After each control tap it reads
 * the server's first task back to check sheet, status, mode, song, index, position and volume. On
 * screen it checks the playing-row mark and the panel's texts. Control taps go through tap(),
 * which waits past the app's fast-tap guard so the following tap is not ignored. The test ends by
 * stopping the task and seeing the panel's no-task view return.
 */
package com.branevia.ipbroadcastitc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Playing a sheet from its songs tab, then steering the task from Home's task panel. */
@RunWith(RobolectricTestRunner.class)
public class PlaySheetTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();
    /**
     * Set at the start of the test so tap() can idle it.
     */
    private Host host;

    /** Taps, then lets the app's two-second fast-tap guard pass. */
    private void tap(View v) {
        v.performClick();
        // 2100 ms is just past the two-second guard.
        host.idle(2100);
    }

    private Map<String, Object> task() {
        // Returns null when the server holds no task, which is how the stopped state is asserted
        // at the end. Otherwise only the first key's task is read.
        return server.get().taskKeys().isEmpty() ? null : server.get().taskInfo(server.get().taskKeys().get(0));
    }

    /** Which row shows the playing mark (an icon in place of its number), or -1. */
    private static int markedRow(RecyclerView songs) {
        for (int i = 0; i < songs.getChildCount(); i++) {
            TextView number = songs.getChildAt(i).findViewById(R.id.music_list_gequ_item_number);
            // A row counts as marked only when its number text is empty and a left compound
            // drawable is set. The first such row wins.
            if (number.getText().length() == 0 && number.getCompoundDrawables()[0] != null) {
                return i;
            }
        }
        // Only children currently laid out are scanned, so a marked row scrolled off screen also
        // gives -1.
        return -1;
    }

    @Test
    public void playSheetThenControlItFromTheTaskPanel() throws Exception {
        host = new Host();
        HomeActivity home = SheetSteps.toHome(host);
        Context c = home;
        View noTask = home.findViewById(R.id.ll_no_music_task);
        home.findViewById(R.id.home_tab_iv_music).performClick();
        host.idle(500);
        // Before anything plays, the task panel shows its no-task view.
        assertEquals(View.VISIBLE, noTask.getVisibility());
        home.findViewById(R.id.include_task_exit).performClick();
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        host.idle(1500);
        RecyclerView grid = home.findViewById(R.id.boyin_music_list_rv);
        grid.getChildAt(0).findViewById(R.id.boyin_music_list_item_iv).performClick();
        MusicListActivity sheet = host.waitFor(MusicListActivity.class, 2000);
        host.idle(300);
        RecyclerView songs = sheet.findViewById(R.id.music_list_gequ_list_rv);
        // The sheet lists two songs in this order, and row 1 is the second song used below.
        assertEquals("Morning.mp3,Sunrise.mp3", SheetSteps.texts(songs, R.id.music_list_gequ_item_name));

        tap(sheet.findViewById(R.id.music_list_gequ_play_all));
        Map<String, Object> task = task();
        // Play-all creates a task bound to sheet 1.
        assertEquals(1, task.get("sheet_id"));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rl_play_or_pause).getVisibility());
        // The first song carries the playing mark right after play-all.
        assertEquals(0, markedRow(songs));
        tap(sheet.findViewById(R.id.iv_play_music));
        // The same button toggles status: one tap gives 2, the next gives 1 again.
        assertEquals(2, task().get("status"));
        tap(sheet.findViewById(R.id.iv_play_music));
        assertEquals(1, task().get("status"));
        tap(sheet.findViewById(R.id.iv_music_list_gequ_play_mode));
        // One mode tap moves the task to mode 1 and toasts the loop-play name.
        assertEquals(1, task().get("mode"));
        assertEquals(c.getString(R.string.loop_play), ShadowToast.getTextOfLatestToast());
        tap(songs.getChildAt(1).findViewById(R.id.cll_music_select));
        // Tapping the second row switches the task's song. The value checked is the task's music
        // field, which differs from the name the row shows.
        assertEquals("Sunrise_02.mp3", task().get("music"));
        // The mark moves to the new row only after a further wait.
        host.idle(1200);
        assertEquals(1, markedRow(songs));

        // The panel lists the playing sheet, with its song and the task's volume.
        sheet.findViewById(R.id.music_list_top_bar_back).performClick();
        host.waitFor(HomeActivity.class, 2000);
        home.findViewById(R.id.home_tab_iv_music).performClick();
        host.idle(1200);
        // With a task running, the no-task view is gone.
        assertEquals(View.GONE, noTask.getVisibility());
        // The cover view is a TextView showing the sheet's name.
        assertEquals("Morning", ((TextView) home.findViewById(R.id.include_task_cover_iv_bg)).getText().toString());
        assertEquals("Sunrise.mp3", ((TextView) home.findViewById(R.id.include_task_music_name)).getText().toString());
        // The panel shows the task's volume of 50.
        assertEquals("50", ((TextView) home.findViewById(R.id.text_include_task_voice)).getText().toString());
        tap(home.findViewById(R.id.include_task_music_down));
        // Down goes from index 1 to 0, and up brings it back to 1, within the sheet's two songs.
        assertEquals(0, task().get("index"));
        tap(home.findViewById(R.id.include_task_music_up));
        assertEquals(1, task().get("index"));
        tap(home.findViewById(R.id.include_task_music_pause));
        assertEquals(2, task().get("status"));
        tap(home.findViewById(R.id.include_task_music_menu));
        // A second mode tap, from 1, lands on 2 and toasts random play.
        assertEquals(2, task().get("mode"));
        assertEquals(c.getString(R.string.random_play), ShadowToast.getTextOfLatestToast());
        // The position and the volume let go of one right after the other: two requests at once.
        SeekBar progress = home.findViewById(R.id.include_task_cover_sb);
        SeekBar volume = home.findViewById(R.id.sb_include_task_voice);
        // release() sets the progress and fires the stop-tracking callback, so the two bars send
        // their requests back to back.
        TerminalInfoTest.release(progress, 50);
        TerminalInfoTest.release(volume, 80);
        host.idle(500);
        long position = (Long) task().get("position_ms");
        assertTrue(position > 0);
        // The position bar must settle within 2 of the 50 it was released at.
        assertEquals(50, progress.getProgress(), 2);
        assertEquals(80, task().get("volume"));
        assertEquals(80, volume.getProgress());
        host.idle(1600);
        tap(home.findViewById(R.id.include_task_music_stop));
        host.idle(1500);
        // Stop removes the task, so task() returns null.
        assertNull(task());
        assertEquals(View.VISIBLE, noTask.getVisibility());
    }
}

