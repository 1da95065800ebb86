/*
 * Asks for a name and saves the given URL as a bookmark under it. The name is appended to the
 * "bookmarks" list kept in the Paper store, and the name and URL are passed to AppState.setPref as
 * key and value. The dialog closes only after a successful save; an empty name keeps it open with
 * a hint and a vibration.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAddDialog {

    public BookmarkAddDialog()
    {

    }

    public void showAddDialog(final android.support.v7.app.AppCompatActivity activity, final String url)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_bookmarkadd);

        final EditText name = dialog.findViewById(R.id.name);
        final TextView hint = dialog.findViewById(R.id.hint);
        Button save = dialog.findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a zero-length name is refused, so a name made of spaces passes. A name
                // already in the list is appended again, giving two entries.
                if(name.getText().toString().length() > 0)
                {
                    // Reading with an empty ArrayList as the default lets the first save work when
                    // nothing has been stored yet.
                    List bookmarks = Paper.book().read("bookmarks", new ArrayList());
                    bookmarks.add(name.getText().toString());
                    Paper.book().write("bookmarks", bookmarks);
                    AppState.setPref(activity, name.getText().toString(), url);
                    dialog.dismiss();
                    Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
                }

                else
                {
                    hint.setText("Cannot save empty name");
                    AppState.vibrate(activity);
                }
            }
        });

        try
        {
            dialog.findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(activity));
        }

        catch (Exception e)
        {

        }

        dialog.show();
    }
}
