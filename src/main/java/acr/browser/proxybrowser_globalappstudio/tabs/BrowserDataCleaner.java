package acr.browser.proxybrowser_globalappstudio.tabs;

import acr.browser.proxybrowser_globalappstudio.core.TabManager;

import android.content.Context;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing history (a List of TabInfo in Paper, newest first) and the wiping of browsing data.
 * The "bookmarks", "patternbookname" and "searches" keys are never touched here.
 */
public class BrowserDataCleaner {

    private static final String HISTORY_KEY = "history";

    private Context context;

    public BrowserDataCleaner(Context context) {
        this.context = context;
    }

    public List<TabInfo> getHistory() {
        return Paper.book().read(HISTORY_KEY, new ArrayList<TabInfo>());
    }

    public void addToHistory(String url, String title) {
        List<TabInfo> history = getHistory();
        history.add(0, new TabInfo(url, title));
        Paper.book().write(HISTORY_KEY, history);
    }

    public void clearHistory() {
        Paper.book().delete(HISTORY_KEY);
    }

    /**
     * Wipes history, saved tabs, web storage, the web cache and form data. Bookmarks and the
     * app-lock pattern stay.
     */
    public void clearAllExceptBookmarks() {
        clearHistory();
        Paper.book().delete(TabManager.TABS_KEY);
        WebStorage.getInstance().deleteAllData();
        // The cache is shared by every WebView of the app, so any instance clears it.
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
        WebViewDatabase.getInstance(context).clearFormData();
    }
}
