/*
 * Search screen that works in one of two modes chosen by the launching intent: an exact user
 * lookup by number, or a wider keyword search over rooms and users. Tapping the find button
 * formats the typed text into the current request path, sends it through the presenter, and fills
 * the list with the result or shows the empty view with a toast. The mode flag is read in onCreate
 * and decides the request path, the labels, and how onParse turns the response into a
 * SearchDataBean. The same presenter also sends friend requests through addFriend.
 */
package com.talrevo.mm.activity

import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.adapter.FindFriendAdapter
import com.talrevo.mm.bean.SearchDataBean
import com.talrevo.mm.bean.User
import com.talrevo.mm.bean.room.AbsBean
import com.talrevo.mm.fragment.room.ActionBar
import com.talrevo.mm.fragment.room.BaseRequestPresenter
import com.talrevo.mm.fragment.room.ErrorView
import com.talrevo.mm.widgt.CustomEditText

/**
 * Formatted with the target uid; for example, addFriend(42) sends
 * "friend/addFriendApply?toUid=42".
 */
private const val ADD_FRIEND_ACTION = "friend/addFriendApply?toUid=%d"

class SearchActivity : UmengBaseActivity() {

    private var adapter: FindFriendAdapter? = null

    private lateinit var presenter: BaseRequestPresenter<SearchDataBean>

    /**
     * Set from the intent extra KEY_QUERY_IS_COMP and read both in initView and each time onParse
     * runs.
     */
    private var comprehensiveQuery: Boolean = false

    /**
     * Request path template for searches; initView replaces it with the keyword search path in
     * comprehensive mode, so it must run before any request.
     */
    var PARAM = "user/searchByUserNum?userNum=%s"

    private lateinit var toolbar: ActionBar

    private var hint: String = "输入要查找的ID"

    companion object {
        const val KEY_QUERY_IS_COMP = "comp_query_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_friend_layout)
        iniPresenter()
        // The presenter is created before this flag is read, but onParse only reads the flag when
        // a response arrives, so it sees the value from the intent.
        comprehensiveQuery = intent.getBooleanExtra(KEY_QUERY_IS_COMP, false)

        // The toolbar must be assigned before initView, because initToolbar and the mode branch
        // both use it.
        toolbar = findViewById(R.id.toolbar)


        toolbar.updateTitle("添加好友")
        toolbar.hideRightNav()

//把状态栏改成透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0 android
            val window = window
            val decorView = window.decorView
            // On 6.0 and above, the light status bar flag is added along with the fullscreen
            // layout flag, so the icons stay readable on the transparent bar; 5.0 only gets the
            // layout flag.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0 android
            val window = window
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }

        initView()
    }

    /**
     * Fills the search text into PARAM; for example, "123" in default mode becomes
     * "user/searchByUserNum?userNum=123". Only errorCode 200 counts as success; any other code
     * shows the empty view with the server's desc.
     */
    private fun request(content: String) {
        String.format(PARAM, Uri.encode(content)).also { param ->
            presenter.requestFromServer(param) {
                if (it.errorCode == 200)
                    update(it)
                else
                    showEmptyView(it.desc)
            }
        }
    }

    /**
     * Rooms are listed first, then users. If both are null or empty, the empty view is shown
     * instead. The adapter is created and attached to the RecyclerView on the first non-empty
     * result only; later results replace its data.
     */
    private fun update(data: SearchDataBean) {
        val lists = ArrayList<AbsBean>()
        if (!data.rooms.isNullOrEmpty())
            lists.addAll(data.rooms!!)
        if (!data.users.isNullOrEmpty())
            lists.addAll(data.users!!)

        if (lists.isEmpty()) {
            showEmptyView(data.desc)
            return
        }
        findViewById<ErrorView?>(R.id.empty_layout)?.hide()

        if (adapter == null) {
            adapter = FindFriendAdapter(this@SearchActivity, lists)
            findViewById<RecyclerView?>(R.id.recycler_view)?.adapter = adapter

        }
        adapter?.setData(lists)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clears the adapter, if there is one, so stale results are not left under the empty view.
     */
    private fun showEmptyView(desc: String?) {
        findViewById<ErrorView>(R.id.empty_layout)?.visibility = View.VISIBLE
        findViewById<ErrorView>(R.id.empty_layout).show(R.drawable.search_empty)
        adapter?.clear()
        adapter?.notifyDataSetChanged()
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show()
    }

    private fun iniPresenter() {
        presenter = object : BaseRequestPresenter<SearchDataBean>(this@SearchActivity) {
            // errorCode sits outside "data" in the response, so it is copied onto the bean by hand
            // in both modes.
            override fun onParse(responseBody: JSONObject): SearchDataBean {
                // In comprehensive mode the whole "data" object maps onto SearchDataBean.
                // Otherwise only "data.user" is read, and that single user is wrapped into the
                // users list.
                return if (comprehensiveQuery) {
                    val bean =
                        responseBody.getJSONObject("data").toJavaObject(SearchDataBean::class.java)
                    bean.errorCode = responseBody.getInteger("errorCode")
                    bean
                } else {
                    val bean = SearchDataBean()
                    val jsonObject = responseBody.getJSONObject("data").getJSONObject("user")
                    val user = jsonObject.toJavaObject(User::class.java)
                    bean.errorCode = responseBody.getInteger("errorCode")
                    bean.users.add(user)
                    bean
                }
            }

            override fun createEmptyData(): SearchDataBean {
                return SearchDataBean()
            }
        }
        // Must be called before the presenter sends requests.
        presenter.onCreate()
    }


    private fun initView() {
        initToolbar()
        findViewById<ErrorView?>(R.id.empty_layout)?.visibility = View.GONE

        initRecycleView()
        findViewById<TextView?>(R.id.find_btn)?.setOnClickListener {
            request(findViewById<CustomEditText>(R.id.search_content)?.text.toString())

        }

        // Sets the hint, the request path, the title and the button label together, so the screen
        // and the queries stay in the same mode.
        if (comprehensiveQuery) {
            hint = "搜索房间名/id/昵称"
            PARAM = "room/search?keyword=%s"
            toolbar.updateTitle("")
            findViewById<TextView>(R.id.find_btn)?.text = "搜索"
        } else {
            hint = "输入要查找的ID"
            toolbar.updateTitle("添加好友")
            findViewById<TextView>(R.id.find_btn)?.text = "查找"
        }

        findViewById<CustomEditText>(R.id.search_content)?.hint = hint
    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this@SearchActivity)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
    }

    private fun initToolbar() {
        toolbar.setPressBackListener { finish() }

    }


    fun addFriend(uid: Long) {
        Log.i("SearchActivity", "friend $uid")
        String.format(ADD_FRIEND_ACTION, uid).also { action ->
            presenter.request(action, {
                Log.i("SearchActivity", "add friend rsp ${it.toJSONString()}")
                val code = it.getIntValue("errorCode")
                // Both 200 and 10000 count as success. An empty desc from the server is replaced
                // by the default success text.
                if (code == 200 || code == 10000) {
                    var desc = it.getString("desc")
                    if (desc?.isEmpty() == true)
                        desc = "申请成功"
                    Toast.makeText(this@SearchActivity, desc, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@SearchActivity, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT)
                        .show()
                }
            }, {
                Log.i("SearchActivity", "add friend rsp fail $it")
                Toast.makeText(this@SearchActivity, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            })
        }
    }

}
