/*
 * Declares the contract for a voice room session. It covers joining and leaving a room and reading
 * cached room, seat, PK, message and gift data. Seat management includes taking and leaving seats,
 * owner actions that remove a user from a seat or from the room, blocking seats and muting seat
 * microphones. Layout state keeps seat and host logo positions as integer arrays, together with a
 * mic decoration edit mode flag. Most query methods return nothing, so their results are not
 * returned to the caller, while the getCache methods return data that is already held.
 */
package com.talrevo.mm.core.room

import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo
import com.talrevo.mm.core.room.bean.VoiceRoomInfo
import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo
import com.talrevo.mm.core.room.bean.VoiceRoomSeatInfo
import com.talrevo.mm.core.room.bean.VoiceRoomSeatRightInfo
import com.talrevo.mm.core.room.event.VoiceRoomGiftBroadcastEvent
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.voiceroom.bean.ChannelMessage

import kotlin.Pair

interface IVoiceRoom {

    fun getCurrentRoomId(): String?

    fun getRoomOwId(): Long

    fun isInMicDecorationEditMode(): Boolean

    fun setIsInMicDecorationEditMode(flag: Boolean)

    /**
     * Each seat index has its own position array, and the host logo has a separate position array.
     */
    fun getSeatPosition(index: Int): IntArray

    fun setSeatPosition(index: Int, position: IntArray)

    fun getHostLogoPosition(): IntArray

    fun setHostLogoPosition(position: IntArray)

    fun isJoinRoom(): Boolean

    fun getCachePkInfo(): VoiceRoomPkInfo?

    fun getCacheRoomMessage(): List<ChannelMessage?>

    fun getCacheRoomInfo(): VoiceRoomInfo?

    fun setCacheRoomInfo(roomInfo: VoiceRoomInfo)

    fun queryRoomInfoAsync(roomId: String?)

    fun getCacheRoomSeatInfo(): VoiceRoomSeatInfo?

    fun getCacheGiftList(): Pair<List<VoiceRoomGiftInfo?>?, List<VoiceRoomGiftInfo?>?>?

    fun getCacheLeastGiftBroEvent(): VoiceRoomGiftBroadcastEvent?

    fun getUserSeatIndex(uid: Long): Int

    fun isMyInSeat(): Boolean

    fun getChatLockTime(): Int

    fun isChatLock(): Boolean

    fun isRoomManager(uid: Long): Boolean

    fun isUserInSeat(uid: Long): Boolean

    fun getSeatRightInfo(index: Int): VoiceRoomSeatRightInfo?

    fun getMySeatIndex(): Int

    fun getCurrentPkInfo()

    fun setEditMicDecorationInfo(index: Int, id: Int)

    fun setRoomThemeId(themeId: Int)

    fun queryGiftList()

    /**
     * The outcome is reported through the RestRequestCallback rather than a return value, and the
     * room id may be null.
     */
    fun takeSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback)

    fun leaveSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback)

    fun owTakeOffSeat(index: Int)

    fun owTakeOffRoom(uid: Long)

    fun blockSeat(index: Int, isBlock: Boolean)

    fun muteSeatMic(index: Int, mute: Boolean)

    fun sendMicExpression(iconId: Int)

    fun saveMicDecoration()

    /**
     * Records the local user's own seat state: whether they are seated, at which index, and
     * whether they have mic rights.
     */
    fun setMyIsInSeat(status: Boolean, index: Int, hasMicRight: Boolean)

    /**
     * A non-null room id is required to join, while leaveRoom accepts a null room id and a null
     * user id.
     */
    fun joinRoom(roomId: String, uid: Long?)

    fun leaveRoom(roomId: String?, uid: Long?)

    fun queryRoomManagerList()

    fun queryRoomThemeList()

    fun queryRoomMicDecorationList()

    fun queryRoomMicExpressionList()

    fun queryRoomOnlineUserNum(roomId: String?)

    fun queryRoomSeatInfoAsync(roomId: String?)

    fun saveRoomMessage(msgs: List<ChannelMessage>)

    fun playSelfEnterNoticeIfNeed()

    fun setMyNoticeContent(content: String?)

    fun switchMusic(index: Int, isOpen: Boolean)
}
