package com.branevia.ipbroadcastitc.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branevia.ipbroadcastitc.widget.custom.LoadingDialog;

/**
 * Base of the pages inside the support ViewPagers.
 */
public class Basev4Fragment extends Fragment {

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
