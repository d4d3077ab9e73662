/*
 * Load results come back through the OnLoadMediaLibraryListener on whatever thread the model uses,
 * and the presenter moves each one onto the main thread before it touches the view. Detaching only
 * clears the view reference, so a load still running can finish and its posted task still runs,
 * but does nothing. Every other method forwards straight to the model on the caller's thread.
 */
package com.branevia.ipbroadcastitc.presenter;

import android.os.Handler;
import android.os.Looper;

import com.branevia.ipbroadcastitc.beans.MediaLibraryBean;
import com.branevia.ipbroadcastitc.interfaces.IMediaLibraryView;
import com.branevia.ipbroadcastitc.model.IMediaLibraryModel;
import com.branevia.ipbroadcastitc.model.MediaLibraryModelImpl;
import com.branevia.ipbroadcastitc.model.OnLoadMediaLibraryListener;

import java.util.List;

/**
 * Presenter for the media library: loads the libraries from the server into the media_library
 * table and reports to IMediaLibraryView. The view may be null; then only the data work is done.
 */
public class MediaLibraryPresenterImpl {

    /**
     * Read inside the posted tasks on the main thread and cleared by dettach; the null checks
     * below depend on it.
     */
    private IMediaLibraryView view;
    private IMediaLibraryModel model;
    private Handler handler;

    public MediaLibraryPresenterImpl(IMediaLibraryView view) {
        this.view = view;
        model = new MediaLibraryModelImpl();
        // The view callbacks are posted to the main looper, whatever thread the load ends on.
        handler = new Handler(Looper.getMainLooper());
    }

    public void loadMediaLibrary(String url) {
        model.loadMediaLibrary(url, new OnLoadMediaLibraryListener() {
            @Override
            public void onSuccess(final List<String> mediaList) {
                // The null check runs when the task runs, not when the load ends, so a dettach in
                // between still drops the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setMediaLibraryData(mediaList);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg, Exception e) {
                // msg and e are not passed on; the view shows only its own failure message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showLoadFailMsg();
                        }
                    }
                });
            }
        });
    }

    public void deleteMediaLibrary() {
        model.deleteMediaLibrary();
    }

    /**
     * isSelect is stored as the text "true" or "false".
     */
    public void updateMediaLibrary(String mediaName, String songPath, String isSelect) {
        model.updateMediaLibrary(mediaName, songPath, isSelect);
    }

    /**
     * Unlike loadMediaLibrary, this and the calls below return the model's answer directly, with
     * no posting to the main thread.
     */
    public List<MediaLibraryBean> getMediaLibrary(String mediaLibraryName) {
        return model.getMediaLibrary(mediaLibraryName);
    }

    public List<MediaLibraryBean> querySongs(String keyword) {
        return model.querySongs(keyword);
    }

    public int getSongCheckCount() {
        return model.getSongCheckCount();
    }

    public int getSongWhereCheckCount(String mediaLibraryName) {
        return model.getSongWhereCheckCount(mediaLibraryName);
    }

    public int getSongWhereAllNumCount(String mediaLibraryName) {
        return model.getSongWhereAllNumCount(mediaLibraryName);
    }

    public List<String> getSongCheckList() {
        return model.getSongCheckList();
    }

    public void updateSongCheck() {
        model.updateSongCheck();
    }

    /**
     * Does not cancel a running load; its result is dropped once the posted task finds view null.
     */
    public void dettach() {
        view = null;
    }
}
