/*
 * Contract for loading media libraries from a URL and keeping their songs in local storage. Each
 * song carries a selection flag that can be set, counted and listed. MediaLibraryModelImpl backs
 * it with an SQLite table.
 */
package com.branevia.ipbroadcastitc.model;

import com.branevia.ipbroadcastitc.beans.MediaLibraryBean;

import java.util.List;

public interface IMediaLibraryModel {

    void loadMediaLibrary(String URL, OnLoadMediaLibraryListener loadMediaLibraryListener);

    void insertMediaLibrary(MediaLibraryBean mediaLibraryBean);

    void deleteMediaLibrary();

    void updateMediaLibrary(String mediaName, String songPath, String isSelect);

    List<MediaLibraryBean> getMediaLibrary(String mediaLibraryName);

    List<MediaLibraryBean> querySongs(String keyword);

    void updateSongCheck();

    int getSongCheckCount();

    int getSongWhereCheckCount(String mediaLibraryName);

    int getSongWhereAllNumCount(String mediaLibraryName);

    List<String> getSongCheckList();

}
