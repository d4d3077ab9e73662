/*
 * Event wrapping a list of lists of AllZoomPortListModel; the nested structure is stored as given
 * at construction and returned as the same reference by getEventData.
 */
package com.branevia.ipbroadcastitc.event;

import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;

import java.util.List;

/**
 * 终端状态事件
 */

public class ZhongduanStateEvent {

    private List<List<AllZoomPortListModel>> groupChildFormatList;

    public ZhongduanStateEvent(List<List<AllZoomPortListModel>> groupChildFormatList) {
        this.groupChildFormatList = groupChildFormatList;
    }

    public List<List<AllZoomPortListModel>> getEventData() {
        return groupChildFormatList;
    }
}
