/*
 * Shows queued voice-room banners for three event kinds: a current-room gift stream light, an
 * all-channel gift broadcast and a user entering with a mount. Each public on-method wraps its
 * event in a BannerItem, appends it to the inherited bannerItemQueue and sends message 274 to
 * handlerPoll. showGiftBanner then gets one item, shows only the matching layout group and fills
 * it. The gift kinds first load a background bitmap asynchronously and fill the text only in the
 * load callback, then call playAnimation. Items that are null or do not match are skipped through
 * showNextBanner, which clears isRunning and sends 274 again.
 */
package com.talrevo.mm.voiceroom.syncbanner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talrevo.mm.R
import com.talrevo.mm.core.room.event.UserEnterWithMountEvent
import com.talrevo.mm.core.room.event.VoiceRoomAllChannelGiftBroEvent
import com.talrevo.mm.core.room.event.VoiceRoomGiftStreamLightEvent
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.voiceroom.widget.BannerItem
import com.talrevo.mm.voiceroom.widget.BaseSyncBannerView
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.MagicTextView

class VoiceRoomSyncBannerView : BaseSyncBannerView {

    /**
     * Only enqueues and signals; rendering happens later in showGiftBanner, so this can be called
     * repeatedly and each event waits its turn in the queue.
     */
    fun onUserEnterMount(event: UserEnterWithMountEvent) {
        bannerItemQueue.add(BannerItem.createUserEnterMountBanner(event))
        handlerPoll.sendEmptyMessage(274)
    }

    fun onAllChannelGiftBro(event: VoiceRoomAllChannelGiftBroEvent) {
        bannerItemQueue.add(BannerItem.createAllChannelGiftBanner(event))
        handlerPoll.sendEmptyMessage(274)
    }

    fun onRoomGiftStreamLightBro(event: VoiceRoomGiftStreamLightEvent) {
        bannerItemQueue.add(BannerItem.createCurChannelGiftBanner(event))
        handlerPoll.sendEmptyMessage(274)
    }

    /**
     * Both shorter constructors delegate down to the three-argument one, so the layout is inflated
     * exactly once whichever constructor creates the view.
     */
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)  {
        // Attaches the inflated layout to this view, which is why the findViewById calls below can
        // look up the banner groups by id on this view.
        LayoutInflater.from(context).inflate(R.layout.layout_all_channel_gift_banner, this, true)
    }

    /**
     * 横幅展示
     */
    override fun showGiftBanner(bannerItem: BannerItem?) {
        // A null item is not shown; the queue is advanced instead so polling continues.
        if (bannerItem == null) {
            showNextBanner()
            return
        }
        when {
            // The branch needs both the showType code and the matching bannerExtra class, so the
            // cast inside each branch cannot fail; an item whose type code and payload disagree
            // falls to else.
            bannerItem.showType == 1
                    && bannerItem.bannerExtra is VoiceRoomGiftStreamLightEvent -> {
                findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.GONE
                // Text and animation wait for the callback, so the banner stays hidden until the
                // background either loads or fails.
                ImageUtil.loadBitmapAsync(context, (bannerItem.bannerExtra as VoiceRoomGiftStreamLightEvent).bannerBgResUrl!!, object : ImageUtil.LoadBitmapListener {
                    override fun onResourceReady(url: String?, bitmap: Bitmap?) {
                        findViewById<ImageView>(R.id.iv_all_channel_gift_banner_bg)?.setImageBitmap(bitmap)
                        updateCurBannerViewAndPlayAnimation()
                    }

                    // On a load error a bundled default background is used and the banner still
                    // plays, so a bad URL does not stall the queue.
                    override fun onResourceException(url: String?, err: String?) {
                        findViewById<ImageView>(R.id.iv_all_channel_gift_banner_bg)?.setImageResource(R.drawable.default_gift_banner_bg)
                        updateCurBannerViewAndPlayAnimation()
                    }
                })
            }
            bannerItem.showType == 0
                    && bannerItem.bannerExtra is VoiceRoomAllChannelGiftBroEvent -> {
                findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.GONE
                ImageUtil.loadBitmapAsync(context, (bannerItem.bannerExtra as VoiceRoomAllChannelGiftBroEvent).bannerBgResUrl!!, object : ImageUtil.LoadBitmapListener {
                    override fun onResourceReady(url: String?, bitmap: Bitmap?) {
                        findViewById<ImageView>(R.id.iv_gift_banner_all_room_bg)?.setImageBitmap(bitmap)
                        updateAllBannerViewAndPlayAnimation()
                    }

                    override fun onResourceException(url: String?, err: String?) {
                        findViewById<ImageView>(R.id.iv_gift_banner_all_room_bg)?.setImageResource(R.drawable.default_all_room_banner_bg)
                        updateAllBannerViewAndPlayAnimation()
                    }
                })
            }
            // Mount banners have no background image to load, so they fill and animate at once.
            bannerItem.showType == 2
                    && bannerItem.bannerExtra is UserEnterWithMountEvent -> {
                findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.VISIBLE
                updateUserEnterMountViewAndPlayAnimation()
            }
            else -> {
                // Unknown combinations are dropped and the next queued item is requested.
                showNextBanner()
            }
        }
    }

    /**
     * 更新坐骑入场横幅view 并播放动画
     */
    private fun updateUserEnterMountViewAndPlayAnimation() {
        // Reads the inherited currentPlayBanner rather than the item passed to showGiftBanner, and
        // casts its bannerExtra to the mount event, so it must hold a mount item when this runs.
        if (currentPlayBanner != null) {
            val event = (currentPlayBanner!!.bannerExtra as UserEnterWithMountEvent)
            val builder: SpannableStringBuilder = SpannableStringBuilder("${event.userNick}骑着 ${event.mount.name} 进入房间")
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FFD12F"))
            val mountName = event.mount.name
            // Example: nick "Ann", mount "Horse" gives "Ann骑着 Horse 进入房间"; indexOf finds "Horse"
            // at 6, so the span covers 6 to 11.
            val startIndex = builder.indexOf(mountName, 0, false)
            val endIndex = startIndex + event.mount.name.length
            builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tv_user_enter_mount_content)?.text = builder
            findViewById<TextView>(R.id.tv_user_enter_mount_content)?.isSelected = true //设置选中，否则无跑马灯效果
            // Mount banners use a fixed 3000 duration, while both gift banners take their duration
            // from the event's showTime.
            playAnimation(3000)
        }
    }

    /**
     * 更新全频道横幅view 并播放动画
     */
    private fun updateAllBannerViewAndPlayAnimation() {
        if (currentPlayBanner != null) {
            val event = (currentPlayBanner!!.bannerExtra as VoiceRoomAllChannelGiftBroEvent)
            val builder: SpannableStringBuilder = SpannableStringBuilder("${event.nickFrom} 送 ${event.nickTo} “${event.gift}礼物x${event.num}” 快去围观，见证他们的美好时刻！")
            val colorSpan = ForegroundColorSpan(Color.parseColor("#C800FF"))
            // The first span starts right after the sender nick. With nickFrom "Bob", indices 3 to
            // 5 cover " 送", the space and the verb.
            val startIndex = event.nickFrom.length
            val endIndex = startIndex + 2
            builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // Rebuilt with the same template as the text above, so indexOf matches the quoted gift
            // segment exactly and the second span colours it.
            val giftStr = "“${event.gift}礼物x${event.num}”"
            val giftStartIndex = builder.indexOf(giftStr, 0, false)
            val giftEndIndex = giftStartIndex + giftStr.length
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#C800FF")), giftStartIndex, giftEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_gift_banner_all_room_content)?.text = builder
            findViewById<TextView>(R.id.tv_gift_banner_all_room_content)?.isSelected = true //设置选中，否则无跑马灯效果
            playAnimation(event.showTime.toLong())
        }
    }

    /**
     * 更新当前房间礼物横幅view 并播放动画
     */
    @SuppressLint("SetTextI18n")
    private fun updateCurBannerViewAndPlayAnimation() {
        if (currentPlayBanner != null) {
            val event = (currentPlayBanner!!.bannerExtra as VoiceRoomGiftStreamLightEvent)
            // Avatars fall back to the default avatar resource; the gift icon call below passes -1
            // instead of a placeholder.
            ImageUtil.loadImage(context, event.fromUserAvatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_from_user_logo))
            findViewById<TextView>(R.id.tv_from_user_nick)?.text = event.nickFrom
            ImageUtil.loadImage(context, event.toUserAvatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_to_user_logo))
            findViewById<TextView>(R.id.tv_to_user_nick)?.text = event.nickTo
            ImageUtil.loadImage(context, event.icon, -1, findViewById<ImageView>(R.id.iv_gift_icon))
            // Uses string concatenation rather than a resource, which is what the SetTextI18n
            // suppression on this method covers.
            findViewById<MagicTextView>(R.id.tv_gift_count)?.text = "X${event.num}"
            playAnimation(event.showTime.toLong())
        }
    }

    /**
     * Clears isRunning before sending 274 again, so the poll handler is signalled for the next
     * item after a skipped or null one.
     */
    private fun showNextBanner() {
        isRunning = false
        handlerPoll.sendEmptyMessage(274)
    }

}
