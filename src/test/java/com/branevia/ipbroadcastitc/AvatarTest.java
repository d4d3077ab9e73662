package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.beans.UserHeadModel;
import com.branevia.ipbroadcastitc.utils.GreenDaoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The avatar from the album or the camera, cropped, kept and shown in Settings and on the login
 * screen. The test answers the gallery, camera and crop intents as a device's apps would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
    @Rule
    public final Host.StandIn server = new Host.StandIn();

    @Test
    public void avatarFromAlbumThenCameraIsKeptAndShownInSettingsAndOnLogin() throws Exception {
        Host host = new Host();
        // The row check below expects the session that toHome reaches to be "admin" on 127.0.0.1.
        HomeActivity home = host.toHome();
        home.findViewById(R.id.home_tab_tv_setting).performClick();
        host.idle(200);

        home.findViewById(R.id.setting_head_info_fl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album answer carries a file Uri to a red image in its data, as a gallery returns a
        // pick.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(Color.RED))));
        // Accepting the pick starts a crop, and crop reads that next started intent.
        crop(home);
        assertEquals(Color.RED, AccountTest.centre(home.findViewById(R.id.riv_head)));
        UserHeadModel row = GreenDaoUtil.queryUserList();
        assertEquals("admin", row.getUser_account());
        assertEquals("127.0.0.1", row.getUser_server_ip());

        home.findViewById(R.id.setting_head_info_fl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names its own EXTRA_OUTPUT Uri for the camera. The blue image is written there
        // before RESULT_OK comes back with a null intent, since the photo is already at the output
        // Uri.
        copy(home, Uri.fromFile(image(Color.BLUE)), (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        crop(home);
        assertEquals(Color.BLUE, AccountTest.centre(home.findViewById(R.id.riv_head)));
        // The same id shows that the second avatar updated the existing row instead of adding a
        // new one.
        assertEquals(row.getId(), GreenDaoUtil.queryUserList().getId());

        // Signing out through the confirm dialog leads back to login, where the avatar is looked
        // up again.
        home.findViewById(R.id.setting_sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
        LoginActivity login = host.waitFor(LoginActivity.class, 3000);
        assertEquals(Color.BLUE, AccountTest.centre(login.findViewById(R.id.login_avatar)));
        ((EditText) login.findViewById(R.id.login_account)).setText("teacher");
        // No row exists for "teacher" in this test, so the blue image goes away.
        assertNotEquals(Color.BLUE, AccountTest.centre(login.findViewById(R.id.login_avatar)));
        ((EditText) login.findViewById(R.id.login_account)).setText("admin");
        assertEquals(Color.BLUE, AccountTest.centre(login.findViewById(R.id.login_avatar)));
        ((EditText) login.findViewById(R.id.login_service_list)).setText("127.0.0.2");
        // A different server IP also loses the match, so the row is looked up by both account and
        // server.
        assertNotEquals(Color.BLUE, AccountTest.centre(login.findViewById(R.id.login_avatar)));
        ((EditText) login.findViewById(R.id.login_service_list)).setText("127.0.0.1");
        assertEquals(Color.BLUE, AccountTest.centre(login.findViewById(R.id.login_avatar)));
    }

    /** Does the crop app's part: writes the image it was given to the output Uri. */
    private static void crop(Activity home) throws Exception {
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Copies from the crop intent's input Uri to its output Uri, which stands in for the
        // cropped result.
        copy(home, crop.getData(), (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result intent is empty, since the image is already at the output Uri.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Through file descriptors that stay open: closing a ParcelFileDescriptor needs java.io
     * opened to Robolectric on JDK 17.
     */
    private static void copy(Activity home, Uri from, Uri to) throws Exception {
        ContentResolver resolver = home.getContentResolver();
        // Decodes from the descriptor's stream; the descriptors are left open, as the javadoc
        // explains.
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(resolver.openFileDescriptor(from, "r").getFileDescriptor()));
        try (FileOutputStream out = new FileOutputStream(resolver.openFileDescriptor(to, "w").getFileDescriptor())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static File image(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The colour int goes into the name, so each colour gets its own file; Color.RED, -65536,
        // gives image-65536.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
