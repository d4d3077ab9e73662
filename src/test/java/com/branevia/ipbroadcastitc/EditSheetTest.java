package com.branevia.ipbroadcastitc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.CreateMusicSelectActivity;
import com.branevia.ipbroadcastitc.activity.CreateZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;
import com.branevia.ipbroadcastitc.activity.MusicListEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.branevia.ipbroadcastitc.SheetSteps.find;
import static com.branevia.ipbroadcastitc.SheetSteps.row;
import static com.branevia.ipbroadcastitc.SheetSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Editing a sheet: rename and cover, songs added and removed, terminals added and removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSheetTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();
    /**
     * Set at the start of each test, because tap and addTerminal idle and wait through it.
     */
    private Host host;

    private void tap(View v) {
        v.performClick();
        // Waits 2.1 s of looper and real time, so the next check sees the outcome of a play or
        // stop request.
        host.idle(2100);
    }

    private String toast() {
        // Only the most recent toast is returned, so an earlier toast can no longer be checked
        // once a later one has appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void renameRecoverAndChangeSongsAndTerminals() throws Exception {
        // Each new Host sets up the fake Wi-Fi network and adds itself to the hosts that Host.end
        // later closes.
        host = new Host();
        HomeActivity home = SheetSteps.toHome(host);
        Context c = home;
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        host.idle(1500);
        ((RecyclerView) home.findViewById(R.id.boyin_music_list_rv)).getChildAt(0).findViewById(R.id.boyin_music_list_item_iv).performClick();
        MusicListActivity sheet = host.waitFor(MusicListActivity.class, 2000);
        host.idle(300);

        // While it plays: no edit mode, but rename and cover; the task panel shows the new name.
        tap(sheet.findViewById(R.id.music_list_gequ_play_all));
        // While the sheet plays, the edit-mode refusal is checked only through its toast text.
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        assertEquals(c.getString(R.string.show3), toast());
        sheet.findViewById(R.id.music_list_details_rl).performClick();
        MusicListEditActivity edit = host.waitFor(MusicListEditActivity.class, 2000);
        // Completing before anything has changed must be refused with its own toast.
        edit.findViewById(R.id.tv_music_list_top_edit_bar_complete).performClick();
        assertEquals(c.getString(R.string.please_modify_info), toast());
        // SheetSteps.pickCover supplies a blue image as the new cover; the pixel check further
        // down depends on that colour.
        SheetSteps.pickCover(edit, R.id.rl_music_list_top_edit_change_cover, Color.BLUE);
        edit.findViewById(R.id.music_list_top_edit_change_name_rl).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_edit_dialog_content)).setText("Dawn");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok_dialog_confirm).performClick();
        edit.findViewById(R.id.tv_music_list_top_edit_bar_complete).performClick();
        host.idle(500);
        assertEquals(c.getString(R.string.modify_successed), toast());
        // The server still holds a single sheet for admin, now under the new name.
        assertEquals(Collections.singletonList("Dawn"), server.get().sheetNames("admin"));
        // Passes the edit screen's result code and result intent to the sheet, which waitFor then
        // expects in front again.
        Host.returnResult(sheet, edit);
        host.waitFor(MusicListActivity.class, 1000);
        assertEquals("Dawn", ((TextView) sheet.findViewById(R.id.music_list_details_name)).getText().toString());
        // Reads a pixel near the corner of the shown cover; real pixel values exist only because
        // the class runs with native graphics, and the bounds of over 200 blue and under 60 red
        // let scaling or blending pass.
        int px = ((BitmapDrawable) ((ImageView) sheet.findViewById(R.id.music_list_details_iv)).getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Color.blue(px) > 200 && Color.red(px) < 60);
        // The running task's name shown on Home must follow the rename as well.
        assertEquals("Dawn", ((TextView) home.findViewById(R.id.include_task_cover_iv_bg)).getText().toString());
        // Stops playback, so that the edit button in the next part can enter edit mode.
        tap(sheet.findViewById(R.id.iv_stop_music));

        // Songs: add one from the media library, then remove the first and the added one.
        RecyclerView songs = sheet.findViewById(R.id.music_list_gequ_list_rv);
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        // In edit mode with no song ticked, delete is refused with a toast.
        sheet.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        assertEquals(c.getString(R.string.show42), toast());
        sheet.findViewById(R.id.music_list_gequ_list_edit_add).performClick();
        CreateMusicSelectActivity add = host.waitFor(CreateMusicSelectActivity.class, 2000);
        // The picker's list needs this idle before it can be read.
        host.idle(1500);
        // Confirming with no song ticked is refused.
        add.findViewById(R.id.tv_sure).performClick();
        assertEquals(c.getString(R.string.choose_song), toast());
        RecyclerView addList = add.findViewById(R.id.music_select_media_select_check_rv);
        // texts joins the rows' names with commas, so a single offered song gives a value with no
        // comma.
        assertEquals("Evening.mp3", texts(addList, R.id.create_music_list_gequ_item_name));
        addList.getChildAt(0).findViewById(R.id.cll_music).performClick();
        add.findViewById(R.id.tv_sure).performClick();
        host.idle(500);
        // The server keeps the songs as folder paths with numbered file names and adds the new one
        // last; the screen shows short names, so the server checks and the screen checks use
        // different strings.
        assertEquals(Arrays.asList("Music/Morning_01.mp3", "Music/Sunrise_02.mp3", "Music/Evening_03.mp3"), server.get().sheetSongs("admin", "Dawn"));
        Host.returnResult(sheet, add);
        host.waitFor(MusicListActivity.class, 1000);
        // After its result comes back, the sheet must list the added song third.
        assertEquals("Morning.mp3,Sunrise.mp3,Evening.mp3", texts(songs, R.id.music_list_gequ_item_name));
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        // row finds the visible row whose name text equals the given value, so ticking goes by
        // name and not by position.
        row(songs, R.id.music_list_gequ_item_name, "Morning.mp3").findViewById(R.id.cll_music_select).performClick();
        row(songs, R.id.music_list_gequ_item_name, "Evening.mp3").findViewById(R.id.cll_music_select).performClick();
        sheet.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        host.idle(500);
        // One delete with two songs ticked removes both of them, first and last, and keeps the
        // middle song.
        assertEquals(Collections.singletonList("Music/Sunrise_02.mp3"), server.get().sheetSongs("admin", "Dawn"));
        assertEquals("Sunrise.mp3", texts(songs, R.id.music_list_gequ_item_name));
        // Leaves edit mode before the page switch, so the terminals tab starts outside it.
        sheet.findViewById(R.id.music_list_top_bar_edit_complete).performClick();

        // Terminals: add one through the selector, then remove the first two.
        ((ViewPager) sheet.findViewById(R.id.music_list_pager)).setCurrentItem(1);
        // Page 1 of the pager is the terminals tab; the idle lets its list load.
        host.idle(300);
        // Terminal rows and buttons are looked up inside this tab's view, because it reuses the
        // songs tab's ids for delete and add.
        View tab = sheet.findViewById(R.id.music_list_zhongduan_allView);
        RecyclerView terminals = tab.findViewById(R.id.music_list_zhongduan_list_rv);
        assertEquals("192.0.2.11,192.0.2.12", texts(terminals, R.id.music_list_zhongduan_item_name));
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        tab.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        // With no terminal ticked, delete is refused with this tab's own toast.
        assertEquals(c.getString(R.string.show50), toast());
        // addTerminal ticks the address in the picker and confirms, and the server then lists it
        // after the two existing terminals.
        CreateZhongduanSelectActivity pick = addTerminal(tab, "192.0.2.13");
        assertEquals(Arrays.asList("192.0.2.11", "192.0.2.12", "192.0.2.13"), server.get().sheetTerminals("admin", "Dawn"));
        Host.returnResult(sheet, pick);
        host.waitFor(MusicListActivity.class, 1000);
        assertEquals("192.0.2.11,192.0.2.12,192.0.2.13", texts(terminals, R.id.music_list_zhongduan_item_name));
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        // Ticks two rows by address and deletes them in one step, keeping only the terminal added
        // above.
        row(terminals, R.id.music_list_zhongduan_item_name, "192.0.2.11").findViewById(R.id.cll_select).performClick();
        row(terminals, R.id.music_list_zhongduan_item_name, "192.0.2.12").findViewById(R.id.cll_select).performClick();
        tab.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        host.idle(500);
        assertEquals(Collections.singletonList("192.0.2.13"), server.get().sheetTerminals("admin", "Dawn"));
        assertEquals("192.0.2.13", texts(terminals, R.id.music_list_zhongduan_item_name));

        // With no terminals, and then with no songs, the sheet refuses to play.
        tab.findViewById(R.id.cb_terminal_list_all_select).performClick();
        tab.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        host.idle(500);
        assertEquals(Collections.emptyList(), server.get().sheetTerminals("admin", "Dawn"));
        ((ViewPager) sheet.findViewById(R.id.music_list_pager)).setCurrentItem(0);
        host.idle(300);
        tap(sheet.findViewById(R.id.music_list_gequ_play_all));
        // Play-all with songs but no terminals raises this toast; once the songs are gone too, a
        // different toast is expected.
        assertEquals(c.getString(R.string.show44), toast());
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        // Ticks all songs at once before deleting them.
        sheet.findViewById(R.id.music_list_gequ_play_all_select).performClick();
        sheet.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        host.idle(500);
        assertEquals(Collections.emptyList(), server.get().sheetSongs("admin", "Dawn"));
        sheet.findViewById(R.id.music_list_top_bar_edit_complete).performClick();
        tap(sheet.findViewById(R.id.music_list_gequ_play_all));
        assertEquals(c.getString(R.string.show43), toast());
        // Neither refused play created a task on the server.
        assertTrue(server.get().taskKeys().isEmpty());
    }

    /**
     * Each edit must send the sheet as the earlier edits left it, so that a later rename or song
     * add brings back neither the old terminals nor the old name.
     */
    @Test
    public void eachChangeSendsTheSheetAsTheEarlierChangesLeftIt() throws Exception {
        host = new Host();
        HomeActivity home = SheetSteps.toHome(host);
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        host.idle(1500);
        ((RecyclerView) home.findViewById(R.id.boyin_music_list_rv)).getChildAt(0).findViewById(R.id.boyin_music_list_item_iv).performClick();
        MusicListActivity sheet = host.waitFor(MusicListActivity.class, 2000);
        host.idle(300);

        // Terminals: one added and one removed.
        ((ViewPager) sheet.findViewById(R.id.music_list_pager)).setCurrentItem(1);
        host.idle(300);
        View tab = sheet.findViewById(R.id.music_list_zhongduan_allView);
        // Edit mode is entered while the terminals page shows, so add and delete act on terminals.
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        CreateZhongduanSelectActivity pick = addTerminal(tab, "192.0.2.13");
        Host.returnResult(sheet, pick);
        host.waitFor(MusicListActivity.class, 1000);
        // Edit mode is entered again before the row to delete is ticked.
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        row(tab.findViewById(R.id.music_list_zhongduan_list_rv), R.id.music_list_zhongduan_item_name, "192.0.2.11").findViewById(R.id.cll_select).performClick();
        tab.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        host.idle(500);

        // The rename keeps them. Its dialog asks for the keyboard 200 ms after it shows, here
        // before its first frame; an uncaught exception would end the app.
        Throwable[] crash = new Throwable[1];
        // Records any uncaught exception in the array, which the lambda can write to, instead of
        // letting it end the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        sheet.findViewById(R.id.music_list_details_rl).performClick();
        MusicListEditActivity edit = host.waitFor(MusicListEditActivity.class, 2000);
        edit.findViewById(R.id.music_list_top_edit_change_name_rl).performClick();
        // Sleeps 400 ms of real time without idling the main looper, which is past the dialog's
        // 200 ms delay, before checking that nothing was caught.
        Thread.sleep(400);
        assertNull(crash[0]);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_edit_dialog_content)).setText("Opening");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok_dialog_confirm).performClick();
        edit.findViewById(R.id.tv_music_list_top_edit_bar_complete).performClick();
        host.idle(500);
        // Under its new name the sheet keeps the terminal list that the add and the delete left.
        assertEquals(Arrays.asList("192.0.2.12", "192.0.2.13"), server.get().sheetTerminals("admin", "Opening"));
        Host.returnResult(sheet, edit);
        host.waitFor(MusicListActivity.class, 1000);

        // A song added then keeps the new name.
        ((ViewPager) sheet.findViewById(R.id.music_list_pager)).setCurrentItem(0);
        host.idle(300);
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        sheet.findViewById(R.id.music_list_gequ_list_edit_add).performClick();
        CreateMusicSelectActivity add = host.waitFor(CreateMusicSelectActivity.class, 2000);
        host.idle(1500);
        ((RecyclerView) add.findViewById(R.id.music_select_media_select_check_rv)).getChildAt(0).findViewById(R.id.cll_music).performClick();
        add.findViewById(R.id.tv_sure).performClick();
        host.idle(500);
        // The server still holds one sheet, under the new name and with the same two terminals.
        assertEquals(Collections.singletonList("Opening"), server.get().sheetNames("admin"));
        assertEquals(Arrays.asList("192.0.2.12", "192.0.2.13"), server.get().sheetTerminals("admin", "Opening"));
        // Three songs are the sheet's two plus the added one.
        assertEquals(3, server.get().sheetSongs("admin", "Opening").size());

        // A terminal delete that the server never answers fails and keeps both terminals.
        Host.returnResult(sheet, add);
        host.waitFor(MusicListActivity.class, 1000);
        ((ViewPager) sheet.findViewById(R.id.music_list_pager)).setCurrentItem(1);
        host.idle(300);
        RecyclerView terminals = tab.findViewById(R.id.music_list_zhongduan_list_rv);
        sheet.findViewById(R.id.music_list_top_bar_edit).performClick();
        row(terminals, R.id.music_list_zhongduan_item_name, "192.0.2.12").findViewById(R.id.cll_select).performClick();
        // Stopping the server before the delete leaves the request unanswered; the 6 s idle below
        // gives it time to fail before the toast is read.
        server.get().stop();
        tab.findViewById(R.id.music_list_gequ_list_edit_delete).performClick();
        host.idle(6000);
        assertEquals(sheet.getString(R.string.modify_failed), toast());
        // Both rows stay in the adapter; the server is stopped here and is not asked again.
        assertEquals(2, terminals.getAdapter().getItemCount());
    }

    /** Ticks a terminal of the Classrooms group in the terminals tab's selector and confirms. */
    private CreateZhongduanSelectActivity addTerminal(View tab, String address) {
        // The add button is looked up in the tab's view, so it opens the terminal picker and not
        // the song picker.
        tab.findViewById(R.id.music_list_gequ_list_edit_add).performClick();
        CreateZhongduanSelectActivity pick = host.waitFor(CreateZhongduanSelectActivity.class, 2000);
        android.widget.ExpandableListView tree = pick.findViewById(R.id.create_zhongduan_list);
        // Expanding the group at index 1 gives its child rows for row to search; the 200 ms idle
        // lets the list lay them out.
        tree.expandGroup(1);
        host.idle(200);
        // Clicks the layout of the row whose item text equals the address.
        row(tree, R.id.item, address).findViewById(R.id.layout).performClick();
        pick.findViewById(R.id.tv_sure).performClick();
        host.idle(500);
        // The 500 ms idle lets the confirm reach the server; the picker is returned so that the
        // caller can hand its result to the sheet.
        return pick;
    }
}
