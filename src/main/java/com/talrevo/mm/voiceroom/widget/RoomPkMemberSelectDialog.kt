/*
 * Lets the user choose which seat occupants of the voice room join one PK group, in a centered
 * 330x250 dp dialog. Nine seat views are filled from the cached room seat info: slot 0 holds the
 * owner, and each guest goes to the slot named by its seat index. Each view's state comes from the
 * shared groupAMember and groupBMember collections on VoiceRoomStartPkActivity. Tapping a view
 * adds the user to, or removes them from, the collection for the group chosen by the "groupType"
 * argument (0 is group A, any other value is group B), redraws the view and posts a
 * PkMemberChangeEvent.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ViewUtils
import com.talrevo.mm.voiceroom.VoiceRoomStartPkActivity
import com.talrevo.mm.voiceroom.event.PkMemberChangeEvent
import org.greenrobot.eventbus.EventBus

class RoomPkMemberSelectDialog : DialogFragment() {

    companion object {
        const val TAG = "RoomPkMemberSelectDialog"

        @JvmStatic
        fun show(activity: Activity, fragmentManager: FragmentManager, type: Int) {
            val bundle = Bundle()
            // This key must match the one onCreate reads back.
            bundle.putInt("groupType", type)
            ViewUtils.showPopupComponent(activity, fragmentManager, bundle, RoomPkMemberSelectDialog::class.java, TAG)
        }
    }

    /**
     * List position equals seat slot, so the order of the adds in onViewCreated must match the
     * seat index values used when placing guests.
     */
    private val memberSelectViewList = ArrayList<PkMemberSelectView>()
    private var groupType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // With no arguments the dialog falls back to 0, which means group A.
        groupType = arguments?.getInt("groupType") ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // The size is fixed in dp, and the activity cast requires the fragment to be attached.
        dialog.window?.setLayout(
                PixelUtil.dp2Px(activity as Context, 330f),
                PixelUtil.dp2Px(activity as Context, 250f))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_member_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel only closes the dialog. Each tap has already changed the shared group
        // collections, so closing undoes none of those changes.
        getView()!!.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The order of these adds gives each view its slot number, pk_member_0 through
        // pk_member_8.
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_0))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_1))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_2))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_3))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_4))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_5))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_6))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_7))
        memberSelectViewList.add(getView()!!.findViewById(R.id.pk_member_8))

        for (selectView in memberSelectViewList) {
            // Every view gets the same handler. Views in the empty or other-group state fall into
            // the else branch of onMemberSelectViewClick, so tapping them does nothing.
            selectView.setOnClickListener { onMemberSelectViewClick(it as PkMemberSelectView) }
        }

        // If no seat info is cached, no view is updated, and each keeps the state it had after
        // inflation.
        val seatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        seatInfo?.let {
            val ownerUserInfo = it.seat_ow
            memberSelectViewList[0].updateState(ownerUserInfo, getUserState(ownerUserInfo))
            val guestUserInfo = it.seat_guest
            if (!FP.empty(guestUserInfo)) {
                for (u in guestUserInfo!!) {
                    // Guests are placed by their own index field, not by their position in the
                    // list. A guest whose index is 3 fills pk_member_3 even if it is first in
                    // seat_guest.
                    memberSelectViewList[u.index].updateState(u, getUserState(u))
                }
            }
        }
    }

    /**
     * Toggles one seat between selected and not selected for this dialog's group. The collection
     * is changed first, then the view, then the event is posted, so subscribers read the updated
     * membership.
     */
    private fun onMemberSelectViewClick(selectView: PkMemberSelectView) {
        when (selectView.state) {
            PkMemberState.STATE_SELECTED -> {
                if (groupType == 0) {
                    // Removal uses the userInfo the view holds, so it matches an entry only if
                    // VoiceRoomUserInfo equality matches the stored entry.
                    VoiceRoomStartPkActivity.groupAMember.remove(selectView.userInfo)
                } else {
                    VoiceRoomStartPkActivity.groupBMember.remove(selectView.userInfo)
                }

                selectView.updateState(selectView.userInfo, PkMemberState.STATE_NOT_SELECTED)

                EventBus.getDefault().post(PkMemberChangeEvent())
            }
            PkMemberState.STATE_NOT_SELECTED -> {
                if (groupType == 0) {
                    // The user is added to the group's shared collection. getUserState checks that
                    // same collection, so reopening the dialog shows this seat as selected.
                    VoiceRoomStartPkActivity.groupAMember.add(selectView.userInfo!!)
                } else {
                    VoiceRoomStartPkActivity.groupBMember.add(selectView.userInfo!!)
                }

                selectView.updateState(selectView.userInfo, PkMemberState.STATE_SELECTED)

                EventBus.getDefault().post(PkMemberChangeEvent())
            }
            else -> {}
        }
    }

    /**
     * The other group is checked first, so a user found in both collections shows as taken by the
     * other group. For example, with groupType 1, a user in groupAMember gets
     * STATE_SELECTED_BY_OTHER_GROUP whatever groupBMember holds. A null seat user gives
     * STATE_EMPTY.
     */
    private fun getUserState(userInfo: VoiceRoomUserInfo?): PkMemberState {
        if (userInfo == null) {
            return PkMemberState.STATE_EMPTY
        } else {
            return if (groupType == 0) {
                if (VoiceRoomStartPkActivity.groupBMember.contains(userInfo)) {
                    // other group selected
                    PkMemberState.STATE_SELECTED_BY_OTHER_GROUP
                } else {
                    if (VoiceRoomStartPkActivity.groupAMember.contains(userInfo)) {
                        // this group selected
                        PkMemberState.STATE_SELECTED
                    } else {
                        // not selected
                        PkMemberState.STATE_NOT_SELECTED
                    }
                }
            } else {
                if (VoiceRoomStartPkActivity.groupAMember.contains(userInfo)) {
                    // other group selected
                    PkMemberState.STATE_SELECTED_BY_OTHER_GROUP
                } else {
                    if (VoiceRoomStartPkActivity.groupBMember.contains(userInfo)) {
                        // this group selected
                        PkMemberState.STATE_SELECTED
                    } else {
                        // not selected
                        PkMemberState.STATE_NOT_SELECTED
                    }
                }
            }
        }
    }

}
