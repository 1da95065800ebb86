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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up one proxy for the country given in query. It tries four speed tiers in turn, then a
 * plain-text list, and reports through "ipportsearch".
 */
public class ProxyFallbackFetcher {

    private Context context;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask orders these two calls, so no
     * extra synchronization is needed.
     */
    boolean found = false;

    // API URLs for different tiers of proxy fallback
    private String countryParams = AppState.apiKey + "&country[]=";
    /**
     * The tiers differ only in minDownloadSpeed: 10000, 8000, 6000, then 4000.
     */
    private String urlTier1 = "https://api.getproxylist.com/proxy?allowsHttps=1&protocol=http&minDownloadSpeed=10000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + countryParams;
    private String urlTier2 = "https://api.getproxylist.com/proxy?allowsHttps=1&protocol=http&minDownloadSpeed=8000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + countryParams;
    private String urlTier3 = "https://api.getproxylist.com/proxy?allowsHttps=1&protocol=http&minDownloadSpeed=6000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + countryParams;
    private String urlTier4 = "https://api.getproxylist.com/proxy?allowsHttps=1&protocol=http&minDownloadSpeed=4000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + countryParams;

    @SuppressLint("StaticFieldLeak")
    public ProxyFallbackFetcher(final Context ctx, final String query) {
        this.context = ctx;
        // Start fallback process using AsyncTask
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Try to fetch proxy from the first tier of API
                    found = false;
                    JSONObject json = ProxyFallbackFetcher.fetchJson(urlTier1.concat(query));

                    // getString throws when a key is absent, so a response without ip or port
                    // reaches the catch and moves on to the next tier.
                    if (json.getString("ip") != null && json.getString("port") != null) {
                        // If found, store the proxy IP and port
                        AppState.cacheMap.clear();
                        AppState.cacheMap.put("ip", json.getString("ip"));
                        AppState.cacheMap.put("port", json.getString("port"));
                        found = true;
                    }
                } catch (Exception ex) {
                    // If failed, handle exception
                    ex.printStackTrace();
                    found = false;
                    // Proceed to the next tier of fetching
                    fetchTier2(query);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Check if the proxy was found in any tier and notify with a broadcast
                if (found) {
                    // If the proxy was found, send a broadcast with IP and port
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipportsearch")
                            .putExtra("ip", AppState.cacheMap.get("ip"))
                            .putExtra("port", AppState.cacheMap.get("port")));
                } else {
                    // If no proxy was found, send a general broadcast indicating failure
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipportsearch"));
                }
            }
        }.execute();
    }

    // Function to read all data from the reader (used for fetching API response)
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    // Fallback method to try the second tier of proxy fetching
    private void fetchTier2(final String query) {
        try {
            found = false;
            JSONObject json = fetchJson(urlTier2.concat(query));
            // Check if proxy found and store it
            if (json.getString("ip") != null && json.getString("port") != null) {
                AppState.cacheMap.clear();
                AppState.cacheMap.put("ip", json.getString("ip"));
                AppState.cacheMap.put("port", json.getString("port"));
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            found = false;
            // If failed, proceed to the next tier of fetching
            fetchTier3(query);
        }
    }

    // Fallback method to try the third tier of proxy fetching
    private void fetchTier3(final String query) {
        try {
            found = false;
            JSONObject json = fetchJson(urlTier3.concat(query));
            // Check if proxy found and store it
            if (json.getString("ip") != null && json.getString("port") != null) {
                AppState.cacheMap.clear();
                AppState.cacheMap.put("ip", json.getString("ip"));
                AppState.cacheMap.put("port", json.getString("port"));
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            found = false;
            // If failed, proceed to the next tier of fetching
            fetchTier4(query);
        }
    }

    // Fallback method to try the fourth tier of proxy fetching
    private void fetchTier4(final String query) {
        try {
            found = false;
            JSONObject json = fetchJson(urlTier4.concat(query));
            // Check if proxy found and store it
            if (json.getString("ip") != null && json.getString("port") != null) {
                AppState.cacheMap.clear();
                AppState.cacheMap.put("ip", json.getString("ip"));
                AppState.cacheMap.put("port", json.getString("port"));
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            found = false;
            // If failed, proceed to the next fallback method (spys)
            fetchFromSpys(query);
        }
    }

    // Fallback method to fetch proxies from a different site (spys.me)
    private void fetchFromSpys(final String query) {
        try {
            List<String> proxyList = new ArrayList<String>();
            // This is the last step after all four tiers threw; it reads a plain-text list instead
            // of JSON.
            URL url = new URL("https://spys.me/proxy.txt");
            // The reader, and so the stream, is closed even when reading fails.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Filter out irrelevant lines and include only relevant data
                    if (!line.contains("Proxy") && !line.contains("Mirrors") && !line.contains("IP address") && !line.contains("Updated hourly"))
                        if (line.contains("-H-S") && line.contains(query))
                            proxyList.add(line);
                }
            }
            // Parse the first proxy in the list
            String[] proxyParts = proxyList.get(0).split(" ");
            String ip = proxyParts[0].split(":")[0];
            String port = proxyParts[0].split(":")[1];
            if (ip != null && port != null && ip.length() > 5 && port.length() > 0) {
                found = true;
                AppState.cacheMap.clear();
                AppState.cacheMap.put("ip", ip);
                AppState.cacheMap.put("port", port);
            }
        } catch (Exception ignored) {
        }
    }

    // Fetch JSON data from the given API URL
    private static JSONObject fetchJson(String apiUrl) throws IOException, JSONException {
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
}
