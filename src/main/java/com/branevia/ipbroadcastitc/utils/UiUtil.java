package com.branevia.ipbroadcastitc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

public class UiUtil {

    /**
     * Puts the drawable above the text (the bottom-tab icons).
     */
    public static void setTextViewDrawable(Context context, TextView textView, int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(context, drawableRes), null, null);
    }

    /**
     * Puts the drawable left of the text (the terminal state icons).
     */
    public static void setTextViewDrawableLeft(Context context, TextView textView, int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, drawableRes), null, null, null);
    }

    public static void setBitmapToImageView(Context context, ImageView imageView, int drawableRes) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), drawableRes));
    }

    /**
     * Shows the image file at path. A file too large to decode leaves the previous image in place.
     */
    public static void setPathToImageView(ImageView imageView, String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
