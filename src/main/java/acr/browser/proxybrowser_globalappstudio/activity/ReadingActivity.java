/*
 * Shows a title and body passed in the intent as plain text in a scrolling view, with a menu
 * action that swaps between black on white and white on black. onCreate reads the "title" and
 * "text" extras, so the starting intent must carry extras.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

public class ReadingActivity extends AppCompatActivity {

    /**
     * True means dark text on a white background; the first invert switches to white on black.
     */
    boolean blackOnWhite = true;
    TextView textViewTitle;
    TextView textViewBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(getIntent().getExtras().getString("title"));

        textViewBody = findViewById(R.id.textViewBody);
        textViewBody.setText(getIntent().getExtras().getString("text"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clears the toolbar title so only the menu icons and up arrow show.
        setTitle("");

        getMenuInflater().inflate(R.menu.reading, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home) {

            finish();

            return true;

        }

        if (id == R.id.action_invert) {

            blackOnWhite = !blackOnWhite;

            ScrollView scrollView = findViewById(R.id.scroll);
            if(!blackOnWhite) {
                scrollView.setBackgroundColor(android.graphics.Color.BLACK);
                textViewTitle.setTextColor(android.graphics.Color.WHITE);
                textViewBody.setTextColor(android.graphics.Color.WHITE);
            } else {
                scrollView.setBackgroundColor(android.graphics.Color.WHITE);
                textViewTitle.setTextColor(android.graphics.Color.BLACK);
                textViewBody.setTextColor(android.graphics.Color.BLACK);
            }


        }

        // Also returned after the invert action is handled, so that call is reported as not
        // consumed.
        return false;

    }

}
