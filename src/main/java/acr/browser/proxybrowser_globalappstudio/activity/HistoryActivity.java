/*
 * Lists browsing history from BrowserDataCleaner in a RecyclerView through BookmarkAdapter and
 * offers a delete button. With no history, the list and the delete button are hidden and the
 * "nothing found" view is shown. delete clears the history, wipes WebView storage and cookies,
 * confirms with a Snackbar, and detaches the adapter so the old entries disappear. The theme
 * background is applied on resume, and the screen finishes on stop, so each visit builds it again.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.adapter.BookmarkAdapter;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.tabs.BrowserDataCleaner;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class HistoryActivity extends AppCompatActivity {
    /**
     * Kept as a field so delete can empty the list after the data has been removed.
     */
    RecyclerView historyView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historyactivity);
        this.historyView = findViewById(R.id.rv);
        List historyList = new BrowserDataCleaner(this).getHistory();
        if (historyList.isEmpty()) {
            findViewById(R.id.delete).setVisibility(View.GONE);
            findViewById(R.id.rv).setVisibility(View.GONE);
            findViewById(R.id.nothingfound).setVisibility(View.VISIBLE);
        } else {
            this.historyView.setLayoutManager(new LinearLayoutManager(this));
            this.historyView.setAdapter(new BookmarkAdapter(this, historyList));
        }
        AppState.setViewVisibility(findViewById(R.id.night));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            findViewById(R.id.framell).setBackgroundResource(AppState.getThemeDrawable(this));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    public void delete(View view) {
        // An exception at any step skips the steps after it, including the Snackbar and the
        // adapter reset, so the list stays as it was.
        try {
            new BrowserDataCleaner(getApplicationContext()).clearHistory();
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookie();
            Snackbar snackbar = Snackbar.make(findViewById(R.id.layout), getResources().getString(R.string.historytast), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gray_900));
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.white));
            snackbar.show();
            if (this.historyView != null) {
                // A null adapter empties the RecyclerView without reloading the history.
                this.historyView.setAdapter(null);
            }
        } catch (Exception e) {
        }
    }
}
