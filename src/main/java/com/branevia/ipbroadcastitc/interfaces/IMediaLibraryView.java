/*
 * View callbacks for showing loaded library strings or a failure message.
 */
package com.branevia.ipbroadcastitc.interfaces;

import java.util.List;

public interface IMediaLibraryView {

    void showLoadFailMsg();

    void setMediaLibraryData(List<String> list);

}
