package com.talrevo.mm.voiceroom.widget.chatlib;

import com.talrevo.mm.voiceroom.bean.ChannelMessage;

public interface IChatHolder {

    void bindData(ChannelMessage item, int position);

}
