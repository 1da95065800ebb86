/*
 * Previews one theme, chosen by number, in an untitled dialog and applies it through
 * AppState.setTheme only when Set is tapped; Cancel or a back press closes it without change.
 * showThemePreview maps the number to a gradient drawable for the preview image.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class ThemeChooserDialog
{
    public ThemeChooserDialog(final Context context, final int themeId)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_theme);

        // The element with id theme must be an ImageView in dialog_theme, because the generic
        // result of findViewById is taken as the preview parameter's type.
        showThemePreview(themeId, dialog.findViewById(R.id.theme), context, dialog);

        // The element with id view is hidden whenever this dialog is used.
        dialog.findViewById(R.id.view).setVisibility(View.GONE);

        dialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set stores themeId even when showThemePreview had no drawable for it.
                AppState.setTheme(context, themeId);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Nothing here applies the themed background, unlike the sheets and the other dialogs, so
        // the layout's own background is shown.
        dialog.show();
    }

    /**
     * Only 2, 5 to 15 and 17 to 19 have a preview; any other number, such as 1, 3, 4 or 16,
     * matches no branch and leaves the ImageView showing what the layout gave it. Each match picks
     * the drawable whose name ends in the same number, so 12 shows gradient12, while 13 uses the
     * resource named grdient13.
     */
    private void showThemePreview(int themeId, ImageView preview, Context context, Dialog dialog)
    {
        if(themeId == 2)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient2));
        }

        else if(themeId == 5)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient5));
        }

        else if(themeId == 6)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient6));
        }

        else if(themeId == 7)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient7));
        }

        else if(themeId == 8)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient8));
        }

        else if(themeId == 9)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient9));
        }

        else if(themeId == 10)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient10));
        }

        else if(themeId == 11)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient11));
        }

        else if(themeId == 12)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient12));
        }

        else if(themeId == 13)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.grdient13));
        }

        else if(themeId == 14)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient14));
        }

        else if(themeId == 15)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient15));
        }

        else if(themeId == 17)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient17));
        }

        else if(themeId == 18)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient18));
        }

        else if(themeId == 19)
        {
            preview.setImageDrawable(context.getResources().getDrawable(R.drawable.gradient19));
        }

    }

}
