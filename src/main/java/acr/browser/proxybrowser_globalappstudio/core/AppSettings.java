package acr.browser.proxybrowser_globalappstudio.core;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * appContext is static, so the context from the most recent construction serves every instance.
 */
public class AppSettings {

    private static Context appContext;

    /**
     * Never assigned. Calls through it still work because getDefaultSharedPreferences is static,
     * and Java does not dereference the variable for a static call.
     */
    private static PreferenceManager preferenceManager;


    public AppSettings(Context context) {

        appContext = context;

    }

    public int getSearchLevel() {

        // Stored as a string. A non-numeric value throws NumberFormatException, and an unset value
        // gives 2.
        return Integer.parseInt(preferenceManager.getDefaultSharedPreferences(appContext).getString("search", "2"));

    }

    public void setImagesEnabled(boolean value) {

        // commit writes synchronously on the calling thread.
        preferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("img", value).commit();

    }

    public String getHomePage() {

        return preferenceManager.getDefaultSharedPreferences(appContext).getString("home_page", "default");

    }

    public boolean getNightMode() {

        return preferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean("night", false);

    }

    public boolean getJavaEnabled() {

        return preferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean("java", true);

    }

    public boolean getPluginsEnabled() {

        return preferenceManager.getDefaultSharedPreferences(appContext).getBoolean("plugins", true);

    }

    public boolean getCacheEnabled() {

        return preferenceManager.getDefaultSharedPreferences(appContext).getBoolean("cache", true);

    }

    public boolean getImagesEnabled() {

        return preferenceManager.getDefaultSharedPreferences(appContext).getBoolean("img", false);

    }

    public boolean getLocationEnabled() {

        return preferenceManager.getDefaultSharedPreferences(appContext).getBoolean("loc", true);

    }
}
