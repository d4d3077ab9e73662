/*
 * Fetches the logged-in user's remote play lists and deletes one of them, then hands each outcome
 * to the attached view. Both requests read the token cached under "loginToken" and send a JSON
 * command to the ConfigUtil.ZMQ_REQ target through ReqAsyncReqUtil. Each reply is re-posted onto
 * the main looper through a Handler before it is used. The view reference is the only state the
 * callbacks share: dettach clears it, and every callback checks it for null, so replies that
 * arrive after dettach are dropped.
 */
package com.branevia.ipbroadcastitc.fragment.presenter;

import android.content.Context;
import android.os.Handler;

import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.fragment.view.BoyinFragmentView;
import com.branevia.ipbroadcastitc.interfaces.IGetData;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.GsonUtil;
import com.branevia.ipbroadcastitc.utils.JsonUtil;
import com.branevia.ipbroadcastitc.utils.ReqAsyncReqUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;

import java.util.List;

public class BoyinFragmentPresenter {

    private Context context;
    private BoyinFragmentView view;
    private Handler handler;

    public BoyinFragmentPresenter(Context context, BoyinFragmentView view) {
        this.view = view;
        this.context = context;
        // The handler ties each reply's view calls to the main looper, whatever thread delivers
        // the reply.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * This only delegates to loadAllZoneData. Every reply path ends in hideLoading on the view.
     */
    public void loadData(){
        loadAllZoneData();
    }

    private void loadAllZoneData() {
        String token = AppDataCache.getInstance().getString("loginToken");
        // Sends "get_remote_user_play_list" with empty third and fourth fields. The reply string
        // is parsed once for RESULT and again for BODY.
        ReqAsyncReqUtil.getInstance().sendDataToService(
                ConfigUtil.ZMQ_REQ, JsonUtil.getJson(token, "get_remote_user_play_list", "", ""), new IGetData() {
                    @Override
                    public void result(final String str) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Outcomes: an empty reply gives setDatas(null) plus loadFailed; a
                                // RESULT other than 200 gives setDatas(null) only; 200 with a null
                                // or empty parsed list also gives setDatas(null); 200 with at
                                // least one sheet gives that list. The view can tell a missing
                                // reply apart, but not a bad server code from an empty list.
                                if (!StringUtil.isEmpty(str)) {
                                    int result = GsonUtil.getInstance().loginJson(str).getRESULT();
                                    String jsonStr = GsonUtil.getInstance().loginJson(str).getBODY();
                                    if (result == 200) {
                                        List<SongSheetsModel> songSheetsModelsList = GsonUtil.getInstance()
                                                .setMusicData(jsonStr);
                                        // An empty list is folded into null, so the view has a
                                        // single no-data value to handle.
                                        if (songSheetsModelsList != null && songSheetsModelsList.size() > 0) {
                                            if (view != null) {
                                                view.hideLoading();
                                                view.setDatas(songSheetsModelsList);
                                            }
                                        } else {
                                            if (view != null) {
                                                view.hideLoading();
                                                view.setDatas(null);
                                            }
                                        }
                                    } else {
                                        if (view != null) {
                                            view.hideLoading();
                                            view.setDatas(null);
                                        }
                                    }
                                } else {
                                    if (view != null) {
                                        view.hideLoading();
                                        view.setDatas(null);
                                        view.loadFailed();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 删除播音单
     */
    public void deleteMusicSheets(int taskId,final int position){
        // Deletes the play list with the given taskId. position is not sent; it is only carried
        // into the callback so the view can remove that row on success.
        String token = AppDataCache.getInstance().getString("loginToken");
        ReqAsyncReqUtil.getInstance().sendDataToService(
                ConfigUtil.ZMQ_REQ, JsonUtil.getJson(token, "delete_remote_user_play_list", taskId+"", " "), new IGetData() {
                    @Override
                    public void result(final String str) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success is judged only by RESULT 200. Any other code reports
                                // deleteFailed with no detail.
                                if (GsonUtil.getInstance().loginJson(str).getRESULT() == 200) {
                                    if (view != null) {
                                        view.deleteSuccess(position);
                                    }
                                } else {
                                    if (view != null) {
                                        view.deleteFailed();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Dropping the view reference lets later replies fall through the null checks instead of
     * reaching the old view.
     */
    public void dettach(){
        view = null;
    }

}
