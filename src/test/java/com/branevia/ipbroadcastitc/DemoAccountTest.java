package com.branevia.ipbroadcastitc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The demo account works without any server; Home's four tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class DemoAccountTest {
    /**
     * Returns false when the id is not found, so a missing view counts as hidden instead of
     * throwing.
     */
    private static boolean shown(HomeActivity home, int id) {
        View v = home.findViewById(id);
        return v != null && v.isShown();
    }

    @Test
    public void demoAccountOpensHomeWithItsTerminalTreeAndSheetsAndTheTabsSwitch() throws Exception {
        Host host = new Host();
        // Unlike Host.toHome, this uses other credentials and waits at most 2 s for Home.
        Host.signIn(host.toLogin(), "0000", "123456", "127.0.0.1");
        HomeActivity home = host.waitFor(HomeActivity.class, 2000);
        host.idle(500);
        ExpandableListView tree = home.findViewById(R.id.zhongduan_list);
        ExpandableListAdapter a = tree.getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // A null convertView makes the adapter build a fresh row for each group.
            View v = a.getGroupView(g, false, null, tree);
            groups.append(((TextView) v.findViewById(R.id.zhongduan_parent_item_text)).getText()).append(' ')
                    .append(((TextView) v.findViewById(R.id.zhongduan_parent_item_number)).getText()).append("; ");
        }
        // Each group adds its label, a space, its count text and "; ", so the expected value ends
        // with "; " and fixes both the order and the count of all four groups.
        assertEquals(home.getString(R.string.guangboshi) + " 4/8; " + home.getString(R.string.boyinshi) + " 3/8; "
                + home.getString(R.string.show52) + " 2/8; " + home.getString(R.string.no_group) + " 0/8; ", groups.toString());

        // The sheets tab must show a list of four sheets and hide the tree.
        home.findViewById(R.id.home_tab_tv_boyin).performClick();
        host.idle(500);
        RecyclerView sheets = home.findViewById(R.id.boyin_music_list_rv);
        assertEquals(true, sheets.isShown());
        assertEquals(false, tree.isShown());
        assertEquals(4, sheets.getAdapter().getItemCount());

        // Leaving through two other tabs and then returning to Terminals checks that the tree is
        // shown again after it was hidden.
        home.findViewById(R.id.home_tab_tv_guangbo).performClick();
        host.idle(200);
        assertEquals(false, sheets.isShown());
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.home_tab_tv_zhongduan).performClick();
        host.idle(200);
        assertEquals(true, tree.isShown());
    }
}
