/*
 * Holds one gift-giving record in a voice room: who sent which gift to whom, how many, the amount,
 * the ratio and the creation time, plus optional user and gift objects.
 */
package com.talrevo.mm.core.room.bean

import android.support.annotation.Keep

import com.talrevo.mm.bean.User

@Keep
class VoiceRoomGiftRecordInfo {
    /**
     * 房间id
     */
    var roomId: Long = 0
    /**
     * 送礼房主uid
     */
    var hostUid: Long = 0
    /**
     * 送礼用户
     */
    var fromUid: Long = 0
    /**
     * 送礼用户信息
     */
    var fromUser: User? = null
    /**
     * 收礼用户
     */
    var toUid: Long = 0
    /**
     * 收礼用户信息
     */
    var toUser: User? = null
    /**
     * 发送记录id
     */
    var givenId: Int = 0
    /**
     * 礼物id
     */
    var giftId: Long = 0
    /**
     * 发送的个数
     */
    var amount: Int = 0
    /**
     * 发送金额
     */
    var total: Long = 0
    /**
     * 送达用户的金额比例值
     */
    var giftRatio:Double = 0.0
    /**
     * 礼物信息
     */
    var gift: VoiceRoomGiftInfo? = null
    /**
     * 礼物类型
     */
    var giftType: Int = 0
    /**
     * 创建时间
     */
    var createTime: Long = 0
    /**
     * 打赏房主
     */
    var hostUser: User? = null
}
