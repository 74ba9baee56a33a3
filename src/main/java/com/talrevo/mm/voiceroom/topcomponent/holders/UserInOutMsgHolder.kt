/*
 * Binds a chat list row by copying a ChannelMessage's text into the row's txt TextView; a null
 * message leaves the row with empty text.
 */
package com.talrevo.mm.voiceroom.topcomponent.holders

import android.annotation.SuppressLint
import android.os.Build
import android.widget.TextView
import com.talrevo.mm.R
import com.talrevo.mm.voiceroom.bean.ChannelMessage
import com.talrevo.mm.voiceroom.widget.chatlib.BaseChatViewHolder
import android.view.View

class UserInOutMsgHolder(itemView: View?) : BaseChatViewHolder(itemView) {
    @SuppressLint("ObsoleteSdkInt", "SetTextI18n")
    override fun bindData(data: ChannelMessage?, position: Int) {
        val textView = getView(R.id.txt) as TextView
        // textDirection exists only from API 17, so older devices skip the assignment and keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.textDirection = 3
        }
        textView.text = data?.text
    }
}
