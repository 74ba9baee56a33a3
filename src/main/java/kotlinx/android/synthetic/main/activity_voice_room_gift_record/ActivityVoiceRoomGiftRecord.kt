// Views of res/layout/activity_voice_room_gift_record.xml that VoiceRoomGiftListRecordActivity reads
// through the kotlinx.android.synthetic import (written out by hand: the compiler plugin is not used).
package kotlinx.android.synthetic.main.activity_voice_room_gift_record

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.talrevo.mm.R

val Activity.swipe_layout: SwipeRefreshLayout get() = findViewById(R.id.swipe_layout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
