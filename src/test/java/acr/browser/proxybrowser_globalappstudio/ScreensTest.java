/*
 * Checks a set of simpler screens: the toolbar titles of four static screens and the bundled
 * license page, the reading screen's invert and close actions, the image-blocking dialog's stored
 * "img" preference and its effect on new tabs, and night mode spreading from settings both to a
 * screen already open and to the browser. BrowserTest.open supplies a live browser tab when one is
 * needed. Static AppState state is reset before each test.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.HowToUseApp;
import acr.browser.proxybrowser_globalappstudio.activity.LicenseClass;
import acr.browser.proxybrowser_globalappstudio.activity.PermissionsInfo;
import acr.browser.proxybrowser_globalappstudio.activity.ReadingActivity;
import acr.browser.proxybrowser_globalappstudio.activity.SettingsActivity;
import acr.browser.proxybrowser_globalappstudio.activity.WhatsNew;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.dialogs.BlockImagesDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void reset() {
        // nightMode is static, so a test that turned it on would otherwise leave it on for the
        // next one.
        AppState.nightMode = false;
    }

    @Test
    public void staticScreensShowTheirToolbarTitles() throws Exception {
        // Pairs of an activity class and the toolbar title it is expected to show.
        Object[][] screens = {
            {HowToUseApp.class, "How to use the app"}, {WhatsNew.class, "What's New"},
            {LicenseClass.class, "Third-party licenses"}, {PermissionsInfo.class, "Permissions"},
        };
        for (Object[] s : screens) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            assertEquals(s[1], ((Toolbar) activity.findViewById(R.id.settingsbar)).getTitle());
            if (s[0] == LicenseClass.class) {
                // The license screen loads its page from the app's assets; reading a first byte
                // above zero shows that licenses.html exists and is not empty.
                String url = shadowOf((WebView) activity.findViewById(R.id.wvv)).getLastLoadedUrl();
                assertEquals("file:///android_asset/licenses.html", url);
                assertTrue(activity.getAssets().open("licenses.html").read() > 0);
            }
        }
    }

    @Test
    public void readingShowsTitleAndTextInvertsAndCloses() {
        Intent intent = new Intent().putExtra("title", "A title").putExtra("text", "Some text");
        Activity activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        assertTrue(Screens.texts(activity).containsAll(java.util.Arrays.asList("A title", "Some text")));
        TextView body = activity.findViewById(R.id.textViewBody);
        // The first invert gives white text on a black scroll background; the second turns the
        // text black again.
        shadowOf(activity).clickMenuItem(R.id.action_invert);
        assertEquals(Color.WHITE, body.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.scroll).getBackground()).getColor());
        shadowOf(activity).clickMenuItem(R.id.action_invert);
        assertEquals(Color.BLACK, body.getCurrentTextColor());
        // The toolbar's up button, android.R.id.home, closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noImagesSwitchStoresImgAndNewTabsBlockImages() {
        AppCompatActivity activity = Robolectric.buildActivity(WhatsNew.class).setup().get();
        // Constructing the dialog shows it, so it can be fetched through ShadowDialog.
        new BlockImagesDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping "No images" stores "img" as true in the default shared preferences.
        Screens.tap(dialog.getWindow().getDecorView(), "No images");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("img", false));
        // A second dialog reads the stored value back, so its switch starts out checked.
        new BlockImagesDialog(activity);
        assertTrue(((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switchapplock)).isChecked());
        BrowserTest.open("https://a.example/");
        // A tab opened afterwards has network images blocked in its WebView settings.
        assertTrue(TabManager.getCurrentTab().getSettings().getBlockNetworkImage());
    }

    /** Delivers the "night" broadcast, then waits the receivers' 1 s. */
    private static void night() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void nightSwitchShowsOverlayOnOpenScreensAndTheBrowser() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The overlay view is taken before the change so that its visibility on this same open
        // screen can be checked later.
        View night = settings.findViewById(R.id.night);
        Screens.click(settings, "Night mode");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each tap on the dialog's "Night mode" switch toggles the mode and broadcasts "night";
        // the second tap below turns it off.
        Screens.tap(dialog.getWindow().getDecorView(), "Night mode");
        night();
        assertTrue(AppState.nightMode);
        assertEquals(View.VISIBLE, night.getVisibility());
        // A browser screen created after the switch shows its overlay as well.
        Activity next = BrowserTest.open("https://a.example/");
        assertEquals(View.VISIBLE, next.findViewById(R.id.night).getVisibility());
        Screens.tap(dialog.getWindow().getDecorView(), "Night mode");
        night();
        // Turning night mode off hides the overlay with GONE, not INVISIBLE.
        assertEquals(View.GONE, night.getVisibility());
    }
}
