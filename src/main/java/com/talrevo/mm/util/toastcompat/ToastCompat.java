/*
 * Returns a Toast wrapper whose show, cancel, setDuration and setText go to a plain toast built by
 * Toast.makeText. On Android 7.1 only, makeText uses reflection to give the toast's view a
 * SafeToastContext. Its application context supplies a SafeWindowManager as the window service,
 * and that manager drops a BadTokenException from addView. The chain only takes effect if the
 * toast window asks the view's context for its application context, as the class comment
 * describes.
 */
package com.talrevo.mm.util.toastcompat;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * A Toast that survives the WindowManager.BadTokenException Android 7.1 throws when a toast is shown
 * after its window token went away (the app was busy too long): on that version the toast's view gets a
 * context whose WindowManager catches the exception instead of crashing the app.
 */
public class ToastCompat extends Toast {

    private static final String TAG = "ToastCompat";

    /**
     * The plain toast that every overridden call goes to.
     */
    private final Toast toast;

    private ToastCompat(Context context, Toast toast) {
        super(context);
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // On every other version, or when the toast has no view, the toast is wrapped unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && toast.getView() != null) {
            View view = toast.getView();
            // The view's original context stays the base, so resource and theme lookups behave as
            // before.
            setViewContext(view, new SafeToastContext(view.getContext(), toast));
        }
        return new ToastCompat(context, toast);
    }

    @Override
    public void show() {
        toast.show();
    }

    @Override
    public void cancel() {
        toast.cancel();
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public void setText(CharSequence s) {
        toast.setText(s);
    }

    private static void setViewContext(View view, Context context) {
        try {
            // mContext is a private View field; if it cannot be set, the warning is logged and the
            // toast keeps its own context, showing as usual without the guard.
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, context);
        } catch (Exception e) {
            Log.w(TAG, "cannot wrap the toast context", e);
        }
    }

    /** The toast window looks its WindowManager up through getApplicationContext(). */
    private static final class SafeToastContext extends ContextWrapper {
        private final Toast toast;

        SafeToastContext(Context base, Toast toast) {
            super(base);
            this.toast = toast;
        }

        @Override
        public Context getApplicationContext() {
            // A new wrapper on each call: only WINDOW_SERVICE is replaced, and every other service
            // comes from the real application context.
            return new ContextWrapper(getBaseContext().getApplicationContext()) {
                @Override
                public Object getSystemService(@NonNull String name) {
                    if (Context.WINDOW_SERVICE.equals(name)) {
                        return new SafeWindowManager((WindowManager) getBaseContext().getSystemService(name), toast);
                    }
                    return super.getSystemService(name);
                }
            };
        }
    }

    private static final class SafeWindowManager implements WindowManager {
        private final WindowManager base;
        private final Toast toast;

        SafeWindowManager(WindowManager base, Toast toast) {
            this.base = base;
            this.toast = toast;
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only BadTokenException is caught, so such a toast is logged and not shown; other
            // failures still propagate.
            try {
                base.addView(view, params);
            } catch (BadTokenException e) {
                Log.w(TAG, "toast dropped: " + toast, e);
            }
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            // The remaining methods pass straight to the real window manager.
            base.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            base.removeView(view);
        }

        @Override
        public Display getDefaultDisplay() {
            return base.getDefaultDisplay();
        }

        @Override
        public void removeViewImmediate(View view) {
            base.removeViewImmediate(view);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            base.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        /** Hidden in the SDK, abstract in the platform. */
        public Region getCurrentImeTouchRegion() {
            try {
                // Invoked by reflection because the SDK cannot call it; any failure is logged and
                // null is returned.
                return (Region) WindowManager.class.getMethod("getCurrentImeTouchRegion").invoke(base);
            } catch (Exception e) {
                Log.w(TAG, "cannot get the IME touch region", e);
                return null;
            }
        }
    }
}
