/*
 * Walks the start screens in order: ConsentActivity records the "accepted" preference and opens
 * NoUiPermissionChecker, which requests storage permissions and then opens Welcome;
 * SelectServerClass shows a progress view and, after a delay, opens FrontHome in a cleared task,
 * while back from it reopens Welcome. Each step is checked through the next intent recorded on the
 * application shadow and whether the screen left is finishing. Dialog buttons are tapped by their
 * text on the latest dialog's window.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.*;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Consent, permission and server screens of the start flow. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        // Pops the oldest recorded start, so each call consumes one; it returns null once none are
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks both ends of a move: the screen started and that the one left is finishing.
     */
    private void assertOpened(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private void tapInDialog(String text) {
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Runs the handlers the dialog button posted before the test checks their effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void continueAndTermsAcceptStoreConsentAndOpenPermissionScreen() {
        // Both accept paths run in one test, each on preferences cleared first so the second
        // starts with no stored consent.
        for (boolean viaTerms : new boolean[] {false, true}) {
            app.getSharedPreferences("gasproxybrowser", 0).edit().clear().commit();
            Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
            if (viaTerms) {
                Screens.click(consent, "Terms and Conditions");
                tapInDialog("Accept");
            } else {
                Screens.click(consent, "Continue");
            }
            assertEquals("yes", AppState.getPref(app, "accepted"));
            assertOpened(NoUiPermissionChecker.class, consent);
        }
    }

    @Test
    public void termsDeclineStoresNothingAndShowsToast() {
        Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        Screens.click(consent, "Terms and Conditions");
        tapInDialog("Decline");
        assertNull(AppState.getPref(app, "accepted"));
        assertEquals("You can close and uninstall the app", ShadowToast.getTextOfLatestToast());
        // Declining starts no screen and leaves the consent screen open.
        assertNull(next());
        assertFalse(consent.isFinishing());
    }

    /** Only "yes" skips the gate (a second start); no consent or a withdrawn "no" shows it. */
    @Test
    public void consentGateRouting() {
        for (String accepted : new String[] {null, "no", "yes"}) {
            // One loop over three stored values: no consent, a withdrawn "no", and "yes".
            AppState.setPref(app, "accepted", accepted);
            Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
            if ("yes".equals(accepted)) {
                assertOpened(NoUiPermissionChecker.class, consent);
                assertFalse(Screens.texts(consent).contains("Continue"));
            } else {
                assertNull(next());
                assertTrue(Screens.texts(consent).contains("Continue"));
            }
        }
    }

    /** Delivers the answer the way the system does, through the permission request's result. */
    private void answer(Activity checker, String[] storage, int result) {
        // A permission request goes out as a start-for-result with the platform's request action,
        // which Robolectric records like any other start.
        Intent ask = next();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // The result carries one code per permission, so the same code is given twice, once for
        // read and once for write storage.
        shadowOf(checker).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result}));
    }

    /** A first denial leaves a rationale to show, so the app asks again; one for good has none, so it moves on. */
    @Test
    public void permissionGrantedOpensWelcomeDeniedAsksAgainWithToast() {
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // With a rationale to show, a denial counts as a first one, so the checker shows a toast
        // and asks again instead of moving on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        Activity checker = Robolectric.buildActivity(NoUiPermissionChecker.class).setup().get();
        answer(checker, storage, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied. Crashes will occur while downloading something", ShadowToast.getTextOfLatestToast());
        // Granting both permissions lets the second answer open Welcome.
        shadowOf(app).grantPermissions(storage);
        answer(checker, storage, PackageManager.PERMISSION_GRANTED);
        assertEquals(Welcome.class.getName(), next().getComponent().getClassName());

        shadowOf(app).denyPermissions(storage);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        checker = Robolectric.buildActivity(NoUiPermissionChecker.class).setup().get();
        // No rationale means denied for good: the checker moves to Welcome anyway.
        answer(checker, storage, PackageManager.PERMISSION_DENIED);
        assertEquals(Welcome.class.getName(), next().getComponent().getClassName());
        // Nothing further was started, so no new request followed the final denial.
        assertNull(next());
    }

    @Test
    public void serverScreenMoveShowsProgressThenFrontHomeAndBackRestartsWelcome() {
        Activity server = Robolectric.buildActivity(SelectServerClass.class).setup().get();
        Screens.click(server, "Start browsing");
        // Start browsing swaps the choice layout for the progress layout and starts nothing yet.
        assertEquals(View.VISIBLE, server.findViewById(R.id.progressll).getVisibility());
        assertEquals(View.GONE, server.findViewById(R.id.ll).getVisibility());
        assertNull(next());
        // After 2000 ms the delayed move has run.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // peek leaves the intent queued, so assertOpened can still consume it.
        Intent home = shadowOf(app).peekNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertOpened(FrontHome.class, server);

        Activity again = Robolectric.buildActivity(SelectServerClass.class).setup().get();
        again.onBackPressed();
        // Back from the server screen also clears the task before opening Welcome.
        assertTrue((shadowOf(app).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertOpened(Welcome.class, again);
    }
}
