/*
 * Drives a user profile screen: it loads profile detail, sends follow, blacklist, friend, avatar
 * and photo-delete requests, and uploads picked photos. It reports each outcome with a toast and
 * with calls back into the NewProfileActivity held in view. Most actions follow one path: format a
 * request path with the target id, send it through the inherited request helper, and on errorCode
 * 200 call requestUserInfo so the screen shows the server's new relation state. EventBus
 * registration in onCreate and unregistration in onDestroy bound when the two event handlers can
 * fire. Photo selection and camera capture go through a PhotoUtils built in onCreate, and their
 * results return through onActivityResult.
 */
package com.talrevo.mm.presenter

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.activity.EditRequestActivity
import com.talrevo.mm.activity.NewProfileActivity
import com.talrevo.mm.activity.ReportActivity
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.room.UserDetail
import com.talrevo.mm.component.AlbumSettingMenuDialog
import com.talrevo.mm.component.BottomMenuDialog
import com.talrevo.mm.component.MoreSettingMenuDialog
import com.talrevo.mm.core.room.event.AcceptEvent
import com.talrevo.mm.core.room.event.AddFriendCommitEvent
import com.talrevo.mm.fragment.room.BaseRequestPresenter
import com.talrevo.mm.gift.BasicGiftPageDialog
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.PhotoUtils
import com.luck.picture.lib.PictureSelector
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException

/**
 * Log tag shared by every Log.i call in this presenter.
 */
private const val TAG = "ProfilePresenter"

/*
 * Private request path templates for profile actions. Each %d takes a numeric user id and %s takes
 * a remark text, filled by format-style substitution.
 */
private const val PARAM = "user/userDetailInfo?targetUid=%d&withAlbum=true"

/**
 * Unlike the others, this path has no placeholder and ends with "?", so its query parameters must
 * be appended after it.
 */
private const val SAVE_ACTION = "user/userEdit?"

/**
 * Two placeholders in this order: the remark string first, then the target uid. onAddFriendCommit
 * URI-encodes the remark before substitution, so spaces or & in it stay inside the remark value.
 */
private const val ADD_FRIEND_ACTION = "friend/addFriendApply?remark=%s&toUid=%d"

/**
 * Follow and unfollow share the same toUid placeholder, and follow picks between them by its add
 * flag.
 */
private const val FOLLOW_ACTION = "follow/follow?toUid=%d"

private const val UNFOLLOW_ACTION = "follow/unfollow?toUid=%d"

/**
 * Used only when friend is called with add false, because adding a friend goes through
 * EditRequestActivity instead.
 */
private const val DEL_FRIEND_ACTION = "friend/deleteFriend?toUid=%d"

/**
 * Adding to and removing from the blacklist both key the target by blockId, and blackLi picks one
 * by its add flag.
 */
private const val ADD_BLACK_ACTION = "user/addToBlacklist?blockId=%d"

private const val DEL_BLACK_ACTION = "user/removeFromBlacklist?blockId=%d"

/**
 * Implements PhotoUtils.OnPhotoResultListener so PhotoUtils can be built with this presenter, but
 * the single-result callbacks only log or do nothing. UserDetail is the type that onParse and
 * createEmptyData produce.
 */
class ProfilePresenter(context: Context, view: NewProfileActivity)
    : BaseRequestPresenter<UserDetail>(context), PhotoUtils.OnPhotoResultListener {
    /**
     * Last profile accepted by requestUserInfo. It stays null until a response arrives with
     * errorCode 200 and a non-null user, and the gift action does nothing while it is null.
     */
    private var mUserDetail: UserDetail? = null
    /**
     * Created in onCreate, so the photo calls made through ?. before then are skipped.
     */
    private var photoUtils : PhotoUtils? = null
    /**
     * Kept so that a later showPhotoDialog call or takePhoto can dismiss the menu that is already
     * showing.
     */
    private var dialog: BottomMenuDialog? = null
    /**
     * Request code passed with the CAMERA permission request in takePhoto.
     */
    val REQUEST_CODE_ASK_PERMISSIONS = 101
    /**
     * Every UI callback goes through this reference. The paths that use view!! need it to be
     * non-null.
     */
    var view: NewProfileActivity? = view
    private var moreSettingDialog: MoreSettingMenuDialog? = null
    private var albumSettingDialog: AlbumSettingMenuDialog? = null
    /**
     * Reset to zero each time showPhotoDialog runs, then set to its max when the album item is
     * tapped.
     */
    var selectLimitCount = 0

    override fun onCreate() {
        super.onCreate()
        // The two @Subscribe handlers below receive AcceptEvent and AddFriendCommitEvent only
        // after this registration.
        EventBus.getDefault().register(this)
        photoUtils = PhotoUtils(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery once the screen is gone, pairing with the register call in
        // onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Formats PARAM with the uid. For example, uid 42 gives
     * user/userDetailInfo?targetUid=42&withAlbum=true, which is sent with requestFromServer. The
     * result is stored and pushed to the view only when errorCode is 200 and user is non-null. Any
     * other response is only logged.
     */
    fun requestUserInfo(uid: Long) {
        Log.i(TAG, "requestUserInfo $uid")
        var request = String.format(PARAM, uid)
        requestFromServer(request
            , { t: UserDetail ->
                val user = t.user
                Log.i(TAG, "requestUserInfo rsp " + t.errorCode + " id=" + user?.userNum)
                if(t.errorCode == 200 && t.user != null) {
                    mUserDetail = t
                    view?.updateUserInfo(t)
                }
            })
    }

    /**
     * Sends FOLLOW_ACTION when add is true and UNFOLLOW_ACTION otherwise. On errorCode 200 it
     * reloads the profile so the follow state shown is the server's, then toasts the server's
     * desc, using a local success text when desc is an empty string. Any other code, and the
     * failure callback, show the same busy message.
     */
    fun follow(uid: Long, add: Boolean) {
        Log.i(TAG, "follow $add")
        if(add) {
            val request = String.format(FOLLOW_ACTION,  uid)
            request(request, { t ->
                Log.i(TAG, "add follow rsp " + t.toJSONString())
                if(t.getIntValue("errorCode") == 200) {
                    var desc: String? = t.getString("desc")
                    requestUserInfo(uid)
                    if(desc != null && desc.isEmpty()) desc = "关注成功"
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                }
            }, {
                t -> Log.i(TAG, "add follow rsp fail " + t)
                Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            })
        } else {
            val request = String.format(UNFOLLOW_ACTION,  uid)
            request(request, { t ->
                Log.i(TAG, "del follow rsp " + t.toJSONString())
                if(t.getIntValue("errorCode") == 200) {
                    var desc: String? = t.getString("desc")
                    requestUserInfo(uid)
                    if(desc != null && desc!!.isEmpty()) desc = "取消关注成功"
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                }
            }, {
                    t -> Log.i(TAG, "del follow rsp fail " + t)
                Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * Same shape as follow, keyed by blockId. Success ignores desc and toasts a fixed text, and
     * the profile reload is how the view picks up the new isBlack value that onParse copies in.
     */
    fun blackLi(uid: Long, add: Boolean) {
        Log.i(TAG, "blackLi $add")
        if(add) {
            val request = String.format(ADD_BLACK_ACTION,  uid)
            request(request, { t ->
                Log.i(TAG, "add blackLi rsp " + t.toJSONString())
                if(t.getIntValue("errorCode") == 200) {
                    requestUserInfo(uid)
                    Toast.makeText(context, "拉黑成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                }
            }, {
                    t -> Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                Log.i(TAG, "add blackLi rsp fail " + t)
            })
        } else {
            val request = String.format(DEL_BLACK_ACTION,  uid)
            request(request, { t ->
                Log.i(TAG, "add blackLi rsp " + t.toJSONString())
                if(t.getIntValue("errorCode") == 200) {
                    requestUserInfo(uid)
                    Toast.makeText(context, "移除黑名单成功！", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                }
            }, {
                    t -> Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                Log.i(TAG, "add blackLi rsp fail " + t)
            })
        }
    }

    /**
     * Delivered on the main thread. It reloads the profile of the uid the screen currently shows,
     * so an accepted request appears without any user action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAccept(event: AcceptEvent) {
        if(view != null) {
            requestUserInfo(view!!.uid)
        }
    }

    /**
     * Sends the friend application built from the event's remark and targetUid. Both callbacks
     * only toast and log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFriendCommit(event: AddFriendCommitEvent) {
        val request = String.format(ADD_FRIEND_ACTION,  Uri.encode(event.remark), event.targetUid)
        request(request, { t ->
            Log.i(TAG, "add friend rsp " + t.toJSONString())
            val errorCode = t.getIntValue("errorCode")
            // 10000 counts as success alongside 200, and both show the desc toast. Unlike the
            // other actions, no profile reload happens here.
            if (errorCode == 200 || 10000 == errorCode) {
                var desc: String? = t.getString("desc")
                if (desc != null && desc.isEmpty()) desc = "申请成功"
                Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            }
        }, {
                t -> Log.i(TAG, "add friend rsp fail " + t)
            Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * With add true, it only opens EditRequestActivity and passes the uid through that activity's
     * static targetUid, because the Intent carries no extra; the request itself goes out later
     * from onAddFriendCommit. With add false, it sends DEL_FRIEND_ACTION directly.
     */
    fun friend(uid: Long, add: Boolean) {
        Log.i(TAG, "friend $add")
        if(add) {
            // Assigned before startActivity so the value is in place when the new screen reads it.
            EditRequestActivity.targetUid = uid
            val intent = Intent(context, EditRequestActivity::class.java)
            context.startActivity(intent)
        } else {
            val request = String.format(DEL_FRIEND_ACTION,  uid)
            request(request, { t ->
                Log.i(TAG, "del friend rsp " + t.toJSONString())
                if(t.getIntValue("errorCode") == 200) {
                    var desc: String? = t.getString("desc")
                    requestUserInfo(uid)
                    if(desc != null && desc.isEmpty()) desc = "已删除好友"
                    // After a successful delete, the private RongIM conversation keyed by the uid
                    // string is removed and then set to do-not-disturb. Neither call runs when
                    // errorCode is not 200.
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                    //移除融云会话
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, uid.toString())
                    //会话设为免打扰
                    RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, uid.toString(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, null)
                } else {
                    Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
                }
            }, {
                    t -> Log.i(TAG, "del friend rsp fail " + t)
                Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * params is appended raw after SAVE_ACTION's trailing ?, so the caller must pass an already
     * encoded query such as a=1&b=2. Any success callback, whatever its errorCode, refreshes the
     * cached user through UserInfoManager and reports true. Only the failure callback reports
     * false, with its message.
     */
    fun saveUserInfo(params: String) {
        Log.i(TAG, "saveUserInfo  param: $params");
        request(SAVE_ACTION+params, {
            t -> Log.i(TAG, "saveUserInfo  result: ${t.toJSONString()}")
            UserInfoManager.getInstance().queryUserInfo(view!!.uid, false)
            view?.onSaveComplate(true, "")
        }, {
            t -> view?.onSaveComplate(false, t)
        })
    }

    /**
     * errorCode sits outside data, so it is copied onto the parsed object separately, together
     * with data.isBlack. requestUserInfo relies on that copied errorCode being 200.
     */
    override fun onParse(responseBody: JSONObject): UserDetail {
        val userInfo = responseBody.getJSONObject("data").toJavaObject(UserDetail::class.java)
        userInfo.errorCode = responseBody.getIntValue("errorCode")
        userInfo.isBlack = responseBody.getJSONObject("data").getBoolean("isBlack")
        return userInfo
    }

    override fun onPhotoResult(uri: Uri?) {
        // 该方法不处理
    }

    /**
     * Returns a UserDetail with default field values, as the BaseRequestPresenter contract
     * requires.
     */
    override fun createEmptyData(): UserDetail {
        return UserDetail()
    }

    override fun onPhotoCancel() {
        Log.i(TAG, "onPhotoCancel");
    }

    /**
     * Routes results by request code. Codes 2 and 3 go to PhotoUtils with 500 as its last
     * argument, and code 50000 is handled here as a multi-picture selection that is uploaded item
     * by item.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2, 3 -> {
                photoUtils?.onActivityResult(view, requestCode, resultCode, data, 500)
            }
            50000 -> {
                // 图片选择结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Loading is shown before any upload starts, and it is hidden either in
                // doOnComplete or in the error callback.
                view?.showLoadingProcess()
                // Counts the items delivered to onNext and is read in doOnComplete to choose the
                // toast. Because of observeOn, both the increment and the read run on the main
                // thread.
                var uploadedCount = 0
                // Uploads each selected path in turn on an io thread. A null from uploadPhoto
                // skips that item without ending the stream, so three picks with one rejected give
                // two uploadSuccess calls and a success toast. A thrown exception instead ends the
                // stream in the error callback, and later picks are not tried.
                Observable.create(ObservableOnSubscribe<UploadInfo> {
                    emitter: ObservableEmitter<UploadInfo> ->
                    for(i in selectList) {
                        val uri = Uri.parse(i.path)
                        val info = uploadPhoto(uri)
                        if (info != null) {
                            emitter.onNext(info)
                        }
                    }
                    emitter.onComplete()
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            view?.hideLoadingProcess()
                            // The failure toast needs both zero successes and a non-empty
                            // selection. An empty selection reaches the success toast.
                            if (uploadedCount == 0 && selectList.isNotEmpty()) {
                                Toast.makeText(view, "上传失败，稍候再试！", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(view, "上传成功！", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .subscribe({ t ->
                            uploadedCount++
                            view?.uploadSuccess(t.uri, t.url, t.picId)
                        }, { e ->
                            Log.i(TAG, "upload photo fail " + e)
                            view?.hideLoadingProcess()
                            Toast.makeText(view, "上传失败，稍候再试！", Toast.LENGTH_SHORT).show()
                        })
            }
        }
    }

    //个人(好友列表)更多设置点击
    fun showMoreSettingDialog() {
        //创建对话框
        if (moreSettingDialog != null && moreSettingDialog !!.isShowing) {
            moreSettingDialog !!.dismiss()
        }
        // A new dialog is built on every call, with isFriend and isBlackLi read from the view at
        // this moment.
        moreSettingDialog = MoreSettingMenuDialog(view, view?.isFriend == true, view?.isBlackLi == true)
        moreSettingDialog !!.setItemClickListener(object : MoreSettingMenuDialog.ItemClickListener {
            override fun onGiftClick() {
                run {
                    // Needs the cached profile, so before requestUserInfo succeeds a gift tap does
                    // nothing.
                    if (view != null && mUserDetail != null)
                    //赠送礼物
                        BasicGiftPageDialog.show(
                            view!!, view!!.supportFragmentManager, mUserDetail!!.user!!.uid,
                            mUserDetail!!.user, null
                        )
                }
            }

            override fun onReportClick() {
                ReportActivity.reportUser(view, view!!.uid)
            }

            override fun onBlacklistClick() {
                // Blacklisted users are removed from the list and everyone else is added. The add
                // branch still dereferences view with !!.
                if (view != null && view!!.isBlackLi) {
                    blackLi(view!!.uid, false)
                } else {
                    //拉进黑名单
                    blackLi(view!!.uid, true)
                }
            }

            override fun onFriendClick() {
                kotlin.run {
                    if (view != null && view!!.isFriend) {
                        //解除好友
                        friend(view!!.uid, false)
                    } else {
                        //添加好友
                        friend(view!!.uid, true)
                    }
                }
            }
        })
        moreSettingDialog!!.show()
    }

    //相册照片设置点击
    fun showAlbumSettingDialog(picId: Int) {
        //创建对话框
        if (albumSettingDialog != null && albumSettingDialog!!.isShowing) {
            albumSettingDialog!!.dismiss()
        }
        albumSettingDialog = AlbumSettingMenuDialog(view)
        // The confirm item sets the picture as avatar and the middle item deletes it. Both capture
        // the picId from this call.
        albumSettingDialog!!.setConfirmListener(View.OnClickListener { v -> setAsAvatar(picId) })
        albumSettingDialog!!.setMiddleListener(View.OnClickListener { v -> delectPic(picId) })
        albumSettingDialog!!.show()
    }

    /**
     * On success it refreshes the cached user through UserInfoManager instead of reloading the
     * profile with requestUserInfo.
     */
    private fun setAsAvatar(picId: Int) {
        Log.i(TAG, "setAsAvatar $picId")
        val request = String.format("user/uploadAvatar?picId=%d", picId)
        request(request, { t ->
            Log.i(TAG, "setAsAvatar rsp " + t.toJSONString())
            if (t.getIntValue("errorCode") == 200) {
                Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show()
                UserInfoManager.getInstance().queryUserInfo(view!!.uid, false)
            } else {
                Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            }
        }, {
            t -> Log.i(TAG, "setAsAvatar rsp fail " + t)
            Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
        })
    }

    //删除照片
    private fun delectPic(picId: Int) {
        // On success the view drops picId from its album directly, and the profile is not
        // reloaded.
        val request = String.format("/user/deletePicture?picId=%d", picId)
        request(request, { t ->
            Log.i(TAG, "del pic rsp " + t.toJSONString())
            if (t.getIntValue("errorCode") == 200) {
                var desc: String? = t.getString("desc")
                if (desc != null && desc.isEmpty()) desc = "删除成功"
                view?.delePic(picId)
                Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
            }
        }, {
            t -> Log.i(TAG, "del pic rsp fail " + t)
        Toast.makeText(context, "服务器繁忙，稍候再试！", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * The album item dismisses the menu, records max in selectLimitCount and opens multi-select
     * through PhotoUtils, whose result comes back as code 50000. The middle item goes to
     * takePhoto.
     */
    fun showPhotoDialog(max: Int) {
        selectLimitCount  = 0;
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog = BottomMenuDialog(view)
        dialog!!.setConfirmListener(View.OnClickListener { v ->
            kotlin.run {
                if (dialog != null && dialog!!.isShowing()) {
                    dialog!!.dismiss()
                }
                selectLimitCount = max;
                photoUtils?.selectMultiPicture(view, max)
            }
        })
        dialog!!.setMiddleListener(View.OnClickListener { v -> takePhoto() })
        dialog!!.show()
    }

    /**
     * On API 23 and above without CAMERA granted, it requests the permission again only when
     * shouldShowRequestPermissionRationale is true. Otherwise it offers to open this app's
     * settings page. Either way it returns without taking a picture, so the user must tap again
     * once permission is granted.
     */
    private fun takePhoto() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
        //检查相机权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT >= 23 &&
                view?.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (view?.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) === true) {
                view?.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_ASK_PERMISSIONS)
            } else {
                AlertDialog.Builder(context)
                        .setMessage("您需要在设置里打开相机权限。")
                        .setPositiveButton("确认") { _, _ -> view?.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))) }
                        .setNegativeButton("取消", null)
                        .create()
                        .show()
            }
            return
        }
        photoUtils?.takePicture(view);
    }

    /**
     * Runs on the io thread inside the Observable in onActivityResult. Sends the file through
     * UserService.uploadPicture and reads code, not errorCode, from the response. Only code 200
     * yields an UploadInfo built from data.url and data.picId; a null uri, an empty path or any
     * other code gives null.
     */
    @Throws(IOException::class)
    private fun uploadPhoto(uri : Uri?) : UploadInfo?{
        uri ?: return null
        if(TextUtils.isEmpty(uri.getPath())) {
            return null
        }
        var info : UploadInfo? = null
        val res = UserService.uploadPicture(uri);
        val jsonString = res.body()?.string()
        val userInfo = JSON.parseObject(jsonString)
        Log.i(TAG, "onSuccess: " + userInfo.toJSONString())
        val errorCode = userInfo.getIntValue("code")
        if (errorCode == 200){
            //获取成功
            val url = userInfo.getJSONObject("data").getString("url")
            val picId = userInfo.getJSONObject("data").getInteger("picId")
            info = UploadInfo(uri, url, picId)
        } else {
            val desc = userInfo.getString("desc")
        }
        return info;
    }
}
