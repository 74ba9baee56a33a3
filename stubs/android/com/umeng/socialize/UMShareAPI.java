/*
 * Small stand-in for Umeng share / sign-in (com.umeng.socialize), not the SDK itself.
 * Written from the project's calls (NewLoginActivity: deleteOauth, getPlatformInfo,
 * onActivityResult, release; NewVoiceRoomActivity: onActivityResult, release; RoomShareDialog:
 * isInstall).
 *
 * The sign-in service is not available in this build: getPlatformInfo reports onStart, then
 * onError saying so. deleteOauth has no stored sign-in to remove and reports onComplete.
 * isInstall really asks the package manager whether the platform's app is installed.
 * Listeners are called on the main thread, after the call returns.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    static final String UNAVAILABLE = "the Umeng sign-in/share service is not available in this build";

    private static UMShareAPI instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Whether the platform's app is installed on the device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Signs in with the platform and reads the user's profile: reported as unavailable. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                        new UnsupportedOperationException(UNAVAILABLE));
            }
        });
    }

    /** Removes the platform's sign-in; there is none to remove, so it completes. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    /** Results of platform screens: none are started by this stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
