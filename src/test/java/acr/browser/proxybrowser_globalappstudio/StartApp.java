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
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import java.io.File;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.ProxyApiServer;

/**
 * The app's start command (see README): launches the launcher activity as the launcher intent
 * would, with the stand-in server up (-Dstub=off: down), acts as a new user where the app waits
 * for one (Continue, storage permission granted, Start browsing) and prints each screen it reaches
 * with its visible texts, until FrontHome has settled. Then it plays the user's steps of
 * -Dsteps, separated by ";": "tap:TEXT" taps the view showing (or described by) TEXT, "type:TEXT"
 * enters TEXT in the focused or first text field and presses its action key (both in the open
 * dialog first), "back" (closes the open dialog first), "fail" (the current page fails to load),
 * and "wait:MS"; it prints the screen after each step, and the proxy in use when it changed.
 * Robolectric's WebView renders nothing, so here a page finishes loading as soon as it is asked for. The screen is tall, so long lists show whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Tab, String> loaded = new HashMap<>();
    private String shown = "";
    private String proxyShown = "";

    @Test
    public void start() throws Exception {
        ProxyApiServer.keystore();
        ProxyApiServer server = "off".equals(System.getProperty("stub")) ? null
                : ProxyApiServer.start(new File("stubs/stubs/server/sample-proxies.json"), "samplekey", 208, false);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        boolean moved = false;
        for (int step = 0; step < 240; step++) {
            Activity activity = top();
            print();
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
            run(250);
        }
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            System.out.println("-- " + step);
            Dialog dialog = dialog();
            View root = dialog != null && (step.startsWith("tap:") ? Screens.find(dialog.getWindow().getDecorView(), step.substring(4)) != null
                    : Screens.first(dialog.getWindow().getDecorView()) != null) ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            if (step.startsWith("tap:")) Screens.tap(root, step.substring(4));
            else if (step.startsWith("type:")) Screens.type(root, step.substring(5));
            else if (step.equals("back") && dialog != null) dialog.onBackPressed();
            else if (step.equals("back")) top().onBackPressed();
            else if (step.equals("fail")) {
                Tab tab = TabManager.getCurrentTab();
                shadowOf(tab).getWebViewClient().onReceivedError(tab, WebViewClient.ERROR_CONNECT, "failed", tab.getUrl());
            }
            run(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : 1000);
            shown = "";
            print();
            String proxy = System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort");
            if (!proxy.equals(proxyShown)) System.out.println("  proxy in use: " + (proxyShown = proxy));
        }
        System.out.println("== proxy in use: " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        if (server != null) server.stop();
    }

    /** Lets the app run for ms of its time, starting the screens it opens and closing those it finishes. */
    private void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 250) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) System.out.println("== intent: " + next);
                else launch(next);
            }
            for (Tab tab : TabManager.getTabs()) {
                String url = shadowOf(tab).getLastLoadedUrl();
                if (url != null && !url.equals(loaded.put(tab, url))) shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
            if (stack.isEmpty()) {
                System.out.println("== no screen left");
                return;
            }
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) below.stop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (stack.size() > 1) {
                ActivityController<? extends Activity> old = stack.remove(0);
                if (!old.get().isDestroyed()) old.destroy();
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The showing dialog of the top screen, if any. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context == top() ? dialog : null;
    }

    private void print() {
        if (stack.isEmpty()) return;
        Dialog dialog = dialog();
        String screen = top().getClass().getSimpleName() + ": " + String.join(" | ", Screens.texts(top()))
                + (dialog != null ? "\n  dialog: " + String.join(" | ", Screens.texts(dialog)) : "");
        if (!screen.equals(shown)) System.out.println("== " + (shown = screen));
    }
}
