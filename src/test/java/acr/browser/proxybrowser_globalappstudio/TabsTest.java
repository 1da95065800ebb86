/*
 * Robolectric tests of the tab sheet and back handling in MainActivity, using open, idle and tab
 * from BrowserTest. TabManager keeps its tabs in statics, so reset clears them and turns
 * defaultTabMode off before each test. add builds a Tab on the activity, loads a URL and registers
 * it with TabManager, and sheet clicks the tabs button and returns the dialog it shows.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.*;
import static acr.browser.proxybrowser_globalappstudio.BrowserTest.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.MainActivity;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import io.paperdb.Paper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Before
    public void reset() {
        TabManager.clearTabs();
        AppState.defaultTabMode = false;
    }

    static Tab add(MainActivity main, String url) {
        Tab tab = new Tab(main, main, null, false, null);
        // The sheet lists tabs by their URL, so each added tab loads one first.
        tab.loadUrl(url);
        TabManager.addTab(tab);
        return tab;
    }

    static Dialog sheet(MainActivity main) {
        main.findViewById(R.id.tabs).performClick();
        idle(10);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sheetListsOpensClosesOneAndAll() {
        MainActivity main = open("https://a.example/");
        Tab b = add(main, "https://b.example/");
        Tab c = add(main, "https://c.example/");
        Dialog dialog = sheet(main);
        assertTrue(Screens.texts(dialog).containsAll(List.of("https://a.example/", "https://b.example/", "https://c.example/")));
        // Tapping a row makes that tab current, closes the sheet and puts its URL in the address
        // field.
        Screens.tap(dialog.getWindow().getDecorView(), "https://c.example/");
        idle(10);
        assertFalse(dialog.isShowing());
        assertSame(c, TabManager.getCurrentTab());
        assertEquals("https://c.example/", ((EditText) main.findViewById(R.id.edit)).getText().toString());
        dialog = sheet(main);
        RecyclerView rv = dialog.findViewById(R.id.rv);
        // Position 2 is c, the current tab; closing it makes b, the tab before it, current and
        // deactivates c.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cancel).performClick();
        idle(10);
        assertEquals(2, TabManager.getTabs().size());
        assertFalse(Screens.texts(dialog).contains("https://c.example/"));
        assertSame(b, TabManager.getCurrentTab());
        assertTrue(b.isActive() && !c.isActive());
        // Position 0 is a; closing a tab that is not current leaves b current.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel).performClick();
        idle(10);
        assertEquals(List.of(b), TabManager.getTabs());
        assertSame(b, TabManager.getCurrentTab());
        Screens.type(main, "d.example");
        assertEquals("https://d.example", shadowOf((WebView) b).getLastLoadedUrl());
        // The sheet still holds its Close all button after the two closes; removing every tab
        // finishes the activity.
        Screens.tap(dialog.getWindow().getDecorView(), "Close all");
        assertTrue(TabManager.getTabs().isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingOnlyTabLeavesBrowser() {
        MainActivity main = open("https://a.example/");
        // The title callback saves the tabs, so a stored list exists before the close and can be
        // checked afterwards.
        shadowOf((WebView) TabManager.getCurrentTab()).getWebChromeClient().onReceivedTitle(TabManager.getCurrentTab(), "A"); // saves the tabs
        Dialog dialog = sheet(main);
        ((RecyclerView) dialog.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // Closing the only tab dismisses the sheet, finishes the activity and stores an empty list
        // rather than removing the entry.
        assertEquals(List.of(), Paper.book().read(TabManager.TABS_KEY));
    }

    @Test
    public void backGoesBackThenSecondPressClosesTab() {
        MainActivity main = open("https://a.example/");
        // Two history entries give the tab a page to go back to.
        tab().pushEntryToHistory("https://a.example/");
        tab().pushEntryToHistory("https://b.example/");
        main.onBackPressed();
        // The first back goes back once and warns with a toast instead of closing; the second
        // closes the only tab and finishes the activity.
        assertEquals(1, tab().getGoBackInvocations());
        assertEquals("Double tap to close tab", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(TabManager.getTabs().isEmpty());
        assertTrue(main.isFinishing());
    }
}
