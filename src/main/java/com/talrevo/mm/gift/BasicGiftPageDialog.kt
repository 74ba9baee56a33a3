/*
 * Implements a bottom-anchored gift picker dialog that shows purchasable gifts in a three-column
 * grid, a second package grid, the user's balances and an overlaid send panel for the chosen gift.
 * Launch arguments (a target user and an optional preset gift) are read in onCreate; onViewCreated
 * builds both grids, fills them from the cached gift list or asks VoiceRoomCore to fetch one, and
 * requests a fresh balance. Results arrive through EventBus subscriptions that live between
 * onCreateView and onDestroyView. Tapping a grid item or passing a preset gift opens GiftSendView;
 * the back key and close button hide that panel before they dismiss the dialog, unless a preset
 * gift was given.
 */
package com.talrevo.mm.gift

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.User
import com.talrevo.mm.bean.room.UserGiftInfoItem
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomGiftInfo
import com.talrevo.mm.core.room.event.VoiceRoomGiftListUpdateEvent
import com.talrevo.mm.event.Event
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.util.ViewUtils
import com.talrevo.mm.widgt.DividerGridItemDecoration
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("SetTextI18n")
class BasicGiftPageDialog : DialogFragment() {

    /**
     * Falls back to 0 when the arguments lack the key or are absent.
     */
    private var mUid: Long = 0
    private var mUserInfo: User? = null
    /**
     * Non-null only when show() was given a gift; it then opens the send panel at once and lets
     * close or back dismiss the whole dialog instead of just hiding the panel.
     */
    private var mUserGiftInfo: UserGiftInfoItem? = null
    private var normalGiftAdapter: GiftListAdapter? = null
    private var packageGiftAdapter: GiftListAdapter? = null

    /**
     * 0 shows the normal grid, 1 the package grid; see setShowGiftList.
     */
    private var giftListShowType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before the dialog is created in onCreateDialog, so it belongs here
        // and not later in the lifecycle.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

        mUid = arguments?.getLong(UID_KEY, 0) ?: 0
        mUserInfo = arguments?.getSerializable(USER_INFO_KEY) as User?
        mUserGiftInfo = arguments?.getSerializable(GIFT_INFO_KEY) as UserGiftInfoItem?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Acts only on the ACTION_UP of the back key; consuming that event stops the dialog from
        // being cancelled, so back first hides an open send panel. With a preset gift, or with no
        // panel shown, it returns false and the default back handling cancels the dialog.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event!!.action == KeyEvent.ACTION_UP) {
                    val giftSendView = view!!.findViewById<GiftSendView>(R.id.gift_send_view)
                    if (giftSendView != null && giftSendView.visibility == View.VISIBLE) {
                        if (mUserGiftInfo == null) {
                            val giftSendViewVisible = view!!.findViewById<GiftSendView>(R.id.gift_send_view)
                            giftSendViewVisible?.visibility = View.GONE
                            return true
                        }
                    }
                }
                return false
            }
        })

        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.setDimAmount(0.6f)

        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)

        // Fills the width and takes the window height minus the status bar, so the bottom-gravity
        // dialog stops just under the status bar; the cast throws if the context is not an
        // Activity.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ResolutionUtils.getWindowHeight(context as Activity) - ResolutionUtils.getStatusBarHeight(context))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with unregister in onDestroyView; registering twice without that unregister would
        // make EventBus throw, so both calls must move together.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.dialog_gift_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initGiftData, because updateGiftList writes through the
        // adapters with ?. and would skip the data if they did not exist yet.
        initView()
        initGiftData()
        UserInfoManager.getInstance().initUserBalance()
        VoiceRoomCore.queryRoomSeatInfoAsync(null)
        if (mUserGiftInfo != null) {
            // Copies the preset gift field by field into the type GiftSendView accepts;
            // canSendToAllUser is false for this path, while the grid item paths pass true.
            val voiceRoomGiftInfo = VoiceRoomGiftInfo()
            voiceRoomGiftInfo.giftId = (mUserGiftInfo!!.giftId)
            voiceRoomGiftInfo.name = (mUserGiftInfo!!.name)
            voiceRoomGiftInfo.price = (mUserGiftInfo!!.price)
            voiceRoomGiftInfo.icon = (mUserGiftInfo!!.icon)
            voiceRoomGiftInfo.image = (mUserGiftInfo!!.image)
            voiceRoomGiftInfo.unit = (mUserGiftInfo!!.unit)
            voiceRoomGiftInfo.type = (mUserGiftInfo!!.type)
            voiceRoomGiftInfo.state = (mUserGiftInfo!!.state)
            voiceRoomGiftInfo.conf = (mUserGiftInfo!!.conf)
            showSendGiftView(voiceRoomGiftInfo, false)
        }
    }

    private fun initView() {
        // Mirrors the back-key logic. An open panel with no preset gift is only hidden, and every
        // other case dismisses the dialog, allowing state loss so it also works after state is
        // saved.
        view!!.findViewById<ImageView>(R.id.iv_button_close)?.setOnClickListener {
            val giftSendView = view!!.findViewById<GiftSendView>(R.id.gift_send_view)
            if (giftSendView != null && giftSendView.visibility == View.VISIBLE) {
                if (mUserGiftInfo == null) {
                    val giftSendViewVisible = view!!.findViewById<GiftSendView>(R.id.gift_send_view)
                    giftSendViewVisible?.visibility = View.GONE
                } else {
                    dismissAllowingStateLoss()
                }
            } else {
                dismissAllowingStateLoss()
            }
        }

        val tvGiftPageTitle = view!!.findViewById<TextView>(R.id.tv_gift_page_title)
        if (tvGiftPageTitle != null) {
            // Plain concatenation, so a missing user turns the nickname into the text "null".
            tvGiftPageTitle.text = ("\u7ED9" + mUserInfo?.getNick() + "送礼物")
        }

        view!!.findViewById<TextView>(R.id.tv_button_normal_gift_page)?.isSelected = true
        view!!.findViewById<TextView>(R.id.tv_button_package_gift_page)?.isSelected = false

        // One decoration instance is added to both RecyclerViews below.
        val itemDecoration = DividerGridItemDecoration(context)
        itemDecoration.setDividerDrawable(context?.resources?.getDrawable(R.drawable.gift_divider_line))

        normalGiftAdapter = GiftListAdapter(context, ArrayList())
        view!!.findViewById<RecyclerView>(R.id.normal_gift_list)?.adapter = normalGiftAdapter
        val normalLayoutManager = GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false)
        // 设置一行分成三份
        normalLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 每项占用的列数由适配器决定
                return normalGiftAdapter?.getSpanSize(position) ?: 1
            }
        }

        view!!.findViewById<RecyclerView>(R.id.normal_gift_list)?.layoutManager = normalLayoutManager
        view!!.findViewById<RecyclerView>(R.id.normal_gift_list)?.addItemDecoration(itemDecoration)
        normalGiftAdapter?.setOnItemClickListener(normalGiftItemClickListener)

        val freeGiftList = ArrayList<VoiceRoomGiftInfo>()
        val freeGiftInfo = VoiceRoomGiftInfo()
        // The package grid starts with this one entry, but updateGiftList replaces its contents
        // with the second argument, which both callers pass as an empty list.
        freeGiftInfo.giftId = -1
        freeGiftList.add(freeGiftInfo)
        packageGiftAdapter = GiftListAdapter(context, freeGiftList)
        view!!.findViewById<RecyclerView>(R.id.package_gift_list)?.adapter = packageGiftAdapter
        val packageLayoutManager = GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false)
        // 设置一行分成三份
        packageLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 每项占用的列数由适配器决定
                return packageGiftAdapter?.getSpanSize(position) ?: 1
            }
        }
        view!!.findViewById<RecyclerView>(R.id.package_gift_list)?.layoutManager = packageLayoutManager
        view!!.findViewById<RecyclerView>(R.id.package_gift_list)?.addItemDecoration(itemDecoration)
        packageGiftAdapter?.setOnItemClickListener(freeGiftItemClickListener)

        view!!.findViewById<TextView>(R.id.tv_goto_charge_button)?.setOnClickListener {
        }

        view!!.findViewById<TextView>(R.id.tv_button_normal_gift_page)?.setOnClickListener {
            setShowGiftList(0)
        }

        view!!.findViewById<TextView>(R.id.tv_button_package_gift_page)?.setOnClickListener {
            setShowGiftList(1)
        }

        view!!.findViewById<GiftSendView>(R.id.gift_send_view)?.setDialog(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no cache, it only triggers queryGiftList; the grid is filled later when
     * onVoiceRoomGiftListUpdate receives the result.
     */
    private fun initGiftData() {
        val cachePair = VoiceRoomCore.getCacheGiftList()
        if (cachePair == null) {
            VoiceRoomCore.queryGiftList()
        } else {
            val allGiftList = ArrayList<VoiceRoomGiftInfo>()
            // Entries from the pair's second list come first in the grid, then those from the
            // first list.
            allGiftList.addAll(cachePair?.second ?: ArrayList())
            allGiftList.addAll(cachePair?.first ?: ArrayList())
            updateGiftList(filterUnUsableGift(allGiftList), ArrayList())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomGiftListUpdate(event: VoiceRoomGiftListUpdateEvent) {
        // 200 means success; both lists are force-unwrapped, so a success event carrying a null
        // list throws here.
        if (event.code == 200) {
            val allGiftList = ArrayList<VoiceRoomGiftInfo>()
            allGiftList.addAll(event.freeGiftList!!)
            allGiftList.addAll(event.giftList!!)

            updateGiftList(filterUnUsableGift(allGiftList), ArrayList())
        } else {
            CommonToast.show("加载礼物列表失败，请稍后再试")
        }
    }

    /**
     * Keeps only gifts whose state is 1, in input order; for states [1, 0, 1] it returns two
     * gifts, and empty input gives an empty list. The result is a new ArrayList, which lets the
     * MutableList cast in updateGiftList hold.
     */
    private fun filterUnUsableGift(giftList: List<VoiceRoomGiftInfo>): List<VoiceRoomGiftInfo> {
        val allGiftList = ArrayList<VoiceRoomGiftInfo>()
        for (curGift in giftList) {
            if (curGift.state == 1) {
                allGiftList.add(curGift)
            }
        }
        return allGiftList
    }

    private val normalGiftItemClickListener: MultiItemTypeAdapter.OnItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // The adapter is expected to store the gift in this view tag; a missing tag gives null
            // and showSendGiftView then does nothing.
            val voiceRoomGiftInfo = view?.getTag(R.id.voice_room_gift_info_tag) as VoiceRoomGiftInfo?
            showSendGiftView(voiceRoomGiftInfo, true)
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }
    }

    /**
     * Handles taps in the package grid exactly like the normal grid, including sending to all
     * users.
     */
    private val freeGiftItemClickListener: MultiItemTypeAdapter.OnItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            val voiceRoomGiftInfo = view?.getTag(R.id.voice_room_gift_info_tag) as VoiceRoomGiftInfo?
            showSendGiftView(voiceRoomGiftInfo, true)
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBalanceChangeEvent(event: Event.BalanceChangeEvent) {
        // The diamond label shows charge plus free balance, for example 30 + 5 gives "35"; the
        // second label shows userFreeBalance separately.
        if (event.userBalance != null) {
            val tvBalanceDiamond = view!!.findViewById<TextView>(R.id.tv_balance_diamond)
            tvBalanceDiamond?.text = (event.userBalance.chargeBalance + event.userBalance.freeBalance)?.toString()
            val tvBalanceGoldIcon = view!!.findViewById<TextView>(R.id.tv_balance_gold_icon)
            tvBalanceGoldIcon?.text = event.userFreeBalance.balance.toString()
        }
    }

    private fun updateGiftList(giftList: List<VoiceRoomGiftInfo>, freeGiftList: List<VoiceRoomGiftInfo>) {
        // Both callers pass ArrayList instances, so these casts succeed.
        normalGiftAdapter?.updateGiftList(giftList as MutableList<VoiceRoomGiftInfo>)
        packageGiftAdapter?.updateGiftList(freeGiftList as MutableList<VoiceRoomGiftInfo>)
    }

    /**
     * Any type other than 0 or 1 deselects both tabs and hides both grids; type 1 gives normal
     * GONE and package VISIBLE.
     */
    private fun setShowGiftList(type: Int) {
        giftListShowType = type
        val isShowNormalSwitch = giftListShowType == 0
        view!!.findViewById<TextView>(R.id.tv_button_normal_gift_page)?.isSelected = isShowNormalSwitch
        view!!.findViewById<TextView>(R.id.tv_button_package_gift_page)?.isSelected = giftListShowType == 1
        view!!.findViewById<RecyclerView>(R.id.normal_gift_list)?.visibility = if (isShowNormalSwitch) View.VISIBLE else View.GONE
        view!!.findViewById<RecyclerView>(R.id.package_gift_list)?.visibility = if (giftListShowType == 1) View.VISIBLE else View.GONE
    }

    private fun showSendGiftView(voiceRoomGiftInfo: VoiceRoomGiftInfo?, canSendToAllUser: Boolean) {
        if (voiceRoomGiftInfo == null) {
            return
        }
        val sendView = view!!.findViewById<GiftSendView>(R.id.gift_send_view)
        // The panel is filled before it is made visible, so it never shows the previous gift's
        // data.
        sendView?.updateInfo(voiceRoomGiftInfo, mUserInfo, canSendToAllUser)
        val giftSendViewVisible = view!!.findViewById<GiftSendView>(R.id.gift_send_view)
        giftSendViewVisible?.visibility = View.VISIBLE
    }

    companion object {

        private const val UID_KEY = "uid_key"
        private const val USER_INFO_KEY = "user_info_key"
        private const val GIFT_INFO_KEY = "user_gift_info_key"

        const val TAG = "BasicGiftPageDialog"

        /**
         * The gift is stored only when present, so onCreate reads null and the dialog opens on the
         * grid rather than on the send panel.
         */
        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager,
                  uid: Long, userInfo: User, userGiftInfoItem: UserGiftInfoItem?) {
            val bundle = Bundle()
            bundle.putLong(UID_KEY, uid)
            bundle.putSerializable(USER_INFO_KEY, userInfo)
            if (userGiftInfoItem != null) {
                bundle.putSerializable(GIFT_INFO_KEY, userGiftInfoItem)
            }
            ViewUtils.showPopupComponent(activity, manager, bundle,
                    BasicGiftPageDialog::class.java, TAG)
        }
    }
}
