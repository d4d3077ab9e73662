/*
 * Implements the media library model on the app's SQLite helper. loadMediaLibrary fetches a JSON
 * object of libraries with OkHttpUtils, inserts one media_library row for every song path under
 * every key, and passes the collected keys to the listener. Every other method opens a database
 * from the shared DBHelper, runs one statement or query, and closes it before returning, so no
 * handle outlives a call. Selection is stored as text in is_select, and every count or list
 * filters on the string "true".
 */
package com.branevia.ipbroadcastitc.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.branevia.ipbroadcastitc.application.IpBroadcastApplication;
import com.branevia.ipbroadcastitc.beans.MediaLibraryBean;
import com.branevia.ipbroadcastitc.database.DBHelper;
import com.branevia.ipbroadcastitc.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryModelImpl implements IMediaLibraryModel {

    private DBHelper mHelper;

    public MediaLibraryModelImpl() {
        // The helper comes from DBHelper.getInstance with the application context, so instances
        // share whatever that returns.
        mHelper = DBHelper.getInstance(IpBroadcastApplication.getContext());


    }

    @Override
    public void loadMediaLibrary(String URL, final OnLoadMediaLibraryListener loadMediaLibraryListener) {
        // The response is read as a JSON object that maps each library name to an array of song
        // paths. Example: {"pop":["/music/pop/a.mp3"]} inserts one row with library "pop", that
        // path and name "a.mp3", then reports ["pop"]. Existing rows are not cleared here;
        // deleteMediaLibrary empties the table.
        OkHttpUtils.get(URL, new OkHttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // An empty or "[]" response reports success with null rather than an empty list,
                // so listeners must handle null.
                if (!TextUtils.isEmpty((String) response) && !"[]".equals(response)) {

                    List<Map<String, Object>> listSongs = new ArrayList<>();
                    List<String> listMedia = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {// 将多个音乐库数据插入数据库
                            String key = iterator.next();

                            // Each key is recorded before its songs are parsed. A library whose
                            // array fails to parse still appears in the reported list.
                            listMedia.add(key);
                            JSONArray jsonArray = new JSONArray(jsonObject.getString(key));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String songPath = jsonArray.get(i).toString();
                                // The song name is the text after the last slash.
                                // "/music/pop/a.mp3" gives "a.mp3", and a path without "/" keeps
                                // the whole string.
                                String[] strs = songPath.split("\\/");
                                String songName = strs[strs.length - 1];
                                MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
                                mediaLibraryBean.setMediaLibraryName(key);
                                mediaLibraryBean.setSongPath(jsonArray.get(i).toString());
                                mediaLibraryBean.setSongName(songName);
                                // Each song is written with its own open-write-close cycle.
                                // is_select gets whatever the new bean holds, since it is never
                                // set here.
                                insertMediaLibrary(mediaLibraryBean);
                            }
                        }
                        listSongs.add(map);

                    } catch (JSONException e) {
                        // A parse error ends the loop; rows already inserted stay. The listener
                        // below still receives the keys gathered up to that point.
                        e.printStackTrace();
                    }
                    loadMediaLibraryListener.onSuccess(listMedia);
                } else {
                    loadMediaLibraryListener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Every failure passes the same fixed message along with the exception.
                loadMediaLibraryListener.onFailure("load news list failure.", e);
            }
        });
    }

    @Override
    public void insertMediaLibrary(MediaLibraryBean mediaLibraryBean) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Values are bound as arguments, so paths or names containing quotes need no escaping.
        db.execSQL("insert into media_library(media_library_name,song_path,song_name,is_select) values(?,?,?,?)",
                new Object[]{mediaLibraryBean.getMediaLibraryName(),
                        mediaLibraryBean.getSongPath(),
                        mediaLibraryBean.getSongName(),
                        mediaLibraryBean.getIsSelect()});
        db.close();
    }

    @Override
    public void deleteMediaLibrary() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("media_library", null, null);
        db.close();
    }

    @Override
    public void updateMediaLibrary(String mediaName, String songPath, String isSelect) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // This changes only rows that match both the library name and the song path. If no row
        // matches, the table is unchanged.
        db.execSQL("update media_library set is_select = ? where media_library_name = ? and song_path = ?",
                new Object[]{isSelect, mediaName, songPath});
        db.close();
    }

    @Override
    public List<MediaLibraryBean> getMediaLibrary(String mediaLibraryName) {
        List<MediaLibraryBean> list = new ArrayList<>();

        SQLiteDatabase db = mHelper.getReadableDatabase();

        // Returns every row of the named library in cursor order. An unknown name yields an empty
        // list, not null.
        Cursor cursor = db.rawQuery("select * from media_library where media_library_name = ?", new String[]{mediaLibraryName});
        while (cursor.moveToNext()) {
            MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
            mediaLibraryBean.setMediaLibraryName(cursor.getString(cursor.getColumnIndex("media_library_name")));
            mediaLibraryBean.setSongPath(cursor.getString(cursor.getColumnIndex("song_path")));
            mediaLibraryBean.setSongName(cursor.getString(cursor.getColumnIndex("song_name")));
            mediaLibraryBean.setIsSelect(cursor.getString(cursor.getColumnIndex("is_select")));
            list.add(mediaLibraryBean);
        }
        cursor.close();
        db.close();

        return list;
    }

    @Override
    public List<MediaLibraryBean> querySongs(String keyword) {
        List<MediaLibraryBean> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Substring match on song_name, and any % or _ in the keyword also acts as a wildcard.
        // Example: "love" matches "Love Song.mp3", because SQLite's LIKE ignores ASCII case.
        Cursor cursor = db.query("media_library", null, "song_name like ?", new String[]{"%" + keyword + "%"}, null, null, null);
        while (cursor.moveToNext()) {
            MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
            mediaLibraryBean.setMediaLibraryName(cursor.getString(cursor.getColumnIndex("media_library_name")));
            mediaLibraryBean.setSongPath(cursor.getString(cursor.getColumnIndex("song_path")));
            mediaLibraryBean.setSongName(cursor.getString(cursor.getColumnIndex("song_name")));
            mediaLibraryBean.setIsSelect(cursor.getString(cursor.getColumnIndex("is_select")));
            list.add(mediaLibraryBean);
        }
        cursor.close();
        db.close();
        return list;
    }

    @Override
    public void updateSongCheck() {
        // With no where clause, this marks every song in every library as selected.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Stored as the text "true", the value every query of is_select matches.
        db.execSQL("update media_library set is_select = ? ", new Object[]{"true"});
        db.close();
    }

    @Override
    public int getSongCheckCount() {
        Cursor cursor;
        int count = 0;
        // Only a failure to open the database is caught, and in that case the count stays 0.
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            cursor = db.rawQuery("select * from media_library where is_select = ?", new String[]{"true"});
            count = cursor.getCount();
            cursor.close();
            db.close();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public int getSongWhereCheckCount(String mediaLibraryName) {
        SQLiteDatabase db;
        Cursor cursor;
        int count = 0;
        // A null library name returns 0 without opening the database.
        if (mediaLibraryName != null) {
            db = mHelper.getWritableDatabase();
            cursor = db.rawQuery("select * from media_library where is_select = ? and media_library_name = ?", new String[]{"true", mediaLibraryName});
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        return count;
    }

    @Override
    public int getSongWhereAllNumCount(String mediaLibraryName) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Counts all songs in the library regardless of selection. Together with
        // getSongWhereCheckCount, this gives the selected and total counts for one library.
        Cursor cursor = db.rawQuery("select * from media_library where media_library_name = ?", new String[]{mediaLibraryName});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @Override
    public List<String> getSongCheckList() {
        List<String> list = new ArrayList<>();

        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from media_library where is_select = ?", new String[]{"true"});
        // Only song_path is returned, one entry per selected row, so a path stored under two
        // libraries appears twice.
        while (cursor.moveToNext()) {
            MediaLibraryBean mediaLibraryBean = new MediaLibraryBean();
            mediaLibraryBean.setMediaLibraryName(cursor.getString(cursor.getColumnIndex("media_library_name")));
            mediaLibraryBean.setSongPath(cursor.getString(cursor.getColumnIndex("song_path")));
            mediaLibraryBean.setSongName(cursor.getString(cursor.getColumnIndex("song_name")));
            mediaLibraryBean.setIsSelect(cursor.getString(cursor.getColumnIndex("is_select")));
            list.add(cursor.getString(cursor.getColumnIndex("song_path")));
        }
        cursor.close();
        db.close();

        return list;
    }
}
