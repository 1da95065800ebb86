/*
 * Builds and shows, as soon as it is constructed, an untitled cancelable dialog with one switch
 * that starts from and writes the images-enabled setting through AppSettings, where checked means
 * images are enabled.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppSettings;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

public class BlockImagesDialog
{

    public BlockImagesDialog(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_blockimages);

        Switch imagesSwitch = dialog.findViewById(R.id.switchapplock);

        AppSettings settings = new AppSettings(context);

        imagesSwitch.setChecked(settings.getImagesEnabled());

        imagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    // Each toggle writes straight to a fresh AppSettings and there is no save
                    // button, so the change persists even if the dialog is then cancelled.
                    new AppSettings(context).setImagesEnabled(true);
                }

                else
                {
                    new AppSettings(context).setImagesEnabled(false);
                }

            }
        });

        try
        {
            // Any failure while finding the view or applying the themed background is swallowed,
            // and the dialog still appears with the layout's own background.
            dialog.findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(context));
        }

        catch (Exception e)
        {

        }

        dialog.show();
    }
}
