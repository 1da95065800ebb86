/*
 * Builds FrontHome afresh for each test with AppState reset and checks where each button, dialog
 * and menu entry leads, through the next started intent or the latest dialog shown. The ad flags
 * adsShown and bannerCooldown and the nativeAd1 slot are static, so they outlive one activity:
 * setUp resets the flags and restart cycles the activity through pause, stop, restart and resume
 * to reach its onResume rules. Timings are driven on the main looper: the speed dialog appears
 * between 800 and 900 ms after start, and the banner cooldown has ended by 120000 ms.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.*;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import com.codemybrainsout.ratingdialog.RatingDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** FrontHome's buttons, dialogs and menu, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrontHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FrontHome> controller;
    private FrontHome home;

    @Before
    public void setUp() {
        // Eleven empty slots: no proxy is applied and onResume starts no fetch over the network.
        AppState.proxyList = new ArrayList<>(Collections.nCopies(11, null));
        AppState.adsShown = false;
        AppState.bannerCooldown = false;
        TabManager.clearTabs();
        // The controller is kept so tests can drive the same instance through later lifecycle
        // steps.
        controller = Robolectric.buildActivity(FrontHome.class).setup();
        home = controller.get();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String opened() {
        // Consumes the next recorded start and returns its target class name.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void tapInDialog(String text) {
        Screens.tap(dialog().getWindow().getDecorView(), text);
        idle(0);
    }

    /** Opens the menu and lets its grid lay out its entries. */
    private void openMenu() {
        Screens.click(home, "Menu");
        idle(100);
    }

    private void restart() {
        controller.pause().stop().restart().resume();
    }

    @Test
    public void siteButtonsOpenTheBrowserOnTheirUrls() {
        // Pairs of button label and the URL MainActivity must receive in its "tosearchfrontpage"
        // extra.
        String[] sites = {"YouTube", "https://www.youtube.com/", "FreeBitco", "https://freebitco.in/?op=signup_page&r=YOUR_REFERRAL_ID",
                "DuckDuckGo", "https://www.duckduckgo.com/", "Dailymotion", "https://www.dailymotion.com/us", "CNN", "https://edition.cnn.com/",
                "Instagram", "https://www.instagram.com/", "Facebook", "https://m.facebook.com/home.php", "9GAG", "https://9gag.com/"};
        for (int i = 0; i < sites.length; i += 2) {
            Screens.click(home, sites[i]);
            Intent browse = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), browse.getComponent().getClassName());
            assertEquals(sites[i + 1], browse.getStringExtra("tosearchfrontpage"));
        }
    }

    @Test
    public void connectionSpeedDialogShowsARatingAfterStart() {
        idle(800);
        // Nothing is shown at 800 ms; one more 100 ms brings the dialog.
        assertNull(dialog());
        idle(100);
        List<String> texts = Screens.texts(dialog());
        assertEquals("Connection Speed", texts.get(0));
        // The speed shown is one of three labels, picked at random.
        assertTrue(Arrays.asList("Very Good", "Good", "Medium").contains(texts.get(1)));
        tapInDialog("Continue");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void themeSheetRandomRepaintsAndStoresChooseOpensChooser() {
        Screens.click(home, "Theme");
        idle(0);
        tapInDialog("Random theme");
        // The random theme is stored as a drawable resource id in the "theme" preference.
        int theme = Integer.parseInt(AppState.getPref(app, "theme"));
        assertEquals(theme, AppState.getThemeDrawable(app));
        // That same resource paints both the frame and the bottom bar.
        assertEquals(theme, shadowOf(home.findViewById(R.id.framell).getBackground()).getCreatedFromResId());
        assertEquals(theme, shadowOf(home.findViewById(R.id.bottomll).getBackground()).getCreatedFromResId());
        Screens.click(home, "Theme");
        idle(0);
        tapInDialog("Choose theme");
        assertEquals(ChooseTheme.class.getName(), opened());
    }

    @Test
    public void tabsButtonOpensTheTabsSheet() {
        // setUp cleared TabManager, so the sheet has no tabs to list.
        home.findViewById(R.id.tabs).performClick();
        idle(0);
        assertTrue(Screens.texts(dialog()).contains("No tabs open"));
    }

    @Test
    public void searchBarOpensTheSearchScreen() {
        // Gaining focus, not a click, is what opens the search screen.
        home.findViewById(R.id.search).requestFocus();
        assertEquals(SearchAnimated.class.getName(), opened());
    }

    @Test
    public void privateButtonOpensThePrivateWindow() {
        Screens.click(home, "Private");
        assertEquals(PrivateWindow.class.getName(), opened());
    }

    /** Closing FrontHome releases its ad slots, and retries that come due later build none. */
    @Test
    public void closingReleasesAdSlotsAndEndsRetries() {
        // By one second each ad slot has failed to fill and queued a retry, so nativeAd1 exists.
        idle(1000); // no fill: each slot queues a retry
        assertNotNull(FrontHome.nativeAd1);
        controller.pause().stop().destroy();
        assertNull(FrontHome.nativeAd1);
        // A minute later the queued retries have fallen due without building a new slot.
        idle(60000);
        assertNull(FrontHome.nativeAd1);
    }

    @Test
    public void backOpensTheExitPage() {
        home.onBackPressed();
        assertEquals(LastPageActivity.class.getName(), opened());
        // Back opens the exit page but leaves FrontHome running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void restartAfterBrowsingPastTheBannerCooldownOffersToClearCache() {
        // Two minutes end the banner cooldown, the first of the two conditions for the cache
        // dialog.
        idle(120000);
        AppState.adsShown = true; // as MainActivity's onResume sets it
        restart();
        assertEquals("Cache found", Screens.texts(dialog()).get(0));
        tapInDialog("Clear cache");
        assertFalse(dialog().isShowing());
    }

    /** Without both flags no cache dialog; the rating dialog comes on its fifth session. */
    @Test
    public void restartDialogRule() {
        for (int i = 1; i <= 5; i++) {
            // Only the first restart has adsShown set, and there the cooldown still runs; each
            // restart resets the flag.
            AppState.adsShown = i == 1; // the banner cooldown is still running
            restart();
            assertFalse(AppState.adsShown);
            // On restarts 1 to 4 no dialog shows; the fifth shows the rating dialog.
            assertTrue(i < 5 ? dialog() == null : dialog() instanceof RatingDialog);
        }
        idle(120000); // the cooldown is over, but no page was browsed
        // Counting the dialogs shown before and after proves the restart added none.
        int shown = ShadowDialog.getShownDialogs().size();
        restart();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndDialogs() {
        // Pairs of menu label and either the screen it opens or the title of the dialog it shows;
        // No images and Night mode show dialogs titled with their own label.
        Object[] entries = {"Search proxy", "Pick a country", "Bookmarks", BookmarksActviity.class, "History", HistoryActivity.class,
                "No images", "No images", "Night mode", "Night mode", "Settings", SettingsActivity.class, "How to use", HowToUseApp.class};
        // Waiting past the speed dialog keeps it from being the latest dialog when an entry's
        // dialog is checked.
        idle(1000); // past the speed dialog
        for (int i = 0; i < entries.length; i += 2) {
            openMenu();
            Screens.click(home, (String) entries[i]);
            idle(1000);
            // A class means a started screen is expected; a string, the first text of the latest
            // dialog.
            if (entries[i + 1] instanceof Class) assertEquals(((Class<?>) entries[i + 1]).getName(), opened());
            else assertEquals(entries[i + 1], Screens.texts(dialog()).get(0));
        }
    }
}
