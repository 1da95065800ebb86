package acr.browser.proxybrowser_globalappstudio.webview;

import acr.browser.proxybrowser_globalappstudio.core.AppSettings;
import acr.browser.proxybrowser_globalappstudio.tabs.BrowserDataCleaner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * One browser tab. A private tab records no history. Only the current tab writes to the URL bar
 * and, through BrowserChromeClient, to the progress bar.
 */
public class Tab extends WebView {

    /**
     * The bundled home page, shown when AppSettings.getHomePage is "default".
     */
    private static final String HOME_URL = "file:///android_asset/home.html";

    private final boolean privateTab;
    private EditText urlBar;
    private BrowserChromeClient chromeClient;
    private boolean isCurrentTab;

    public Tab(Context context, AppCompatActivity activity, ProgressBar progressBar,
               boolean privateTab, EditText urlBar) {
        super(context);
        this.privateTab = privateTab;
        setWebViewClient(new TabClient());
        attachActivity(activity, progressBar, urlBar);
        applySettings();
    }

    /**
     * Points this tab at a (new) activity: its progress bar, URL bar, downloads and context menu.
     */
    public void attachActivity(AppCompatActivity activity, ProgressBar progressBar, EditText urlBar) {
        this.urlBar = urlBar;
        chromeClient = new BrowserChromeClient(progressBar, this, activity);
        setWebChromeClient(chromeClient);
        setDownloadListener(new DownloadStartListener(activity, this));
        // Long presses on links and images reach the activity's onCreateContextMenu.
        activity.registerForContextMenu(this);
    }

    /**
     * Applies the stored settings. "img" on means "No images", so network images are blocked.
     */
    public void applySettings() {
        AppSettings settings = new AppSettings(getContext());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(settings.getJavaScriptEnabled());
        webSettings.setCacheMode(settings.getCacheEnabled() ? WebSettings.LOAD_DEFAULT
                : WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(settings.getLocationEnabled());
        webSettings.setBlockNetworkImage(settings.getImagesEnabled());
    }

    /**
     * Searches with the engine of AppSettings.getSearchLevel: 1 Google, 2 DuckDuckGo (the
     * default), 3 Bing, 4 Yahoo.
     */
    public void search(String query) {
        String engine;
        switch (new AppSettings(getContext()).getSearchLevel()) {
            case 1:
                engine = "https://www.google.com/search?q=";
                break;
            case 3:
                engine = "https://www.bing.com/search?q=";
                break;
            case 4:
                engine = "https://search.yahoo.com/search?p=";
                break;
            default:
                engine = "https://duckduckgo.com/?q=";
                break;
        }
        loadUrl(engine + Uri.encode(query));
    }

    public void loadHomePage() {
        String homePage = new AppSettings(getContext()).getHomePage();
        loadUrl("default".equals(homePage) ? HOME_URL : homePage);
    }

    /**
     * Returns true when back closed a fullscreen custom view, false when the caller should handle
     * it.
     */
    public boolean handleBack() {
        return chromeClient.exitCustomView();
    }

    public void setIsCurrentTab(boolean isCurrentTab) {
        this.isCurrentTab = isCurrentTab;
    }

    public boolean isActive() {
        return isCurrentTab;
    }

    public boolean isPrivate() {
        return privateTab;
    }

    private class TabClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (isCurrentTab && urlBar != null) {
                urlBar.setText(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isCurrentTab && urlBar != null) {
                urlBar.setText(url);
            }
            if (!privateTab) {
                new BrowserDataCleaner(getContext()).addToHistory(url, view.getTitle());
            }
        }

        /**
         * The newer onReceivedError passes main-frame errors only to this one, so a failed
         * subresource does not count. MainActivity's failedReceiver moves to the next proxy.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("failedTimedOut"));
        }
    }
}
