/*
 * An RxJava consumer that saves each track it receives to the local music database, opening that
 * database through BgMusicCore first if it is not open yet.
 */
package com.talrevo.mm.core.room

import com.talrevo.mm.core.room.bean.VoiceRoomBgMusicInfo

import io.reactivex.functions.Consumer

internal object BgMusicCoreSaveMusicClosure : Consumer<VoiceRoomBgMusicInfo> {
    override fun accept(t: VoiceRoomBgMusicInfo) {
        if (BgMusicCore.localBgMusicDbManager == null) {
            BgMusicCore.initMusicDataBase()
        }
        BgMusicCore.localBgMusicDbManager?.saveMusic(t)
    }
}
