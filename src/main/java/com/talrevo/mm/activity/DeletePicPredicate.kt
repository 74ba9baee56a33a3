/*
 * A function object that matches album items whose picId equals the given id.
 */
package com.talrevo.mm.activity

import com.talrevo.mm.bean.AlbumItem

internal class DeletePicPredicate(val picId: Int) : (AlbumItem) -> Boolean {

    override operator fun invoke(item: AlbumItem): Boolean {
        return picId == item.picId
    }

}
