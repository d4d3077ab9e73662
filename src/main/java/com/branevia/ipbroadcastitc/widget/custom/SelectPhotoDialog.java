package com.branevia.ipbroadcastitc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branevia.ipbroadcastitc.R;

/**
 * "Choose photo" dialog at the bottom of the screen. A tap on R.id.tv_photo (album) or
 * R.id.tv_camera (camera) dismisses it and then goes to the caller's listener, which switches on
 * the view id. Back or a touch outside only dismisses.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener listener;

    public SelectPhotoDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_photo_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tv_photo).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
