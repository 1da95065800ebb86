/*
 * Points the process's HTTP and HTTPS traffic at the given proxy by setting the JVM proxy system
 * properties. It then walks the app's registered broadcast receivers through private platform
 * fields and calls onReceive with a proxy-change intent on each receiver whose class declares a
 * field of a type named like ProxyChangeListener. The result reports only whether that walk
 * finished; the properties are set before it and stay set even when it fails.
 */
package acr.browser.proxybrowser_globalappstudio.core;

import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

public class ProxyConfigurator {
    /**
     * The context must be an Application instance, because mLoadedApk is read from it; any other
     * object makes Field.get throw, and the method returns false.
     */
    public static boolean applyProxy(Context context, String host, String port) {
        // Both the plain and the per-scheme keys are set, so code reading either form sees the
        // same host and port.
        System.setProperty("proxyHost", host);
        System.setProperty("proxyPort", port);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);

        try {
            Class application = Class.forName("android.app.Application");
            Class loadedApk = Class.forName("android.app.LoadedApk");
            // Both fields are private platform members, so setAccessible is required before
            // reading them. receiversByContext maps each registering context to a map whose keys
            // are receiver instances.
            Field mLoadedApk = application.getDeclaredField("mLoadedApk");
            Field mReceivers = loadedApk.getDeclaredField("mReceivers");
            mLoadedApk.setAccessible(true);
            mReceivers.setAccessible(true);
            ArrayMap receiversByContext = (ArrayMap) mReceivers.get(mLoadedApk.get(context));
            Iterator<ArrayMap> iterator = receiversByContext.values().iterator();
            while (iterator.hasNext()) {
                ArrayMap receiverMap = iterator.next();
                Iterator<Object> receivers = receiverMap.keySet().iterator();
                while (receivers.hasNext()) {
                    Object receiver = receivers.next();
                    Class cls = receiver.getClass();
                    Field[] fields = cls.getDeclaredFields();
                    for (Field field : fields) {
                        // Notify registered receivers that hold a ProxyChangeListener about the new proxy
                        if (field.getType().getName().contains("ProxyChangeListener")) {
                            // A receiver with several matching fields gets onReceive once per
                            // field. getDeclaredMethod searches only the receiver's own class, so
                            // an inherited onReceive throws and ends the whole walk.
                            Method m = cls.getDeclaredMethod("onReceive", Context.class, Intent.class);
                            m.invoke(receiver, context, new Intent(android.net.Proxy.PROXY_CHANGE_ACTION));
                        }
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            // Any reflection failure lands here, including a missing field or method. Receivers
            // notified before the failure are not undone.
            return false;
        }
    }
}
