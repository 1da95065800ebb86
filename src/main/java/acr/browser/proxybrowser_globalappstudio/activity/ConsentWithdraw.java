/*
 * Lets the user withdraw consent. withdraw deletes the app's files, sets the "accepted" preference
 * to "no", calls AppState.clearData, and restarts into KillThisApp as the only activity of a new
 * task. File removal ignores its own exceptions, so the preference change and the task reset still
 * happen if deletion throws.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class ConsentWithdraw extends AppCompatActivity {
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
        setContentView(R.layout.withdrwaconsent);
    }

    public void cancel(View view) {
        finish();
    }

    public void withdraw(View view) {
        try {
            deleteAppData();
        } catch (Exception e) {
        }
        AppState.setPref(this, "accepted", "no");
        AppState.clearData(this);
        Intent intent = new Intent(this, KillThisApp.class);
        // NEW_TASK together with CLEAR_TASK removes every activity from the current task, so none
        // of the app's earlier screens stay on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    // deletes everything in the app's data directory except the native libraries
    public void deleteAppData() {
        File cache = getCacheDir();
        // The parent of the cache directory is the app's private data directory, so each of its
        // entries is a top-level app folder such as the cache itself.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String str : children) {
                if (!str.equals("lib")) {
                    deleteRecursively(new File(appDir, str));
                }
            }
        }
    }

    /**
     * Returns true only if every file it reaches was deleted. A plain file returns its own delete
     * result, and a directory returns false as soon as any child fails. An empty directory and
     * null both count as success.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                boolean allDeleted = true;
                for (String str : fileOrDirectory.list()) {
                    boolean result = deleteRecursively(new File(fileOrDirectory, str));
                    if (!result || !allDeleted) {
                        allDeleted = false;
                    } else {
                        allDeleted = true;
                    }
                }
                return allDeleted;
            }
            return fileOrDirectory.delete();
        }
        return true;
    }
}
