/*
 * Counts down a fixed span of time on a handler, calling onTick about once per interval and
 * onFinish once at the end. start records an elapsedRealtime deadline and posts the first tick
 * message at once. InnerHandler then reposts a tick each interval until no more than one interval
 * is left, and then posts a finish message timed for the deadline. mTick serves both as the tick
 * counter and as the running flag, and cancel removes both kinds of pending message.
 */
package com.talrevo.mm.widgt;

import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

public abstract class CountDownTimer {
    
    /**
     * 总时间
     */
    long mTotalTime;
    
    /**
     * 倒计时结束的时间点
     */
    long mFutureStopTimer = 0;
    
    InnerHandler mHandler;
    long mInterval;
    
    /**
     * 已触发的次数，-1 表示未开始
     */
    long mTick = -1;
    
    static final int MSG = 1;
    static final int MSG_FINISH = 2;
    
    /**
     * Callback fired on regular interval.
     * 
     * @param second The number of ticks already fired.
     */
    public abstract void onTick(long second);
    
    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
    
    /**
     * @param totalTime The number of millis in the future from the call to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
     * @param interval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long totalTime, long interval) {
        mTotalTime = totalTime;
        mInterval = interval;
        mHandler = new InnerHandler(this);
    }
    
    /**
     * Start the countdown.
     */
    public synchronized void start() {
        // A total shorter than one interval fires onFinish at once with no ticks, and mTick stays
        // -1, so isStart remains false.
        if (mTotalTime < mInterval) {
            onFinish();
            return;
        }
        
        mTick = 0;
        
        mFutureStopTimer = SystemClock.elapsedRealtime() + mTotalTime;
        // The first onTick, with count 0, comes on the next handler pass rather than after one
        // interval.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }
    
    public boolean isStart() {
        return mTick != -1;
    }
    
    public void cancel() {
        mHandler.removeMessages(MSG);
        mHandler.removeMessages(MSG_FINISH);
        mTick = -1;
    }
    
    private static final class InnerHandler extends SafeDispatchHandler {
        /**
         * Held weakly so pending messages do not keep the timer alive; once it is collected,
         * queued messages do nothing.
         */
        WeakReference<CountDownTimer> weakReference;
        
        public InnerHandler(CountDownTimer obj) {
            weakReference = new WeakReference<CountDownTimer>(obj);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() == null) {
                return;
            }
            // Locks the same monitor as start, so a tick or finish never runs in the middle of a
            // start.
            synchronized (weakReference.get()) {
                switch (msg.what) {
                    case MSG: {
                        if (weakReference.get() == null) {
                            return;
                        }
                        long elaspsedRealTime = SystemClock.elapsedRealtime();
                        final long millisLeft = weakReference.get().mFutureStopTimer - elaspsedRealTime;
                        weakReference.get().onTick(weakReference.get().mTick);
                        weakReference.get().mTick += 1;
                        // With total 3000 and interval 1000, ticks 0, 1 and 2 fire near 0, 1000
                        // and 2000 ms. At the third tick about 1000 ms are left, which is not
                        // greater than the interval, so the finish is scheduled for the deadline
                        // near 3000 ms. Each delay counts from when the handler ran, so the gaps
                        // can drift.
                        if (millisLeft > weakReference.get().mInterval) {
                            Message msg2 = obtainMessage(MSG);
                            sendMessageDelayed(msg2, weakReference.get().mInterval);
                        } else {
                            Message endMsg = obtainMessage(MSG_FINISH);
                            sendMessageDelayed(endMsg, millisLeft);
                        }
                    }
                        break;
                    case MSG_FINISH: {
                        if (weakReference.get() == null) {
                            return;
                        }
                        // Cleared before onFinish so isStart is false inside the callback and
                        // onFinish can call start again.
                        weakReference.get().mTick = -1;
                        weakReference.get().onFinish();
                    }
                        break;
                }
            }
        }
    }
}
