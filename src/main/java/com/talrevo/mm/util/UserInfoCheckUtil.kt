/*
 * Nickname check hook; checkNick returns true for any string passed to it.
 */
package com.talrevo.mm.util

object UserInfoCheckUtil {
    fun checkNick(nick: String): Boolean {
        return true
    }


}
