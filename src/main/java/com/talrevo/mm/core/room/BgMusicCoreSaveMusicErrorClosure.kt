/*
 * Logs a failed background music save, with its stack trace, under the tag BgMusicCore.
 */
package com.talrevo.mm.core.room

import android.util.Log

import io.reactivex.functions.Consumer

internal object BgMusicCoreSaveMusicErrorClosure : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("BgMusicCore", "saveMusic error", t)
    }
}
