/*
 * Checks the user's lock pattern before letting them continue. onCreate loads the saved patterns
 * from Paper and records whether the launching intent carried the "fromwelcomeclass" extra. The
 * pattern view then calls onComplete for each finished drawing, which compares it with the first
 * stored pattern. A match marks the pattern correct, vibrates, and after 1.5 seconds opens either
 * the pattern creation screen or, when launched from welcome, the server selection screen, then
 * finishes this one. A mismatch only shows an error and lets the user draw again.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class ConfirmAppLockFirst extends AppCompatActivity implements PatternLockViewListener {
    PatternLockView patternLockView;
    TextView hintView;
    /**
     * Holds the last finished drawing as a string from PatternLockUtils, so it can be compared
     * directly with the stored strings.
     */
    String enteredPattern = "";
    List<String> savedPatterns = new ArrayList();
    /**
     * Only whether the extra is present matters, not its value; this flag decides which screen
     * opens after a successful check.
     */
    boolean fromWelcome = false;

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
        setContentView(R.layout.applockconfirm);
        this.patternLockView = findViewById(R.id.pattern_lock_view);
        this.hintView = findViewById(R.id.hint);
        this.patternLockView.addPatternLockListener(this);
        this.savedPatterns = Paper.book().read("patternbookname", new ArrayList());
        if (getIntent().getStringExtra("fromwelcomeclass") != null) {
            this.fromWelcome = true;
        }
        try {
            findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(this));
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        this.enteredPattern = PatternLockUtils.patternToString(this.patternLockView, pattern);
        // Only index 0 is compared, so a pattern must already be stored under "patternbookname"
        // before this screen is shown. The comparison is an exact string match.
        if (this.enteredPattern.equals(this.savedPatterns.get(0))) {
            setPatternMode(true);
            AppState.vibrate(this);
            this.hintView.setText("Verified");
            // The 1.5 second delay keeps the "Verified" state on screen before leaving. The
            // Handler is created on the main thread, where the pattern view delivers its
            // callbacks, so its Runnable runs there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreenOnUiThread();
                }
            }, 1500L);
            return;
        }
        this.hintView.setText("Wrong pattern");
        setPatternMode(false);
    }

    private void openNextScreenOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        });
    }

    private void openNextScreen() {
        Intent i;
        if (!this.fromWelcome) {
            i = new Intent(this, CreateNewPatternLock.class);
        } else {
            i = new Intent(this, SelectServerClass.class);
        }
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    // view mode 0 shows the pattern as correct, 2 as wrong
    private void setPatternMode(boolean correct) {
        if (correct) {
            this.patternLockView.setViewMode(0);
        } else {
            this.patternLockView.setViewMode(2);
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCleared() {

    }
}
