/*
 * Turns a fastjson reply into a BasicHttpResponse. A missing code reads as 0 through getIntValue,
 * and a missing desc or data becomes null.
 */
package com.talrevo.mm.remote

import com.alibaba.fastjson.JSONObject

object BasicHttpResponseUtils {

    fun parseHttpResponse(response: JSONObject): BasicHttpResponse {
        return BasicHttpResponse(
            response.getIntValue("code"),
            response.getString("desc"),
            response.getJSONObject("data"))
    }

}
