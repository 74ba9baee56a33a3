/*
 * Shows a user's privilege profile, with a level card plus grids of mounts and medals, and changes
 * what is shown depending on whether the profile belongs to the logged-in user. The uid is passed
 * in through the arguments bundle built by the companion factory and read back in onCreate. Once
 * the view exists, the empty grid adapters are attached first and then the remote query starts. A
 * successful response is parsed into a UserPrivilegeInfo, stored in UserInfoManager, and then
 * applied to the views.
 */
package com.talrevo.mm.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.adapter.UserMedalListAdapter
import com.talrevo.mm.adapter.UserMountListAdapter
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.UserPrivilegeInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.json.JsonParser
import com.orhanobut.logger.Logger

import java.io.IOException

/**
 * 用户身份信息fragment
 *
 */
class UserPrivilegeInfoFragment : UmengBaseFragment() {
    /**
     * Decides whether the level card shows the detailed owner view or only the level name; it is
     * also passed to the mount adapter.
     */
    private var isMe: Boolean = false
    private var mUid: Long = 0
    private var mUserMountListAdapter: UserMountListAdapter? = null
    private var mUserMedalListAdapter: UserMedalListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the fragment was created without arguments or without the uid key.
        mUid = arguments?.getLong("key_uid") ?: 0
        isMe = UserInfoManager.getInstance().loginUserId == mUid
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_privilege_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        // Both adapters start with an empty list so the grids can be attached before any data
        // arrives; updateUserPrivilegeInfo later fills them through updateData.
        mUserMountListAdapter = UserMountListAdapter(context, emptyList())
        mUserMountListAdapter?.setIsMe(isMe)
        view!!.findViewById<RecyclerView>(R.id.user_mounts_list)?.adapter = mUserMountListAdapter
        // Lays the items out in four columns.
        view!!.findViewById<RecyclerView>(R.id.user_mounts_list)?.layoutManager = GridLayoutManager(context, 4)

        mUserMedalListAdapter = UserMedalListAdapter(context, emptyList())
        view!!.findViewById<RecyclerView>(R.id.user_medal_list)?.adapter = mUserMedalListAdapter
        view!!.findViewById<RecyclerView>(R.id.user_medal_list)?.layoutManager = GridLayoutManager(context, 4)
    }

    private fun initData() {
        UserService.queryUserPagePrivilegeInfo(mUid, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e("queryUserPagePrivilegeInfo onFailure", e)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // Any response whose code is not 200 is dropped without logging or changing the
                // views, so the sections keep their layout defaults.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    try {
                        // The data object is serialized back to a JSON string and then parsed into
                        // the bean class.
                        val privilegeInfo = JsonParser.parseJsonObject(responseBody.getJSONObject("data")
                                .toJSONString(),
                                UserPrivilegeInfo::class.java)
                        // The parsed info is cached in the shared manager before the views are
                        // updated, so it is stored even if the UI update throws.
                        UserInfoManager.getInstance().setUserPrivilegeInfo(privilegeInfo)
                        updateUserPrivilegeInfo(privilegeInfo)
                    } catch (e: Exception) {
                        Logger.e("parse privilege info error", e)
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateUserPrivilegeInfo(privilegeInfo: UserPrivilegeInfo) {
        // The whole level card depends on userLevel; without it the card is hidden and only the
        // mount and medal sections below are updated.
        if (privilegeInfo.userLevel != null) {
            view!!.findViewById<ConstraintLayout>(R.id.cl_user_honer_level)?.visibility = View.VISIBLE
            ImageUtil.loadImage(context, privilegeInfo.userLevel!!.icon, -1,
                    view!!.findViewById(R.id.iv_honer_img))
            // The owner sees the labelled level, the percentile and the distance to the next
            // level, while other viewers see only the bare level name.
            view!!.findViewById<TextView>(R.id.tv_current_honer_level_2)?.visibility = if (isMe) View.GONE else View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_current_honer_level)?.visibility = if (isMe) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_beyond_percent)?.visibility = if (isMe) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_next_level_distance)?.visibility = if (isMe && privilegeInfo.nextUserLevelEnum != null) View.VISIBLE else View
                    .GONE
            view!!.findViewById<TextView>(R.id.tv_current_honer_level)?.text = "等级：${privilegeInfo.userLevel!!.name}"
            view!!.findViewById<TextView>(R.id.tv_current_honer_level_2)?.text = privilegeInfo.userLevel!!.name
            val beyondText = "打败了 ${privilegeInfo.userLevel!!.beyondPercent}% 的用户"
            val sb = SpannableStringBuilder(beyondText)
            // The prefix "打败了 " is four characters long, so the span starts at the number. For
            // beyondPercent 85, the text "打败了 85% 的用户" gives lastIndexOf("%") = 6, and the span
            // covers indices 4 to 7, which is "85%".
            sb.setSpan(ForegroundColorSpan(Color.parseColor("#C700FE")), 4, beyondText.lastIndexOf("%") + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            view!!.findViewById<TextView>(R.id.tv_beyond_percent)?.text = sb
            val distanceText = "+${privilegeInfo.distanceScore} 即可成为${privilegeInfo.nextUserLevelEnum?.name}"
            val sb2 = SpannableStringBuilder(distanceText)
            // The span runs from the plus sign up to the fixed phrase. For distanceScore 120, the
            // phrase starts at index 5, so "+120 " is highlighted.
            sb2.setSpan(ForegroundColorSpan(Color.parseColor("#C700FE")), 0, distanceText.indexOf("即可成为"),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view!!.findViewById<TextView>(R.id.tv_next_level_distance)?.text = sb2
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cl_user_honer_level)?.visibility = View.GONE
        }

        // The mount section and its divider are shown together, only when the mount list is
        // non-empty.
        view!!.findViewById<ConstraintLayout>(R.id.cl_user_mounts)?.visibility = if (!FP.empty(privilegeInfo.mounts)) View.VISIBLE else View.GONE
        view!!.findViewById<View>(R.id.v_vertical_divider_1)?.visibility = if
        (!FP.empty(privilegeInfo.mounts)) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_user_mounts_count)?.text = "座驾${privilegeInfo.mounts?.size}"
        mUserMountListAdapter?.updateData(privilegeInfo.mounts)

        // The medal section follows the same rule as the mounts, but it has no count label.
        view!!.findViewById<ConstraintLayout>(R.id.cl_user_medal)?.visibility = if (!FP.empty(privilegeInfo.medal)) View.VISIBLE else View.GONE
        view!!.findViewById<View>(R.id.v_vertical_divider_2)?.visibility = if (!FP.empty(privilegeInfo.medal)) View.VISIBLE else View.GONE
        mUserMedalListAdapter?.updateData(privilegeInfo.medal)
    }

    companion object {
        @JvmStatic
        fun instance(uid: Long): UserPrivilegeInfoFragment {
            val fragment = UserPrivilegeInfoFragment()
            val args = Bundle()
            args.putLong("key_uid", uid)
            fragment.arguments = args
            return fragment
        }
    }
}
