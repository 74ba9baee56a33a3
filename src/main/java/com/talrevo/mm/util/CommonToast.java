/*
 * Shows toasts on the main thread from any caller thread, using one shared runnable whose argument
 * and the static duration are set just before each post. Each call first drops any still-queued
 * post, so a burst of calls shows only the last message. Resource-id overloads turn the id into
 * text through the application context, then take the same String path.
 */
package com.talrevo.mm.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.util.toastcompat.ToastCompat;

public class CommonToast {

    private static final String TAG = "CommonToast";

    private static Handler mUiHandler;
    private static RunnableEx mToastRunable;
    private static int mDuration;

    /**
     * Lazily builds the main-looper handler and the reusable runnable on first use, then reposts
     * that runnable with the new message.
     */
    private static void show(final String msg, final int duration, boolean center) {
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }

        if (mToastRunable == null) {
            mToastRunable = new RunnableEx() {
                @Override
                public void run() {
                    try {
                        // The message is read when the runnable executes on the main thread, not
                        // when show was called.
                        String msg = (String) getArg();
                        ToastCompat.makeText(VactorApplication.getInstance().getBaseContext(), msg, mDuration).show();
                    } catch (Exception e) {
                        Log.e(TAG, "error=" + e);
                    }
                }
            };
        }


        // Removes only a post that has not run yet; a toast already on screen stays until its own
        // timeout.
        mUiHandler.removeCallbacks(mToastRunable);
        mToastRunable.setArg(msg);
        // The duration is kept in a static field, so the runnable uses the duration of the latest
        // call before it runs.
        mDuration = duration;
        mUiHandler.post(mToastRunable);
    }

    private static void show(int resId, int duration, boolean center) {
        // With no base context or resources, the call returns quietly and no toast appears.
        if (VactorApplication.getInstance().getBaseContext() == null
                || VactorApplication.getInstance().getBaseContext().getResources() == null) {
            return;
        }
        String msg = VactorApplication.getInstance().getBaseContext().getResources().getString(resId);
        show(msg, duration, center);
    }

    public static void showCenter(String msg) {
        show(msg, Toast.LENGTH_LONG,true);
    }

    public static void showCenter(int resId) {
        show(resId, Toast.LENGTH_LONG,true);
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT,false);
    }

    public static void show(String msg, int duration) {
        show(msg, duration, false);
    }

    /**
     * A bare resource id gives LENGTH_LONG, while a bare String gives LENGTH_SHORT.
     */
    public static void show(int resId) {
        show(resId, Toast.LENGTH_LONG, false);
    }

    public static void show(int resId, int duration) {
        show(resId, duration, false);
    }

    /**
     * Runnable that carries one argument, set before posting and read inside run.
     */
    public static abstract class RunnableEx implements Runnable {
        private Object mArg;

        public void setArg(Object arg) {
            this.mArg = arg;
        }

        public Object getArg() {
            return this.mArg;
        }
    }
}
