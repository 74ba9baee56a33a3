/*
 * Builds the action menu for the current voice room by calling addFuncItem with a label, a colour
 * and a click listener for each entry. Two pairs of entries are chosen once, when initFuncItem
 * runs, from VoiceRoomCore.getCacheRoomInfo(), so they match the cache at that moment. Each
 * listener navigates, opens another dialog, or calls RoomService and reports the outcome with
 * CommonToast. Every listener ends by calling dismissAllowingStateLoss, and the static show method
 * in the companion is the way to open the dialog.
 */
package com.talrevo.mm.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.InputType
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.core.room.VoiceRoomCore
import com.talrevo.mm.core.room.bean.VoiceRoomInfo
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.Base64Utils
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.RSAUtils
import com.talrevo.mm.util.ViewUtils
import com.talrevo.mm.widgt.CommonInputDialog
import com.orhanobut.logger.Logger
import java.io.IOException
import java.security.interfaces.RSAPublicKey

/**
 * Its entries are defined in initFuncItem, which overrides BasicControlDialog; show in the
 * companion opens it.
 */
class RoomOwFuncDialog : BasicControlDialog() {
    /**
     * The branch on the cached room info decides which lock entry and which chat entry appear.
     * Both caches are read here, so a later change takes effect only when the dialog is built
     * again.
     */
    override fun initFuncItem() {
        addFuncItem("退出房间", "#C800FF",
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The room is left before the activity is finished, so leaving does not
                        // depend on the activity still being alive.
                        VoiceRoomCore.leaveRoom(null, 0)
                        // getActivity() returns null once the fragment is detached. The check
                        // skips finish() in that case, but the dialog is still dismissed.
                        if (getActivity() != null) {
                            getActivity()!!.finish()
                        }
                        dismissAllowingStateLoss()
                    }
                })
        addFuncItem("修改房间信息", "#333333",
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        ActivityUtil.gotoEditRoomInfoPage(getActivity())
                        dismissAllowingStateLoss()
                    }
                })
        // A null cache fails this test, so the lock entry is shown when no room info is cached.
        val cacheRoomInfo: VoiceRoomInfo? = VoiceRoomCore.getCacheRoomInfo()
        if (cacheRoomInfo != null && cacheRoomInfo.hasPassword()) {
            addFuncItem("房间解锁", "#333333",
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // An empty string is passed as the password here, while the lock path
                            // sends an encrypted and encoded value.
                            RoomService.setRoomPassword(VoiceRoomCore.getCurrentRoomId(), "", object : RestRequestCallback {
                                override fun onFailure(e: IOException?) {
                                    Logger.e(e, "setRoomPassword onFailure")
                                    CommonToast.show("房间解锁失败,请稍后重试")
                                }

                                override fun onSuccess(responseBody: JSONObject?) {
                                    // A response counts as success only when the body is non-null
                                    // and its code is 200. Any other code, or a null body, falls
                                    // through to the desc toast.
                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                        CommonToast.show("房间解锁成功")
                                        // Reloading the room info lets the next build of this
                                        // dialog see the new password state and offer the other
                                        // entry.
                                        VoiceRoomCore.queryRoomInfoAsync(null)
                                    } else {
                                        // With a null body, null is handed to CommonToast.show.
                                        CommonToast.show(if (responseBody != null) responseBody.getString("desc") else null)
                                    }
                                }
                            })
                            // The dialog is dismissed right after the request is sent, without
                            // waiting for the result. The callback never touches the dialog, so it
                            // can run after dismissal.
                            dismissAllowingStateLoss()
                        }
                    })
        } else {
            addFuncItem("房间加锁", "#333333",
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The input is limited to numbers through InputType.TYPE_CLASS_NUMBER.
                            // The password is checked and sent from onConfirm, not from this click
                            // handler.
                            CommonInputDialog.show(getActivity()!!, getActivity()!!.getSupportFragmentManager(),
                                    "请设置房间密码",
                                    "在此输入密码", "取消", "确定",
                                    InputType.TYPE_CLASS_NUMBER,
                                    object : CommonInputDialog.OnConfirmOrCancelListener {
                                        // Returns false when the text is rejected and true once
                                        // the request has been started. For example, "123456"
                                        // passes, while an 11-digit entry such as "12345678901" is
                                        // rejected by the length check.
                                        override fun onConfirm(text: String): Boolean {
                                            Logger.d("房间加锁 onConfirm")
                                            if (FP.empty(text)) {
                                                CommonToast.show("密码不能为空")
                                                return false
                                            }
                                            // The length test is strictly greater than 10, so a
                                            // 10-digit password is accepted.
                                            if (FP.length(text) > 10) {
                                                CommonToast.show("密码最多10位")
                                                return false
                                            }
                                            // The password is RSA-encrypted and Base64-encoded before it is sent
                                            if (RSAUtils.publicKey == null) {
                                                // The key is set up lazily, only the first time it
                                                // is missing, and then reused from
                                                // RSAUtils.publicKey.
                                                RSAUtils.initPublicKey()
                                            }
                                            val publicKey: RSAPublicKey? = RSAUtils.publicKey
                                            // Kotlin's toByteArray() without a charset encodes the
                                            // text as UTF-8.
                                            val bytes: ByteArray = text.toByteArray()
                                            val encryptedBytes: ByteArray? = RSAUtils.encrypt(publicKey, bytes)
                                            val encodedStr: String = Base64Utils.encodeToString(encryptedBytes, 0)
                                            // Only the Base64 text of the encrypted bytes is sent,
                                            // never the plain password.
                                            RoomService.setRoomPassword(VoiceRoomCore.getCurrentRoomId(), encodedStr, object : RestRequestCallback {
                                                override fun onFailure(e: IOException?) {
                                                    Logger.e(e, "setRoomPassword onFailure")
                                                    CommonToast.show("房间加锁失败,请稍后重试")
                                                }

                                                override fun onSuccess(responseBody: JSONObject?) {
                                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                                        CommonToast.show("房间加锁成功")
                                                        // This mirrors the unlock path, so the next build
                                                        // offers the unlock entry.
                                                        VoiceRoomCore.queryRoomInfoAsync(null)
                                                    } else {
                                                        CommonToast.show(if (responseBody != null) responseBody.getString("desc") else null)
                                                    }
                                                }
                                            })
                                            // True is returned as soon as the request is queued,
                                            // before the server answers.
                                            return true
                                        }

                                        override fun onCancel() {
                                            Logger.d("房间加锁 onCancel")
                                        }
                                    })
                            // This runs right after CommonInputDialog.show returns, so this menu
                            // closes while the password prompt remains open as its own dialog.
                            dismissAllowingStateLoss()
                        }
                    })
        }

        // This entry opens AddManagerModeSelectDialog only while an activity is attached, and the
        // menu is dismissed either way.
        addFuncItem("设置管理员", "#333333",
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (getActivity() != null) {
                            AddManagerModeSelectDialog.show(
                                    getActivity()!!,
                                    getActivity()!!.getSupportFragmentManager())
                        }
                        dismissAllowingStateLoss()
                    }
                })
        val cacheRoomInfo1: VoiceRoomInfo? = VoiceRoomCore.getCacheRoomInfo()
        // With a cached chatStatus of exactly 2, the entry calls lockRoomChat with false. Any
        // other status, or a null cache, gives the entry that calls it with true.
        if (cacheRoomInfo1 != null && cacheRoomInfo1.chatStatus == 2) {
            addFuncItem("开启公屏", "#333333",
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            RoomService.lockRoomChat(VoiceRoomCore.getCurrentRoomId(), false, object : RestRequestCallback {
                                override fun onFailure(e: IOException?) {
                                    Logger.e("openRoomChat onFailure", e)
                                    CommonToast.show("服务器异常，开启公屏失败")
                                }

                                override fun onSuccess(responseBody: JSONObject?) {
                                    // The raw response is logged before it is checked; with a null
                                    // body the call receives null.
                                    Logger.json(responseBody?.toJSONString())
                                    // The same success rule as the password requests applies: a
                                    // non-null body with code 200.
                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                        CommonToast.show("开启公屏成功")
                                    } else {
                                        CommonToast.show(if (responseBody != null) responseBody.getString("desc") else null)
                                    }
                                }
                            })
                            dismissAllowingStateLoss()
                        }
                    })
        } else {
            addFuncItem("关闭公屏", "#333333",
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Here true is passed to lockRoomChat; the failure and desc handling
                            // otherwise match the branch above.
                            RoomService.lockRoomChat(VoiceRoomCore.getCurrentRoomId(), true, object : RestRequestCallback {
                                override fun onFailure(e: IOException?) {
                                    Logger.e("openRoomChat onFailure", e)
                                    CommonToast.show("服务器异常，关闭公屏失败")
                                }

                                override fun onSuccess(responseBody: JSONObject?) {
                                    Logger.json(responseBody?.toJSONString())
                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                        CommonToast.show("关闭公屏成功")
                                    } else {
                                        CommonToast.show(if (responseBody != null) responseBody.getString("desc") else null)
                                    }
                                }
                            })
                            dismissAllowingStateLoss()
                        }
                    })
        }
        // This entry only closes the menu and sends no request.
        addFuncItem("取消", "#999999",
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dismissAllowingStateLoss()
                    }
                })
    }

    companion object {
        /**
         * The same constant is passed as the tag to ViewUtils.showPopupComponent in show.
         */
        const val TAG: String = "RoomOwFuncDialog"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager) {
            // A new empty Bundle is passed each time, so the dialog gets no arguments and reads
            // all its state from VoiceRoomCore.
            ViewUtils.showPopupComponent(activity, manager, Bundle(), RoomOwFuncDialog::class.java, TAG)
        }
    }
}
