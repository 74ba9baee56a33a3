/*
 * Checks that a cold start with nobody signed in ends on the login screen. The launcher activity
 * comes from the package manager rather than by name, so a change of launcher is still covered.
 * The test expects it to forward to NewLoginActivity and finish itself, and the login screen to
 * inflate its account and code views.
 */
package com.talrevo.mm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talrevo.mm.activity.NewLoginActivity;
import com.talrevo.mm.app.VactorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program starts as Android starts it: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startWithNobodySignedInReachesTheLoginScreen() throws Exception {
        // Clears the user and stored tokens and starts the server, so the launcher sees a fresh
        // install whatever an earlier test left.
        AppTestSupport.signOut();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VactorApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so a redirect made in any of them is already
        // recorded.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        Activity login = Robolectric.buildActivity(NewLoginActivity.class, next).setup().get();
        // Only presence is checked, which shows the login layout carrying these ids was inflated.
        assertNotNull(login.findViewById(R.id.account_text));
        assertNotNull(login.findViewById(R.id.get_code));
    }
}
