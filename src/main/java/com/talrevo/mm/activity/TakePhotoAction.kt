/*
 * A permission callback that does nothing when given the permission list.
 */
package com.talrevo.mm.activity

import com.yanzhenjie.permission.Action

internal object TakePhotoAction : Action<List<String>> {

    override fun onAction(permissions: List<String>) = Unit

}
