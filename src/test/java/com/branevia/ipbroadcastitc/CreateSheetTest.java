package com.branevia.ipbroadcastitc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.CreateMusicListActivity;
import com.branevia.ipbroadcastitc.activity.CreateMusicSelectActivity;
import com.branevia.ipbroadcastitc.activity.CreateZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;
import com.branevia.ipbroadcastitc.activity.SearchMusicOrTerminalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.branevia.ipbroadcastitc.SheetSteps.find;
import static com.branevia.ipbroadcastitc.SheetSteps.row;
import static com.branevia.ipbroadcastitc.SheetSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My song sheets in the Broadcast studio tab, and a new sheet made through the three create screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateSheetTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    /**
     * Reads pixel (5, 5) of a bitmap drawable and counts it as red when the red channel is above
     * 200 and green is below 60, which allows for scaling of the cover; a non-bitmap drawable is
     * false, and blue is not checked.
     */
    private static boolean showsRed(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        int px = ((BitmapDrawable) d).getBitmap().getPixel(5, 5);
        return Color.red(px) > 200 && Color.green(px) < 60;
    }

    /**
     * Name checks run when next is tapped: a refused name leaves the screen open with a toast, and
     * an accepted one moves on to song selection.
     */
    private static void next(CreateMusicListActivity create, String name) {
        ((EditText) create.findViewById(R.id.create_list_name_et)).setText(name);
        create.findViewById(R.id.create_list_top_bar_next).performClick();
    }

    @Test
    public void createSheetWithCoverSongsAndTerminalsOpensItAndShowsItInTheGrid() throws Exception {
        Host host = new Host();
        HomeActivity home = SheetSteps.toHome(host);
        Context c = home;
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        host.idle(1500);
        RecyclerView grid = home.findViewById(R.id.boyin_music_list_rv);
        // texts joins the item texts with commas, as the expected strings show.
        assertEquals("Morning", texts(grid, R.id.boyin_music_list_item_tv));

        home.findViewById(R.id.boyin_top_bar_add).performClick();
        CreateMusicListActivity create = host.waitFor(CreateMusicListActivity.class, 2000);
        // Each refused name is recognised by its toast: empty, one with a space and "!",
        // "Evenings1", and "Morning", which already exists in the grid.
        next(create, "");
        assertEquals(c.getString(R.string.show67), ShadowToast.getTextOfLatestToast());
        next(create, "Eve ning!");
        assertEquals(c.getString(R.string.name_has_special_word), ShadowToast.getTextOfLatestToast());
        next(create, "Evenings1");
        assertEquals(c.getString(R.string.show58), ShadowToast.getTextOfLatestToast());
        next(create, "Morning");
        assertEquals(c.getString(R.string.show57), ShadowToast.getTextOfLatestToast());
        // The red cover is chosen before the accepted name, so the sheet is created with it.
        SheetSteps.pickCover(create, R.id.rl_set_music_sheets_bg, Color.RED);
        assertTrue(showsRed((ImageView) create.findViewById(R.id.create_list_cover_image)));
        next(create, "Evening");

        // Songs: one from the first library, the whole "Bells" library, one found by search.
        CreateMusicSelectActivity songs = host.waitFor(CreateMusicSelectActivity.class, 2000);
        // The idle lets the library and song lists fill before rows are looked up.
        host.idle(1500);
        RecyclerView libraries = songs.findViewById(R.id.music_select_media_rv);
        RecyclerView songList = songs.findViewById(R.id.music_select_media_select_check_rv);
        assertEquals("Music,Bells,News", texts(libraries, R.id.music_media_lib_item_name));
        // row finds the list item whose name text equals the given string; tapping its check area
        // selects that song.
        row(songList, R.id.create_music_list_gequ_item_name, "Evening.mp3").findViewById(R.id.cll_music).performClick();
        find(libraries, R.id.music_media_lib_item_name, "Bells").performClick();
        host.idle(100);
        // Select-all takes the whole Bells library, which has two songs, so the count is 1 + 2 =
        // 3.
        songs.findViewById(R.id.head_select_all_cb).performClick();
        assertEquals("3", ((TextView) songs.findViewById(R.id.music_select_media_number)).getText().toString());
        songs.findViewById(R.id.music_select_search_click_fl).performClick();
        SearchMusicOrTerminalActivity search = host.waitFor(SearchMusicOrTerminalActivity.class, 2000);
        ((EditText) search.findViewById(R.id.et_search_music_or_terminal)).setText("Sunrise");
        host.idle(100);
        RecyclerView found = search.findViewById(R.id.rv_search_result);
        // Only one song matches "Sunrise".
        assertEquals("Sunrise.mp3", texts(found, R.id.create_music_list_gequ_item_name));
        found.getChildAt(0).findViewById(R.id.cll_music).performClick();
        // Confirming the search returns to the song picker with Sunrise added.
        search.findViewById(R.id.sign_in_button).performClick();
        songs = host.waitFor(CreateMusicSelectActivity.class, 2000);
        songs.findViewById(R.id.music_select_top_bar_next).performClick();

        // Terminals: the "Hall" group, one online room, an offline room refused, one found by search.
        CreateZhongduanSelectActivity terminals = host.waitFor(CreateZhongduanSelectActivity.class, 2000);
        ExpandableListView tree = terminals.findViewById(R.id.create_zhongduan_list);
        row(tree, R.id.zhongduan_parent_item_text, "Hall").findViewById(R.id.ll_create_zhongduan_parent_item_cb).performClick();
        // Group 1 is expanded so that its rooms exist as rows for row to find.
        tree.expandGroup(1);
        host.idle(100);
        row(tree, R.id.item, "192.0.2.15").findViewById(R.id.layout).performClick();
        assertEquals(c.getString(R.string.zhongduan_no_online_show), ShadowToast.getTextOfLatestToast());
        row(tree, R.id.item, "192.0.2.13").findViewById(R.id.layout).performClick();
        TextView selected = terminals.findViewById(R.id.create_zhongduan_top_bar_selected_txt);
        // Three so far: the two Hall terminals plus 192.0.2.13.
        assertTrue(selected.getText().toString().endsWith("(3)"));
        terminals.findViewById(R.id.music_select_search_click_fl).performClick();
        search = host.waitFor(SearchMusicOrTerminalActivity.class, 2000);
        ((EditText) search.findViewById(R.id.et_search_music_or_terminal)).setText("Gate");
        host.idle(100);
        found = search.findViewById(R.id.rv_search_result);
        assertEquals("Gate intercom", texts(found, R.id.create_music_list_gequ_item_name));
        found.getChildAt(0).findViewById(R.id.cll_music).performClick();
        search.findViewById(R.id.sign_in_button).performClick();
        // The test passes the search screen's result back to the terminal picker itself.
        Host.returnResult(terminals, search);
        terminals = host.waitFor(CreateZhongduanSelectActivity.class, 2000);
        assertTrue(selected.getText().toString().endsWith("(4)"));
        // Confirming the terminals creates the sheet and opens its details page.
        terminals.findViewById(R.id.sign_in_button).performClick();

        MusicListActivity sheet = host.waitFor(MusicListActivity.class, 4000);
        assertEquals(c.getString(R.string.create_successed), ShadowToast.getTextOfLatestToast());
        assertEquals("Evening", ((TextView) sheet.findViewById(R.id.music_list_details_name)).getText().toString());
        assertTrue(showsRed((ImageView) sheet.findViewById(R.id.music_list_details_iv)));
        // The order the server keeps puts Sunrise first, then the single pick, then the Bells
        // songs.
        assertEquals(Arrays.asList("Music/Sunrise_02.mp3", "Music/Evening_03.mp3", "Bells/Break_01.mp3", "Bells/Lesson_02.mp3"),
                server.get().sheetSongs("admin", "Evening"));
        assertEquals(Arrays.asList("192.0.2.11", "192.0.2.12", "192.0.2.13", "192.0.2.16"), server.get().sheetTerminals("admin", "Evening"));

        sheet.findViewById(R.id.music_list_top_bar_back).performClick();
        // Going back returns to the same HomeActivity instance, so grid still refers to its list.
        assertTrue(host.waitFor(HomeActivity.class, 2000) == home);
        host.idle(500);
        assertEquals("Morning,Evening", texts(grid, R.id.boyin_music_list_item_tv));
        // The old sheet keeps its own cover, and only the new one shows red.
        assertFalse(showsRed((ImageView) grid.getChildAt(0).findViewById(R.id.boyin_music_list_item_iv)));
        assertTrue(showsRed((ImageView) grid.getChildAt(1).findViewById(R.id.boyin_music_list_item_iv)));
    }
}
