/*
 * Collects a bug report from a form (description, time of occurrence, phone, QQ and picked
 * screenshots) and sends it to the server. On submit the fields are checked, a loading state is
 * shown, and the report is sent at once if no images were picked. Otherwise the images are handled
 * one at a time: each is compressed with Luban, uploaded, and its returned URL is appended to a
 * comma-separated list before the next one starts. Only after the last upload succeeds does
 * report() send the formatted parameter string, and any failure hides the loading state and ends
 * the chain. Images arrive from PhotoUtils through onActivityResult and onPhotoResult, which add a
 * thumbnail and record the Uri.
 */
package com.talrevo.mm.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.talrevo.mm.R
import com.talrevo.mm.remote.AuthService
import com.talrevo.mm.remote.RestRequestCallback
import com.talrevo.mm.remote.UserService
import com.talrevo.mm.util.CommonToast
import com.talrevo.mm.util.CommonUtils
import com.talrevo.mm.util.FP
import com.talrevo.mm.util.PhotoUtils
import com.talrevo.mm.widgt.CustomEditText
import com.orhanobut.logger.Logger
import java.io.File
import java.io.IOException
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import android.support.v7.widget.Toolbar

class AppBugFeedbackActivity : UmengBaseActivity(), PhotoUtils.OnPhotoResultListener {

    private var photoUtils: PhotoUtils? = null
    private var addIconView: View? = null
    /**
     * Uris of picked images in the order they were picked; one is added per onPhotoResult, and
     * they are uploaded in index order.
     */
    private var bugImgs = arrayListOf<Uri?>()
    /**
     * Comma-separated URLs of uploaded images, for example "u1,u2" after two uploads; it is reset
     * on each submit so a retry does not add duplicates.
     */
    private var imgList: String = ""
    /**
     * Index in bugImgs of the upload in progress; it is reset to 0 on each submit and only
     * advances after a successful upload.
     */
    private var uploadImgIndex = 0
    /**
     * These form values are captured at submit time and read later by report(), which may run only
     * after several asynchronous uploads.
     */
    private var bugDesc: String? = null
    private var qq: String? = null
    private var mobile: String? = null
    private var bugHappenedTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_bug_feedback)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.app_bug_feedback)

        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))

        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val submitBtn = findViewById<TextView>(R.id.tv_button_submit)
        submitBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitBugFeedback()
            }
        })

        addIconView = findViewById<ImageView>(R.id.add_icon)
        if (addIconView != null) {
            addIconView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    addBugImg()
                }
            })
        }
        // Created last; addBugImg and onActivityResult both do nothing while it is null.
        photoUtils = PhotoUtils(this)
    }

    /**
     * Description and phone are required, while time and QQ are optional. The checks run before
     * showLoadingProcess, so an early return never leaves the loading state showing.
     */
    private fun submitBugFeedback() {
        bugDesc = findViewById<CustomEditText>(R.id.et_app_bug_desc)?.editableText?.toString()
        if (FP.empty(bugDesc)) {
            CommonToast.show("Bug描述不能为空")
            return;
        }
        bugHappenedTime = findViewById<CustomEditText>(R.id.et_app_bug_happened_time)?.editableText?.toString()
        mobile = findViewById<CustomEditText>(R.id.et_feedback_user_phone)?.editableText?.toString()
        if (FP.empty(mobile)) {
            CommonToast.show("联系手机不能为空")
            return;
        }
        qq = findViewById<CustomEditText>(R.id.et_feedback_user_qq)?.editableText?.toString()
        showLoadingProcess()

        // imgList is still empty on this path, because it is filled only by uploads, which need
        // images.
        if (FP.empty(bugImgs)) {
            report()
            return
        }

        // Reset before the chain so a submit after a failed upload starts again from the first
        // image with an empty list.
        imgList = ""
        uploadImgIndex = 0
        uploadBugImgs()
    }

    /**
     * Compresses bugImgs[uploadImgIndex], and callers keep the index below the size. ignoreBy(300)
     * makes Luban skip compressing files under that size threshold. Either callback passes control
     * to uploadPhoto, which calls back here for the next index.
     */
    private fun uploadBugImgs() {
        val uri = bugImgs[uploadImgIndex]
        uri?.let {
            Luban.with(baseContext)
                    .ignoreBy(300)
                    .load(it)
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        override fun onSuccess(file: File?) {
                            Logger.i("Compress success : " + file!!.path)
                            uploadPhoto(Uri.fromFile(file))
                        }

                        // If compression fails, the original Uri is uploaded instead, so the
                        // report can still go through.
                        override fun onError(e: Throwable?) {
                            Logger.i("Compress error : " + e!!.message)
                            uploadPhoto(it)
                        }
                    })
                    .launch()
        }
    }

    /**
     * On code 200 it reads data.url, appends it to imgList and advances the index, then starts the
     * next image or calls report(). For example, with three images the index reaches 1 and then 2,
     * each time starting the next upload; after the third it equals 3, so report() is sent with
     * "u1,u2,u3".
     */
    private fun uploadPhoto(uri: Uri?) {
        UserService.uploadPicture(uri, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject) {
                if (200 == responseBody.getIntValue("code")) {
                    val picUrl = responseBody.getJSONObject("data").getString("url")
                    responseBody.getJSONObject("data").getInteger("picId")
                    if (FP.empty(imgList)) {
                        imgList = picUrl
                    } else {
                        imgList = imgList + "," + picUrl
                    }
                    uploadImgIndex ++
                    if (uploadImgIndex < bugImgs.size) {
                        uploadBugImgs()
                    } else {
                        report()
                    }
                } else {
                    // For a non-200 reply the index and list are left as they are and the chain
                    // stops; a new submit restarts it from the first image.
                    hideLoadingProcess()
                    Toast.makeText(this@AppBugFeedbackActivity,
                            responseBody.getString("desc"), Toast.LENGTH_SHORT).show()
                }
            }

            // A transport failure also ends the chain, with the loading state hidden.
            override fun onFailure(e: IOException) {
                hideLoadingProcess()
                Toast.makeText(this@AppBugFeedbackActivity,
                        getString(R.string.upload_photo) +
                                getString(R.string.failure), Toast.LENGTH_SHORT).show()
            }

        })
    }

    // 实际提交反馈
    private fun report() {
        // Builds the request from ReportActivity.reportParam with three fixed integers, then
        // description, image URL list, phone, QQ and time. This order must match the template's
        // placeholders.
        var param = String.format(
                ReportActivity.reportParam,
                Integer.valueOf(6), Integer.valueOf(2), Integer.valueOf(0),
                Uri.encode(bugDesc), imgList, Uri.encode(mobile), Uri.encode(qq), Uri.encode(bugHappenedTime))
        Log.i("submitBugFeedback", "param = " + param)
        AuthService.report(param, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                hideLoadingProcess()
                Log.i("bgl", "exception:" + e.message)
                CommonToast.show("服务器异常，反馈Bug失败")
            }

            override fun onSuccess(responseBody: JSONObject) {
                hideLoadingProcess()
                val response = responseBody
                Log.i("bgl", "response:" + response.toJSONString())
                // On code 200 the screen closes; otherwise the server's desc text is shown and the
                // form stays open for another try.
                if (response.getIntValue("code") == 200) {
                    CommonToast.show("感谢您的反馈，我们会尽快处理")
                            finish()
                        } else {
                    CommonToast.show(response.getString("desc"))
                        }
            }
        })
    }

    /**
     * Opens picture selection; the chosen image comes back through onActivityResult.
     */
    private fun addBugImg() {
        if (photoUtils != null) {
            photoUtils!!.selectPicture(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 4 are passed to PhotoUtils; all other results are ignored
        // here.
        if (requestCode == 4) {
            if (photoUtils != null) {
                photoUtils!!.onActivityResult(this, requestCode, resultCode, data, 500)
            }
        }
    }

    override fun onPhotoCancel() {
    }

    override fun onPhotoResult(uri: Uri?) {
        addGridItem(uri)
    }

    /**
     * The thumbnail is inserted at index 0, so the newest image appears first. Once the grid
     * reaches four children, the child at index 3 is removed, so at most three stay visible.
     */
    private fun addGridItem(uri: Uri?) {
        val photoView = createItemView()
        val imageView = photoView.findViewById<ImageView>(R.id.item_image)

        Glide.with(this).load(uri).into(imageView);
        findViewById<LinearLayout>(R.id.bug_imgs_grid).addView(photoView, 0)
        if (findViewById<LinearLayout>(R.id.bug_imgs_grid).childCount == 4) {
            findViewById<LinearLayout>(R.id.bug_imgs_grid).removeViewAt(3)
        }

        bugImgs.add(uri)
    }

    /**
     * Builds a 75 dp square thumbnail with an 8 dp right margin, cropped to fill the square. The
     * view is inflated with no parent, so its layout params must be set here.
     */
    private fun createItemView(): View {
        val view = layoutInflater.inflate(R.layout.photo_item, null)
        val imageView = view.findViewById<ImageView>(R.id.item_image)
        val width =
                CommonUtils.dpToPixel(75.0f, this).toInt()
        val layoutParams = LinearLayout.LayoutParams(width, width)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        layoutParams.setMargins(0, 0,
                CommonUtils.dpToPixel(8.0f, this).toInt(), 0)
        view.layoutParams = layoutParams
        return view
    }
}
