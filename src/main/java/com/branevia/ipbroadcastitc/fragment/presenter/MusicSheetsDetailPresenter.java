/*
 * Removes songs from a song sheet by sending the server the sheet with only the songs that remain.
 * It then reports success or failure to the detail view on the main thread. deleteMusic builds the
 * request from a filtered copy of the sheet's list, and the reply is re-posted through a Handler
 * on the context's main looper. Clearing the view with dettach makes late replies skip the view
 * call.
 */
package com.branevia.ipbroadcastitc.fragment.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.fragment.view.MusicSheetsDetailView;
import com.branevia.ipbroadcastitc.interfaces.IGetData;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.GsonUtil;
import com.branevia.ipbroadcastitc.utils.JsonUtil;
import com.branevia.ipbroadcastitc.utils.ReqAsyncReqUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicSheetsDetailPresenter {

    private MusicSheetsDetailView musicSheetsDetailView;
    private Context context;
    private Handler handler;

    public MusicSheetsDetailPresenter(Context context, MusicSheetsDetailView musicSheetsDetailView) {
        this.context = context;
        this.musicSheetsDetailView = musicSheetsDetailView;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * 删除
     */
    public void deleteMusic(List<String> js_music_list, SongSheetsModel songSheetsModel) {

        String token = AppDataCache.getInstance().getString("loginToken");
        // Filtering works on a copy, so the sheet's own list is not modified. Example: sheet [a,
        // b, c] minus [b, d] leaves [a, c]; d is ignored because it is absent.
        List<String> remainingList = new ArrayList<>(songSheetsModel.getJs_music_list());
        for (String s : js_music_list) {
            // remove(Object) drops only the first match. A song listed twice in the sheet keeps
            // one copy unless it also appears twice in js_music_list.
            if (remainingList.contains(s)) {
                remainingList.remove(s);
            }
        }
        // The sheet's list is swapped for the remaining list only while the parameter string is
        // built, and is put back straight after.
        List<String> originalList = songSheetsModel.getJs_music_list();
        songSheetsModel.setJs_music_list(remainingList);
        // The remaining list is sent, not the removed songs. The server receives the list's
        // resulting contents; the sheet keeps its own list until the view hears of success.
        String para = JsonUtil.getModifyMusicSheetsPara(songSheetsModel);
        songSheetsModel.setJs_music_list(originalList);
        ReqAsyncReqUtil.getInstance().sendDataToService(
                ConfigUtil.ZMQ_REQ, JsonUtil.getJson(token, "modify_remote_user_play", para, ""),
                new IGetData() {
                    @Override
                    public void result(final String str) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("==删除歌单==","==="+str);
                                boolean isDeleteSuccess = false;

                                // An empty reply or the literal "[]" counts as failure without
                                // parsing. Otherwise only RESULT 200 counts as success.
                                if (!TextUtils.isEmpty(str) && !"[]".equals(str)) {
                                    int result = GsonUtil.getInstance().loginJson(str).getRESULT();
                                    if (200 == result) {
                                        isDeleteSuccess = true;
                                    }
                                }
                                if (musicSheetsDetailView != null){
                                    // The outcome is reported through addMusicResult; the view
                                    // interface has no separate delete callback.
                                    musicSheetsDetailView.addMusicResult(isDeleteSuccess);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 取消presenter 中view的引用
     */
    public void dettach() {
        // After this, replies that are still in flight are dropped by the null check.
        musicSheetsDetailView = null;
    }
}
