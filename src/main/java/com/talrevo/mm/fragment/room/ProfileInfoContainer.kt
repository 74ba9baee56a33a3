/*
 * Shows and edits a user's base profile inside a LinearLayout. Once inflated from XML, it loads
 * its child layout and wires the editable fields, birthday picker, album grid, ID copy and
 * nickname limit. A caller fills it through updateBaseInfo, switches between viewing and editing
 * with switchMode, and reads the edits back as one query string through userInfoParam. Album taps
 * on the profile_grid DragGridLayout go to the AddAlbumClickListener, and the caller then adds or
 * removes pictures by id with addPicToLast and removeItem. The stored data and editMode are state
 * shared with the birthday dialog.
 */
package com.talrevo.mm.fragment.room

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.talrevo.mm.R
import com.talrevo.mm.app.UserInfoManager
import com.talrevo.mm.bean.room.UserDetail
import com.talrevo.mm.photo.DragGridLayout
import com.talrevo.mm.util.ImageUtil
import com.talrevo.mm.widgt.CustomEditText

import io.rong.imkit.widget.SingleChoiceDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProfileInfoContainer : LinearLayout {
    /**
     * Fields whose enabled state follows switchMode. initView puts five views here, so fan_count
     * and age_tv stay outside it; age_tv checks editMode in its own click handler instead.
     */
    private val ableEditTextLi: MutableList<EditText> = ArrayList()
    var editMode = false
    /**
     * Set only by updateBaseInfo when the user is non-null. The birthday dialog reads it to open
     * at the stored date.
     */
    var data: UserDetail?=null
    /**
     * Eight placeholders, filled by userInfoParam in this order. Sex is the only %d, so it needs
     * an Int such as 2, 1 or -1.
     */
    var param = "nick=%s&sex=%d&birthday=%s&" +
            "label=%s&city=%s&intro=%s&height=%s&picIds=%s"

    var mAddAlbumClickListener: AddAlbumClickListener?=null

    fun setAddAlbumClick(listener: AddAlbumClickListener) {
        mAddAlbumClickListener = listener
    }

    /**
     * Receives album grid taps. onAddClick gets how many pictures may still be added, and
     * onOtherClick gets the tapped item that is not the add item.
     */
    interface AddAlbumClickListener {
        fun onAddClick(max: Int)
        fun onOtherClick(view: View)
    }

    /**
     * Only the registered text fields are enabled or disabled. In edit mode the fans row is hidden
     * and the ID text turns dark grey; otherwise the row is shown and the ID is white.
     */
    fun switchMode(editMode: Boolean) {
        for (editText in ableEditTextLi) {
            editText.isEnabled = editMode
        }
        this.editMode = editMode

            findViewById<TextView>(R.id.edit_tip).visibility = if (editMode) View.VISIBLE else View.GONE
            findViewById<DragGridLayout>(R.id.profile_grid).enableEdit(editMode)
            (findViewById<View>(R.id.fans_layout) as LinearLayout?)?.visibility = if (editMode) View.GONE else View.VISIBLE
            (findViewById<View>(R.id.id_tv) as TextView?)?.setTextColor(Color.parseColor(if (editMode) "#333333" else "#FFFFFF"))

    }

    fun addPicToLast(uri: Uri, url: String, picId: Int) {
        findViewById<DragGridLayout>(R.id.profile_grid).addGridItem(uri, url, picId)
    }

    fun removeItem(picId: Int) {
        val dragGridLayout = findViewById<DragGridLayout>(R.id.profile_grid)
        dragGridLayout?.removeItem(picId)
    }

    /**
     * Collects the Int tags of the grid's children in child order. A child without an Int tag is
     * skipped, so an empty grid or untagged items give no entries.
     */
    val albumPicIdLi: List<Int>
        get() {
            val picIdLi: MutableList<Int> = ArrayList()
            val dragGridLayout = findViewById<DragGridLayout>(R.id.profile_grid)
            val count = dragGridLayout.childCount
            for (i in 0 until count) {
                val child = findViewById<DragGridLayout>(R.id.profile_grid).getChildAt(i)
                val tag = child.tag
                if (tag is Int) {
                    picIdLi.add(tag)
                }
            }
            return picIdLi
        }

    /**
     * Nick, label, city and intro go through Uri.encode so spaces or '&' cannot split the query.
     * Birthday, height and picture ids are inserted as they are. Example: nick 'a b' with sex
     * label '男' gives 'nick=a%20b&sex=2&...'.
     */
    val userInfoParam: String get() {
        val sexTv: TextView? = findViewById<TextView>(R.id.sex_tv)
        // An unrecognised label, such as the '-' shown for sex code 0, is sent as -1.
        val sex = txtToIntForSex(sexTv?.text.toString())
        return String.format(
            param,
            Uri.encode((findViewById<View>(R.id.nick_tv) as CustomEditText).text.toString()),
            sex,
            (findViewById<View>(R.id.age_tv) as TextView).text,
            Uri.encode((findViewById<View>(R.id.signatureTv) as EditText).text.toString()),
            Uri.encode((findViewById<View>(R.id.location_tv) as CustomEditText).text.toString()),
            Uri.encode((findViewById<View>(R.id.favorite_tv) as CustomEditText).text.toString()),
            (findViewById<View>(R.id.height_tv) as EditText).text,
            findViewById<DragGridLayout>(R.id.profile_grid).albumPicIds
        )
    }

    /**
     * Does nothing when userDetail.user is null, which leaves the previous field values and data
     * in place.
     */
    fun updateBaseInfo(userDetail: UserDetail) {
        if (userDetail.user != null) {
            data = userDetail;
            (findViewById<View>(R.id.nick_tv) as CustomEditText).setText(userDetail.user.nick)
            // The gold nick colour and the medal apply only when the profile shown belongs to the
            // logged-in user. Other profiles keep the layout's default colour, and the medal is
            // never hidden here.
            if (userDetail.user.uid==UserInfoManager.getInstance().loginUserId) {
                (findViewById<View>(R.id.nick_tv) as CustomEditText).setTextColor(Color.parseColor(if (UserInfoManager.getInstance().userChatGoldNameInfo!=null) "#FFAF30" else "#ffffff"))
                if(UserInfoManager.getInstance().userChatMedalInfo!=null){
                    findViewById<ImageView>(R.id.iv_user_nick_medal).visibility = View.VISIBLE
                    var userChatMedalInfo = UserInfoManager.getInstance().userChatMedalInfo

                    ImageUtil.loadImage(
                        getContext(),
                        userChatMedalInfo!!.link,
                        -1,
                        findViewById<ImageView>(R.id.iv_user_nick_medal)
                    )
                }
            }
            (findViewById<View>(R.id.id_tv) as TextView).text = userDetail.user.userNum.toString()
            (findViewById<View>(R.id.sex_tv) as TextView).text = intToTxtForSex(userDetail.user.sex)
            (findViewById<View>(R.id.fan_count) as EditText).setText(userDetail.fansCount.toString() + "")
            // The birthday is epoch milliseconds, written in the default time zone as yyyy-MM-dd.
            // userInfoParam later sends this same text as the birthday parameter.
            val format = SimpleDateFormat("yyyy-MM-dd")
            (findViewById<View>(R.id.age_tv) as TextView).text = format.format(Date(userDetail.user.birthday))
            (findViewById<View>(R.id.location_tv) as CustomEditText).setText(userDetail.user.city)
            (findViewById<View>(R.id.favorite_tv) as CustomEditText).setText(userDetail.user.intro)
            (findViewById<View>(R.id.signatureTv) as EditText).setText(userDetail.user.label)
            findViewById<DragGridLayout>(R.id.profile_grid).setItems(userDetail.album)
            (findViewById<View>(R.id.height_tv) as EditText).setText(userDetail.user.height.toString() + "")
        }
    }

    /**
     * Child views are created only in onFinishInflate, which Android calls when this view is
     * inflated from XML.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Attaching the layout to this container is what lets every later findViewById in this
        // class resolve, so initView must run after it.
        View.inflate(context,R.layout.base_info_profile, this)
        initView()
    }

    private fun initView() {

        ableEditTextLi.add(findViewById<View>(R.id.signatureTv) as EditText)
        ableEditTextLi.add(findViewById<View>(R.id.nick_tv) as CustomEditText)
        val ageTv = findViewById<TextView>(R.id.age_tv)
        if (ageTv != null) {
            ageTv.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (!editMode) {
                        return
                    }
                    // Ignored outside edit mode. The picker opens at the stored birthday, or at
                    // today when no data has been loaded.
                    val dialogDatePicker: View = inflate(getContext(), R.layout.dialog_date_picker, null)
                    val datePicker: DatePicker = dialogDatePicker.findViewById<View>(R.id.date_picker) as DatePicker
                    val calendar: Calendar = Calendar.getInstance()
                    if (data != null && data!!.user != null) {
                        calendar.time = Date(data!!.user.birthday)
                    }
                    datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                    AlertDialog.Builder(context)
                            .setView(dialogDatePicker)
                            .setTitle("编辑生日")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm) { di,i ->
                                val calendar1:Calendar = Calendar.getInstance()
                                // DatePicker months are zero-based like Calendar.MONTH, so they
                                // copy over without adjustment. The confirmed date only changes
                                // age_tv and reaches the server through userInfoParam.
                                calendar1[Calendar.YEAR] = datePicker.year
                                calendar1[Calendar.MONTH] = datePicker.month
                                calendar1[Calendar.DAY_OF_MONTH] = datePicker.dayOfMonth
                                val ageFormat = SimpleDateFormat("yyyy-MM-dd")
                                val ageTv2 = findViewById<TextView>(R.id.age_tv)
                                ageTv2?.text = ageFormat.format(calendar1.time)
                            }
                            .show()
                }
            })
        }
        ableEditTextLi.add(findViewById<View>(R.id.location_tv) as CustomEditText)
        ableEditTextLi.add(findViewById<View>(R.id.height_tv) as EditText)
        ableEditTextLi.add(findViewById<View>(R.id.favorite_tv) as CustomEditText)

        findViewById<DragGridLayout>(R.id.profile_grid).setOnDragItemClickListener(object : DragGridLayout.OnDragItemClickListener {
            override fun onDragItemClick(view: View?, addItem: Boolean) {
                // A tap on the add item reports 10 minus the current child count, so 4 children
                // give 6. With more than 9 children, checkIsAllowAddAndToast shows a toast and
                // nothing is forwarded.
                if (addItem && mAddAlbumClickListener != null) {
                    if (checkIsAllowAddAndToast()){
                        mAddAlbumClickListener?.onAddClick(10 - findViewById<DragGridLayout>(R.id.profile_grid).childCount)
                    }
                } else if (!addItem && mAddAlbumClickListener!=null){
                    mAddAlbumClickListener?.onOtherClick(view!!)
                }
            }
        })

        // Tapping either the ID row or the ID text copies the ID to the clipboard and shows a
        // toast. Any exception is swallowed, so a failure shows nothing.
        val id_layout: LinearLayout? = findViewById<LinearLayout>(R.id.id_layout)
        id_layout?.setOnClickListener(){
            try{
                val myClipboard = this.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("lable", findViewById<TextView>(R.id.id_tv).getText())
                myClipboard.setPrimaryClip(clip)
                Toast.makeText(this.context, "ID复制成功", Toast.LENGTH_SHORT).show()
            }catch (e:Exception){

            }
        }
        val id_tv: TextView? = findViewById<TextView>(R.id.id_tv)
        id_tv?.setOnClickListener(){
            try{
                val myClipboard = this.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("lable", findViewById<TextView>(R.id.id_tv).getText())
                myClipboard.setPrimaryClip(clip)
                Toast.makeText(this.context, "ID复制成功", Toast.LENGTH_SHORT).show()
            }catch (e:Exception){

            }
        }

        val nick_tv = findViewById<CustomEditText>(R.id.nick_tv)
        if (nick_tv != null) {
            nick_tv.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                    // Nicknames are cut back to their first 16 characters
                    if (s.toString().length > 16) {
                        Toast.makeText(context, "昵称不能超过16个字符哦~", 1).show()
                        // substring(0..15) keeps 16 characters. setText re-enters this watcher,
                        // but the text is then 16 long, so it stops after one pass; the cursor is
                        // then moved to the end.
                        findViewById<CustomEditText>(R.id.nick_tv)?.setText(s.toString().substring(0..15))
                        findViewById<CustomEditText>(R.id.nick_tv)?.setSelection(findViewById<CustomEditText>(R.id.nick_tv)?.text?.length?:0)
                    }
                }
            })
        }


    }

    /**
     * Refuses once the grid holds more than 9 children and shows a toast; with exactly 9 it allows
     * one more.
     */
    private fun checkIsAllowAddAndToast(): Boolean {
        if (findViewById<DragGridLayout>(R.id.profile_grid)?.childCount!! > 9) {
            Toast.makeText(context, "相册最多只能上传9张哦~", 1).show()
            return false
        }
        return true
    }

    /**
     * '男' maps to 2 and '女' to 1. intToTxtForSex reverses this: any other code is shown as '-',
     * and any other label is sent as -1.
     */
    private fun txtToIntForSex(sex: String): Int {
        return if ("男" == sex) 2 else if ("女" == sex) 1 else -1
    }

    private fun intToTxtForSex(sex: Int): String {
        return if (sex == 2) "男" else if (sex == 1) "女" else "-"
    }

    var dialog: SingleChoiceDialog?= null
    var yourChoice = -1

}
