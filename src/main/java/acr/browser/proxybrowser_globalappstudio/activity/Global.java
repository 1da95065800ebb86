/*
 * Runs once per process, before any activity starts. It initializes Paper storage, the ad SDK, and
 * the ViewPump font interceptor that every activity's attachBaseContext relies on, then increments
 * the stored app start count.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.paperdb.Paper;

public class Global extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        AudienceNetworkAds.initialize(this);
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/csnsreg.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        // A stored count of 0 becomes 1 and any other count n becomes n + 1; for example, 3
        // becomes 4.
        if (AppState.getAppStartCount(this) == 0) {
            AppState.setAppStartCount(this, 1);
        } else {
            AppState.setAppStartCount(this, 1 + AppState.getAppStartCount(this));
        }
    }
}
