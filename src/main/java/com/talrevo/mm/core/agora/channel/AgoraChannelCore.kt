/*
 * Wraps one Agora RtcEngine for voice rooms: it joins and leaves channels, controls the
 * microphone, speaker routing and background music mixing, and turns engine callbacks into
 * EventBus events. Engine callbacks and the public methods share the atomic flags, the remembered
 * music volume and the speaker map declared below. initAgora must run first, because every engine
 * call goes through the nullable mRtcEngine. joinChannel arms a one-shot flag that the
 * join-success callback consumes to unmute remote audio, and leaveChannel resets most room state.
 * Local voice activity from the volume reports lowers the music to 5 while the user speaks and
 * schedules a delayed task once they stop.
 */
package com.talrevo.mm.core.agora.channel

import android.content.Context
import android.os.Build
import android.os.Environment
import android.support.v4.util.SparseArrayCompat
import android.util.Log
import com.talrevo.mm.app.AppExecutors
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.RoomAudioSpeakerInfo
import com.talrevo.mm.core.agora.event.AudioMixingPauseEvent
import com.talrevo.mm.core.agora.event.AudioMixingStartEvent
import com.talrevo.mm.core.agora.event.AudioMixingStopEvent
import com.talrevo.mm.core.agora.event.AudioVolumeIndicationEvent
import com.talrevo.mm.core.agora.event.JoinAgoraChannelSuccessEvent
import com.talrevo.mm.core.agora.event.MicStatusChangeEvent
import com.talrevo.mm.core.agora.event.RoomAudioMuteStatusChangeEvent
import com.talrevo.mm.core.agora.event.StopAudioMixingEvent
import com.talrevo.mm.event.HeadSetConnectStateChangeEvent
import com.talrevo.mm.util.FP
import com.orhanobut.logger.Logger
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object AgoraChannelCore : IAgoraChannel {
    /**
     * Stays null until initAgora creates the engine. Every call uses a safe call, so without an
     * engine the results are null, never equal 0, and the success branches that update flags are
     * skipped.
     */
    private var mRtcEngine: RtcEngine? = null

    /**
     * Set by the join and rejoin callbacks and cleared by onLeaveChannel. joinChannel reads it
     * together with currentChannelId to decide between returning, leaving first, or joining
     * directly.
     */
    internal val isChannelValidate = AtomicBoolean(false)

    /**
     * Set only when startAudioMixing returns 0, and cleared by stopAudioMixing or leaveChannel.
     * The mixing-state callback also checks it before posting AudioMixingStopEvent.
     */
    internal var isPlayingBackgroundMusic = AtomicBoolean(false)
    private var isPauseAudioMixing = AtomicBoolean(false)
    /**
     * The user's chosen mixing volume. Ducking to 5 never overwrites it, so unmuting remote audio
     * and each new join can restore it. leaveChannel resets it to 50.
     */
    internal var backGroundMusicVolume = 50

    /**
     * Mirrors the last successful mute or unmute of remote streams. adjustAudioMixingVolume reads
     * it to choose between the combined volume call and the publish-only call.
     */
    private var isMuteAllAudio = AtomicBoolean(false)
    private var isMicOpen = AtomicBoolean(false)
    /**
     * Last recording volume the engine accepted. enableLocalAudio sets it to 300 when the mic is
     * on and 0 when it is off.
     */
    private var recordingSignalVolume = 300
    /**
     * Keyed by uid, with the local user stored under the login user id rather than 0. Entries not
     * refreshed for more than 1000 ms are pruned on each volume report.
     */
    internal var roomSpeakerInfoList = SparseArrayCompat<RoomAudioSpeakerInfo>()

    /**
     * One-shot flag. innerJoinChannel sets it when the join request is accepted, and the first
     * onJoinChannelSuccess clears it, so the post-join setup runs once per request.
     */
    internal val isFirstJoinRoom = AtomicBoolean(false)
    internal var currentChannelId: String? = null

    /**
     * Last VAD value seen for the local user. Only a change in this value triggers ducking or the
     * delayed resume.
     */
    private var localVadStatus = 0
    /**
     * Updated from headset events and read at the next join to pick the default audio route.
     */
    private var isHeadsetConnect = false
    /**
     * While true, VAD changes are still recorded but schedule or cancel nothing.
     */
    private var isUserMuteVoice = false

    /**
     * The delayed task that updateLocalVadStatus posts 2000 ms after local speech stops. It is
     * cancelled on every later VAD change and on a successful leave.
     */
    private val resumeAudioMixingVolumeRunnable: Runnable = AgoraChannelCoreResumeAudioMixingVolumeRunnableClosure

    /**
     * Registration happens on first access to the object, so the headset subscriber below is live
     * even before initAgora.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Passed to RtcEngine.create. Its callbacks update the shared flags and speaker map and fan
     * state changes out as EventBus events.
     */
    private val mRtcEventHandler = object : IRtcEngineEventHandler() {
        // Restores the channel state after the engine rejoins, but does not consume
        // isFirstJoinRoom, so the post-join setup is not repeated.
        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onRejoinChannelSuccess(channel, uid, elapsed)
            Log.i(TAG, "onRejoinChannelSuccess channel=$channel, uid=$uid, elapsed=$elapsed")
            currentChannelId = channel
            isChannelValidate.set(true)
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            Log.i(TAG, "onJoinChannelSuccess channel=$channel, uid=$uid, elapsed=$elapsed")
            currentChannelId = channel
            isChannelValidate.set(true)
            // compareAndSet(true, false) lets only the first success after an armed join run the
            // setup. channel!! assumes the engine reports a non-null name.
            if (isFirstJoinRoom.compareAndSet(true, false)) {
                this@AgoraChannelCore.onJoinChannelSuccess(channel!!)
            }
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            super.onLeaveChannel(stats)
            Log.i(TAG, "onLeaveChannel")
            currentChannelId = null
            isChannelValidate.set(false)
            // Forces the mic state closed, posting MicStatusChangeEvent only if it was open.
            updateMicStatus(false)
        }

        override fun onActiveSpeaker(uid: Int) {
            super.onActiveSpeaker(uid)
            // 谁正在说话
            Log.i(TAG, "onActiveSpeaker uid=$uid")
        }

        override fun onError(err: Int) {
            super.onError(err)
            Log.i(TAG, "onRtcError errCode=$err")
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            super.onUserMuteAudio(uid, muted)
            Log.i(TAG, "onUserMuteAudio uid=$uid, muted=$muted")
        }

        // Fed by enableAudioVolumeIndication, which initAgora sets to a 500 ms interval with VAD
        // reporting on. The report is merged into roomSpeakerInfoList, stale entries are pruned,
        // and the list is posted.
        override fun onAudioVolumeIndication(
            speakers: Array<out AudioVolumeInfo>?, totalVolume: Int
        ) {
            super.onAudioVolumeIndication(speakers, totalVolume)
            // One timestamp for the whole report, so entries touched in this pass are never pruned
            // in the same pass.
            val currentTime = System.currentTimeMillis()
            if (!FP.empty(speakers)) {
                speakers!!.forEach {
                    // In Agora volume reports uid 0 is the local user, and only that entry carries
                    // the VAD value used for ducking.
                    if (it.uid == 0) {
                        // 更新当前vad 状态
                        updateLocalVadStatus(it.vad)
                    }
                    val uid = if (it.uid == 0) {
                        UserInfoManager.getInstance().loginUserId.toInt()
                    } else {
                        it.uid
                    }
                    // Existing speakers are updated in place. append also handles keys that are
                    // not larger than existing ones by falling back to put.
                    val speaker = roomSpeakerInfoList.get(uid, null)
                    if (speaker == null) {
                        val speakerMuteInfo = RoomAudioSpeakerInfo(uid, it.volume, currentTime)
                        roomSpeakerInfoList.append(uid, speakerMuteInfo)
                    } else {
                        speaker.volume = it.volume
                        speaker.updateTime = currentTime
                    }
                }
            }
            // 更新过期的音浪
            for (i in roomSpeakerInfoList.size() - 1 downTo 0) {
                if ((currentTime - roomSpeakerInfoList.valueAt(i).updateTime) > 1000) {
                    roomSpeakerInfoList.removeAt(i)
                }
            }
            EventBus.getDefault().post(AudioVolumeIndicationEvent(roomSpeakerInfoList))
        }

        override fun onLocalAudioStateChanged(state: Int, error: Int) {
            super.onLocalAudioStateChanged(state, error)
            Log.i(TAG, "onLocalAudioStateChanged state=$state, error=$error")
            // Capturing or encoding counts as the mic being open, stopped or failed as closed.
            // Other states leave the mic status as it is.
            when (state) {
                Constants.LOCAL_AUDIO_STREAM_STATE_STOPPED -> {
                    updateMicStatus(false)
                }
                Constants.LOCAL_AUDIO_STREAM_STATE_FAILED -> {
                    updateMicStatus(false)
                }
                Constants.LOCAL_AUDIO_STREAM_STATE_CAPTURING -> {
                    updateMicStatus(true)
                }
                Constants.LOCAL_AUDIO_STREAM_STATE_ENCODING -> {
                    updateMicStatus(true)
                }
            }
        }

        override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
            super.onAudioMixingStateChanged(state, errorCode)
            Log.i(TAG, "onAudioMixingStateChanged state=$state")
            when (state) {
                Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_PAUSED -> {
                    EventBus.getDefault().post(AudioMixingPauseEvent())
                }
                Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_PLAY -> {
                    EventBus.getDefault().post(AudioMixingStartEvent())
                }
                // If this callback arrives after stopAudioMixing has already cleared the flag, no
                // AudioMixingStopEvent is posted, because that path posts StopAudioMixingEvent
                // instead.
                Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_STOPPED -> {
                    if (isPlayingBackgroundMusic.get()) {
                        EventBus.getDefault().post(AudioMixingStopEvent())
                    }
                }
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            super.onAudioRouteChanged(routing)
            Logger.i("onAudioRouteChanged routing = %d", routing)
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
            Logger.i(
                "onRemoteAudioStateChanged uid=$uid, state=$state, reason=$reason, elapsed=$elapsed"
            )
        }
    }

    /**
     * A failure in create is logged and swallowed, leaving mRtcEngine null, so the setters below
     * do nothing.
     */
    override fun initAgora(context: Context, appId: String) {
        try {
            mRtcEngine = RtcEngine.create(context, appId, mRtcEventHandler)
        } catch (e: Exception) {
            Log.e(TAG, "initAgora error", e)
        }
        val agoraLogFilePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath +
                    "/vactor/agoraLogs"
        } else {
            Environment.getExternalStorageDirectory().absolutePath + "/vactor/agoraLogs"
        }
        Log.i(TAG, "agoraLog file path = $agoraLogFilePath")
        mRtcEngine?.setLogFile(agoraLogFilePath)
        mRtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        mRtcEngine?.setAudioProfile(
            Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY, 1
        )
        // 500 ms interval, smoothing 3, with VAD reporting enabled. The VAD value is what
        // onAudioVolumeIndication reads for uid 0.
        mRtcEngine?.enableAudioVolumeIndication(500, 3, true)
    }

    /**
     * Example: already confirmed in "A" and asked for "A" returns at once. Asked for "B", it
     * leaves "A" first and then joins. While no join has been confirmed, it joins directly.
     */
    override fun joinChannel(token: String?, channelId: String, extraData: String?, uid: Long?) {
        Log.i(TAG, "joinChannel channelId=$channelId, uid=$uid")
        if (isChannelValidate.get()) {
            if (channelId == currentChannelId) {
                Log.i(TAG, "joinChannel same channel")
                return
            } else {
                leaveChannel()
            }
        }
        innerJoinChannel(token, channelId, extraData, uid)
    }

    private fun innerJoinChannel(token: String?, channelId: String, extraData: String?, uid: Long?) {
        // Every join starts as audience. The default route is the speakerphone only when no
        // headset is connected.
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        mRtcEngine?.setDefaultAudioRoutetoSpeakerphone(!isHeadsetConnect)
        // A null uid becomes 0, which the Agora API treats as asking the engine to assign one.
        val joinChannelResult = mRtcEngine?.joinChannel(token, channelId, extraData, uid?.toInt() ?: 0)
        if (joinChannelResult == 0) {
            isFirstJoinRoom.set(true)
            // Only an accepted request arms the one-shot setup and reapplies the remembered music
            // volume.
            adjustAudioMixingVolume(backGroundMusicVolume)
        }
    }

    private fun onJoinChannelSuccess(channelId: String) {
        // Unmuting also restores the mixing playout volume. The direct
        // updateAudioMuteStatus(false) also clears the flag if the unmute call failed.
        muteAllRemoteAudioStreams(false)
        updateAudioMuteStatus(false)
        EventBus.getDefault().post(JoinAgoraChannelSuccessEvent(channelId))
    }

    override fun leaveChannel() {
        Log.i(TAG, "leaveChannel call")
        val leaveResult = mRtcEngine?.leaveChannel()
        // The role is reset even when the leave call fails. The state below is reset only when it
        // returns 0.
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        Log.i(TAG, "leaveChannel result=$leaveResult")
        if (leaveResult == 0) {
            updateAudioMuteStatus(false)
            isPlayingBackgroundMusic.set(false)
            isPauseAudioMixing.set(false)
            backGroundMusicVolume = 50
            roomSpeakerInfoList.clear()
            isFirstJoinRoom.set(false)
            localVadStatus = 0
            isUserMuteVoice = false
            // Cancelling the pending task keeps it from firing after the channel is left.
            AppExecutors.getDefault().mainThreadIO().removeCallbacks(resumeAudioMixingVolumeRunnable)
        }
    }

    override fun setClientRole(role: Int) {
        Log.i(TAG, "setClientRole call role=$role")
        mRtcEngine?.setClientRole(role)
    }

    override fun enableLocalAudio(isEnable: Boolean) {
        Log.i(TAG, "enableLocalAudio call isEnable=$isEnable")
        // The enable call's result is only logged, so the volume and role changes below happen
        // regardless.
        Logger.i("enableLocalAudio result = ${mRtcEngine?.enableLocalAudio(isEnable)}")
        if (isEnable) {
            setRecordingSignalVolume(300)
        } else {
            setRecordingSignalVolume(0)
        }
        // Speaking rights follow the mic: broadcaster when enabled, audience when disabled.
        setClientRole(if (isEnable) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE)
    }

    override fun muteAllRemoteAudioStreams(isMute: Boolean) {
        Log.i(TAG, "muteAllRemoteAudioStreams call isMute=$isMute")
        val result = mRtcEngine?.muteAllRemoteAudioStreams(isMute)
        Log.i(TAG, "muteAllRemoteAudioStreams result=$result")
        // The mute flag follows the engine result, but the playout volume below changes either
        // way. Example: unmuting with backGroundMusicVolume 80 sets playout back to 80.
        if (result == Constants.ERR_OK) {
            updateAudioMuteStatus(isMute)
        }
        if (isMute) {
            adjustAudioMixingPlayoutVolume(0)
        } else {
            adjustAudioMixingPlayoutVolume(backGroundMusicVolume)
        }
    }

    override fun setLocalVoicePitch(pitch: Double) {
        Log.i(TAG, "setLocalVoicePitch pitch=$pitch")
        mRtcEngine?.setLocalVoicePitch(pitch)
    }

    override fun startAudioMixing(
        filePath: String,
        loopback: Boolean,
        replace: Boolean,
        cycle: Int
    ) {
        Log.i(
            TAG,
            "startAudioMixing: filePath=$filePath, loopBack=$loopback, replace=$replace, cycle=$cycle"
        )
        // Both flags change only when the engine returns 0.
        val result = mRtcEngine?.startAudioMixing(filePath, loopback, replace, cycle)
        if (result == 0) {
            isPlayingBackgroundMusic.set(true)
            isPauseAudioMixing.set(false)
        }
        Log.i(TAG, "startAudioMixing: result=$result")
    }

    override fun stopAudioMixing() {
        Log.i(TAG, "stopAudioMixing")
        val result = mRtcEngine?.stopAudioMixing()
        if (result == 0) {
            isPlayingBackgroundMusic.set(false)
            // The pause flag is not cleared here; startAudioMixing and leaveChannel clear it.
            EventBus.getDefault().post(StopAudioMixingEvent())
        }
        Log.i(TAG, "stopAudioMixing result=$result")
    }

    override fun isStartAudioMixing(): Boolean {
        return isPlayingBackgroundMusic.get()
    }

    override fun pauseAudioMixing() {
        Log.i(TAG, "pauseAudioMixing")
        val result = mRtcEngine?.pauseAudioMixing()
        if (result == 0) {
            isPauseAudioMixing.set(true)
        }
        Log.i(TAG, "pauseAudioMixing result=$result")
    }

    override fun resumeAudioMixing() {
        Log.i(TAG, "resumeAudioMixing")
        val result = mRtcEngine?.resumeAudioMixing()
        if (result == 0) {
            isPauseAudioMixing.set(false)
        }
        Log.i(TAG, "resumeAudioMixing result=$result")
    }

    override fun isPauseAudioMixing(): Boolean {
        return isPauseAudioMixing.get()
    }

    /**
     * The volume is remembered even if the engine call fails or no engine exists. While muted,
     * only the publish volume changes, so local playout stays at 0 until unmuting restores
     * backGroundMusicVolume.
     */
    override fun adjustAudioMixingVolume(volume: Int) {
        Log.i(TAG, "adjustAudioMixingVolume: volume=$volume")
        if (isMuteAllAudio.get().not()) {
            Log.i(
                TAG,
                "adjustAudioMixingVolume: result=${mRtcEngine?.adjustAudioMixingVolume(volume)}"
            )
        } else {
            Log.i(
                TAG,
                "adjustAudioMixingPublishVolume: result=${mRtcEngine?.adjustAudioMixingPublishVolume(volume)}"
            )
        }
        backGroundMusicVolume = volume
    }

    /**
     * Changes only what the local user hears, leaving the published level and
     * backGroundMusicVolume untouched.
     */
    private fun adjustAudioMixingPlayoutVolume(volume: Int) {
        Log.i(TAG, "adjustAudioMixingPlayoutVolume: volume=$volume")
        Log.i(
            TAG,
            "adjustAudioMixingPlayoutVolume: result=${mRtcEngine?.adjustAudioMixingPlayoutVolume(volume)}"
        )
    }

    /**
     * Logs on every query, including the internal calls from updateAudioMuteStatus.
     */
    override fun isMuteAllAudio(): Boolean {
        Log.i(TAG, "isMuteAllAudio = ${isMuteAllAudio.get()}")
        return isMuteAllAudio.get()
    }

    override fun isAgoraChannelValidate(): Boolean {
        Log.i(TAG, "isAgoraChannelValidate = ${isChannelValidate.get()}")
        return isChannelValidate.get()
    }

    override fun isMicOpen(): Boolean {
        return isMicOpen.get()
    }

    override fun isSpeakerphoneEnabled(): Boolean {
        // Reports false when no engine exists.
        return mRtcEngine?.isSpeakerphoneEnabled ?: false
    }

    override fun setEnableSpeakerphone(enable: Boolean) {
        Logger.i("setEnableSpeakerphone enable = %s", enable)
        Logger.i("setEnableSpeakerphone result = %d", mRtcEngine?.setEnableSpeakerphone(enable))
    }

    override fun getCurrentAudioMixingVolume(): Int {
        return backGroundMusicVolume
    }

    override fun getRecordingSignalVolume(): Int {
        return recordingSignalVolume
    }

    /**
     * The stored value changes only when the engine returns 0, but MicStatusChangeEvent is posted
     * either way with the current isMicOpen. During enableLocalAudio that may not yet reflect the
     * new state, because the local audio callback updates it.
     */
    override fun setRecordingSignalVolume(volume: Int) {
        Logger.i("setRecordingSignalVolume from:" + recordingSignalVolume + " to:" + volume)
        val result = mRtcEngine?.adjustRecordingSignalVolume(volume)
        if (result == 0) {
            recordingSignalVolume = volume
        }
        EventBus.getDefault().post(MicStatusChangeEvent(isMicOpen()))
        Logger.i("setRecordingSignalVolume result = $result")
    }

    override fun getAudioMixingDuration(): Int {
        // Both mixing queries return 0 when no engine exists.
        return mRtcEngine?.audioMixingDuration ?: 0
    }

    override fun getAudioMixingCurrentPosition(): Int {
        return mRtcEngine?.audioMixingCurrentPosition ?: 0
    }

    override fun setAudioMixingPosition(pos: Int) {
        mRtcEngine?.setAudioMixingPosition(pos)
    }

    override fun isUserMuteVoice(): Boolean {
        return isUserMuteVoice
    }

    override fun setUserMuteVoice(flag: Boolean) {
        // Only sets the flag; a resume task already scheduled still runs.
        isUserMuteVoice = flag
    }

    /**
     * The speakerphone is switched immediately only while in a channel. Otherwise the state is
     * just stored and applied as the default route at the next join.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeadSetConnectStateChangeEvent(event: HeadSetConnectStateChangeEvent) {
        Logger.i("onHeadSetConnectStateChangeEvent isConnect = ${event.isConnect()}")
        isHeadsetConnect = event.isConnect()
        if (isChannelValidate.get()) {
            mRtcEngine?.setEnableSpeakerphone(!event.isConnect())
        }
    }

    /**
     * Posts only on a real change, so repeated callbacks with the same state post nothing.
     */
    private fun updateMicStatus(isOpen: Boolean) {
        if (isMicOpen() != isOpen) {
            isMicOpen.set(isOpen)
            EventBus.getDefault().post(MicStatusChangeEvent(isOpen))
        }
    }

    /**
     * Same change-only posting as updateMicStatus, for the remote audio mute flag.
     */
    private fun updateAudioMuteStatus(isMute: Boolean) {
        if (isMuteAllAudio() != isMute) {
            isMuteAllAudio.set(isMute)
            EventBus.getDefault().post(RoomAudioMuteStatusChangeEvent(isMute))
        }
    }

    /**
     * Example: VAD 0→1 cancels any pending resume and, if not muted and the volume is 50 (above
     * 5), sets mixing to 5 without changing backGroundMusicVolume. 1→0 schedules the resume task
     * in 2000 ms. A repeated value does nothing.
     */
    private fun updateLocalVadStatus(leastStatus: Int) {
        val isStatusChanged = localVadStatus != leastStatus
        localVadStatus = leastStatus
        if (isStatusChanged && !isUserMuteVoice) {
            AppExecutors.getDefault().mainThreadIO().removeCallbacks(resumeAudioMixingVolumeRunnable)
            // 0: not speaking, 1: speaking
            if (leastStatus == 0) {
                AppExecutors.getDefault().mainThreadIO().executeDelay(
                    resumeAudioMixingVolumeRunnable,
                    2000L
                )
            } else if (leastStatus == 1) {
                if (isMuteAllAudio.get().not() && backGroundMusicVolume > 5) {
                    Log.i(
                        TAG,
                        "updateLocalVadStatus adjustAudioMixingVolume: result=${mRtcEngine?.adjustAudioMixingVolume(5)}"
                    )
                }
            }
        }
    }

    /**
     * Log tag shared by every Log call in this object.
     */
    const val TAG = "AgoraChannelCore"


}
