/*
 * Music selection screen with a ViewPager of two fragment pages linked to a TabLayout. A back
 * button closes the screen, and a more button opens a small popup that leads to the local-music
 * upload page. When BgMusicCore already has a track playing, the control panel is shown and
 * refreshed on creation, and a MusicRightRemoveEvent closes the screen.
 */
package com.talrevo.mm.voiceroom.bgmusiccomponent

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.PopupWindow
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.event.MusicRightRemoveEvent
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.PixelUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 音乐选择界面
 */
class VoiceRoomBgMusicSelectActivity : UmengBaseActivity() {


    private var morePopupWindow: PopupWindow? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_bg_music)
        initView()
    }

    /**
     * Delivered on the main thread, and only while this activity is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicRightRemoveEvent(event: MusicRightRemoveEvent) {
        finish()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_more_button)?.setOnClickListener {
            showMorePopupWindow()
        }
        findViewById<ViewPager>(R.id.vp_music_select)?.adapter =
            BgMusicPageAdapter(supportFragmentManager)
        // Tabs are built from the adapter set just above and are titled by its getPageTitle.
        findViewById<TabLayout>(R.id.tab_layout)?.setupWithViewPager(findViewById(R.id.vp_music_select))

        // The panel is shown only when a track is already playing, and updatePlayStateInfo then
        // refreshes it.
        if (BgMusicCore.getCurrentPlayingMusicInfo() != null) {
            findViewById<CurrentPlayMusicControlPanel>(R.id.current_play_music_control_panel)?.show()
            findViewById<CurrentPlayMusicControlPanel>(R.id.current_play_music_control_panel)?.updatePlayStateInfo()
        }
    }

    class BgMusicPageAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        /**
         * Page 0 is the local list and page 1 the hot list. Because getCount is 2, the else branch
         * is never reached.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> LocalBgMusicListFragment.instance()
                1 -> HotBgMusicLIstFragment.instance()
                else -> {
                    LocalBgMusicListFragment.instance()
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "我的音乐"
                1 -> "热门曲库"
                else -> {
                    "我的音乐"
                }
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    private fun showMorePopupWindow() {
        // The popup is built on the first tap and reused afterwards. Being focusable and
        // outside-touchable, it closes on a tap outside it, and a tap on its content closes it
        // before opening the upload page.
        if (morePopupWindow == null) {
            morePopupWindow = PopupWindow(this)
            val contentView =
                LayoutInflater.from(this).inflate(R.layout.layout_uplaod_loca_music, null, false)
            contentView.setOnClickListener {
                morePopupWindow?.dismiss()
                ActivityUtil.gotoUploadLocalMusicPage(this)
            }
            morePopupWindow?.contentView = contentView
            // Fixed at 140 by 50 dp, converted to pixels for this screen's density.
            morePopupWindow?.width = PixelUtil.dp2Px(this, 140F)
            morePopupWindow?.height = PixelUtil.dp2Px(this, 50F)
            morePopupWindow?.isOutsideTouchable = true
            morePopupWindow?.isFocusable = true
        }

        // Anchored below the more button each time it is shown.
        morePopupWindow?.showAsDropDown(findViewById<ImageView>(R.id.iv_more_button))
    }
}
