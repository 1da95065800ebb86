package acr.browser.proxybrowser_globalappstudio;

import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.activity.ConsentActivity;
import acr.browser.proxybrowser_globalappstudio.activity.FrontHome;
import acr.browser.proxybrowser_globalappstudio.activity.NoUiPermissionChecker;
import acr.browser.proxybrowser_globalappstudio.activity.SelectServerClass;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.ProxyApiServer;

/**
 * The app's start command (see README): launches the launcher activity as the launcher intent
 * would, with the stand-in server up (-Dstub=off: down), acts as a new user where the app waits
 * for one (Continue, storage permission granted, Start browsing) and prints each screen it reaches
 * with its visible texts, until FrontHome has settled.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ProxyApiServer.keystore();
        ProxyApiServer server = "off".equals(System.getProperty("stub")) ? null
                : ProxyApiServer.start(new File("stubs/stubs/server/sample-proxies.json"), "samplekey", 208, false);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = "";
        boolean moved = false;
        for (int step = 0; step < 240; step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            String screen = activity.getClass().getSimpleName() + ": " + String.join(" | ", Screens.texts(activity))
                    + (dialog != null && dialog.isShowing() ? "\n  dialog: " + String.join(" | ", Screens.texts(dialog)) : "");
            if (!screen.equals(shown)) System.out.println("== " + (shown = screen));
            if (activity instanceof ConsentActivity && step == 0) Screens.click(activity, "Continue");
            if (activity instanceof NoUiPermissionChecker && !moved) {
                String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                shadowOf(app).grantPermissions(storage);
                activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                moved = true;
            }
            if (activity instanceof SelectServerClass && moved) {
                Screens.click(activity, "Start browsing");
                moved = false;
            }
            if (activity instanceof FrontHome && step < 200) step = 200;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) System.out.println("== intent: " + next);
            else if (next != null) activity = launch(next);
        }
        System.out.println("== proxy in use: " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        if (server != null) server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
