/*
 * Event carrying a target uid and remark for committing a friend add.
 */
package com.talrevo.mm.core.room.event

data class AddFriendCommitEvent(
    val targetUid: Long,
    val remark: String
)
