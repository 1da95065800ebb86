/*
 * Collects a name and a message and hands them to an email app through a system chooser; this
 * screen sends nothing itself. On creation it passes the night view to AppState.setViewVisibility.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CustomerSupport extends AppCompatActivity {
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
        setContentView(R.layout.customersupport);
        AppState.setViewVisibility(findViewById(R.id.night));
    }

    public void send(View view) {
        EditText editTextFeedback = findViewById(R.id.msg);
        EditText editTextName = findViewById(R.id.name);
        // Both fields must be non-empty, and whitespace counts as content because the text is not
        // trimmed. If either is empty, it only shows a toast and returns.
        if (editTextFeedback.getText().toString().length() <= 0 || editTextName.getText().toString().length() <= 0) {
            Toast.makeText(this, "Describe all fields properly or else you will not get any reply", Toast.LENGTH_LONG).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email. The name
        // goes into the subject line and the message into the body.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, "Hey, i am " + editTextName.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, editTextFeedback.getText().toString());
        startActivity(Intent.createChooser(email, "Send email to developer via..."));
    }
}
