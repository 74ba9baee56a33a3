/*
 * Label-value pair whose toString returns only the label.
 */
package com.talrevo.mm.voiceroom.widget

class PkTimeBean(var text: String ="", var value: Int = 0) {

    override fun toString(): String {
        return text
    }
}
