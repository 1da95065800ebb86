/*
 * Shows saved bookmarks as rows in a RecyclerView, built from a list of TabInfo handed in by the
 * caller. RecyclerView calls onCreateViewHolder and onBindViewHolder, which pass on to
 * createHolder and bindHolder. Each row shows a title, a link and a one-letter badge. Tapping a
 * row starts MainActivity with the bookmark's URL in the "tosearchfrontpage" extra.
 */
package acr.browser.proxybrowser_globalappstudio.adapter;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.MainActivity;
import acr.browser.proxybrowser_globalappstudio.tabs.TabInfo;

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

/**
 * The list is kept as given rather than copied, so changes the caller makes show up after the next
 * notify or rebind.
 */
public class BookmarkAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TabInfo> items = new ArrayList();

    /**
     * Holds the four views found in R.layout.horizontal_item, so each row looks them up only once.
     */
    public class BookmarkHolder extends RecyclerView.ViewHolder {
        public TextView link;
        public LinearLayout container;
        public TextView symbol;
        public TextView title;

        public BookmarkHolder(View itemView) {
            super(itemView);
            this.symbol = itemView.findViewById(R.id.symbol);
            this.link = itemView.findViewById(R.id.link);
            this.container = itemView.findViewById(R.id.main);
            this.title = itemView.findViewById(R.id.title);
        }
    }

    public BookmarkAdapter(Context context, List<TabInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    public BookmarkHolder createHolder(ViewGroup parent, int viewType) {
        return new BookmarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_item, parent, false));
    }

    /**
     * Everything is in one try block. The click listener is set first, so a row whose empty title
     * throws at charAt(0) still opens its own page; the error is dropped.
     */
    public void bindHolder(BookmarkHolder holder, final int position) {
        try {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed when the row is bound, and the list is read at click
                    // time with that position.
                    BookmarkAdapter.this.context.startActivity(new Intent(BookmarkAdapter.this.context, MainActivity.class).putExtra("tosearchfrontpage", BookmarkAdapter.this.items.get(position).getUrl()));
                }
            });
            holder.title.setText(this.items.get(position).getTitle());
            // For this one exact URL string, the row shows a shorter link, while a tap still sends
            // the full stored URL.
            if (this.items.get(position).getUrl().equals("https://freebitco.in/?r=YOUR_REFERRAL_ID")) {
                holder.link.setText("https://freebitco.in/");
            } else {
                holder.link.setText(this.items.get(position).getUrl());
            }
            // The badge is the title's first character in upper case. For example, a title of
            // "news" shows "N".
            holder.symbol.setText((this.items.get(position).getTitle().charAt(0) + "").toUpperCase());
        } catch (Exception e) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookmarkHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
