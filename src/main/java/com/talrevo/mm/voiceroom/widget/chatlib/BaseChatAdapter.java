package com.talrevo.mm.voiceroom.widget.chatlib;

import android.support.v7.widget.RecyclerView;

import com.talrevo.mm.voiceroom.bean.ChannelMessage;

import java.util.List;

public abstract class BaseChatAdapter extends RecyclerView.Adapter<BaseChatViewHolder> {

    public abstract void addItem(ChannelMessage message);

    public abstract void addItemList(List<ChannelMessage> messageList);

    public abstract void clearAllItem();

    public abstract void removeItems(int start, int num);

}
