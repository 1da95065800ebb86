/*
 * Lets the user record a new lock pattern and turn the lock on or off. When a pattern is drawn,
 * onComplete keeps its string form and shows the save and clear buttons. save then stores that
 * string as the only entry of the list under "patternbookname" in Paper, sets the "patternset"
 * preference to "yes", and closes after 1.5 seconds. The switch writes "patternset" directly, and
 * switching it off also closes the screen shortly after. ConfirmAppLockFirst checks drawn patterns
 * against the entry saved here.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class CreateNewPatternLock extends AppCompatActivity implements PatternLockViewListener {
    PatternLockView patternLockView;
    TextView hintView;
    Button saveButton;
    Button clearButton;
    /**
     * String form of the most recently finished drawing; save stores whatever is here when it is
     * pressed.
     */
    String pattern = "";
    /**
     * Kept as a list but reduced to one element before every write.
     */
    List<String> savedPatterns = new ArrayList();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.patternlock);
        this.patternLockView = findViewById(R.id.pattern_lock_view);
        this.hintView = findViewById(R.id.hint);
        this.saveButton = findViewById(R.id.button);
        this.clearButton = findViewById(R.id.clear);
        this.patternLockView.addPatternLockListener(this);
        // Save and clear stay invisible until a pattern is drawn (INVISIBLE keeps their space),
        // so an empty pattern cannot be saved.
        this.saveButton.setVisibility(View.INVISIBLE);
        this.clearButton.setVisibility(View.INVISIBLE);
        ((Switch) findViewById(R.id.switchapplock)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only sets the flag and stays on this screen, so a pattern
                // can still be drawn. Turning it off writes "no" and leaves after 600 ms.
                if (isChecked) {
                    AppState.setPref(CreateNewPatternLock.this, "patternset", "yes");
                    return;
                }
                AppState.setPref(CreateNewPatternLock.this, "patternset", "no");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CreateNewPatternLock.this.finish();
                    }
                }, 600L);
            }
        });
        try {
            findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(this));
        } catch (Exception e) {
        }
    }

    public void clear(View view) {
        // Restores the first prompt and hides both buttons again, putting the screen back in its
        // starting state.
        this.hintView.setText("Create a pattern lock");
        this.patternLockView.clearPattern();
        this.saveButton.setVisibility(View.INVISIBLE);
        this.clearButton.setVisibility(View.INVISIBLE);
    }

    public void save(View view) {
        // Saving also turns the lock flag on, even if the switch was never touched.
        AppState.setPref(this, "patternset", "yes");
        setPatternMode(true);
        this.hintView.setText("Saved");
        this.hintView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        this.hintView.setTypeface(null, Typeface.BOLD);
        // Clearing before adding means the stored list holds exactly one pattern. For example, a
        // stored ["A"] becomes ["B"] after saving B.
        this.savedPatterns.clear();
        this.savedPatterns.add(0, this.pattern);
        Paper.book().delete("patternbookname");
        Paper.book().write("patternbookname", this.savedPatterns);
        AppState.vibrate(this);
        // The delayed finish keeps the "Saved" state visible for 1.5 seconds, and runOnUiThread
        // makes sure finish runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CreateNewPatternLock.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CreateNewPatternLock.this.finish();
                    }
                });
            }
        }, 1500L);
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        this.pattern = PatternLockUtils.patternToString(this.patternLockView, pattern);
        // Each finished drawing overwrites the held pattern, so only the last one drawn before
        // save is pressed gets stored.
        this.hintView.setText("Click save to confirm");
        this.saveButton.setVisibility(View.VISIBLE);
        this.clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCleared() {

    }

    // view mode 0 shows the pattern as correct, 2 as wrong
    private void setPatternMode(boolean correct) {
        if (correct) {
            this.patternLockView.setViewMode(0);
        } else {
            this.patternLockView.setViewMode(2);
        }
    }
}
