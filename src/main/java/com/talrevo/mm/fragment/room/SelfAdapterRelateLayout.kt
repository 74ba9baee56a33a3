/*
 * Lays out three kinds of content in one GridLayout: a room grid whose first cell spans two rows
 * and two columns, a four-column gift wall, and a 2x2 or 3x3 photo grid built from a
 * comma-separated string. Each bind method clears existing children first. It then inflates one
 * item per entry, sizes it from dimensions derived from the screen width, and adds it with margins
 * chosen by index.
 */
package com.talrevo.mm.fragment.room

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.talrevo.mm.R
import com.talrevo.mm.activity.PhotoDetailActivity
import com.talrevo.mm.app.VactorApplication
import com.talrevo.mm.bean.room.RoomBean
import com.talrevo.mm.bean.room.UserGiftInfoItem
import com.talrevo.mm.component.RoundImageView
import com.talrevo.mm.util.ActivityUtil
import com.talrevo.mm.util.CommonUtils

import kotlin.math.ceil

class SelfAdapterRelateLayout : GridLayout {

    /**
     * Cell side in pixels is a quarter of the screen width less 38dp; on a 1080px screen at
     * density 3 that is (1080 - 114) / 4 = 241.5.
     */
    val size: Float
    val gap: Int
    /**
     * Gift icon side is a quarter of the screen width less 168dp; the same screen gives (1080 -
     * 504) / 4 = 144.
     */
    val giftsize: Float
    /**
     * Holds every entry of the last bind(String) call; this same list is sent to
     * PhotoDetailActivity on each photo click.
     */
    var urls: ArrayList<String>? = ArrayList()
    var postion: Int = 1

    /**
     * Both constructors compute the same three sizes, since each val must be set in every
     * constructor.
     */
    constructor(context: Context?) : super(context) {
        size = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPixel(38f, context)) / 4f
        gap = CommonUtils.dpToPixel(6f, context).toInt()
        giftsize = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPixel(168f, context)) / 4f
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        size = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPixel(38f, context)) / 4f
        gap = CommonUtils.dpToPixel(6f, context).toInt()
        giftsize = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPixel(168f, context)) / 4f
    }

    fun bind(data: List<RoomBean>) {
        removeAllViews()
        Log.i("bind", "measuredUnitWidth = " + size + "  size = " + data.size)
        var hasBigItem = false
        data.forEachIndexed { index, roomBean ->
            val item = createItemViewAndBind(roomBean)
            var params = createLayoutParams(size.toInt(), size.toInt())
            if (isBigItem(index, roomBean)) {
                hasBigItem = true
                // The first cell covers two cells plus the gap between them, 2 * 241.5 + 18 = 501
                // on the sample screen, and spans rows and columns 0 to 1.
                params = createLayoutParams((2 * size + gap).toInt(), (2 * size + gap).toInt())
                params.columnSpec = GridLayout.spec(0, 2)
                params.rowSpec = GridLayout.spec(0, 2)
            }
            // Indices 0, 5, 9, 13 and 17 get no left margin; every other item is pushed right by
            // one gap.
            if (needSetMarginLeft(hasBigItem, index)) {
                params.leftMargin = gap
            }
            params.bottomMargin = gap
            addView(item, params)
        }
    }

    fun showGiftWall(data: List<UserGiftInfoItem>, clickListener: OnClickListener?) {
        removeAllViews()
        // Rows are the entry count divided by four and rounded up: 10 gifts give 3 rows.
        rowCount = ceil(data.size / 4.0).toInt()
        columnCount = 4
        val topMargin = CommonUtils.dpToPixel(10f, context).toInt()
        val leftMargin = CommonUtils.dpToPixel(44f, context).toInt()
        data.forEachIndexed { index, INetEntity ->
            val item = createGiftItemViewAndBind(INetEntity)
            // The gift is stored as the view tag, so a listener receiving the view can read which
            // gift it holds.
            item.tag = INetEntity
            item.setOnClickListener {
                if (clickListener != null) {
                    clickListener.onClick(it)
                }
            }
            val params = LayoutParams()
            params.topMargin = topMargin
            // Only the first item of each row of four has no 44dp left margin.
            if (index % 4 != 0) {
                params.leftMargin = leftMargin
            }
            addView(item, params)
        }
    }

    fun bind(imgs: String) {
        removeAllViews()
        urls?.clear()
        // Splitting an empty string still yields one empty entry, so one cell is still added.
        val origins = imgs.split(",")
        val rows: Float
        // Five or more images use a 3x3 grid, otherwise 2x2.
        if (origins.size > 4) {
            rowCount = 3
            columnCount = 3
            rows = 3.0f
        } else {
            rows = 2.0f
            rowCount = 2
            columnCount = 2
        }
        urls?.addAll(origins)
        postion = 1
        origins.forEachIndexed { index, s ->
            val item = createItemViewAndBind(s)
            // Cells share three quarters of the screen width; on 1080px that is 270px per cell in
            // the 3x3 grid and 405px in the 2x2 grid.
            val size = (CommonUtils.getScreenWidth(context) * 3 / 4f / rows).toInt()
            val params = createLayoutParams(size, size)
            params.rightMargin = gap
            params.bottomMargin = gap
            addView(item, params)
            // indexOf returns the first match, so with repeated URLs postion can end below the
            // entry count.
            postion = origins.indexOf(s) + 1

            item.setOnClickListener {
                val intent = Intent(context, PhotoDetailActivity::class.java)
                // The photo viewer gets a 1-based position from the loop index, not from postion.
                intent.putExtra(PhotoDetailActivity.KEY_FOR_POSITION, index + 1)
                intent.putStringArrayListExtra(PhotoDetailActivity.KEY_FOR_ARRAY, urls)
                context.startActivity(intent)
            }
        }
    }

    private fun createItemViewAndBind(data: RoomBean): View {
        // Inflating without a parent drops the root's XML layout params; the caller supplies
        // GridLayout params in addView.
        val item = LayoutInflater.from(context).inflate(R.layout.room_grid_item, null)
        val title = item.findViewById<TextView>(R.id.room_name)
        title.text = data.title
        val img = item.findViewById<ImageView>(R.id.room_img)
        // Glide is bound to the application, so the load is not tied to an activity's lifecycle.
        Glide.with(VactorApplication.getInstance())
                .load(data.cover)
                .placeholder(R.drawable.default_img)
                .into(img)
        item.setOnClickListener {
            if (data != null) {
                // Opens the voice room by its id as a string, with an empty second argument.
                ActivityUtil.gotoNewVoiceRoomActivity(context, data.roomId.toString(), "")
            }
        }
        return item
    }

    private fun createItemViewAndBind(url: String): View {
        val item = LayoutInflater.from(context).inflate(R.layout.room_grid_item, null)
        val roundImageView = item.findViewById<RoundImageView>(R.id.room_img)
        roundImageView.setCorner(10)
        val title = item.findViewById<TextView>(R.id.room_name)
        title.visibility = View.GONE
        Glide.with(VactorApplication.getInstance())
                .load(url)
                .placeholder(R.drawable.default_pic)
                .into(roundImageView)
        return item
    }

    private fun createGiftItemViewAndBind(data: UserGiftInfoItem): View {
        val item = LayoutInflater.from(context).inflate(R.layout.gift_wall_item, null)
        val label = item.findViewById<TextView>(R.id.gift_label)
        label.text = data.name
        val count = item.findViewById<TextView>(R.id.gift_count)
        // A count of 3 is shown as X3.
        count.text = "X" + data.count
        item.findViewById<ImageView>(R.id.gift_image).layoutParams.height = giftsize.toInt()
        item.findViewById<ImageView>(R.id.gift_image).layoutParams.width = giftsize.toInt()
        Glide.with(VactorApplication.getInstance())
                .load(data.icon)
                .placeholder(R.drawable.default_pic)
                .into(item.findViewById<ImageView>(R.id.gift_image))
        return item
    }

    private fun createLayoutParams(width: Int, height: Int): LayoutParams {
        // Only width and height are set; row and column specs stay undefined, so GridLayout places
        // the child in the next free cell unless the caller sets them.
        return LayoutParams(ViewGroup.LayoutParams(width, height))
    }

    private fun isBigItem(position: Int, data: RoomBean): Boolean {
        // Only the first position is treated as big.
        return position == 0
    }

    private fun needSetMarginLeft(hasBigItem: Boolean, index: Int): Boolean {
        return index != 0 && index != 5 && index != 9 && index != 13 && index != 17
    }
}
