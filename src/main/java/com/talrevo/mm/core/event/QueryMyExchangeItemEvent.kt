/*
 * Event carrying a result code, page number and nullable MyRewardItemInfo list.
 */
package com.talrevo.mm.core.event

import com.talrevo.mm.bean.MyRewardItemInfo

data class QueryMyExchangeItemEvent(
    var result: Int,
    var pageNo: Int,
    var myExchangeItemList: List<MyRewardItemInfo>?
)
