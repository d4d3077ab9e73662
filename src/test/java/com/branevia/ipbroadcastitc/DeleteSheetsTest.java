package com.branevia.ipbroadcastitc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Deleting sheets in the grid's delete mode; a playing sheet is kept; none left to delete. */
@RunWith(RobolectricTestRunner.class)
public class DeleteSheetsTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void playingSheetIsKeptThenStoppedSheetIsDeleted() throws Exception {
        Host host = new Host();
        HomeActivity home = SheetSteps.toHome(host);
        Context c = home;
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        host.idle(1500);
        RecyclerView grid = home.findViewById(R.id.boyin_music_list_rv);
        // The first grid item is "Morning", the only sheet the server lists in this test.
        grid.getChildAt(0).findViewById(R.id.boyin_music_list_item_iv).performClick();
        MusicListActivity sheet = host.waitFor(MusicListActivity.class, 2000);
        host.idle(300);
        sheet.findViewById(R.id.music_list_gequ_play_all).performClick();
        // The 2100 ms idle gives the play-all request time to take effect before the test leaves
        // the sheet.
        host.idle(2100);
        sheet.findViewById(R.id.music_list_top_bar_back).performClick();
        host.waitFor(HomeActivity.class, 2000);

        home.findViewById(R.id.boyin_top_bar_edit).performClick();
        // SheetSteps.frame runs on the grid before its items' delete views are used.
        SheetSteps.frame(grid);
        grid.getChildAt(0).findViewById(R.id.boyin_music_list_item_rl_delete).performClick();
        home.findViewById(R.id.boyin_top_bar_complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        // The refusal toast appears, and the server still lists "Morning", so nothing was deleted.
        assertEquals(c.getString(R.string.show64), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Morning"), server.get().sheetNames("admin"));

        // Stopped from the task panel, the sheet can go. Opening the panel leaves the grid out of
        // delete mode.
        home.findViewById(R.id.home_tab_iv_music).performClick();
        host.idle(300);
        // A hidden complete button shows that the grid is out of delete mode after the panel
        // opens.
        assertEquals(View.GONE, home.findViewById(R.id.boyin_top_bar_complete).getVisibility());
        home.findViewById(R.id.include_task_music_stop).performClick();
        // The 3000 ms idle lets the stop take effect before the delete is tried again.
        host.idle(3000);
        home.findViewById(R.id.include_task_exit).performClick();
        home.findViewById(R.id.boyin_top_bar_edit).performClick();
        SheetSteps.frame(grid);
        home.findViewById(R.id.layout_select_all).performClick();
        home.findViewById(R.id.boyin_top_bar_complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        host.idle(500);
        assertEquals(c.getString(R.string.delete_successed), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), server.get().sheetNames("admin"));
        // The grid's adapter is emptied as well as the server list.
        assertEquals(0, grid.getAdapter().getItemCount());

        home.findViewById(R.id.boyin_top_bar_edit).performClick();
        // With no sheets left, the edit button only shows the no_music_list toast.
        assertEquals(c.getString(R.string.no_music_list), ShadowToast.getTextOfLatestToast());
    }
}
