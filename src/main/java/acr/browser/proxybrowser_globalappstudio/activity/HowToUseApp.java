/*
 * Shows a static help layout. It installs the layout's toolbar as the action bar so setTitle puts
 * the heading there, and passes the night view to AppState.setViewVisibility.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HowToUseApp extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howtouse);
        Toolbar toolbar = findViewById(R.id.settingsbar);
        // setSupportActionBar needs a theme without its own window action bar; AppCompat throws if
        // one is already present.
        setSupportActionBar(toolbar);
        setTitle("How to use the app");
        AppState.setViewVisibility(findViewById(R.id.night));
    }
}
