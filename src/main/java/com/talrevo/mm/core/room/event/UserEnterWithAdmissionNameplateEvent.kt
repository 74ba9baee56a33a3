/*
 * Event carrying the nick and admission nameplate info of a user entering.
 */
package com.talrevo.mm.core.room.event

import com.talrevo.mm.bean.UserAdmissionNameplateInfo

data class UserEnterWithAdmissionNameplateEvent(
    var userNick: String,
    var userAdmissionNameplateInfo: UserAdmissionNameplateInfo
)
