/*
 * Pairs a song's path and name with the media library it belongs to. It adds an isSelect marker
 * used for checkbox display and is Serializable through BaseModel.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe: 媒体库传递类
 */

public class MediaLibraryBean extends BaseModel{
    /**
     * 媒体库名字
     */
    private String mediaLibraryName;
    /**
     * 歌曲路径
     */
    private String songPath;
    /**
     * 歌曲名字
     */
    private String songName;
    /**
     * 判断显示checkbox
     */
    private String isSelect;

    /**
     * Leaves every field null, so setters must fill it before use.
     */
    public MediaLibraryBean(){

    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Leaves isSelect null, so callers that show checkboxes must set it afterwards.
     */
    public MediaLibraryBean(String mediaLibraryName, String songPath, String songName){
        this.mediaLibraryName = mediaLibraryName;
        this.songPath = songPath;
        this.songName = songName;
    }

    public String getMediaLibraryName() {
        return mediaLibraryName;
    }

    public void setMediaLibraryName(String mediaLibraryName) {
        this.mediaLibraryName = mediaLibraryName;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Unlike the port model, this text includes the isSelect marker.
     */
    @Override
    public String toString() {
        return "MediaLibraryBean{" +
                "mediaLibraryName='" + mediaLibraryName + '\'' +
                ", songPath='" + songPath + '\'' +
                ", songName='" + songName + '\'' +
                ", isSelect='" + isSelect + '\'' +
                '}';
    }
}
