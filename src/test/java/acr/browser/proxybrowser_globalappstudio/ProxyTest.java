/*
 * Exercises FrontHome's Reconnect button, its proxy search dialog, and ProxyFallbackFetcher on its
 * own, against the proxies that SplashTest's serve is given, using the setup and teardown
 * SplashTest provides. Proxies are named by the last octet of a 127.0.0.x address, and each one's
 * port is "180" followed by that octet, so .32 listens on 18032. Results are read through
 * applied(), the https.proxyHost system property, the screens' texts and the "ipportsearch"
 * broadcast. Work that finishes off the main looper is polled for with await before any check.
 */
package acr.browser.proxybrowser_globalappstudio;

import static acr.browser.proxybrowser_globalappstudio.SplashTest.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import acr.browser.proxybrowser_globalappstudio.activity.FrontHome;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFallbackFetcher;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Spinner;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** FrontHome's reconnect and the proxy search dialog against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    @Before
    public void setUp() throws Exception {
        // Delegates to SplashTest so that both classes prepare the same state before each test and
        // stop it in the same way after it.
        new SplashTest().reset();
    }

    @After
    public void tearDown() {
        new SplashTest().stop();
    }

    @Test
    public void reconnectTakesTheNextProxyThenAFoundOne() throws Exception {
        // DE: outside the countries ProxyFetcher and ProxyFinder ask for; ID: only ProxyFinder's
        serve(208, false, proxy(31, "DE", 5000, "elite", true), proxy(32, "DE", 5000, "elite", true), proxy(33, "ID", 9500, "elite", true));
        AppState.apiKey = key;
        // Two entries, .31 and .32, are seeded as ip/port maps; the first Reconnect applies .32,
        // as the next line checks.
        for (int ip : new int[] {31, 32}) AppState.proxyList.add(new HashMap<>(Map.of("ip", "127.0.0." + ip, "port", "180" + ip)));
        FrontHome home = Robolectric.buildActivity(FrontHome.class).setup().get();
        Screens.click(home, "Reconnect");
        assertEquals("127.0.0.32:18032", applied());
        // Runs 2 s of posted UI work so that the status text has settled to "Connected".
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertTrue(Screens.texts(home).contains("Connected"));
        Screens.click(home, "Reconnect"); // empty list: ProxyFinder's 14 queries all answer .33, kept once
        // The second reconnect finishes asynchronously, so the test polls the system property the
        // proxy is applied through instead of reading it at once.
        await(() -> "127.0.0.33".equals(System.getProperty("https.proxyHost")));
        assertEquals("127.0.0.33:18033", applied());
        // The proxy that was found is applied without being added to proxyList.
        assertTrue(AppState.proxyList.isEmpty());
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertTrue(Screens.texts(home).contains("Reconnected"));
    }

    @Test
    public void searchDialogFindsACountryInThePlainListAndConnects() throws Exception {
        // Too slow for the four API tiers; of the plain list's BR lines only the -H-S one counts
        serve(208, false, proxy(41, "BR", 3000, "anonymous", true), proxy(42, "BR", 3000, "elite", false), proxy(43, "BR", 3000, "elite", true));
        AppState.apiKey = key;
        FrontHome home = Robolectric.buildActivity(FrontHome.class).setup().get();
        ShadowLooper.idleMainLooper(1000, MILLISECONDS); // past the connection-speed dialog
        Screens.click(home, "Menu");
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        Screens.click(home, "Search proxy");
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        ((Spinner) dialog.findViewById(R.id.Country)).setSelection(6);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertTrue(Screens.texts(dialog).contains("Brazil"));
        Screens.tap(view, "Search");
        // The search result arrives asynchronously; await polls until the dialog's text shows the
        // address that was found.
        await(() -> Screens.texts(dialog).contains("Found: 127.0.0.43"));
        Screens.tap(view, "Connect");
        assertEquals("127.0.0.43:18043", applied());
        // Connect applies the proxy that was found and also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fallbackStopsAtTheFirstTierThatAnswersElseFindsNothing() throws Exception {
        serve(208, false, proxy(51, "CA", 3000, "elite", true), proxy(52, "CA", 8500, "elite", true));
        AppState.apiKey = key;
        assertEquals("127.0.0.52", search("CA")); // tier 1 (10000) errs, tier 2 (8000) answers: the list's .51 is not read
        // No FR proxy is served, so the broadcast arrives without an "ip" extra and search returns
        // null.
        assertNull(search("FR"));
    }

    /**
     * ProxyFallbackFetcher reports through the local "ipportsearch" broadcast. The receiver is
     * registered before the fetcher is constructed so that the answer cannot arrive unheard, and
     * the one-element array lets the anonymous receiver pass the intent back out.
     */
    private static String search(String country) throws Exception {
        Intent[] got = new Intent[1];
        Context app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ipportsearch"));
        // Constructing the fetcher starts the search; the instance itself is not kept.
        new ProxyFallbackFetcher(app, country);
        await(() -> got[0] != null);
        // Unregistering keeps this receiver from catching later broadcasts.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return got[0].getStringExtra("ip");
    }
}
