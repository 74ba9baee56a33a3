package com.talrevo.mm.voiceroom.widget.chatlib;

import com.talrevo.mm.voiceroom.bean.ChannelMessage;

import java.util.List;

public interface ISimpleChat {

    void sendMultiMsg(List<ChannelMessage> messageList);

    void sendSingleMsg(ChannelMessage message);

    void updateChatView(List<ChannelMessage> sendList);

    void clearAllMessage();

    void release();
}
