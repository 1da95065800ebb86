/*
 * Collects up to nine HTTP proxies from a proxy-list API into AppState.proxyList on a background
 * thread. The constructor starts an AsyncTask that queries with a minimum download speed of 11000.
 * Each fetchSpeed method then calls the next with a lower threshold (10000, 9000, 8000, 7500,
 * 6500, 6000, 4500), and fetchNoSpeed ends the chain with no threshold. Each step reads one JSON
 * object through fetchJson and appends its "ip" and "port" as a map unless this instance has
 * already seen that ip. An exception in a step is swallowed and the chain moves on to the next
 * step.
 */
package acr.browser.proxybrowser_globalappstudio.core;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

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

public class ProxyFetcher {

    /**
     * The URLs are built once, at construction, from the current AppState.apiKey, so the key must
     * be set before new ProxyFetcher() and later changes are not seen by this instance. Each URL
     * asks for HTTP proxies that allow HTTPS, custom headers, cookies and POST, with the same five
     * country filters; only minDownloadSpeed differs.
     */
    private String urlSpeed11000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=11000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed10000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=10000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed9000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=9000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed8000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=8000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed7500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=7500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed6500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=6500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed6000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=6000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    private String urlSpeed4500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=4500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;
    /**
     * The last fallback drops the speed filter, so any proxy that matches the other filters can be
     * returned.
     */
    private String urlNoSpeed = "https://api.getproxylist.com/proxy?country[]=IN&country[]=AE&country[]=NL&country[]=CA&country[]=US&allowsHttps=1&protocol=http&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey="+ AppState.apiKey;

    /**
     * Kept per instance, so duplicates are filtered only within one chain; a second ProxyFetcher
     * starts empty and can append an ip already in AppState.proxyList. It holds at most nine
     * entries, so a linear lookup suffices.
     */
    private List<String> seenIps = new ArrayList<>();

    /**
     * The anonymous AsyncTask keeps this ProxyFetcher reachable until the chain ends; the
     * annotation only silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    public ProxyFetcher()  {

        // execute runs doInBackground off the main thread, which the network calls in fetchJson
        // require because Android rejects network access on the main thread. The constructor
        // returns at once, and entries appear in AppState.proxyList later, at most one per
        // successful step.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    JSONObject json = fetchJson(urlSpeed11000);

                    // org.json getString throws JSONException for a missing key instead of
                    // returning null, so a reply without "ip" or "port" goes to the catch block,
                    // which still moves on to the next step.
                    if (json.getString("ip") != null) {
                        if (json.getString("port") != null) {
                            HashMap<String, String> resultItem = new HashMap<>();
                            resultItem.put("ip", json.getString("ip"));
                            resultItem.put("port", json.getString("port"));

                            // Only the first proxy with a given ip is kept; the same ip with a
                            // different port is skipped as well.
                            if (!seenIps.contains(json.getString("ip"))) {
                                AppState.proxyList.add(resultItem);
                                seenIps.add(json.getString("ip"));
                            }
                        }
                    }
                    // Called on both the success path and the catch path, so the chain continues
                    // whatever this request did.
                    fetchSpeed10000();
                } catch (Exception ignored) {
                    fetchSpeed10000();
                }
                return null;
            }
        }.execute();

    }

    /**
     * Reads one char at a time until read returns -1; the BufferedReader passed in keeps these
     * single reads from going to the stream one by one.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread for the whole request and download. Throws IOException when
     * connecting or reading fails and JSONException when the body is not a single JSON object, for
     * example an array or an HTML error page.
     */
    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        InputStream inputStream = new URL(url).openStream();
        try {

            BufferedReader bufferedReader = new BufferedReader (new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            String jsonText = readAll(bufferedReader);
            return new JSONObject(jsonText);
        } finally {
            // Closing in finally releases the stream even if reading or parsing throws; the
            // readers wrapped around it are not closed separately.
            inputStream.close();
        }
    }

    /**
     * Second step, threshold 10000. Like each later step except the last, it calls the next step
     * from both the try and the catch block, so the chain always reaches fetchNoSpeed.
     */
    private void fetchSpeed10000(){
        try
        {
            JSONObject json = fetchJson(urlSpeed10000);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    // seenIps is shared by every step of this instance, so an ip already returned
                    // by the 11000 request is skipped here.
                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchSpeed9000();
        } catch (Exception ignored) {fetchSpeed9000();}
    }

    /**
     * Third step, threshold 9000, followed by fetchSpeed8000.
     */
    private void fetchSpeed9000(){
        try
        {
            JSONObject json = fetchJson(urlSpeed9000);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchSpeed8000();
        } catch (Exception ignored) {fetchSpeed8000();}
    }

    /**
     * Fourth step, threshold 8000, followed by fetchSpeed7500.
     */
    private void fetchSpeed8000(){
        try
        {
            JSONObject json = fetchJson(urlSpeed8000);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchSpeed7500();
        } catch (Exception ignored) {fetchSpeed7500();}
    }

    /**
     * Fifth step, threshold 7500, followed by fetchSpeed6500.
     */
    private void fetchSpeed7500(){
        try
        {
            JSONObject json = fetchJson(urlSpeed7500);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchSpeed6500();
        } catch (Exception ignored) { fetchSpeed6500();}
    }

    /**
     * Sixth step, threshold 6500, followed by fetchSpeed6000.
     */
    private void fetchSpeed6500(){
        try
        {
            JSONObject json = fetchJson(urlSpeed6500);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchSpeed6000();
        } catch (Exception ignored) {fetchSpeed6000();}
    }

    /**
     * Seventh step, threshold 6000, followed by fetchSpeed4500.
     */
    private void fetchSpeed6000(){
        try
        {
            JSONObject json = fetchJson(urlSpeed6000);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchSpeed4500();
        } catch (Exception ignored) {fetchSpeed4500();}
    }

    /**
     * Eighth step, threshold 4500; it hands off to fetchNoSpeed, the only step with no minimum
     * speed.
     */
    private void fetchSpeed4500(){
        try
        {
            JSONObject json = fetchJson(urlSpeed4500);
            if (json.getString("ip") != null) {
                if (json.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", json.getString("ip"));
                    resultItem.put("port", json.getString("port"));

                    if (!seenIps.contains(json.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(json.getString("ip"));
                    }
                }
            }

            fetchNoSpeed();
        } catch (Exception ignored) {fetchNoSpeed();}
    }

    /**
     * Final step: nothing follows it, so its exceptions are simply dropped and the background task
     * ends, leaving between zero and nine new entries in AppState.proxyList.
     */
    private void fetchNoSpeed(){
        try {
            JSONObject jsonNoSpeed = fetchJson(urlNoSpeed);
            if (jsonNoSpeed.getString("ip") != null) {
                if (jsonNoSpeed.getString("port") != null) {
                    HashMap<String, String> resultItem = new HashMap<>();
                    resultItem.put("ip", jsonNoSpeed.getString("ip"));
                    resultItem.put("port", jsonNoSpeed.getString("port"));

                    if (!seenIps.contains(jsonNoSpeed.getString("ip"))) {
                        AppState.proxyList.add(resultItem);
                        seenIps.add(jsonNoSpeed.getString("ip"));
                    }
                }
            }
        } catch (Exception ignored) {}
    }

}
