package com.branevia.ipbroadcastitc.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.branevia.ipbroadcastitc.application.IpBroadcastApplication;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's persistent key/value store, kept in one SharedPreferences file so values survive
 * restarts. Missing strings read as "", booleans as false, ints as 0 and lists as empty lists.
 * Lists are stored as JSON text under their key.
 */
public class AppDataCache {

    private static final String PREFERENCES_NAME = "app_data_cache";
    private static final Type STRING_LIST_TYPE = new TypeToken<ArrayList<String>>() {
    }.getType();
    private static final Type MIU_LIST_TYPE = new TypeToken<ArrayList<ArrayList<AllZoomPortListModel>>>() {
    }.getType();

    private static volatile AppDataCache sAppDataCache;

    /**
     * In-memory copy of the server addresses stored under "saveServiceIP", most recent first.
     * Filled when the cache is created; saveDataToList writes it back to the store.
     */
    public static ArrayList<String> saveServiceIP = new ArrayList<>();

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private AppDataCache(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        saveServiceIP.clear();
        saveServiceIP.addAll(getList("saveServiceIP"));
    }

    /**
     * Safe from any thread; SharedPreferences makes a write visible to reads on other threads at
     * once.
     */
    public static AppDataCache getInstance() {
        if (sAppDataCache == null) {
            synchronized (AppDataCache.class) {
                if (sAppDataCache == null) {
                    sAppDataCache = new AppDataCache(IpBroadcastApplication.getContext());
                }
            }
        }
        return sAppDataCache;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns a new list on every call, so changing it does not change the store until putList.
     */
    public ArrayList<String> getList(String key) {
        String json = getString(key);
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<String> list = gson.fromJson(json, STRING_LIST_TYPE);
        return list == null ? new ArrayList<String>() : list;
    }

    public void putList(String key, List<String> list) {
        putString(key, gson.toJson(list));
    }

    /**
     * Stores a data list (the group names, the online counts, or the terminals per group) as
     * JSON under its key.
     */
    public <T> void setDataList(String key, List<T> list) {
        putString(key, gson.toJson(list));
    }

    /**
     * Reads a list written by setDataList. A list of lists holds the terminals of each group and
     * is read back as models, as getDataMiuList does; any other list is read as text.
     */
    public List getDataList(String key) {
        String json = getString(key);
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        if (array.size() > 0 && array.get(0).isJsonArray()) {
            return gson.fromJson(array, MIU_LIST_TYPE);
        }
        return gson.fromJson(array, STRING_LIST_TYPE);
    }

    /**
     * Reads the terminals per group written by setDataList; the list is an ArrayList, so it can
     * travel in an Intent as a Serializable.
     */
    public List<List<AllZoomPortListModel>> getDataMiuList(String key) {
        String json = getString(key);
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<List<AllZoomPortListModel>> list = gson.fromJson(json, MIU_LIST_TYPE);
        return list == null ? new ArrayList<List<AllZoomPortListModel>>() : list;
    }

    /**
     * Puts the server address first in the saved list ("saveServiceIP"), dropping an older copy
     * of it, and stores the list.
     */
    public static synchronized void saveDataToList(String serviceIp) {
        AppDataCache cache = getInstance();
        saveServiceIP.remove(serviceIp);
        saveServiceIP.add(0, serviceIp);
        cache.putList("saveServiceIP", saveServiceIP);
    }
}
