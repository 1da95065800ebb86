/*
 * Fetches a JSON document from the first given URL off the main thread and reports the result by
 * local broadcast. The response body reaches handleApiKeyResponse on the main thread, or an empty
 * string does if the request failed. That method stores a key and an ads flag in the shared
 * AppState and sends a "getApiKey" intent, adding a "keyfalse" message when the lookup fails.
 */
package acr.browser.proxybrowser_globalappstudio.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class ApiKeyFetcher extends AsyncTask {
    private OkHttpClient httpClient;

    private Context context;

    public ApiKeyFetcher(Context context) {
        this.httpClient = new OkHttpClient();
        this.context = context;
    }

    /**
     * Only the first URL is used. Any failure, including a missing body, yields an empty string,
     * which the handler treats as a failed lookup.
     */
    protected String requestApiKey(String[] requestUrls) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrls[0]);

        Request request = requestBuilder.build();
        try {
            return httpClient.newCall(request).execute().body().string();
        } catch (Exception e) {
            return "";
        }

    }

    protected void handleApiKeyResponse(String response) {
        super.onPostExecute(response);
        try {
            // Bodies of 30 characters or fewer, including the empty error result, go straight to
            // the failure broadcast.
            if (response != null && response.length() > 30) {
                JSONObject jsonObj = new JSONObject(response);
                String jsonApiKey = jsonObj.getString("rank");
                String algoc = jsonObj.getString("vc");
                String adAlgoc = jsonObj.getString("fu");
                AppState.apiKey = jsonApiKey;
                // This is parsed before the flag test. A non-numeric vc therefore throws into the
                // catch and sends the failure message, even though apiKey was already set above.
                int algocInt = Integer.parseInt(algoc);
                // Example: fu "yes" with vc "207" leaves ads unblocked, while fu "yes" with vc
                // "100" blocks them. Any other fu value also leaves them unblocked.
                if (adAlgoc.equals("no")) {
                    AppState.adsBlocked = false;
                } else if (adAlgoc.equals("yes") && algocInt != 207) {
                    AppState.adsBlocked = true;
                } else {
                    AppState.adsBlocked = false;
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("getApiKey"));
            } else
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("getApiKey").putExtra("keyfalse", "Sorry, we could not find our key. This is very embarrassing. Please restart the app."));
        } catch (Exception e) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("getApiKey").putExtra("keyfalse", "Sorry, we could not find our key. This is very embarrassing. Please restart the app."));
        } finally {
            // The context is dropped on every path, once the single broadcast has been sent.
            context = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // AsyncTask passes its arguments as Object[], so they are copied into a String[]. A
        // non-String argument makes the copy throw here, before any request is made.
        return requestApiKey(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleApiKeyResponse((String) o);
    }
}
