/*
 * Describes one playlist task. Server fields cover the endpoints and songs it targets, lifetime
 * count and time, play mode, priority, task id and type, owning user and volume. Client-side
 * fields cover the song playing, its image, the grid background and whether the item was clicked.
 * Both lists start as empty ArrayLists, so their getters return non-null lists unless a setter was
 * given null. Getters return the stored list itself and setters keep the list they receive, so
 * changes made through either reference show up in the model.
 */
package com.branevia.ipbroadcastitc.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 歌单bean
 */

public class SongSheetsModel extends BaseModel{

    /**
     * js_endpoint_list : [""]
     * js_life_counts : 1
     * js_life_time : -1
     * js_music_list : 科技
     * js_name : 任务1
     * js_play_mode : 0
     * js_priority : 0
     * js_task_id : 0
     * js_task_type : 0
     * js_user_id : 0
     * js_volume : 0
     */
    private List<String> js_endpoint_list = new ArrayList<>();
    private int js_life_counts;
    /**
     * The sample value is -1, so this field is not limited to non-negative numbers.
     */
    private int js_life_time;
    /**
     * Declared as a list although the sample above shows a single name. An empty list means no
     * songs, not null.
     */
    private List<String> js_music_list = new ArrayList<>();
    /**
     * 歌单名称
     */
    private String js_name;
    /**
     * 播放模式：0：即时广播；1：单曲循环；2 顺序循环 3 单曲随机 4 循环随机
     */
    private int js_play_mode;
    private int js_priority;
    private int js_task_id;
    private int js_task_type;
    private int js_user_id;
    private int js_volume;
    /**
     * 当前歌单正在播放的歌曲名称
     */
    private String playingMusicName;

    /**
     * gridView歌单背景图片路径
     */
    private String songSheetsBgPath;

    public String getSongSheetsBgPath() {
        return songSheetsBgPath;
    }

    public void setSongSheetsBgPath(String songSheetsBgPath) {
        this.songSheetsBgPath = songSheetsBgPath;
    }

    public List<String> getJs_endpoint_list() {
        return js_endpoint_list;
    }

    /**
     * Keeps the caller's list without copying it. Passing null makes the getter return null from
     * then on.
     */
    public void setJs_endpoint_list(List<String> js_endpoint_list) {
        this.js_endpoint_list = js_endpoint_list;
    }

    public int getJs_life_counts() {
        return js_life_counts;
    }

    public void setJs_life_counts(int js_life_counts) {
        this.js_life_counts = js_life_counts;
    }

    public int getJs_life_time() {
        return js_life_time;
    }

    public void setJs_life_time(int js_life_time) {
        this.js_life_time = js_life_time;
    }

    public List<String> getJs_music_list() {
        return js_music_list;
    }

    public void setJs_music_list(List<String> js_music_list) {
        this.js_music_list = js_music_list;
    }

    public String getJs_name() {
        return js_name;
    }

    public void setJs_name(String js_name) {
        this.js_name = js_name;
    }

    public int getJs_play_mode() {
        return js_play_mode;
    }

    public void setJs_play_mode(int js_play_mode) {
        this.js_play_mode = js_play_mode;
    }

    public int getJs_priority() {
        return js_priority;
    }

    public void setJs_priority(int js_priority) {
        this.js_priority = js_priority;
    }

    public int getJs_task_id() {
        return js_task_id;
    }

    public void setJs_task_id(int js_task_id) {
        this.js_task_id = js_task_id;
    }

    public int getJs_task_type() {
        return js_task_type;
    }

    public void setJs_task_type(int js_task_type) {
        this.js_task_type = js_task_type;
    }

    public int getJs_user_id() {
        return js_user_id;
    }

    public void setJs_user_id(int js_user_id) {
        this.js_user_id = js_user_id;
    }

    public int getJs_volume() {
        return js_volume;
    }

    public void setJs_volume(int js_volume) {
        this.js_volume = js_volume;
    }

    /**
     * Not part of the server payload sample; it stays null until set.
     */
    public String getPlayingMusicName() {
        return playingMusicName;
    }

    public void setPlayingMusicName(String playingMusicName) {
        this.playingMusicName = playingMusicName;
    }

    /**
     * Client-side flag that is false until setItemClick(true) is called.
     */
    private boolean isItemClick;

    /**
     * getIsItemClick and isItemClick read the same field, so either can be used. Both change only
     * through setItemClick.
     */
    public boolean getIsItemClick() {
        return isItemClick;
    }

    public void setItemClick(boolean itemClick) {
        isItemClick = itemClick;
    }

    public boolean isItemClick() {
        return isItemClick;
    }

    /**
     * 当前歌单正在播放歌曲的图片
     */
    private String itemSongImage;

    /**
     * Holds only the image path string; loading the image is left to the caller.
     */
    public String getItemSongImage() {
        return itemSongImage;
    }

    public void setItemSongImage(String itemSongImage) {
        this.itemSongImage = itemSongImage;
    }
}
