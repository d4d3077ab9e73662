/*
 * Callbacks through which a sheet-detail presenter reports each request's outcome as one success
 * flag.
 */
package com.branevia.ipbroadcastitc.fragment.view;

public interface MusicSheetsDetailView {

    void playIndexMusicResult(boolean isSuccess);

    void addMusicResult(boolean isSuccess);

    void startTaskResult(boolean isSuccess);

    void stopTaskResult(boolean isSuccess);

    void changePlayModeResult(boolean isSuccess);

    void changePlayStatusResult(boolean isSuccess);
}
