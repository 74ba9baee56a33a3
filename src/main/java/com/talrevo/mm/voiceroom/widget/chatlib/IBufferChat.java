package com.talrevo.mm.voiceroom.widget.chatlib;

import com.talrevo.mm.voiceroom.bean.ChannelMessage;

import java.util.List;

public interface IBufferChat extends Runnable {

    void addChat(ChannelMessage message);

    void addChat(List<ChannelMessage> messageList);

    void play();

    void clearAllChat();

    void release();
}
