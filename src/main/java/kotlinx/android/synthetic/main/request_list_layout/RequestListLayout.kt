// Views of res/layout/request_list_layout.xml that RequestAddFriendActivity reads through the
// kotlinx.android.synthetic import (written out by hand: the compiler plugin is not used).
package kotlinx.android.synthetic.main.request_list_layout

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.talrevo.mm.R
import com.talrevo.mm.fragment.room.ErrorView

val Activity.swipe_layout: SwipeRefreshLayout get() = findViewById(R.id.swipe_layout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.empty_layout: ErrorView get() = findViewById(R.id.empty_layout)
