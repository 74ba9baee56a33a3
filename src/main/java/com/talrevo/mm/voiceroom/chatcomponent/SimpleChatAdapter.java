/*
 * RecyclerView adapter for the voice-room chat list, backed by a list of ChannelMessage. Each
 * message's type is its view type, which picks a system-notice, user in/out or normal chat holder.
 * When a leading notice is asked for, it is inserted at position 0. Mutating methods change the
 * list first and then send the matching change notification so the list view stays in step.
 */
package com.talrevo.mm.voiceroom.chatcomponent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talrevo.mm.R;
import com.talrevo.mm.util.FP;
import com.talrevo.mm.voiceroom.bean.ChannelMessage;
import com.talrevo.mm.voiceroom.chatcomponent.holders.NormalChatHolder;
import com.talrevo.mm.voiceroom.chatcomponent.holders.SysChatHolder;
import com.talrevo.mm.voiceroom.topcomponent.holders.UserInOutMsgHolder;
import com.talrevo.mm.voiceroom.widget.chatlib.BaseChatAdapter;
import com.talrevo.mm.voiceroom.widget.chatlib.BaseChatViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天adapter
 */

public class SimpleChatAdapter extends BaseChatAdapter {
    private List<ChannelMessage> mDatas;
    Context mContext;

    /**
     * A non-empty list is used directly, not copied, so the caller's list and this adapter share
     * changes, including the notice inserted at index 0.
     */
    public SimpleChatAdapter(Context context, List<ChannelMessage> datas, boolean isTopInfo) {
        mContext = context;
        if (FP.empty(datas)) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = datas;
        }
        if (isTopInfo) {
            ChannelMessage sysChatInfo = new ChannelMessage();
            sysChatInfo.text = context.getString(R.string.str_chat_sys_info);
            sysChatInfo.type = ChannelMessage.TYPE_NORMAL_NOTICE;
            mDatas.add(0, sysChatInfo);
        }
    }

    /**
     * Always inserts the notice, whatever isTopInfo was, and drops the old list object, so a list
     * earlier taken from getMessages no longer reflects the adapter.
     */
    public void resetData() {
        mDatas = new ArrayList<ChannelMessage>();
        ChannelMessage sysChatInfo = new ChannelMessage();
        sysChatInfo.text = mContext.getString(R.string.str_chat_sys_info);
        sysChatInfo.type = ChannelMessage.TYPE_NORMAL_NOTICE;
        mDatas.add(0, sysChatInfo);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ChannelMessage> getMessages() {
        return mDatas;
    }

    @Override
    public BaseChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the message type returned by getItemViewType: 102 gives the notice layout,
        // 99 the in/out layout, any other value the normal chat layout.
        if (viewType == ChannelMessage.TYPE_NORMAL_NOTICE) {
            return new SysChatHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_chat_item_sys, viewGroup, false));
        }
        if (viewType == ChannelMessage.TYPE_INOUT_CHANNEL) {
            return new UserInOutMsgHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_voice_room_user_in_out, viewGroup, false));
        }
        return new NormalChatHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_chat_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BaseChatViewHolder baseChatViewHolder, int i) {
        if (!FP.empty(mDatas)) {
            baseChatViewHolder.bindData(mDatas.get(i), i);
        }
    }


    @Override
    public void onViewRecycled(@NonNull BaseChatViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        ChannelMessage msg = mDatas.get(position);
        return msg.type;
    }

    @Override
    public int getItemCount() {
        return FP.empty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public synchronized void removeItems(int pos, int nums) {
        // nums is an exclusive end index, not a count: pos 2 and nums 5 remove positions 2, 3 and
        // 4, and three items are reported removed.
        mDatas.subList(pos, nums).clear();
        notifyItemRangeRemoved(pos, nums - pos);
    }

    @Override
    public void clearAllItem() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public synchronized void addItem(ChannelMessage msg) {
        mDatas.add(msg);
        // After the append the new item sits at the last index, count minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public synchronized void addItemList(List<ChannelMessage> chatItems) {
        // Taken before adding, so the inserted range starts where the old list ended.
        int posBeg = getItemCount();
        int size = FP.empty(chatItems) ? 0 : chatItems.size();
        mDatas.addAll(chatItems);
        notifyItemRangeInserted(posBeg, size);
    }
}
