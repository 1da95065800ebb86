/*
 * Tests the search screen's history, kept in Paper under "searches"; the private window, which
 * searches without recording; and bookmarks, kept as a Paper list of names under "bookmarks" with
 * each name's URL stored in AppState prefs under that name. opened reads the intent a screen
 * started, checks that it targets MainActivity and returns the query or URL passed as
 * "tosearchfrontpage". Static TabManager and AppState state is cleared around each test because
 * these screens share it.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.*;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import io.paperdb.Paper;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchBookmarksTest {

    @Before
    @After // the proxy list the private window test fills
    public void reset() {
        TabManager.clearTabs();
        AppState.proxyList.clear();
        AppState.privateMode = AppState.nightMode = false;
    }

    /** The "tosearchfrontpage" of the MainActivity the screen started, or null if none. */
    static String opened(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only screens
        // started since the previous call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("tosearchfrontpage");
    }

    static SearchAnimated search() {
        return Robolectric.buildActivity(SearchAnimated.class).setup().get();
    }

    @Test
    public void searchIsStoredListedNewestFirstOpenedAndCleared() {
        SearchAnimated screen = search();
        // With no stored history there is no Clear entry.
        assertFalse(Screens.texts(screen).contains("Clear"));
        Screens.type(screen, "cats");
        assertEquals("cats", opened(screen));
        Screens.type(screen, "dogs");
        // History is stored oldest first.
        assertEquals(Arrays.asList("cats", "dogs"), Paper.book().read("searches"));

        screen = search();
        // The list shows the history reversed, newest first, below the "Clear" entry.
        assertEquals(Arrays.asList("Clear", "dogs", "cats"), Screens.texts(screen));
        Screens.click(screen, "cats");
        assertEquals("cats", opened(screen));
        Screens.click(screen, "Clear");
        // Clear removes the key entirely, so reading it gives null, and it hides the list.
        assertNull(Paper.book().read("searches"));
        assertEquals(View.GONE, screen.findViewById(R.id.rv).getVisibility());
    }

    @Test
    public void privateWindowSearchOpensMainActivityAndStoresNothing() {
        for (int i = 0; i < 6; i++) AppState.proxyList.add(new HashMap<>()); // no proxy fetch
        Activity window = Robolectric.buildActivity(PrivateWindow.class).setup().get();
        // The trailing space is trimmed, so "dogs " opens "dogs".
        Screens.type(window, "dogs ");
        assertEquals("dogs", opened(window));
        assertTrue(AppState.privateMode);
        assertNull(Paper.book().read("searches"));
        // A fresh search screen lists no "dogs" entry either.
        assertFalse(Screens.texts(search()).contains("dogs"));
    }

    @Test
    public void searchTextRules() {
        AppState.privateMode = true; // left by the private window: the search screen records again
        SearchAnimated screen = search();
        // Empty input opens nothing and stores nothing.
        Screens.type(screen, "");
        assertNull(opened(screen));
        assertNull(Paper.book().read("searches"));
        Screens.type(screen, "example.com");
        assertEquals("example.com", opened(screen));
        // A lone "example.com" keeps its dot, but in text with several words the dots are removed
        // and trailing spaces trimmed: "see example.com now  " becomes "see examplecom now".
        Screens.type(screen, "see example.com now  ");
        assertEquals("see examplecom now", opened(screen));
        assertEquals(Arrays.asList("example.com", "see examplecom now"), Paper.book().read("searches"));
        // The field is cleared after each search.
        assertEquals("", ((EditText) screen.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void bookmarkDialogRefusesEmptyNameAndSavesNamedOne() {
        // The page URL passed as "tosearchfrontpage" is the address the bookmark saves.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tosearchfrontpage", "https://www.youtube.com/")).setup().get();
        Screens.click(main, "Bookmark");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Saving with the name field empty keeps the dialog open, shows the error and stores
        // nothing.
        Screens.tap(root, "Save");
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog).contains("Cannot save empty name"));
        assertNull(Paper.book().read("bookmarks"));
        ((EditText) dialog.findViewById(R.id.name)).setText("Tube");
        Screens.tap(root, "Save");
        assertFalse(dialog.isShowing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Tube"), Paper.book().read("bookmarks"));
        // The bookmark's name is the pref key and its URL is the value.
        assertEquals("https://www.youtube.com/", AppState.getPref(main, "Tube"));
    }

    @Test
    public void bookmarksListNewestFirstWithDomainAndTapOpens() {
        Activity empty = Robolectric.buildActivity(BookmarksActviity.class).setup().get();
        // With no "bookmarks" list stored, the screen shows "Nothing found".
        assertTrue(Screens.texts(empty).contains("Nothing found"));

        Paper.book().write("bookmarks", Arrays.asList("alpha", "beta"));
        AppState.setPref(empty, "alpha", "https://www.alpha.com/a?b=c");
        AppState.setPref(empty, "beta", "http://beta.org/");
        Activity list = Robolectric.buildActivity(BookmarksActviity.class).setup().get();
        assertEquals(Arrays.asList("Bookmarks", "B", "beta", "beta.org", "A", "alpha", "alpha.com"),
                Screens.texts(list).subList(0, 7));
        Screens.click(list, "alpha");
        // Tapping a row opens the full stored URL, query string included.
        assertEquals("https://www.alpha.com/a?b=c", opened(list));
    }
}
