// Stand-in for the skin loader library's load callback: a small replacement written for this app.
package ren.solid.skinloader.listener;

/**
 * Callbacks of SkinManager.load: onStart first, then onSuccess or onFailed on the main thread.
 */
public interface ILoaderListener {
    void onStart();

    void onSuccess();

    void onFailed();
}
