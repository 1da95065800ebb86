/*
 * Makes the app wait until the user accepts the terms. Once the "accepted" preference is "yes",
 * onCreate skips the layout and forwards straight to NoUiPermissionChecker. Otherwise the consent
 * layout offers two ways forward, a direct continue button and a terms dialog, and both store
 * acceptance before forwarding. Declining in the dialog only shows a toast and keeps the user on
 * this screen.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ConsentActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Checking for null first avoids calling equals on a missing preference. Any value other
        // than "yes", such as the "no" that ConsentWithdraw writes, shows the consent screen.
        if (AppState.getPref(this, "accepted") != null && AppState.getPref(this, "accepted").equals("yes")) {
            startActivity(new Intent(this, NoUiPermissionChecker.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Returning right after finish keeps setContentView from running for an activity that
            // is already closing.
            finish();
            return;
        }
        setContentView(R.layout.consentactivity);
    }

    public void continuee(View view) {
        // Stores acceptance without showing the terms. By contrast, accept stores it only from the
        // dialog's positive button.
        AppState.setPref(this, "accepted", "yes");
        startActivity(new Intent(this, NoUiPermissionChecker.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void accept(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Terms and Conditions");
        builder.setMessage(getString(R.string.terms));
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AppState.setPref(ConsentActivity.this, "accepted", "yes");
                ConsentActivity.this.startActivity(new Intent(ConsentActivity.this, NoUiPermissionChecker.class));
                ConsentActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                ConsentActivity.this.finish();
            }
        });
        builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Toast.makeText(ConsentActivity.this, "You can close and uninstall the app", Toast.LENGTH_LONG).show();
            }
        });
        builder.create().show();
    }
}
