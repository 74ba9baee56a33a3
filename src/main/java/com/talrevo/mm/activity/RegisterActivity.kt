/*
 * Collects a new user's avatar, gender, birthday and nickname on a registration screen, then sends
 * them through a chain of asynchronous server calls. register checks the fields, compresses the
 * chosen image with Luban and passes the result to uploadPhoto. A successful upload hands its
 * picture id to updateUserAvatar, which then calls batchUpdateInfo with the other profile fields.
 * The listeners fill selectUri, nick, gender, birthday and birthDate before register runs, and one
 * progress dialog covers the whole chain until a step ends it. Only after the last call succeeds
 * are the cached user and RongIM updated and HomeActivity opened.
 */
package com.talrevo.mm.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.User
import com.talrevo.mm.component.BottomMenuDialog
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PhotoUtils
import com.talrevo.mm.widgt.CircleImageView
import com.talrevo.mm.widgt.CustomEditText
import com.orhanobut.logger.Logger
import com.yanzhenjie.permission.AndPermission

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class RegisterActivity : UmengBaseActivity() {

    /**
     * Rebuilt on every avatar tap; any copy still showing is dismissed first so two menus never
     * stack.
     */
    private var dialog: BottomMenuDialog? = null
    /**
     * Set only by onSelectedPhotoResult; register refuses to start while it is null, and it is the
     * source image for compression.
     */
    private var selectUri: Uri? = null
    private var nick: String? = null
    /**
     * Defaults to male, which matches the male tab being preselected in initView; the tab
     * listeners are the only other writers.
     */
    private var gender = User.USER_SEX_MALE
    /**
     * Formatted "yyyy-MM-dd" text sent to the server; register's emptiness check on it is what
     * keeps the later birthday!! from throwing.
     */
    private var birthday: String? = null
    /**
     * Same day as birthday, kept as a Date so its epoch milliseconds can be stored on the cached
     * user.
     */
    private var birthDate: Date? = null

    /**
     * 图片选择工具类
     */
    private var avatarUploader: PhotoUtils? = null
    /**
     * Shown once in register and dismissed by whichever upload step fails, or by batchUpdateInfo
     * when its call returns.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
    }

    /**
     * Results with codes 2, 3 and 4 are forwarded to PhotoUtils, which reports the picture through
     * the listener built in initView; other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // request codes used by PhotoUtils for camera, gallery and crop results
            2, 3, 4 -> avatarUploader?.onActivityResult(this, requestCode, resultCode, data, 150)
            else -> {
            }
        }
    }


    private fun initView() {
        val backBtn = findViewById<ImageView>(R.id.iv_button_back)
        backBtn?.setOnClickListener { finish() }

        // A finished photo goes to onSelectedPhotoResult, which stores the uri and previews it; a
        // cancel leaves the previous choice in place.
        avatarUploader = PhotoUtils(object : PhotoUtils.OnPhotoResultListener {
            override fun onPhotoResult(uri: Uri?) {
                onSelectedPhotoResult(uri)
            }

            override fun onPhotoCancel() {
            }
        })
        val logoBtn = findViewById<CircleImageView>(R.id.iv_user_logo)
        logoBtn?.setOnClickListener { showPhotoDialog() }

        val maleBtn = findViewById<TextView>(R.id.tv_user_sex_male)
        // Preselecting male keeps the tabs consistent with the default value of gender.
        maleBtn?.isSelected = true
        val femaleBtn = findViewById<TextView>(R.id.tv_user_sex_female)
        femaleBtn?.isSelected = false
        // Each tab selects itself, deselects the other and records the matching sex constant, so
        // exactly one tab is selected at any time.
        maleBtn?.setOnClickListener {
            findViewById<TextView>(R.id.tv_user_sex_male)?.isSelected = true
            findViewById<TextView>(R.id.tv_user_sex_female)?.isSelected = false
            gender = User.USER_SEX_MALE
        }
        femaleBtn?.setOnClickListener {
            findViewById<TextView>(R.id.tv_user_sex_male)?.isSelected = false
            findViewById<TextView>(R.id.tv_user_sex_female)?.isSelected = true
            gender = User.USER_SEX_FEMALE
        }
        val birthDayBtn = findViewById<CustomEditText>(R.id.et_user_birthday)
        birthDayBtn?.setOnClickListener {
            selectBirthDay()
        }
        val registerBtn = findViewById<TextView>(R.id.tv_register_button)
        registerBtn?.setOnClickListener {
            register()
        }

    }

    /**
     * Opens the bottom menu whose confirm action picks from the gallery and whose middle action
     * starts the camera.
     */
    private fun showPhotoDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog = BottomMenuDialog(this)

        //设置相册选择照片
        dialog!!.setConfirmListener {
            avatarUploader?.selectPicture(this)
        }
        //设置相机拍照
        dialog!!.setMiddleListener {
            takePhoto()
        }
        dialog!!.show()

    }

    /**
     * The camera opens only once the runtime CAMERA permission is granted; a denial does nothing
     * and leaves the current avatar unchanged.
     */
    private fun takePhoto() {
        AndPermission.with(this).runtime().permission("android.permission.CAMERA")
                .onGranted {
                    avatarUploader?.takePicture(this)
                }
                .onDenied {

                }
                .start()
    }

    /**
     * Checks avatar, then birthday, then nickname, and stops at the first missing one with a
     * toast, so no dialog is shown and no request is sent until all three are present.
     */
    private fun register() {
        if (selectUri == null) {
            CommonToast.show("头像不能为空")
            return
        }

        if (FP.empty(birthday)) {
            CommonToast.show("生日不能为空")
            return
        }

        val nickField = findViewById<CustomEditText>(R.id.et_user_nick)
        nick = nickField?.editableText?.toString()
        if (FP.empty(nick)) {
            CommonToast.show("昵称不能为空")
            return
        }

        // Modal dialog that stays up across all three network calls.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true)

        // ignoreBy(300) tells Luban to leave images under that size in KB uncompressed; either way
        // onSuccess or onError continues the upload.
        Luban.with(baseContext).ignoreBy(300).load(selectUri).setCompressListener(
                object : OnCompressListener {
                    override fun onStart() {
                    }

                    // The compressed copy is uploaded in place of the original picture.
                    override fun onSuccess(file: File?) {
                        Logger.i("Compress success : " + file!!.path)
                        val uri = Uri.fromFile(file)
                        uploadPhoto(uri)
                    }

                    // If compression fails, the uncompressed original is uploaded instead, so
                    // registration can still go ahead.
                    override fun onError(e: Throwable?) {
                        Logger.i("Compress error : " + e!!.message)
                        uploadPhoto(selectUri)
                    }

                }
        ).launch()
    }


    /**
     * First network step; on failure or a non-200 code it dismisses the dialog and shows a toast,
     * ending the chain.
     */
    private fun uploadPhoto(uri: Uri?) {
        UserService.uploadPicture(uri, object : RestRequestCallback {

            override fun onFailure(e: IOException) {
                progressDialog?.dismiss()
                Toast.makeText(this@RegisterActivity, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(responseBody: JSONObject) {
                // Only code 200 counts as success; any other code shows the server's desc text.
                if (responseBody.getIntValue("code") == 200) {
                    val url = responseBody.getJSONObject("data").getString("url")
                    val picId = responseBody.getJSONObject("data").getInteger("picId")
                    // Passes the new picture's id to the server and keeps its url for the cached
                    // user.
                    updateUserAvatar(picId.toInt(), url)
                } else {
                    progressDialog?.dismiss()
                    Toast.makeText(this@RegisterActivity, responseBody.getString("desc"), Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Second step: links the uploaded picture to the account by its id, then continues to
     * batchUpdateInfo only on code 200.
     */
    private fun updateUserAvatar(picId: Int, url: String) {

        UserService.uploadAvatar(picId, object : RestRequestCallback {

            override fun onFailure(e: IOException?) {
                progressDialog?.dismiss()
                Toast.makeText(this@RegisterActivity, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    // The cached user's avatar takes the server url before the profile update
                    // runs, so it stays set even if that later call fails.
                    UserInfoManager.getInstance().user?.avatar = url
                    // 批量更新信息
                    batchUpdateInfo()
                } else {
                    progressDialog?.dismiss()
                    Toast.makeText(this@RegisterActivity, responseBody?.getString("desc"), Toast.LENGTH_SHORT).show()
                }
            }

        })

    }


    /**
     * Last step: sends nick, birthday and sex in one request; the checks in register guarantee
     * nick and birthday are set here.
     */
    private fun batchUpdateInfo() {
        val params = HashMap<String, String>()
        params["nick"] = nick!!
        params["birthday"] = birthday!!
        params["sex"] = gender.toString()

        UserService.batchUpdateUserInfo(params, object : RestRequestCallback {

            override fun onFailure(e: IOException?) {
                progressDialog?.dismiss()
                CommonToast.show("服务器繁忙，请稍后再试")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // The dialog is closed before the code is checked, so success and failure both end
                // the wait.
                progressDialog?.dismiss()
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    // RongIM's cached user info is refreshed with the login id, the nickname and
                    // the locally chosen picture uri.
                    RongIM.getInstance().refreshUserInfoCache(
                            UserInfo(UserInfoManager.getInstance().loginUserId.toString(), nick, selectUri)
                    )
                    UserInfoManager.getInstance().user?.nick = nick
                    UserInfoManager.getInstance().user?.sex = gender
                    // A missing birthDate is stored as 0; the date picker sets it together with
                    // birthday.
                    UserInfoManager.getInstance().user?.birthday = birthDate?.time ?: 0L
                    val intent = Intent(this@RegisterActivity, HomeActivity::class.java)
                    intent.putExtra("page", 0)
                    startActivity(intent)
                    finish()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }

        })
    }

    /**
     * Shows a date picker that starts at today; confirming sets birthDate, birthday and the text
     * in the birthday field.
     */
    @SuppressLint("SimpleDateFormat")
    private fun selectBirthDay() {

        val df = SimpleDateFormat("yyyy-MM-dd")
        val view = layoutInflater.inflate(R.layout.dialog_date_picker, null);
        val dp = view.findViewById<View>(R.id.date_picker) as DatePicker
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        // Calendar months start at 0, the same as DatePicker, so the values carry over unchanged;
        // today 2024-03-05 is passed as 2024, 2, 5.
        dp.updateDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        AlertDialog.Builder(this)
                .setView(view)
                .setTitle("编辑生日")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(getString(R.string.confirm)) { _: DialogInterface?, _: Int ->
                    val calendars = Calendar.getInstance()
                    // Only year, month and day are copied; the hours come from the current time,
                    // so birthDate keeps today's time of day.
                    calendars[Calendar.YEAR] = dp.year
                    calendars[Calendar.MONTH] = dp.month
                    calendars[Calendar.DAY_OF_MONTH] = dp.dayOfMonth
                    birthDate = calendars.time
                    birthday = df.format(calendars.time)
                    findViewById<CustomEditText>(R.id.et_user_birthday).setText(birthday)
                }
                .show()
    }

    /**
     * Stores the uri for register and previews it in the round avatar view, falling back to the
     * add-logo drawable.
     */
    private fun onSelectedPhotoResult(uri: Uri?) {
        selectUri = uri
        ImageUtil.loadImage(this, uri, R.drawable.icon_register_add_logo, findViewById<CircleImageView>(R.id.iv_user_logo))
    }


}
