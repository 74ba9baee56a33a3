// Views of res/layout/activity_with_draw_history.xml that WithDrawHistoryActivity reads through
// the kotlinx.android.synthetic import (written out by hand: the compiler plugin is not used).
package kotlinx.android.synthetic.main.activity_with_draw_history

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.talrevo.mm.R

val Activity.iv_button_back: ImageView get() = findViewById(R.id.iv_button_back)
val Activity.swipe_layout: SwipeRefreshLayout get() = findViewById(R.id.swipe_layout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
