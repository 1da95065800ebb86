/*
 * Robolectric tests of the Welcome splash and ProxyListFetcher against a local HTTP server that
 * ProxyApiServer starts with a JSON proxy list, a key and the vc and fu values. Background tasks
 * post their results to the main looper, so await sleeps and idles until a condition holds, while
 * idleMainLooper with a duration moves the clock to fire delayed navigation. Before each test
 * reset clears the JVM proxy properties and the AppState statics, and stop shuts the server down
 * after it; applied then reads which proxy the app set into the system properties.
 */
package acr.browser.proxybrowser_globalappstudio;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.FrontHome;
import acr.browser.proxybrowser_globalappstudio.activity.SelectServerClass;
import acr.browser.proxybrowser_globalappstudio.activity.Welcome;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ProxyListFetcher;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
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
import stubs.server.ProxyApiServer;

/** Splash jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Set by serve and cleared in stop; stays null in a test that starts no server, as
     * keyFailureStillMovesOn does.
     */
    static ProxyApiServer server;
    /**
     * The key this test's server accepts; a test that skips the splash copies it into
     * AppState.apiKey itself.
     */
    static String key;

    /** Statics as an earlier splash in this process leaves them; no proxy in use. */
    @Before
    public void reset() throws Exception {
        ProxyApiServer.keystore();
        // Both the plain and the scheme-prefixed proxy properties are cleared, so applied sees
        // only what the app sets during this test.
        for (String p : new String[] {"proxyHost", "proxyPort", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) System.clearProperty(p);
        AppState.apiKey = "";
        AppState.adsBlocked = false;
        AppState.proxyList = new ArrayList<>();
        AppState.settingsMap = new HashMap<>();
        AppState.speedValues = null;
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Starts the stand-in on these proxies with a fresh key, so tasks of earlier tests get errors. */
    static void serve(int vc, boolean fu, String... proxies) throws Exception {
        File data = File.createTempFile("proxies", ".json");
        data.deleteOnExit();
        // The server reads its proxies from a file holding a JSON array of the given objects
        // joined by commas, e.g. two proxies give [p1,p2].
        Files.writeString(data.toPath(), "[" + String.join(",", proxies) + "]");
        // nanoTime makes each call's key differ from every earlier one in the run.
        key = "k" + System.nanoTime();
        server = ProxyApiServer.start(data, key, vc, fu);
    }

    static String proxy(int ip, String country, int speed, String anonymity, boolean https) {
        // Each proxy gets a loopback host ending in ip and port 18000 + ip, so ip 22 gives port
        // 18022, the pair applied returns in the first test.
        return String.format("{\"ip\":\"127.0.0.%d\",\"port\":%d,\"country\":\"%s\",\"downloadSpeed\":%d,\"anonymity\":\"%s\","
                + "\"protocol\":\"http\",\"connectTime\":0.5,\"secondsToFirstByte\":0.5,\"allowsHttps\":%b,\"allowsPost\":true,"
                + "\"allowsCookies\":true,\"allowsRefererHeader\":true,\"allowsUserAgentHeader\":true,\"allowsCustomHeaders\":true}",
                ip, 18000 + ip, country, speed, anonymity, https);
    }

    /** Lets the main looper handle what background tasks post, without moving the clock. */
    static void await(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of 25 ms, about 25 s of real time, before the final assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // idle runs only the tasks already due, so delayed posts stay queued and the clock
            // does not move.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String applied() {
        // The app must set the same host for http and https; a mismatch fails here before the
        // host:port pair is built.
        assertEquals(System.getProperty("http.proxyHost"), System.getProperty("https.proxyHost"));
        return System.getProperty("https.proxyHost") + ":" + System.getProperty("https.proxyPort");
    }

    static String hint(Welcome w) {
        return ((TextView) w.findViewById(R.id.hint)).getText().toString();
    }

    static String next(Welcome w) {
        Intent intent = shadowOf(w).getNextStartedActivity();
        // An intent with a component yields its class name, one without, such as a store link,
        // yields its data string, and no intent yields null.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void splashFetchesTheListFastestFirstThenOpensTheServerScreen() throws Exception {
        serve(207, true, proxy(21, "CA", 3000, "elite", true), proxy(22, "US", 9000, "elite", true),
                proxy(23, "US", 5000, "elite", true), proxy(24, "DE", 9900, "elite", true)); // "fu" yes with vc 207: no prompt
        Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
        await(() -> hint(w).equals("Connecting.."));
        List<String> ips = new ArrayList<>();
        AppState.proxyList.forEach(p -> ips.add(p.get("ip")));
        // The DE entry is absent from the result, and the rest are ordered by downloadSpeed from
        // high to low: 9000, 5000, 3000.
        assertEquals(List.of("127.0.0.22", "127.0.0.23", "127.0.0.21"), ips);
        // Navigation is delayed: 2900 ms of clock start nothing, and 100 more open the server
        // screen.
        ShadowLooper.idleMainLooper(2900, MILLISECONDS);
        assertNull(next(w));
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals(SelectServerClass.class.getName(), next(w));
        // Building FrontHome applies the first proxy of the list, the fastest one, to the system
        // properties.
        Robolectric.buildActivity(FrontHome.class).setup();
        assertEquals("127.0.0.22:18022", applied());
    }

    /** A list fetched after an earlier one was sorted (which leaves the work lists null) is sorted too. */
    @Test
    public void listFetchedAgainAfterAnEarlierSort() throws Exception {
        serve(207, true, proxy(21, "CA", 3000, "elite", true), proxy(22, "US", 9000, "elite", true));
        // The fetcher runs on its own here, with this test's key set straight into AppState.
        AppState.apiKey = key;
        AppState.proxyHistory = null;
        new ProxyListFetcher(RuntimeEnvironment.getApplication());
        // The wait also requires speedValues to be null again, the state a finished sort leaves.
        await(() -> AppState.proxyList.size() == 2 && AppState.proxyList.get(0).get("ip").equals("127.0.0.22") && AppState.speedValues == null);
        assertEquals("127.0.0.21", AppState.proxyList.get(1).get("ip"));
    }

    @Test
    public void keyFailureStillMovesOn() throws Exception {
        // With no server the key request fails, yet the splash must still show Connected and open
        // the server screen after 3000 ms.
        Welcome w = Robolectric.buildActivity(Welcome.class).setup().get(); // stand-in down
        await(() -> hint(w).equals("Connected"));
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertEquals(SelectServerClass.class.getName(), next(w));
    }

    @Test
    public void updatePromptOpensTheStoreOrFinishes() throws Exception {
        // vc 208 with fu true makes the splash show the update prompt, unlike 207 in the first
        // test.
        serve(208, true, proxy(21, "US", 3000, "elite", true));
        for (String button : new String[] {"Update Now", "Cancel"}) {
            ActivityController<Welcome> splash = Robolectric.buildActivity(Welcome.class).setup();
            Welcome w = splash.get();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(Screens.texts(prompt).contains("Important Update Available"));
            // Update Now must start the store link and keep the splash open; Cancel must start
            // nothing and finish it.
            Screens.tap(prompt.getWindow().getDecorView(), button);
            ShadowLooper.idleMainLooper(3000, MILLISECONDS);
            assertFalse(prompt.isShowing());
            assertEquals(button.equals("Cancel") ? null : "market://details?id=acr.browser.proxybrowser_globalappstudio", next(w));
            assertEquals(button.equals("Cancel"), w.isFinishing());
            // Tearing the controller down lets the next round start a fresh splash whose prompt
            // becomes the latest dialog.
            splash.pause().stop().destroy();
        }
    }
}
