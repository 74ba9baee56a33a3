/*
 * Describes a voice-room user whose equality depends on uid alone.
 */
package com.talrevo.mm.core.room.bean

import android.support.annotation.Keep

@Keep
data class VoiceRoomUserInfo(var uid: Long = 0, var nick: String = "",
                             var avatar: String = "", var index: Int = -1,
                             var aperture: Int = 0,
                             var decoration: String = ""
) {
    /**
     * All other fields are ignored, so two entries with the same uid but a different index or nick
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is VoiceRoomUserInfo && this.uid == other.uid
    }
    /**
     * Hashing the string form of uid gives equal uids equal hashes, which matches equals.
     */
    override fun hashCode(): Int {
        return uid.toString().hashCode()
    }
}
