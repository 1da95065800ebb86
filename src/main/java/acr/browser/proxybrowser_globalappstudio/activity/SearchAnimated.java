/*
 * Regular search page: it turns the shared private and default-tab flags off and lists past
 * searches from Paper storage through SearchHistoryAdapter. On submit it cleans the query, appends
 * it to the stored history and opens MainActivity with it. The clear handler wipes that history,
 * and the activity finishes itself once stopped.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.adapter.SearchHistoryAdapter;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class SearchAnimated extends AppCompatActivity {

    EditText searchField;
    RecyclerView resultsList;

    private void launchSearch(String request) {

        startActivity(new Intent(SearchAnimated.this, MainActivity.class).putExtra("tosearchfrontpage", request));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onBackPressed() {

        // Finishes with any shared-element return transition instead of closing at once.
        supportFinishAfterTransition();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.front_seearch);
        // Reset here so a search started from this page is not treated as private and the history
        // check below records it.
        AppState.privateMode = false;
        AppState.defaultTabMode = false;

        try{

            findViewById(R.id.framell).setBackgroundResource(AppState.getThemeDrawable(this));

        } catch (Exception ignored) {}

        searchField = findViewById(R.id.search);

        searchField.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (!searchField.getText().toString().isEmpty()) {

                    String query = searchField.getText().toString();

                    // Strip trailing spaces
                    while (!query.isEmpty() && query.substring(query.length() - 1).equals(" ")) {

                        query = query.substring(0, query.length() - 1);

                    }

                    // Same rule as the private page: "hello world." becomes "hello world", and
                    // "example.com" is kept.
                    if (query.contains(" ") && query.contains(".")) {

                        query = query.replace(".", "");

                    }

                    // Searches are only remembered outside private mode
                    if(!AppState.privateMode) {

                        // Read, append, delete, write: the whole list is rewritten under the
                        // "searches" key each time, and a repeated query is appended again rather
                        // than merged.
                        List<String> searches = Paper.book().read("searches",new ArrayList<>());
                        searches.add(query);
                        Paper.book().delete("searches");
                        Paper.book().write("searches",searches);

                    }

                    launchSearch(query);
                    searchField.setText("");

                }

                return true;
            }

            return false;
        });

        resultsList = findViewById(R.id.rv);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setAdapter(new SearchHistoryAdapter(this));

        // With no stored searches the clear button is removed from the layout.
        if(Paper.book().read("searches",new ArrayList<>()).isEmpty()) {

            findViewById(R.id.clear).setVisibility(View.GONE);

        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        AppState.setViewVisibility(findViewById(R.id.night));

    }

    /**
     * Bound as a click handler. Unlike onCreate, the button is made INVISIBLE here, so it keeps
     * its space.
     */
    public void clear(View view) {

        Paper.book().delete("searches");
        resultsList.setVisibility(View.GONE);
        findViewById(R.id.clear).setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onStop() {

        // Finishing on stop means back navigation never returns to this page once another activity
        // has covered it.
        super.onStop();
        finish();

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

}
