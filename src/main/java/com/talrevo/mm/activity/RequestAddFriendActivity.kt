/*
 * Lists incoming friend applications page by page, and lets the user accept, reject or clear them.
 * All server calls go through one BaseRequestPresenter. onCreate builds that presenter first, then
 * sets up the views and loads page 1. A successful page fetch either feeds the AddApplayAdapter
 * or, if the list is empty, shows the empty view. Page 1 is reloaded after every accept, reject or
 * clear that succeeds, and also on pull to refresh or an ApplayEvent.
 */
package com.talrevo.mm.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.adapter.AbstractListAdapter
import com.talrevo.mm.adapter.AddApplayAdapter
import com.talrevo.mm.bean.room.FriendApplayData
import com.talrevo.mm.bean.room.FriendApplayItemBean
import com.talrevo.mm.core.room.event.ApplayEvent
import com.talrevo.mm.fragment.room.ActionBar
import com.talrevo.mm.fragment.room.BaseRequestPresenter
import com.talrevo.mm.fragment.room.LoadMoreLayout

import kotlinx.android.synthetic.main.request_list_layout.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Format for the list endpoint, where %d takes the page number; for example, request(2) yields
 * "friend/myFriendApplies?pageNo=2".
 */
val PARAM = "friend/myFriendApplies?pageNo=%d"
/**
 * The first %s takes the application id and the second takes the accept flag as "true" or "false".
 */
val PARAM_ACTION = "friend/updateApplyStatus?id=%s&accept=%s"
class RequestAddFriendActivity : UmengBaseActivity() {
    private lateinit var presenter: BaseRequestPresenter<FriendApplayData>
    private lateinit var toolbar: ActionBar
    var uid: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_list_layout)
        // Must run before initView and request(1), because presenter is lateinit and both the
        // refresh listener and request use it.
        iniPresenter()
        toolbar = this.findViewById(R.id.toolbar)
        toolbar.updateTitle("新的朋友")

        // On M and later, the light status bar flag gives dark icons over the transparent bar; on
        // Lollipop, the layout is only drawn under the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        initView()
        request(1)
    }
    /**
     * Each ApplayEvent delivered on the main thread reloads the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveApplay(event: ApplayEvent) {
    request(1)}

    private var adapter: AddApplayAdapter? = null

    /**
     * pageIndex is the 1-based page number sent to the server, and the success handler also stops
     * the refresh spinner.
     */
    fun request(pageIndex: Int) {
        val param = String.format(PARAM, pageIndex)

        presenter.requestFromServer(param, callback = {
            swipe_layout.isRefreshing = false
            if (it.list.size > 0) {
                update(it.list)
            } else if (pageIndex == 1) {
                showEmptyView()
            }
        })
    }


    /**
     * On errorCode 200 in the response body, the list reloads from page 1; any other code, or a
     * failed request, shows the same busy message.
     */
    fun dealwithApplay(accept: Boolean, applayId: String) {
        Log.i("RequestFriendActivity", "dealwithApplay $accept  applayId=$applayId")
        val param = String.format(PARAM_ACTION, applayId, accept.toString())
        presenter.request(param, successCallback = {
            Log.i("RequestFriendActivity", "dealwith Applay rsp " + it.toJSONString())
            val errorCode = it.getIntValue("errorCode")
            if (errorCode == 200) {
                request(1)
                Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            }
        }, errorCallback = {
            Toast.makeText(this, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * The adapter is built once, on the first non-empty page, and wired to request whatever page
     * it asks for next; later calls only hand it the new list.
     */
    private fun update(data: List<FriendApplayItemBean>) {
        empty_layout?.setVisibility(View.GONE)
        if (adapter == null) {
            adapter = AddApplayAdapter(this, data)
            adapter?.setLoadMoreListener(object : AbstractListAdapter.OnLoadMoreListener {
                override fun onLoadNextPage(nextPageIndex: Int, loadMoreLayout: LoadMoreLayout?) {
                    request(nextPageIndex)
                }
            })
            recycler_view?.setAdapter(adapter)
        }
        adapter?.setData(data)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clears any rows left in the adapter so the old list and the empty view do not show together.
     */
    private fun showEmptyView() {
        adapter?.clear()
        adapter?.notifyDataSetChanged()
        empty_layout?.setVisibility(View.VISIBLE)
        empty_layout.show(R.drawable.icon_friend_empty)
    }

    private fun iniPresenter() {
        presenter = object : BaseRequestPresenter<FriendApplayData>(this) {
            // Maps the response's "data" object to FriendApplayData, whose list decides the branch
            // taken in request's success handler.
            override fun onParse(responseBody: JSONObject): FriendApplayData {
                return responseBody.getJSONObject("data")
                    .toJavaObject(FriendApplayData::class.java)
            }

            override fun createEmptyData(): FriendApplayData {
                return FriendApplayData()
            }
        }
        presenter.onCreate()
    }


    private fun initView() {
        initToolbar()
        empty_layout?.setVisibility(View.GONE)
        initRecycleView()
        initRefreshView()
    }

    private fun initRefreshView() {
        swipe_layout.setNestedScrollingEnabled(true)
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                request(1)
                // Shows the spinner until the success handler in request turns it off.
                swipe_layout.isRefreshing = true
            }
        })
        // The spinner starts 90 px above the view, moves down to 100 px and scales as it appears.
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)
    }

    private fun initRecycleView() {

        recycler_view.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recycler_view.setLayoutManager(layoutManager)
    }

    private fun initToolbar() {
        toolbar.setPressBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        toolbar.setRrightTvClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears all applications on the server; on errorCode 200 page 1 is reloaded,
                // otherwise the busy message shows.
                presenter.request("friend/cleanFreindApplies", successCallback = {
                    Log.i("RequestFriendActivity", "clear rsp " + it.toJSONString())
                    val errorCode = it.getIntValue("errorCode")
                    if (errorCode == 200) {
                        request(1)
                        Toast.makeText(this@RequestAddFriendActivity, "清空完毕！", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@RequestAddFriendActivity, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT)
                            .show()
                    }
                }, errorCallback = {
                    Toast.makeText(this@RequestAddFriendActivity, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT)
                        .show()
                })
            }
        })
        // Sets the label on the right toolbar text whose click triggers the clear above.
        toolbar.showRrightTv("清空")
    }
}
