/*
 * Views of res/layout/layout_current_play_music_control.xml as properties of the View it is
 * inflated into, for CurrentPlayMusicControlPanel's
 * `import kotlinx.android.synthetic.main.layout_current_play_music_control.view.*`
 * (the Kotlin Android Extensions plugin is not used in this build).
 */
package kotlinx.android.synthetic.main.layout_current_play_music_control.view

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.talrevo.mm.R

val View.music_play_position_seekbar: SeekBar
    get() = findViewById(R.id.music_play_position_seekbar)

val View.tv_music_current_position: TextView
    get() = findViewById(R.id.tv_music_current_position)

val View.tv_music_total_duration: TextView
    get() = findViewById(R.id.tv_music_total_duration)

val View.tv_play_music_name: TextView
    get() = findViewById(R.id.tv_play_music_name)

val View.iv_music_play_button: ImageView
    get() = findViewById(R.id.iv_music_play_button)

val View.iv_music_play_mode: ImageView
    get() = findViewById(R.id.iv_music_play_mode)
