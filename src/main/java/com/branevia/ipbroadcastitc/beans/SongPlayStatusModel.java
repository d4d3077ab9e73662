/*
 * Carries the playback status the server reports for the current song: key, song name, total time,
 * progress, task id, total count and js_voice_sise. Time and progress are floats, so fractional
 * values survive. The sample task id of -1 shows that field can be negative. There is no toString
 * and no derived state, so every value is exactly what was last set.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe:当前播放歌曲的状态(js 连终端,js 分区,js 任务)
 */

public class SongPlayStatusModel extends BaseModel{

    /**
     * js_hashkey : 00000000
     * js_music_name :
     * js_music_totaltime : 0
     * js_playing_process : 0
     * js_task_id : -1
     * js_totle_counts : 0
     * js_voice_sise : 0
     */

    private String js_hashkey;
    private String js_music_name;
    /**
     * Both times are floats. Dividing js_playing_process by a js_music_totaltime of 0, as in the
     * sample, gives NaN for 0/0 or Infinity otherwise, so guard the total before computing a
     * fraction.
     */
    private float js_music_totaltime;
    private float js_playing_process;
    private int js_task_id;
    private int js_totle_counts;
    private int js_voice_sise;

    public int getJs_task_id() {
        return js_task_id;
    }

    public void setJs_task_id(int js_task_id) {
        this.js_task_id = js_task_id;
    }

    public String getJs_hashkey() {
        return js_hashkey;
    }

    public void setJs_hashkey(String js_hashkey) {
        this.js_hashkey = js_hashkey;
    }

    public String getJs_music_name() {
        return js_music_name;
    }

    public void setJs_music_name(String js_music_name) {
        this.js_music_name = js_music_name;
    }

    public float getJs_music_totaltime() {
        return js_music_totaltime;
    }

    public void setJs_music_totaltime(float js_music_totaltime) {
        this.js_music_totaltime = js_music_totaltime;
    }

    public float getJs_playing_process() {
        return js_playing_process;
    }

    public void setJs_playing_process(float js_playing_process) {
        this.js_playing_process = js_playing_process;
    }

    public int getJs_totle_counts() {
        return js_totle_counts;
    }

    public void setJs_totle_counts(int js_totle_counts) {
        this.js_totle_counts = js_totle_counts;
    }

    public int getJs_voice_sise() {
        return js_voice_sise;
    }

    public void setJs_voice_sise(int js_voice_sise) {
        this.js_voice_sise = js_voice_sise;
    }
}
