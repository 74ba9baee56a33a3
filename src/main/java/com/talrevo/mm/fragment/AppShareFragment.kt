/*
 * Share page of AppShareActivity: a button that shares the invitation link (RoomShareDialog,
 * from "share"), and the list of users the current user has invited, loaded page by page through
 * AppShareCore.getMyInvitations. Pull to refresh reloads page 1; reaching the end of the list
 * asks for the next page until one comes back empty.
 */
package com.talrevo.mm.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrevo.mm.R
import com.talrevo.mm.adapter.MyInviteUserListAdapter
import com.talrevo.mm.bean.MyInviteUserInfo
import com.talrevo.mm.core.AppShareCore
import com.talrevo.mm.core.event.QueryMyInvitationsListEvent
import com.talrevo.mm.voiceroom.widget.RoomShareDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AppShareFragment : UmengBaseFragment() {

    /**
     * This single list is handed to the adapter and passed again to updateData; page 1 replaces
     * its contents and later pages append to it.
     */
    private val invitations = ArrayList<MyInviteUserInfo>()
    private var adapter: MyInviteUserListAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * The last page that loaded without error; scrolling to the end asks for pageNo + 1.
     */
    private var pageNo = 1
    /**
     * True from a request until its result event arrives, successful or not, so repeated scroll
     * callbacks send only one request.
     */
    private var loading = false
    /**
     * Set once a later page comes back empty; only a pull to refresh clears it.
     */
    private var noMore = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_app_share_invite_button).setOnClickListener {
            val activity = requireActivity()
            RoomShareDialog.show(activity, activity.supportFragmentManager, "share")
        }

        adapter = MyInviteUserListAdapter(requireContext(), invitations)
        val listView = view.findViewById<RecyclerView>(R.id.rv_app_share_invitations)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A positive dy with no room left to scroll down means the user reached the end
                // while moving down.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadPage(pageNo + 1)
                }
            }
        })

        refreshLayout = view.findViewById(R.id.srl_app_share_invitations)
        refreshLayout?.setOnRefreshListener {
            // Clearing loading lets the page 1 request go out even while another page is still
            // pending.
            noMore = false
            loading = false
            loadPage(1)
        }

        // Shows the spinner for the first load; the result handler hides it.
        refreshLayout?.isRefreshing = true
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        if (loading || (page > 1 && noMore)) {
            return
        }
        loading = true
        AppShareCore.getMyInvitations(page)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryMyInvitations(event: QueryMyInvitationsListEvent) {
        loading = false
        refreshLayout?.isRefreshing = false
        // A failed page leaves the list and pageNo alone, so the next scroll to the end asks for
        // the same page again.
        if (event.result != 200) {
            return
        }
        val list = event.myInviteUserList ?: emptyList()
        if (event.pageNo == 1) {
            invitations.clear()
        }
        // For example, with pages 1 and 2 shown, an empty page 3 sets noMore and pageNo stays 2;
        // an empty page 1 just empties the list.
        if (list.isEmpty() && event.pageNo > 1) {
            noMore = true
        } else {
            pageNo = event.pageNo
        }
        invitations.addAll(list)
        adapter?.updateData(invitations)
    }
}
