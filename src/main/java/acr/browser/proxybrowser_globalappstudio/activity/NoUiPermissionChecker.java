package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Asks for storage permissions with no visible UI of its own. It moves on to Welcome once they are
 * granted, or denied for good.
 */
public class NoUiPermissionChecker extends AppCompatActivity {

    private void requestStoragePermissions() {

        // Request code 1 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.welcome);
        findViewById(R.id.hint).setVisibility(View.GONE);
        findViewById(R.id.logo).setVisibility(View.GONE);
        findViewById(R.id.frame).setBackgroundResource(AppState.getThemeDrawable(this));

        // Seeds "lastip" with a placeholder only when it is unset, so later reads don't get null.
        if(AppState.getPref(this, "lastip") == null) AppState.setPref(this, "lastip", "sample");

        requestStoragePermissions();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case 1: {

                // Only the first result, read storage, is checked. An empty result array counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivity(new Intent(NoUiPermissionChecker.this, Welcome.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                } else {

                    // Ask again while the storage permissions are denied. Once they are denied for
                    // good, the system shows no rationale and answers at once, so move on without them.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) requestStoragePermissions();
                    else startActivity(new Intent(NoUiPermissionChecker.this, Welcome.class));

                    Toast.makeText(NoUiPermissionChecker.this, "Permission denied. Crashes will occur while downloading something", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Finishing on stop keeps this screen out of the back stack once the next screen covers it.
     */
    @Override
    protected void onStop() {

        super.onStop();
        finish();

    }

}
