/*
 * Builds the JSON request strings for the broadcast server: getJson wraps a body string in a fixed
 * envelope, and the other methods each build one parameter object from their arguments. Each
 * method fills a fresh JSONObject and returns its compact text. If org.json raises JSONException,
 * the method prints the stack trace and returns null. A null value argument leaves its key out,
 * because JSONObject.put with a null value removes the key. The two music-sheet builders copy
 * their list elements in order into JSON arrays.
 */
package com.branevia.ipbroadcastitc.utils;

import com.branevia.ipbroadcastitc.beans.SongSheetsModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**获取Json
     * @param js_token
     * @param js_ID
     * @param PARA
     * @return
     */
    public static String getJson(String js_token, String js_ID, String PARA, String js_body) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // VERSION is always "1.0" and RESULT is always 0 in outgoing requests; only ID, TOKEN,
            // PARA and BODY vary per call.
            jsonObject.put("VERSION", "1.0");
            jsonObject.put("ID", js_ID);
            jsonObject.put("TOKEN", js_token);
            jsonObject.put("PARA", PARA);
            jsonObject.put("RESULT", 0);
            // js_body is stored as a string, so JSON text from another builder ends up quoted and
            // escaped inside BODY, e.g. "BODY":"{\"js_task_id\":3}", rather than as a nested
            // object.
            jsonObject.put("BODY", js_body);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**用户登录参数
     * @param js_username
     * @param js_password
     * @param json_user_info
     * @param js_platform
     * @param js_ip
     * @param js_others
     * @param js_date_time
     * @return
     */
    public static String getLoginPara(String js_username, String js_password, String json_user_info, String js_platform, String js_ip, String js_others, String js_date_time) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_username", js_username);
            jsonObject.put("js_password", js_password);
            // Platform, IP, extra info and timestamp go into a nested object under
            // "jsn_user_info", so the login body has three top-level keys.
            JSONObject userInfo = new JSONObject();
            userInfo.put("js_platform", js_platform);
            userInfo.put("js_ip", js_ip);
            userInfo.put("js_others", js_others);
            userInfo.put("js_date_time", js_date_time);
            jsonObject.put("jsn_user_info", userInfo);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**设置音量参数
     * @param js_volume
     * @param jsn_endpoint
     * @return
     */
    public static String getVolumePara(int js_volume, String jsn_endpoint) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_volume", js_volume);
            // The endpoint argument is written under the key "js_endpoint".
            jsonObject.put("js_endpoint", jsn_endpoint);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**发起单点广播
     * @param js_endpoint
     * @param js_peer_endpoint
     * @return
     */
    public static String getPequestBroadcastPara(String js_endpoint, String js_peer_endpoint) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_endpoint", js_endpoint);
            jsonObject.put("js_peer_endpoint", js_peer_endpoint);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**增删组播成员参数
     * @param js_hashkey
     * @param js_peer_endpoint
     * @param js_reset_type
     * @return
     */
    public static String getAddOrDelBroadcastPara(String js_hashkey, String js_peer_endpoint, String js_reset_type) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_hashkey", js_hashkey);
            // The peer endpoint is written under "js_endpoint", not "js_peer_endpoint", next to
            // the hashkey and the reset type string.
            jsonObject.put("js_endpoint", js_peer_endpoint);
            jsonObject.put("js_reset_type", js_reset_type);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**创建乐单
     * @param songSheetsModel
     * @return
     */
    public static String getCreateMusicSheetsPara(SongSheetsModel songSheetsModel) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // A new sheet always starts with task id 0, an empty-string user id, zero life count
            // and time, play mode 0, volume 15, priority 50 and task type 20; only the name and
            // the two lists come from the model.
            jsonObject.put("js_task_id", 0);
            jsonObject.put("js_name", songSheetsModel.getJs_name());
            jsonObject.put("js_user_id", "");
            jsonObject.put("js_life_counts", 0);
            jsonObject.put("js_life_time", 0);
            jsonObject.put("js_play_mode", 0);
            jsonObject.put("js_volume", 15);
            jsonObject.put("js_privority", 50);
            jsonObject.put("js_task_type", 20);

            JSONArray liArray = new JSONArray();
            JSONArray liendpointArray = new JSONArray();
            // Both lists must be non-null: a null list throws NullPointerException at the size
            // check, which is not caught here and leaves the method. An empty list gives an empty
            // array, e.g. "js_music_list":[].
            List<String> getJs_music_list = songSheetsModel.getJs_music_list();
            List<String> getendpointlist = songSheetsModel.getJs_endpoint_list();
            if (getJs_music_list.size() > 0) {
                for (int i = 0; i < getJs_music_list.size(); i++) {
                    liArray.put(getJs_music_list.get(i));
                }
            }
            if (getendpointlist.size() > 0) {
                for (int i = 0; i < getendpointlist.size(); i++) {
                    liendpointArray.put(getendpointlist.get(i));
                }
            }
            jsonObject.put("js_music_list", liArray);
            jsonObject.put("js_endpoint_list", liendpointArray);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**删除乐单参数
     * @param taskId
     * @return
     */
    public static String getDeleteMusicSheetsPara(int taskId) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_task_id", taskId);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**修改乐单
     * @param songSheetsModel
     * @return
     */
    public static String getModifyMusicSheetsPara(SongSheetsModel songSheetsModel) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike creation, every field except the user id comes from the model, so the task id
            // sent is whatever the model holds; js_user_id is sent as the number 0 here but as an
            // empty string on creation.
            jsonObject.put("js_task_id", songSheetsModel.getJs_task_id());
            jsonObject.put("js_name", songSheetsModel.getJs_name());
            jsonObject.put("js_user_id", 0);
            jsonObject.put("js_life_counts", songSheetsModel.getJs_life_counts());
            jsonObject.put("js_life_time", songSheetsModel.getJs_life_time());
            jsonObject.put("js_play_mode", songSheetsModel.getJs_play_mode());
            jsonObject.put("js_volume", songSheetsModel.getJs_volume());
            // The model's priority is written under the key "js_privority", the same key the
            // create builder uses.
            jsonObject.put("js_privority", songSheetsModel.getJs_priority());
            jsonObject.put("js_task_type", songSheetsModel.getJs_task_type());

            JSONArray liArray = new JSONArray();
            JSONArray liendpointArray = new JSONArray();
            List<String> getJs_music_list = songSheetsModel.getJs_music_list();
            List<String> getendpointlist = songSheetsModel.getJs_endpoint_list();

            // Same copying as on creation without the size checks; an empty list still gives an
            // empty array, and a null list still throws NullPointerException.
            for (int i = 0; i < getJs_music_list.size(); i++) {
                liArray.put(getJs_music_list.get(i));
            }
            for (int i = 0; i < getendpointlist.size(); i++) {
                liendpointArray.put(getendpointlist.get(i));
            }
            jsonObject.put("js_music_list", liArray);
            jsonObject.put("js_endpoint_list", liendpointArray);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**播放模式
     * @param taskId
     * @param js_play_mode
     * @return
     */
    public static String getPlayModePara(int taskId, int js_play_mode) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // This builder and the status, progress and index builders below all pair the task id
            // with one value in the same two-key shape.
            jsonObject.put("js_task_id", taskId);
            jsonObject.put("js_play_mode", js_play_mode);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**播放状态
     * @param taskId
     * @param js_play_status
     * @return
     */
    public static String getPlayStatusPara(int taskId, int js_play_status) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_task_id", taskId);
            jsonObject.put("js_play_status", js_play_status);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**播放进度
     * @param taskId
     * @param js_task_process
     * @return
     */
    public static String getPlayProcessPara(int taskId, float js_task_process) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_task_id", taskId);
            // A NaN or infinite progress value makes org.json throw JSONException, so the method
            // then returns null.
            jsonObject.put("js_task_process", js_task_process);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**播放索引
     * @param taskId
     * @param js_music_index
     * @return
     */
    public static String getPlayIndexPara(int taskId, int js_music_index) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_task_id", taskId);
            jsonObject.put("js_music_index", js_music_index);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**录音
     * @param js_task_name
     * @param js_owner
     * @param js_hashkey
     * @param js_proirity
     * @param js_task_type
     * @param jsn_endpoint
     * @return
     */
    public static String getLuYinPengPara(String js_task_name, String js_owner, String js_hashkey, int js_proirity, String js_task_type,
                                          String jsn_endpoint) {
        String str = null;
        try {
            JSONObject objStr = new JSONObject();
            objStr.put("js_task_name", js_task_name);
            objStr.put("js_owner", js_owner);
            objStr.put("js_hashkey", js_hashkey);
            // Priority is stored as a number under "js_proirity", while the task type is a string
            // and the endpoint goes under "jsn_endpoint".
            objStr.put("js_proirity", js_proirity);
            objStr.put("js_task_type", js_task_type);
            objStr.put("jsn_endpoint", jsn_endpoint);
            str = objStr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**获取或设置歌曲名参数
     * @param js_hashkey
     * @param js_screen_title
     * @return
     */
    public static String getMusicNamePara(String js_hashkey, String js_screen_title) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_hashkey", js_hashkey);
            // A null title drops its key and leaves a body with the hashkey alone.
            jsonObject.put("js_screen_title", js_screen_title);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**信道对讲音量
     * @param js_hashkey
     * @param js_volume
     * @return
     */
    public static String getMusicTalkVolumePara(String js_hashkey, int js_volume) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("js_hashkey", js_hashkey);
            // Volume is sent as a JSON number with no range check here, e.g. 15 becomes
            // "js_volume":15.
            jsonObject.put("js_volume", js_volume);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

}
