/*
 * Drives MainActivity, PrivateWindow and HistoryActivity under Robolectric and checks what reaches
 * the current tab's WebView shadow: the last loaded URL, reload counts and the clients the tab
 * installed. TabManager and AppState keep their state in static fields, which outlive one test in
 * the same process, so reset clears tabs, proxies, settings and mode flags before each test, and
 * noProxy clears the JVM proxy properties after it. The shadow loads nothing, so page events such
 * as onPageFinished and onReceivedError are fired by hand through the tab's own WebViewClient.
 */
package acr.browser.proxybrowser_globalappstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.*;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.tabs.BrowserDataCleaner;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The Robolectric application context, used here for default preferences, the package manager
     * and the download service.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // clearTabs also drops the current tab, so tab() in a new test cannot return a tab left
        // over from an earlier activity.
        TabManager.clearTabs();
        AppState.proxyList.clear();
        AppState.settingsMap.clear();
        // All three mode flags are reset in one chained assignment; a private or night mode left
        // on would change the tab a later test gets.
        AppState.defaultTabMode = AppState.privateMode = AppState.nightMode = false;
    }

    @After
    public void noProxy() {
        // failedPageMovesToNextProxy expects the proxy to land in these system properties;
        // clearing all six keys keeps one test's proxy out of the JVM for the tests after it.
        for (String k : new String[] {"proxyHost", "proxyPort", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
            System.clearProperty(k);
    }

    static void idle(long ms) {
        // Runs main looper tasks that fall due within ms, so posted delays such as the 1300 ms
        // new-tab wait or a dialog's handlers actually run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static MainActivity open(String url) {
        // setup() takes the activity through create, start and resume; the "tosearchfrontpage"
        // extra carries the URL the first tab loads.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tosearchfrontpage", url)).setup().get();
    }

    static ShadowWebView tab() {
        // Tab extends WebView, so the cast gives the WebView shadow; it reads the current tab
        // afresh on each call and so follows every tab switch.
        return shadowOf((WebView) TabManager.getCurrentTab());
    }

    @Test
    public void barOpensUrlOrSearch() {
        MainActivity main = open("https://www.youtube.com/");
        assertEquals("https://www.youtube.com/", tab().getLastLoadedUrl());
        assertEquals(1, TabManager.getTabs().size());
        Screens.type(main, "example.com");
        assertEquals("https://example.com", tab().getLastLoadedUrl());
        Screens.type(main, "www.example.org/a");
        assertEquals("https://www.example.org/a", tab().getLastLoadedUrl());
        // Text with spaces is searched; Uri.encode turns each space into %20, and with no "search"
        // preference the engine is DuckDuckGo.
        Screens.type(main, "cats and dogs");
        assertEquals("https://duckduckgo.com/?q=cats%20and%20dogs", tab().getLastLoadedUrl());
        // Per Tab.search, level 1 picks Google; commit() writes at once, so the next typed query
        // already uses it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("search", "1").commit();
        Screens.type(main, "cats");
        assertEquals("https://www.google.com/search?q=cats", tab().getLastLoadedUrl());
    }

    /** A link opened in another app: the system resolves its VIEW intent to the browser, which loads it. */
    @Test
    public void linkFromAnotherAppOpensInBrowser() {
        // Links from other apps arrive as VIEW intents in the BROWSABLE category; resolving one
        // against the manifest must land on MainActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit, pointing it at the activity the resolver chose.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view.setClassName(app, target.activityInfo.name)).setup();
        assertEquals("https://www.openstreetmap.org/", tab().getLastLoadedUrl());
        Screens.type(main.get(), "example.com");
        main.pause().stop().restart().resume(); // back from another app: the user's page stays
        assertEquals("https://example.com", tab().getLastLoadedUrl());
        main.pause().stop(); // a second link opens a screen with its own tab; once it closes, the first page stays
        // new Intent(view) keeps the action, category and component; only the data changes to the
        // second link.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, new Intent(view).setData(Uri.parse("https://example.org/page"))).setup().get();
        // The URL bar is written only for the current tab, so seeing this URL in the second
        // screen's bar shows its tab became current.
        tab().getWebViewClient().onPageFinished(TabManager.getCurrentTab(), "https://example.org/page");
        assertEquals("https://example.org/page", second.<EditText>findViewById(R.id.edit).getText().toString());
        second.onBackPressed();
        // The first screen comes back after the second closes; its tab must still show the typed
        // page, not the second link.
        main.restart().resume();
        assertEquals("https://example.com", tab().getLastLoadedUrl());
    }

    @Test
    public void backForwardReload() {
        MainActivity main = open("https://a.example/");
        Screens.type(main, "https://b.example/");
        // The shadow keeps a back/forward list only from pushed entries, so Back and Forward need
        // these two to move between a and b.
        tab().pushEntryToHistory("https://a.example/");
        tab().pushEntryToHistory("https://b.example/");
        Screens.click(main, "Back");
        assertEquals("https://a.example/", TabManager.getCurrentTab().getUrl());
        Screens.click(main, "Forward");
        assertEquals("https://b.example/", TabManager.getCurrentTab().getUrl());
        Screens.click(main, "Reload");
        assertEquals(1, tab().getReloadInvocations());
    }

    @Test
    public void failedPageMovesToNextProxy() {
        for (int i = 1; i <= 4; i++) {
            HashMap<String, String> p = new HashMap<>();
            p.put("ip", "10.0.0." + i);
            p.put("port", "80" + i);
            AppState.proxyList.add(p);
        }
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tosearchfrontpage", "https://a.example/"))
                .setup().pause().resume(); // a translucent screen came and went: one failure still takes one proxy
        // The failure is fired by hand; Tab's client turns it into the "failedTimedOut" broadcast
        // MainActivity listens for.
        tab().getWebViewClient().onReceivedError(TabManager.getCurrentTab(), -8, "timeout", "https://a.example/");
        // Lets the posted broadcast, the proxy switch and the reload run.
        idle(10);
        // The first list entry is used for both http and https, and is then removed, leaving 3 of
        // the 4.
        assertEquals("10.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals("801", System.getProperty("https.proxyPort"));
        assertEquals(3, AppState.proxyList.size());
        assertEquals(1, tab().getReloadInvocations());
    }

    @Test
    public void linkOpensInNewTabAndTabCountIcon() {
        MainActivity main = open("https://a.example/");
        Tab first = TabManager.getCurrentTab();
        tab().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "b.example/x"));
        main.openContextMenu(first);
        idle(10);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open in new tab");
        // The 1300 ms idle covers the delay before the new tab is added.
        idle(1300);
        assertEquals(2, TabManager.getTabs().size());
        // The link opens behind: the pressed tab stays current while the new one sits at index 1.
        assertSame(first, TabManager.getCurrentTab());
        assertEquals("https://b.example/x", shadowOf((WebView) TabManager.getTab(1)).getLastLoadedUrl());
        ImageView icon = main.findViewById(R.id.tabs);
        // The tab-count button shows the drawable for two open tabs.
        assertEquals(R.drawable.ic_number_two_in_a_circle, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadAsksThenEnqueues() {
        MainActivity main = open("https://a.example/");
        // Arguments are URL, user agent, content disposition, MIME type and length; the prompt
        // must name the file from the URL's last segment.
        tab().getDownloadListener().onDownloadStart("https://a.example/f.zip", "", "", "application/zip", 2048);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog).contains("f.zip"));
        Screens.tap(dialog.getWindow().getDecorView(), "OK");
        idle(10);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping OK enqueues exactly one request with the system download manager.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // DownloadManager takes http and https alone: other links are refused with a word, from
        // the download prompt and from an image's context menu alike.
        tab().getDownloadListener().onDownloadStart("data:text/plain,hi", "", "", "text/plain", 2);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        idle(10);
        assertEquals("This link can't be downloaded", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An image whose source is not http or https, this time reached through the context menu.
        tab().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AAAA"));
        main.openContextMenu(TabManager.getCurrentTab());
        idle(10);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download picture");
        assertEquals("This link can't be downloaded", ShadowToast.getTextOfLatestToast());
        // Still one request: neither refused link reached the download manager.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** A page's upload field gets the file picked for it. */
    @Test
    public void fileChooserHandsThePickToThePage() {
        MainActivity main = open("https://a.example/");
        List<Uri> picked = new ArrayList<>();
        // The callback collects the URIs the page would get; the parameters ask for any file type
        // in single-pick mode.
        tab().getWebChromeClient().onShowFileChooser(TabManager.getCurrentTab(), uris -> picked.addAll(List.of(uris)),
                new WebChromeClient.FileChooserParams() {
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[0]; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                });
        // The chooser goes out through startActivityForResult; its result is fed back as the
        // system would deliver it.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.txt")));
        assertEquals(List.of(Uri.parse("content://files/a.txt")), picked);
    }

    @Test
    public void historyRecordedListedAndDeleted() {
        open("https://a.example/");
        // A finished page in a normal tab is written to history by Tab's client.
        tab().getWebViewClient().onPageFinished(TabManager.getCurrentTab(), "https://a.example/");
        // A cookie is set so the Delete button can be seen to clear cookies along with history.
        CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Lets the history list fill before its texts are read.
        idle(10);
        assertTrue(Screens.texts(history).contains("https://a.example/"));
        Screens.click(history, "Delete");
        assertTrue(new BrowserDataCleaner(app).getHistory().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("https://a.example/"));
    }

    @Test
    public void privateWindowTabRecordsNoHistory() {
        Activity window = Robolectric.buildActivity(PrivateWindow.class).setup().get();
        Screens.type(window, "cats");
        // The private window starts MainActivity itself; building that very intent gives a tab
        // opened in private mode.
        Robolectric.buildActivity(MainActivity.class, shadowOf(window).getNextStartedActivity()).setup();
        tab().getWebViewClient().onPageFinished(TabManager.getCurrentTab(), "https://duckduckgo.com/?q=cats");
        // The private tab's finished page left no history entry.
        assertTrue(new BrowserDataCleaner(app).getHistory().isEmpty());
        window.onBackPressed();
        // Back from the private window closes its tabs.
        assertTrue(TabManager.getTabs().isEmpty());
        open("https://a.example/");
        tab().getWebViewClient().onPageFinished(TabManager.getCurrentTab(), "https://a.example/");
        // A normal tab afterwards still records, so exactly one entry exists.
        assertEquals(1, new BrowserDataCleaner(app).getHistory().size());
    }
}
