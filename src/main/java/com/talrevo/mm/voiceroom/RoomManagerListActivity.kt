/*
 * Shows the voice room's manager list, with pull-to-refresh and a button that opens the
 * add-manager mode dialog. onCreate sets the layout, wires the views through initView and asks
 * VoiceRoomCore to query the managers. That call does not return the list; the list arrives later
 * as a VoiceRoomManagerListUpdateEvent. The event handler stops the refresh spinner, replaces the
 * adapter's data and switches between the list and the empty-state views.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.activity.UmengBaseActivity
import com.talrevo.mm.core.event.VoiceRoomManagerListUpdateEvent
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.util.FP
import com.talrevo.mm.voiceroom.widget.AddManagerModeSelectDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomManagerListActivity : UmengBaseActivity() {
    private var roomManagerAdapter: RoomManagerListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_manager_list)
        initView()
        queryRoomManagerList()
    }

    private fun initView() {
        val backButton = findViewById<ImageView>(R.id.iv_button_back)
        backButton?.setOnClickListener(View.OnClickListener { finish() })
        val addManagerButton = findViewById<TextView>(R.id.tv_add_manager_button)
        addManagerButton?.setOnClickListener(View.OnClickListener { showAddManagerModeSelectDialog() })
        // The adapter starts empty so the RecyclerView has one before the first manager list
        // arrives through the event.
        roomManagerAdapter = RoomManagerListAdapter(this, emptyList())
        val roomManagerListView = findViewById<RecyclerView>(R.id.room_manager_list)
        roomManagerListView?.setAdapter(roomManagerAdapter)
        roomManagerListView?.setLayoutManager(LinearLayoutManager(this))
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        // A pull starts a fresh query, and the spinner keeps turning until onRoomManagerListEvent
        // clears it.
        swipeLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setIsRefreshing(true)
                queryRoomManagerList()
            }
        })
        // The spinner scales as it moves from 90 px above the top of the layout to 100 px below
        // it.
        swipeLayout?.setProgressViewOffset(true, -90, 100)
        swipeLayout?.setColorSchemeResources(R.color.select_color)
    }

    private fun showAddManagerModeSelectDialog() {
        AddManagerModeSelectDialog.show(this, supportFragmentManager)
    }

    private fun queryRoomManagerList() {
        VoiceRoomCore.queryRoomManagerList()
    }

    /**
     * The safe call makes this a no-op when the layout has no swipe_layout.
     */
    private fun setIsRefreshing(isRefreshing: Boolean) {
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        swipeLayout?.setRefreshing(isRefreshing)
    }

    /**
     * Runs on the main thread, so the handler can touch the views and the adapter directly. Each
     * event hands the whole manager list to setNewData instead of merging it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomManagerListEvent(event: VoiceRoomManagerListUpdateEvent) {
        setIsRefreshing(false)
        if (roomManagerAdapter != null) {
            roomManagerAdapter!!.setNewData(event.managerList)
        }
        // After each update only one side shows: either the list, or the empty-state image and
        // text.
        if (FP.empty(event.managerList)) {
            findViewById<View>(R.id.room_manager_list)?.visibility = View.GONE
            findViewById<View>(R.id.iv_room_manager_list_empty)?.visibility = View.VISIBLE
            findViewById<View>(R.id.tv_room_manager_list_empty)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.room_manager_list)?.visibility = View.VISIBLE
            findViewById<View>(R.id.iv_room_manager_list_empty)?.visibility = View.GONE
            findViewById<View>(R.id.tv_room_manager_list_empty)?.visibility = View.GONE
        }
    }
}
