/*
 * Renders the top strip of a voice room: the owner's seat (avatar, nickname, border and wave
 * colours, seat decoration, background and mic-expression animation), the room topic, the online
 * count and a stream of user-entry messages. After the view is built, all changes arrive through
 * EventBus subscriber methods, which run on the main thread except the channel-message handler.
 * Room-info and seat-info results fill the views first, and owner entry, leave, volume and
 * decoration events update them later. isOwInSeat and owUid are set by the seat-info and
 * owner-entry handlers and cleared by roomOwLeave; they gate the avatar click and the volume wave.
 * Topic editing runs from the topic-area click to initEditMode, then the save button calls
 * saveRoomTopic, whose success callback restores the display layout.
 */
package com.talrevo.mm.voiceroom.topcomponent

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.RoomAudioSpeakerInfo
import com.talrevo.mm.core.agora.event.AudioVolumeIndicationEvent
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomMicDecorationInfo
import com.talrevo.mm.core.room.bean.VoiceRoomMicExpressionInfo
import com.talrevo.mm.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.talrevo.mm.core.room.event.UserEnterWithAdmissionNameplateEvent
import com.talrevo.mm.core.room.event.VoiceRoomMicExpressionBroEvent
import com.talrevo.mm.core.room.event.VoiceRoomOnlineCountEvent
import com.talrevo.mm.core.room.event.VoiceRoomOwEntryEvent
import com.talrevo.mm.core.room.event.VoiceRoomOwLeaveEvent
import com.talrevo.mm.event.Event
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonPref
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.SvgaPlayerUtil
import com.talrevo.mm.voiceroom.chatcomponent.SimpleChatAdapter
import com.talrevo.mm.voiceroom.event.CloseMicDecotationEditModeEvent
import com.talrevo.mm.voiceroom.event.OpenMicDecorationEditModeEvent
import com.talrevo.mm.voiceroom.event.SetEditMicDecorationInfoEvent
import com.talrevo.mm.voiceroom.userinfocard.BasicUserInfoCard
import com.talrevo.mm.voiceroom.widget.UserEnterAdmissionNameplateView
import com.talrevo.mm.voiceroom.widget.chatlib.SimpleChatView
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.CustomEditText
import com.talrevo.mm.widgt.WaveView
import com.opensource.svgaplayer.SVGAImageView

import java.io.IOException

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Suppresses the lint warning raised by setting counters and labels from string templates, such as
 * "$count" and the length counter.
 */
@SuppressLint("SetTextI18n")
class VoiceRoomTopFragment : UmengBaseFragment() {

    companion object {
        /**
         * Returns a fragment with no arguments; everything it shows comes later from the
         * subscribed events.
         */
        @JvmStatic
        fun instance(): VoiceRoomTopFragment {
            return VoiceRoomTopFragment()
        }
    }

    /** 房主是否在麦上 */
    private var isOwInSeat: Boolean = false
    /**
     * Shows channel messages passed on by receiveChannelMessage; it stays null until onViewCreated
     * finds it.
     */
    private var mUserEntryView: SimpleChatView<SimpleChatAdapter>? = null
    /**
     * Built in onViewCreated on the owner's expression view and stopped in onDestroyView, so its
     * animation does not outlive the view.
     */
    private var owMicExpressionPlayer: SvgaPlayerUtil? = null
    /**
     * Stays 0 until a seat-info or owner-entry event arrives; roomOwLeave does not reset it, but
     * the volume handler ignores it once isOwInSeat is false.
     */
    private var owUid: Long = 0
    /** 麦位装饰显示状态 */
    private var micBackgroundShowStatus = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_room_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before any seat event can render the background; when the key was never stored, the
        // default true shows decorations.
        micBackgroundShowStatus = CommonPref.instance(context).getBoolean("MIC_BACKGROUND_SHOW_STATUS", true)
        // Requires the fragment to be attached, since activity is forced non-null here.
        val chatAdapter = SimpleChatAdapter(activity!!, null, false)
        mUserEntryView = view.findViewById(R.id.voice_room_user_entry)
        mUserEntryView?.setAdapter(chatAdapter)?.setBufferTime(50)?.setUp()
        view.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (activity != null) {
                    // The card is opened for VoiceRoomCore.getRoomOwId only while the owner is
                    // marked seated; a click on the avatar otherwise does nothing.
                    if (isOwInSeat) {
                        BasicUserInfoCard.show(
                            activity!!,
                            activity!!.supportFragmentManager,
                            VoiceRoomCore.getRoomOwId()
                        )
                    }
                }
            }
        })
        // The 200 ms delay gives layout time to size and place the avatar. The stored point is its
        // centre in window coordinates, e.g. a left edge at 100 and width 80 give x = 100 + 40 =
        // 140.
        view.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.postDelayed({
                val locationArray = IntArray(2)
                view.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)
                    .getLocationInWindow(locationArray)
                locationArray[0] = locationArray[0] + view
                    .findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo).width / 2
                locationArray[1] = locationArray[1] + view
                    .findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo).height / 2
                VoiceRoomCore.setHostLogoPosition(locationArray)
        }, 200)
        owMicExpressionPlayer = SvgaPlayerUtil(
            view.findViewById<SVGAImageView>(R.id.ow_mic_expression_view),
            context,
            0
        )
        
        // -1 and false are passed unchanged to the online-user list page.
        view.findViewById<LinearLayout>(R.id.ll_room_user_count)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityUtil.gotoRoomOnlineUserListPage(activity, false, -1)
            }
        })
        view.findViewById<ImageView>(R.id.iv_room_ow_in_edit)?.setOnClickListener(VoiceRoomTopFragmentOpenMicDecorationListClosure)
        //房间相关
        view.findViewById<LinearLayout>(R.id.ll_room_topic_area)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the room owner gets the edit layout; every other user copies the cached
                // intro to the clipboard instead.
                if (VoiceRoomCore.getRoomOwId() == UserInfoManager.getInstance().loginUserId) {
                    view.findViewById<LinearLayout>(R.id.ll_room_topic_area)?.visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_room_topic_edit_area)?.visibility = View.VISIBLE
                    initEditMode()
                } else {
                    val cm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 将文本内容放到系统剪贴板里。
                    val intro: String? = VoiceRoomCore.getCacheRoomInfo()?.intro
                    cm.setPrimaryClip(ClipData.newPlainText("Label", intro))
                    CommonToast.show("复制成功")
                }
            }
        })
        view.findViewById<TextView>(R.id.tv_button_save_room_topic)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveRoomTopic()
            }
        })
        view.findViewById<CustomEditText>(R.id.et_room_topic)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The counter follows every edit, so it shows FP.size of the current text over 12; a
            // five-unit text shows "5/12".
            override fun afterTextChanged(s: Editable?) {
                val roomTopic = s?.toString()
                view.findViewById<TextView>(R.id.tv_room_topic_length)?.text = "${FP.size(roomTopic)}/12"
            }
        })
    }

    /**
     * 检测音量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioVolumeIndicationEvent(event: AudioVolumeIndicationEvent) {
        // With the owner off the seat, volume reports are ignored and the wave keeps the stopped
        // state set by roomOwLeave.
        if (isOwInSeat) {
            // The lookup key is owUid narrowed to Int. The null default means an owner absent from
            // this report stops the wave, and so does a report with volume 0.
            val speakerInfo = event.speakers.get(owUid.toInt(), null) as RoomAudioSpeakerInfo?
            view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setWaveStart(
                speakerInfo != null && speakerInfo.volume > 0
            )
        }
    }

    private fun saveRoomTopic() {
        val editableText = view?.findViewById<CustomEditText>(R.id.et_room_topic)?.editableText
        val newTopic = editableText.toString()
        // An empty topic is rejected with a toast before any request is sent, and the edit layout
        // stays open.
        if (FP.empty(newTopic)) {
            CommonToast.show("房间公告不能为空")
            return
        }
        // The room's cached title is sent along with the new topic so that only the topic changes;
        // a missing cache sends a null title.
        RoomService.createRoom(VoiceRoomCore.getCacheRoomInfo()?.title, newTopic, 1, object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    // A failed request leaves the edit layout open with the typed text, so the
                    // user can save again.
                    Log.e("EditVoiceRoomInfo", "editRoomInfo onFailure", e)
                    CommonToast.show("服务器异常，修改房间公告失败")
                }

                override fun onSuccess(result: JSONObject?) {
                    Log.i("EditVoiceRoomInfo", "editRoomInfo onSuccess result=" + result?.toJSONString())
                    val code = result?.getIntValue("code")
                    // Only code 200 counts as success and switches back to the display layout. Any
                    // other code shows the server's desc and keeps the editor open. The displayed
                    // topic text is not updated here.
                    if (code != null && code == 200) {
                        CommonToast.show("修改房间公告成功")
                        view?.findViewById<LinearLayout>(R.id.ll_room_topic_area)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_room_topic_edit_area)?.visibility = View.GONE
                    } else {
                        CommonToast.show(result?.getString("desc"))
                    }
                }
            })
    }

    /**
     * Pre-fills the editor with the cached intro and sets the counter from that same value, so the
     * counter matches the field as soon as edit mode opens.
     */
    private fun initEditMode() {
        val intro = VoiceRoomCore.getCacheRoomInfo()?.intro
        view?.findViewById<CustomEditText>(R.id.et_room_topic)?.setText(intro, TextView.BufferType.EDITABLE)
        view?.findViewById<TextView>(R.id.tv_room_topic_length)?.text = "${FP.size(intro)}/12"
    }

    /**
     * The SVGA player keeps a reference to a view inside this layout, so it is stopped whenever
     * the layout is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        owMicExpressionPlayer?.stopSvga()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetEditMicDecorationInfo(event: SetEditMicDecorationInfoEvent) {
        // Only seat index 0, the seat this fragment draws, is handled. A null decorationInfo
        // clears the image rather than leaving the old one.
        if (event.seatIndex == 0) {
            if (event.decorationInfo != null) {
                ImageUtil.loadImage(context, event.decorationInfo!!.link, -1, view?.findViewById<ImageView>(R.id.iv_ow_mic_decoration))
            } else {
                view?.findViewById<ImageView>(R.id.iv_ow_mic_decoration)?.setImageDrawable(null)
            }
        }
    }

    /**
     * 获取聊天室信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomInfoResult(event: Event.QueryRoomInfoResultEvent) {
        // Any non-200 result leaves every view as it was.
        if (event.code == 200) {
            val roomInfo = event.mRoomInfo
            if (roomInfo != null) {
                // The count set just below comes from the room info and is overwritten by
                // onlineCountEvent when a newer count arrives.
                VoiceRoomCore.queryRoomOnlineUserNum(null)
                view?.findViewById<TextView>(R.id.tv_voice_room_topic)?.text = roomInfo.intro
                view?.findViewById<TextView>(R.id.tv_voice_room_user_count)?.text = "${roomInfo.count}"
                if (!FP.empty(roomInfo.microDecorates)) {
                    var decBaseInfo: VoiceRoomMicDecorationInfo? = null
                    // Takes the first decoration whose index is 0. When the list has none, no
                    // branch below runs and the current decoration image is kept.
                    for (baseInfo in roomInfo.microDecorates) {
                        if (baseInfo.index == 0) {
                            decBaseInfo = baseInfo
                            break
                        }
                    }
                    if (decBaseInfo != null && decBaseInfo.index == 0) {
                        if (decBaseInfo.ad != null) {
                            ImageUtil.loadImage(context, decBaseInfo.ad.link, -1, view?.findViewById<ImageView>(R.id.iv_ow_mic_decoration))
                        } else {
                            view?.findViewById<ImageView>(R.id.iv_ow_mic_decoration)?.setImageDrawable(null)
                        }
                    }
                } else {
                    // An empty decoration list clears the owner's decoration image.
                    view?.findViewById<ImageView>(R.id.iv_ow_mic_decoration)?.setImageDrawable(null)
                }

                //房间公告图标
                view?.findViewById<ImageView>(R.id.iv_room_topic_mode)?.setImageResource(
                    if (roomInfo.owUid == UserInfoManager.getInstance().loginUserId) R.drawable.icon_edit_room_topic
                    else R.drawable.icon_copy_room_topic
                )
            }
        }
    }

    /**
     * 获取麦位信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) {
        if (event.code == 200) {
            // A successful result with no owner seat is treated like the owner leaving.
            val seat_ow = event.mVoiceRoomSeatInfo?.seat_ow
            if (seat_ow != null) {
                isOwInSeat = true
                owUid = seat_ow.uid
                view?.findViewById<TextView>(R.id.tv_voice_room_ow_nick)?.text = seat_ow.nick
                ImageUtil.loadImage(context, seat_ow.avatar, R.mipmap.default_avatar, view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo))
                // When the seated owner is the logged-in user, the core is told this user holds
                // seat 0.
                if (seat_ow.uid == UserInfoManager.getInstance().loginUserId) {
                    VoiceRoomCore.setMyIsInSeat(true, 0, true)
                }
                // aperture 0 selects one pair of border and wave colours; every other value
                // selects the second pair.
                if (seat_ow.aperture == 0) {
                    view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#FF2B67"))
                    view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
                } else {
                    view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#ffc016"))
                    view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#ffc016"))
                }
                // The background is shown only when a decoration exists and the saved preference
                // allows it. Otherwise it is hidden, but its old drawable is kept here, unlike in
                // onOwEntry.
                if (!FP.empty(seat_ow.decoration) && micBackgroundShowStatus) {
                    view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.VISIBLE
                    ImageUtil.loadImage(context, seat_ow.decoration, -1, view?.findViewById<ImageView>(R.id.iv_ow_mic_background))
                } else {
                    view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.GONE
                }
            } else {
                roomOwLeave()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwEntry(event: VoiceRoomOwEntryEvent) {
        // Repeats the seat-info rendering for a live entry, with the same seat-0 registration and
        // colour choice.
        isOwInSeat = true
        owUid = event.uid
        view?.findViewById<TextView>(R.id.tv_voice_room_ow_nick)?.text = event.nick
        ImageUtil.loadImage(context, event.avatar, R.mipmap.default_avatar, view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo))
        if (event.uid == UserInfoManager.getInstance().loginUserId) {
            VoiceRoomCore.setMyIsInSeat(true, 0, true)
        }
        if (event.aperture == 0) {
            view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#FF2B67"))
            view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
        } else {
            view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#ffc016"))
            view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#ffc016"))
        }
        if (!FP.empty(event.decoration) && micBackgroundShowStatus) {
            view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.VISIBLE
            ImageUtil.loadImage(context, event.decoration, -1, view?.findViewById<ImageView>(R.id.iv_ow_mic_background))
        } else {
            // Besides hiding the background, this path also drops the old drawable, so a later
            // show cannot briefly reveal a stale image.
            view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.setImageDrawable(null)
        }
    }

    /** 房主离开 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwLeave(event: VoiceRoomOwLeaveEvent) {
        roomOwLeave()
    }

    /** 房主离开·离线 */
    private fun roomOwLeave() {
        // Clearing the flag stops volume updates and avatar clicks; the nickname text and default
        // avatar mark the seat as empty.
        isOwInSeat = false
        view?.findViewById<TextView>(R.id.tv_voice_room_ow_nick)?.text = "房主已离开"
        view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setImageResource(R.mipmap.default_avatar)
        view?.findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#FF2B67"))
        // Uses VoiceRoomCore.getRoomOwId rather than owUid, so the logged-in owner leaves seat
        // state even if no seat event ever set owUid.
        if (VoiceRoomCore.getRoomOwId() == UserInfoManager.getInstance().loginUserId) {
            VoiceRoomCore.setMyIsInSeat(false, -1, false)
        }
        view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
        // The wave is stopped here because the volume handler stops updating it once isOwInSeat is
        // false.
        view?.findViewById<WaveView>(R.id.room_ow_speaker_status)?.setWaveStart(false)
        view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.iv_ow_mic_background)?.setImageDrawable(null)

    }

    /**
     * Runs on a background thread, not the main thread. Only messages of type 99 reach the entry
     * view; all others are dropped.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun receiveChannelMessage(event: ReceiveVoiceRoomChannelMsgEvent) {
        if (event.message.type == 99) {
            mUserEntryView?.sendSingleMsg(event.message)
        }
    }

    /** 更新在线人数 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onlineCountEvent(event: VoiceRoomOnlineCountEvent) {
        // Replaces whatever count the room-info result last set.
        view?.findViewById<TextView>(R.id.tv_voice_room_user_count)?.text = "${event.onlineCount}"
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomMicExpressionBroEvent(event: VoiceRoomMicExpressionBroEvent) {
        // Only expressions for index 0, the owner's seat, are played here.
        if (event.index == 0) {
            showMicExpression(event.micExpressionInfo)
        }
    }

    private fun showMicExpression(micExpressionInfo: VoiceRoomMicExpressionInfo) {
        // Each broadcast adds an animation by URL to the owner's player, which onDestroyView
        // stops.
        owMicExpressionPlayer?.addSvgaAnimationByUrl(micExpressionInfo.link, null, 1)
    }

    /**
     * 开麦厅背景编辑模式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationEditMode(event: OpenMicDecorationEditModeEvent) {
        // Shows the edit icon whose click handler was set in onViewCreated.
        view?.findViewById<ImageView>(R.id.iv_room_ow_in_edit)?.visibility = View.VISIBLE
    }

    /**
     * 关闭开麦厅背景编辑模式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMicDecorationEditMode(event: CloseMicDecotationEditModeEvent) {
        // Hides that icon again; its click listener stays attached.
        view?.findViewById<ImageView>(R.id.iv_room_ow_in_edit)?.visibility = View.GONE
    }

    /**
     * 展示用户入坐姓名台
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEnterWithAdmissionNameplateEvent(event: UserEnterWithAdmissionNameplateEvent) {
        // The nameplate view handles the whole event itself; nothing happens when the fragment has
        // no view.
        view?.findViewById<UserEnterAdmissionNameplateView>(R.id.user_enter_admission_view)?.onUserEnterWithAdmissionNameplateEvent(event)
    }
}
