/*
 * Shows the third-party license text from an HTML file bundled in the app's assets in a WebView,
 * under a toolbar with a fixed title.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * To show Third-party Licenses to the user
 */

public class LicenseClass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses);

        Toolbar toolbar = findViewById(R.id.settingsbar);
        setSupportActionBar(toolbar);
        setTitle("Third-party licenses");
        // Shows or hides the night overlay view according to shared app state.
        AppState.setViewVisibility(findViewById(R.id.night));
        WebView webView = findViewById(R.id.wvv);
        webView.loadUrl("file:///android_asset/licenses.html");

    }

    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through its
     * inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
}
