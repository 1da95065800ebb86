package acr.browser.proxybrowser_globalappstudio.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds at most one new proxy to AppState.proxyList from the first of five tiers that answers, then
 * broadcasts "restartPage".
 */
public class ProxyListLoader {

    private Context context;
    boolean found = false;

    // API URL tiers for fetching proxies
    private String apiKey = AppState.apiKey;
    /**
     * Tiers 1 to 4 lower minDownloadSpeed from 5000 to 2000. Tiers 3 and 5 accept more countries,
     * and tier 5 sets no speed floor.
     */
    private String urlTier1 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=DE&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=5000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + apiKey;
    private String urlTier2 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=DE&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=4000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + apiKey;
    private String urlTier3 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=DE&country[]=AU&country[]=AE&country[]=NL&country[]=US&country[]=CA&allowsHttps=1&protocol=http&minDownloadSpeed=3000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + apiKey;
    private String urlTier4 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=DE&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=2000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + apiKey;
    private String urlTier5 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=DE&country[]=AU&country[]=AE&country[]=NL&country[]=US&country[]=CA&allowsHttps=1&protocol[]=http&allowsRefererHeader=1000&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + apiKey;

    /**
     * Belongs to this loader only, so duplicates are filtered within one instance, not against
     * entries already in AppState.proxyList.
     */
    private List<String> seenIps = new ArrayList<String>();

    @SuppressLint("StaticFieldLeak")
    public ProxyListLoader(final Context ctx) {
        this.context = ctx;

        // Using AsyncTask to perform network operations in the background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    found = false;

                    // Fetch proxy from tier 1 URL
                    JSONObject json = ProxyListLoader.fetchJson(urlTier1);

                    // Check if the response contains valid IP and port
                    if (json.getString("ip") != null && json.getString("port") != null) {
                        HashMap<String, String> proxy = new HashMap<>();
                        proxy.put("ip", json.getString("ip"));
                        proxy.put("port", json.getString("port"));

                        // If IP is not already seen, add to the shared proxy list
                        if (!seenIps.contains(json.getString("ip"))) {
                            AppState.proxyList.add(proxy);
                            seenIps.add(json.getString("ip"));
                        }
                    }
                } catch (Exception ex) {
                    // If tier 1 fails, fetch from tier 2
                    fetchTier2();
                    // Whichever tier finishes, control returns here before onPostExecute runs.
                    return null;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // After fetching the proxy, ask for the page to be restarted
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("restartPage"));
            }
        }.execute();
    }

    /**
     * Reads one char at a time; the BufferedReader passed in keeps this from hitting the stream
     * for every char.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    // Fetch JSON data from the provided API URL
    public static JSONObject fetchJson(String apiUrl) throws IOException, JSONException {
        // The stream is closed in finally even when parsing fails, and IOException and
        // JSONException pass to the caller.
        InputStream is = new URL(apiUrl).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            return new JSONObject(jsonText);
        } finally {
            is.close();
        }
    }

    // Fetch proxy from tier 2 URL
    private void fetchTier2() {
        try {
            found = false;

            // Fetch proxy from tier 2 URL
            JSONObject json = fetchJson(urlTier2);

            // Check if the response contains valid IP and port
            if (json.getString("ip") != null && json.getString("port") != null) {
                HashMap<String, String> proxy = new HashMap<>();
                proxy.put("ip", json.getString("ip"));
                proxy.put("port", json.getString("port"));

                // If IP is not already seen, add to the shared proxy list
                if (!seenIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(proxy);
                    seenIps.add(json.getString("ip"));
                }
            }
        } catch (Exception ex) {
            // If tier 2 fails, fetch from tier 3
            fetchTier3();
        }
    }

    // Fetch proxy from tier 3 URL
    private void fetchTier3() {
        try {
            found = false;

            // Fetch proxy from tier 3 URL
            JSONObject json = fetchJson(urlTier3);

            // Check if the response contains valid IP and port
            if (json.getString("ip") != null && json.getString("port") != null) {
                HashMap<String, String> proxy = new HashMap<>();
                proxy.put("ip", json.getString("ip"));
                proxy.put("port", json.getString("port"));

                // If IP is not already seen, add to the shared proxy list
                if (!seenIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(proxy);
                    seenIps.add(json.getString("ip"));
                }
            }
        } catch (Exception ex) {
            // If tier 3 fails, fetch from tier 4
            fetchTier4();
        }
    }

    // Fetch proxy from tier 4 URL
    private void fetchTier4() {
        try {
            found = false;

            // Fetch proxy from tier 4 URL
            JSONObject json = fetchJson(urlTier4);

            // Check if the response contains valid IP and port
            if (json.getString("ip") != null && json.getString("port") != null) {
                HashMap<String, String> proxy = new HashMap<>();
                proxy.put("ip", json.getString("ip"));
                proxy.put("port", json.getString("port"));

                // If IP is not already seen, add to the shared proxy list
                if (!seenIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(proxy);
                    seenIps.add(json.getString("ip"));
                }
            }
        } catch (Exception ex) {
            // If tier 4 fails, fetch from tier 5
            fetchTier5();
        }
    }

    // Fetch proxy from tier 5 URL
    private void fetchTier5() {
        // Last tier. A failure here ends the chain with nothing added, but the "restartPage"
        // broadcast still goes out.
        try {
            found = false;

            // Fetch proxy from tier 5 URL
            JSONObject json = fetchJson(urlTier5);

            // Check if the response contains valid IP and port
            if (json.getString("ip") != null && json.getString("port") != null) {
                HashMap<String, String> proxy = new HashMap<>();
                proxy.put("ip", json.getString("ip"));
                proxy.put("port", json.getString("port"));

                // If IP is not already seen, add to the shared proxy list
                if (!seenIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(proxy);
                    seenIps.add(json.getString("ip"));
                }
            }
        } catch (Exception ignored) {
            // If tier 5 also fails, we stop the entire process
        }
    }
}
