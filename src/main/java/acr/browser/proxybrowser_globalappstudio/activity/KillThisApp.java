package acr.browser.proxybrowser_globalappstudio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Started with a cleared task; it finishes and ends the process, as Welcome.onBackPressed does.
 */
public class KillThisApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
