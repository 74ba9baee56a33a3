/*
 * Shows a voice room's eight seats as a four-column grid and keeps them in sync with room events
 * delivered through EventBus on the main thread. The adapter owns a mutable list of eight seat
 * records, and the handlers write into that list by 1-based seat index and then notify the
 * adapter. Each resume asks the core for seat data, and the reply rebuilds who is seated. Eight
 * decoration image views, keyed 1 to 8, are updated separately from room info and editing events.
 * Once layout has had time to settle, the window position of each seat is computed and pushed to
 * the core.
 */
package com.talrevo.mm.voiceroom.seatcomponent

import android.os.Bundle
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecDetailInfo
import com.talrevo.mm.core.room.bean.VoiceRoomSeatRightInfo
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo
import com.talrevo.mm.core.room.event.VoiceRoomOwPullSeatEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserLeaveSeatEvent
import com.talrevo.mm.core.room.event.VoiceRoomUserTakeSeatEvent
import com.talrevo.mm.event.Event
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.voiceroom.event.SetEditMicDecorationInfoEvent
import com.talrevo.mm.voiceroom.userinfocard.BasicUserInfoCard
import com.talrevo.mm.voiceroom.widget.UserSelfManagerDialog
import com.talrevo.mm.widgt.CommonOkCancelDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomSeatFragment : UmengBaseFragment() {

    /**
     * Created in onViewCreated, so it stays null before the view exists; every handler uses safe
     * calls on it and does nothing until then.
     */
    internal var seatListAdapter: VoiceRoomSeatAdapter? = null
    /**
     * Maps 1-based seat index to its decoration view, so lookups for any index outside 1 to 8
     * return null and are ignored.
     */
    private val seatMicDecViewMap = SparseArrayCompat<ImageView>()

    /**
     * Adapter click listener that holds this fragment, so clicks can reach its internal helpers.
     */
    private var onSeatItemClickListener: VoiceRoomSeatFragmentOnSeatItemClickListenerClosure = VoiceRoomSeatFragmentOnSeatItemClickListenerClosure(this)

    companion object {
        const val TAG = "VoiceRoomSeatFragment"

        @JvmStatic
        fun instance() = VoiceRoomSeatFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_room_seat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts with eight empty seats; occupants only appear after seat events or
        // the query reply arrive.
        seatListAdapter = VoiceRoomSeatAdapter(context, this.initSeatList)
        this.view!!.findViewById<RecyclerView>(R.id.voice_room_seat_list)?.adapter = seatListAdapter
        this.view!!.findViewById<RecyclerView>(R.id.voice_room_seat_list)?.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        seatListAdapter?.setOnItemClickListener(onSeatItemClickListener)
        val rv = this.view!!.findViewById<RecyclerView>(R.id.voice_room_seat_list)
        // Delayed by 200 ms so the list has had time to be laid out before its window location is
        // read; reading it earlier may give an unplaced position.
        rv?.postDelayed({
            val position = IntArray(2)
            this.view!!.findViewById<RecyclerView>(R.id.voice_room_seat_list)?.getLocationInWindow(position)
            this.updateSeatPosition(position)
        }, 200)
        seatMicDecViewMap.append(1, this.view!!.findViewById(R.id.iv_seat_mic_decoration_1))
        seatMicDecViewMap.append(2, this.view!!.findViewById(R.id.iv_seat_mic_decoration_2))
        seatMicDecViewMap.append(3, this.view!!.findViewById(R.id.iv_seat_mic_decoration_3))
        seatMicDecViewMap.append(4, this.view!!.findViewById(R.id.iv_seat_mic_decoration_4))
        seatMicDecViewMap.append(5, this.view!!.findViewById(R.id.iv_seat_mic_decoration_5))
        seatMicDecViewMap.append(6, this.view!!.findViewById(R.id.iv_seat_mic_decoration_6))
        seatMicDecViewMap.append(7, this.view!!.findViewById(R.id.iv_seat_mic_decoration_7))
        seatMicDecViewMap.append(8, this.view!!.findViewById(R.id.iv_seat_mic_decoration_8))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the answer comes back as a QueryRoomSeatInfoResultEvent and is
        // applied in onQueryRoomSeatInfoResult.
        VoiceRoomCore.queryRoomSeatInfoAsync(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomInfoResult(event: Event.QueryRoomInfoResultEvent) {
        // With a non-empty decoration list only the listed seats change and the others keep their
        // images; an empty list clears all eight.
        if (event.mRoomInfo != null) {
            val roomInfo = event.mRoomInfo!!
            if(!FP.empty(roomInfo.microDecorates)) {
                for(i in roomInfo.microDecorates) {
                    updateSeatMicDecoration(i.index, i.ad)
                }
            } else {
                for(i in 1..8) {
                    updateSeatMicDecoration(i, null)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetEditMicDecorationInfo(event: SetEditMicDecorationInfoEvent) {
        updateSeatMicDecoration(event.seatIndex, event.decorationInfo)
    }

    /**
     * A null detail clears the image, and an index with no registered view is silently skipped.
     */
    private fun updateSeatMicDecoration(index: Int, detailInfo: VoiceRoomMicDecDetailInfo?) {
        val iv = seatMicDecViewMap.get(index, null)
        if(iv != null) {
            if(detailInfo != null) {
                ImageUtil.loadImage(context, detailInfo.link, -1, iv)
            } else {
                iv.setImageDrawable(null)
            }
        }
    }

    // Seats are laid out in two rows of four
    private fun updateSeatPosition(position: IntArray) {
        // Column centres come from splitting the screen width into eighths, taking odd multiples
        // 1, 3, 5, 7. With width 1080: 1080 / 8 = 135, so seat 1 sits at x + 135, seat 4 at x +
        // 945, and seat 5 repeats seat 1's x one row lower. Integer division truncates first, so a
        // width of 1079 gives 134 per eighth.
        val screenWidth = ResolutionUtils.getScreenWidth(context)
        val rawGap = PixelUtil.dp2Px(context, 100.0f)
        val delta = PixelUtil.dp2Px(context, 31.5f)
        for (i in 1..8) {
            val res = IntArray(2)
            var x: Int
            var y: Int
            if (i <= 4) {
                x = position[0] + screenWidth / 8 * (i * 2 - 1)
                y = position[1] + delta
            } else {
                x = position[0] + screenWidth / 8 * ((i - 4) * 2 - 1)
                // Second-row seats add a 100 dp row gap to the same 31.5 dp offset from the top of
                // the list.
                y = position[1] + delta + rawGap
            }
            res[0] = x
            res[1] = y
            VoiceRoomCore.setSeatPosition(i, res)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwPullSeatEvent(event: VoiceRoomOwPullSeatEvent) {
        val uid = event.uid
        // The dialog is shown only to the user who was pulled onto the seat; activity!! requires
        // the fragment to be attached when the event arrives.
        if (uid == UserInfoManager.getInstance().loginUserId) {
            CommonOkCancelDialog.show(activity!!, activity!!.supportFragmentManager, "提示", "您被抱上麦", "下麦", "开始聊天", VoiceRoomSeatFragmentOnOwPullSeatEventClosure(this, event))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomUserTakeSeatEvent(event: VoiceRoomUserTakeSeatEvent) {
        val seatListData: List<RoomSeatInfo>? = seatListAdapter?.datas
        // Event indices are 1-based, so seat n lives at list position n - 1; the index must lie in
        // 1 to 8 for the lookup.
        val seat = if(seatListAdapter != null && seatListData != null) seatListData[event.index - 1] else null
        if (seat != null) {
            seat.seatState = RoomSeatState.SEAT_STATE_TAKE
            seat.userInfo = VoiceRoomUserInfo(event.uid, event.nick, event.avatar, event.index, event.aperture, event.decoration)
            // Only the changed row is refreshed rather than the whole grid.
            seatListAdapter?.notifyItemChanged(event.index - 1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomUserLeaveSeatEvent(event: VoiceRoomUserLeaveSeatEvent) {
        val seatListData: List<RoomSeatInfo>? = seatListAdapter?.datas
        val seat = if(seatListAdapter != null && seatListData != null) seatListData[event.index - 1] else null
        // Clears both state and occupant so the row renders as empty, then refreshes just that
        // position.
        seat?.seatState = RoomSeatState.SEAT_STATE_EMPTY
        seat?.userInfo = null
        seatListAdapter?.notifyItemChanged(event.index - 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) {
        // Any other result code leaves the current seats untouched.
        if (event.code == 200) {
            val vrss = event.mVoiceRoomSeatInfo
            val seat_guests = vrss?.seat_guest;
            // Occupied seats are emptied first so users absent from the new list disappear; seats
            // in other states keep their state.
            if (vrss != null) seatListAdapter?.datas?.forEach {
                if (it.seatState == RoomSeatState.SEAT_STATE_TAKE) {
                    it.seatState = RoomSeatState.SEAT_STATE_EMPTY
                    it.userInfo = null
                }
            }
            if(!FP.empty(seat_guests)) {
                for (userInfo in seat_guests!!) {
                    val seatListData = seatListAdapter?.datas
                    // Each guest fills the seat at its own 1-based index; guests are trusted to
                    // carry distinct indices, and a later one with the same index overwrites an
                    // earlier one.
                    val seat = if(seatListAdapter != null && seatListData != null) seatListData[userInfo.index - 1] else null
                    seat?.seatState = RoomSeatState.SEAT_STATE_TAKE
                    seat?.userInfo = VoiceRoomUserInfo(userInfo.uid, userInfo.nick, userInfo.avatar, userInfo.index, userInfo.aperture, userInfo.decoration)
                }
            }
            // One full refresh after all changes, and it also runs when the reply carried no seat
            // data.
            seatListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds a new list of eight empty seats on every read; it is read only once, when the adapter
     * is created.
     */
    private val initSeatList: List<RoomSeatInfo>
        get() {
            val seats = ArrayList<RoomSeatInfo>()
            for (index in 0..7) {
                val state = RoomSeatInfo(RoomSeatState.SEAT_STATE_EMPTY, null)
                seats.add(state)
            }
            return seats
        }

    /**
     * Sets up the seat management popup from the core's rights for this seat and from whether the
     * viewer owns the room.
     */
    internal fun initOwSeatManagerView(contentView: View, index: Int) {
        val seatRightInfo: VoiceRoomSeatRightInfo? = VoiceRoomCore.getSeatRightInfo(index)
        val tvTakeSeat = contentView.findViewById<TextView>(R.id.tv_take_seat_button)
        val tvBaoren = contentView.findViewById<TextView>(R.id.tv_baoren_button)
        val tvMicMuteButton = contentView.findViewById<TextView>(R.id.tv_mic_mute_button)
        val tvMicLockButton = contentView.findViewById<TextView>(R.id.tv_mic_lock_button)
        val tvMusic = contentView.findViewById<TextView>(R.id.tv_music_button)
        val vdv0 = contentView.findViewById<View>(R.id.v_vertical_divider_0)
        val vdv1 = contentView.findViewById<View>(R.id.v_vertical_divider_1)
        val vdv2 = contentView.findViewById<View>(R.id.v_vertical_divider_2)
        val vdv3 = contentView.findViewById<View>(R.id.v_vertical_divider_3)
        if (seatRightInfo != null) {
            // A block value of 2 switches the lock button to its alternate label and hides the
            // mute button together with its divider.
            if (seatRightInfo.block == 2) {
                tvMicLockButton.text = "解封"
                tvMicMuteButton.visibility = View.GONE
                vdv2.visibility = View.GONE
            } else {
                tvMicLockButton.text = "封麦"
                tvMicMuteButton.text = if (seatRightInfo.mute) "开麦" else "静麦"
                tvMicMuteButton.visibility = View.VISIBLE
                vdv2.visibility = View.VISIBLE
            }

            // A music value of 2 selects one label, and every other value selects the other.
            tvMusic.text = if (seatRightInfo.music == 2) "关音乐" else "开音乐"
        }

        // The room owner sees the music button but no take-seat button; everyone else sees the
        // reverse, and each button's divider follows it.
        if (UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId()) {
            tvMusic.visibility = View.VISIBLE
            vdv3.visibility = View.VISIBLE
            tvTakeSeat.visibility = View.GONE
            vdv0.visibility = View.GONE
        } else {
            tvMusic.visibility = View.GONE
            vdv3.visibility = View.GONE
            tvTakeSeat.visibility = View.VISIBLE
            vdv0.visibility = View.VISIBLE
        }
    }

    internal fun userTakeSeat(position: Int, myInSeat: Boolean) {
        val user = UserInfoManager.getInstance().user
        // Nothing is sent when no user record is present; the outcome is handled by the closure.
        user?.run {
            VoiceRoomCore.takeSeat(uid, position, null, VoiceRoomSeatFragmentUserTakeSeatClosure())
        }
    }

    internal fun onSeatUserClick(seatInfo: RoomSeatInfo) {
        if(UserInfoManager.getInstance().isLogin) {
            // Tapping your own seat opens the self-management dialog; any other seat, or any tap
            // while logged out, opens the basic info card. A missing occupant falls back to uid 0
            // and index 0.
            if(UserInfoManager.getInstance().getLoginUserId() == seatInfo.userInfo?.uid) {
                activity?.run {
                    UserSelfManagerDialog.show(requireActivity(), this.supportFragmentManager, seatInfo.userInfo?.uid ?: 0L, seatInfo.userInfo?.index ?: 0);
                }
            } else {
                activity?.run {
                    BasicUserInfoCard.show(requireActivity(), this.supportFragmentManager, seatInfo.userInfo?.uid ?: 0L)
                }
            }
        } else {
            activity?.run {
                BasicUserInfoCard.show(requireActivity(), this.supportFragmentManager, seatInfo.userInfo?.uid ?: 0L)
            }
        }
    }
}
