/*
 * Bottom sheet with two ways to change the theme. A random pick only closes the sheet and sends a
 * local "changetheme" broadcast for a listener to act on. The full chooser closes the sheet and
 * opens the ChooseTheme activity with a fade.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.ChooseTheme;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

public class ThemeSheet extends BottomSheetDialogFragment
{
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_theme, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.random).setOnClickListener(v -> {
            ThemeSheet.this.chooseRandomTheme(dialog, v);
        });

        contentView.findViewById(R.id.choose).setOnClickListener(v -> {
            ThemeSheet.this.openThemeChooser(dialog, v);
        });

        try
        {
            dialog.findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(getActivity()));
        }

        catch (Exception e)
        {

        }

    }

    private void chooseRandomTheme(Dialog dialog, View v)
    {
        dialog.dismiss();
        // No theme is picked here, and the broadcast has no extras, so its receiver decides the
        // new theme.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("changetheme"));
    }

    private void openThemeChooser(Dialog dialog, View v)
    {
        dialog.dismiss();
        getActivity().startActivity(new Intent(getActivity(), ChooseTheme.class));
        // overridePendingTransition applies to the startActivity just before it, so it must follow
        // that call.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
