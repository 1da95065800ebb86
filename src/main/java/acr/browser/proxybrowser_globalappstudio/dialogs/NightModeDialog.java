/*
 * Shows a switch bound to the shared AppState.nightMode flag; each toggle updates that flag and
 * announces the new state with a local "night" broadcast.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.Switch;

public class NightModeDialog
{
    public NightModeDialog(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_night);

        Switch nightSwitch = dialog.findViewById(R.id.switchapplock);

        nightSwitch.setChecked(AppState.nightMode);
        nightSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
            {
                // The "enabled" extra is the string "true" or "false", not a boolean, so receivers
                // must read it with getStringExtra. sendBroadcast queues delivery, so main-thread
                // receivers see the flag already updated in either branch.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("night").putExtra("enabled", "true"));
                AppState.nightMode = true;
            }

            else
            {
                AppState.nightMode = false;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("night").putExtra("enabled", "false"));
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
}
