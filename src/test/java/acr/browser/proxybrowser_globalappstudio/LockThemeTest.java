/*
 * Drives the pattern-lock and theme screens under Robolectric and reads back what they stored: the
 * pattern through Paper under "patternbookname", and the "patternset" and "theme" values through
 * AppState prefs. Screens.draw feeds touch gestures to the pattern view, and idle runs the delayed
 * work, such as a screen finishing after a save, by advancing the main looper. lockRouting checks
 * which lock screen the splash and the settings entry open for each mix of flag and stored
 * pattern. The theme test checks each gradient button against its dialog preview and against the
 * background of a screen built afterwards.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.ChooseTheme;
import acr.browser.proxybrowser_globalappstudio.activity.ConfirmAppLockFirst;
import acr.browser.proxybrowser_globalappstudio.activity.CreateNewPatternLock;
import acr.browser.proxybrowser_globalappstudio.activity.SelectServerClass;
import acr.browser.proxybrowser_globalappstudio.activity.SettingsActivity;
import acr.browser.proxybrowser_globalappstudio.activity.Welcome;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import io.paperdb.Paper;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockThemeTest {
    @Before
    public void reset() {
        // adsBlocked is a static field, so it outlives a test in the same JVM; each test starts
        // with it false.
        AppState.adsBlocked = false;
    }

    /** Runs what is due now (e.g. a broadcast), then lets ms pass. */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String pref(String key) {
        return AppState.getPref(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void createPatternDrawClearSaveAndSwitchOff() {
        Activity activity = Robolectric.buildActivity(CreateNewPatternLock.class).setup().get();
        assertTrue(Screens.texts(activity).contains("Create a pattern lock"));
        // Dots are numbered row * 3 + column, so 0, 1, 2, 5 is the whole top row and then the
        // middle dot of the right column.
        Screens.draw(activity, 0, 1, 2, 5);
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("Click save to confirm", "Save", "Clear")));
        // Clear throws the drawn pattern away, so the prompt returns and the Save button is hidden
        // again.
        Screens.click(activity, "Clear");
        assertTrue(Screens.texts(activity).contains("Create a pattern lock"));
        assertTrue(!Screens.texts(activity).contains("Save"));
        Screens.draw(activity, 6, 4, 2);
        // Only the pattern drawn after Clear is kept: its dot ids are joined into "642" and stored
        // as a one-element list, and "patternset" becomes "yes".
        Screens.click(activity, "Save");
        assertEquals(Arrays.asList("642"), Paper.book().read("patternbookname"));
        assertEquals("yes", pref("patternset"));
        // The screen finishes on a delay of at most 1.5 s, so isFinishing only turns true after
        // the looper has been advanced.
        idle(1500);
        assertTrue(activity.isFinishing());

        Activity again = Robolectric.buildActivity(CreateNewPatternLock.class).setup().get();
        // On a new screen the "App lock" toggle turns the lock off: "patternset" becomes "no" and
        // the screen finishes within 600 ms.
        Screens.click(again, "App lock");
        assertEquals("no", pref("patternset"));
        idle(600);
        assertTrue(again.isFinishing());
    }

    @Test
    public void confirmPatternWrongThenRight() {
        Paper.book().write("patternbookname", Arrays.asList("642"));
        // "fromwelcomeclass" marks the splash path; after a match that path goes on to
        // SelectServerClass.
        Intent intent = new Intent().putExtra("fromwelcomeclass", "yes");
        Activity activity = Robolectric.buildActivity(ConfirmAppLockFirst.class, intent).setup().get();
        // Dots 6 and 4 alone are only a prefix of the stored "642", so the screen reports a wrong
        // pattern; 6, 4, 2 then matches.
        Screens.draw(activity, 6, 4);
        assertTrue(Screens.texts(activity).contains("Wrong pattern"));
        Screens.draw(activity, 6, 4, 2);
        assertTrue(Screens.texts(activity).contains("Verified"));
        idle(1500);
        assertEquals(SelectServerClass.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Splash and the settings entry: the lock screen only when "patternset" is "yes" and a pattern is stored. */
    @Test
    public void lockRouting() {
        // Each row holds the stored "patternset", the stored pattern list, the screen the splash
        // opens and the screen the settings "App lock" entry opens. Only "yes" with a non-empty
        // list leads to ConfirmAppLockFirst, and it does so in both places.
        Object[][] cases = {
            {null, Arrays.asList("642"), SelectServerClass.class, CreateNewPatternLock.class},
            {"yes", Arrays.asList("642"), ConfirmAppLockFirst.class, ConfirmAppLockFirst.class},
            {"yes", Arrays.asList(), SelectServerClass.class, CreateNewPatternLock.class},
            {"no", Arrays.asList("642"), SelectServerClass.class, CreateNewPatternLock.class},
        };
        for (Object[] c : cases) {
            AppState.setPref(RuntimeEnvironment.getApplication(), "patternset", (String) c[0]);
            Paper.book().write("patternbookname", c[1]);
            Activity splash = Robolectric.buildActivity(Welcome.class).setup().get();
            // Sends the "getApiKey" broadcast with a "keyfalse" extra, which the splash needs
            // before it moves on, then runs 3 s of delayed work so that it starts its next screen.
            LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent("getApiKey").putExtra("keyfalse", "x"));
            idle(3000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            // The extra is present exactly when the splash opens the confirm screen, which is what
            // sends a match on to SelectServerClass.
            assertEquals(c[2] == ConfirmAppLockFirst.class, next.hasExtra("fromwelcomeclass"));

            Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Screens.click(settings, "App lock");
            assertEquals(((Class<?>) c[3]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // Confirmed from settings (no "fromwelcomeclass"): the pattern can be replaced.
        Activity confirm = Robolectric.buildActivity(ConfirmAppLockFirst.class).setup().get();
        // The last row left "642" stored, so 6, 4, 2 matches; without "fromwelcomeclass" the
        // screen then opens the pattern editor so the pattern can be replaced.
        Screens.draw(confirm, 6, 4, 2);
        idle(1500);
        assertEquals(CreateNewPatternLock.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawable resource a view or dialog shows. */
    private static int art(Drawable drawable) {
        // Robolectric's shadow records the resource id a drawable was created from, so gradients
        // are compared by id, not by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static Dialog pick(Activity chooser, String button) {
        Screens.click(chooser, button);
        // getLatestDialog returns the most recently shown dialog, so each call sees the dialog for
        // the button just clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * No stored theme paints gradient2; Cancel stores nothing; each of the 15 buttons: its
     * gradient is the dialog's preview and, once set, the stored theme's drawable, which paints
     * the themed screens.
     */
    @Test
    public void chooseThemeCancelThenSetEachPaintsThemedScreens() {
        Activity chooser = Robolectric.buildActivity(ChooseTheme.class).setup().get();
        assertEquals(R.drawable.gradient2, AppState.getThemeDrawable(chooser));
        Screens.tap(pick(chooser, "Gradient 7").getWindow().getDecorView(), "Cancel");
        assertNull(pref("theme"));
        // The 15 button numbers checked; the stored "theme" is the number as text, for example "7"
        // after setting "Gradient 7".
        int[] ids = {2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19};
        for (int id : ids) {
            View button = Screens.find(chooser.getWindow().getDecorView(), "Gradient " + id);
            Dialog dialog = pick(chooser, "Gradient " + id);
            // The preview ImageView in the dialog must show the same drawable resource as the
            // button's own background.
            int preview = art(((ImageView) dialog.findViewById(R.id.theme)).getDrawable());
            assertEquals("preview " + id, art(button.getBackground()), preview);
            Screens.tap(dialog.getWindow().getDecorView(), "Set");
            assertEquals(String.valueOf(id), pref("theme"));
            assertEquals("theme " + id, preview, AppState.getThemeDrawable(chooser));
            // The pattern screen is built after Set, so its R.id.main background shows that a
            // stored theme applies to screens created later.
            Activity themed = Robolectric.buildActivity(CreateNewPatternLock.class).setup().get();
            assertEquals("painted " + id, preview, art(themed.findViewById(R.id.main).getBackground()));
        }
    }
}
