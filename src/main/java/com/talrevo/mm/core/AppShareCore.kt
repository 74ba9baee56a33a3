/*
 * Loads three paged lists through AppShareService: the user's invitations, the user's exchanged
 * gifts, and the gift catalogue. Each outcome is reported as an EventBus event carrying a status,
 * the page number and a list. Every method follows the same path: log the response JSON, require
 * "code" to equal 200, take an array from "data", turn each element into a bean, and post status
 * 200 with that list. A non-200 code, a null body or an IOException posts -500 with a null list.
 * Callers return at once and must subscribe to the event type to get results, matching replies to
 * requests by pageNo.
 */
package com.talrevo.mm.core

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.bean.AppStoreItemInfo
import com.talrevo.mm.bean.MyInviteUserInfo
import com.talrevo.mm.bean.MyRewardItemInfo
import com.talrevo.mm.core.event.QueryExchangeGiftListResultEvent
import com.talrevo.mm.core.event.QueryMyExchangeItemEvent
import com.talrevo.mm.core.event.QueryMyInvitationsListEvent
import com.talrevo.mm.remote.AppShareService
import com.talrevo.mm.remote.RestRequestCallback
import com.orhanobut.logger.Logger

import java.io.IOException

import org.greenrobot.eventbus.EventBus

/**
 * A stateless singleton, so concurrent calls share nothing but the EventBus they post to.
 */
object AppShareCore : IAppShareCore {

    /**
     * pageNo is forwarded unchanged and echoed back in the event so the subscriber knows which
     * page answered.
     */
    override fun getMyInvitations(pageNo: Int) {
        AppShareService.getMyInvitations(pageNo, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null) {
                    // fastjson getIntValue returns 0 when "code" is absent, so a body without it
                    // takes the failure branch.
                    val code = responseBody.getIntValue("code")
                    if (code == 200) {
                        val info = responseBody.getJSONObject("data")
                        // A missing "data" or a missing array yields an empty list, and the
                        // request is still posted as a success.
                        val myInvitations = info?.getJSONArray("userInvitations")
                        val myInvitationsList = ArrayList<MyInviteUserInfo>()
                        // Elements keep their server order; for example, an array of 3 becomes a
                        // list of 3 MyInviteUserInfo beans at indexes 0 to 2.
                        if (myInvitations != null && myInvitations.size > 0) {
                            val size = myInvitations.size
                            for (i in 0 until size) {
                                // fastjson maps the JSON object at index i onto the bean's
                                // properties.
                                myInvitationsList.add(myInvitations.getObject(i, MyInviteUserInfo::class.java))
                            }
                        }
                        // Status 200 comes with a list that may be empty but is never null.
                        EventBus.getDefault().post(QueryMyInvitationsListEvent(200, pageNo, myInvitationsList))
                    } else {
                        // A non-200 server code is reported as -500, so the subscriber cannot see
                        // the original code.
                        EventBus.getDefault().post(QueryMyInvitationsListEvent(-500, pageNo, null))
                    }
                } else {
                    // A null body counts as a failure, the same as a bad code.
                    EventBus.getDefault().post(QueryMyInvitationsListEvent(-500, pageNo, null))
                }
            }

            override fun onFailure(e: IOException?) {
                Logger.e("getMyInvitations onFailure", e)
                // Network failures post the same -500 event, so every request ends in exactly one
                // event.
                EventBus.getDefault().post(QueryMyInvitationsListEvent(-500, pageNo, null))
            }
        })
    }

    /**
     * Same flow as getMyInvitations, but it reads "userPrivileges" into MyRewardItemInfo beans.
     */
    override fun queryMyExchangeGifts(pageNo: Int) {
        AppShareService.getMyExchangeGifts(pageNo, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null) {
                    val code = responseBody.getIntValue("code")
                    if (code == 200) {
                        val info = responseBody.getJSONObject("data")
                        val userPrivileges = info?.getJSONArray("userPrivileges")
                        val userPrivilegesList = ArrayList<MyRewardItemInfo>()
                        if (userPrivileges != null && userPrivileges.size > 0) {
                            val size = userPrivileges.size
                            for (i in 0 until size) {
                                userPrivilegesList.add(userPrivileges.getObject(i, MyRewardItemInfo::class.java))
                            }
                        }
                        // A list that may be empty means success; a null list appears only with
                        // -500.
                        EventBus.getDefault().post(QueryMyExchangeItemEvent(200, pageNo, userPrivilegesList))
                    } else {
                        EventBus.getDefault().post(QueryMyExchangeItemEvent(-500, pageNo, null))
                    }
                } else {
                    EventBus.getDefault().post(QueryMyExchangeItemEvent(-500, pageNo, null))
                }
            }

            override fun onFailure(e: IOException?) {
                Logger.e("queryMyExchangeGifts onFailure", e)
                // I/O failure also produces the single -500 event for this page.
                EventBus.getDefault().post(QueryMyExchangeItemEvent(-500, pageNo, null))
            }
        })
    }

    /**
     * Same flow again, reading "privileges" into AppStoreItemInfo beans for
     * QueryExchangeGiftListResultEvent.
     */
    override fun queryExchangeGiftList(pageNo: Int) {
        AppShareService.getExchangeGiftList(pageNo, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null) {
                    val code = responseBody.getIntValue("code")
                    if (code == 200) {
                        val info = responseBody.getJSONObject("data")
                        val privileges = info?.getJSONArray("privileges")
                        val privilegesList = ArrayList<AppStoreItemInfo>()
                        if (privileges != null && privileges.size > 0) {
                            val size = privileges.size
                            for (i in 0 until size) {
                                privilegesList.add(privileges.getObject(i, AppStoreItemInfo::class.java))
                            }
                        }
                        // Posted even when the catalogue page has no entries.
                        EventBus.getDefault().post(QueryExchangeGiftListResultEvent(200, pageNo, privilegesList))
                    } else {
                        EventBus.getDefault().post(QueryExchangeGiftListResultEvent(-500, pageNo, null))
                    }
                } else {
                    EventBus.getDefault().post(QueryExchangeGiftListResultEvent(-500, pageNo, null))
                }
            }

            override fun onFailure(e: IOException?) {
                Logger.e("queryExchangeGiftList onFailure", e)
                // Posts the failure event so subscribers waiting on this page always get a reply.
                EventBus.getDefault().post(QueryExchangeGiftListResultEvent(-500, pageNo, null))
            }
        })
    }

}
