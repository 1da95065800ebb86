package acr.browser.proxybrowser_globalappstudio;

import acr.browser.proxybrowser_globalappstudio.activity.Global;
import android.support.v4.content.LocalBroadcastManager;
import io.paperdb.Paper;

/**
 * The app's Global for tests (robolectric.properties). One JVM runs many tests, each with a new
 * Application, so the process-wide singletons the app relies on, the local broadcast manager
 * (which keeps the first Application it saw) and Paper's book, start fresh as in a new process.
 */
public class TestGlobal extends Global {
    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Paper.book().destroy();
    }
}
