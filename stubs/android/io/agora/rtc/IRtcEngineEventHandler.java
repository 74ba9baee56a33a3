// Small stand-in for the Agora RTC SDK (io.agora.rtc, not the library), written from the project's calls.
package io.agora.rtc;

/**
 * What the engine reports to the app (the callbacks the project overrides); every method does
 * nothing unless overridden. The stand-in engine calls them on the main thread.
 */
public abstract class IRtcEngineEventHandler {

    /** Call statistics, as given to {@link #onLeaveChannel}. */
    public static class RtcStats {
        /** seconds in the channel */
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        /** users in the channel, this one included */
        public int users;
    }

    /** The volume of one speaker: uid 0 is the local user; volume 0..255; vad 1 while the local user speaks. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onError(int err) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onAudioMixingStateChanged(int state, int reason) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
