package acr.browser.proxybrowser_globalappstudio;

import static org.robolectric.Shadows.shadowOf;

import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.webkit.WebViewClient;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.robolectric.shadows.ShadowToast;
import stubs.server.ProxyApiServer;

/**
 * The app's start command (see README): launches the launcher activity as the launcher intent
 * would, with the stand-in server up (-Dstub=off: down), and plays a user's steps, printing each
 * screen it reaches (activity, visible texts, switch states, night overlay, open dialog, toast) and the proxy in use when it
 * changes. A new user's steps come first (-Dstart=manual leaves them out): Continue, storage
 * granted, Start browsing once the server screen shows, until FrontHome has settled. Then those
 * of -Dsteps, separated by ";": "tap:TEXT" taps the view showing (or described or hinted by) TEXT,
 * "type:TEXT" enters TEXT in the focused or first text field and presses its action key (both in
 * the open dialog first), "back" (closes the open dialog first), "grant" / "deny" answer the
 * storage permission request (a second "deny" is for good), "draw:DOTS" draws a pattern (dots 0 to 8, row by row), "view:URL" opens URL as a link from
 * another app (the VIEW intent is resolved through the package manager and started), "fail" (the current page fails to load), "restart" (all screens
 * close and the launcher starts the app again), "until:SCREEN" waits for that activity, and
 * "wait:MS". Robolectric's WebView renders nothing, so here a page finishes loading as soon as it
 * is asked for. The screen is tall, so long lists show whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Tab, String> loaded = new HashMap<>();
    private final Set<String> denied = new HashSet<>();
    private Intent permissionRequest;
    private String shown = "";
    private String toastShown;
    private String proxyShown = "null:null";

    @Test
    public void start() throws Exception {
        ProxyApiServer.keystore();
        ProxyApiServer server = "off".equals(System.getProperty("stub")) ? null
                : ProxyApiServer.start(new File("stubs/stubs/server/sample-proxies.json"), "samplekey", 208, false);
        String steps = System.getProperty("steps", "");
        if (!"manual".equals(System.getProperty("start"))) {
            steps = "tap:Continue;grant;until:SelectServerClass;tap:Start browsing;until:FrontHome;wait:5000;" + steps;
        }
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(500);
        for (String step : steps.split(";")) {
            if (step.isEmpty()) continue;
            System.out.println("-- " + step);
            if (stack.isEmpty() && !step.equals("restart")) break;
            play(step);
        }
        if (server != null) server.stop();
    }

    private void play(String step) throws Exception {
        if (step.equals("restart")) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
                if (!old.get().isDestroyed()) old.pause().stop().destroy();
            }
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }
        Dialog dialog = stack.isEmpty() ? null : dialog();
        View root = stack.isEmpty() ? null : dialog != null && (step.startsWith("tap:") ? Screens.find(dialog.getWindow().getDecorView(), step.substring(4)) != null
                : Screens.first(dialog.getWindow().getDecorView()) != null) ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        if (step.startsWith("tap:")) Screens.tap(root, step.substring(4));
        else if (step.startsWith("type:")) Screens.type(root, step.substring(5));
        else if (step.equals("back") && dialog != null) dialog.onBackPressed();
        else if (step.equals("back")) top().onBackPressed();
        else if (step.equals("grant") || step.equals("deny")) answer(permissionRequest, step.equals("grant"));
        else if (step.startsWith("draw:")) Screens.draw(top(), step.substring(5).chars().map(c -> c - '0').toArray());
        else if (step.startsWith("view:")) {
            // As the system does for a link opened in another app: resolve, then start what it resolves to.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring(5))).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
            System.out.println("== view resolves to: " + (target == null ? "nothing" : target.activityInfo.name));
            if (target != null) launch(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        }
        else if (step.equals("fail")) {
            Tab tab = TabManager.getCurrentTab();
            shadowOf(tab).getWebViewClient().onReceivedError(tab, WebViewClient.ERROR_CONNECT, "failed", tab.getUrl());
        }
        if (step.startsWith("until:")) {
            for (int t = 0; t < 240 && !stack.isEmpty() && !top().getClass().getSimpleName().equals(step.substring(6)); t++) run(250);
        } else {
            run(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : 1000);
        }
    }

    /** Lets the app run for ms of its time, starting the screens it opens and closing those it finishes. */
    private void run(long ms) throws Exception {
        for (long t = 0; t < ms && !stack.isEmpty(); t += 250) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    permissionRequest = next;
                    // As the system does, a request for permissions already granted is answered at once.
                    boolean granted = true;
                    for (String name : next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) {
                        granted &= app.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
                    }
                    if (granted) answer(next, true);
                }
                if (next.getComponent() == null || next.getComponent().getPackageName().equals(app.getPackageName()) == false) {
                    System.out.println("== intent: " + next);
                } else {
                    launch(next);
                }
            }
            List<Tab> tabs = new ArrayList<>(TabManager.getTabs());
            if (TabManager.getCurrentTab() != null) tabs.add(TabManager.getCurrentTab());
            for (Tab tab : tabs) {
                String url = shadowOf(tab).getLastLoadedUrl();
                if (url != null && !url.equals(loaded.put(tab, url))) shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
            if (stack.isEmpty()) System.out.println("== no screen left");
            print();
        }
    }

    /**
     * The user's (or, for granted ones, the system's) answer to a permission request. As the
     * system does, a first denial leaves a rationale to show, and a second is for good.
     */
    private void answer(Intent request, boolean grant) {
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) shadowOf(app).grantPermissions(asked);
        for (String name : asked) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, !grant && denied.add(name));
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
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
        if (dialog == null || !dialog.isShowing() || stack.isEmpty()) return null;
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context == top() ? dialog : null;
    }

    /** What the texts don't show: switch states and the night overlay. */
    private static String states(View view) {
        if (!view.isShown()) return "";
        String out = view instanceof CompoundButton ? " [" + ((CompoundButton) view).getText() + (((CompoundButton) view).isChecked() ? ": on]" : ": off]")
                : view.getId() == R.id.night ? " [night overlay]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out += states(((ViewGroup) view).getChildAt(i));
        return out;
    }

    private void print() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(toastShown)) System.out.println("  toast: " + (toastShown = toast));
        String proxy = System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort");
        if (!proxy.equals(proxyShown)) System.out.println("  proxy in use: " + (proxyShown = proxy));
        if (stack.isEmpty()) return;
        Dialog dialog = dialog();
        String screen = top().getClass().getSimpleName() + ": " + String.join(" | ", Screens.texts(top())) + states(top().getWindow().getDecorView())
                + (dialog != null ? "\n  dialog: " + String.join(" | ", Screens.texts(dialog)) + states(dialog.getWindow().getDecorView()) : "");
        if (!screen.equals(shown)) System.out.println("== " + (shown = screen));
    }
}
