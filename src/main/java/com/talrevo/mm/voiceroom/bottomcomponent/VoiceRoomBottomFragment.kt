/*
 * Runs the bottom control bar of a voice room. It has buttons to mute all room audio, toggle the
 * user's own mic volume and open a text-chat input dialog, plus one shared extension area that
 * shows either the mic-expression panel or the more-functions panel. Two boolean flags record
 * which panel is open, and every open or close path sets them before calling updateButtonStyle.
 * That method derives clickability, icons and the light or dark bar look from the flags and from
 * the seat, mic and mute state read from VoiceRoomCore and AgoraChannelCore. EventBus handlers
 * re-run the styling when that state changes, and panel visibility changes are announced with
 * BottomExtensionAreaShowStateChangeEvent. Text typed in the dialog is checked, wrapped as JSON in
 * a RongIM TextMessage and sent to the room's chatroom conversation.
 */
package com.talrevo.mm.voiceroom.bottomcomponent

import android.Manifest
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.core.agora.channel.AgoraChannelCore
import com.talrevo.mm.core.agora.event.MicStatusChangeEvent
import com.talrevo.mm.core.agora.event.RoomAudioMuteStatusChangeEvent
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.event.MyInSeatStatusChangeEvent
import com.talrevo.mm.event.Event
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.InputUtil
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.util.TimeUtils
import com.talrevo.mm.voiceroom.bean.ChannelNormalChatInfo
import com.talrevo.mm.voiceroom.event.BottomExtensionAreaShowStateChangeEvent
import com.talrevo.mm.voiceroom.event.CloseBottomExtensionAreaEvent
import com.talrevo.mm.voiceroom.event.CloseMicDecotationEditModeEvent
import com.talrevo.mm.voiceroom.event.OpenMicDecorationEditModeEvent
import com.talrevo.mm.voiceroom.event.OpenMicDecorationListEvent
import com.talrevo.mm.voiceroom.event.VoiceRoomKeyboardEvent
import com.dorlemex.sensitive.SimpleKWSeekerProcessor
import com.yanzhenjie.permission.AndPermission

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//房间底部fragment
class VoiceRoomBottomFragment : UmengBaseFragment() {
    /**
     * True while the more-functions panel is shown, including when it shows the mic decoration
     * list. The open paths below never leave this true together with isMicExpressionAreaShow.
     */
    private var isMoreFuncAreaShow: Boolean = false

    /**
     * True while the mic-expression panel is shown. Together with isMoreFuncAreaShow it decides
     * whether updateButtonStyle picks the collapsed-bar resources or the open-panel resources.
     */
    private var isMicExpressionAreaShow: Boolean = false

    /**
     * Built on the first showSendTextDialog call and reused after that. onDestroyView dismisses it
     * and sets it back to null.
     */
    private var sendTextDialog: Dialog? = null

    /**
     * Input field of sendTextDialog, looked up when the dialog is built. It is null before the
     * first dialog and after onDestroyView.
     */
    internal var editText: EditText? = null

    /**
     * Inflates the bar layout without attaching it. Every later lookup goes through requireView,
     * so those lookups only work between onViewCreated and onDestroyView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_room_bottom, container, false)
    }
//    Voiceroombottomfragment中，包含房间内声音操控、我的麦控制、发送文字、麦克风扩展功能、
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every button is wired with a safe call, so a layout without that id simply gets no
        // listener.
        requireView().findViewById<ImageView>(R.id.iv_button_room_audio_control)?.let { it.setOnClickListener {
            closeOrOpenRoomAudio()
          }
        }
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.let { it.setOnClickListener {
            setRecordingSignalVolume()
        } }
        requireView().findViewById<TextView>(R.id.tv_button_send_text)?.let {
            it.setOnClickListener {
            showSendTextDialog()
            }
        }
        //打开或关闭麦位表情区域
        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.let {
            it.setOnClickListener { openOrCloseMicExpression() }
        }
        //打开或关闭更多功能区域
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.let {
            it.setOnClickListener { openOrCloseMoreFunc() }
        }
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.let {
            it.setOnClickListener { closeExtensionArea() }
        }
        // On Android, setting a click listener makes a view clickable, so these three buttons are
        // disabled only after the listeners above. updateButtonStyle then re-enables whichever
        // ones the current seat and right state allow.
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.isClickable = false
        // Styles the bar with no panel open. The mic counts as recording only when it is open and
        // its recording volume is above zero, the same rule every handler below uses.
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen()
                    && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
        //点击保存麦位装扮
        requireView().findViewById<TextView>(R.id.tv_button_save_mic_decoration)?.setOnClickListener(
            VoiceRoomBottomFragmentSaveMicDecorationClosure
        )
    }

//    暂停时关闭扩展区域
    override fun onPause() {
        super.onPause()
        // Any open panel is folded when the fragment pauses, so the bar comes back collapsed.
        closeExtensionArea()
    }

//    查询房间座位信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) {
        // New seat data changes the seat index and seat rights, so clickability and icons are
        // recomputed.
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
    }

//    开启麦上装饰列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationList(event: OpenMicDecorationListEvent) {
        // Works as a toggle: if either panel is already open, this only closes it and the
        // decoration list is not shown.
        if (isMoreFuncAreaShow || isMicExpressionAreaShow) {
            closeExtensionArea()
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.let {
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)
            ?.let {
                it.visibility = View.VISIBLE
            }
        // The flag is set before styling so the bar switches to its open-panel background and dark
        // icons.
        isMoreFuncAreaShow = true
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )

        requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)
            ?.let {
                // The event's index is passed straight to the component, which decides what it
                // selects.
                it.showMicDecorationList(event.index)
            }
        //请求装扮列表数据
        VoiceRoomCore.queryRoomMicDecorationList()
        // Tells other listeners that the extension area is now visible.
        EventBus.getDefault().post(
            BottomExtensionAreaShowStateChangeEvent(
                true
            )
        )
    }

//    关闭装饰编辑器模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMicDecorationEditMode(event: CloseMicDecotationEditModeEvent) {
        // Hides the save-decoration button once decoration edit mode ends.
        requireView().findViewById<TextView>(R.id.tv_button_save_mic_decoration)?.let {
            it.visibility = View.GONE
        }
    }

//    打开装饰编辑器模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationEditMode(event: OpenMicDecorationEditModeEvent) {
        // Any open panel is folded first, so the save button appears over a collapsed bar.
        closeExtensionArea()
        requireView().findViewById<TextView>(R.id.tv_button_save_mic_decoration)?.let {
            it.visibility = View.VISIBLE
        }
    }
//    关闭扩展区域
    private fun closeExtensionArea() {
        // Each flag is checked on its own, so only the open panel is hidden. With nothing open the
        // method still restyles, hides the close strip and posts false.
        if (isMoreFuncAreaShow) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.let {
                it.visibility = View.GONE
            }

            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)
                ?.let {
                    it.visibility = View.GONE
                }
            isMoreFuncAreaShow = false
        }
        if (isMicExpressionAreaShow) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<VoiceRoomMicExpressionComponent>(R.id.voice_room_mic_expression_component)
                ?.let {
                    it.visibility = View.GONE
                }
            isMicExpressionAreaShow = false
        }
        // Restyles only after both flags are cleared, so the collapsed-bar resources come back.
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.let {
            it.visibility = View.GONE
        }

        EventBus.getDefault().post(
            BottomExtensionAreaShowStateChangeEvent(
                false
            )
        )
    }

//    开启或关闭麦位表情
    private fun openOrCloseMicExpression() {
        // The edit-mode check runs before the toggle check, so while mics are being decorated this
        // button cannot even close an open expression panel. The close strip still can.
        if (VoiceRoomCore.isInMicDecorationEditMode()) {
            CommonToast.show("装扮麦位时，此功能不可用")
            return
        }

        if (isMicExpressionAreaShow) {
            closeExtensionArea()
            return
        }
        // Switching over from the more-functions panel hides only that component. The shared
        // container stays up and is shown again just below.
        if (isMoreFuncAreaShow) {
            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)
                ?.let {
                    it.visibility = View.GONE
                }
            isMoreFuncAreaShow = false
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.let {
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<VoiceRoomMicExpressionComponent>(R.id.voice_room_mic_expression_component)
            ?.let {
                it.visibility = View.VISIBLE
            }
        // The flag is set before styling for the same reason as in the other open paths.
        isMicExpressionAreaShow = true
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
        //请求表情列表数据
        VoiceRoomCore.queryRoomMicExpressionList()
        EventBus.getDefault().post(
            BottomExtensionAreaShowStateChangeEvent(
                true
            )
        )
    }

//    更多功能按钮
    private fun openOrCloseMoreFunc() {
        // Here the close check comes before the edit-mode check, so an open panel can still be
        // closed during decoration. With the expression panel open, a tap only closes it and does
        // not switch panels.
        if (isMoreFuncAreaShow || isMicExpressionAreaShow) {
            closeExtensionArea()
            return
        }

        if (VoiceRoomCore.isInMicDecorationEditMode()) {
            CommonToast.show("装扮麦位时，此功能不可用")
            return
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.let {
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)
            ?.let {

                it.visibility = View.VISIBLE
            }

        isMoreFuncAreaShow = true
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )

        requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)
            ?.let{
                // What the panel offers depends on whether the logged-in user id equals the room
                // owner id.
                it.showMoreFunc(UserInfoManager.getInstance().getLoginUserId() == VoiceRoomCore.getRoomOwId())
            }

        EventBus.getDefault().post(
            BottomExtensionAreaShowStateChangeEvent(
                true
            )
        )
    }

//    更新按钮样式
    private fun updateButtonStyle(
        isInSeat: Boolean,
        isMicRecording: Boolean,
        isMuteAllVideo: Boolean
    ) {
        // hidden is true for every user who is not the room owner.
        val hidden = UserInfoManager.getInstance().getLoginUserId() != VoiceRoomCore.getRoomOwId()
        requireView().findViewById<LinearLayout>(R.id.ll_voice_bottom_func_area)?.let {
            // The bar uses #1A000000 when collapsed and #F5F5F5 when a panel is open. The send
            // button and every icon below follow the same collapsed/open split.
            it.setBackgroundColor(Color.parseColor(if(!isMoreFuncAreaShow && !isMicExpressionAreaShow){
                "#1A000000"
            } else {
                "#F5F5F5"
            }))
        }
        requireView().findViewById<TextView>(R.id.tv_button_send_text)?.let {
            it.setBackgroundResource(
                if(!isMoreFuncAreaShow && !isMicExpressionAreaShow){
                    R.drawable.voice_send_text_button_bg
                } else {
                    R.drawable.voice_send_text_button_bg_light
                }
            )
        }
        // The own-mic button works only when the user is seated and that seat has mic right.
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.let {  it.isClickable =
            isInSeat && hasMicRight(VoiceRoomCore.getMySeatIndex())
        }
        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.let {
            it.isClickable = isInSeat
        }
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.let {
            // This button is disabled only for a non-owner with no panel open who is unseated or
            // lacks mic or music right. Example: a non-owner on seat 2 with mic right but a music
            // value other than 2 gets a dead button, while the owner always gets a live one. An
            // open panel keeps the button clickable so it can close the panel.
            it.isClickable = !(hidden && !isMoreFuncAreaShow && !isMicExpressionAreaShow &&
                    (!VoiceRoomCore.isMyInSeat() ||
                            !hasMicRight(VoiceRoomCore.getMySeatIndex()) ||
                            !hasMusicRight(VoiceRoomCore.getMySeatIndex())))

        }
        // A seated user with mic right gets the open or closed icon according to isMicRecording,
        // using the dark variant while a panel is open. Anyone else gets the disabled icon.
        var myMicControlDrawableResId =
            if (isInSeat && hasMicRight(VoiceRoomCore.getMySeatIndex())) {
                if(!isMoreFuncAreaShow && !isMicExpressionAreaShow){

                    if (isMicRecording) {
                        R.drawable.icon_voice_room_mic_status_open
                    } else {
                        R.drawable.icon_voice_room_mic_status_close
                    }
                } else {

                    if (isMicRecording) {
                        R.drawable.icon_voice_room_mic_status_open_dark
                    } else {
                        R.drawable.icon_voice_room_mic_status_close_dark
                    }
                }

            } else {
                R.drawable.icon_voice_room_mic_control_disabled
            }
        // The expression icon depends only on the isInSeat argument and the panel flags.
        val openMicExpressionDrawableResId = if (isInSeat) {
            if(!isMoreFuncAreaShow && !isMicExpressionAreaShow){

                R.drawable.icon_voice_room_button_mic_expression
            } else {
                R.drawable.icon_voice_room_button_mic_expression_dark
            }
        } else {
            R.drawable.icon_voice_room_button_mic_expression_disabled
        }

        // The room audio icon follows the third argument, which callers fill with the all-audio
        // mute state or the mute value carried by an event.
        val roomAudioDrawableResId = if(!isMoreFuncAreaShow && !isMicExpressionAreaShow){

            if (isMuteAllVideo) R.drawable.icon_voice_room_audio_status_close else R.drawable.icon_voice_room_audio_status_open
        } else {
            if (isMuteAllVideo) R.drawable.icon_voice_room_audio_status_close_dark else R.drawable.icon_voice_room_audio_status_open_dark
        }
        // The expand icon is the default and stays whenever a panel is open. With no panel open it
        // becomes the disabled or normal icon by the same rule as clickability above.
        var moreFuncAreaDrawableResId = R.drawable.icon_voice_room_more_func_button_expand
        if (hidden && (!VoiceRoomCore.isMyInSeat() || !hasMicRight(
                VoiceRoomCore.getMySeatIndex()
            ) || !hasMusicRight(VoiceRoomCore.getMySeatIndex()))
        ) {
            if(!isMoreFuncAreaShow && !isMicExpressionAreaShow){
                moreFuncAreaDrawableResId =
                    R.drawable.icon_voice_room_more_func_button_disabled
            }
        } else {
            if (!isMoreFuncAreaShow && !isMicExpressionAreaShow) {
                moreFuncAreaDrawableResId = R.drawable.icon_voice_room_more_func_button
            }
        }
        // The icons are applied only after all four resource ids have been chosen.
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.let {
            it.setImageResource(myMicControlDrawableResId)
        }
        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.let {
            it.setImageResource(openMicExpressionDrawableResId)
        }
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.let {
            it.setImageResource(moreFuncAreaDrawableResId)
        }
        requireView().findViewById<ImageView>(R.id.iv_button_room_audio_control)?.let {
            it.setImageResource(roomAudioDrawableResId)
        }
    }

//    检测是否有麦权限
    private fun hasMicRight(mySeatIndex: Int): Boolean {
        // Seat 0 always has mic right. Any other seat needs right info that exists and is not
        // muted, so seat 3 with mute true gives false, and seat 3 with no info also gives false.
        return VoiceRoomCore.getSeatRightInfo(mySeatIndex)
            .let { return@let mySeatIndex == 0 || (it != null && !it.mute) }
    }

//    检测是否有音乐权限
    private fun hasMusicRight(index: Int): Boolean {
        //只要允许唱歌就可以唱歌
        return VoiceRoomCore.getSeatRightInfo(index)?.let { it.music == 2 } ?: false
    }

    override fun onDestroyView() {
        // The dialog is dismissed and both references are dropped, so nothing built on the old
        // view outlives it.
        sendTextDialog?.dismiss()
        sendTextDialog = null
        editText = null
        super.onDestroyView()
        // Once the view is gone, decoration edit mode is forced off and announced, so other
        // listeners leave editing as well.
        VoiceRoomCore.setIsInMicDecorationEditMode(false)
        EventBus.getDefault().post(CloseMicDecotationEditModeEvent())
    }

//    音频静默，改变按钮
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMuteStatusChangeEvent(event: RoomAudioMuteStatusChangeEvent) {
        // Uses the mute value carried by the event instead of reading it back from
        // AgoraChannelCore.
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            event.isMute
        )
    }

//    麦克风状态，改变按钮
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicStatusChangeEvent(event: MicStatusChangeEvent) {
        // Uses the mic state carried by the event, still combined with the recording volume rule.
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(), event.isMicOpen
                    && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
    }

//    是否处于座位，改变按钮
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMyInSeatStatusChangeEvent(event: MyInSeatStatusChangeEvent) {
        // When seated, the microphone permission is requested through AndPermission and both
        // outcomes go to the two callbacks. When not seated, the client goes back to the audience
        // role with recording volume 0.
        if (event.isInSeat) {
            AndPermission.with(context).runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .onDenied(VoiceRoomBottomFragmentOnMyInSeatStatusChangeEventDeniedClosure)
                .onGranted(VoiceRoomBottomFragmentOnMyInSeatStatusChangeEventGrantedClosure(event)).start()
        } else {
            AgoraChannelCore.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE)
            AgoraChannelCore.setRecordingSignalVolume(0)
        }
        // This runs at once, not after the permission result, and takes the seat state from the
        // event.
        updateButtonStyle(
            event.isInSeat, AgoraChannelCore.isMicOpen()
                    && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
    }
//    关闭底部扩展界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun oncloseExtensionArea(event: CloseBottomExtensionAreaEvent) {
        // Lets other components fold the panels by posting CloseBottomExtensionAreaEvent.
        closeExtensionArea()
    }
//    查询房间信息，改变按钮
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomInfoEvent(event: Event.QueryRoomInfoResultEvent) {
        // Room info can change who the owner is, which the hidden flag in updateButtonStyle
        // depends on.
        updateButtonStyle(
            VoiceRoomCore.isMyInSeat(),
            AgoraChannelCore.isMicOpen() && AgoraChannelCore.getRecordingSignalVolume() > 0,
            AgoraChannelCore.isMuteAllAudio()
        )
    }

//    显示发送文本对话框
    private fun showSendTextDialog() {
        // Three guards run in order: decoration edit mode, public chat locked by the owner, then
        // the user's own chat ban time. Each one shows a toast and returns.
        if (VoiceRoomCore.isInMicDecorationEditMode()) {
            CommonToast.show("装扮麦位时，此功能不可用")
            return
        }
        if (VoiceRoomCore.isChatLock()) {
            CommonToast.show("房主关闭了公屏，无法发言")
            return
        }
        // A positive ban time is multiplied by 1000 before formatting, so a value of 90 is passed
        // as 90000.
        if (VoiceRoomCore.getChatLockTime() > 0) {
            CommonToast.show(
                "您被禁言，倒计时：" + TimeUtils.getFormatTimeString(
                    VoiceRoomCore.getChatLockTime() * 1000L,
                    "min分:sec秒"
                )
            )
            return
        }

        // Any open panel is folded before the keyboard opens.
        closeExtensionArea()
        // The dialog is built only once; later calls just show the same instance again.
        if (sendTextDialog == null) {
            sendTextDialog =
                Dialog(context!!, R.style.Dialog_Simple_Number_Input)
            sendTextDialog!!.setCancelable(true)
            sendTextDialog!!.setCanceledOnTouchOutside(true)
            val window = sendTextDialog!!.window!!

            window.setContentView(R.layout.layout_voice_room_text_input)

            context?.let {
                val configuration = it.resources?.configuration
                // In landscape orientation the dialog window is made full screen.
                if (configuration != null && Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText talk to the soft keyboard.
            // The input mode asks for the keyboard to be shown and the window resized around it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            editText = window.findViewById(R.id.et_voice_room_text) as EditText?
            editText?.let { it.requestFocus() }
            val sentBtn: TextView = window.findViewById(R.id.button_voice_room_text_sent)

            val hide: View = window.findViewById(R.id.v_hide)
            // A tap on the v_hide view closes both the dialog and the keyboard.
            hide.setOnClickListener {
                hideDialogAndIme()
            }

            editText?.let {
                // The IME done action sends the text. Returning false leaves the default editor
                // action handling in place.
                it.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sendTextToGroup(editText!!)
                    }
                    return@setOnEditorActionListener false
                }
            }

            sentBtn.setOnClickListener {
                sendTextToGroup(editText!!)
            }

            // Back press and outside taps cancel the dialog, and this also hides the keyboard and
            // posts keyboard false, just like the v_hide view.
            sendTextDialog!!.setOnCancelListener {
                hideDialogAndIme()

            }
        }

        // The dialog is shown and announced only when it is not already visible, so one opening
        // never posts VoiceRoomKeyboardEvent(true) twice.
        if (!sendTextDialog!!.isShowing) {
            sendTextDialog?.show()
            EventBus.getDefault().post(VoiceRoomKeyboardEvent(true))
        }
    }
//    隐藏对话框和输入法
    private fun hideDialogAndIme() {
        // Hides the keyboard before dismissing, then posts false so listeners can undo any
        // keyboard layout.
        InputUtil.softInputHideWithEText(activity, editText)
        sendTextDialog?.dismiss()
        EventBus.getDefault().post(VoiceRoomKeyboardEvent(false))
    }
//     发送文本给组
    private fun sendTextToGroup(editText: EditText) {
        // Checks run in order: empty content, length over 20 by StringUtil, then the keyword
        // filter. Each failure shows a toast and keeps the typed text.
        val content = editText.editableText.toString()
        if (FP.empty(content)) {
            CommonToast.show("发送内容为空")
            return
        }
        if (StringUtil.stringLength(content) > 20) {
            CommonToast.show("最多输入20个字")
            return
        }
        // The filter returns a pair: first tells whether sending is allowed, and second is the
        // message shown when it is not.
        val keyWordSeekResult =
            SimpleKWSeekerProcessor.newInstance().canSendText(content)
        if (!keyWordSeekResult.first) {
            CommonToast.show(keyWordSeekResult.second)
            return
        }
        val chatInfo = ChannelNormalChatInfo()
        chatInfo.content = content

        // The nickname color is #FFAF30 when gold name info exists and #BAB8C8 otherwise.
        chatInfo.nickNameColor = if(UserInfoManager.getInstance().getUserChatGoldNameInfo() != null){
            "#FFAF30"
        } else {
            "#BAB8C8"
        }

        // The medal list holds the one medal link when medal info exists; otherwise it goes out
        // empty.
        val iconList = ArrayList<String>()
        if (UserInfoManager.getInstance().getUserChatMedalInfo() != null) {
            iconList.add(UserInfoManager.getInstance().getUserChatMedalInfo()!!.link)
        }

        chatInfo.medalIconList = iconList
        // The whole chat info object is serialized to JSON and becomes the text message content.
        val textMessage = TextMessage.obtain(JSON.toJSONString(chatInfo))
        // Sender info is attached only when a user is logged in. Without one nothing is sent, the
        // text is kept and a re-login toast appears.
        UserInfoManager.getInstance().getUser()?.let {
            val userInfo = UserInfo(
                it.getUid().toString(),
                it.getNick(),
                Uri.parse(it.getAvatar())
            )
            textMessage.setUserInfo(userInfo)
            // The message is addressed to the chatroom conversation whose id is the current room
            // id.
            val message = Message.obtain(
                VoiceRoomCore.getCurrentRoomId(),
                Conversation.ConversationType.CHATROOM,
                textMessage
            )
            RongIM.getInstance()
                .sendMessage(message, null, null, VoiceRoomBottomFragmentSendTextToGroupClosure(message))
            // The input is cleared and the dialog closed right after sendMessage is called,
            // without waiting for its callback.
            editText.setText("")
            hideDialogAndIme()
        } ?: CommonToast.show("登录状态异常，无法发言，请重新登录")
    }
//    设置音量
    private fun setRecordingSignalVolume() {
        // Does nothing when the channel is invalid or the mic is closed, and shows no toast,
        // unlike closeOrOpenRoomAudio.
        if (!AgoraChannelCore.isAgoraChannelValidate()) {
            return
        }
        if (AgoraChannelCore.isMicOpen()) {
            // A volume of 0 means muted. From 0 it goes to 300 and unmutes; from any other value
            // it goes back to 0 and mutes. The buttons are not redrawn here.
            if (AgoraChannelCore.getRecordingSignalVolume() == 0) {
                AgoraChannelCore.setRecordingSignalVolume(300)
                AgoraChannelCore.setUserMuteVoice(false)
            } else {
                AgoraChannelCore.setRecordingSignalVolume(0)
                AgoraChannelCore.setUserMuteVoice(true)
            }
        }
    }

//    关闭或者打开房间声音
    private fun closeOrOpenRoomAudio() {
        // Flips the mute state of all remote audio. The icon is redrawn only through
        // onAudioMuteStatusChangeEvent, not here.
        if (!AgoraChannelCore.isAgoraChannelValidate()) {
            CommonToast.show("不在频道内，设置房间声音失败")
            return
        }
        if (AgoraChannelCore.isMuteAllAudio()) {
            AgoraChannelCore.muteAllRemoteAudioStreams(false)

        } else {
            AgoraChannelCore.muteAllRemoteAudioStreams(true)
        }
    }

    companion object {
        const val TAG = "VoiceRoomBottomFragment"

        @JvmStatic
        fun instance(): VoiceRoomBottomFragment {
            // Returns a new fragment with no arguments; all of its state is read from the cores at
            // run time.
            return VoiceRoomBottomFragment()
        }
    }
}
