/*
 * Shows a bottom sheet of four share targets for a voice room and sends a web link to the chosen
 * platform through the Umeng share SDK. show() puts a caller-given origin string into the
 * arguments, onCreate reads it into from, and getShareLink adds it to the shared URL's query. Each
 * target's click runs a share method that first checks that the target app is installed. If it is
 * missing, the method shows a toast and stops; otherwise it builds a ShareAction with fixed text
 * and the link. The dialog is dismissed right after the share starts, so result toasts come from
 * the Umeng callbacks rather than from the dialog.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import com.talrevo.mm.R
import com.talrevo.mm.app.AppURLProvider
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.PixelUtil
import com.talrevo.mm.util.ResolutionUtils
import com.talrevo.mm.util.ViewUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/*
 *  描述：语音房 分享弹窗
 */
class RoomShareDialog : DialogFragment() {
    /**
     * Returns the fragment's view and throws if it is null, so it is only called from
     * onViewCreated, after the view exists.
     */
    private fun requireView(): View = view!!
    /**
     * Origin tag added to the share URL; it stays "default" when the arguments carry no
     * KEY_SHARE_FROM value.
     */
    private var from = "default"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Read in onCreate so the value is set before any click can reach getShareLink.
        from = arguments?.getString(KEY_SHARE_FROM) ?: "default"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setDimAmount(0.6f)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setWindowAnimations(R.style.DialogAnimation)
        window?.setBackgroundDrawableResource(R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)

        if (window != null) {
            // Full screen width and 125 dp high, converted to pixels and pinned to the bottom by
            // the gravity set above.
            window.setLayout(ResolutionUtils.getScreenWidth(activity),
                PixelUtil.dp2Px(activity, 125F))
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_room_share_dialog, container, false)
    }

    /**
     * in case for initializing children views
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llShareToQQ = requireView().findViewById<LinearLayout>(R.id.ll_share_to_qq)
        llShareToQQ?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The share starts while the fragment is still attached. Each share method passes
                // activity to the Umeng calls, and activity is null once the fragment is detached.
                shareToQQ()
                this@RoomShareDialog.dismissAllowingStateLoss()
            }
        })
        val llShareToWechat = requireView().findViewById<LinearLayout>(R.id.ll_share_to_wechat)
        llShareToWechat?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareToWechat()
                this@RoomShareDialog.dismissAllowingStateLoss()
            }
        })
        val llShareToWechatFriends =
            requireView().findViewById<LinearLayout>(R.id.ll_share_to_wechat_monments)
        llShareToWechatFriends?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareToWechatMonments()
                this@RoomShareDialog.dismissAllowingStateLoss()
            }
        })
        val llShareToQQZone = requireView().findViewById<LinearLayout>(R.id.ll_share_to_qqzone)
        llShareToQQZone?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareToQQZone()
                this@RoomShareDialog.dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Checks for and shares to QZONE, and prompts the user to install QQ when it is missing.
     */
    private fun shareToQQZone() {
        val isInstall =
            UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QZONE)
        // When the app is missing, no share is attempted; only the toast is shown.
        if (!isInstall) {
            CommonToast.show("请先安装QQ")
            return
        }
        // The callback logs each stage under TAG. It shows a toast on result, error and cancel,
        // while onStart only logs.
        ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
            .withText("游戏开黑，一起来冲鸭！")
            .withMedia(getShareLink()).setCallback(object : UMShareListener {
                override fun onResult(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToQQZone onResult")
                    CommonToast.show("分享成功")
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    Log.e(TAG, "shareToQQZone onError", throwable)
                    CommonToast.show("分享失败")
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToQQZone onCancel")
                    CommonToast.show("分享取消")
                }

                override fun onStart(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToQQZone onStart")
                }
            }).share()
    }

    /**
     * Uses WEIXIN_CIRCLE for both the install check and the share.
     */
    private fun shareToWechatMonments() {
        val isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)
        if (!isInstall) {
            CommonToast.show("请先安装微信")
            return
        }
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            .withText("游戏开黑，一起来冲鸭！")
            .withMedia(getShareLink()).setCallback(object : UMShareListener {
                override fun onResult(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToWechatMonments onResult")
                    CommonToast.show("分享成功")
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    Log.e(TAG, "shareToWechatMonments onError", throwable)
                    CommonToast.show("分享失败")
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToWechatMonments onCancel")
                    CommonToast.show("分享取消")
                }

                override fun onStart(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToWechatMonments onStart")
                }
            }).share()
    }

    /**
     * Shares to WEIXIN with the same text, link and callback shape as the other targets; only the
     * log labels differ.
     */
    private fun shareToWechat() {
        val isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)
        if (!isInstall) {
            CommonToast.show("请先安装微信")
            return
        }
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
            .withText("游戏开黑，一起来冲鸭！")
            .withMedia(getShareLink()).setCallback(object : UMShareListener {
                override fun onResult(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToWechat onResult")
                    CommonToast.show("分享成功")
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    Log.e(TAG, "shareToWechat onError", throwable)
                    CommonToast.show("分享失败")
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToWechat onCancel")
                    CommonToast.show("分享取消")
                }

                override fun onStart(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToWechat onStart")
                }
            }).share()
    }

    /**
     * QQ target; it follows the same check-then-share flow with QQ for both the install check and
     * the platform.
     */
    private fun shareToQQ() {
        val isInstall = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)
        if (!isInstall) {
            CommonToast.show("请先安装QQ")
            return
        }
        ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
            .withText("游戏开黑，一起来冲鸭！")
            .withMedia(getShareLink()).setCallback(object : UMShareListener {
                override fun onResult(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToQQ onResult")
                    CommonToast.show("分享成功")
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    Log.e(TAG, "shareToQQ onError", throwable)
                    CommonToast.show("分享失败")
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToQQ onCancel")
                    CommonToast.show("分享取消")
                }

                override fun onStart(media: SHARE_MEDIA?) {
                    Log.i(TAG, "shareToQQ onStart")
                }
            }).share()
    }

    /**
     * Builds the URL by plain concatenation. For example, with userNum 10086 and from "room", it
     * gives sharePageUrl + "?userNum=10086&from=room".
     */
    private fun getShareLink(): UMWeb {
        // Read at share time, so the link carries whichever user is current when the button is
        // clicked.
        val userNum = UserInfoManager.getInstance().user?.userNum
        val url = AppURLProvider.sharePageUrl + "?userNum=" + userNum + "&from=" + from
        val link = UMWeb(url)
        // Title and description are set on the UMWeb media; they are separate from the text passed
        // to withText on the ShareAction.
        link.title = "游戏开黑，一起来冲鸭！"
        link.description = "快来邀请你的好友，开黑约玩就上冲鸭app！"
        return link
    }

    companion object {
        private const val TAG = "RoomShare"
        /**
         * Argument key written by show() and read in onCreate; both sides must use this constant.
         */
        private const val KEY_SHARE_FROM = "key_share_type"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, shareFrom: String) {
            // Only the origin goes into the arguments, and arguments are kept when the fragment is
            // re-created, so from survives that.
            val bundle = Bundle()
            bundle.putString(KEY_SHARE_FROM, shareFrom)
            // The returned instance is not used, because no listener is attached and results are
            // reported only through toasts.
            ViewUtils.showPopupComponent(
                activity,
                manager,
                bundle, RoomShareDialog::class.java, "BasicControlDialog")
        }
    }
}
