/*
 * Binds system-notice rows by showing the message's text unchanged in R.id.txt, forced to
 * left-to-right.
 */
package com.talrevo.mm.voiceroom.chatcomponent.holders;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.voiceroom.bean.ChannelMessage;
import com.talrevo.mm.voiceroom.widget.chatlib.BaseChatViewHolder;

/**
 * 系统消息
 */

public class SysChatHolder extends BaseChatViewHolder {

    public SysChatHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(ChannelMessage channelMsg, int position) {

        TextView chatView = (TextView) getView(R.id.txt);

        // setTextDirection exists only from API level 17, so older devices keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= 17) {
            chatView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        chatView.setText(channelMsg.text);
    }
}
