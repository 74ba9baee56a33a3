package com.talrevo.mm.bean;

/**
 * How loud a user in the voice room speaks right now (volume 0-255 as the audio engine reports it)
 * and when that was last reported.
 */
public class RoomAudioSpeakerInfo {
    private int uid;
    private int volume;
    private long updateTime;

    public RoomAudioSpeakerInfo(int uid, int volume, long updateTime) {
        this.uid = uid;
        this.volume = volume;
        this.updateTime = updateTime;
    }

    public int getUid() {
        return uid;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
