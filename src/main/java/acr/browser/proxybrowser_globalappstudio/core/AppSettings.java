/*
 * Reads and writes browser settings in the app's default SharedPreferences, and each getter
 * supplies its own default when its key is absent.
 */
package acr.browser.proxybrowser_globalappstudio.core;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppSettings {

    /**
     * This field is static, so every instance shares the context from the most recent constructor
     * call. An instance must be constructed before any getter is used.
     */
    private static Context appContext;


    public AppSettings(Context context) {

        appContext = context;

    }

    public int getSearchLevel() {

        // The level is stored as a string. An absent key gives 2, and a non-numeric value makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(appContext).getString("search", "2"));

    }

    public void setImagesEnabled(boolean value) {

        // commit() writes synchronously before returning, so a following getImagesEnabled call
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("img", value).commit();

    }

    public String getHomePage() {

        return PreferenceManager.getDefaultSharedPreferences(appContext).getString("home_page", "default");

    }

    public boolean getNightMode() {

        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean("night", false);

    }

    public boolean getJavaScriptEnabled() {

        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean("java", true);

    }

    public boolean getPluginsEnabled() {

        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("plugins", true);

    }

    public boolean getCacheEnabled() {

        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("cache", true);

    }

    public boolean getImagesEnabled() {

        // Images default to false, as night mode does; every other switch here defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("img", false);

    }

    public boolean getLocationEnabled() {

        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("loc", true);

    }
}
