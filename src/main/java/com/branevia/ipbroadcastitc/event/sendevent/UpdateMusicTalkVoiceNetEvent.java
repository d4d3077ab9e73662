/*
 * Carries the result code of a talkback volume update and the volume progress value; the
 * one-argument constructor leaves progress at 0, indistinguishable from a real zero.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 发送对讲音量大小
 */
public class UpdateMusicTalkVoiceNetEvent {

    private int resultCode;
    private int progress;

    public UpdateMusicTalkVoiceNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public UpdateMusicTalkVoiceNetEvent(int resultCode, int progress) {
        this.resultCode = resultCode;
        this.progress = progress;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getProgress() {
        return progress;
    }
}
