package com.branevia.ipbroadcastitc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.CommonUserInfoEditActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings shows the account, password and avatar; renaming the account with its checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void settingsShowTheAccountAndARenameLeadsBackToLoginUnderTheNewName() throws Exception {
        // The avatar row is stored before signing in, so the settings head can show it when the
        // tab first opens.
        keepAvatar("teacher", Color.GREEN);
        Host host = new Host();
        Host.signIn(host.toLogin(), "teacher", "111111", "127.0.0.1");
        HomeActivity home = host.waitFor(HomeActivity.class, 8000);
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        assertEquals("teacher", ((TextView) home.findViewById(R.id.setting_account_number)).getText().toString());
        assertEquals("111111", ((EditText) home.findViewById(R.id.setting_password)).getText().toString());
        // A green centre pixel shows that the head was loaded from the seeded file.
        assertEquals(Color.GREEN, centre(home.findViewById(R.id.riv_head)));

        home.findViewById(R.id.setting_account_number_txt).performClick();
        CommonUserInfoEditActivity edit = host.waitFor(CommonUserInfoEditActivity.class, 1000);
        assertEquals("teacher", ((EditText) edit.findViewById(R.id.edt_user_account)).getText().toString());
        // Each refusal is recognised only by its toast: a blank name, three letters, twenty-one
        // letters, a space inside the name, and "admin", an account that already exists.
        sure(host, edit, " ", R.string.show59);
        sure(host, edit, "abc", R.string.user_account_xianzhi);
        sure(host, edit, "abcdefghijklmnopqrstu", R.string.user_account_xianzhi);
        sure(host, edit, "tea cher", R.string.show19);
        sure(host, edit, "admin", R.string.user_is_had);
        // The password still sits under "teacher", so none of the refused names reached the
        // server.
        assertEquals("111111", server.get().passwordOf("teacher"));

        sure(host, edit, "tutor", R.string.show16);
        LoginActivity login = host.waitFor(LoginActivity.class, 3000);
        // After the accepted rename, the server holds the same password under "tutor", and the
        // local user row carries the new account.
        assertEquals("111111", server.get().passwordOf("tutor"));
        assertEquals("tutor", GreenDaoUtil.queryUserList().getUser_account());
        // The old session's push thread ends, as at log-out.
        host.waitForUnsubscribed();
        assertFalse(Host.subscribed());
        ((EditText) login.findViewById(R.id.login_account)).setText("tutor");
        // The avatar row follows the rename: typing "tutor" on login still shows the green image.
        assertEquals(Color.GREEN, centre(login.findViewById(R.id.login_avatar)));
        Host.signIn(login, "tutor", "111111", "127.0.0.1");
        home = host.waitFor(HomeActivity.class, 8000);
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        assertEquals("tutor", ((TextView) home.findViewById(R.id.setting_account_number)).getText().toString());
    }

    /** Types the name, taps OK and waits for the answer's toast. */
    private static void sure(Host host, CommonUserInfoEditActivity edit, String name, int toast) {
        ((EditText) edit.findViewById(R.id.edt_user_account)).setText(name);
        edit.findViewById(R.id.tv_common_sure).performClick();
        toast(host, edit.getString(toast));
    }

    /** Idles until the latest toast reads text, or fails after 8 s. */
    static void toast(Host host, String text) {
        // Polls in 100 ms idles up to 8000 ms in total, and checks before each idle, so a toast
        // already showing returns at once.
        for (int t = 0; t < 8000 && !text.equals(ShadowToast.getTextOfLatestToast()); t += 100) {
            host.idle(100);
        }
        // Repeating the check after the loop turns a timeout into an assertion failure that shows
        // the last toast's text.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** An avatar row as choosing an avatar leaves it, with an image of one colour. */
    static void keepAvatar(String account, int color) throws Exception {
        // A 20 by 20 bitmap filled with a single colour, so any pixel read back by centre is
        // exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Always the same head.png in the app's files directory, so a later call overwrites the
        // image.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserHeadModel row = new UserHeadModel();
        row.setUser_account(account);
        // The server IP matches the one signIn uses, so the login screen pairs this row with the
        // typed account and server.
        row.setUser_server_ip("127.0.0.1");
        row.setImagePath(file.getPath());
        GreenDaoUtil.insertDataInfo(row);
    }

    /** The colour in the middle of the image an ImageView shows (0 for a non-bitmap). */
    static int centre(View view) {
        // A non-bitmap drawable gives 0, the same value as Color.TRANSPARENT, so a transparent
        // pixel and a missing bitmap can't be told apart.
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // For a 20 by 20 bitmap this reads pixel (10, 10).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
