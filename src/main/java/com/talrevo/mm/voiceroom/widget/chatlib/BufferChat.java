/*
 * Messages are added under the list's lock; schedule posts this object as a Runnable to the main
 * looper after mBufferTime, and run hands the whole list to updateChatView in one call. Nothing is
 * delivered before play(); release() stops delivery, drops a pending run and empties the list.
 * With bufferTime 300, messages added at 0, 100 and 200 ms reach the view together in one update
 * near 300 ms.
 */
package com.talrevo.mm.voiceroom.widget.chatlib;

import android.os.Handler;
import android.os.Looper;

import com.talrevo.mm.voiceroom.bean.ChannelMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects incoming chat messages and hands them to the chat view in batches, at most once every
 * bufferTime milliseconds, so a burst of messages costs one list update instead of one per message.
 * Nothing is scheduled while the buffer is empty.
 */
public class BufferChat implements IBufferChat {

    private final ISimpleChat mChat;
    private final int mBufferTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ChannelMessage> mBuffer = new ArrayList<>();

    private boolean mPlaying = false;
    /**
     * True while a run is posted, so at most one is pending; read and written under the mBuffer
     * lock.
     */
    private boolean mScheduled = false;

    public BufferChat(ISimpleChat chat, int bufferTime) {
        this.mChat = chat;
        this.mBufferTime = bufferTime;
    }

    @Override
    public void addChat(ChannelMessage message) {
        if (message == null) {
            return;
        }
        synchronized (mBuffer) {
            mBuffer.add(message);
        }
        schedule();
    }

    @Override
    public void addChat(List<ChannelMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        synchronized (mBuffer) {
            mBuffer.addAll(messageList);
        }
        schedule();
    }

    @Override
    public void play() {
        mPlaying = true;
        schedule();
    }

    @Override
    public void clearAllChat() {
        synchronized (mBuffer) {
            mBuffer.clear();
        }
    }

    @Override
    public void release() {
        mPlaying = false;
        mHandler.removeCallbacks(this);
        synchronized (mBuffer) {
            mScheduled = false;
            mBuffer.clear();
        }
    }

    @Override
    public void run() {
        List<ChannelMessage> sendList;
        synchronized (mBuffer) {
            // Cleared first so later adds can schedule the next batch even when this run returns
            // early; a run while paused keeps the messages for play().
            mScheduled = false;
            if (!mPlaying || mBuffer.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock; the view update runs outside it, so messages
            // added meanwhile go into the next batch.
            sendList = new ArrayList<>(mBuffer);
            mBuffer.clear();
        }
        mChat.updateChatView(sendList);
    }

    private void schedule() {
        synchronized (mBuffer) {
            if (!mPlaying || mScheduled || mBuffer.isEmpty()) {
                return;
            }
            mScheduled = true;
        }
        mHandler.postDelayed(this, mBufferTime);
    }
}
