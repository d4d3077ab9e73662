package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the song-sheet tests share: the gallery and crop apps' answers, and how a user finds and
 * drags views.
 */
class SheetSteps {

    /** Logs in as admin and waits until the Terminals tab has cached the grouped tree and the services it started have run. */
    static HomeActivity toHome(Host host) {
        HomeActivity home = host.toHome();
        host.waitForZones();
        host.idle(500);
        Host.runServices();
        return home;
    }

    /**
     * Taps the cover row, picks "album" in the dialog, and answers the gallery with an image of
     * the given colour and the crop app by writing it where the crop intent asks.
     */
    static void pickCover(Activity activity, int coverRowId, int color) throws Exception {
        activity.findViewById(coverRowId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File photo = new File(app.getCacheDir(), "photo" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(app).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop app writes through the FileProvider Uri, whose "capture/" path is files/capture.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "capture/" + output.getLastPathSegment()))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The first view under root with this id and, when given, this text. */
    static View find(View root, int id, String text) {
        if (root.getId() == id && (text == null || (root instanceof TextView && text.contentEquals(((TextView) root).getText())))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows this text in the view with this id. */
    static View row(View list, int id, String text) {
        View v = find(list, id, text);
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no row showing " + text);
        }
        return v;
    }

    /** The texts shown in the view with this id, row by row. */
    static String texts(ViewGroup list, int id) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
        }
        return b.toString();
    }


    /**
     * Lays out the window holding the view, as the next frame would. The cover's scene transition
     * that opens a sheet screen from the grid never ends under Robolectric and leaves Home's layout
     * suppressed; a device ends it once the sheet screen shows, so it is ended here.
     */
    static void frame(View view) {
        for (View v = view; v instanceof ViewGroup || v == view; v = (View) v.getParent()) {
            if (v instanceof ViewGroup && ((ViewGroup) v).isLayoutSuppressed()) {
                ((ViewGroup) v).suppressLayout(false);
            }
            if (!(v.getParent() instanceof View)) {
                v.requestLayout();
                android.util.DisplayMetrics dm = v.getResources().getDisplayMetrics();
                v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, dm.widthPixels, dm.heightPixels);
                break;
            }
        }
    }
}
