/*
 * Shows the saved bookmarks, newest first, in a RecyclerView. It reads them from Paper storage
 * under the "bookmarks" key and reuses the history screen's layout with a new title. An empty list
 * hides the RecyclerView and shows the "nothing found" view instead. On resume it applies the
 * theme background from AppState. It finishes itself whenever it stops, so each visit creates a
 * fresh instance that reads the list from storage again.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.adapter.SuggestionsAdapter;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarksActviity extends AppCompatActivity {
    /**
     * Wrapping the base context with ViewPump lets the font interceptor set up at application
     * start restyle the views this screen inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historyactivity);
        // The history layout's delete control is hidden here, so this screen has no bulk delete.
        findViewById(R.id.delete).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("Bookmarks");
        RecyclerView recyclerViewList = findViewById(R.id.rv);
        // A missing key gives back a fresh empty list, so the empty check below covers both "no
        // bookmarks" and "nothing ever stored".
        List bookmarkListFlat = Paper.book().read("bookmarks", new ArrayList());
        if (bookmarkListFlat.isEmpty()) {
            findViewById(R.id.rv).setVisibility(View.GONE);
            findViewById(R.id.nothingfound).setVisibility(View.VISIBLE);
        } else {
            // newest bookmarks first
            Collections.reverse(bookmarkListFlat);
            recyclerViewList.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewList.setAdapter(new SuggestionsAdapter(this, bookmarkListFlat));
        }
        AppState.setViewVisibility(findViewById(R.id.night));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed theme lookup is swallowed and leaves the layout's default background in place.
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
}
