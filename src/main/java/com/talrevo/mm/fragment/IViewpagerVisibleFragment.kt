/*
 * Contract for ViewPager pages: visibility callbacks, sub-tab selection by position, and access to
 * the page as a Fragment.
 */
package com.talrevo.mm.fragment

import android.support.v4.app.Fragment

//在外面Activity或者Fragment使用ViewPage时， Fragment中 要implementation该接口
//当viewpage中fragment切换时，可见的调用onVisible，不可见的调用onInvisible
interface IViewpagerVisibleFragment {
    fun onVisible()

    fun onInvisible()

    fun selectTab(subTabPosition: Int)

    fun asFragment() : Fragment
}
