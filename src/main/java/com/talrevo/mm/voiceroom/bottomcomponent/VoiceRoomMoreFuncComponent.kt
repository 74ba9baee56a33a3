/*
 * Shows a bottom panel in a voice room with three modes that replace each other: a grid of
 * function buttons, paged room themes, and paged mic decorations. Theme and decoration data arrive
 * as EventBus events, and each list is cut into pages of ten items; each page is its own
 * five-column RecyclerView held in a pager. Clicking a function either switches the panel, opens
 * another page through ActivityUtil, or posts a close event. The edit seat index must be set
 * before the decoration list arrives, because it is copied into each page adapter when that page
 * is built.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo
import com.talrevo.mm.core.room.bean.VoiceRoomThemeInfo
import com.talrevo.mm.core.room.event.VoiceRoomMicDecorationListEvent
import com.talrevo.mm.core.room.event.VoiceRoomThemeInfoChangeEvent
import com.talrevo.mm.core.room.event.VoiceRoomThemeListEvent
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.bottomcomponent.bean.FuncItem
import com.talrevo.mm.voiceroom.event.CloseBottomExtensionAreaEvent
import com.talrevo.mm.voiceroom.event.OpenMicDecorationEditModeEvent
import com.talrevo.mm.widgt.viewpagerindicator.CirclePageIndicator
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.min

/**
 * Receives events from construction onward and stops on detach; after a re-attach it registers
 * again.
 */
class VoiceRoomMoreFuncComponent : ConstraintLayout {

    private lateinit var funcAdapter: MoreFuncAdapter

    private lateinit var roomThemeVpAdapter: RoomThemeViewPagerAdapter
    /**
     * Kept in step with roomThemeRecyclerViewList: entry i of each list belongs to page i.
     */
    private val roomThemeAdapterList = arrayListOf<RoomThemeAdapter>()
    private val roomThemeRecyclerViewList = arrayListOf<RecyclerView>()

    private lateinit var micDecorationVpAdapter: MicDecorationPagerAdapter
    /**
     * Paired by index with micDecorationRecyclerViewList; the decoration pager counts pages from
     * this list.
     */
    private val micDecorationAdapterList = arrayListOf<MicDecorationAdapter>()
    private val micDecorationRecyclerViewList = arrayListOf<RecyclerView>()

    /**
     * -1 until showMicDecorationList is called.
     */
    private var currentEditSeatIndex = -1

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Registering here lets events posted before the view is attached still reach it;
        // onAttachedToWindow checks first, so there is no double registration.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_voice_room_more_func_componet, this, true)

        // Default set shown until showMoreFunc replaces it; the labels double as keys for
        // onFuncItemClickListener.
        val list = arrayListOf(
                FuncItem("房间主题", R.drawable.icon_voice_room_theme),
                FuncItem("音乐", R.drawable.icon_voice_room_music),
                FuncItem("PK", R.drawable.icon_voice_room_pk)
        )
        funcAdapter = MoreFuncAdapter(context!!, list)
        findViewById<RecyclerView>(R.id.func_recycler_list)?.adapter = funcAdapter
        findViewById<RecyclerView>(R.id.func_recycler_list)?.layoutManager = GridLayoutManager(context, 4)
        funcAdapter.setOnItemClickListener(onFuncItemClickListener)

        roomThemeVpAdapter = RoomThemeViewPagerAdapter()
        findViewById<ViewPager>(R.id.room_theme_viewpager)?.adapter = roomThemeVpAdapter
        // The indicator follows the pager it is bound to, so its dots change when the page count
        // changes.
        findViewById<CirclePageIndicator>(R.id.page_indicator)?.setViewPager(findViewById(R.id.room_theme_viewpager))
        micDecorationVpAdapter = MicDecorationPagerAdapter()
        findViewById<ViewPager>(R.id.room_mic_decoration_viewpager)?.adapter = micDecorationVpAdapter
        findViewById<CirclePageIndicator>(R.id.page_indicator_mic_decoration)?.setViewPager(findViewById(R.id.room_mic_decoration_viewpager))

        findViewById<TextView>(R.id.tv_close_theme_button)?.setOnClickListener {
            // A theme id of 0 is what onRoomThemeList and onRoomThemeChangeEvent treat as no theme
            // in use.
            VoiceRoomCore.setRoomThemeId(0)
            EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
        }

        findViewById<View>(R.id.mic_decoration_button_bg)?.setOnClickListener {
            // The core flag is set before the event is posted, so handlers can read it.
            VoiceRoomCore.setIsInMicDecorationEditMode(true)
            EventBus.getDefault().post(OpenMicDecorationEditModeEvent())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Needed because onDetachedFromWindow unregisters, while the constructor has already
        // registered for the first attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private val onFuncItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // Dispatch is by label text, so a label here must match the one in the list exactly or
            // the click does nothing.
            val funcName = (funcAdapter.datas[position] as FuncItem).funcName
            when (funcName) {
                "房间主题" -> {
                    // The panel switches at once; the themes fill in later through onRoomThemeList
                    // when VoiceRoomThemeListEvent is posted.
                    showThemeFunc()
                    VoiceRoomCore.queryRoomThemeList()
                }
                "音乐" -> {
                    ActivityUtil.gotoRoomMusicPage(context)
                }
                "PK" -> {
                    ActivityUtil.gotoStartPkPage(context)
                    // PK opens another page and also asks for this bottom area to close; the other
                    // entries leave it open.
                    EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
                }
                "管理员" -> {
                    ActivityUtil.gotoRoomManagerListPage(context)
                }
            }
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }
    }

    fun showMoreFunc(isOw: Boolean) {
        // Only the owner gets theme, PK and manager entries; everyone else sees music alone.
        val list = if (isOw) arrayListOf(
                FuncItem("房间主题", R.drawable.icon_voice_room_theme),
                FuncItem("音乐", R.drawable.icon_voice_room_music),
                FuncItem("PK", R.drawable.icon_voice_room_pk),
                FuncItem("管理员", R.drawable.icon_room_manager_list)
        ) else arrayListOf(
                FuncItem("音乐", R.drawable.icon_voice_room_music)
        )
        funcAdapter.updateFuncList(list)
        findViewById<RecyclerView>(R.id.func_recycler_list)?.visibility = View.VISIBLE
        // Hides both list areas so that exactly one of the three modes is visible.
        findViewById<ConstraintLayout>(R.id.room_theme_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.room_mic_decoration_list_area)?.visibility = View.GONE
    }

    fun showThemeFunc() {
        findViewById<RecyclerView>(R.id.func_recycler_list)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.room_theme_area)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.room_mic_decoration_list_area)?.visibility = View.GONE
    }

    fun showMicDecorationList(seatIndex: Int) {
        findViewById<RecyclerView>(R.id.func_recycler_list)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.room_theme_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.room_mic_decoration_list_area)?.visibility = View.VISIBLE

        // Stored for the next decoration list; pages built earlier keep the index they were given.
        currentEditSeatIndex = seatIndex
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomThemeList(event: VoiceRoomThemeListEvent) {
        // Old pages are dropped first, so an empty or missing list leaves the pager with zero
        // pages.
        roomThemeAdapterList.clear()
        roomThemeRecyclerViewList.clear()

        val roomThemeList = event.roomThemeList
        if (!FP.empty(roomThemeList)) {
            // one page per 10 themes
            val viewSize = (roomThemeList.size + 9) / 10
            // Ceiling division: 23 themes give (23+9)/10 = 3 pages, holding items 0–9, 10–19 and
            // 20–22.
            for (i in 0..(viewSize-1)) {
                addThemeView(i, roomThemeList)
            }
        }

        // Works together with getItemPosition returning POSITION_NONE, so the pager throws away
        // old pages and builds the new RecyclerViews.
        roomThemeVpAdapter.notifyDataSetChanged()

        // If no room info is cached, null == 0 is false, so the theme buttons are shown.
        val isNotUseTheme = VoiceRoomCore.getCacheRoomInfo()?.themeId == 0

        findViewById<TextView>(R.id.tv_close_theme_button)?.visibility = if (isNotUseTheme) View.GONE else View.VISIBLE
        findViewById<View>(R.id.mic_decoration_button_bg)?.visibility = if (isNotUseTheme) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_mic_decoration_button)?.visibility = if (isNotUseTheme) View.GONE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicDecorationList(event: VoiceRoomMicDecorationListEvent) {
        micDecorationAdapterList.clear()
        micDecorationRecyclerViewList.clear()

        val micDecorationList = event.micDecorationList
        if (!FP.empty(micDecorationList)) {
            // one page per 10 decorations
            val viewSize = (micDecorationList.size + 9) / 10
            for (i in 0..(viewSize-1)) {
                addMicDecorationView(i, micDecorationList)
            }
        }

        micDecorationVpAdapter.notifyDataSetChanged()
    }

    private fun addMicDecorationView(index: Int, micDecInfoList: List<VoiceRoomMicDecDetailInfo>) {
        val micDecInfoSubList = micDecInfoList.subList(index * 10, min((index + 1) * 10, micDecInfoList.size))
        val adapter = MicDecorationAdapter(context, micDecInfoSubList)
        // The seat index is read only here, at build time, so showMicDecorationList must run
        // before VoiceRoomMicDecorationListEvent for the pages to use the new seat.
        adapter.setCurrentEditSeatIndex(currentEditSeatIndex)
        val recyclerView = RecyclerView(context)
        recyclerView.adapter = adapter
        recyclerView?.layoutManager = GridLayoutManager(context, 5)
        micDecorationAdapterList.add(adapter)
        micDecorationRecyclerViewList.add(recyclerView)
    }

    private fun addThemeView(index: Int, themeInfoList: List<VoiceRoomThemeInfo>) {
        // The end is clamped to the list size, so the last page may hold fewer than ten items;
        // with 10 per page in 5 columns, a full page is two rows.
        val themeSubList = themeInfoList.subList(index * 10, min((index + 1) * 10, themeInfoList.size))
        val adapter = RoomThemeAdapter(context, themeSubList)
        val recyclerView = RecyclerView(context)
        recyclerView.adapter = adapter
        recyclerView?.layoutManager = GridLayoutManager(context, 5)
        roomThemeAdapterList.add(adapter)
        roomThemeRecyclerViewList.add(recyclerView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomThemeChangeEvent(event: VoiceRoomThemeInfoChangeEvent) {
        // Redraws every theme page so its items can show the change without rebuilding the pages.
        for (adapter in roomThemeAdapterList) {
            adapter.notifyDataSetChanged()
        }

        // Same visibility rule as onRoomThemeList: the close and decoration buttons are shown only
        // while a theme id other than 0 is in use.
        val isNotUseTheme = VoiceRoomCore.getCacheRoomInfo()?.themeId == 0

        findViewById<TextView>(R.id.tv_close_theme_button)?.visibility = if (isNotUseTheme) View.GONE else View.VISIBLE
        findViewById<View>(R.id.mic_decoration_button_bg)?.visibility = if (isNotUseTheme) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_mic_decoration_button)?.visibility = if (isNotUseTheme) View.GONE else View.VISIBLE
    }

    /**
     * The page objects are the stored RecyclerViews themselves, which is why isViewFromObject
     * compares by identity.
     */
    inner class RoomThemeViewPagerAdapter(): PagerAdapter() {
        override fun isViewFromObject(view: View, pageItem: Any): Boolean {
            return view === pageItem
        }

        override fun getCount(): Int {
            return FP.size(roomThemeRecyclerViewList)
        }

        override fun destroyItem(container: ViewGroup, position: Int, pageItem: Any) {
            container.removeView(pageItem as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The same RecyclerView instance is added and returned, so a page that is re-created
            // after destroyItem reuses its adapter and state.
            container.addView(roomThemeRecyclerViewList[position])
            return roomThemeRecyclerViewList[position]
        }

        /**
         * Each reload marks every page as gone, so the pager does not keep views that were cleared
         * from the lists.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    inner class MicDecorationPagerAdapter(): PagerAdapter() {
        override fun isViewFromObject(view: View, pageItem: Any): Boolean {
            return view === pageItem
        }

        override fun getCount(): Int {
            // Matches the RecyclerView list size because addMicDecorationView appends to both
            // lists together.
            return FP.size(micDecorationAdapterList)
        }

        override fun destroyItem(container: ViewGroup, position: Int, pageItem: Any) {
            container.removeView(pageItem as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(micDecorationRecyclerViewList[position])
            return micDecorationRecyclerViewList[position]
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
