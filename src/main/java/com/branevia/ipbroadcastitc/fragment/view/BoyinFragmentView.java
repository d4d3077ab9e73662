/*
 * Callbacks the play-list presenter drives: a loaded list or null, a failed load, and a delete
 * result.
 */
package com.branevia.ipbroadcastitc.fragment.view;

import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.fragment.base.BaseView;

import java.util.List;

public interface BoyinFragmentView extends BaseView {

    void setDatas(List<SongSheetsModel> list);

    void loadFailed();

    void deleteSuccess(int position);

    void deleteFailed();

}
