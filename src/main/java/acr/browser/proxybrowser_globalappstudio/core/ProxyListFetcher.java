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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Loads the full proxy list into AppState.proxyList, orders it fastest first, then broadcasts
 * "ipport".
 */
public class ProxyListFetcher {

    // API URL for the initial proxy list fetching
    private String apiUrl = "https://api.getproxylist.com/proxy?maxSecondsToFirstByte=1&maxConnectTime=1&all=1&country[]=CA&country[]=US&allowsHttps=1&protocol=http&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;

    /**
     * The anonymous AsyncTask keeps the passed Context until onPostExecute runs.
     */
    @SuppressLint("StaticFieldLeak")
    public ProxyListFetcher(final Context context) {
        // Using AsyncTask to fetch proxy list in the background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Clear the proxy list and speed values before fetching new data
                if (AppState.proxyList != null) AppState.proxyList.clear();
                // Clearing here drops the results of any earlier run before the new response is
                // read.
                // A run that finished sorting leaves both lists null; each run starts them anew.
                if (AppState.speedValues != null) AppState.speedValues.clear(); else AppState.speedValues = new ArrayList<>();
                if (AppState.proxyHistory == null) AppState.proxyHistory = new ArrayList<>();
                try {
                    // Fetch the JSON data from the API
                    JSONObject json = ProxyListFetcher.fetchJson(apiUrl);
                    // Every top-level key except "_links" is treated as one proxy object.
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!key.equals("_links")) {
                            JSONObject proxy = json.getJSONObject(key);
                            // An entry that lacks a field is skipped; the others are still read.
                            if (!proxy.has("ip") || !proxy.has("port") || !proxy.has("downloadSpeed")) continue;
                            String ip = proxy.getString("ip");
                            String port = proxy.getString("port");
                            String speed = proxy.getString("downloadSpeed");
                            // Store proxy data in a HashMap and add it to the proxy list
                            HashMap<String, String> map = new HashMap<>();
                            map.put("ip", ip);
                            map.put("port", port);
                            map.put("speed", speed);
                            // proxyList and speedValues grow in step, so index i in one matches
                            // index i in the other.
                            AppState.proxyList.add(map);
                            try {
                                // Parse the download speed value, defaulting to 1.0 if parsing fails
                                AppState.speedValues.add(Double.parseDouble(speed));
                            } catch (Exception ex) {
                                // The 1.0 fallback keeps the two lists aligned when downloadSpeed
                                // is not numeric.
                                AppState.speedValues.add(1.0);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Process the fetched proxy list and send a broadcast to notify the result
                if (!AppState.proxyList.isEmpty()) {
                    try {
                        // Selection by repeated maximum. Each pass copies the fastest remaining
                        // proxy to position i and sets its speed below any other, so it is not
                        // picked again. For example, speeds [3, 9, 5] give the order 9, 5, 3.
                        for (int i = 0; i < AppState.speedValues.size(); i++) {
                            // Find and store the proxy with the highest speed in proxyHistory
                            double maxVal = Collections.max(AppState.speedValues);
                            // indexOf returns the first match, so equal speeds keep their original
                            // order.
                            int maxI = AppState.speedValues.indexOf(maxVal);
                            AppState.proxyHistory.add(i, AppState.proxyList.get(maxI));
                            AppState.speedValues.set(maxI, Double.NEGATIVE_INFINITY);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Replace the proxyList with the sorted proxyHistory
                        if (AppState.proxyList.size() == AppState.proxyHistory.size()) {
                            AppState.proxyList.clear();
                            AppState.proxyList.addAll(AppState.proxyHistory);
                            AppState.proxyHistory.clear();
                            AppState.proxyHistory = null;
                            AppState.speedValues.clear();
                            AppState.speedValues = null;
                        }
                    }
                    // Send broadcast with the IP, port, country and download speed information
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipport")
                            .putExtra("ip", AppState.settingsMap.get("ip"))
                            .putExtra("port", AppState.settingsMap.get("port"))
                            .putExtra("country", AppState.settingsMap.get("country"))
                            .putExtra("downloadSpeed", AppState.settingsMap.get("downloadSpeed")));
                } else {
                    // Send broadcast indicating no proxies were found
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipport")
                            .putExtra("noproxy", "true"));
                }
            }
        }.execute();
    }

    // Reads all data from the given Reader object and returns it as a String
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        // Reads one char at a time; the BufferedReader passed in keeps this from hitting the
        // stream for every char.
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    // Fetches JSON data from the given API URL and returns it as a JSONObject
    public static JSONObject fetchJson(String apiUrl) {
        try {
            InputStream is = new URL(apiUrl).openStream();
            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                String jsonText = readAll(rd);
                return new JSONObject(jsonText);
            } finally {
                is.close();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it, keeping its original type
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
