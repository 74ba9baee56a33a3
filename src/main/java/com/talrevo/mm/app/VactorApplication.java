package com.talrevo.mm.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorlemex.sensitive.SimpleKWSeekerProcessor;
import com.talrevo.mm.core.agora.channel.AgoraChannelCore;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The app's Application: sets up at start what its parts need (logging, the sensitive-word filter,
 * the IM kit: RongImInit, the voice engine: AgoraChannelCore),
 * is the app-wide Context (getInstance) and tracks the activity in the foreground (getTopActivity).
 */
public class VactorApplication extends Application {

    /** the app's project id at the voice engine (Agora); the tree does not hold the project's own */
    private static final String AGORA_APP_ID = "talrevo-mm-voice";

    private static VactorApplication instance;

    private Activity topActivity;

    public static VactorApplication getInstance() {
        return instance;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
        SimpleKWSeekerProcessor.newInstance().initialize(this);
        RongImInit.init(this);
        AgoraChannelCore.INSTANCE.initAgora(this, AGORA_APP_ID);
    }
}
