/*
 * Records the song and media library playing in single-song mode, together with a play-state code.
 * It does not extend BaseModel, so it is not Serializable. Its only constructor leaves
 * curPlayMusicState at 0 until setCurPlayMusicState is called.
 */
package com.branevia.ipbroadcastitc.beans;

/**
 * Describe: 单曲模式正在播放的歌名，媒体库,播放状态
 */
public class MusiclistModel {
    private String musicName;
    private String mediaName;
    private int curPlayMusicState;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public int getCurPlayMusicState() {
        return curPlayMusicState;
    }

    public void setCurPlayMusicState(int curPlayMusicState) {
        this.curPlayMusicState = curPlayMusicState;
    }

    public MusiclistModel(String musicName, String mediaName) {

        this.musicName = musicName;
        this.mediaName = mediaName;
    }
}
