package com.branevia.ipbroadcastitc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;

/**
 * The modal "please wait" dialog of the base activity and fragments. One is kept and reused: a
 * second show while it shows only changes its message. Touches outside do not close it; the
 * Back key does.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        ((TextView) findViewById(R.id.loading_dialog_message)).setText(msg);
        if (!isShowing()) {
            show();
        }
    }
}
