/*
 * Follows the app's start-up chain screen by screen under Robolectric and dumps the visible text
 * of the last screen. start() first gets the shared server from AppTestSupport, which also sets
 * the port property the app reads, and stops it in finally. Each activity is built from the intent
 * the one before it started. printTexts then walks the decor view depth-first.
 */
package com.talrevo.mm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in on this machine, then does what Android does
 * at start — the manifest's Application, then its launcher activity, then each screen that one opens —
 * and prints the screen reached. The host's part only; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = AppTestSupport.server();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // The chain ends when a screen starts nothing further or after five screens, so a loop
            // of redirects cannot run forever.
            for (int i = 0; intent != null && i < 5; i++) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // Runs what the lifecycle calls posted to the main looper, such as a delayed
                // redirect, before the started intent is read.
                ShadowLooper.idleMainLooper();
                System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
                // Robolectric removes the intent from its record as it returns it, and gives null
                // when nothing was started, which ends the loop.
                intent = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("reached: " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view is printed when its length plus one for a non-null hint is above zero; an empty
        // EditText with hint "Phone" gives 0 + 1, so it prints as [Phone].
        if (view instanceof TextView && ((TextView) view).length() + (((TextView) view).getHint() == null ? 0 : 1) > 0) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in depth-first
                // order.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
