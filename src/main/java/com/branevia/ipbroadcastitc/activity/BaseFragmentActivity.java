package com.branevia.ipbroadcastitc.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;

import ren.solid.skinloader.base.SkinBaseActivity;

/**
 * Base of the activities that show a modal "please wait" dialog while a request runs.
 */
public class BaseFragmentActivity extends SkinBaseActivity {

    private Dialog mLoadingDialog;

    /**
     * One dialog is kept and reused: a second call while it shows only changes its message.
     * Touches outside do not close it; the Back key does.
     */
    public void showLoadingDialog(Context context, String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(context);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) mLoadingDialog.findViewById(R.id.loading_dialog_message)).setText(msg);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call when no dialog shows.
     */
    public void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
