/*
 * Event pairing a result code and page number with a nullable MyInviteUserInfo list.
 */
package com.talrevo.mm.core.event

import com.talrevo.mm.bean.MyInviteUserInfo

data class QueryMyInvitationsListEvent(
    var result: Int,
    var pageNo: Int,
    var myInviteUserList: List<MyInviteUserInfo>?
)
