/*
 * Pairs a funcName label with the image resource id shown for it.
 */
package com.talrevo.mm.voiceroom.bottomcomponent.bean

data class FuncItem(var funcName: String, var funcImageResId: Int)
