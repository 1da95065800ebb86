/*
 * Hosts SettingsFragment and swaps it back in when a search-mode sub-page is open. A local
 * broadcast on the "night" action toggles the night overlay after a short delay. The back and up
 * buttons share one path: leave the sub-page if either SearchMode flag is set, otherwise finish.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.SearchMode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingsActivity extends AppCompatActivity  {

    /**
     * Acts only on an "enabled" extra of "true" or "false"; any other value leaves the overlay
     * unchanged.
     */
    private BroadcastReceiver nightReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if(intent == null || intent.getStringExtra("enabled") == null) return;

            // The overlay change waits one second before running on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (intent.getStringExtra("enabled").equals("true")) {

                                findViewById(R.id.night).setVisibility(View.VISIBLE);

                            } else if (intent.getStringExtra("enabled").equals("false")) {

                                findViewById(R.id.night).setVisibility(View.GONE);

                            }

                        }
                    });
                }
            }, 1000);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference);
        // Resets the shared rating flag each time settings open.
        AppState.ratingShown = false;
        Toolbar toolbar = findViewById(R.id.settingsbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replacing rather than adding keeps a single fragment in R.id.layout.
        getFragmentManager().beginTransaction().replace(R.id.layout, new SettingsFragment()).commit();
        LocalBroadcastManager.getInstance(this).registerReceiver(nightReceiver, new IntentFilter("night"));

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes through onBackPressed so it leaves sub-pages the same way the back button
            // does.
            onBackPressed();
            return true;
        }

        return false;

    }

    @Override
    public void onBackPressed() {

        // Either flag means a sub-page is showing; both are reset so the next back press finishes
        // the activity.
        if(SearchMode.getSecondMode() || SearchMode.getFirstMode()) {
            setTitle(getResources().getString(R.string.action_settings));
            getFragmentManager().beginTransaction().replace(R.id.layout, new SettingsFragment()).commit();
            SearchMode.setSecondMode(false);
            SearchMode.setFirstMode(false);
        } else {
            finish();
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        AppState.setViewVisibility(findViewById(R.id.night));

    }

    /**
     * The receiver registered in onCreate is released here, so it still works after the screen
     * was stopped and restarted.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nightReceiver);

    }

}
