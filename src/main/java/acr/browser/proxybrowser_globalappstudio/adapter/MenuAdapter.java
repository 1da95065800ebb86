/*
 * Feeds a fixed seven-entry menu to a ListView-style widget. Each row pairs a label with an icon
 * taken from the same index of two parallel arrays.
 */
package acr.browser.proxybrowser_globalappstudio.adapter;

import acr.browser.proxybrowser_globalappstudio.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The labels and icons arrays are matched by index. getCount uses the length of labels, so
     * icons must have at least as many entries.
     */
    private String[] labels = new String[]{"Search proxy", "Bookmarks", "History", "No images", "Night mode", "Settings", "How to use"};
    private int[] icons = new int[]{R.drawable.tower, R.drawable.ic_bookmark_border_black_24dp, R.drawable.ic_history_black_24dp, R.drawable.ic_do_not_disturb_black_24dp, R.drawable.ic_brightness_4_black_24dp, R.drawable.settingsfp, R.drawable.ic_help_black_24dp};

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object or stable id, so callers must act on the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, which is why the
        // ViewHolder lint warning is suppressed.
        View inflatedView = inflater.inflate(R.layout.simplemenu_layout, null);
        ((TextView) inflatedView.findViewById(R.id.text)).setText(labels[position]);
        ((ImageView) inflatedView.findViewById(R.id.image)).setImageResource(icons[position]);
        return inflatedView;
    }
}
