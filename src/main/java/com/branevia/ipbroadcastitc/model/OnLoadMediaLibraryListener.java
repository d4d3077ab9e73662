/*
 * Receives a media-library load result: library names (possibly null) or a failure message with
 * its exception.
 */
package com.branevia.ipbroadcastitc.model;

import java.util.List;

public interface OnLoadMediaLibraryListener {

    void onSuccess(List<String> mediaList);

    void onFailure(String msg, Exception e);
}
