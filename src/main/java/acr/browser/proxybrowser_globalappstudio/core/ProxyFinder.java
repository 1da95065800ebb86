/*
 * Collects candidate HTTP proxies from a remote proxy-list service and hands the first one to the
 * app. The constructor starts a background task that runs fourteen JSON queries in a fixed chain,
 * and each query method calls the next whether or not its own request succeeded. The chain starts
 * at a 5000 minimum download speed, jumps to 9000, steps down to 2000 and ends with no speed
 * limit. Each complete answer with an ip not yet seen by this finder is appended to the shared
 * AppState.proxyList. On the main thread the head of that list moves into AppState.settingsMap and
 * is broadcast on "ipport"; if the list is empty, a "noproxy" broadcast is sent instead.
 */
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

public class ProxyFinder{

    /**
     * Every URL field is built when the finder is created, so AppState.apiKey must already hold
     * the key at that point. A later change to the key does not reach these strings.
     */
    private String urlBasic = "https://api.getproxylist.com/proxy?maxSecondsToFirstByte=1&maxConnectTime=1&all=1&country[]=CA&country[]=US&country[]=IN&allowsHttps=1&protocol=http&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;

    /**
     * The speed queries share the same country, protocol and header filters and differ only in the
     * minDownloadSpeed value.
     */
    private String urlSpeed5000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=5000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed9000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=9000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed8000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=8000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed7000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=7000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed6500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=6500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed6000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=6000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed5500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=5500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    /**
     * This is the same query as urlSpeed5000, so the chain sends that request a second time, later
     * in the sequence.
     */
    private String urlSpeed5000Second = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=5000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed4000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=4000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed3500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=3500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed3000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=3000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed2500 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=2500&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;
    private String urlSpeed2000 = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&minDownloadSpeed=2000&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;

    /**
     * Leaves out minDownloadSpeed, making this the loosest query and the last one in the chain.
     */
    private String urlNoSpeedLimit = "https://api.getproxylist.com/proxy?country[]=IN&country[]=ID&country[]=CA&country[]=US&allowsHttps=1&protocol=http&allowsRefererHeader=1&allowsUserAgentHeader=1&allowsCustomHeaders=1&allowsCookies=1&allowsPost=1&apiKey=" + AppState.apiKey;

    /**
     * Holds only the ips added by this instance. Entries already in AppState.proxyList from
     * earlier finders are not checked against it.
     */
    List<String> foundIps = new ArrayList<>();

    /**
     * Starts the search at once. The context is kept by the task until it finishes and is used for
     * every broadcast.
     */
    @SuppressLint("StaticFieldLeak")
    public ProxyFinder(final Context context, boolean unused){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                // Sent from the background thread before any request, so listeners can show
                // progress while the chain runs.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipport").putExtra("statushint", "Searching..."));

                // Queries run in a chain, each one moving on to the next speed threshold.
                try{
                    // fetchJson blocks on the network, which is why the whole chain runs inside
                    // doInBackground.
                    JSONObject json = fetchJson(urlSpeed5000);
                    // getString throws JSONException for a missing key. An answer lacking ip,
                    // port, country or downloadSpeed therefore jumps to the catch and adds
                    // nothing.
                    if(! (json.getString("ip") ==null) && !(json.getString("port")==null)) {
                        HashMap<String, String> ipPort = new HashMap<>();
                        ipPort.put("ip", json.getString("ip"));
                        ipPort.put("port", json.getString("port"));
                        ipPort.put("country", json.getString("country"));
                        ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                        // Deduplication is by ip alone, so a later answer with the same ip but a
                        // different port is dropped.
                        if (!foundIps.contains(json.getString("ip"))) {
                            AppState.proxyList.add(ipPort);
                            foundIps.add(json.getString("ip"));
                        }
                    }
                    // The next query is called on success and in the catch alike, so one failed
                    // request never stops the chain. doInBackground returns only after all
                    // fourteen requests have finished or failed.
                    queryUrlSpeed9000();
                }
                catch (Exception e){
                    queryUrlSpeed9000();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Example: the 5000 query fails and the 9000 query returns ip A. A then sits at
                // index 0 and becomes settingsMap.
                if (!AppState.proxyList.isEmpty()){

                    // The head is removed from the shared list, so the remaining candidates stay
                    // in proxyList behind it and a later finder appends after them.
                    AppState.settingsMap = AppState.proxyList.get(0);
                    AppState.proxyList.remove(0);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipport")
                            .putExtra("ip", AppState.settingsMap.get("ip"))
                            .putExtra("port", AppState.settingsMap.get("port"))
                            .putExtra("country", AppState.settingsMap.get("country"))
                            .putExtra("downloadSpeed", AppState.settingsMap.get("downloadSpeed")));

                } else{
                    // Reached only when the shared list is empty after the chain, for example when
                    // every query failed.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ipport")
                            .putExtra("noproxy", "true"));
                }
            }
        }.execute();
    }
    /**
     * Reads one char at a time until read returns -1. The BufferedReader around the stream keeps
     * this from reading the network once per character.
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
     * Blocks on network I/O, so callers must run it off the main thread. The stream is closed in
     * finally even when the body is not valid JSON, and both exception types reach the caller.
     */
    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            return new JSONObject(jsonText);
        } finally {
            is.close();
        }
    }

    /**
     * Second link in the chain: the same steps as the first query with a 9000 threshold, then on
     * to the 8000 query.
     */
    private void queryUrlSpeed9000(){
        try{
            JSONObject json = fetchJson(urlSpeed9000);
            // As in the first query, a missing key throws rather than producing null, so an
            // incomplete answer goes to the catch.
            if((json.getString("ip") != null) && (json.getString("port") != null)) {
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                // foundIps also holds ips from the first query, so a proxy returned by both
                // requests is added only once.
                if(!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed8000();
        }
        catch (Exception e){
            queryUrlSpeed8000();
        }
    }

    /**
     * 8000 threshold; continues to the 7000 query on either path.
     */
    private void queryUrlSpeed8000(){
        try{
            JSONObject json = fetchJson(urlSpeed8000);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("ip", json.getString("ip"));
                // Keys are inserted in a different order from the first query, which has no effect
                // because HashMap keeps no order.
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed7000();
        }
        catch (Exception e){
            queryUrlSpeed7000();
        }
    }

    /**
     * 7000 threshold; continues to the 6500 query on either path.
     */
    private void queryUrlSpeed7000(){
        try{
            JSONObject json = fetchJson(urlSpeed7000);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed6500();
        }
        catch (Exception e){
            queryUrlSpeed6500();
        }
    }

    /**
     * 6500 threshold; continues to the 6000 query on either path.
     */
    private void queryUrlSpeed6500(){
        try{
            JSONObject json = fetchJson(urlSpeed6500);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed6000();
        }
        catch (Exception e){
            queryUrlSpeed6000();
        }
    }

    /**
     * 6000 threshold; continues to the 5500 query on either path.
     */
    private void queryUrlSpeed6000(){
        try{
            JSONObject json = fetchJson(urlSpeed6000);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed5500();
        }
        catch (Exception e){
            queryUrlSpeed5500();
        }
    }

    /**
     * 5500 threshold; continues to the repeated 5000 query on either path.
     */
    private void queryUrlSpeed5500(){
        try{
            JSONObject json = fetchJson(urlSpeed5500);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed5000Second();
        }
        catch (Exception e){
            queryUrlSpeed5000Second();
        }
    }

    /**
     * Repeats the 5000 request. An ip already taken by the first query is skipped by the foundIps
     * check, so only a different proxy is added.
     */
    private void queryUrlSpeed5000Second(){
        try{
            JSONObject json = fetchJson(urlSpeed5000Second);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed4000();
        }
        catch (Exception e){
            queryUrlSpeed4000();
        }
    }

    /**
     * 4000 threshold; continues to the 3500 query on either path.
     */
    private void queryUrlSpeed4000(){
        try{
            JSONObject json = fetchJson(urlSpeed4000);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed3500();
        }
        catch (Exception e){
            queryUrlSpeed3500();
        }
    }

    /**
     * 3500 threshold; continues to the 3000 query on either path.
     */
    private void queryUrlSpeed3500(){
        try{
            JSONObject json = fetchJson(urlSpeed3500);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed3000();
        }
        catch (Exception e){
            queryUrlSpeed3000();
        }
    }

    /**
     * 3000 threshold; continues to the 2500 query on either path.
     */
    private void queryUrlSpeed3000(){
        try{
            JSONObject json = fetchJson(urlSpeed3000);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed2500();
        }
        catch (Exception e){
            queryUrlSpeed2500();
        }
    }

    /**
     * 2500 threshold; continues to the 2000 query on either path.
     */
    private void queryUrlSpeed2500(){
        try{
            JSONObject json = fetchJson(urlSpeed2500);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlSpeed2000();
        }
        catch (Exception e){
            queryUrlSpeed2000();
        }
    }

    /**
     * Last speed-limited query. Both the success and the failure path lead to the query without a
     * speed filter.
     */
    private void queryUrlSpeed2000(){
        try{
            JSONObject json = fetchJson(urlSpeed2000);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
            queryUrlNoSpeedLimit();
        }
        catch (Exception e){
            queryUrlNoSpeedLimit();
        }
    }

    /**
     * End of the chain: it calls nothing further and ignores any error. Control then returns up
     * through every earlier method to doInBackground, and onPostExecute reads the finished list.
     */
    private void queryUrlNoSpeedLimit(){
        try{
            JSONObject json = fetchJson(urlNoSpeedLimit);
            if((json.getString("ip") != null) && (json.getString("port") != null)){
                HashMap<String, String> ipPort = new HashMap<>();
                ipPort.put("country", json.getString("country"));
                ipPort.put("downloadSpeed", json.getString("downloadSpeed"));
                ipPort.put("ip", json.getString("ip"));
                ipPort.put("port", json.getString("port"));
                if (!foundIps.contains(json.getString("ip"))) {
                    AppState.proxyList.add(ipPort);
                    foundIps.add(json.getString("ip"));
                }
            }
        }
        catch (Exception e){
        }
    }
}
