package com.talrevo.mm.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

/**
 * Bottom action row of another user's profile. NewProfileActivity fills it with the
 * message / room / follow tabs made by TabFactory, each an equal-width cell.
 */
class ProfileCtrlContainer : LinearLayout {

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
}
