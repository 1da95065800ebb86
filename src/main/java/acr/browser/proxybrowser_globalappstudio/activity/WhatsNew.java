/*
 * Shows a static what's-new screen with its own toolbar as the action bar and a fixed title.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WhatsNew extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context context) {
        // ViewPump wraps the base context so its interceptors see each view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.whatsnew);
        setSupportActionBar(findViewById(R.id.settingsbar));
        setTitle("What's New");
        AppState.setViewVisibility(findViewById(R.id.night));
    }
}
