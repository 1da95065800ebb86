/*
 * Lets the user pick a country, ask for a proxy in it and connect to the result. Construction
 * shows the dialog, which fills the view fields, then registers proxyReceiver for local
 * "ipportsearch" broadcasts; dismissing the dialog unregisters it. Search resets searchState and
 * starts a ProxyFallbackFetcher for countryCode. The receiver keeps the first answer's ip and port
 * and reveals Connect, which hands them to ProxyConfigurator and closes the dialog.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.ProxyConfigurator;
import acr.browser.proxybrowser_globalappstudio.core.ProxyFallbackFetcher;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProxySearchDialog
{
    private Context context;
    private Button searchButton;
    private TextView hintView;
    private Button connectButton;
    /**
     * Used for a search until the spinner reports a selection.
     */
    private String countryCode = "US";
    /**
     * 0 means a result is still awaited; the receiver sets it to 1, so later broadcasts are
     * ignored until Search or Connect resets it.
     */
    private int searchState = 0;
    private String proxyIp = "";
    private String proxyPort = "";
    /**
     * countryCodes and countryNames are parallel lists: the code for a name sits at the same
     * index.
     */
    private List<String> countryCodes;
    private List<String> countryNames;

    private BroadcastReceiver proxyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first result after a search is handled
            if(searchState == 0)
            {
                searchState = 1;

                // Both extras must be present; a broadcast lacking either still uses up the one
                // allowed result and only shows the failure text.
                if(intent.getStringExtra("ip") != null && intent.getStringExtra("port") != null)
                {
                    hintView.setText("Found: " + intent.getStringExtra("ip"));
                    connectButton.setVisibility(View.VISIBLE);

                    proxyIp = intent.getStringExtra("ip");
                    proxyPort = intent.getStringExtra("port");
                }

                else
                {
                    hintView.setText("No proper proxy found");
                }

            }

        }
    };

    public ProxySearchDialog(Context context)
    {
        this.context = context;
        showDialog();

        // The receiver uses hintView and connectButton, which are assigned inside showDialog.
        LocalBroadcastManager.getInstance(context).registerReceiver(proxyReceiver, new IntentFilter("ipportsearch"));
    }

    private void showDialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_searchbetterproxy);
        // Closing the dialog, by any way, releases the receiver registered for it.
        dialog.setOnDismissListener(d -> LocalBroadcastManager.getInstance(context).unregisterReceiver(proxyReceiver));

        Spinner countrySpinner = dialog.findViewById(R.id.Country);
        searchButton = dialog.findViewById(R.id.save);
        hintView = dialog.findViewById(R.id.hint);
        connectButton = dialog.findViewById(R.id.connect);
        // Connect stays hidden until a result with both ip and port arrives.
        connectButton.setVisibility(View.GONE);

        populateCountries();

        countrySpinner.setPrompt("Country");

        countrySpinner.setAdapter(new ArrayAdapter(context, R.layout.textitemsearchcountries, countryNames));

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String item = parent.getItemAtPosition(position).toString();
                // The chosen name is mapped back to its index in countryNames; for example
                // "Canada" is at index 5, giving countryCodes.get(5) = "CA". indexOf returns the
                // first match, so the second "Thailand" at index 20 resolves to index 18, which
                // also holds "TH".
                countryCode = countryCodes.get(countryNames.indexOf(item));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                searchState = 0;
                hintView.setText("Searching");
                AppState.vibrate(context);
                // Nothing is read back from the fetcher here; proxyIp and proxyPort are set only
                // by proxyReceiver.
                new ProxyFallbackFetcher(context, countryCode);
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchState = 0;
                AppState.vibrate(context);
                // proxyIp and proxyPort stay empty strings until a result is received, though
                // Connect is visible only after one.
                ProxyConfigurator.applyProxy(context.getApplicationContext(), proxyIp, proxyPort);
                ProxyConfigurator.applyProxy(context.getApplicationContext(), proxyIp, proxyPort);
                ProxyConfigurator.applyProxy(context.getApplicationContext(), proxyIp, proxyPort);
                // Dismissing fires the dismiss listener, which unregisters proxyReceiver.
                dialog.dismiss();

            }
        });

        try
        {
            dialog.findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(context));
        }

        catch (Exception e)
        {

        }

        dialog.show();
    }

    private void populateCountries()
    {
        // Both lists are rebuilt on each call. An entry added to one must be added at the same
        // position in the other, or the lookup in onItemSelected returns the wrong code or goes
        // out of range.
        countryNames = new ArrayList<>();

        countryNames.add("Germany");
        countryNames.add("USA");
        countryNames.add("Indonesia");
        countryNames.add("Australia");
        countryNames.add("France");
        countryNames.add("Canada");
        countryNames.add("Brazil");
        countryNames.add("Russia");
        countryNames.add("Iran");
        countryNames.add("Ukraine");
        countryNames.add("India");
        countryNames.add("China");
        countryNames.add("Bangladesh");
        countryNames.add("Poland");
        countryNames.add("Czech Republic");
        countryNames.add("Colombia");
        countryNames.add("Argentina");
        countryNames.add("South Africa");
        countryNames.add("Thailand");
        countryNames.add("Spain");
        countryNames.add("Thailand");
        countryNames.add("Turkey");
        countryNames.add("Bulgaria");

        countryCodes = new ArrayList<>();

        countryCodes.add("DE");
        countryCodes.add("US");
        countryCodes.add("ID");
        countryCodes.add("AU");
        countryCodes.add("FR");
        countryCodes.add("CA");
        countryCodes.add("BR");
        countryCodes.add("RU");
        countryCodes.add("IR");
        countryCodes.add("UA");
        countryCodes.add("IN");
        countryCodes.add("CN");
        countryCodes.add("BD");
        countryCodes.add("PL");
        countryCodes.add("CZ");
        countryCodes.add("CO");
        countryCodes.add("AR");
        countryCodes.add("ZA");
        countryCodes.add("TH");
        countryCodes.add("ES");
        countryCodes.add("TH");
        countryCodes.add("TR");
        countryCodes.add("BG");


    }

}
