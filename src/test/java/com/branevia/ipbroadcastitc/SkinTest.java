/*
 * Exercises the skin settings from Home: a grid of five skins, each skin's detail page with its
 * previews, and applying skins. Each apply is checked through the Settings tab's text colour, the
 * skin's icon pixels and, for the second skin, its file on disk. open() scrolls to a grid position
 * and taps it into the detail page. apply() taps the page's button, checks that the page finished
 * with RESULT_OK, and hands the result back to Home, since Robolectric does not deliver it.
 * marked() lays the grid out again so the check mark reflects the latest state. The chosen skin
 * must survive a restart through login, and choosing position 0 brings back the default colours,
 * including the theme's primary colour.
 */
package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.activity.SelectSkinDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The skin grid, a skin's detail page with its previews, applying skins, a restart and the way
 * back to the blue default.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    /**
     * Expected tab colours of the five skins, in grid order from position 0 to 4.
     */
    private static final int BLUE = 0xff2196f3, GREEN = 0xff4caf50, RED = 0xfff44336, ORANGE = 0xffff9800, PURPLE = 0xff9c27b0;

    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void skinsArePreviewedAppliedKeptOverARestartAndUndone() throws Exception {
        Host host = new Host();
        HomeActivity home = host.toHome();
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.rl_set_change_skin).performClick();
        host.idle(200);
        RecyclerView grid = home.findViewById(R.id.skin_recyclerView);
        // Five skins are listed, and position 0 starts checked.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertTrue(marked(grid, 0));

        SelectSkinDetailActivity detail = open(host, grid, 0);
        // Applying the skin already in use only toasts and keeps the detail page open.
        detail.findViewById(R.id.skin_detail_play_text).performClick();
        assertEquals(detail.getString(R.string.skin_in_of_use_show), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.zhongduan_info_top_bar_back).performClick();

        detail = open(host, grid, 1);
        assertEquals(detail.getString(R.string.set_skin_sea_green), ((TextView) detail.findViewById(R.id.skin_detail_name_text)).getText().toString());
        // Tapping the second preview opens the pager on page 1 and hides the thumbnail strip.
        // Tapping the page closes the pager and brings the strip back.
        detail.findViewById(R.id.skin_perView_image02).performClick();
        host.idle(100);
        ViewPager pager = detail.findViewById(R.id.skin_detail_viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.hsv_bottom_view).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(1).performClick();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.hsv_bottom_view).getVisibility());
        apply(host, home, detail);
        assertEquals(home.getString(R.string.change_skin_success_show), ShadowToast.getTextOfLatestToast());
        assertEquals(GREEN, tabColour(home));
        // The skin's own icons: the Settings tab's and the task button's.
        assertTrue(shows(((TextView) home.findViewById(R.id.home_tab_tv_setting)).getCompoundDrawables()[1], GREEN));
        assertTrue(shows(((ImageView) home.findViewById(R.id.home_tab_iv_music)).getDrawable(), GREEN));
        // Applying the second skin leaves its skin file under files/skin.
        assertTrue(new File(home.getFilesDir(), "skin/skin_green_release.skin").exists());
        assertTrue(marked(grid, 1));

        int[] colours = {RED, ORANGE, PURPLE};
        // Applies positions 2, 3 and 4. colours[i] matches position i + 2, so i = 1 opens position
        // 3 and expects ORANGE.
        for (int i = 0; i < 3; i++) {
            apply(host, home, open(host, grid, i + 2));
            assertEquals(colours[i], tabColour(home));
            assertTrue(marked(grid, i + 2));
        }

        // After the restart, the login screen's primary colour is compared with its own literal
        // rather than with the PURPLE tab constant.
        assertEquals(0xff8e24aa, themeColour(restart(host)));
        // Signing in again builds a new Home, whose tab text and task icon must still carry the
        // purple skin.
        home = host.toHome();
        assertEquals(PURPLE, ((TextView) home.findViewById(R.id.home_tab_tv_zhongduan)).getCurrentTextColor());
        assertTrue(shows(((ImageView) home.findViewById(R.id.home_tab_iv_music)).getDrawable(), PURPLE));
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.rl_set_change_skin).performClick();
        host.idle(200);
        // The grid is looked up again because this Home is a new instance.
        grid = home.findViewById(R.id.skin_recyclerView);
        assertTrue(marked(grid, 4));
        apply(host, home, open(host, grid, 0));
        assertEquals(BLUE, tabColour(home));
        assertTrue(marked(grid, 0));
        // Back on the default skin, the login theme's primary colour equals the BLUE tab constant.
        assertEquals(BLUE, themeColour(restart(host)));
    }

    private static SelectSkinDetailActivity open(Host host, RecyclerView grid, int position) {
        // Scrolling first creates a view holder for the position. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        grid.scrollToPosition(position);
        host.idle(100);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return host.waitFor(SelectSkinDetailActivity.class, 1000);
    }

    /** Taps "application" and hands the page's result back to the skin grid, as the system does. */
    private static void apply(Host host, HomeActivity home, SelectSkinDetailActivity detail) {
        detail.findViewById(R.id.skin_detail_play_text).performClick();
        host.idle(200);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Host.returnResult(home, detail);
        host.follow();
    }

    private static boolean marked(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        // Measuring and laying out again at the grid's current bounds rebinds the rows, so the
        // check mark reflects the last apply rather than the previous frame.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.skin_text_check).getVisibility() == View.VISIBLE;
    }

    /** Whether the icon's picture holds this colour. */
    private static boolean shows(Drawable icon, int colour) {
        // Only BitmapDrawable icons are handled, and any other drawable type throws
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) icon).getBitmap();
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // One pixel with an exact ARGB match is enough.
                if (b.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int tabColour(HomeActivity home) {
        // The Settings tab's text colour is the value each skin is checked against.
        return ((TextView) home.findViewById(R.id.home_tab_tv_setting)).getCurrentTextColor();
    }

    /** The app started again from the launcher, up to its login screen. */
    private static LoginActivity restart(Host host) {
        host.launch();
        return host.waitFor(LoginActivity.class, 3000);
    }

    private static int themeColour(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so data holds the colour value itself.
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
