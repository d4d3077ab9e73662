/*
 * Stores the terminal groups and terminals passed in an Intent into the local database through
 * TerminalPresenterImpl, on the IntentService worker thread. onHandleIntent reads both lists from
 * the extras. When the group count has changed, it wipes the stored groups and terminals. It then
 * hands both lists to saveTerminalDatas, which inserts only the rows it does not already find.
 */
package com.branevia.ipbroadcastitc.service;

import android.app.IntentService;
import android.content.Intent;

import com.branevia.ipbroadcastitc.beans.AllZoomListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.presenter.TerminalPresenterImpl;

import java.util.List;

public class MyDBService extends IntentService {
    private TerminalPresenterImpl terminalPresenter = new TerminalPresenterImpl();
    public MyDBService() {
        super("MyIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            List<AllZoomListModel> zhongduanList = (List<AllZoomListModel>)intent.getSerializableExtra("zhongduanList");
            // A count mismatch, e.g. 3 stored groups and 4 received, deletes every group and
            // terminal, so all 4 groups are inserted afresh. Equal counts keep the stored rows,
            // and only entries not found are added. Nothing is deleted when either list is null.
            if (null != terminalPresenter.getTerminalGroup() && null != zhongduanList &&
                zhongduanList.size() != terminalPresenter.getTerminalGroup().size()) {
                terminalPresenter.deleteTerminalGroup();
                terminalPresenter.deleteTerminal();
            }
            List<AllZoomPortListModel> childList = (List<AllZoomPortListModel>)intent.getSerializableExtra("childList");
            // 将数据存入数据库
            saveTerminalDatas(zhongduanList, childList);
        }
    }

    /**
     * Groups are matched by name and client list, and terminals by endpoint name and address. An
     * insert happens only when the lookup returns an empty list, so a null lookup result also
     * skips the insert. A null zhongduanList skips the terminals too.
     */
    public void saveTerminalDatas(List<AllZoomListModel> zhongduanList, List<AllZoomPortListModel> childList) {
        if (null != zhongduanList) {
            for (int i=0;i<zhongduanList.size();i++) {
                List<AllZoomListModel> listAllZoomListModel = terminalPresenter.getTerminalGroup(
                        zhongduanList.get(i).getJs_name(), zhongduanList.get(i).getJsn_client_list());
                if (listAllZoomListModel != null && listAllZoomListModel.size() == 0) {
                    //如果没有数据才执行添加操作
                    terminalPresenter.insertTerminalGroup(zhongduanList.get(i));
                }
            }

            for (int j=0;j<childList.size();j++) {
                List<AllZoomPortListModel> listModels = terminalPresenter.
                        getTerminal(childList.get(j).getJs_endpoint_name(),
                                childList.get(j).getJs_endpoint_address());
                if (listModels != null && listModels.size() == 0) {
                    terminalPresenter.insertTerminal(childList.get(j));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
