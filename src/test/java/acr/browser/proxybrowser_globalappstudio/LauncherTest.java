/*
 * Checks that the launch intent the package manager builds for this app targets ConsentActivity,
 * then starts ConsentActivity with that same intent and expects its view tree to show a "Continue"
 * text.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import acr.browser.proxybrowser_globalappstudio.activity.ConsentActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherIntentShowsTheConsentScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so that
        // case fails here with a NullPointerException rather than an assertion message.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConsentActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ConsentActivity.class, launch).setup().get();
        assertTrue(Screens.texts(activity).contains("Continue"));
    }
}
