/*
 * Event wrapping a list of AllZoomTaskModel entries, stored at construction and returned as the
 * same reference by getEventData.
 */
package com.branevia.ipbroadcastitc.event;

import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;

import java.util.List;

/**
 * 终端任务的bean
 */

public class ZhongduanTaskEvent {
    private List<AllZoomTaskModel> allZoomTaskList;

    public ZhongduanTaskEvent(List<AllZoomTaskModel> allZoomTaskList) {
        this.allZoomTaskList = allZoomTaskList;
    }

    public List<AllZoomTaskModel> getEventData() {return allZoomTaskList;}
}
