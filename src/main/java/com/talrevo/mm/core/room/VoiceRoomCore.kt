/*
 * Holds the client-side state of the one voice room the user is in, and keeps it in step with the
 * server. It does this through REST calls on RoomService, the Agora audio channel and a RongIM
 * chat room. joinRoom opens the audio channel and the chat room, then fires the seat, room info,
 * manager and PK queries; the result closures are meant to fill the cache fields. Chat-room
 * messages arrive through onMessage on an EventBus background thread. Commands among them go
 * through parseVoiceRoomCmd, which patches the caches in place and reposts EventBus events for the
 * UI. leaveRoom reverses the whole join and clears every cache.
 */
package com.talrevo.mm.core.room

import android.support.v4.util.SparseArrayCompat
import android.util.Base64
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.app.AppExecutors
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.UserAdmissionNameplateInfo
import com.talrevo.mm.bean.UserMountInfo
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.event.VoiceRoomManagerListUpdateEvent
import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo
import com.talrevo.mm.core.room.bean.VoiceRoomInfo
import com.talrevo.mm.core.room.bean.VoiceRoomManagerInfo
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecorationInfo
import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo
import com.talrevo.mm.core.room.bean.VoiceRoomPkInfo
import com.talrevo.mm.core.room.bean.VoiceRoomSeatInfo
import com.talrevo.mm.core.room.bean.VoiceRoomSeatRightInfo
import com.talrevo.mm.core.room.bean.VoiceRoomThemeInfo
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.core.room.event.MusicRightRemoveEvent
import com.talrevo.mm.core.room.event.MyInSeatStatusChangeEvent
import com.talrevo.mm.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.talrevo.mm.core.room.event.UserEnterWithAdmissionNameplateEvent
import com.talrevo.mm.core.room.event.UserEnterWithMountEvent
import com.talrevo.mm.core.room.event.VoiceRoomAllChannelGiftBroEvent
import com.talrevo.mm.core.room.event.VoiceRoomChatLockStateChangeEvent
import com.talrevo.mm.core.room.event.VoiceRoomGiftBroadcastEvent
import com.talrevo.mm.core.room.event.VoiceRoomGiftStreamLightEvent
import com.talrevo.mm.core.room.event.VoiceRoomLeaveEvent
import com.talrevo.mm.core.room.event.VoiceRoomMicDecorationListEvent
import com.talrevo.mm.core.room.event.VoiceRoomMicExpressionBroEvent
import com.talrevo.mm.core.room.event.VoiceRoomMicExpressionListEvent
import com.talrevo.mm.core.room.event.VoiceRoomOnlineCountEvent
import com.talrevo.mm.core.room.event.VoiceRoomOwEntryEvent
import com.talrevo.mm.core.room.event.VoiceRoomOwLeaveEvent
import com.talrevo.mm.core.room.event.VoiceRoomOwPullSeatEvent
import com.talrevo.mm.core.room.event.VoiceRoomPkInfoUpdateEvent
import com.talrevo.mm.core.room.event.VoiceRoomPkStopEvent
import com.talrevo.mm.core.room.event.VoiceRoomThemeInfoChangeEvent
import com.talrevo.mm.core.room.event.VoiceRoomThemeListEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserKickOffEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserLeaveEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserLeaveSeatEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserTakeSeatEvent
import com.talrevo.mm.event.Event
import com.talrevo.mm.message.RoomAllChannelGiftMessage
import com.talrevo.mm.message.RoomGiftMessage
import com.talrevo.mm.message.RoomGiftStreamLightMessage
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.bean.ChannelMessage
import com.talrevo.mm.widgt.CountDownTimer
import com.orhanobut.logger.Logger

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.message.CommandMessage
import io.rong.message.TextMessage

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A process-wide singleton, so all screens share one room state. Fields are written from the main
 * thread and from onMessage's background thread, and only the flags are atomic.
 */
object VoiceRoomCore : IVoiceRoom {

    const val TAG = "VoiceRoomCore"

    /**
     * Gates nearly every request. leaveRoom flips it with compareAndSet, so teardown runs once
     * even if it is called twice.
     */
    private val isJoinRoom = AtomicBoolean(false)

    /**
     * Changed only through setMyIsInSeat, which starts or stops the seat heartbeat when this flag
     * changes.
     */
    private val isInSeat = AtomicBoolean(false)

    /**
     * Screen positions of seats, keyed by seat index; getSeatPosition returns {0,0} for an index
     * never set.
     */
    private val seatPositionMap = SparseArrayCompat<IntArray>()

    /**
     * The login user's seat index, or -1 when not seated; the heartbeat and sendMicExpression send
     * it to the server.
     */
    private var mySeatIndex = -1

    /**
     * While true, seat decoration choices are collected in micDecorationEditResult until
     * saveMicDecoration sends them.
     */
    private val isInMicDecorationEditMode = AtomicBoolean(false)

    //麦位装饰id编辑缓存
    private val micDecorationEditResult = SparseArrayCompat<Int>()

    //麦位装饰缓存信息
    internal var micDecorationListCache = SparseArrayCompat<List<VoiceRoomMicDecDetailInfo>>()

    //自己的入房公告内容
    private var myNoticeContent: String? = null

    //房主logo位置
    private var hostLogoPosition: IntArray? = null

    /**
     * Reset to 0 on each fresh join and on leave; retryJoinChatRoom stops retrying once it exceeds
     * 3.
     */
    internal var joinChatRoomRetryCount = 0

    /**
     * Filled by the manager list query and patched by the roomRole* commands; isRoomManager
     * searches it.
     */
    internal var roomManagerList = ArrayList<VoiceRoomManagerInfo>()

    //当前聊天历史缓存
    private val cacheRoomMessage = ArrayList<ChannelMessage>()
    //房间皮肤列表缓存
    internal var cacheRoomThemeList: List<VoiceRoomThemeInfo>? = null
    //麦位表情缓存
    internal var cacheMicExpressionList: List<VoiceRoomMicExpressionInfo>? = null

    /**
     * Two gift lists from the gift query, cleared on leave; queryGiftList refreshes them.
     */
    internal var cacheGiftList: kotlin.Pair<List<VoiceRoomGiftInfo>, List<VoiceRoomGiftInfo>>? = null

    /**
     * Replaced wholesale by updateRoomInfo commands and setCacheRoomInfo, patched field by field
     * by setTheme, setMicroDecorate and lockRoomChat; null when not in a room.
     */
    internal var cacheRoomInfo: VoiceRoomInfo? = null

    /**
     * Seat occupants and seat rights; takeSeat, leaveSeat, owEntry and owPullSeat edit its lists
     * directly instead of refetching.
     */
    internal var cacheRoomSeatInfo: VoiceRoomSeatInfo? = null

    //登录用户禁言时间（s）
    internal var chatLockTimeInSeconds: Int = 0

    /**
     * Cancelled on leave together with resetting chatLockTimeInSeconds.
     */
    internal var chatLockTimeCountDownTimer: CountDownTimer? = null

    /**
     * Set by the PK query, scores patched by roompk_update, nulled by roompk_stop and on leave.
     */
    internal var currentPkInfo: VoiceRoomPkInfo? = null

    //最后一个大礼物广播消息
    private var leastGiftBroEventCache: VoiceRoomGiftBroadcastEvent? = null

    /**
     * Kept as a field so leaveRoom can remove any pending retry from the executor by the same
     * reference.
     */
    private var joinChatRoomRetry: Runnable = VoiceRoomCoreJoinChatRoomRetryClosure

    //麦位心跳，每30秒一次
    private val heartBeat = object : Runnable {
        // Sends one heartbeat for the current seat and re-posts itself 30000 ms later, so it keeps
        // repeating until stopSeatHeartBeat removes it.
        override fun run() {
            RoomService.seatHeartbeat(currentRoomId, mySeatIndex, VoiceRoomCoreSeatHeartbeatClosure())
            AppExecutors.getDefault().mainThreadIO().executeDelay(this, 30000L)
        }
    }

    //当前房间id
    internal var currentRoomId: String? = null

    /**
     * Registers the singleton on first access so onMessage starts receiving RongIM messages; it is
     * never unregistered here.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * On a repeat call for the same room it only refreshes room info, managers and PK. For a
     * different room it calls leaveRoom with the new roomId and uid, which hands them to its
     * leave-notify callback. A fresh join sets currentRoomId and isJoinRoom before the seat query,
     * because queryRoomSeatInfoAsync returns early when isJoinRoom is false.
     */
    override fun joinRoom(roomId: String, uid: Long?) {
        if (isJoinRoom.get()) {
            if (currentRoomId == roomId) {
                Log.i(TAG, "joinRoom same roomId = $roomId")
                queryRoomInfoAsync(null)
                queryRoomManagerList()
                getCurrentPkInfo()
            } else {
                leaveRoom(roomId, uid)
            }
        } else {
            currentRoomId = roomId
            AgoraChannelCore.joinChannel("", roomId, "", uid)
            isJoinRoom.set(true)
            queryRoomSeatInfoAsync(currentRoomId)
            joinChatRoomRetryCount = 0
            RongIM.getInstance().joinChatRoom(roomId, -1, VoiceRoomCoreJoinRoomClosure())
            //更新最新房间信息
            queryRoomInfoAsync(roomId)
            //更新房间管理员
            queryRoomManagerList()
            //获取当前pk信息
            getCurrentPkInfo()

        }
    }

    /**
     * Schedules the stored retry closure 100 ms later while the count is 3 or below. Otherwise it
     * shows an error toast and gives up.
     */
    internal fun retryJoinChatRoom() {
        if (joinChatRoomRetryCount <= 3) {
            AppExecutors.getDefault().mainThreadIO().executeDelay(joinChatRoomRetry, 100)
        } else {
            CommonToast.show("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8fdb\u9891\u9053\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u540e\u91cd\u65b0\u8fdb\u5165!")
        }
    }

    /**
     * The order matters here. The seated user is looked up in cacheRoomSeatInfo, and leaveSeat and
     * the leave notify are sent with currentRoomId, all before those fields are nulled. leaveSeat
     * has no isJoinRoom guard, so it still goes out after the flag was cleared at the top. The
     * final setMyIsInSeat(false, -1, false) stops the heartbeat and posts the seat-change event
     * only if the user was seated.
     */
    override fun leaveRoom(roomId: String?, uid: Long?) {
        if (isJoinRoom.compareAndSet(true, false)) {
            Log.i(TAG, "leaveRoom roomId=$currentRoomId")
            //清除消息缓存
            cacheRoomMessage.clear()
            leastGiftBroEventCache = null
            EventBus.getDefault().post(VoiceRoomLeaveEvent())
            AppExecutors.getDefault().mainThreadIO().removeCallbacks(joinChatRoomRetry)
            joinChatRoomRetryCount = 0
            RongIM.getInstance().quitChatRoom(currentRoomId, VoiceRoomCoreLeaveRoomClosure())

            AgoraChannelCore.leaveChannel()
            BgMusicCore.stopPlayMusic()
            //如果上麦则离开麦位
            var userInfo: VoiceRoomUserInfo? = null
            val loginUserId = UserInfoManager.getInstance().loginUserId
            if (isInSeat.get() && cacheRoomSeatInfo != null && !FP.empty(cacheRoomSeatInfo!!.seat_guest)) {
                userInfo =
                    cacheRoomSeatInfo!!.seat_guest!!.firstOrNull { it.uid == loginUserId }
            }

            userInfo?.let {
                leaveSeat(loginUserId, it.index, currentRoomId, VoiceRoomCoreLeaveRoomLeaveSeatClosure())
            }
            
            //通知服务端离开房间
            RoomService.sendLeaveVoiceRoomNotify(
                UserInfoManager.getInstance().loginUserId.toString(),
                currentRoomId,
                VoiceRoomCoreLeaveRoomNotifyClosure(roomId, uid)
            )

            currentRoomId = null
            cacheRoomInfo = null
            cacheGiftList = null
            cacheRoomSeatInfo = null
            micDecorationListCache.clear()

            chatLockTimeInSeconds = 0
            chatLockTimeCountDownTimer?.cancel()
            currentPkInfo = null
            roomManagerList.clear()

            setMyIsInSeat(false, -1, false)
        }
    }

    override fun isJoinRoom(): Boolean {
        return isJoinRoom.get()
    }

    override fun getCurrentRoomId(): String? {
        return currentRoomId
    }

    /**
     * Returns silently when not in a room; an empty roomId falls back to currentRoomId. The result
     * is handled in the closure, not here.
     */
    override fun queryRoomInfoAsync(roomId: String?) {
        if (!isJoinRoom.get()) return
        RoomService.getRoomInfo(
            if (FP.empty(roomId)) currentRoomId else roomId,
            VoiceRoomCoreQueryRoomInfoAsyncClosure(this)
        )
    }

    /**
     * Same guard and roomId fallback as queryRoomInfoAsync. joinRoom relies on it being called
     * only after isJoinRoom is set.
     */
    override fun queryRoomSeatInfoAsync(roomId: String?) {
        if (!isJoinRoom.get()) return
        RoomService.getVoiceRoomSeatInfo(
            if (FP.empty(roomId)) currentRoomId else roomId,
            VoiceRoomCoreQueryRoomSeatInfoAsyncClosure()
        )
    }

    /**
     * Reads keys seat_1 to seat_8 and stores each under its number 1 to 8. Missing keys are
     * skipped, and a null object gives an empty map. Seat 0 never gets an entry. For example, an
     * object with only seat_3 gives a map with just key 3.
     */
    internal fun parseSeatRightMap(jsonObject: JSONObject?): SparseArrayCompat<VoiceRoomSeatRightInfo> {
        val seatRightMap = SparseArrayCompat<VoiceRoomSeatRightInfo>()
        for (i in 1..8) {
            val key = "seat_$i"
            val info = jsonObject?.getJSONObject(key)
            info?.let {
                val seatRightInfo = VoiceRoomSeatRightInfo(
                    info.getLongValue("roomId"),
                    info.getIntValue("index"),
                    info.getIntValue("block"),
                    info.getIntValue("music"),
                    info.getBooleanValue("mute")
                )
                seatRightMap.append(i, seatRightInfo)
            }

        }
        return seatRightMap
    }

    /**
     * Returns null for a null or empty array without touching the in-seat state. Otherwise it also
     * sets the login user's seat state as a side effect. Example: the login user is listed at
     * index 3 and seat 3 has mute=false, so setMyIsInSeat(true, 3, true) is called. If the login
     * user is the owner, taken from cacheRoomInfo, index becomes 0. A map built by
     * parseSeatRightMap has no key 0, so the owner's hasMicRight stays false.
     */
    internal fun parseGuestList(
        jsonArray: JSONArray?,
        seatRightMap: SparseArrayCompat<VoiceRoomSeatRightInfo>
    ): List<VoiceRoomUserInfo?>? {
        jsonArray?.let {
            if (jsonArray.size > 0) {
                val result = ArrayList<VoiceRoomUserInfo?>()
                var inSeat = false
                var index = -1
                for (i in 0 until jsonArray.size) {
                    val guestUserInfo = parseUserInfo(jsonArray.getJSONObject(i))
                    if (UserInfoManager.getInstance().isLogin &&
                        guestUserInfo != null &&
                        UserInfoManager.getInstance().loginUserId == guestUserInfo.uid
                    ) {
                        inSeat = true
                        //缓存我的麦位信息
                        index = guestUserInfo.index
                    }
                    result.add(guestUserInfo)
                }

                //房主占0号麦位
                if (UserInfoManager.getInstance().isLogin && UserInfoManager.getInstance().loginUserId == getRoomOwId()) {
                    inSeat = true
                    index = 0
                }

                //置位是否具有麦克风权限
                var hasMicRight = false
                if (index != -1) {
                    val seatRightInfo = seatRightMap.get(index)
                    if (seatRightInfo != null) {
                        hasMicRight = !seatRightInfo.mute
                    }
                }

                if (inSeat) {
                    //记录我在麦上的信息
                    setMyIsInSeat(true, index, hasMicRight)
                } else {
                    setMyIsInSeat(false, -1, false)
                }

                return result
            }
        }
        return null
    }

    /**
     * A null object gives null. Missing numeric fields read as 0 through fastjson's getLongValue
     * and getIntValue.
     */
    internal fun parseUserInfo(it: JSONObject?): VoiceRoomUserInfo? {
        it?.let {
            return VoiceRoomUserInfo(
                it.getLongValue("uid"),
                it.getString("nick"),
                it.getString("avatar"),
                it.getIntValue("index"),
                it.getIntValue("aperture"),
                it.getString("decoration")
            )
        }
        return null
    }


    /**
     * Same guard and empty-roomId fallback as the other queries; the count reaches the UI through
     * its closure.
     */
    override fun queryRoomOnlineUserNum(roomId: String?) {
        if (!isJoinRoom.get()) return
        RoomService.countRoomUsers(
            if (FP.empty(roomId)) currentRoomId else roomId,
            VoiceRoomCoreQueryRoomOnlineUserNumClosure()
        )
    }

    /**
     * When not in a room it returns without calling the callback, so callers get no response at
     * all in that case.
     */
    override fun takeSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback) {
        if (!isJoinRoom.get()) return
        RoomService.takeSeat(
            uid.toString(),
            index.toString(), if (FP.empty(roomId)) currentRoomId else roomId, callback
        )
    }

    /**
     * No isJoinRoom check, unlike takeSeat, which lets leaveRoom release the seat after clearing
     * the flag. Only the index and room id are sent.
     */
    override fun leaveSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback) {
        RoomService.leaveSeat(
            index.toString(),
            if (FP.empty(roomId)) currentRoomId else roomId,
            callback
        )
    }

    /**
     * Returns 0 until room info is cached, so owner checks fail for every real uid before then.
     */
    override fun getRoomOwId(): Long {
        return cacheRoomInfo?.owUid ?: 0
    }

    /**
     * Side effects run only on a real transition. Entering a seat starts the heartbeat. Leaving
     * stops it and stops background music. Either way it posts MyInSeatStatusChangeEvent. A call
     * with an unchanged status only updates the flag and index, so a change in hasMicRight alone
     * posts nothing.
     */
    override fun setMyIsInSeat(status: Boolean, index: Int, hasMicRight: Boolean) {
        if (isInSeat.get() != status) {
            if (status) {
                startSeatHeartBeat()
            } else {
                stopSeatHeartBeat()
            }
            EventBus.getDefault().post(MyInSeatStatusChangeEvent(status, hasMicRight))
            if (!status) {
                BgMusicCore.stopPlayMusic()
            }
        }
        isInSeat.set(status)
        mySeatIndex = index
    }

    /**
     * Removing any pending run first keeps a single heartbeat chain, and execute sends the first
     * beat at once.
     */
    private fun startSeatHeartBeat() {
        AppExecutors.getDefault().mainThreadIO().removeCallbacks(heartBeat)
        AppExecutors.getDefault().mainThreadIO().execute(heartBeat)
    }

    private fun stopSeatHeartBeat() {
        AppExecutors.getDefault().mainThreadIO().removeCallbacks(heartBeat)
    }

    override fun isMyInSeat(): Boolean {
        return isInSeat.get()
    }

    override fun getCacheGiftList(): kotlin.Pair<List<VoiceRoomGiftInfo>, List<VoiceRoomGiftInfo>>? {
        return cacheGiftList
    }

    /**
     * Sends "0" as the room id when no room is current, so gifts can be fetched outside a room.
     */
    override fun queryGiftList() {
        RoomService.voiceRoomGifts(
            if (!FP.empty(currentRoomId)) currentRoomId else "0",
            VoiceRoomCoreQueryGiftListClosure()
        )
    }

    override fun getCacheRoomSeatInfo(): VoiceRoomSeatInfo? {
        return cacheRoomSeatInfo
    }

    override fun getCacheRoomInfo(): VoiceRoomInfo? {
        return cacheRoomInfo
    }

    override fun setCacheRoomInfo(roomInfo: VoiceRoomInfo) {
        cacheRoomInfo = roomInfo
    }

    /**
     * Falls back to {0,0} until the layout reports a position.
     */
    override fun getHostLogoPosition(): IntArray {
        return hostLogoPosition ?: intArrayOf(0, 0)
    }

    override fun setHostLogoPosition(position: IntArray) {
        Log.i(
            TAG,
            "setHostLogoPosition position[" + position[0] + "," + position[1] + "]"
        )
        hostLogoPosition = position
    }

    override fun getSeatPosition(index: Int): IntArray {
        return seatPositionMap.get(index, null) ?: intArrayOf(0, 0)
    }

    override fun setSeatPosition(index: Int, position: IntArray) {
        Log.i(
            TAG,
            "setSeatPosition: index=$index, position[" + position[0] + "," + position[1] + "]"
        )
        seatPositionMap.append(index, position)
    }

    /**
     * Serves the cached theme list through the same event the network path would post, so
     * listeners handle both alike. The cache is not cleared on leave.
     */
    override fun queryRoomThemeList() {
        if (!isJoinRoom.get()) return
        if (FP.empty(cacheRoomThemeList)) {
            RoomService.queryRoomThemeList(VoiceRoomCoreQueryRoomThemeListClosure())
        } else {
            EventBus.getDefault().post(VoiceRoomThemeListEvent(cacheRoomThemeList!!))
        }
    }

    override fun setRoomThemeId(themeId: Int) {
        if (!isJoinRoom.get()) return
        RoomService.setRoomThemeId(
            currentRoomId,
            themeId.toString(),
            VoiceRoomCoreSetRoomThemeIdClosure(themeId)
        )
    }

    /**
     * Same cache-or-fetch pattern as queryRoomThemeList, for mic expressions.
     */
    override fun queryRoomMicExpressionList() {
        if (!isJoinRoom.get()) return
        if (FP.empty(cacheMicExpressionList)) {
            RoomService.queryRoomMicExpressionList(VoiceRoomCoreQueryRoomMicExpressionListClosure())
        } else {
            EventBus.getDefault()
                .post(VoiceRoomMicExpressionListEvent(cacheMicExpressionList!!))
        }
    }

    /**
     * Sends mySeatIndex, which is -1 when the user is not seated.
     */
    override fun sendMicExpression(iconId: Int) {
        if (!isJoinRoom.get()) return
        RoomService.sendMicExpression(
            currentRoomId,
            iconId.toString(),
            mySeatIndex.toString(),
            VoiceRoomCoreSendMicExpressionClosure()
        )
    }

    /**
     * Entering edit mode copies the current decorations into the edit map by seat index, so
     * unedited seats keep their ids on save. Leaving clears the map.
     */
    override fun setIsInMicDecorationEditMode(flag: Boolean) {
        isInMicDecorationEditMode.set(flag)
        if (flag) {
            //缓存当前的麦位装饰所用
            val decorates = cacheRoomInfo?.microDecorates
            decorates?.let {
                if (!FP.empty(decorates)) {
                    decorates.forEach {
                        micDecorationEditResult.put(it.index, it.id)
                    }
                }
            }
        } else {
            micDecorationEditResult.clear()
        }
    }

    override fun setEditMicDecorationInfo(index: Int, id: Int) {
        micDecorationEditResult.append(index, id)
    }

    override fun isInMicDecorationEditMode(): Boolean {
        return isInMicDecorationEditMode.get()
    }

    /**
     * Works only when a theme is set (themeId > 0) and the theme's info JSON holds a groupId above
     * 0. Lists are cached per groupId and posted from cache when present. In every other case
     * nothing is posted.
     */
    override fun queryRoomMicDecorationList() {
        if ((cacheRoomInfo?.themeId ?: 0) > 0) {
            cacheRoomInfo?.theme?.info?.let {
                val groupId = JSON.parseObject(it).getIntValue("groupId")

                if (groupId > 0) {
                    val groupList = micDecorationListCache.get(groupId, null)
                    if (FP.empty(groupList)) {
                        RoomService.queryRoomMicDecorationList(
                            groupId,
                            VoiceRoomCoreQueryRoomMicDecorationListClosure(groupId)
                        )
                    } else {
                        EventBus.getDefault()
                            .post(VoiceRoomMicDecorationListEvent(groupList!!))

                    }
                }
            }
        }
    }

    /**
     * Always sends all nine seats, 0 to 8, with id 0 for a seat with no entry. Example: edits
     * {0:5, 3:7} give ids [5,0,0,7,0,0,0,0,0] and indexs [0..8].
     */
    override fun saveMicDecoration() {
        val ids = IntArray(9)
        val indexs = IntArray(9)
        for (i in 0..8) {
            val id = micDecorationEditResult.get(i, null)
            indexs[i] = i
            ids[i] = id ?: 0
        }
        RoomService.setRoomMicDecoration(
            currentRoomId,
            ids, indexs, VoiceRoomCoreSaveMicDecorationClosure()
        )
    }

    /**
     * The mute flag goes as the string "true" or "false"; the closure gets it too for handling the
     * result.
     */
    override fun muteSeatMic(index: Int, mute: Boolean) {
        RoomService.userMute(
            index.toString(),
            mute.toString(),
            currentRoomId,
            VoiceRoomCoreMuteSeatMicClosure(mute)
        )
    }

    override fun blockSeat(index: Int, isBlock: Boolean) {
        RoomService.blockSeat(
            currentRoomId, index, isBlock,
            VoiceRoomCoreBlockSeatClosure(isBlock)
        )
    }

    override fun switchMusic(index: Int, isOpen: Boolean) {
        RoomService.switchMusic(currentRoomId, index, isOpen, VoiceRoomCoreSwitchMusicClosure(isOpen))
    }

    /**
     * Matches by VoiceRoomUserInfo equality against a probe that carries only the uid. It is false
     * when seat info or the guest list is missing.
     */
    override fun isUserInSeat(uid: Long): Boolean {
        cacheRoomSeatInfo?.let {
            it.seat_guest?.let { guests ->
                return guests.contains(VoiceRoomUserInfo(uid, "", "", -1))
            }
        }
        return false
    }

    /**
     * Scans the cached guests for the uid and returns -1 when absent or when nothing is cached.
     */
    override fun getUserSeatIndex(uid: Long): Int {
        val guests = cacheRoomSeatInfo?.seat_guest
        guests?.let {
            if (!FP.empty(guests)) {
                for (userInfo in guests) {
                    if (userInfo.uid == uid) {
                        return userInfo.index
                    }

                }
            }
        }
        return -1
    }

    override fun owTakeOffSeat(index: Int) {
        RoomService.owTakeOffSeat(currentRoomId, index, VoiceRoomCoreOwTakeOffSeatClosure())
    }

    override fun owTakeOffRoom(uid: Long) {
        RoomService.owTakeOffRoom(currentRoomId, uid, VoiceRoomCoreOwTakeOffRoomClosure())
    }

    /**
     * Looks up the rights in the cached seat info; null when no seat info is cached or the index
     * has no rights entry.
     */
    override fun getSeatRightInfo(index: Int): VoiceRoomSeatRightInfo? {
        cacheRoomSeatInfo?.let {
            it.seatRightsMap?.let { seatRights ->
                return seatRights.get(index)
            }
        }
        return null
    }

    /**
     * chatStatus 2 means the whole room chat is locked; the lockRoomChat command writes 2 or 1.
     */
    override fun isChatLock(): Boolean {
        return cacheRoomInfo?.chatStatus == 2
    }

    override fun getChatLockTime(): Int {
        return chatLockTimeInSeconds
    }

    override fun getCurrentPkInfo() {
        if (isJoinRoom()) {
            RoomService.getCurrentPkInfo(currentRoomId, VoiceRoomCoreGetCurrentPkInfoClosure())
        }

    }

    override fun getCachePkInfo(): VoiceRoomPkInfo? {
        return currentPkInfo
    }

    override fun queryRoomManagerList() {
        RoomService.queryManagerList(currentRoomId, VoiceRoomCoreQueryRoomManagerListClosure())
    }

    /**
     * Matches through VoiceRoomManagerInfo equality against a probe built from the uid alone.
     */
    override fun isRoomManager(uid: Long): Boolean {
        return roomManagerList.contains(VoiceRoomManagerInfo(uid))
    }


    /**
     * Returns the live cached list, not a copy; leaveRoom clears it.
     */
    override fun getCacheRoomMessage(): List<ChannelMessage> {
        return cacheRoomMessage
    }

    /**
     * Ignored outside a room; otherwise it replaces the whole cache with msgs.
     */
    override fun saveRoomMessage(msgs: List<ChannelMessage>) {
        if (isJoinRoom()) {
            cacheRoomMessage.clear()
            cacheRoomMessage.addAll(msgs)
        }

    }
    /**
     * Holds the last gift broadcast received, so a screen opened later can show it; cleared on
     * leave.
     */
    override fun getCacheLeastGiftBroEvent(): VoiceRoomGiftBroadcastEvent? {
        return leastGiftBroEventCache
    }

    override fun setMyNoticeContent(content: String?) {
        myNoticeContent = content
    }

    /**
     * Parses the stored entry JSON, posts mount and nameplate events when present, then posts a
     * local notice message of type 99 with uid 0. It clears the content at the end so the notice
     * plays only once.
     */
    override fun playSelfEnterNoticeIfNeed() {
        if (!FP.empty(myNoticeContent)) {
            val msgObject = JSONObject.parseObject(myNoticeContent)
            val enterNotice = msgObject.getString("enterNotice")
            val userMountInfo =
                msgObject.getObject("mounts", UserMountInfo::class.java)
            val userAdmissionNameplateInfo = msgObject.getObject(
                "admissionNameplate",
                UserAdmissionNameplateInfo::class.java
            )
            val nick = msgObject.getString("nick")
            userMountInfo?.let {
                EventBus.getDefault()
                    .post(UserEnterWithMountEvent(nick, it))
            }
            userAdmissionNameplateInfo?.let {
                EventBus.getDefault()
                    .post(UserEnterWithAdmissionNameplateEvent(nick, it))
            }
            //本地入房公告
            val message2 =
                ChannelMessage(
                    0L,
                    "",
                    enterNotice,
                    "", 99, System.currentTimeMillis()
                )
            EventBus.getDefault().post(
                ReceiveVoiceRoomChannelMsgEvent(
                    message2
                )
            )

            myNoticeContent = ""
        }
    }

    override fun getMySeatIndex(): Int {
        return mySeatIndex
    }
    /**
     * With BACKGROUND mode EventBus runs this off the main thread. Offline messages and anything
     * other than chat-room messages for currentRoomId are dropped. Commands named voiceRoomCmd
     * (any case) carry Base64 JSON that goes to parseVoiceRoomCmd. Text messages become type 1
     * channel messages with the sender's id, name and portrait.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessage(event: Event.ReceiveRongImMsg) {
        if (event.offline) {
            return
        }
        val message = event.message
        val messageContent = message.content
        if (message.conversationType == Conversation.ConversationType.CHATROOM) {
            if (message.targetId == currentRoomId) {
                if (messageContent is CommandMessage) {
                    if (messageContent.name.equals("voiceRoomCmd", true)) {
                        val base64Decoded: ByteArray =
                            Base64.decode(messageContent.data, Base64.DEFAULT)
                        val dataStr = String(base64Decoded)
                        Logger.d("voiceRoomCmd = $dataStr")
                        val jsonObject: JSONObject = JSONObject.parseObject(dataStr)
                        parseVoiceRoomCmd(jsonObject)
                    }

                } else if (messageContent is TextMessage) {
                    val message2 =
                        ChannelMessage(
                            messageContent.userInfo.userId.toLong(), messageContent.userInfo.name,
                            messageContent.content, messageContent.userInfo.portraitUri.toString(), 1,
                            message.receivedTime
                        )
                    EventBus.getDefault().post(ReceiveVoiceRoomChannelMsgEvent(message2))
                } else if (messageContent is RoomGiftMessage) {
                    Logger.d(messageContent.toString())
                    // A count of 1 gives an empty recipient array; otherwise toUids is split on
                    // commas, for example "101,102" gives [101, 102]. Any non-numeric part throws
                    // NumberFormatException here.
                    val toUids = if (messageContent.count == 1) {
                        emptyArray<Long>()
                    } else {
                        messageContent.toUids.split(",").map { it.toLong() }.toTypedArray()
                    }
                    
                    // Stored before posting so getCacheLeastGiftBroEvent returns the same event
                    // listeners just saw.
                    leastGiftBroEventCache = VoiceRoomGiftBroadcastEvent(
                        messageContent.nickFrom,
                        messageContent.nickTo,
                        messageContent.fromUid,
                        messageContent.toUid,
                        messageContent.gift,
                        messageContent.icon,
                        messageContent.num,
                        messageContent.hit,
                        toUids,
                        messageContent.animationResUrl,
                        messageContent.count
                    )
                    EventBus.getDefault()
                        .post(leastGiftBroEventCache)
                } else if (messageContent is RoomAllChannelGiftMessage) {
                    // All-channel and stream-light gifts are only forwarded as events; neither is
                    // cached.
                    Logger.d(messageContent.toString())
                    EventBus.getDefault()
                        .post(
                            VoiceRoomAllChannelGiftBroEvent(
                                messageContent.nickFrom,
                                messageContent.nickTo,
                                messageContent.num,
                                messageContent.gift,
                                messageContent.icon,
                                messageContent.hit,
                                messageContent.fromUid,
                                messageContent.toUid,
                                messageContent.fromUserAvatar,
                                messageContent.toUserAvatar,
                                messageContent.showTime,
                                messageContent.bannerBgResUrl
                            )
                        )
                } else if (messageContent is RoomGiftStreamLightMessage) {
                    Logger.d(messageContent.toString())
                    EventBus.getDefault()
                        .post(
                            VoiceRoomGiftStreamLightEvent(
                                messageContent.nickFrom,
                                messageContent.nickTo,
                                messageContent.num,
                                messageContent.gift,
                                messageContent.icon,
                                messageContent.hit,
                                messageContent.fromUid,
                                messageContent.toUid,
                                messageContent.fromUserAvatar,
                                messageContent.toUserAvatar,
                                messageContent.showTime,
                                messageContent.bannerBgResUrl
                            )
                        )
                }

            }

        }

    }

    /**
     * Dispatches on the action string. Each branch patches the matching cache and posts an event.
     * Unknown actions are ignored. Most branches rebroadcast the cached object as a result event,
     * so listeners refresh as if after a fresh query.
     */
    private fun parseVoiceRoomCmd(jsonObject: JSONObject) {
        when (jsonObject.getString("action")) {
            "takeSeat" -> {
                // getInteger and getLong return boxed values that may be null, while aperture
                // falls back to 0.
                val index = jsonObject.getInteger("index")
                val uid = jsonObject.getLong("uid")
                val nick = jsonObject.getString("nick")
                val avatar = jsonObject.getString("avatar")
                val aperture = jsonObject.getIntValue("aperture")
                val decoration = jsonObject.getString("decoration")

                if (cacheRoomSeatInfo != null) {
                    var guestList = cacheRoomSeatInfo!!.seat_guest
                    if (guestList == null) {
                        guestList = ArrayList<VoiceRoomUserInfo>()
                        cacheRoomSeatInfo!!.seat_guest = guestList
                    }
                    // Removing before adding keeps one entry per user when someone moves seats, as
                    // far as VoiceRoomUserInfo equality matches it. A null guest list is created
                    // and stored first, so the add has a list to go into.
                    val userInfo =
                        VoiceRoomUserInfo(uid, nick, avatar, index, aperture, decoration)
                    (guestList as MutableList<VoiceRoomUserInfo>).remove(userInfo)
                    guestList.add(userInfo)
                }

                //记录我在麦上的信息
                if (uid == UserInfoManager.getInstance().loginUserId) {
                    // With no rights entry, mute defaults to true, so the user is seated without
                    // mic right.
                    val seatRightInfo = getSeatRightInfo(index)
                    var mute = seatRightInfo?.mute ?: true
                    setMyIsInSeat(true, index, !mute)
                }

                EventBus.getDefault().post(
                    VoiceRoomUserTakeSeatEvent(
                        index,
                        uid,
                        nick,
                        avatar,
                        aperture,
                        decoration
                    )
                )
            }
            "leaveSeat" -> {
                // The removal uses a probe with the uid and index; the local user's seat state is
                // reset only when the uid is theirs.
                val index = jsonObject.getInteger("index")
                val uid = jsonObject.getLong("uid")
                cacheRoomSeatInfo?.let {
                    if (it.seat_guest != null) {
                        (it.seat_guest as MutableList<VoiceRoomUserInfo>).remove(VoiceRoomUserInfo(uid, "", "", index))
                    }
                }
                if (uid == UserInfoManager.getInstance().loginUserId) {
                    setMyIsInSeat(false, -1, false)
                }
                EventBus.getDefault().post(VoiceRoomUserLeaveSeatEvent(index, uid))
            }
            "owEntry" -> {
                // The owner always takes seat 0 in the cache, matching parseGuestList.
                val uid = jsonObject.getLong("uid")
                val nick = jsonObject.getString("nick")
                val avatar = jsonObject.getString("avatar")
                val aperture = jsonObject.getIntValue("aperture")
                val decoration = jsonObject.getString("decoration")
                //缓存房主信息
                cacheRoomSeatInfo?.seat_ow =
                    VoiceRoomUserInfo(uid, nick, avatar, 0, aperture, decoration)
                EventBus.getDefault().post(
                    VoiceRoomOwEntryEvent(
                        nick,
                        avatar,
                        uid,
                        aperture,
                        decoration
                    )
                )
            }
            "owLeave" -> {
                //清除房主信息
                cacheRoomSeatInfo?.seat_ow = null
                EventBus.getDefault().post(VoiceRoomOwLeaveEvent())
            }
            "enterVoiceRoom" -> {
                // The login user's own entry is skipped here; their notice is played through
                // playSelfEnterNoticeIfNeed from myNoticeContent.
                val uid = jsonObject.getLongValue("uid")
                if (uid != UserInfoManager.getInstance().loginUserId) {
                    val enterNotice = jsonObject.getString("enterNotice")
                    val userMountInfo =
                        jsonObject.getObject("mounts", UserMountInfo::class.java)
                    val userAdmissionNameplateInfo = jsonObject.getObject(
                        "admissionNameplate",
                        UserAdmissionNameplateInfo::class.java
                    )
                    val nick = jsonObject.getString("nick")
                    userMountInfo?.let {
                        EventBus.getDefault()
                            .post(UserEnterWithMountEvent(nick, it))
                    }
                    userAdmissionNameplateInfo?.let {
                        EventBus.getDefault()
                            .post(UserEnterWithAdmissionNameplateEvent(nick, it))
                    }
                    //本地入房公告
                    val message2 =
                        ChannelMessage(
                            0L,
                            "",
                            enterNotice,
                            "", 99, System.currentTimeMillis()
                        )
                    EventBus.getDefault().post(
                        ReceiveVoiceRoomChannelMsgEvent(
                            message2
                        )
                    )
                }
            }

            "leaveVoiceRoom" -> {
                // The uid comes as a string and is parsed; a missing or non-numeric value throws.
                val uid = jsonObject.getString("uid").toLong()
                EventBus.getDefault().post(VoiceRoomUserLeaveEvent(uid))
            }
            "blockSeat" -> {
                // Updates the cached right object in place. The branch then reposts seat info with
                // code 200 and an empty message, as a successful query would.
                val index = jsonObject.getInteger("index")
                val status = jsonObject.getIntValue("block")
                //更新麦位权限缓存
                var seatRightInfo = getSeatRightInfo(index)
                seatRightInfo?.block = status
                EventBus.getDefault().post(
                    Event.QueryRoomSeatInfoResultEvent(
                        200,
                        "",
                        cacheRoomSeatInfo
                    )
                )
            }
            "countUser" -> {
                // The count comes as a string and is parsed with toInt.
                val number = jsonObject.getString("count")
                EventBus.getDefault()
                    .post(VoiceRoomOnlineCountEvent(number.toInt()))
            }


            "setMicIcon" -> {
                val expressionInfo = JSON.parseObject(
                    jsonObject.getString("iconInfo"),
                    VoiceRoomMicExpressionInfo::class.java
                )
                val index = jsonObject.getIntValue("index")
                EventBus.getDefault()
                    .post(VoiceRoomMicExpressionBroEvent(expressionInfo, index))
            }

            "switchMusic" -> {
                // Here music status 1 means the owner closed music on that seat: if it is the
                // user's own seat, local music stops and MusicRightRemoveEvent is posted. Any
                // other status only shows the second toast. The cached right is updated afterwards
                // in every case.
                val index = jsonObject.getInteger("index")
                val status = jsonObject.getIntValue("music")
                //房主关闭了开启了，我正好在麦上
                if (isMyInSeat()) {
                    val mySeatIndex = getMySeatIndex()
                    if (mySeatIndex == index) {
                        if (status == 1) {
                            BgMusicCore.stopPlayMusic()
                            CommonToast.show("\u623f\u4e3b\u5173\u95ed\u4e86\u8be5\u9ea6\u4f4d\u7684\u97f3\u4e50\u6743\u9650")
                            EventBus.getDefault().post(MusicRightRemoveEvent())
                        } else {
                            CommonToast.show("\u623f\u4e3b\u6253\u5f00\u4e86\u8be5\u9ea6\u4f4d\u7684\u97f3\u4e50\u6743\u9650")
                        }
                    }


                }
                //更新麦位权限缓存
                var seatRightInfo = getSeatRightInfo(index)
                seatRightInfo?.music = status
                EventBus.getDefault().post(
                    Event.QueryRoomSeatInfoResultEvent(
                        200,
                        "",
                        cacheRoomSeatInfo
                    )
                )
            }

            "mute" -> {
                // When the user's own seat is muted, recording volume goes to 0 and music stops.
                // Unmuting here does not restore the volume.
                val index = jsonObject.getInteger("index")
                val isMute = jsonObject.getBoolean("isMute")
                //更新麦位权限缓存
                var seatRightInfo = getSeatRightInfo(index)
                seatRightInfo?.mute = isMute
                //房主静麦了，我正好在麦上
                if (isMyInSeat()) {
                    val mySeatIndex = getMySeatIndex()
                    if (index == mySeatIndex) {
                        if (isMute) {
                            AgoraChannelCore.setRecordingSignalVolume(0)
                            BgMusicCore.stopPlayMusic()

                        }

                    }

                }
                EventBus.getDefault().post(
                    Event.QueryRoomSeatInfoResultEvent(
                        200,
                        "",
                        cacheRoomSeatInfo
                    )
                )
            }

            "owTakeOffRoom" -> {
                // The kick event is posted for every uid. When it is the login user, leaveRoom
                // runs the full teardown with a null roomId and uid 0.
                val uid = jsonObject.getLongValue("uid")
                EventBus.getDefault()
                    .post(VoiceRoomUserKickOffEvent(uid))
                //如果是自己则离开
                if (uid == UserInfoManager.getInstance().loginUserId) {
                    leaveRoom(null, 0)
                }
            }

            "setTheme" -> {
                // Existing seat decorations are cleared because decoration lists are looked up per
                // theme group in queryRoomMicDecorationList.
                val themeInfo = JSON.parseObject(
                    jsonObject.getString("themeInfo"),
                    VoiceRoomThemeInfo::class.java
                )
                cacheRoomInfo?.theme = themeInfo
                cacheRoomInfo?.themeId = themeInfo.id
                cacheRoomInfo?.microDecorates?.clear()

                EventBus.getDefault().post(VoiceRoomThemeInfoChangeEvent(themeInfo))
                EventBus.getDefault().post(
                    Event.QueryRoomInfoResultEvent(
                        200,
                        "",
                        cacheRoomInfo
                    )
                )

            }

            "setMicroDecorate" -> {
                // Malformed decoration JSON is logged and the cached room info is left as it was.
                try {
                    val decorates = JSON.parseArray(
                        jsonObject.getString("microDecorates"),
                        VoiceRoomMicDecorationInfo::class.java
                    )
                    cacheRoomInfo?.microDecorates = decorates

                    EventBus.getDefault().post(
                        Event.QueryRoomInfoResultEvent(
                            200,
                            "",
                            cacheRoomInfo
                        )
                    )
                } catch (e: Exception) {
                    Logger.e(e, "setMicroDecorate error")
                }
            }

            "updateRoomInfo" -> {
                // Replaces the whole cached room info; on a parse error it is logged and the cache
                // keeps the old object.
                try {
                    cacheRoomInfo = JSON.parseObject(
                        jsonObject.getString("roomInfo"),
                        VoiceRoomInfo::class.java
                    )
                    EventBus.getDefault().post(
                        Event.QueryRoomInfoResultEvent(
                            200,
                            "",
                            cacheRoomInfo
                        )
                    )
                } catch (e: Exception) {
                    Logger.e(e, "updateRoomInfo error")
                }
            }

            "owPullSeat" -> {
                //takeSeat 流程
                val index = jsonObject.getInteger("index")
                // Same cache edit as takeSeat, but the pulled user is always marked without mic
                // right. An extra VoiceRoomOwPullSeatEvent follows the take-seat event.
                val uid = jsonObject.getLong("uid")
                val nick = jsonObject.getString("nick")
                val avatar = jsonObject.getString("avatar")
                val aperture = jsonObject.getIntValue("aperture")
                val decoration = jsonObject.getString("decoration")

                if (cacheRoomSeatInfo != null) {
                    var guestList = cacheRoomSeatInfo!!.seat_guest
                    if (guestList == null) {
                        guestList = ArrayList<VoiceRoomUserInfo>()
                        cacheRoomSeatInfo!!.seat_guest = guestList
                    }
                    val userInfo =
                        VoiceRoomUserInfo(uid, nick, avatar, index, aperture, decoration)
                    (guestList as MutableList<VoiceRoomUserInfo>).remove(userInfo)
                    guestList.add(userInfo)
                }

                //记录我在麦上的信息
                if (uid == UserInfoManager.getInstance().loginUserId) {
                    setMyIsInSeat(true, index, false)
                }

                EventBus.getDefault().post(
                    VoiceRoomUserTakeSeatEvent(index, uid, nick, avatar, aperture, decoration)
                )

                EventBus.getDefault().post(VoiceRoomOwPullSeatEvent(uid, index))
            }

            "lockRoomChat" -> {
                // Keeps the chatStatus encoding read by isChatLock: 2 locked, 1 open.
                val lock = jsonObject.getBoolean("lock")
                cacheRoomInfo?.let {
                    it.chatStatus = if (lock) 2 else 1
                }
                EventBus.getDefault().post(VoiceRoomChatLockStateChangeEvent(lock))
            }

            "lockRoomUserChat" -> {
                // Only a lock aimed at the login user matters; room info is then refetched for the
                // new lock state instead of being read from this message.
                val lock = jsonObject.getBoolean("lock")
                val uid = jsonObject.getLongValue("lockUid")
                if (uid == UserInfoManager.getInstance().loginUserId) {

                    queryRoomInfoAsync(null)
                }

            }

            "roompk_start",
            "roompk_update",
            "roompk_stop" -> {
                // Start refetches the full PK info. Update patches only scores and time left on
                // the cached PK object, a no-op when it is null. Stop drops the cache and posts
                // the final scores.
                val groupAScore = jsonObject.getIntValue("groupAScore")
                val groupBScore = jsonObject.getIntValue("groupBScore")
                val leftSeconds = jsonObject.getIntValue("leftSeconds")

                if ("roompk_start" == jsonObject.getString("action")) {
                    getCurrentPkInfo()
                } else if ("roompk_update" == jsonObject.getString("action")) {
                    currentPkInfo?.groupAScore = groupAScore
                    currentPkInfo?.groupBScore = groupBScore
                    currentPkInfo?.leftSeconds = leftSeconds
                    EventBus.getDefault().post(VoiceRoomPkInfoUpdateEvent(currentPkInfo))
                } else if ("roompk_stop" == jsonObject.getString("action")) {
                    currentPkInfo = null
                    EventBus.getDefault().post(VoiceRoomPkStopEvent(groupAScore, groupBScore))
                }
            }

            "roomRoleSetManagerTime", "roomRoleRemoveManagerTime", "roomRoleAddManagerTime" -> {
                // Set appends the role, extend copies leftTime onto the matching entry, and remove
                // deletes by equality. The updated list is posted after each. A malformed role is
                // logged and the list is left unchanged.
                try {
                    val roleInfo =
                        jsonObject.getObject("role", VoiceRoomManagerInfo::class.java)

                    if ("roomRoleSetManagerTime" == jsonObject.getString("action")) {
                        roomManagerList.add(roleInfo)
                    } else if ("roomRoleAddManagerTime" == jsonObject.getString("action")) {
                        val index =
                            roomManagerList.indexOf(roleInfo)
                        if (index != -1) {
                            roleInfo.let { roomManagerList[index].leftTime = it.leftTime }
                        }
                    } else if ("roomRoleRemoveManagerTime" == jsonObject.getString("action")) {
                        roomManagerList.remove(roleInfo)
                    }
                    EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(roomManagerList))
                } catch (e: Exception) {
                    Logger.e("pare roleInfo error", e)
                }
            }

        }
    }
}
