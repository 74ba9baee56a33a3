// Small stand-in for the Agora RTC SDK (io.agora.rtc, not the library), written from the project's calls.
package io.agora.rtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.Random;

/**
 * The voice engine, as a plain device stand-in: the real engine is native Android code that cannot
 * load on the JVM. It keeps what it is told (channel, client role, local audio, recording volume,
 * remote audio, speakerphone, voice pitch, audio mixing with its volumes, pause and position) and
 * reports through the {@link IRtcEngineEventHandler} it was created with, on the main thread, what a
 * real engine reports for it:
 * <ul>
 * <li>joining: {@code onJoinChannelSuccess(channel, uid, elapsed)} (uid 0 asks the engine for one);
 * leaving: {@code onLeaveChannel(stats)};</li>
 * <li>local audio: a joined broadcaster with local audio enabled captures, {@code
 * onLocalAudioStateChanged(CAPTURING)} then {@code (ENCODING)}; {@code STOPPED} when it stops (audience
 * role, local audio disabled, channel left). The device's microphone hears silence;</li>
 * <li>volume indications (after {@link #enableAudioVolumeIndication} with an interval &gt; 0), every
 * interval while joined: the joined users the engine knows, that is the local user (uid 0), volume 0;</li>
 * <li>audio mixing: {@code onAudioMixingStateChanged(PLAY / PAUSED / STOPPED)}, ERROR (reason
 * CAN_NOT_OPEN) for a file that is not there; a mix whose length the device can read
 * (MediaMetadataRetriever) finishes after its cycles with STOPPED, reason ALL_LOOPS_COMPLETED.</li>
 * </ul>
 * Methods answer 0 on success and a negative error code otherwise, as the SDK does.
 */
public class RtcEngine {

    private final Context context;
    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private String logFile;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int audioProfile = Constants.AUDIO_PROFILE_DEFAULT;
    private int audioScenario;
    private int volumeIndicationInterval;

    private String channel;
    private int localUid;
    private long joinedAt;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioEnabled = true;
    private boolean capturing;
    private int recordingVolume = 100;
    private boolean remoteAudioMuted;
    private boolean defaultToSpeakerphone = true;
    private Boolean speakerphone;
    private double voicePitch = 1.0;

    private String mixingFile;
    private boolean mixingPaused;
    private int mixingCycles;
    private int mixingDuration;
    /** play time (ms) of the mix before the current run, and when the current run began */
    private long mixingPlayed;
    private long mixingResumedAt;
    private int mixingPlayoutVolume = 100;
    private int mixingPublishVolume = 100;

    private final Runnable volumeIndication = new Runnable() {
        @Override
        public void run() {
            if (channel == null || volumeIndicationInterval <= 0) {
                return;
            }
            IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
            local.uid = 0;
            local.volume = 0;
            local.vad = 0;
            local.channelId = channel;
            handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, 0);
            main.postDelayed(this, volumeIndicationInterval);
        }
    };

    private final Runnable mixingFinished = new Runnable() {
        @Override
        public void run() {
            if (mixingFile != null) {
                clearMixing();
                handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_STOPPED,
                        Constants.AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
            }
        }
    };

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Makes the engine; an empty app id or a missing context or handler is refused, as by the SDK. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || handler == null || TextUtils.isEmpty(appId)) {
            throw new Exception("Failed to initialize Agora Rtc Engine: invalid argument");
        }
        return new RtcEngine(context.getApplicationContext() == null ? context : context.getApplicationContext(), handler);
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setChannelProfile(int profile) {
        if (profile != Constants.CHANNEL_PROFILE_COMMUNICATION && profile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        channelProfile = profile;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        if (profile < 0 || profile > 5 || scenario < 0 || scenario > 5) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    /** interval in ms (&lt;= 0 turns the indications off; the SDK wants at least 200 ms otherwise) */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        if (interval > 0 && interval < 200) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        volumeIndicationInterval = Math.max(interval, 0);
        main.removeCallbacks(volumeIndication);
        if (channel != null && volumeIndicationInterval > 0) {
            main.postDelayed(volumeIndication, volumeIndicationInterval);
        }
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName) || channelName.length() > 64) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_REFUSED;
        }
        channel = channelName;
        localUid = optionalUid != 0 ? optionalUid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.elapsedRealtime();
        final String joined = channel;
        final int uid = localUid;
        main.post(() -> {
            if (joined.equals(channel)) {
                handler.onJoinChannelSuccess(joined, uid, (int) (SystemClock.elapsedRealtime() - joinedAt));
                updateCapture();
                if (volumeIndicationInterval > 0) {
                    main.removeCallbacks(volumeIndication);
                    main.postDelayed(volumeIndication, volumeIndicationInterval);
                }
            }
        });
        return 0;
    }

    /** Leaves the channel (nothing to do outside one); the mix stops with it. */
    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        main.removeCallbacks(volumeIndication);
        if (mixingFile != null) {
            clearMixing();
            main.post(() -> handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_STOPPED,
                    Constants.AUDIO_MIXING_REASON_STOPPED_BY_USER));
        }
        updateCapture();
        main.post(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        updateCapture();
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        updateCapture();
        return 0;
    }

    /** 0 (silent) .. 400; 100 is the captured volume as it is */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        recordingVolume = volume;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultToSpeakerphone = defaultToSpeaker;
        return 0;
    }

    /** Only in a channel, as with the SDK. */
    public int setEnableSpeakerphone(boolean enabled) {
        if (channel == null) {
            return -Constants.ERR_NOT_READY;
        }
        boolean changed = isSpeakerphoneEnabled() != enabled;
        speakerphone = enabled;
        if (changed) {
            main.post(() -> handler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE
                    : Constants.AUDIO_ROUTE_EARPIECE));
        }
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone != null ? speakerphone : defaultToSpeakerphone;
    }

    /** 0.5 .. 2.0 */
    public int setLocalVoicePitch(double pitch) {
        if (pitch < 0.5 || pitch > 2.0) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        voicePitch = pitch;
        return 0;
    }

    /**
     * Plays a local file or a web address into the channel. A local file that is not there is
     * reported as an ERROR state (CAN_NOT_OPEN); cycle -1 loops without end.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        boolean remote = filePath.startsWith("http://") || filePath.startsWith("https://");
        if (!remote && !new File(filePath).isFile()) {
            main.post(() -> handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_ERROR,
                    Constants.AUDIO_MIXING_REASON_CAN_NOT_OPEN));
            return 0;
        }
        clearMixing();
        mixingFile = filePath;
        mixingCycles = cycle;
        mixingDuration = readDuration(filePath);
        mixingPlayed = 0;
        mixingResumedAt = SystemClock.elapsedRealtime();
        mixingPaused = false;
        main.post(() -> handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_PLAY,
                Constants.AUDIO_MIXING_REASON_STARTED_BY_USER));
        scheduleFinish();
        return 0;
    }

    public int stopAudioMixing() {
        if (mixingFile == null) {
            return 0;
        }
        clearMixing();
        main.post(() -> handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_STOPPED,
                Constants.AUDIO_MIXING_REASON_STOPPED_BY_USER));
        return 0;
    }

    public int pauseAudioMixing() {
        if (mixingFile == null) {
            return -Constants.ERR_NOT_READY;
        }
        if (!mixingPaused) {
            mixingPlayed += SystemClock.elapsedRealtime() - mixingResumedAt;
            mixingPaused = true;
            main.removeCallbacks(mixingFinished);
            main.post(() -> handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_PAUSED,
                    Constants.AUDIO_MIXING_REASON_PAUSED_BY_USER));
        }
        return 0;
    }

    public int resumeAudioMixing() {
        if (mixingFile == null) {
            return -Constants.ERR_NOT_READY;
        }
        if (mixingPaused) {
            mixingPaused = false;
            mixingResumedAt = SystemClock.elapsedRealtime();
            scheduleFinish();
            main.post(() -> handler.onAudioMixingStateChanged(Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_PLAY,
                    Constants.AUDIO_MIXING_REASON_RESUMED_BY_USER));
        }
        return 0;
    }

    /** 0 .. 100, for what the local user hears and what the channel hears */
    public int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        mixingPlayoutVolume = volume;
        mixingPublishVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        mixingPlayoutVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        mixingPublishVolume = volume;
        return 0;
    }

    /** the length of the mix in ms (0 when none plays or the length cannot be read) */
    public int getAudioMixingDuration() {
        return mixingFile == null ? 0 : mixingDuration;
    }

    /** where the mix is in the current cycle, in ms */
    public int getAudioMixingCurrentPosition() {
        if (mixingFile == null) {
            return 0;
        }
        long played = mixingPlayed + (mixingPaused ? 0 : SystemClock.elapsedRealtime() - mixingResumedAt);
        return (int) (mixingDuration > 0 ? played % mixingDuration : played);
    }

    public int setAudioMixingPosition(int pos) {
        if (mixingFile == null) {
            return -Constants.ERR_NOT_READY;
        }
        if (pos < 0 || (mixingDuration > 0 && pos > mixingDuration)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        long cycleStart = mixingDuration > 0 ? (getPlayed() / mixingDuration) * mixingDuration : 0;
        mixingPlayed = cycleStart + pos;
        mixingResumedAt = SystemClock.elapsedRealtime();
        if (!mixingPaused) {
            scheduleFinish();
        }
        return 0;
    }

    private long getPlayed() {
        return mixingPlayed + (mixingPaused ? 0 : SystemClock.elapsedRealtime() - mixingResumedAt);
    }

    private void scheduleFinish() {
        main.removeCallbacks(mixingFinished);
        if (mixingDuration > 0 && mixingCycles > 0) {
            long left = (long) mixingDuration * mixingCycles - getPlayed();
            main.postDelayed(mixingFinished, Math.max(left, 0));
        }
    }

    private void clearMixing() {
        main.removeCallbacks(mixingFinished);
        mixingFile = null;
        mixingPaused = false;
        mixingDuration = 0;
        mixingPlayed = 0;
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Integer.parseInt(ms.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    /** Starts or stops the local capture as channel, role and local audio say, and reports the change. */
    private void updateCapture() {
        boolean capture = channel != null && clientRole == Constants.CLIENT_ROLE_BROADCASTER && localAudioEnabled;
        if (capture == capturing) {
            return;
        }
        capturing = capture;
        if (capture) {
            main.post(() -> {
                handler.onLocalAudioStateChanged(Constants.LOCAL_AUDIO_STREAM_STATE_CAPTURING, 0);
                handler.onLocalAudioStateChanged(Constants.LOCAL_AUDIO_STREAM_STATE_ENCODING, 0);
            });
        } else {
            main.post(() -> handler.onLocalAudioStateChanged(Constants.LOCAL_AUDIO_STREAM_STATE_STOPPED, 0));
        }
    }
}
