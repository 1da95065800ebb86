/*
 * Server-choice screen between Welcome and FrontHome: tapping a choice shows a progress view,
 * waits two seconds, then opens FrontHome in a new task, while back returns to Welcome the same
 * way.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * To show servers available for selection
 */

public class SelectServerClass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.selectserver);

    }

    public void move(View view) {

        AppState.vibrate(this);
        findViewById(R.id.progressll).setVisibility(View.VISIBLE);
        findViewById(R.id.ll).setVisibility(View.GONE);

        // The Handler is created on the main thread, so after the 2000 ms delay the runnable
        // already runs there and runOnUiThread calls openFrontHome directly.
        new Handler().postDelayed(this::openFrontHomeOnUiThread, 2000);

    }

    private void openFrontHomeOnUiThread() {

        runOnUiThread(this::openFrontHome);

    }

    private void openFrontHome() {

        // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so back from
        // FrontHome cannot reach it.
        startActivity(new Intent(SelectServerClass.this, FrontHome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(SelectServerClass.this, Welcome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Hides the progress view whenever the screen comes back to the foreground.
        findViewById(R.id.progressll).setVisibility(View.GONE);
        findViewById(R.id.frame).setBackgroundResource(AppState.getThemeDrawable(this));

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

}
