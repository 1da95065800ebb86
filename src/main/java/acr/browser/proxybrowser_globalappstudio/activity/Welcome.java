/*
 * Shows a splash screen while startup data and a proxy connection are obtained, then moves on.
 * onCreate registers two local broadcast receivers, starts ApiKeyFetcher and begins loading four
 * interstitial ads. The "getApiKey" receiver either proceeds at once on a "keyfalse" reply or
 * starts ProxyListFetcher, and "ipport" broadcasts drive the second receiver. Each route that
 * proceeds ends in showUpdateOrDelay, which shows a blocking update dialog when
 * AppState.adsBlocked is set. Otherwise it waits three seconds, hands the first loaded ad to
 * AppState and opens SelectServerClass or ConfirmAppLockFirst. onDestroy unregisters both
 * receivers and releases the ads that were not handed on.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ApiKeyFetcher;
import acr.browser.proxybrowser_globalappstudio.core.ProxyListFetcher;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class Welcome extends AppCompatActivity {
    private InterstitialAd firstAd = null;
    private InterstitialAd secondAd = null;
    private InterstitialAd thirdAd = null;
    private InterstitialAd fourthAd = null;
    /**
     * Set while a status broadcast is handled and cleared at the end of that handling, so a
     * broadcast arriving in between is dropped.
     */
    private boolean isReceivingStatus = false;
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Welcome.this.isReceivingStatus) {
                Welcome.this.isReceivingStatus = true;
                if (intent != null) {
                    // A "keyfalse" extra skips the proxy lookup and treats the app as connected;
                    // any other status broadcast starts ProxyListFetcher, whose results come back
                    // on the "ipport" receiver.
                    String extra = intent.getStringExtra("keyfalse");
                    if (extra != null) {
                        ImageView imageView = Welcome.this.findViewById(R.id.logo);
                        imageView.setImageDrawable(Welcome.this.getResources().getDrawable(R.drawable.welcomecolorful));
                        imageView.setAlpha(1.0f);
                        ((TextView) Welcome.this.findViewById(R.id.hint)).setText("Connected");
                        Welcome.this.showUpdateOrDelay();
                    } else {
                        new ProxyListFetcher(Welcome.this.getApplicationContext());
                    }
                }
                Welcome.this.isReceivingStatus = false;
            }
        }
    };
    /**
     * Set on the first broadcast carrying both ip and port and never cleared here, so every later
     * "ipport" broadcast is ignored.
     */
    private boolean isConnecting = false;
    private BroadcastReceiver proxyReceiver = new BroadcastReceiver() {
        @SuppressLint({"SetTextI18n"})
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Welcome.this.isConnecting) {
                TextView textView = Welcome.this.findViewById(R.id.hint);
                textView.setText("Connecting..");
                String ip = intent.getStringExtra("ip");
                String port = intent.getStringExtra("port");
                // Without an ip/port pair, a statushint only updates the hint text and keeps
                // waiting; otherwise the splash proceeds, and it is shown as connected only if
                // "noproxy" was sent.
                if (ip == null || port == null) {
                    String statusHint = intent.getStringExtra("statushint");
                    if (statusHint != null) {
                        textView.setText(statusHint);
                    } else {
                        if (intent.getStringExtra("noproxy") != null) {
                            ImageView imageView = Welcome.this.findViewById(R.id.logo);
                            imageView.setImageDrawable(Welcome.this.getResources().getDrawable(R.drawable.welcomecolorful));
                            imageView.setAlpha(1.0f);
                            textView.setText("Connected");
                        }
                        Welcome.this.showUpdateOrDelay();
                    }
                } else {
                    // Latched before proceeding, so a second proxy result cannot schedule the next
                    // screen twice.
                    Welcome.this.isConnecting = true;
                    ImageView logoView = Welcome.this.findViewById(R.id.logo);
                    logoView.setImageDrawable(Welcome.this.getResources().getDrawable(R.drawable.welcomecolorful));
                    logoView.setAlpha(1.0f);
                    textView.setText("Connecting..");
                    AppState.vibrate(Welcome.this);
                    Welcome.this.onProxyConnected();
                }
            }
        }
    };

    private void loadAds() {
        // All four placements start loading together; selectLoadedAd later takes the first one
        // ready in the fixed order first, second, third, fourth, whatever order they load in here.
        loadSecondAd();
        loadFirstAd();
        loadThirdAd();
        loadFourthAd();
    }

    private void dismissAndFinish(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Replaces any earlier instance, calling destroy() on it first, so each field holds at most one.
     */
    private void loadThirdAd() {
        InterstitialAd ad = this.thirdAd;
        if (ad != null) {
            ad.destroy();
            this.thirdAd = null;
        }
        this.thirdAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID_3");
        this.thirdAd.loadAd();
    }

    private void openPlayStore(DialogInterface dialogInterface, int i) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=acr.browser.proxybrowser_globalappstudio")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=acr.browser.proxybrowser_globalappstudio")));
        }
    }

    private void loadFirstAd() {
        InterstitialAd ad = this.firstAd;
        if (ad != null) {
            ad.destroy();
            this.firstAd = null;
        }
        this.firstAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID_1");
        this.firstAd.loadAd();
    }

    private void loadSecondAd() {
        InterstitialAd ad = this.secondAd;
        if (ad != null) {
            ad.destroy();
            this.secondAd = null;
        }
        this.secondAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID_2");
        this.secondAd.loadAd();
    }

    private void loadFourthAd() {
        InterstitialAd ad = this.fourthAd;
        if (ad != null) {
            ad.destroy();
            this.fourthAd = null;
        }
        this.fourthAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID_4");
        this.fourthAd.loadAd();
    }

    private void openNextActivity() {
        Intent intent;
        // Same rule as the settings lock entry: ConfirmAppLockFirst, tagged with a
        // fromwelcomeclass extra, only when patternset is "yes" and the saved pattern list is
        // non-empty; otherwise SelectServerClass.
        List list = Paper.book().read("patternbookname", new ArrayList());
        if (AppState.getPref(this, "patternset") != null) {
            intent = (!AppState.getPref(this, "patternset").equals("yes") || list.isEmpty()) ? new Intent(this, SelectServerClass.class) : new Intent(this, ConfirmAppLockFirst.class).putExtra("fromwelcomeclass", "yes");
        } else {
            intent = new Intent(this, SelectServerClass.class);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the splash from the back stack and leads to onDestroy and its ad
        // cleanup.
        finish();
    }

    private void onProxyConnected() {
        showUpdateOrDelay();
    }

    private void showUpdateOrDelay() {
        // With adsBlocked set, the dialog cannot be cancelled and neither button leads to the next
        // screen: Update Now opens the store listing, and Cancel closes the dialog and this
        // activity.
        if (AppState.adsBlocked) {
            new android.support.v7.app.AlertDialog.Builder(this).setTitle("Important Update Available").setCancelable(false).setMessage("A very stable and more efficient app update is available. Kindly update now !")
                    .setPositiveButton("Update Now", (dialogInterface, i) -> openPlayStore(dialogInterface, i))
                    .setNegativeButton("Cancel", (dialogInterface, i) -> dismissAndFinish(dialogInterface, i))
                    .setIcon(R.drawable.ic_checkupdates).show();
        } else {
            // The Handler binds to the calling thread's looper, here the main thread, and runs the
            // callback once after 3000 ms.
            new Handler().postDelayed(() -> scheduleNextScreen(), 3000L);
        }
    }

    // Hands the first interstitial that has finished loading over to the shared state
    private void selectLoadedAd() {
        // Cleared first so an ad from an earlier launch is not reused; if none of the four has
        // loaded, loadedAd stays null. Example: first not loaded and second loaded gives the
        // second, even if the third is also loaded.
        AppState.interstitialAd = null;
        InterstitialAd loadedAd = null;
        if (this.firstAd != null && this.firstAd.isAdLoaded()) {
            loadedAd = this.firstAd;
        } else if (this.secondAd != null && this.secondAd.isAdLoaded()) {
            loadedAd = this.secondAd;
        } else if (this.thirdAd != null && this.thirdAd.isAdLoaded()) {
            loadedAd = this.thirdAd;
        } else if (this.fourthAd != null && this.fourthAd.isAdLoaded()) {
            loadedAd = this.fourthAd;
        }
        AppState.interstitialAd = loadedAd;
    }

    private void scheduleNextScreen() {
        // The delayed callback already runs on the main thread, where runOnUiThread calls proceed
        // directly.
        runOnUiThread(() -> proceed());
    }

    private void proceed() {
        // The pick happens just before leaving, so whatever reported isAdLoaded() as true within the delay
        // is handed on.
        selectLoadedAd();
        openNextActivity();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        try {
            finish();
            // Ends this process; the default back handling in the catch runs only when finish or
            // killProcess throws.
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onBackPressed();
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.welcome);
        AudienceNetworkAds.initialize(this);
        // Fresh lists replace any that an earlier launch in the same process left in AppState.
        AppState.proxyList = new ArrayList<>();
        AppState.proxyHistory = new ArrayList<>();
        AppState.speedValues = new ArrayList<>();
        // Both receivers are registered before the fetch starts, so a reply broadcast cannot
        // arrive before a receiver exists.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.connectionReceiver, new IntentFilter("getApiKey"));
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.proxyReceiver, new IntentFilter("ipport"));
        try {
            new ApiKeyFetcher(this).execute("https://appdata.example/adata.json");
        } catch (Exception e) {
            ((TextView) findViewById(R.id.hint)).setText("Connected");
            showUpdateOrDelay();
        }
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.favoriteUrls.clear();
        AppState.recentUrls.clear();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.proxyReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.connectionReceiver);
        // The interstitial handed on to AppState stays for FrontHome; the others are released.
        for (InterstitialAd ad : new InterstitialAd[] {firstAd, secondAd, thirdAd, fourthAd}) {
            if (ad != null && ad != AppState.interstitialAd) ad.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is reapplied on every resume, so a theme changed elsewhere shows when the
        // user returns.
        findViewById(R.id.frame).setBackgroundResource(AppState.getThemeDrawable(this));
    }
}
