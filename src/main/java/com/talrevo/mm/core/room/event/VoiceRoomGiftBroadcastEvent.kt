/*
 * Holds one voice room gift broadcast: sender and receiver nicks and uids, gift name, icon, number
 * and combo, the target uid array, an animation resource URL and the consecutive-send count. The
 * class overrides equals and hashCode by hand because toUids is an array, so two events with the
 * same field values are equal and hash alike.
 */
package com.talrevo.mm.core.room.event

data class VoiceRoomGiftBroadcastEvent(
    var nickFrom: String,
    var nickTo: String,
    var uidFrom: Long,
    var uidTo: Long,
    var giftName: String,
    var giftIcon: String,
    var giftNum: Int,
    var giftCombo: Int,
    var toUids: Array<Long>,
    var animationResUrl: String,
    var count: Int //连续赠送次数
) {
    // toUids 按内容比较，而不是按数组引用
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and subclasses, which keeps equality symmetric.
        if (javaClass != other?.javaClass) return false

        // The class check above guarantees this cast succeeds.
        other as VoiceRoomGiftBroadcastEvent

        if (nickFrom != other.nickFrom) return false
        if (nickTo != other.nickTo) return false
        if (uidFrom != other.uidFrom) return false
        if (uidTo != other.uidTo) return false
        if (giftName != other.giftName) return false
        if (giftIcon != other.giftIcon) return false
        if (giftNum != other.giftNum) return false
        if (giftCombo != other.giftCombo) return false
        if (!toUids.contentEquals(other.toUids)) return false
        if (animationResUrl != other.animationResUrl) return false
        return count == other.count
    }

    override fun hashCode(): Int {
        // Starts from nickFrom and folds in each field in the same order as equals, multiplying by
        // 31 each step.
        var result = nickFrom.hashCode()
        result = 31 * result + nickTo.hashCode()
        result = 31 * result + uidFrom.hashCode()
        result = 31 * result + uidTo.hashCode()
        result = 31 * result + giftName.hashCode()
        result = 31 * result + giftIcon.hashCode()
        // Int fields are added as they are, since an Int hashes to its own value.
        result = 31 * result + giftNum
        result = 31 * result + giftCombo
        // Two distinct arrays both holding [1, 2] give the same contentHashCode, matching
        // contentEquals in equals.
        result = 31 * result + toUids.contentHashCode()
        result = 31 * result + animationResUrl.hashCode()
        result = 31 * result + count
        return result
    }
}
