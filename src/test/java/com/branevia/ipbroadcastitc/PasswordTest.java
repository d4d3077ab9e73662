/*
 * Drives the admin account through Settings. Tapping the account row only toasts that the admin
 * cannot be renamed, and Home stays current. The password screen is then fed a series of forms,
 * each answered by its own toast, through sure(). Refused forms leave the server's password
 * unchanged. The accepted nineteen-character password returns the app to login with admin still
 * stored locally and the push subscription ended, and that password then signs in.
 */
package com.branevia.ipbroadcastitc;

import android.graphics.Color;
import android.widget.EditText;

import com.branevia.ipbroadcastitc.activity.CommonUserInfoEditActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Changing the password with its checks; the admin account cannot be renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void passwordChangeChecksTheFormThenLeadsBackToLogin() throws Exception {
        AccountTest.keepAvatar("admin", Color.BLUE);
        Host host = new Host();
        HomeActivity home = host.toHome();
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);
        home.findViewById(R.id.setting_account_number_txt).performClick();
        assertEquals(home.getString(R.string.user_is_admin), ShadowToast.getTextOfLatestToast());
        // The account row opens nothing, so the screen host.follow() yields is still Home.
        assertSame(home, host.follow());

        home.findViewById(R.id.setting_password).performClick();
        CommonUserInfoEditActivity edit = host.waitFor(CommonUserInfoEditActivity.class, 1000);
        // Each case sets the old, new and confirm fields and names the toast expected for that
        // state of the form. The cases go from an empty form through a short old password to wrong
        // new passwords.
        sure(host, edit, "", "", "", R.string.show20);
        sure(host, edit, "12345", "", "", R.string.show21);
        sure(host, edit, "123456", "", "", R.string.show22);
        sure(host, edit, "123456", "abcd", "", R.string.show23);
        // A new password equal to the old one is refused with its own message.
        sure(host, edit, "123456", "123456", "123456", R.string.show66);
        sure(host, edit, "123456", "abcd", "abce", R.string.show24);
        // New passwords of three and of twenty characters are both refused.
        sure(host, edit, "123456", "abc", "abc", R.string.show60);
        sure(host, edit, "123456", "abcdefghijklmnopqrst", "abcdefghijklmnopqrst", R.string.show61);
        // None of the refused forms changed the server's copy of the admin password.
        assertEquals("123456", server.get().passwordOf("admin"));

        // Nineteen characters is accepted, so among these cases the upper bound falls between
        // nineteen and twenty.
        sure(host, edit, "123456", "abcdefghijklmnopqrs", "abcdefghijklmnopqrs", R.string.show18);
        LoginActivity login = host.waitFor(LoginActivity.class, 3000);
        assertEquals("abcdefghijklmnopqrs", server.get().passwordOf("admin"));
        // The locally stored user is still admin after the change sends the app back to login.
        assertEquals("admin", GreenDaoUtil.queryUserList().getUser_account());
        // The old session's push thread ends, as at log-out.
        host.waitForUnsubscribed();
        assertFalse(Host.subscribed());
        // Signing in with the new password shows the server accepted it.
        Host.signIn(login, "admin", "abcdefghijklmnopqrs", "127.0.0.1");
        host.waitFor(HomeActivity.class, 8000);
    }

    /** Fills the three fields, taps OK and waits for the answer's toast. */
    private static void sure(Host host, CommonUserInfoEditActivity edit, String old, String fresh, String again, int toast) {
        ((EditText) edit.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) edit.findViewById(R.id.edt_new_password)).setText(fresh);
        ((EditText) edit.findViewById(R.id.edt_sure_password)).setText(again);
        // Called only after all three fields are set, because OK reads them at the moment of the
        // click.
        edit.findViewById(R.id.tv_common_sure).performClick();
        // Waits for this case's message text, so a different toast makes the case fail.
        AccountTest.toast(host, edit.getString(toast));
    }
}
