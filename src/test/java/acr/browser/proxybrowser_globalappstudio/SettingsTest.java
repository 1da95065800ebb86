/*
 * Robolectric tests that build the settings screens, tap entries by their visible text and check
 * which activity or intent each starts, which dialog opens and what stored data is left
 * afterwards. Every test goes through the helpers: press taps a view by its text and drains the
 * main looper, tap then reads the next started intent, and dialogOf returns the latest dialog.
 * assertKilled checks the ending shared by the reset, consent withdraw and exit flows: an intent
 * to KillThisApp carrying both task flags, with the activity finishing.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.*;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.SearchMode;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import io.paperdb.Paper;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Settings (tall screen, so every entry of the list is laid out), support, consent withdraw, exit page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {
    static final String STORE = "https://play.google.com/store/apps/details?id=acr.browser.proxybrowser_globalappstudio";
    /**
     * Both flags must be set on the exit intent; assertKilled masks the intent's flags with this
     * value, so any other flags the intent carries don't matter.
     */
    static final int KILL_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Before
    public void reset() {
        // SearchMode and AppState hold statics that outlive a test in the same JVM, so each test
        // starts from second mode off and night mode off.
        SearchMode.setSecondMode(false);
        AppState.nightMode = false;
    }

    static <T extends Activity> T build(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Draining the main looper after the tap lets clicks that post their handling, such as showing
     * a dialog or finishing, take effect before the caller checks.
     */
    static void press(android.view.View root, String text) {
        Screens.tap(root, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the tap started nothing; the shadow hands out each started intent once, so
     * a tap reads its own intent only if earlier ones were read.
     */
    static Intent tap(Activity activity, String text) {
        press(activity.getWindow().getDecorView(), text);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * ShadowDialog keeps only the most recent dialog, so if the tap opens none this returns an
     * earlier dialog or null.
     */
    static Dialog dialogOf(Activity activity, String text) {
        press(activity.getWindow().getDecorView(), text);
        return ShadowDialog.getLatestDialog();
    }

    static void assertKilled(Activity activity, Intent next) {
        assertEquals(KillThisApp.class.getName(), screen(next));
        assertEquals(KILL_FLAGS, next.getFlags() & KILL_FLAGS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entriesStartTheirScreens() {
        SettingsActivity s = build(SettingsActivity.class);
        Object[][] entries = {{"Theme", ChooseTheme.class}, {"What's new", WhatsNew.class},
                {"Customer support", CustomerSupport.class}, {"Third-party licences", LicenseClass.class},
                {"Permissions", PermissionsInfo.class}, {"Withdraw consent", ConsentWithdraw.class}};
        // Each pair is an entry's label and the activity class it must start; a mismatch is
        // reported by class name.
        for (Object[] entry : entries) assertEquals(((Class<?>) entry[1]).getName(), screen(tap(s, (String) entry[0])));
        // Rate and update both open the store page of the running package, built from
        // getPackageName.
        String market = "market://details?id=" + s.getPackageName();
        assertEquals(market, tap(s, "Rate the app").getDataString());
        assertEquals(market, tap(s, "Check for updates").getDataString());
        assertEquals("https://privacy.example/policy.html", tap(s, "Privacy policy").getDataString());
        Intent chooser = tap(s, "Share the app");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Only the suffix is checked, so the share text may carry any lead-in before the colon and
        // the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + STORE));
    }

    @Test
    public void termsDialogDeclines() {
        SettingsActivity s = build(SettingsActivity.class);
        Dialog terms = dialogOf(s, "Terms and conditions");
        assertTrue(Screens.texts(terms).contains("Terms and Conditions"));
        press(terms.getWindow().getDecorView(), "Decline");
        assertFalse(terms.isShowing());
        // Declining only closes the dialog and shows this toast; the test checks nothing else
        // about the activity.
        assertEquals("You can close and uninstall the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAsksThenClearsDataAndEnds() {
        SettingsActivity s = build(SettingsActivity.class);
        // Seeds a preference and a Paper entry so the reset can be seen to clear both stores.
        AppState.setPref(s, "accepted", "yes");
        Paper.book().write("bookmarks", Arrays.asList("a"));
        Dialog dialog = dialogOf(s, "Reset the app");
        // Opening the dialog alone starts nothing; the reset waits for the confirming button.
        assertNull(shadowOf(s).getNextStartedActivity());
        press(dialog.getWindow().getDecorView(), "Reset now");
        assertKilled(s, shadowOf(s).getNextStartedActivity());
        assertNull(AppState.getPref(s, "accepted"));
        assertNull(Paper.book().read("bookmarks"));
    }

    @Test
    public void browserSubScreenAndBackRestoresMainList() {
        SettingsActivity s = build(SettingsActivity.class);
        // Browser settings swaps the list inside the same activity rather than starting another,
        // so the texts are read from s itself.
        tap(s, "Browser settings");
        assertTrue(Screens.texts(s).containsAll(Arrays.asList("Browser settings", "Search engine", "JavaScript")));
        assertFalse(Screens.texts(s).contains("Theme"));
        // The first back returns from the sub-screen to the main list without finishing; only the
        // second back finishes the activity.
        s.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(s).containsAll(Arrays.asList("Settings", "Theme", "Reset the app")));
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void customerSupportRefusesEmptyFieldAndMailsFilledOnes() {
        CustomerSupport c = build(CustomerSupport.class);
        ((EditText) c.findViewById(R.id.name)).setText("Ann");
        // With the message field still empty the tap starts nothing and shows the toast below.
        assertNull(tap(c, "Send"));
        assertEquals("Describe all fields properly or else you will not get any reply", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.msg)).setText("It works");
        // The started intent is a chooser wrapping the SENDTO mail intent, so the mail is read
        // from its EXTRA_INTENT.
        Intent mail = tap(c, "Send").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient sits in the data URI's scheme-specific part.
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        // The subject is built from the name field: "Ann" gives "Hey, i am Ann".
        assertEquals("Hey, i am Ann", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It works", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void consentWithdrawCancelsOrWipesAndEnds() {
        ConsentWithdraw w = build(ConsentWithdraw.class);
        // Cancel starts nothing and finishes, so a fresh activity is built for the withdraw path.
        assertNull(tap(w, "Cancel"));
        assertTrue(w.isFinishing());
        w = build(ConsentWithdraw.class);
        AppState.setPref(w, "accepted", "yes");
        Paper.book().write("searches", Arrays.asList("a"));
        Intent kill = tap(w, "Withdraw");
        assertKilled(w, kill);
        assertNull(AppState.getPref(w, "accepted"));
        assertNull(Paper.book().read("searches"));
        // Starting KillThisApp with the captured intent must finish it and kill the process, which
        // ShadowProcess records without ending the JVM.
        assertTrue(Robolectric.buildActivity(KillThisApp.class, kill).setup().get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitPageCancelsOrClearsTheCheckedDataAndEnds() {
        LastPageActivity e = build(LastPageActivity.class);
        assertNull(tap(e, "Cancel"));
        assertTrue(e.isFinishing());
        // Each round reseeds both lists, builds a fresh exit page and checks one box; the asserts
        // below require that only the checked box's list is removed, e.g. "Clear searches" leaves
        // searches null and history present.
        for (String box : new String[] {"Clear searches", "Clear history"}) {
            Paper.book().write("searches", Arrays.asList("a"));
            Paper.book().write("history", Arrays.asList("b"));
            e = build(LastPageActivity.class);
            Screens.click(e, box);
            assertKilled(e, tap(e, "Exit"));
            assertEquals(box.equals("Clear history"), Paper.book().read("searches") != null);
            assertEquals(box.equals("Clear searches"), Paper.book().read("history") != null);
        }
    }
}
