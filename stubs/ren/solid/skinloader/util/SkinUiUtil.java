// Stand-in for the skin loader library's view helper: a small replacement written for this app.
package ren.solid.skinloader.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class SkinUiUtil {

    /**
     * Sets one compound drawable of the TextView at its intrinsic size and keeps the others.
     *
     * @param position 0 left, 1 top, 2 right, 3 bottom
     */
    public static void setTextViewDrawableft(Context context, int position, TextView textView, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[position] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
