/*
 * Runs the full-screen overlay of a voice room: it plays SVGA effects for mount entrances and
 * gifts, forwards broadcast events to the sync banner, shows a carousel of room activities, and
 * shows or hides the background-music panel. onViewCreated builds the two effect players and the
 * adapter, sets up the carousel and its toggle, and then asks RoomService for the room's activity
 * list. Main-thread EventBus handlers then react to music, gift, mount and bottom-area events.
 * They use the views and fields that onViewCreated has set up.
 */
package com.talrevo.mm.voiceroom

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.bigkoo.convenientbanner.ConvenientBanner
import com.talrevo.mm.R
import com.talrevo.mm.core.agora.event.StopAudioMixingEvent
import com.talrevo.mm.core.room.BgMusicCore
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.event.UserEnterWithMountEvent
import com.talrevo.mm.core.room.event.VoiceRoomAllChannelGiftBroEvent
import com.talrevo.mm.core.room.event.VoiceRoomGiftBroadcastEvent
import com.talrevo.mm.core.room.event.VoiceRoomGiftStreamLightEvent
import com.talrevo.mm.fragment.UmengBaseFragment
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.SvgaPlayerUtil
import com.talrevo.mm.voiceroom.bean.RoomActInfoBean
import com.talrevo.mm.voiceroom.bgmusiccomponent.BgMusicPlayControlPanel
import com.talrevo.mm.voiceroom.event.BottomExtensionAreaShowStateChangeEvent
import com.talrevo.mm.voiceroom.syncbanner.VoiceRoomSyncBannerView
import com.talrevo.mm.voiceroom.widget.RoomActAdapter
import com.talrevo.mm.voiceroom.widget.RoomActHolder
import com.opensource.svgaplayer.SVGAImageView
import com.orhanobut.logger.Logger
import java.io.IOException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomFullScreenControlFragment : UmengBaseFragment() {

    /**
     * Set in onViewCreated. The mount and gift handlers call into these players, so they rely on
     * the view having been created first.
     */
    private lateinit var userEnterMountEffect: SvgaPlayerUtil
    private lateinit var specialGiftEffect: SvgaPlayerUtil
    /**
     * Receives acts only through updateAct in initRoomAct's success path. Its count later decides
     * whether the activity group may reappear.
     */
    private lateinit var roomActAdapter: RoomActAdapter


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    = inflater.inflate(R.layout.fragment_voice_room_full_screen_control, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        specialGiftEffect = SvgaPlayerUtil(requireView().findViewById<SVGAImageView>(R.id.special_gift_effect), context, 1)//礼物特效
        userEnterMountEffect = SvgaPlayerUtil(requireView().findViewById<SVGAImageView>(R.id.user_enter_mount_effect), context, 2)//用户入场坐骑特效
        roomActAdapter = RoomActAdapter()

        // The carousel turns pages every 10000 ms with a 1400 ms scroll animation. Its two
        // indicator drawables are listed unselected first, then selected.
        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.setScrollDuration(1400)
        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.startTurning(10000)
        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.setPointViewVisible(true)?.setPageIndicator(intArrayOf(R.drawable.point_unselect, R.drawable.point_select))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)

        requireView().findViewById<ImageView>(R.id.iv_room_act_component_control)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles the carousel. When it is visible, the button switches to the expand icon
                // and the carousel goes GONE. Otherwise the hide icon is shown and the carousel
                // becomes visible again.
                if (requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.visibility == View.VISIBLE) {
                    requireView().findViewById<ImageView>(R.id.iv_room_act_component_control).setImageResource(R.drawable.icon_room_act_component_expand)
                    requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_room_act_component_control).setImageResource(R.drawable.icon_room_act_component_hide)
                    requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.visibility = View.VISIBLE
                }
            }
        })

        initRoomAct()

        // Posted on the view and delayed 200 ms after view creation rather than called at once.
        view.postDelayed({ VoiceRoomCore.playSelfEnterNoticeIfNeed() }, 200)
    }

    private fun initRoomAct() {
        // Asynchronous request for the current room's activities. On failure the error is only
        // logged, and the activity group keeps whatever visibility it already has.
        RoomService.roomActList(VoiceRoomCore.getCurrentRoomId(), object : RestRequestCallback {
            override fun onFailure(t: IOException?) {
                Logger.e("get roomActList onFailure", t)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                Logger.json(jsonObject?.toJSONString())
                jsonObject?.let {
                    // Only a body whose code is 200 is parsed. The acts are read from data.ads,
                    // and each element is mapped to a RoomActInfoBean in order.
                    if (it.getIntValue("code") == 200) {
                        val optJSONArray = it.getJSONObject("data").getJSONArray("ads")
                        val actList = ArrayList<RoomActInfoBean>()
                        for (index in 0 until optJSONArray.size) {
                            actList.add(optJSONArray.getObject(index, RoomActInfoBean::class.java))
                        }
                        // The view check guards against a response that arrives after the view is
                        // gone. An empty ads array leaves the group hidden. For example, three ads
                        // make a three-item list: the group is shown, the adapter is updated and
                        // the carousel gets three pages.
                        if (!FP.empty(actList) && this@VoiceRoomFullScreenControlFragment.view != null) {
                            requireView().findViewById<ConstraintLayout>(R.id.cl_room_act_component)?.visibility = View.VISIBLE
                            roomActAdapter.updateAct(actList)
                            requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.setPages({ RoomActHolder() }, actList)
                            requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.notifyDataSetChanged()
                        }
                    }
                }
            }

        })

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the panel matches the current background-music state after the
        // fragment comes back to the front.
        showOrUpdateMusicControl()
    }


    private fun showOrUpdateMusicControl() {
        // A non-null current track shows or refreshes the panel with that track. A null one hides
        // it.
        if (BgMusicCore.getCurrentPlayingMusicInfo() != null) {
            requireView().findViewById<BgMusicPlayControlPanel>(R.id.bg_music_play_control)?.showOrUpdateMusicInfo(BgMusicCore.getCurrentPlayingMusicInfo())
        } else {
            requireView().findViewById<BgMusicPlayControlPanel>(R.id.bg_music_play_control)?.hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopAudioMixingEvent(event: StopAudioMixingEvent) {
        // Hides the panel whatever track was showing.
        requireView().findViewById<BgMusicPlayControlPanel>(R.id.bg_music_play_control)?.hide()
    }





    companion object {
        private const val TAG = "VoiceRoomFullScreenControlFragment"

        @JvmStatic
        fun instance() = VoiceRoomFullScreenControlFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBottomExtensionAreaShowStateChange(event: BottomExtensionAreaShowStateChangeEvent) {
        // Showing the bottom extension area always hides the activity group. Hiding the area
        // brings the group back only if activities were loaded, so an empty room stays without it.
        if (event.isShow) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_room_act_component)?.visibility = View.GONE
        } else {
            if (roomActAdapter.count > 0) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_room_act_component)?.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEnterWithMountEvent(event: UserEnterWithMountEvent) {
        // An empty mount link skips both the entrance animation and the banner notice.
        if (!FP.empty(event.mount.link)) {
            // The mount link is played as an SVGA animation by URL on the mount-effect player.
            userEnterMountEffect.addSvgaAnimationByUrl(event.mount.link, null, 1)
            requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onUserEnterMount(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAllChannelGiftBro(event: VoiceRoomAllChannelGiftBroEvent) {
        Logger.i("onAllChannelGiftBro")
        // Only logs the event and hands it to the sync banner; no effect is played here.
        requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onAllChannelGiftBro(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomGiftStreamLightBro(event: VoiceRoomGiftStreamLightEvent) {
        Logger.i("onRoomGiftStreamLightBro")
        requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onRoomGiftStreamLightBro(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNormalGiftBro(event: VoiceRoomGiftBroadcastEvent) {
        // Unlike the mount handler, this plays only the gift animation and sends nothing to the
        // sync banner. An empty URL does nothing.
        if (!FP.empty(event.animationResUrl)) {
            specialGiftEffect.addSvgaAnimationByUrl(event.animationResUrl, null, 1)
        }
    }


}
