package com.branevia.ipbroadcastitc.activity;

import android.content.Context;

import com.branevia.ipbroadcastitc.widget.custom.LoadingDialog;

import ren.solid.skinloader.base.SkinBaseActivity;

/**
 * Base of the activities that show a modal "please wait" dialog while a request runs.
 */
public class BaseFragmentActivity extends SkinBaseActivity {

    private LoadingDialog mLoadingDialog;

    public void showLoadingDialog(Context context, String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context);
        }
        mLoadingDialog.show(msg);
    }

    /**
     * Safe to call when no dialog shows.
     */
    public void closeLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
