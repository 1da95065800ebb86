/*
 * Runs the browser's main screen: a URL bar, a container holding the current Tab's web view, a tab
 * grid and a bottom bar, plus proxy switching driven by local broadcasts. Proxy addresses come
 * from the shared AppState.proxyList. The head entry is copied into AppState.settingsMap, removed
 * from the list and handed to ProxyConfigurator before the current tab reloads; some paths
 * construct ProxyFetcher, ProxyListLoader or ProxyFinder when the list is short or empty. Six
 * LocalBroadcastManager receivers are registered in onStart and unregistered in onStop, and they
 * react to retry, proxy, tab, night-mode and tab-count requests. Tab state lives in the static
 * TabManager: onResume rebuilds the views through initViews and attachCurrentTab, resumes tabs and
 * loads the launch URI once, and onPause pauses them. Typed text, intent searches and links opened
 * in new tabs share one rule that turns text without a scheme into an https address or a search.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.dialogs.BookmarkAddDialog;
import acr.browser.proxybrowser_globalappstudio.dialogs.TabsSheet;
import acr.browser.proxybrowser_globalappstudio.core.AppSettings;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ProxyConfigurator;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFetcher;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFinder;
import acr.browser.proxybrowser_globalappstudio.core.ProxyListLoader;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.webview.BrowserChromeClient;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Each Tab created here receives this field in its constructor, and the focus and editor
     * listeners that initViews installs also use it.
     */
    EditText urlBar;
    /**
     * The tab shown in tabContainer. attachCurrentTab, refreshTabView and the open-tab paths
     * reassign it from TabManager.getCurrentTab(), so it follows whichever tab TabManager marks
     * current.
     */
    Tab currentTab;
    ProgressBar progressBar;
    /**
     * initViews and refreshTabView each create a new container. It wraps only the current tab and
     * is the child that gets added to rootLayout.
     */
    RelativeLayout tabContainer;
    /**
     * onFocusChange null-checks both before it changes an icon, a click listener or visibility.
     */
    MenuItem homeMenuItem, actionMenuItem;
    RelativeLayout rootLayout;
    Button reloadButton;
    GridView tabGrid;
    AppSettings appSettings;
    TextView textView;
    /**
     * The first back press sets this flag and a task clears it 2000 ms later; while it is set, a
     * back press closes the current tab and leaves the screen.
     */
    private boolean backPressedOnce = false;
    AppCompatActivity activity;
    /**
     * Data URI of the launching intent, read in initViews. onResume loads it and then clears the
     * intent data, so the next initViews reads null.
     */
    Uri launchUri;
    /**
     * Re-entry guard for failedReceiver. It is cleared before onReceive returns, so it blocks only
     * nested calls and not a later broadcast.
     */
    boolean retrying = false;

    /**
     * Handles failedTimedOut broadcasts by switching to the next proxy in AppState.proxyList. When
     * the list is null or empty, it offers the user a manual retry instead.
     */
    private BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (retrying == false) {
                retrying = true;
                if (AppState.proxyList != null && !AppState.proxyList.isEmpty()) {

                    // Clearing the map first leaves only the ip and port keys, which onCreate and
                    // the other receivers read.
                    AppState.settingsMap.clear();

                    AppState.settingsMap.put("ip", AppState.proxyList.get(0).get("ip"));
                    AppState.settingsMap.put("port", AppState.proxyList.get(0).get("port"));

                    // Consuming the head entry means the next failure tries the following proxy.
                    // With entries A, B, C, a first failure applies A and leaves B, C.
                    AppState.proxyList.remove(0);

                        // The same address is applied three times in a row. An exception from any
                        // of these calls is swallowed, so the tab still reloads.
                        try {
                            ProxyConfigurator.applyProxy(context, AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                            ProxyConfigurator.applyProxy(context, AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                            ProxyConfigurator.applyProxy(context, AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                        }catch(Exception e){}

                    currentTab.reload();

                    // Worked example: with four entries before this failure, three remain and
                    // nothing is constructed; with three entries, two remain and a ProxyFetcher is
                    // constructed.
                    if (AppState.proxyList.size() < 3) {
                        new ProxyFetcher();
                    }


                }else{

                    // With no proxy left, the snackbar asks before doing anything; no address is
                    // applied and no reload happens here.
                    Snackbar snackbar = Snackbar.make(rootLayout,
                            "Retry connection now ??? ",
                            Snackbar.LENGTH_LONG)
                            .setAction("YES", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    AppState.vibrate(context);

                                    Snackbar snackbar = Snackbar.make(rootLayout,
                                            "Page will auto refresh. Please wait..",
                                            Snackbar.LENGTH_LONG)
                                            .setAction("", null);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, android.R.color.holo_orange_dark));
                                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                    textView.setTextColor(context.getResources().getColor(R.color.white));
                                    textView.setMaxLines(4);
                                    snackbar.show();

                                    // A ProxyListLoader is constructed only when the user taps
                                    // YES. If the snackbar is dismissed, the list stays as it is.
                                    new ProxyListLoader(context);


                                }
                            });
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, android.R.color.black));
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setMaxLines(4);
                    snackbar.show();


                }
                retrying = false;
            }

        }
    };

    /**
     * Applies one proxy named by an ipport broadcast. Both the ip and port extras must be present,
     * otherwise the broadcast is ignored.
     */
    private BroadcastReceiver ipPortReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n") public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("ip") != null && intent.getStringExtra("port") != null) {
                ProxyConfigurator.applyProxy(getApplicationContext(), intent
                        .getStringExtra("ip"),
                        intent
                                .getStringExtra("port"));
                ProxyConfigurator.applyProxy(getApplicationContext(), intent
                        .getStringExtra("ip"),
                        intent
                                .getStringExtra("port"));
                ProxyConfigurator.applyProxy(getApplicationContext(), intent
                        .getStringExtra("ip"),
                        intent
                                .getStringExtra("port"));

                // The map is written after the proxy is applied, so it records the address now in
                // use for later reads, such as the one in onCreate.
                try {
                    AppState.settingsMap.clear();
                    AppState.settingsMap.put("ip", intent.getStringExtra("ip"));
                    AppState.settingsMap.put("port", intent.getStringExtra("port"));
                } catch (Exception e) {
                }

                Snackbar snackbar = Snackbar.make(rootLayout,
                        "Reloading now",
                        Snackbar.LENGTH_SHORT)
                        .setAction("", null);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, android.R.color.holo_orange_dark));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(context.getResources().getColor(R.color.white));
                textView.setMaxLines(4);
                snackbar.show();

                // currentTab is already set at this point, because initViews runs in onCreate
                // before onStart registers this receiver.
                currentTab.reload();

            }
        }
    };

    /**
     * Answers tabschanged broadcasts, including the one this activity sends after opening a link
     * in a new tab, by redrawing the tab-count icon 1200 ms later.
     */
    private BroadcastReceiver tabsChangedReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n") public void onReceive(Context context, Intent intent) {
            // The Handler is created inside onReceive. When LocalBroadcastManager's asynchronous
            // delivery runs onReceive on the main thread, the delayed task also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            updateTabsIcon();

                        }
                    });
                }
            }, 1200);
        }
    };

    /**
     * Toggles the night overlay view. The enabled extra must be exactly "true" or "false"; any
     * other value, or no value, leaves the overlay unchanged.
     */
    private BroadcastReceiver nightReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n") public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getStringExtra("enabled") != null) {
                // The overlay changes 1000 ms after the broadcast, and the extra is read again
                // from the captured intent at that time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(intent.getStringExtra("enabled").equals("true")){
                                    findViewById(R.id.night).setVisibility(View.VISIBLE);
                                }else if(intent.getStringExtra("enabled").equals("false")){
                                    findViewById(R.id.night).setVisibility(View.GONE);
                                }

                            }
                        });
                    }
                }, 1000);
            }
        }
    };

    /**
     * Re-entry guard for restartReceiver, cleared at the end of the same onReceive call.
     */
    private boolean restartGuard = false;
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(restartGuard == false){
                restartGuard = true;
                // Unlike failedReceiver, this path has no null check and no fallback: when the
                // list is empty, a restartPage broadcast does nothing.
                if (!AppState.proxyList.isEmpty()) {

                        // Uses the same head-of-list rotation as failedReceiver, but constructs
                        // nothing when the list runs short.
                        try {
                            AppState.settingsMap.clear();

                            AppState.settingsMap.put("ip", AppState.proxyList.get(0).get("ip"));
                            AppState.settingsMap.put("port", AppState.proxyList.get(0).get("port"));

                            AppState.proxyList.remove(0);
                        }catch (Exception e){}

                        try{
                            ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                            ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                            ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));

                        }catch(Exception e){}


                    Snackbar snackbar = Snackbar.make(rootLayout,
                            "Connecting, please wait..",
                            Snackbar.LENGTH_SHORT)
                            .setAction("", null);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, android.R.color.holo_orange_dark));
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setMaxLines(4);
                    snackbar.show();

                    currentTab.reload();
                }
                restartGuard = false;
            }
        }
    };

    /**
     * Opens the tab at the position in the pos extra. 600 stands for an absent extra, so a missing
     * extra is ignored and a real position of 600 can't be selected.
     */
    private BroadcastReceiver openTabReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getIntExtra("pos", 600) != 600) {

                currentTab = TabManager.getTab(intent.getIntExtra("pos", 600));
                TabManager.setCurrentTab(currentTab);
                // refreshTabView reads the tab back from TabManager, so setCurrentTab has to come
                // first.
                refreshTabView();
            }

        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds the views, re-applies whatever proxy AppState.settingsMap holds, then handles the two
     * launch extras. onResume runs initViews again afterwards, so the views are built twice on
     * first launch.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_main_new);

        initViews();

        // Any exception is swallowed, so launch continues even if applying the stored address
        // fails.
        try {
            ProxyConfigurator.applyProxy(this, AppState.settingsMap.get("ip"),
                    AppState.settingsMap.get("port"));
            ProxyConfigurator.applyProxy(this, AppState.settingsMap.get("ip"),
                    AppState.settingsMap.get("port"));
            ProxyConfigurator.applyProxy(this, AppState.settingsMap.get("ip"),
                    AppState.settingsMap.get("port"));
        } catch (Exception e) {}

        // The search extra is handled before openTabFromIntent, so an intent that carries both
        // extras ends with the openTab tab as current.
        searchFromIntent();
        openTabFromIntent();

    }

    /**
     * Looks up the layout views, rebuilds the tab container and attaches the current tab. It runs
     * from both onCreate and onResume, and each call creates a new tabContainer and TextView.
     */
    public void initViews() {

        activity = this;

        urlBar = findViewById(R.id.edit);
        tabContainer = new RelativeLayout(this);
        progressBar = findViewById(R.id.progressBar);
        reloadButton = findViewById(R.id.voice);
        textView = new TextView(this);
        rootLayout = findViewById(R.id.root);
        tabGrid = findViewById(R.id.gridview);
        appSettings = new AppSettings(this);
        // The cookie preference defaults to true when unset, so cookies are on until the user
        // turns them off.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean
                ("cookie", true)) {
            TabManager.setCookiesEnabled(true);
        } else {
            TabManager.setCookiesEnabled(false);
        }

        // Runs after progressBar, urlBar and rootLayout are looked up, because a new tab takes the
        // first two and the container is added to rootLayout.
        attachCurrentTab();

        launchUri = getIntent().getData();
        urlBar.setOnFocusChangeListener(this);
        urlBar.setOnEditorActionListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * Switches to the tab index given by the openTab extra, where 500 stands for an absent extra.
     * Any exception is swallowed and the screen keeps its current tab.
     */
    private void openTabFromIntent() {
        try {

            if (getIntent().getIntExtra("openTab", 500) != 500) {
                currentTab = TabManager.getTab(getIntent().getIntExtra("openTab", 500));
                TabManager.setCurrentTab(currentTab);
                TabManager.resumeTabs();
                currentTab.reload();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Opens the tosearchfrontpage extra in a new tab, which is added to TabManager and made
     * current. The tab's mode flag comes from AppState.defaultTabMode.
     */
    private void searchFromIntent() {
        try {

            if (getIntent().getStringExtra("tosearchfrontpage") != null) {
                String searchUrl = getIntent().getStringExtra("tosearchfrontpage");

                if (AppState.defaultTabMode) {
                    currentTab = new Tab(getApplicationContext(), this, progressBar, true,
                        urlBar);
                } else {
                    currentTab = new Tab(getApplicationContext(), this, progressBar, false,
                            urlBar);
                }

                TabManager.addTab(currentTab);
                TabManager.setCurrentTab(currentTab);
                if (!searchUrl.contains("http://") && !searchUrl.contains("https://")) {

                        if (searchUrl.contains("www")) {
                            currentTab.loadUrl("https://" + searchUrl);

                        } else if (!searchUrl.contains(".")) {

                            currentTab.search(searchUrl);

                        } else {

                            searchUrl = "https://" + searchUrl;
                            currentTab.loadUrl(searchUrl);
                        }

                } else {

                    // Text that already contains a scheme anywhere is loaded unchanged.
                    currentTab.loadUrl(searchUrl);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * The tab must be detached from any earlier parent before addView, because a View can have
     * only one parent. removeAllViews also drops any siblings that shared that parent. When the
     * tab list is empty and this screen has no tab yet, a new Tab is created and set as current,
     * but it is not passed to TabManager.addTab here; this screen's later calls keep it, and so
     * its page. A null list falls through to TabManager.getCurrentTab().
     */
    public void attachCurrentTab() {

        List<Tab> tabs = TabManager.getTabs();

        // If the list is empty but this screen already holds a tab, neither branch runs and that
        // tab is kept.
        if (tabs != null && tabs.isEmpty() && currentTab == null) {
            if (AppState.defaultTabMode) {
                currentTab = new Tab(this.getApplicationContext(), this, progressBar, true,
                        urlBar);
            } else {
                currentTab = new Tab(this.getApplicationContext(), this, progressBar, false,
                        urlBar);
            }
        } else if (tabs == null || !tabs.isEmpty()) {
            currentTab = TabManager.getCurrentTab();
        }

        ViewGroup parent = (ViewGroup) currentTab.getParent();
        if (parent != null) {
            parent.removeAllViews();
            // The emptied container of an earlier call leaves the root too.
            rootLayout.removeView(parent);
        }

        // The tab fills its container, and the container is set to fill rootLayout further down.
        ViewGroup.LayoutParams tabParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        currentTab.setLayoutParams(tabParams);
        currentTab.setIsCurrentTab(true);

        TabManager.setCurrentTab(currentTab);

        // Reading the tab back keeps currentTab equal to whatever TabManager holds as current
        // after setCurrentTab.
        currentTab = TabManager.getCurrentTab();

        tabContainer.addView(currentTab);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                .MATCH_PARENT);
        tabContainer.setLayoutParams(containerParams);
        // initViews creates a new tabContainer on each call, and the removal above drops the
        // previous one, so only the container holding the tab remains in rootLayout.
        rootLayout.addView(tabContainer);
    }

    /**
     * Opens the bookmark dialog for the current tab's URL.
     */
    public void bookmarks(View view) {
        BookmarkAddDialog bookmarkAddDialog = new BookmarkAddDialog();
        bookmarkAddDialog.showAddDialog(this, currentTab.getUrl());
    }

    /**
     * This and previous do nothing when there is no tab or no history in that direction.
     */
    public void forward(View view) {
        if (currentTab != null && currentTab.canGoForward()) {
            currentTab.goForward();
        }
    }

    public void previous(View view) {
        if (currentTab != null && currentTab.canGoBack()) {
            currentTab.goBack();
        }
    }

    /**
     * Shows TabManager's current tab in a new container and updates the URL bar; openTabReceiver
     * calls this after it selects a tab.
     */
    public void refreshTabView() {
        currentTab = TabManager.getCurrentTab();
        currentTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        tabContainer = new RelativeLayout(this);
        ViewGroup parent = (ViewGroup) currentTab.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        tabContainer.addView(currentTab);

        // Children are removed from the end so the indexes of children not yet visited stay valid.
        // Only GridView children stay in rootLayout.
        for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {

            if (!(rootLayout.getChildAt(i) instanceof GridView)) {
                View toRemove = rootLayout.getChildAt(i);
                rootLayout.removeView(toRemove);
            }
        }

        rootLayout.addView(tabContainer);
        // One specific referral address is shown in the bar as its bare site root; every other URL
        // is shown as it is.
        if (currentTab.getUrl() != null) {
            if (currentTab.getUrl().equals("https://freebitco.in/?r=YOUR_REFERRAL_ID")) {
                urlBar.setText("https://freebitco.in/");
            } else {
                urlBar.setText(currentTab.getUrl());
            }
        }
    }

    /**
     * Hides the tab grid, makes the tab container rootLayout's only child and shows it. Nothing
     * happens if the grid view was not found.
     */
    public void showHomeTab() {
        if (tabGrid != null) {

            TabManager.getCurrentTab().setIsCurrentTab(true);
            if (currentTab.getUrl().equals("https://freebitco.in/?r=YOUR_REFERRAL_ID")) {
                urlBar.setText("https://freebitco.in/");
            } else {
                urlBar.setText(currentTab.getUrl());
            }
            tabGrid.setVisibility(View.GONE);
            rootLayout.removeAllViews();
            tabContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                    .MATCH_PARENT));

            rootLayout.addView(tabContainer);
            // When the URL contains the text "file", the bar shows the home label in a coloured
            // span instead of the address.
            if (currentTab.getUrl().contains("file")) {
                urlBar.setText(Html.fromHtml("<font color='#228B22'>" + getResources().getString(R
                        .string.home) + "</font>"), TextView.BufferType.SPANNABLE);
            }
            tabContainer.setVisibility(View.VISIBLE);
        }
    }

    public void tabs(View view) {

        TabsSheet tabsSheet = new TabsSheet();
        tabsSheet.show(getSupportFragmentManager(), "TAG");

    }

    /**
     * Vibrates and shows the message, then switches to the next proxy in AppState.proxyList. A
     * ProxyFinder is constructed instead when the list is null or empty, or when any step throws.
     */
    private void connectWithMessage(String message) {

        AppState.vibrate(this);

        Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
                message,
                Snackbar.LENGTH_LONG)
                .setAction("", null);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setMaxLines(4);
        snackbar.show();
        try {
            if (AppState.proxyList == null || AppState.proxyList.isEmpty()) {

                new ProxyFinder(this, false);

            } else {

                // A null head entry leaves everything as it is: nothing is removed, so the next
                // call sees the same entry.
                if (AppState.proxyList.get(0) != null) {

                    AppState.settingsMap.clear();

                        AppState.settingsMap.put("ip", AppState.proxyList.get(0).get("ip"));
                        AppState.settingsMap.put("port", AppState.proxyList.get(0).get("port"));

                        // Same rotation as the receivers: the head entry is copied into the map
                        // and then dropped from the list.
                        AppState.proxyList.remove(0);


                        try {
                            ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                            ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                            ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"),
                                    AppState.settingsMap.get("port"));
                        }catch(Exception e){}

                    // The Connected snackbar follows the apply calls directly; no connection is
                    // checked first.
                    Snackbar connectedSnackbar = Snackbar.make(findViewById(R.id.root),
                            "Connected",
                            Snackbar.LENGTH_LONG)
                            .setAction("", null);
                    connectedSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this,
                            android.R.color.holo_green_dark));
                    TextView connectedText = connectedSnackbar.getView().findViewById(R.id.snackbar_text);
                    connectedText.setTextColor(getResources().getColor(R.color.white));
                    connectedText.setMaxLines(4);
                    connectedSnackbar.show();

                    // Reloading is skipped when the screen has no tab yet.
                    if(currentTab != null){currentTab.reload();}
                }

            }
        } catch (Exception e) {
            new ProxyFinder(this, false);
        }
    }

    /**
     * The reconnect action always rotates to the next proxy. Unlike failedReceiver, it shows no
     * prompt and constructs nothing when a non-empty list runs low.
     */
    public void reconnect(View view) {

        connectWithMessage("Reconnecting..");

    }

    /**
     * Opens the settings screen with a fade transition.
     */
    public void settingss(View view) {

        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Request code 1 is treated as a speech result. The first recognized phrase is only placed in
     * the URL bar. It is not loaded until the user submits it. Request code 2 is a page's file
     * picker: the pick, or none when cancelled, goes back to the page.
     */
    @SuppressLint("SetTextI18n") protected void onActivityResult(int requestCode, int resultCode,
                                                                 Intent intent) {
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
            String spokenText =
                    intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            urlBar.setText(spokenText);
        } else if (requestCode == 2 && BrowserChromeClient.pendingFileCallback != null) {
            // The page receives one Uri when a file was picked, or null when the pick was
            // cancelled or returned no data.
            BrowserChromeClient.pendingFileCallback.onReceiveValue(resultCode == RESULT_OK && intent != null
                    && intent.getData() != null ? new Uri[] {intent.getData()} : null);
            // Clearing the callback lets the next chooser register its own, so each callback
            // receives a single value.
            BrowserChromeClient.pendingFileCallback = null;
        }
    }

    /**
     * When this screen comes back after being stopped, it loads the home page only if
     * AppState.ratingShown is set.
     */
    @Override protected void onRestart() {
        super.onRestart();

        if (AppState.ratingShown) {
            TabManager.getCurrentTab().loadHomePage();
        }
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Double-press back handling. The first press lets the tab, the grid or the page history use
     * it. A second press inside the 2000 ms window closes the current tab and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            if (currentTab != null) {
                TabManager.closeTab(currentTab);
            }
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            // The tab gets the first chance; if it handles the press, only the double-press flag
            // is set.
            if (!currentTab.handleBack()) {
                if (tabGrid.getVisibility() == View.VISIBLE) {
                    showHomeTab();
                } else {
                    // When the page goes back in history, a hint says that a second press closes
                    // the tab.
                    if (TabManager.getCurrentTab() == null || TabManager.getCurrentTab().canGoBack()) {
                        TabManager.getCurrentTab().goBack();
                        Toast.makeText(this, "Double tap to close tab", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // With no history left, one press is enough to close the tab and leave the
                        // screen.
                        if (currentTab != null) {
                            TabManager.closeTab(currentTab);
                        }
                        super.onBackPressed();
                    }
                }
            }
        }

        // Each press posts its own reset after 2000 ms. A press at 0 ms and another at 1500 ms
        // count as a double press, but a second press at 2500 ms finds the flag cleared.
        new Handler().postDelayed(this::resetBackPressed, 2000);


    }

    /**
     * The six receivers registered here are unregistered in onStop, so the two lists must stay in
     * step when a receiver is added or removed. Registering on start, not on every resume, keeps
     * each registered once while paused and resumed.
     */
    @Override protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(this).registerReceiver(
                failedReceiver,
                new IntentFilter("failedTimedOut")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver(
                ipPortReceiver,
                new IntentFilter("ipport")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver(
                openTabReceiver,
                new IntentFilter("opentabatpos")
        );


        LocalBroadcastManager.getInstance(this).registerReceiver(
                restartReceiver,
                new IntentFilter("restartPage")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver(
                nightReceiver,
                new IntentFilter("night")
        );

        // This activity's own context menu also sends tabschanged when it opens a link in a new
        // tab.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                tabsChangedReceiver,
                new IntentFilter("tabschanged")
        );
    }

    /**
     * Tabs are resumed here and paused in onPause.
     */
    @Override public void onResume() {
        super.onResume();

        // The shared ads flag is set on every resume.
        AppState.adsShown = true;


        // Rebuilds the views and reattaches the current tab on each resume, taking TabManager's
        // current tab whenever its list is non-empty.
        initViews();
        AppState.setViewVisibility(findViewById(R.id.night));

        // Called after initViews, so TabManager receives the progressBar and urlBar just looked up
        // rather than those from the previous call.
        TabManager.attachActivity(this, progressBar, false, urlBar);

        if (launchUri != null) {
            currentTab.loadUrl(launchUri.toString());
            // Loaded once: later resumes keep the page the user has moved on to.
            getIntent().setData(null);

        } else if (currentTab != null) {
            urlBar.setText(currentTab.getUrl());
        }

            // A tab with no URL yet and no launch URI starts on the home page.
            if (launchUri == null && currentTab.getUrl() == null) {

                currentTab.loadHomePage();

            }



        // resumeTabs pairs with pauseTabs in onPause.
        TabManager.resumeTabs();
        TabManager.refreshTabs();
        // A null URL makes contains throw. That exception is swallowed, which also skips hiding
        // the progress bar.
        try {
            if (currentTab.getUrl().contains("file")) {
                urlBar.setText(Html.fromHtml("<font color='#228B22'>" + getResources().getString(R
                        .string.home) + "</font>"), TextView.BufferType.SPANNABLE);
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        updateTabsIcon();


        try{

            // The frame and the bottom bar get the same theme drawable; a failure leaves their
            // current backgrounds.
            findViewById(R.id.framell).setBackgroundResource(AppState.getThemeDrawable(this));
            findViewById(R.id.bottombar).setBackgroundResource(AppState.getThemeDrawable(this));

        }catch(Exception e){}
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // The view's current focus is checked rather than hasFocus. Both branches leave the cursor
        // visible.
        if (view.isFocused()) {
            if(urlBar != null) {
                urlBar.setCursorVisible(true);
            }
            if (actionMenuItem != null) {

                actionMenuItem.setIcon(R.drawable.ic_cancel_black_24dp);

                actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {

                        if(urlBar != null) {
                            urlBar.setText("");
                        }

                        // Returning false lets the menu's normal handling continue after the bar
                        // is cleared.
                        return false;
                    }
                });

            }

            if (homeMenuItem != null) {
                homeMenuItem.setVisible(false);
            }

        } else {

            // Leaving the bar moves the cursor to the start and replaces any typed text with the
            // current tab's URL, so edits that were never submitted are dropped.
            if(urlBar != null) {

                urlBar.setCursorVisible(true);
                urlBar.setSelection(0);
            }
            if (actionMenuItem != null) {
                actionMenuItem.setIcon(R.drawable.ic_home_black_24dp);

                actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        TabManager.getCurrentTab().loadHomePage();
                        return false;
                    }
                });

            }
            if (homeMenuItem != null) {
                homeMenuItem.setVisible(true);
            }

            if (urlBar != null) {
                if (currentTab.getUrl().equals("https://freebitco.in/?r=YOUR_REFERRAL_ID")) {
                    urlBar.setText("https://freebitco.in/");
                } else {
                    urlBar.setText(currentTab.getUrl());
                }
            }

        }
    }

    /**
     * Unregisters all six receivers registered in onStart, so none of them run while the screen is
     * stopped.
     */
    @Override protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(failedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ipPortReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openTabReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(restartReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabsChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nightReceiver);
    }

    @Override public void onPause() {
        super.onPause();
        // Pauses every tab; onResume resumes them.
        TabManager.pauseTabs();
    }

    /**
     * Reloads the current tab from TabManager.
     */
    public void voice(View view) {

        TabManager.getCurrentTab().reload();
    }

    @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        urlBar.setCursorVisible(true);
        // Only the Go action loads anything; every other action just hides the keyboard and the
        // cursor. Both branches return true, so the editor's default handling never runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String searchUrl = urlBar.getText().toString();
            // Same schemeless-text rule as searchFromIntent, applied to the current tab rather
            // than a new one.
            if (!searchUrl.contains("http://") && !searchUrl.contains("https://")) {


                    if (searchUrl.contains("www")) {
                        currentTab.loadUrl("https://" + searchUrl);

                    } else if (!searchUrl.contains(".")) {

                        currentTab.search(searchUrl);

                    } else {

                        searchUrl = "https://" + searchUrl;
                        currentTab.loadUrl(searchUrl);
                    }

            } else {

                currentTab.loadUrl(searchUrl);
            }

            // The keyboard is hidden through whichever view holds focus, which may not be the URL
            // bar.
            View v = getCurrentFocus();

            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            urlBar.setCursorVisible(false);

            return true;
        } else {
            urlBar.setCursorVisible(false);
            View v = getCurrentFocus();

            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        }
    }

    /**
     * Picks the tab-count badge from the size of TabManager's list. 0 and 1 share the "one" icon,
     * 2 to 8 each have their own icon, and 9 or more all show the "nine" icon; for example, 12
     * tabs show nine.
     */
    private void updateTabsIcon() {

        ImageView tabsIcon = findViewById(R.id.tabs);
        switch (TabManager.getTabs().size()) {
            case 0:
            case 1:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_one_in_a_circle));
                break;
            case 2:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_two_in_a_circle));
                break;
            case 3:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_three_in_a_circle));
                break;
            case 4:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_four_in_circular_button));
                break;
            case 5:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_five_in_circular_button));
                break;
            case 6:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_six_in_a_circle));
                break;
            case 7:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_seven_in_a_circle));
                break;
            case 8:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_eight_in_a_circle));
                break;
            default:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_number_nine_in_a_circle));
                break;
        }
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The hit-test result is captured once, when the menu opens. The click listener reads its
        // extra later, so every item acts on the link or image that was long-pressed.
        final WebView.HitTestResult result = currentTab.getHitTestResult();

        MenuItem.OnMenuItemClickListener onMenuItem = new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                String url = result.getExtra();

                switch (item.getItemId()) {
                    case 1:

                        // With an empty content disposition and MIME type, the file name is
                        // guessed from the URL alone.
                        String fileName = URLUtil.guessFileName(url, "", "");

                        DownloadManager.Request request;
                        try {
                            request = new DownloadManager.Request(Uri.parse(url));
                        } catch (IllegalArgumentException e) {
                            // DownloadManager takes only http and https links.
                            Toast.makeText(MainActivity.this, "This link can't be downloaded", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The file is saved in the public Downloads folder under that name, it is
                        // open to media scanning, and its notification stays after the download
                        // completes.
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request
                                .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment
                                .DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager manager = (DownloadManager) getSystemService(Context
                                .DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        break;

                    case 2:
                        currentTab.loadUrl(url);
                        break;

                    // Opens the link in a new tab that is added to TabManager but not made
                    // current, so the visible tab stays the same.
                    case 3:

                        Tab tab;

                        if (AppState.defaultTabMode) {
                            tab = new Tab(getApplicationContext(), MainActivity.this,
                                    progressBar, true, urlBar);
                        } else {
                            tab = new Tab(getApplicationContext(), MainActivity.this,
                                    progressBar, false, urlBar);
                        }

                        TabManager.addTab(tab);

                        if (!url.contains("http://") && !url.contains("https://")) {
                            if (url.contains("www")) {
                                url = "https://" + url;
                                tab.loadUrl(url);

                            } else if (url.contains(".")) {
                                url = "https://" + url;
                                tab.loadUrl(url);

                            } else {
                                tab.search(url);
                            }
                        } else {
                            tab.loadUrl(url);
                        }

                        // The tabschanged broadcast reaches tabsChangedReceiver in this activity,
                        // which redraws the count icon 1200 ms later.
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("refreshtabscount"));
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("tabschanged"));
                        break;

                    case 4:
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has an empty label; only the URL text is copied.
                        ClipData clip = ClipData.newPlainText("", url);
                        clipboard.setPrimaryClip(clip);
                        break;
                }
                return true;
            }
        };

        // Links offer open in new tab (id 3) and save link (id 4), which copies the URL to the
        // clipboard. Images offer download (id 1) and view in the current tab (id 2). Other hit
        // types add no items.
        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() ==
                WebView.HitTestResult.ANCHOR_TYPE) {
            menu.setHeaderTitle(result.getExtra());
            menu.add(0, 3, 0, getString(R.string.opennewtab)).setOnMenuItemClickListener
                    (onMenuItem);
            menu.add(0, 4, 0, getString(R.string.save_link)).setOnMenuItemClickListener
                    (onMenuItem);
        } else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() ==
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(result.getExtra());
            menu.add(0, 1, 0, getString(R.string.download_picture)).setOnMenuItemClickListener
                    (onMenuItem);
            menu.add(0, 2, 0, getString(R.string.see_picture)).setOnMenuItemClickListener
                    (onMenuItem);
        }
    }

}
