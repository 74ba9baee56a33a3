package com.talrevo.mm.voiceroom.widget.chatlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talrevo.mm.voiceroom.bean.ChannelMessage;

/**
 * Chat list view for the voice room (public chat and user-entry notices). It is the RecyclerView
 * itself and leaves the work to a {@link SimpleChatManager}: set the adapter and the buffer time,
 * then call {@link #setUp()}; messages sent afterwards are buffered and appended in batches.
 */
public class SimpleChatView<A extends BaseChatAdapter> extends RecyclerView {

    private final SimpleChatManager mManager;

    public SimpleChatView(Context context) {
        this(context, null);
    }

    public SimpleChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mManager = new SimpleChatManager(context, this);
    }

    public SimpleChatView<A> setAdapter(BaseChatAdapter adapter) {
        mManager.setAdapter(adapter);
        return this;
    }

    public SimpleChatView<A> setBufferTime(int time) {
        mManager.setBufferTime(time);
        return this;
    }

    /** Attaches layout manager, decoration and adapter, and starts the message buffer. */
    public void setUp() {
        mManager.ready();
    }

    public void sendSingleMsg(ChannelMessage message) {
        mManager.sendSingleMsg(message);
    }

    public void clearAllMessage() {
        mManager.clearAllMessage();
    }

    public void runToBottom() {
        mManager.runToBottom();
    }

    public void setKeyBoardShow(boolean keyboardShow) {
        mManager.setKeyBoardShow(keyboardShow);
    }
}
