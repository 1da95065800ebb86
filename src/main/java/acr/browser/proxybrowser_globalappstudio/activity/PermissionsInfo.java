/*
 * Displays a static layout describing the app's permissions, with the settings toolbar as action
 * bar and a fixed title.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Details of the permissions requested by the app
 */

public class PermissionsInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissionsinfo);

        Toolbar toolbar = findViewById(R.id.settingsbar);
        setSupportActionBar(toolbar);
        setTitle("Permissions");

    }

    /**
     * Same ViewPump wrapping as the other screens, so inflated views pass through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

}
