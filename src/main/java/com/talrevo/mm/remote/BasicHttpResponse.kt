/*
 * Mutable data class holding the common code, desc and data fields of a server reply.
 */
package com.talrevo.mm.remote

import com.alibaba.fastjson.JSONObject

data class BasicHttpResponse(var code: Int, var desc: String?, var data: JSONObject?)
