/*
 * Contract whose only operation initialises the client from a Context and an app id.
 */
package com.talrevo.mm.core.agora.rtm

import android.content.Context

interface IAgoraRtm {
    fun initRtm(context: Context, appId: String)
}
