/*
 * Declares the contract for one audio channel session: set-up from a Context and app id, joining
 * and leaving, microphone, speakerphone and remote-audio mute switches, voice pitch and client
 * role, and a background audio mixing player. The player has start, pause, resume and stop calls,
 * volume, position and duration controls, and state queries. The interface fixes no call order, so
 * any ordering rules rest with implementations.
 */
package com.talrevo.mm.core.agora.channel

import android.content.Context

interface IAgoraChannel {
    fun initAgora(context: Context, appId: String)
    /**
     * token, extraData and uid are nullable, so a caller can join knowing only the channel id.
     */
    fun joinChannel(token: String?, channelId: String, extraData: String?, uid: Long?)
    fun leaveChannel()
    fun getRecordingSignalVolume(): Int
    fun setRecordingSignalVolume(volume:Int)
    fun adjustAudioMixingVolume(volume: Int)
    fun getCurrentAudioMixingVolume(): Int
    fun setAudioMixingPosition(pos: Int)
    fun getAudioMixingCurrentPosition(): Int
    fun getAudioMixingDuration(): Int
    fun isUserMuteVoice(): Boolean
    fun setUserMuteVoice(flag: Boolean)
    fun isSpeakerphoneEnabled(): Boolean
    fun setEnableSpeakerphone(enable: Boolean)
    fun isAgoraChannelValidate(): Boolean
    @Deprecated("该方法已启用")
    fun enableLocalAudio(isEnable: Boolean)
    fun startAudioMixing(filePath: String, loopback: Boolean, replace: Boolean, cycle: Int)
    fun isMicOpen(): Boolean
    fun isMuteAllAudio(): Boolean
    fun muteAllRemoteAudioStreams(isMute: Boolean)
    fun setLocalVoicePitch(pitch: Double)
    fun isStartAudioMixing(): Boolean
    fun isPauseAudioMixing(): Boolean
    fun stopAudioMixing()
    fun pauseAudioMixing()
    fun resumeAudioMixing()
    fun setClientRole(role: Int)
}
