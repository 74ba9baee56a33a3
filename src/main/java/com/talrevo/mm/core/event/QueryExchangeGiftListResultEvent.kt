/*
 * Event carrying a result code, page number and nullable AppStoreItemInfo list.
 */
package com.talrevo.mm.core.event

import com.talrevo.mm.bean.AppStoreItemInfo

data class QueryExchangeGiftListResultEvent(
    var result: Int,
    var pageNo: Int,
    var exchangeGiftList: List<AppStoreItemInfo>?
)
