/*
 * Shows suggestion rows whose list entries are keys passed to AppState.getPref. The row title is
 * the key itself. The link line shows AppState.getDomain of the value stored under that key.
 * Tapping a row starts MainActivity with that stored value in "tosearchfrontpage". Rows use the
 * same horizontal_item layout and the same holder layout as the bookmark list.
 */
package acr.browser.proxybrowser_globalappstudio.adapter;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.MainActivity;
import acr.browser.proxybrowser_globalappstudio.core.AppState;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Each entry is a preference key, not a URL, so every display step and every tap goes through
     * AppState.getPref.
     */
    private List<String> items = new ArrayList();

    public class SuggestionHolder extends RecyclerView.ViewHolder {
        public TextView link;
        public LinearLayout container;
        public TextView symbol;
        public TextView title;

        public SuggestionHolder(View itemView) {
            super(itemView);
            this.symbol = itemView.findViewById(R.id.symbol);
            this.link = itemView.findViewById(R.id.link);
            this.container = itemView.findViewById(R.id.main);
            this.title = itemView.findViewById(R.id.title);
        }
    }

    public SuggestionsAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public SuggestionHolder createHolder(ViewGroup parent, int viewType) {
        return new SuggestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item, parent, false));
    }

    /**
     * Any exception leaves the row partly filled and is swallowed. The click listener is set
     * first, so a row whose empty key or stored value fails later still opens its own page.
     */
    public void bindHolder(SuggestionHolder holder, final int position) {
        try {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored value is looked up at tap time, so it reflects the preference as
                    // it is then, not as it was when the row was bound.
                    SuggestionsAdapter.this.context.startActivity(new Intent(SuggestionsAdapter.this.context, MainActivity.class).putExtra("tosearchfrontpage", AppState.getPref(SuggestionsAdapter.this.context, SuggestionsAdapter.this.items.get(position))));
                }
            });
            holder.title.setText(this.items.get(position));
            // Only the domain of the stored value is shown, while a tap sends the full value.
            holder.link.setText(AppState.getDomain(AppState.getPref(this.context, this.items.get(position))));
            // The badge is the key's first character in upper case. For example, a key of "maps"
            // shows "M".
            holder.symbol.setText((this.items.get(position).charAt(0) + "").toUpperCase());
        } catch (Exception e) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SuggestionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
