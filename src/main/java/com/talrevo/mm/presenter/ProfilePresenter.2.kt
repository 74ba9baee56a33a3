/*
 * Private request path templates for profile actions. Each %d takes a numeric user id and %s takes
 * a remark text, filled by format-style substitution. Only code in this file can reach them.
 */
package com.talrevo.mm.presenter

private const val TAG = "ProfilePresenter"

private const val PARAM = "user/userDetailInfo?targetUid=%d&withAlbum=true"

/**
 * Unlike the others, this path has no placeholder and ends with "?", so its query parameters must
 * be appended after it.
 */
private const val SAVE_ACTION = "user/userEdit?"

private const val ADD_FRIEND_ACTION = "friend/addFriendApply?remark=%s&toUid=%d"

private const val FOLLOW_ACTION = "follow/follow?toUid=%d"

private const val UNFOLLOW_ACTION = "follow/unfollow?toUid=%d"

private const val DEL_FRIEND_ACTION = "friend/deleteFriend?toUid=%d"

private const val ADD_BLACK_ACTION = "user/addToBlacklist?blockId=%d"

private const val DEL_BLACK_ACTION = "user/removeFromBlacklist?blockId=%d"
