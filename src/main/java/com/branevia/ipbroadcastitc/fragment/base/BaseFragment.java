package com.branevia.ipbroadcastitc.fragment.base;

import android.app.Fragment;
import android.content.Context;

import com.branevia.ipbroadcastitc.widget.custom.LoadingDialog;

/**
 * Base of the MVP fragments hosted through the platform FragmentManager: the subclass creates
 * its presenter in initPresenter and keeps it itself.
 */
public abstract class BaseFragment<P> extends Fragment {

    private LoadingDialog mLoadingDialog;

    public abstract P initPresenter();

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
