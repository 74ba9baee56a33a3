/*
 * Runs a real-name identity verification screen. On start it fetches the user's current
 * verification record and bound security mobile, then shows one of four panels (form, pending,
 * approved or rejected) according to the record's verifyStatus. Photos take this path: a bottom
 * menu choice, a runtime permission, PhotoUtils for picking or shooting, back through
 * onActivityResult into onPhotoResult, then Luban compression and an UploadService upload whose
 * returned URL is stored in the slot chosen by uploadImageType. Submitting needs all three image
 * URLs, a name, an 18-character ID number and an SMS code sent to the security mobile behind a
 * 60-second countdown button. Network replies count as successful only when their "code" field
 * equals 200.
 */
package com.talrevo.mm.activity

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.talrevo.mm.R
import com.talrevo.mm.bean.RealAuth
import com.talrevo.mm.component.BottomMenuDialog
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.RealAuthService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.RoomService
import com.talrevo.mm.remote.UploadService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.util.PhotoUtils
import com.talrevo.mm.util.StringUtil
import com.talrevo.mm.widgt.CustomEditText
import com.orhanobut.logger.Logger
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements OnPhotoResultListener so PhotoUtils can hand back the chosen image URI or report a
 * cancel.
 */
class NewIDCertificationActivity : UmengBaseActivity(), PhotoUtils.OnPhotoResultListener {

    companion object {
        private const val TAG = "IDCertification"
    }

    /**
     * Recreated on every showPhotoDialog call; an open one is dismissed first so only one menu is
     * ever showing.
     */
    private var takePhotoDialog: BottomMenuDialog? = null
    private lateinit var photoUtils: PhotoUtils
    /**
     * Which image slot the next upload fills: 0 front, 1 back, 2 handheld. It is set only after
     * permission is granted and read only when an upload finishes, so if another selection starts
     * before an earlier upload completes, that earlier result lands in the newer slot.
     */
    private var uploadImageType = 0
    /**
     * Server URLs of the uploaded images; an empty string means the slot has not been uploaded
     * yet, and submitAuth refuses to proceed.
     */
    private var idCardFront = ""
    private var idCardBack = ""
    private var idCardHand = ""
    /**
     * Null until the server returns a record, and null means the form panel is shown; submitAuth
     * also creates and fills it so the pending panel can show the entered name and ID number.
     */
    private var myCertificationInfo: RealAuth? = null
    /**
     * Stays empty when no security mobile is bound, which makes checkMobile reject every code
     * request.
     */
    private var userPhoneNum: String = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_id_certification)
        photoUtils = PhotoUtils(this)
        initView()

        // Both requests start here and update the UI from their own callbacks; neither waits for
        // or reads the other's result.
        queryCertificationState()
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody == null || responseBody.getIntValue("code") != 200) {
                    CommonToast.show("未绑定密保手机")
                    return
                }
                // Only a 200 reply reaches this point; the number is rendered masked, and the same
                // full value is later sent when requesting a verification code.
                userPhoneNum = responseBody.getJSONObject("data").getString("userMobile")
                updateSecMobile()
            }

            override fun onFailure(e: IOException) {
                Logger.e(e, "getMySecMobile error")
                CommonToast.show("查询密保手机信息失败")
            }
        })
    }

    /**
     * Holds the running countdown subscription so it can be cancelled by a new countdown, by its
     * own last tick, or on destroy.
     */
    private var disposable: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so its ticks no longer write to the button once the screen
        // is gone.
        clearCountDown()
    }

    private fun updateSecMobile() {
        if (!FP.empty(userPhoneNum)) {
            val length = userPhoneNum.length
            // Keeps the first three and last four characters; for example "12345678901" becomes
            // "123******8901". The span below then colours from the start of that masked part to
            // the end of the label.
            val hideMobileNum = userPhoneNum.substring(0, 3) + "******" +  userPhoneNum.substring(length - 4, length)
            val securityPhoneNum = "密保手机：$hideMobileNum"
            val tvSecurityPhoneNum = SpannableStringBuilder(securityPhoneNum)
            tvSecurityPhoneNum.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), securityPhoneNum.indexOf(hideMobileNum), securityPhoneNum.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView?>(R.id.tv_security_phone_num)?.text = tvSecurityPhoneNum
        }
    }

    private fun queryCertificationState() {
        RealAuthService.getAuthInfo(object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "queryCertificationState onSuccess=" + responseBody?.toJSONString())
                // A null body also takes this branch, because null != 200; past this check the
                // body is known to be non-null.
                if (responseBody?.getIntValue("code") != 200) {
                    CommonToast.show("查询实名认证信息失败")
                    return
                }

                // A parse error leaves the previous value in place (null on first load), so the
                // form panel is shown.
                try {
                    myCertificationInfo = responseBody.getJSONObject("data")?.getObject("realAuth", RealAuth::class.java)
                } catch (e: Exception) {
                    Log.e(TAG, "queryCertificationState onFailure", e)
                }
                updateCertificationState()
            }

            override fun onFailure(e: IOException?) {
                Log.e(TAG, "queryCertificationState onFailure", e)
                CommonToast.show("查询实名认证信息失败")
            }
        })
    }

    /**
     * Maps verifyStatus to a panel: -1 form, 0 pending, 1 approved, 2 rejected; any other value
     * leaves the panels as they were.
     */
    private fun updateCertificationState() {
        if (myCertificationInfo == null) {
            showNotCertificationState()
            return
        }
        myCertificationInfo?.let {
            when(it.verifyStatus) {
                -1 -> showNotCertificationState()
                0 -> showCertificationOngoingState()
                1 -> showCertificationSuccessView()
                2 -> showCertificationRejectView()
            }
        }
    }

    /**
     * Each show method hides the other three panels, so after any of them runs exactly one panel
     * is visible.
     */
    private fun showCertificationRejectView() {
        findViewById<ScrollView>(R.id.id_certification_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_success_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_ongoing_state_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_reject_state_area)?.visibility = View.VISIBLE
        findViewById<TextView?>(R.id.tv_id_certification_title)?.text = "实名认证"
        // Filled from the stored record; a null field leaves the text empty.
        findViewById<TextView?>(R.id.tv_reject_real_name)?.text = myCertificationInfo?.realName
        findViewById<TextView?>(R.id.tv_reject_id_num)?.text = myCertificationInfo?.idCard
    }

    private fun showCertificationSuccessView() {
        findViewById<ScrollView>(R.id.id_certification_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_success_area)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_ongoing_state_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_reject_state_area)?.visibility = View.GONE
        findViewById<TextView?>(R.id.tv_real_name)?.text = myCertificationInfo?.realName
        findViewById<TextView?>(R.id.tv_id_card_num)?.text = myCertificationInfo?.idCard
        findViewById<TextView?>(R.id.tv_id_certification_title)?.text = "实名认证"
    }

    private fun showCertificationOngoingState() {
        findViewById<ScrollView>(R.id.id_certification_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_success_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_ongoing_state_area)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_reject_state_area)?.visibility = View.GONE
        findViewById<TextView?>(R.id.tv_id_certification_title)?.text = "实名认证中…"
        findViewById<TextView?>(R.id.tv_ongoing_real_name)?.text = myCertificationInfo?.realName
        findViewById<TextView?>(R.id.tv_ongoing_id_num)?.text = myCertificationInfo?.idCard
    }

    /**
     * Only toggles visibility and the title; typed inputs and uploaded URLs are kept, so returning
     * here from the reject panel shows the form still holding what was entered earlier on this
     * screen.
     */
    private fun showNotCertificationState() {
        findViewById<ScrollView>(R.id.id_certification_area)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_success_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_ongoing_state_area)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_id_certification_reject_state_area)?.visibility = View.GONE
        findViewById<TextView?>(R.id.tv_id_certification_title)?.text = "实名认证"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only request codes 2, 3 and 4 are forwarded to PhotoUtils, together with a width of
            // 500; PhotoUtils then reports back through onPhotoResult or onPhotoCancel.
            2, 3, 4 -> {
                val width = 500
                photoUtils.onActivityResult(this@NewIDCertificationActivity,
                        requestCode, resultCode, data, width)
            }
        }
    }

    private fun initView() {
        findViewById<ImageView?>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }
        // Each image area passes its slot number, which travels through showPhotoDialog to the
        // permission callback and into uploadImageType.
        findViewById<LinearLayout?>(R.id.ll_id_card_font_area)?.setOnClickListener {
            showPhotoDialog(0)
        }
        findViewById<LinearLayout?>(R.id.ll_id_card_back_area)?.setOnClickListener {
            showPhotoDialog(1)
        }
        findViewById<LinearLayout?>(R.id.ll_id_card_hold_area)?.setOnClickListener {
            showPhotoDialog(2)
        }
        findViewById<TextView?>(R.id.tv_start_id_certification_button)?.setOnClickListener {
            submitAuth()
        }
        // Lets a rejected user reopen the form and submit again.
        findViewById<TextView?>(R.id.tv_recommit_certification_info)?.setOnClickListener {
            showNotCertificationState()
        }

        findViewById<TextView?>(R.id.tv_phone_verify_code_button)?.setOnClickListener {
            doGetCodeForWithdraw()
        }

    }

    /**
     * Validates the stored security mobile, then disables the button before the request so it
     * cannot be tapped twice while a send is in flight.
     */
    private fun doGetCodeForWithdraw() {
        if (!checkMobile(userPhoneNum)) {
            return
        }
        findViewById<TextView?>(R.id.tv_phone_verify_code_button)?.isEnabled = false
        Logger.i("doGetCodeForWithdraw phoneNum = $userPhoneNum")
        AuthService.sendNumberCode(userPhoneNum, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))
                // On a failure or a non-200 reply the button is re-enabled and relabelled; on
                // success it stays disabled until the countdown ends.
                findViewById<TextView?>(R.id.tv_phone_verify_code_button)?.isEnabled = true
                findViewById<TextView?>(R.id.tv_phone_verify_code_button)?.text = getString(R.string.get_code)
            }

            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())
                if (response.getIntValue("code") == 200) {
                    CommonToast.show("验证码发送成功")
                    startCountDown(findViewById(R.id.tv_phone_verify_code_button))
                } else {
                    CommonToast.show(getString(R.string.get_validcode_error))
                    findViewById<TextView?>(R.id.tv_phone_verify_code_button)?.isEnabled = true
                    findViewById<TextView?>(R.id.tv_phone_verify_code_button)?.text = getString(R.string.get_code)
                }
            }

        })
    }

    /**
     * Also runs from onDestroy and from the countdown's last tick, so it both stops the
     * subscription and restores the button's label and enabled state.
     */
    private fun clearCountDown() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        findViewById<TextView>(R.id.tv_phone_verify_code_button).text = getString(R.string.get_code)
        findViewById<TextView>(R.id.tv_phone_verify_code_button).isEnabled  = true
    }

    /**
     * Any earlier countdown is disposed first so two timers never write to the same button.
     */
    private fun startCountDown(tv: TextView) {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        // ticks once a second; shows the remaining seconds and resets the button at the end
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .take(61).subscribe { count ->
                    val remaining = 60 - count
                    // interval emits 0 after one second, then 1, 2, and so on, and take(61) passes
                    // counts 0 to 60. The label therefore shows 60 down to 1, and at count 60
                    // (remaining 0, about 61 seconds in) the button is reset.
                    if (remaining > 0) {
                        tv.text = remaining.toString()
                    } else {
                        clearCountDown()
                    }
                }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, not
     * exactly 11 characters, then not all digits as judged by StringUtil.isDigital.
     */
    private fun checkMobile(account: String): Boolean {
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
            return false
        }
        if (account.length != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
            return false
        }
        if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Validation order is front, back and handheld images, then name, then ID number (length
     * exactly 18, nothing more), then verification code. The first failure shows its toast and
     * returns without sending any request.
     */
    private fun submitAuth() {
        if (FP.empty(idCardFront)) {
            CommonToast.show("请上传身份证人像面照片")
            return
        }
        if (FP.empty(idCardBack)) {
            CommonToast.show("请上传身份证国徽面照片")
            return
        }
        if (FP.empty(idCardHand)) {
            CommonToast.show("请上传手持身份证人像面照片")
            return
        }
        val realName = findViewById<CustomEditText?>(R.id.et_my_name)?.editableText.toString()
        if (FP.empty(realName)) {
            CommonToast.show("请输入真实姓名")
            return
        }
        val idCard = findViewById<CustomEditText?>(R.id.et_my_id_num)?.editableText.toString()
        if (FP.empty(idCard)) {
            CommonToast.show("请输入身份证号")
            return
        }
        if (idCard.length != 18) {
            CommonToast.show("身份证号码输入有误")
            return
        }
        val verifyCode = findViewById<CustomEditText>(R.id.et_phone_verify_code).editableText.toString()
        if (FP.empty(verifyCode)) {
            CommonToast.show("请输入密保手机验证码")
            return
        }

        // The record is filled before the request so that, on success,
        // showCertificationOngoingState can display the new name and ID number; it is filled even
        // if the request later fails.
        if (myCertificationInfo == null) {
            myCertificationInfo = RealAuth()
        }
        myCertificationInfo?.idCardFront = idCardFront
        myCertificationInfo?.idCardBack = idCardBack
        myCertificationInfo?.idCardHand = idCardHand
        myCertificationInfo?.realName = realName
        myCertificationInfo?.idCard = idCard

        RealAuthService.submitAuth(realName, idCard, idCardFront, idCardBack, idCardHand, "", verifyCode,
        object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "submitAuth onFailure", e)
                CommonToast.show("提交实名认证信息失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "submitAuth onSuccess=" + responseBody?.toJSONString())
                if (responseBody?.getIntValue("code") != 200) {
                    CommonToast.show("提交实名认证信息失败")
                    return
                }
                CommonToast.show("提交实名认证信息成功")
                // The pending panel is shown straight away instead of querying the server again.
                showCertificationOngoingState()
            }
        })

    }

    /**
     * type is captured by both menu listeners: the confirm item picks from the gallery and the
     * middle item opens the camera.
     */
    private fun showPhotoDialog(type: Int) {
        if (takePhotoDialog?.isShowing == true) {
            takePhotoDialog?.dismiss()
        }
        takePhotoDialog = BottomMenuDialog(this)
        takePhotoDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 从相册中选取
                selectPicture(type)
            }
        })

        takePhotoDialog?.setMiddleListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                takePhoto(type)
            }
        })

        takePhotoDialog?.show()
    }

    private fun selectPicture(type: Int) {
        if (takePhotoDialog?.isShowing == true) {
            takePhotoDialog?.dismiss()
        }
        // Denial does nothing and leaves uploadImageType unchanged; on grant the type is recorded
        // before PhotoUtils starts, so the later upload lands in the chosen slot.
        AndPermission.with(this).runtime().permission("android.permission.READ_EXTERNAL_STORAGE")
                .onDenied { }
                .onGranted { uploadImageType = type
                    photoUtils.selectPicture(this@NewIDCertificationActivity)}
                .start()
    }

    private fun takePhoto(type: Int) {
        if (takePhotoDialog?.isShowing == true) {
            takePhotoDialog?.dismiss()
        }
        AndPermission.with(this).runtime().permission("android.permission.CAMERA")
                .onDenied { }
                .onGranted { uploadImageType = type
                    photoUtils.takePicture(this@NewIDCertificationActivity)}
                .start()
    }

    override fun onPhotoResult(uri: Uri?) {
        Log.i(TAG, "onPhotoResult uri=" + uri?.path)
        // Only a non-empty path goes on to compression; the progress dialog opened here is
        // dismissed by whichever upload callback fires.
        if (!FP.empty(uri?.path)) {
            var compressUri: Uri? = uri
            var isCompress = false
            val progress = ProgressDialog.show(this, "", "上传中", true)
            // Files under the ignoreBy(300) size threshold are left uncompressed by Luban.
            Luban.with(this).ignoreBy(300)
                    .load(uri).setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            Logger.i("Compress onStart")
                        }

                        override fun onSuccess(file: File?) {
                            // The isCompress flag ensures at most one compressed result is
                            // uploaded, even if onSuccess is called more than once.
                            if (!isCompress) {
                                isCompress = true
                                Logger.i("Compress success : " + file!!.path)
                                compressUri = Uri.fromFile(file)
                                uploadPhoto(compressUri!!, progress)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            Logger.i("Compress error : " + e!!.message)
                            // If compression fails, the original URI is uploaded instead, so the
                            // photo is not dropped just because compression failed.
                            uploadPhoto(uri, progress)
                        }
                    }).launch()

        }
    }

    private fun uploadPhoto(uri: Uri?, progressDialog: ProgressDialog) {
        UploadService.upload(uri, "image", object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "upload id card failure")
                progressDialog.dismiss()
                CommonToast.show("上传图片失败")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.i("upload id card success, result = %s", responseBody?.toJSONString())
                val code = responseBody?.getIntValue("code")
                progressDialog.dismiss()
                // code is null when the body is null; for that case or any non-200 code the
                // server's desc text is shown and nothing is stored.
                if (code == null || code != 200) {
                    CommonToast.show(responseBody?.getString("desc"))
                    return
                }
                val imageUrl = responseBody?.getJSONObject("data")?.getString("url")
                // An empty URL is ignored: the slot keeps its old value and no toast appears.
                if (!FP.empty(imageUrl)) {
                    CommonToast.show("上传图片成功")
                    onUploadImageResult(imageUrl!!, uri)
                }
            }
        })
    }

    /**
     * Cancelling only logs; uploadImageType keeps whatever value it was last given.
     */
    override fun onPhotoCancel() {
        Log.i(TAG, "onPhotoCancel")
    }

    /**
     * The local URI is loaded into the preview while the server URL is stored for submission; all
     * three slots use the same placeholder image.
     */
    private fun onUploadImageResult(imageUrl: String, uri: Uri?) {
        when(uploadImageType) {
            0 -> {
                idCardFront = imageUrl
                ImageUtil.loadImage(this, uri, R.drawable.upload_id_card_font_image_placeholder,
                        findViewById(R.id.iv_id_card_font))
                findViewById<TextView?>(R.id.tv_upload_id_card_font)?.text = "重新上传拍摄人像面"
            }
            1 -> {
                idCardBack = imageUrl
                ImageUtil.loadImage(this, uri, R.drawable.upload_id_card_font_image_placeholder,
                        findViewById(R.id.iv_id_card_back))
                findViewById<TextView?>(R.id.tv_upload_id_card_back)?.text = "重新上传拍摄国徽面"
            }
            2 -> {
                idCardHand = imageUrl
                ImageUtil.loadImage(this, uri, R.drawable.upload_id_card_font_image_placeholder,
                        findViewById(R.id.iv_id_card_hold))
                findViewById<TextView?>(R.id.tv_upload_id_card_hold)?.text = "重新上传拍摄手持身份证"
            }
        }
    }
}
