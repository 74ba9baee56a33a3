// Views of res/layout/activity_voice_room_upload_local_music.xml that VoiceRoomUploadLocalMusicActivity
// reads through the kotlinx.android.synthetic import (written out by hand: the compiler plugin is not used).
package kotlinx.android.synthetic.main.activity_voice_room_upload_local_music

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.talrevo.mm.R

val Activity.iv_button_back: ImageView get() = findViewById(R.id.iv_button_back)
val Activity.et_local_music_search_content: EditText get() = findViewById(R.id.et_local_music_search_content)
val Activity.swipe_layout: SwipeRefreshLayout get() = findViewById(R.id.swipe_layout)
val Activity.local_music_list: RecyclerView get() = findViewById(R.id.local_music_list)
val Activity.local_music_empty_view: View get() = findViewById(R.id.local_music_empty_view)
val Activity.local_music_search_empty_view: View get() = findViewById(R.id.local_music_search_empty_view)
