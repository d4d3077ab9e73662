// Stand-in for the photo-taking helper (com.bugull.cameratakedemo): a small replacement written for
// this app. The gallery, camera and crop activities it starts belong to the device.
package com.bugull.cameratakedemo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the gallery pick (request code 1), the camera (2) and the crop (3) for the activity it was
 * given; the results come back to that activity's onActivityResult. The cropped image is written
 * to a new file in the app's files/capture folder and handed back by getImageUri()/getImagePath().
 * Files go to the other apps as content:// Uris of the FileProvider "<package>.fileprovider",
 * which the manifest declares with the files-path "capture/".
 */
public class CaptureHelper {

    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;

    private final Activity activity;
    private File captureFile;
    private File cropFile;

    public CaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * The camera writes its photo to files/capture/capture.jpg, which cropPhoto reads when the
     * result carries no image Uri.
     */
    public void openCamera() {
        captureFile = new File(getCaptureDir(), "capture.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getContentUri(captureFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Crops the picked image (data's Uri) or, without one, the camera's photo, into a new file.
     */
    public void cropPhoto(Intent data, int aspectX, int aspectY, int outputX, int outputY) {
        Uri source = data != null && data.getData() != null ? data.getData() : getContentUri(captureFile);
        cropFile = new File(getCaptureDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Uri output = getContentUri(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * file:// Uri of the last cropped image.
     */
    public Uri getImageUri() {
        return Uri.fromFile(cropFile);
    }

    /**
     * Path of the last cropped image.
     */
    public String getImagePath() {
        return cropFile.getAbsolutePath();
    }

    private File getCaptureDir() {
        File dir = new File(activity.getFilesDir(), "capture");
        dir.mkdirs();
        return dir;
    }

    private Uri getContentUri(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
