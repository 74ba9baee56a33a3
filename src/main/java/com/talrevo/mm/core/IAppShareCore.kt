/*
 * Declares three paged queries, each taking a page number and returning nothing.
 */
package com.talrevo.mm.core

interface IAppShareCore {

    /**
     * get my invitations
     */
    fun getMyInvitations(pageNo: Int)

    fun queryMyExchangeGifts(pageNo: Int)

    fun queryExchangeGiftList(pageNo: Int)
}
