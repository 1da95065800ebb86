/*
 * Keeps the browser's process-wide state in static fields and holds the helpers the screens share.
 * These cover a "gasproxybrowser" SharedPreferences file for the start count, the theme and string
 * preferences, a bottom grid menu that opens other screens, ad cooldown flags flipped by delayed
 * Handler callbacks, vibration, and random or saved gradient backgrounds. Static lists such as
 * proxyList are filled elsewhere (ProxyFetcher appends to it) and last only as long as the
 * process. A menu tap runs showMenuDialog, then dismissAndOpen, then openScreenOnUi, then
 * openScreen. The Handler-based methods must be called on a thread that has a Looper, usually the
 * main thread.
 */
package acr.browser.proxybrowser_globalappstudio.core;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.BookmarksActviity;
import acr.browser.proxybrowser_globalappstudio.activity.HistoryActivity;
import acr.browser.proxybrowser_globalappstudio.activity.HowToUseApp;
import acr.browser.proxybrowser_globalappstudio.activity.SettingsActivity;
import acr.browser.proxybrowser_globalappstudio.adapter.MenuAdapter;
import acr.browser.proxybrowser_globalappstudio.dialogs.BlockImagesDialog;
import acr.browser.proxybrowser_globalappstudio.dialogs.NightModeDialog;
import acr.browser.proxybrowser_globalappstudio.dialogs.ProxySearchDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import io.paperdb.Paper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AppState {

    /**
     * Read by setViewVisibility: true shows the view passed in, false removes it from the layout.
     */
    public static boolean nightMode;
    public static boolean flagB;
    public static boolean privateMode;
    public static boolean defaultTabMode;

    // URLS
    public static List<String> recentUrls = new ArrayList<>();
    public static List<String> favoriteUrls = new ArrayList<>();

    public static boolean adsBlocked = false;

    // API key appended to the proxy list requests
    public static String apiKey = "";

    // PROXY FETCHER / CONFIGURATION
    public static List<HashMap<String, String>> proxyList = new ArrayList<>();
    public static List<HashMap<String, String>> proxyHistory = new ArrayList<>();
    public static List<Double> speedValues = new ArrayList<>();

    public static boolean ratingShown = false;
    public static HashMap<String, String> settingsMap = new HashMap<>();
    public static HashMap<String, String> cacheMap = new HashMap<>();

    // Facebook Ads
    public static com.facebook.ads.InterstitialAd interstitialAd = null;

    /**
     * Set to false by startInterstitialCooldown and back to true 25 seconds later by
     * endInterstitialCooldown; it starts false and stays false until the first cooldown ends.
     */
    public static boolean interstitialCooldown = false;
    /**
     * Follows the same pattern as interstitialCooldown, driven by startBannerCooldown and
     * endBannerCooldown with a 120-second delay.
     */
    public static boolean bannerCooldown = false;
    public static boolean adsShown = false;

    public static int getAppStartCount(Context context) {
        // The "gasproxybrowser" file holds the start count, the theme and every getPref/setPref
        // key, so clearData wipes all of them.
        SharedPreferences settings = context.getSharedPreferences("gasproxybrowser", Context.MODE_PRIVATE);
        // Returns 0 when no count is stored, for example on first launch or after clearData.
        return settings.getInt("appstartcount", 0);
    }

    /**
     * Picks a random rating label
     */
    public static String randomRating() {
        // The eleven entries repeat to act as weights: "Very Good" appears seven times, "Good"
        // twice and "Medium" twice, so the odds are 7/11, 2/11 and 2/11.
        List<String> ratings = new ArrayList<>();
        ratings.add("Very Good");
        ratings.add("Good");
        ratings.add("Medium");
        ratings.add("Medium");
        ratings.add("Very Good");
        ratings.add("Very Good");
        ratings.add("Very Good");
        ratings.add("Very Good");
        ratings.add("Very Good");
        ratings.add("Very Good");
        ratings.add("Good");

        // nextInt(11) yields 0 to 10, so every index can be picked; a new Random is created on
        // each call.
        return ratings.get(new Random().nextInt(ratings.size()));
    }

    /**
     * Stores how many times the app was started
     *
     * @param context context
     * @param appstartcount int
     * @return always null
     */
    public static String setAppStartCount(Context context, int appstartcount) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getAppStartCount in this process sees the new value immediately.
        SharedPreferences settings = context.getSharedPreferences("gasproxybrowser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("appstartcount", appstartcount);
        editor.apply();
        // The String return type carries nothing; callers always get null.
        return null;
    }

    /**
     * get the preference
     * @param context context
     * @param KEY_NAME string
     * @return the stored value, or null
     */
    public static String getPref(Context context, String KEY_NAME) {
        // getString throws ClassCastException if the key holds another type, for example
        // "appstartcount", which is stored as an int.
        SharedPreferences settings = context.getSharedPreferences("gasproxybrowser", Context.MODE_PRIVATE);

        //if exists, return the value
        String value = settings.getString(KEY_NAME, null);
        // A missing key gives null on both paths, so the result is either the stored string or
        // null.
        if (value != null) {
            return settings.getString(KEY_NAME, null);
        }
        return null;
    }

    /**
     * Set a preference
     * @param context context
     * @param KEY_NAME String
     * @param VALUE String
     * @return always null
     */
    public static String setPref(Context context, String KEY_NAME, String VALUE) {
        // Passing null as VALUE removes the key, so a later getPref for it returns null.
        SharedPreferences settings = context.getSharedPreferences("gasproxybrowser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_NAME, VALUE);
        editor.apply();
        return null;
    }

    // Browser Code
    /**
     * Get the current domain you are viewing
     * @param url url
     * @return string
     */
    public static String getDomain(String url) throws URISyntaxException {
        // Throws URISyntaxException for a malformed string, such as one containing a space.
        URI uri = new URI(url);
        // getHost is null for URIs without a host part, such as "about:blank", and the next line
        // then throws NullPointerException, so callers must pass a URL that has a host.
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Opens the screen for the chosen menu position
     * @param screen menu position
     * @param appCompatActivity activity
     */
    private static void openScreen(int screen, AppCompatActivity appCompatActivity) {

        // Positions 0, 3 and 4 open dialogs and return early, 1, 2, 5 and 6 start activities, and
        // any other value does nothing.
        Intent intent;
        if (screen == 1) {
            intent = new Intent(appCompatActivity, BookmarksActviity.class);
        } else if (screen == 2) {
            intent = new Intent(appCompatActivity, HistoryActivity.class);
        } else if (screen == 0) {
            // No reference to the dialog is kept, so all of its effect happens inside its
            // constructor.
            new ProxySearchDialog(appCompatActivity);
            return;
        } else if (screen == 3) {
            new BlockImagesDialog(appCompatActivity);
            return;
        } else if (screen == 4) {
            new NightModeDialog(appCompatActivity);
            return;
        } else if (screen == 5) {
            intent = new Intent(appCompatActivity, SettingsActivity.class);
        } else if (screen == 6) {
            intent = new Intent(appCompatActivity, HowToUseApp.class);
        } else {
            return;
        }
        // Only the activity cases reach this line, so intent is always assigned here.
        appCompatActivity.startActivity(intent);
        // Must come right after startActivity, so that this one screen change uses a fade in place
        // of the default transition.
        appCompatActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Show the menu dialog
     * @param appCompatActivity activity
     */
    public static void showMenuDialog(final AppCompatActivity appCompatActivity) {

        // GridHolder(3) lays out the menu items three per row at the bottom of the screen; a tap
        // hands the item position to dismissAndOpen.
        com.orhanobut.dialogplus.DialogPlus.newDialog(appCompatActivity)
                .setAdapter(new MenuAdapter(appCompatActivity)).setCancelable(true)
                .setContentHolder(new com.orhanobut.dialogplus.GridHolder(3)).setGravity(Gravity.BOTTOM)
                .setMargin(70, 50, 50, 30)
                .setOnItemClickListener((dialog, item, view, position) -> dismissAndOpen(appCompatActivity, dialog, item, view, position))
                .setExpanded(false).create().show();
    }


    /**
     * open screen on a ui thread
     *
     * @param appCompatActivity activity
     * @param position position
     */
    private static void openScreenOnUi(AppCompatActivity appCompatActivity, int position) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
        // openScreen always starts activities and dialogs from the main thread.
        appCompatActivity.runOnUiThread(() -> openScreen(position, appCompatActivity));
    }

    /**
     * Dismiss and open new menu item
     *
     * @param appCompatActivity activity
     * @param dialog            dialog plus dialog
     * @param item              object
     * @param view              view
     * @param position          position
     */
    private static void dismissAndOpen(AppCompatActivity appCompatActivity, com.orhanobut.dialogplus.DialogPlus dialog, Object item, View view, int position) {
        // The dialog is dismissed first and the next screen opens 300 ms later, so the menu is
        // closed before that screen or dialog appears.
        dialog.dismiss();
        // new Handler() binds to the calling thread's Looper, so the callback runs on that thread
        // after 300 ms; openScreenOnUi then moves the work to the UI thread if needed.
        new Handler().postDelayed(() -> openScreenOnUi(appCompatActivity, position), 300);
    }

    /**
     * A null view is ignored in both branches; otherwise the view is VISIBLE in night mode and
     * GONE outside it.
     */
    public static void setViewVisibility(View view) {
        if (nightMode) {
            if (view == null) return;
            view.setVisibility(View.VISIBLE);
        } else {
            if (view == null) return;
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Cooldown for interstitial ads
     */
    public static void startInterstitialCooldown() {
        // The flag reads false for 25000 ms and true afterwards. A second call before that time
        // sets it false again, but the first callback still sets it true when the first window
        // ends.
        interstitialCooldown = false;
        new Handler().postDelayed(AppState::endInterstitialCooldown, 25000);
    }

    /**
     * end the cooldown
     */
    private static void endInterstitialCooldown() {
        // Runs on the thread whose Looper the Handler in startInterstitialCooldown was bound to.
        interstitialCooldown = true;
    }

    /**
     * Clear browsing data
     *
     * @param context context
     */
    public static void clearData(Context context) {
        // Paper.book() is the default Paper book; destroy removes everything stored in it before
        // the preferences are wiped.
        Paper.book().destroy();
        SharedPreferences settings = context.getSharedPreferences("gasproxybrowser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        // clear removes every key in the file, including "appstartcount" and "theme", so
        // afterwards getAppStartCount returns 0 and getThemeDrawable falls back to gradient2.
        editor.clear();
        editor.apply();
    }

    /**
     * Stores the number as a string under "theme", which getThemeDrawable parses back;
     * setTheme(ctx, 7) stores "7", which maps to gradient7.
     */
    public static void setTheme(Context context, int theme) {
        setPref(context, "theme", String.valueOf(theme));
    }

    public static void startBannerCooldown() {
        bannerCooldown = false;
        // bannerCooldown is false for 120000 ms (two minutes) and then true; overlapping calls end
        // at the first pending callback, as in startInterstitialCooldown.
        new Handler().postDelayed(AppState::endBannerCooldown, 120000);
    }

    private static void endBannerCooldown() {
        bannerCooldown = true;
    }

    public static void vibrate(Context context) {

        // getSystemService can return null when the service is unavailable, so the null check
        // below skips vibrating in that case.
        Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Any exception, such as a SecurityException when the VIBRATE permission is missing, is
        // swallowed so the caller is never interrupted.
        try {
            if (vb != null) {
                // VibrationEffect exists only from API 26 (Android O); older releases use
                // vibrate(long) with the same 100 ms length.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vb.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vb.vibrate(100);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static int getThemeDrawable(Context context) {
        // With no saved theme the default is gradient2, the same drawable as theme 2.
        if ((getPref(context, "theme")) == null) {
            return R.drawable.gradient2;
        }
        // Throws NumberFormatException if the stored string is not a whole number; the preference
        // is read a second time here.
        int result = Integer.parseInt(getPref(context, "theme"));

        // 1, 3, 4 and 16 have no branch, and 13 maps to the grdient13 resource; a stored number
        // with no branch is returned unchanged as the int itself, so "3" returns 3.
        if (result == 2) {
            result = R.drawable.gradient2;
        } else if (result == 5) {
            result = R.drawable.gradient5;
        } else if (result == 6) {
            result = R.drawable.gradient6;
        } else if (result == 7) {
            result = R.drawable.gradient7;
        } else if (result == 8) {
            result = R.drawable.gradient8;
        } else if (result == 9) {
            result = R.drawable.gradient9;
        } else if (result == 10) {
            result = R.drawable.gradient10;
        } else if (result == 11) {
            result = R.drawable.gradient11;
        } else if (result == 12) {
            result = R.drawable.gradient12;
        } else if (result == 14) {
            result = R.drawable.gradient14;
        } else if (result == 15) {
            result = R.drawable.gradient15;
        } else if (result == 17) {
            result = R.drawable.gradient17;
        } else if (result == 18) {
            result = R.drawable.gradient18;
        } else if (result == 19) {
            result = R.drawable.gradient19;
        }else if (result == 13) {
            result = R.drawable.grdient13;
        }
        return result;
    }

    /**
     * boolean to see if it supports lollipop and above types
     *
     * @return boolean
     */
    public static boolean supportsLollipop() {
        // Lollipop is API level 21.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Unlike getThemeDrawable, this list includes gradient1; both leave out 3, 4 and 16.
     */
    public static int randomGradient() {
        List<Integer> gradients = new ArrayList<>();
        gradients.add(R.drawable.gradient1);
        gradients.add(R.drawable.gradient2);
        gradients.add(R.drawable.gradient5);
        gradients.add(R.drawable.gradient6);
        gradients.add(R.drawable.gradient7);
        gradients.add(R.drawable.gradient8);
        gradients.add(R.drawable.gradient9);
        gradients.add(R.drawable.gradient10);
        gradients.add(R.drawable.gradient11);
        gradients.add(R.drawable.gradient12);
        gradients.add(R.drawable.grdient13);
        gradients.add(R.drawable.gradient14);
        gradients.add(R.drawable.gradient15);
        gradients.add(R.drawable.gradient17);
        gradients.add(R.drawable.gradient18);
        gradients.add(R.drawable.gradient19);

        // nextInt(16) gives each of the sixteen drawables a 1/16 chance; a new Random is created
        // on each call.
        return gradients.get(new Random().nextInt(gradients.size()));

    }

}
