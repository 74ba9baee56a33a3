/*
 * Event carrying the nick and mount info of a user entering.
 */
package com.talrevo.mm.core.room.event

import com.talrevo.mm.bean.UserMountInfo

data class UserEnterWithMountEvent(
    var userNick: String,
    var mount: UserMountInfo
)
