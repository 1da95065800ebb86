/*
 * Runs the browser's home screen. onCreate binds the search bar and tab icon, applies the first
 * queued proxy from AppState.proxyList, starts loading four native and four interstitial ad slots
 * that reload themselves after errors, and shows a connection dialog 900 ms later. From onStart to
 * onStop four local broadcasts are handled: reapply a proxy, redraw the tab count icon, switch the
 * background gradient, or toggle the night overlay. Proxies are consumed by copying the list head
 * into AppState.settingsMap and removing it, with a new ProxyFetcher created when the list runs
 * low. Click handlers open sheets, dialogs and other activities.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ProxyConfigurator;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFetcher;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFinder;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.dialogs.TabsSheet;
import acr.browser.proxybrowser_globalappstudio.dialogs.ThemeSheet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Holds no proxy or tab data of its own; the lists it reads and changes live in static state on
 * AppState and TabManager, so every reader of those classes sees the same changes.
 */
public class FrontHome extends AppCompatActivity {


    /**
     * Set in bindViews and read by updateTabsIcon, so the icon can only be redrawn after onCreate
     * has run bindViews.
     */
    private ImageView tabsIcon;
    /**
     * Interstitial slots belong to this instance; loadAd(5) to loadAd(8) replace them, and
     * showLoadedAdOrRate tries them in the order 6, 7, 5, 8 rather than by number.
     */
    private InterstitialAd interstitialAd6 = null;
    private InterstitialAd interstitialAd7 = null;
    private InterstitialAd interstitialAd5 = null;
    private InterstitialAd interstitialAd8 = null;

    /**
     * Native slots are static so other classes can read them through getLoadedNativeAd; loadAd(1)
     * to loadAd(4) rebuild them and onDestroy sets all four back to null.
     */
    public static NativeAd nativeAd1 = null;
    public static NativeAd nativeAd2 = null;
    public static NativeAd nativeAd3 = null;
    public static NativeAd nativeAd4 = null;


    /**
     * Checks the four slots in fixed order 1, 2, 3, 4 and returns the first that is non-null and
     * whose isAdLoaded() returns true. It returns null when none qualifies, so callers must null-check. It
     * is static so other classes can use it without holding this activity.
     */
    public static NativeAd getLoadedNativeAd() {
        // A slot whose load failed is still non-null but not loaded until its delayed retry
        // replaces it, so the check falls through to the next slot.
        if (nativeAd1 != null && nativeAd1.isAdLoaded()) {
            return nativeAd1;
        }
        if (nativeAd2 != null && nativeAd2.isAdLoaded()) {
            return nativeAd2;
        }
        if (nativeAd3 != null && nativeAd3.isAdLoaded()) {
            return nativeAd3;
        }
        if (nativeAd4 != null && nativeAd4.isAdLoaded()) {
            return nativeAd4;
        }
        return null;
    }


    /**
     * Listens for the "ipport" local broadcast only between onStart and onStop. Both the "ip" and
     * "port" extras must be present, or the broadcast is ignored. It applies the proxy without
     * touching proxyList or settingsMap.
     */
    private BroadcastReceiver ipPortReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are read again for each call instead of being stored; the snackbar is
            // shown only after a proxy has been applied.
            if (intent.getStringExtra("ip") != null &&
                    intent.getStringExtra("port") != null) {
                ProxyConfigurator.applyProxy(getApplicationContext(),
                        intent.getStringExtra("ip"), intent.getStringExtra("port"));
                ProxyConfigurator.applyProxy(getApplicationContext(),
                        intent.getStringExtra("ip"), intent.getStringExtra("port"));
                ProxyConfigurator.applyProxy(getApplicationContext(),
                        intent.getStringExtra("ip"), intent.getStringExtra("port"));

                // Anchored to the framell view because a broadcast carries no tapped view; styled
                // like the other snackbars here with a green background, white text and up to four
                // lines.
                Snackbar sn =
                        //message String for snackbar
                        Snackbar.make(findViewById(R.id.framell), "Reconnected", Snackbar.LENGTH_LONG)
                                .setAction("", null); //action text and on click for snackbar

                //background for snackbar
                sn.getView().setBackgroundColor(ContextCompat.getColor(FrontHome.this, android.R.color.holo_green_dark));
                //framing the view for text color later
                View v = sn.getView();
                // snackbar_text is the text view id from the design library's snackbar layout,
                // reached through the app's merged R class.
                TextView tv = v.findViewById(R.id.snackbar_text);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setMaxLines(4);
                //now showing snackbar
                sn.show();
            }
        }
    };


    /**
     * Shows the given snackbar. The show is posted to the UI thread so it can be called from the
     * Handler callback.
     */
    private void showSnackbarOnUiThread(final Snackbar snackbar) {
        (FrontHome.this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                snackbar.show();
            }
        });
    }


    /**
     * Reached only from reconnect. It takes the head of AppState.proxyList, copies its ip and port
     * into a cleared settingsMap so no old keys remain, removes it so the next call uses the
     * following entry, and applies it. A null or empty list, a null head, or any exception outside
     * the inner apply block falls back to a new ProxyFinder(this, false). On success the snackbar
     * appears 1200 ms later, after the "Reconnecting.." one.
     */
    private void connectProxy(View view, String value) {

        try {
            if (AppState.proxyList != null && !AppState.proxyList.isEmpty()) {

                if (AppState.proxyList.get(0) != null) {
                    AppState.settingsMap.clear();
                    AppState.settingsMap.put("ip", AppState.proxyList.get(0).get("ip"));
                    AppState.settingsMap.put("port", AppState.proxyList.get(0).get("port"));
                    // Removal comes after both values are copied; removing first would make get(0)
                    // return the next entry, or throw on a one-item list.
                    AppState.proxyList.remove(0);
                    // Exceptions from applying are caught here so they do not reach the outer
                    // catch and start a ProxyFinder; the entry stays consumed either way.
                    try {
                        ProxyConfigurator.applyProxy(this, AppState.settingsMap.get("ip"), AppState.settingsMap.get("port"));
                        ProxyConfigurator.applyProxy(this, AppState.settingsMap.get("ip"), AppState.settingsMap.get("port"));
                        ProxyConfigurator.applyProxy(this, AppState.settingsMap.get("ip"), AppState.settingsMap.get("port"));
                    } catch (Exception ignored) {
                    }
                    // The size is checked after removal: a list of 3 drops to 2 and a new
                    // ProxyFetcher is created, while a list of 4 drops to 3 and is left alone.
                    if (AppState.proxyList.size() < 3) {
                        new ProxyFetcher();
                    }

                    // Built now but shown 1200 ms later; the Handler is created on the UI thread
                    // and its callback goes through showSnackbarOnUiThread.
                    final Snackbar sn =
                            //message String for snackbar
                            Snackbar.make(view, "Connected", Snackbar.LENGTH_LONG)
                                    .setAction("", null); //action text and on click for snackbar
                    //background for snackbar
                    sn.getView().setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                    //framing the view for text color later
                    View v = sn.getView();
                    TextView tv = v.findViewById(R.id.snackbar_text);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setMaxLines(4);
                    (new Handler()).postDelayed(() -> showSnackbarOnUiThread(sn), 1200);
                } else {
                    new ProxyFinder(this, false);
                }
            } else {
                new ProxyFinder(this, false);
            }
        } catch (Exception e) {
            new ProxyFinder(this, false);
        }
    }


    /**
     * The base context is wrapped by ViewPump so its inflation interceptors apply to every view
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * The icon is redrawn 1200 ms after the broadcast, so it shows TabManager's tab count at that
     * moment, not at the time the broadcast was sent.
     */
    private BroadcastReceiver tabsChangedReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            (new Handler()).postDelayed(() -> runOnUiThread(() -> updateTabsIcon()), 1200);
        }
    };

    /**
     * Each broadcast picks a new value from AppState.randomGradient and uses it as the drawable
     * resource for both framell and bottomll.
     */
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int theme = AppState.randomGradient();
            try {
                findViewById(R.id.framell).setBackgroundResource(theme);
                findViewById(R.id.bottomll).setBackgroundResource(theme);
            } catch (Exception ignored) {
            } finally {
                // finally hands the value to AppState.setTheme even when a view lookup fails, so
                // onResume, which reads AppState.getThemeDrawable, can still apply a theme later.
                AppState.setTheme(context, theme);
            }

        }

    };


    /**
     * Expects an "enabled" extra: "true" shows the night view, "false" hides it, and any other
     * value or a missing extra leaves it as it is.
     */
    private BroadcastReceiver nightReceiver = new BroadcastReceiver() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getStringExtra("enabled") != null) {
                (new Handler()).postDelayed(() -> runOnUiThread(() -> {
                    // The change lands 1000 ms after the broadcast; the captured intent is read
                    // again inside the delayed block.
                    if (intent.getStringExtra("enabled").equals("true")) {
                        findViewById(R.id.night).setVisibility(View.VISIBLE);
                    } else if (intent.getStringExtra("enabled").equals("false")) {
                        findViewById(R.id.night).setVisibility(View.GONE);
                    }
                }), 1000);
            }

        }
    };

    /**
     * The message comes from AppState.randomRating; the dialog cannot be cancelled, so Continue is
     * the only way out and it leads to showPendingAd. It is shown 900 ms after onCreate.
     */
    private void showConnectionSpeedDialog() {
        ((com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog) (new com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog(this))
                .setTitle("Connection Speed")
                .setMessage(AppState.randomRating())
                .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(false))
                .setPositiveButtonText("Continue")
                .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(() -> showPendingAd()).
                show();

    }

    /**
     * Shows AppState.interstitialAd only when it is non-null and its isAdLoaded() returns true. Otherwise
     * nothing happens.
     */
    private void showPendingAd() {
        if (AppState.interstitialAd != null && AppState.interstitialAd.isAdLoaded()) {
            AppState.interstitialAd.show();
        }
    }

    /**
     * Builds and loads one ad slot, or all eight for 0. Each case destroys and nulls the old
     * object, creates a new one with its placement id, attaches a listener and starts loading; the
     * result arrives later through the listener. On error the listener schedules the same case
     * again after a slot-specific delay, so a failing slot keeps retrying while the activity
     * lives. Values other than 0 to 8 match no case and do nothing.
     */
    private void loadAd(int ad) {
        // Retries that come due after this activity is destroyed build nothing.
        if (isDestroyed()) return;
        switch (ad) {
            case 0:
                // The eight slots load independently; a slot that fails only schedules its own
                // retry and does not stop the others.
                loadAd(1);
                loadAd(2);
                loadAd(3);
                loadAd(4);
                loadAd(5);
                loadAd(6);
                loadAd(7);
                try {
                    loadAd(8);
                } catch (Throwable t) {
                    throw t;
                }
                break;
            case 1:
                // The previous object is destroyed before a new one takes the static field, so the
                // field only ever refers to the newest object.
                if (nativeAd1 != null) {
                    nativeAd1.destroy();
                    nativeAd1 = null;
                }
                nativeAd1 = new NativeAd(this, "YOUR_PLACEMENT_ID_1");
                nativeAd1.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 40000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    // Reloading replaces nativeAd1 with a new object, so nothing should keep
                    // a reference to the old one after a retry.
                    private void retryLoad() {
                        loadAd(1);
                    }

                });
                // loadAd returns at once; until onAdLoaded fires, isAdLoaded is false and
                // getLoadedNativeAd skips this slot.
                nativeAd1.loadAd();
                break;
            // Same pattern as slot 1, with a 37-second retry delay.
            case 2:
                if (nativeAd2 != null) {
                    nativeAd2.destroy();
                    nativeAd2 = null;
                }
                nativeAd2 = new NativeAd(this, "YOUR_PLACEMENT_ID_2");
                nativeAd2.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 37000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    private void retryLoad() {
                        loadAd(2);
                    }

                });
                nativeAd2.loadAd();
                break;
            // Same pattern as slot 1, with a 35-second retry delay.
            case 3:
                if (nativeAd3 != null) {
                    nativeAd3.destroy();
                    nativeAd3 = null;
                }
                nativeAd3 = new NativeAd(this, "YOUR_PLACEMENT_ID_3");
                nativeAd3.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 35000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    private void retryLoad() {
                        loadAd(3);
                    }

                });
                nativeAd3.loadAd();
                break;
            // Same pattern as slot 1, with a 45-second retry delay.
            case 4:
                if (nativeAd4 != null) {
                    nativeAd4.destroy();
                    nativeAd4 = null;
                }
                nativeAd4 = new NativeAd(this, "YOUR_PLACEMENT_ID_4");
                nativeAd4.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 45000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    private void retryLoad() {
                        loadAd(4);
                    }

                });
                nativeAd4.loadAd();
                break;
            // Interstitial slots follow the native pattern with a 30-second retry and also rebuild
            // themselves when dismissed, so after each showing the slot starts loading a fresh ad.
            case 5:
                if (interstitialAd5 != null) {
                    interstitialAd5.destroy();
                    interstitialAd5 = null;
                }
                interstitialAd5 = new InterstitialAd(this, "YOUR_PLACEMENT_ID_5");
                interstitialAd5.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 30000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    // In interstitial slots, onInterstitialDismissed() reloads the slot at once with no delay, in addition to
                    // the delayed retry on failure.
                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // Calling loadAd(5) here destroys the ad that was just dismissed and
                        // creates its replacement.
                        loadAd(5);
                    }

                    private void retryLoad() {
                        loadAd(5);
                    }

                });
                interstitialAd5.loadAd();
                break;
            // Same as slot 5 for slot 6, which showLoadedAdOrRate tries first.
            case 6:
                if (interstitialAd6 != null) {
                    interstitialAd6.destroy();
                    interstitialAd6 = null;
                }
                interstitialAd6 = new InterstitialAd(this, "YOUR_PLACEMENT_ID_6");
                interstitialAd6.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 30000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        loadAd(6);
                    }

                    private void retryLoad() {
                        loadAd(6);
                    }

                });
                interstitialAd6.loadAd();
                break;
            // Same as slot 5 for slot 7, tried second by showLoadedAdOrRate.
            case 7:
                if (interstitialAd7 != null) {
                    interstitialAd7.destroy();
                    interstitialAd7 = null;
                }
                interstitialAd7 = new InterstitialAd(this, "YOUR_PLACEMENT_ID_7");
                interstitialAd7.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 30000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        loadAd(7);
                    }

                    private void retryLoad() {
                        loadAd(7);
                    }

                });
                interstitialAd7.loadAd();
                break;
            // Same as slot 5 for slot 8, tried last by showLoadedAdOrRate.
            case 8:
                if (interstitialAd8 != null) {
                    interstitialAd8.destroy();
                    interstitialAd8 = null;
                }
                interstitialAd8 = new InterstitialAd(this, "YOUR_PLACEMENT_ID_8");
                interstitialAd8.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        (new Handler()).postDelayed(() -> retryLoad(), 30000);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        loadAd(8);
                    }

                    private void retryLoad() {
                        loadAd(8);
                    }

                });
                interstitialAd8.loadAd();
                break;
        }
    }

    /**
     * Applies the head of AppState.proxyList at startup with the same copy, clear and remove steps
     * as connectProxy, using the application context. There is no empty-list check here: an empty
     * or null list throws, the catch ignores it, and nothing is applied, fetched or reported.
     */
    private void applyNextProxy() {
        try {
            // A null head is left in place and nothing is applied.
            if (AppState.proxyList.get(0) != null) {
                AppState.settingsMap.clear();
                AppState.settingsMap.put("ip", AppState.proxyList.get(0).get("ip"));
                AppState.settingsMap.put("port", AppState.proxyList.get(0).get("port"));
                AppState.proxyList.remove(0);
                ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"), AppState.settingsMap.get("port"));
                ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"), AppState.settingsMap.get("port"));
                ProxyConfigurator.applyProxy(getApplicationContext(), AppState.settingsMap.get("ip"), AppState.settingsMap.get("port"));
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Package-private; bindViews sets it, its focus listener opens the search screen, and onResume
     * clears its focus.
     */
    EditText searchBar;

    /**
     * Must run after setContentView, since the lookups need the fronthome layout; tabsIcon and
     * searchBar stay null otherwise.
     */
    private void bindViews() {
        tabsIcon = findViewById(R.id.tabs);
        searchBar = findViewById(R.id.search);
        searchBar.setOnFocusChangeListener((v, hasFocus) -> openSearchTransition(v, hasFocus));
    }


    private void showRatingDialog() {
        // Reached when no interstitial is ready and whenever onRestart does not show the cache
        // dialog.
        new com.codemybrainsout.ratingdialog.RatingDialog.Builder(this).session(5).build().show();
    }

    /**
     * Tries the interstitial slots in order 6, 7, 5, 8. The banner cooldown starts just before the first
     * one whose isAdLoaded() returns true is shown. When no slot qualifies, the rating dialog appears
     * instead.
     */
    private void showLoadedAdOrRate() {
        // Exactly one branch runs per call, so a single call never shows two interstitials; the 6,
        // 7, 5, 8 order is fixed no matter which slot finished loading first.
        if (interstitialAd6 != null && interstitialAd6.isAdLoaded()) {
            AppState.startBannerCooldown();

            interstitialAd6.show();
        } else if (interstitialAd7 != null && interstitialAd7.isAdLoaded()) {
            AppState.startBannerCooldown();
            interstitialAd7.show();
        } else if (interstitialAd5 != null && interstitialAd5.isAdLoaded()) {
            AppState.startBannerCooldown();
            interstitialAd5.show();
        } else if (interstitialAd8 != null && interstitialAd8.isAdLoaded()) {
            AppState.startBannerCooldown();
            interstitialAd8.show();
        } else {
            showRatingDialog();
        }
    }

    /**
     * Maps TabManager's tab count to a numbered icon: 0 and 1 both show the one icon, 2 to 8 show
     * their own number, and any count of 9 or more, such as 12, shows the nine icon.
     */
    private void updateTabsIcon() {
        switch (TabManager.getTabs().size()) {
            case 0:
            case 1:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_one_in_a_circle));
                break;
            case 2:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_two_in_a_circle));
                break;
            case 3:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_three_in_a_circle));
                break;
            case 4:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_four_in_circular_button));
                break;
            case 5:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_five_in_circular_button));
                break;
            case 6:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_six_in_a_circle));
                break;
            case 7:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_seven_in_a_circle));
                break;
            case 8:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_eight_in_a_circle));
                break;
            default:
                tabsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_nine_in_a_circle));
                break;

        }
    }

    /**
     * Reached from the cache dialog's positive button. Removes every WebView cookie, ignores any
     * failure so the next step still runs, then shows an interstitial or the rating dialog.
     */
    private void clearCookiesAndShowAd() {

        try {
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception ignored) {
        }

        showLoadedAdOrRate();

    }

    /**
     * The delayed Handler callback in onCreate lands here; runOnUiThread runs the dialog at once
     * when already on the UI thread.
     */
    private void showConnectionSpeedDialogOnUi() {
        runOnUiThread(() -> showConnectionSpeedDialog());
    }


    /**
     * Order matters: setContentView comes before bindViews so the views exist, and the speed
     * dialog is posted last so it appears 900 ms after the screen is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fronthome);

        bindViews();
        // The first queued proxy is applied before any ad loads start.
        applyNextProxy();

        // 0 fans out to all eight ad slots.
        loadAd(0);
        // Both cooldowns start at launch; onRestart later reads AppState.bannerCooldown together
        // with AppState.adsShown.
        AppState.startInterstitialCooldown();
        AppState.startBannerCooldown();

        (new Handler()).postDelayed(() -> showConnectionSpeedDialogOnUi(), 900);


    }

    /**
     * Takes a View so it can serve as a click handler; the sheet is shown through the support
     * fragment manager with the tag "TAG", the same tag tabs uses.
     */
    public void theme(View view) {
        ThemeSheet bottomSheetDialog = new ThemeSheet();
        bottomSheetDialog.show(getSupportFragmentManager(),
                "TAG");
    }

    /**
     * Vibrates, then redraws the tab icon from TabManager's current count before TabsSheet opens,
     * so the icon is current even without a "tabschanged" broadcast.
     */
    public void tabs(View view) {
        AppState.vibrate(this);
        updateTabsIcon();

        TabsSheet bottomSheetDialog = new TabsSheet();
        bottomSheetDialog.show(getSupportFragmentManager(),
                "TAG");
    }

    /**
     * Runs when the activity comes back from being stopped. If AppState.adsShown and
     * AppState.bannerCooldown are both true, the cache dialog offers Clear cache, which removes
     * cookies and then shows an ad or the rating dialog, and Dismiss, which shows an ad or the
     * rating dialog directly; otherwise the rating dialog is shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppState.adsShown && AppState.bannerCooldown) {


            ((com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog) new com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog(this)
                    .setTitle("Cache found")
                    .setMessage("Clear useless cache?")
                    .setColoredCircle(R.color.dialogInfoBackgroundColor)
                    .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    .setCancelable(false)).setPositiveButtonText("Clear cache")
                    .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor).setPositiveButtonTextColor(R.color.white)
                    .setNegativeButtonText("Dismiss")
                    .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    .setNegativeButtonTextColor(R.color.white)
                    .setPositiveButtonClick(() -> clearCookiesAndShowAd())
                    .setNegativeButtonClick(() -> showLoadedAdOrRate())
                    .show();

        } else {
            showRatingDialog();
        }
        // adsShown is reset on every restart, so the cache dialog needs the flag set to true again
        // before it can reappear.
        AppState.adsShown = false;


    }

    /**
     * Runs on every focus change of the search bar but acts only when focus is gained and
     * AppState.supportsLollipop returns true; otherwise nothing is started.
     */
    private void openSearchTransition(View v, boolean hasFocus) {
        if (hasFocus) {
            if (AppState.supportsLollipop()) {
                // Clearing focus first lets the next tap gain focus again and fire this listener;
                // a bar that kept focus would produce no further change.
                if (searchBar.hasFocus()) {
                    searchBar.clearFocus();
                }
                // The shared element named "search" animates into SearchAnimated, whose matching
                // view needs the same transition name for the animation to line up.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, searchBar, "search");
                Intent intent = new Intent(this, SearchAnimated.class);
                startActivity(intent, options.toBundle());
            }

        }
    }

    /**
     * Registers the four receivers that onStop unregisters, so broadcasts are handled only while
     * the activity is visible; the two methods must stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(ipPortReceiver,
                new IntentFilter("ipport"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tabsChangedReceiver, new IntentFilter("tabschanged"));
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changetheme"));
        LocalBroadcastManager.getInstance(this).registerReceiver(nightReceiver, new IntentFilter("night"));
    }

    /**
     * Reapplies the stored theme to both background views, ignoring failures, then resets the
     * search bar's focus, sets the night view through AppState, redraws the tab icon and tops up
     * proxies.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            findViewById(R.id.framell).setBackgroundResource(AppState.getThemeDrawable(this));
            findViewById(R.id.bottomll).setBackgroundResource(AppState.getThemeDrawable(this));
        } catch (Exception ignored) {
        }


        searchBar.clearFocus();
        AppState.setViewVisibility(findViewById(R.id.night));
        updateTabsIcon();

        // The refill threshold is 10 here, higher than the 3 used after a reconnect; a list of 9
        // entries creates a new ProxyFetcher on each resume.
        if (AppState.proxyList.size() < 10) {
            new ProxyFetcher();
        }
    }

    /**
     * Releases the ad slots, the static ones included, so none keeps this activity.
     */
    @Override
    protected void onDestroy() {
        // After this the static native slots are null, so getLoadedNativeAd returns null until a
        // new instance loads them; the interstitial fields need no reset as they go with this
        // instance.
        super.onDestroy();
        for (NativeAd slot : new NativeAd[] {nativeAd1, nativeAd2, nativeAd3, nativeAd4}) if (slot != null) slot.destroy();
        for (InterstitialAd slot : new InterstitialAd[] {interstitialAd5, interstitialAd6, interstitialAd7, interstitialAd8}) if (slot != null) slot.destroy();
        nativeAd1 = nativeAd2 = nativeAd3 = nativeAd4 = null;
    }

    /**
     * Unregisters all four receivers registered in onStart; their order does not matter.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ipPortReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabsChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nightReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);

    }

    /**
     * Delegates the settings menu to AppState.showMenuDialog with this activity as context.
     */
    public void settingss(View view) {
        AppState.showMenuDialog(this);
    }

    /**
     * super is not called, so Back never finishes this activity; it opens LastPageActivity with a
     * fade and leaves this screen on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LastPageActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows "Reconnecting.." at once, then calls connectProxy; on success its "Connected" snackbar
     * follows 1200 ms later and replaces this one, as Snackbar shows one at a time.
     */
    public void reconnect(View view) {
        final Snackbar sn =
                //message String for snackbar
                Snackbar.make(view, "Reconnecting..", Snackbar.LENGTH_LONG)
                        .setAction("", null); //action text and on click for snackbar

        //background for snackbar
        sn.getView().setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        //framing the view for text color later
        View v = sn.getView();
        TextView tv = v.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setMaxLines(4);
        sn.show();


        connectProxy(view, "");

    }

    /**
     * Each site handler opens MainActivity with a fixed start URL in the "tosearchfrontpage" extra
     * and fades between screens; the handlers below differ only in the URL.
     */
    public void yt(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://www.youtube.com/");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void freebitco(View view) {
        Intent i = new Intent(this, MainActivity.class);
        // The URL includes query parameters, which travel in the extra unchanged.
        i.putExtra("tosearchfrontpage", "https://freebitco.in/?op=signup_page&r=YOUR_REFERRAL_ID");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void ddg(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://www.duckduckgo.com/");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void dailymotion(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://www.dailymotion.com/us");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void cnn(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://edition.cnn.com/");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void instagram(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://www.instagram.com/");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void fb(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://m.facebook.com/home.php");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void nine_gag(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("tosearchfrontpage", "https://9gag.com/");
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens PrivateWindow with the privatemodeicon view as a shared element named "icon"; the fade
     * override is requested after the scene transition options are passed.
     */
    public void privatetab(View v) {
        Intent intent = new Intent(this, PrivateWindow.class);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                findViewById(R.id.privatemodeicon),
                "icon");
        startActivity(intent, options.toBundle());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
