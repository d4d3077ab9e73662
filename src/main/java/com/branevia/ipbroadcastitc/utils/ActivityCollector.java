/*
 * Keeps static registries of live Activity instances so other screens can finish them. One is a
 * map keyed by a caller-chosen name and filled by addActivity. The other is a public list for
 * song-sheet screens that callers fill directly. The close methods finish registered entries and
 * drop them from their registry, while isActivityTop asks the ActivityManager which activity is on
 * top.
 */
package com.branevia.ipbroadcastitc.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.branevia.ipbroadcastitc.activity.CreateMusicListActivity;
import com.branevia.ipbroadcastitc.activity.CreateMusicSelectActivity;
import com.branevia.ipbroadcastitc.activity.CreateZhongduanSelectActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 以ActivityName为key收集全部Activity
 * activitiesAboutMusicSheets主要是与歌单相关的Activity
 *
 * 开启注册login时记得addActivity、
 *
 */
public class ActivityCollector {
    public static List<Activity> activitiesAboutMusicSheets = new ArrayList<>();
    private static Map<String,Activity> arrayActivity = new HashMap<>();


    /**
     * A second add under the same name replaces the earlier entry without finishing it.
     */
    public static void addActivity(String ActivityName, Activity activity){
        arrayActivity.put(ActivityName, activity);

    }


    /**
     * Finishes every entry in the name map, then empties it; the song-sheet list is left as it is.
     */
    public static void closeAllActivity(){
        for (String Activitykey : arrayActivity.keySet()) {
            arrayActivity.get(Activitykey).finish();
        }
        arrayActivity.clear();
    }

    /**
     * Finishes and removes the entry under the given key only when it is a HomeActivity. The check
     * repeats up to size() times, but the key is gone after the first match, so at most one finish
     * happens. An empty map, or a key holding another type, does nothing. The next three methods
     * follow the same pattern for their own activity classes.
     */
    public static void closeHomeActivity(String home){
        for (int i=0;i<arrayActivity.size();i++){
            if (arrayActivity.get(home) instanceof HomeActivity){
                arrayActivity.get(home).finish();
                arrayActivity.remove(home);
            }
        }
    }

    public static void closeCreateMusicListActivity(String createMusicList){
        for (int i=0;i<arrayActivity.size();i++){
            if (arrayActivity.get(createMusicList) instanceof CreateMusicListActivity){
                arrayActivity.get(createMusicList).finish();
                arrayActivity.remove(createMusicList);
            }
        }
    }

    public static void closeCreateMusicSelectActivity(String createMusicSelect){
        for (int i=0;i<arrayActivity.size();i++){
            if (arrayActivity.get(createMusicSelect) instanceof CreateMusicSelectActivity){
                arrayActivity.get(createMusicSelect).finish();
                arrayActivity.remove(createMusicSelect);
            }
        }
    }

    public static void closeCreateZhongduanSelectActivity(String createZhongduanSelect){
        for (int i=0;i<arrayActivity.size();i++){
            if (arrayActivity.get(createZhongduanSelect) instanceof CreateZhongduanSelectActivity){
                arrayActivity.get(createZhongduanSelect).finish();
                arrayActivity.remove(createZhongduanSelect);
            }
        }
    }

    /**
     * 和歌单相关的界面全关闭
     */
    public static void finishAllAboutMusicSheetsActivity() {
        // Activities already finishing are skipped rather than finished a second time, and the
        // list is cleared afterwards in every case.
        for(Activity activity : activitiesAboutMusicSheets){
            if(!activity.isFinishing()){
                activity.finish();
            }
        }
        activitiesAboutMusicSheets.clear();
    }

    /**
     * 是否为处于顶层activity
     * @param context
     * @param cls
     * @return
     */
    public static boolean isActivityTop(Context context,Class cls ){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name of the top activity in the most recent task with
        // cls.getName().
        String  name = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        return  name.equals(cls.getName());
    }

}
