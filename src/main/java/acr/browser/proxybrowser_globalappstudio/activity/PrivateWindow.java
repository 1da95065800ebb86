/*
 * Start page for private browsing: while showing, it puts the shared state into private and
 * default-tab mode, and a submitted query clears any open tabs before MainActivity is started with
 * it. Leaving with back clears the tabs again and turns default-tab mode off, while private mode
 * stays set.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFetcher;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PrivateWindow extends AppCompatActivity {

    private EditText searchField;

    private void launchSearch(String request) {

        // MainActivity reads the query from this extra key.
        startActivity(new Intent(PrivateWindow.this, MainActivity.class).putExtra("tosearchfrontpage", request));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onBackPressed() {

        // Checks for null before the size, so clearing is skipped when there is no tab list or it
        // is empty.
        if(TabManager.getTabs()!=null && TabManager.getTabs().size() > 0) {

            TabManager.clearTabs();

        }
        AppState.defaultTabMode = false;

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.privatewindoww);

        searchField = findViewById(R.id.search);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if(!searchField.getText().toString().isEmpty()) {

                        String query = searchField.getText().toString();

                        // Strip trailing spaces
                        while(!query.isEmpty() && query.substring(query.length()-1).equals(" ")) {

                            query = query.substring(0,query.length()-1);

                        }

                        if(TabManager.getTabs()!=null && TabManager.getTabs().size() > 0) {

                            TabManager.clearTabs();

                        }

                        // Dots are dropped only when the query also has a space: "hello world."
                        // becomes "hello world", while "example.com" keeps its dot.
                        if(query.contains(" ") && query.contains(".")) {

                            query = query.replace(".","");

                        }

                        launchSearch(query);
                        searchField.setText("");

                    }

                    // The done action is consumed even when the field was empty, so the keyboard's
                    // default handling does not run.
                    return true;
                }

                return false;
            }

        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Set on every resume, so coming back here after another screen reset the flags restores
        // private mode.
        AppState.privateMode = true;
        AppState.defaultTabMode = true;

        AppState.setViewVisibility(findViewById(R.id.night));

        // With fewer than six cached proxies a new ProxyFetcher is created.
        if (AppState.proxyList.size() < 6) new ProxyFetcher();

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

}
