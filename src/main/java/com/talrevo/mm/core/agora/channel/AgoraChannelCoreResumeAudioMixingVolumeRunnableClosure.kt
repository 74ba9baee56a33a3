/*
 * Runnable that reapplies AgoraChannelCore.backGroundMusicVolume through
 * AgoraChannelCore.adjustAudioMixingVolume whenever run.
 */
package com.talrevo.mm.core.agora.channel

object AgoraChannelCoreResumeAudioMixingVolumeRunnableClosure : Runnable {
    override fun run() {
        AgoraChannelCore.adjustAudioMixingVolume(AgoraChannelCore.backGroundMusicVolume)
    }
}
