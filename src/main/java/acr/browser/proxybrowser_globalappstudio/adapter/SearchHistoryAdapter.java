/*
 * Lists past search queries stored by Paper under the key "searches". The list is read once, when
 * the adapter is built, so searches added later show only in a new adapter. Tapping a query
 * reopens MainActivity with that text in "tosearchfrontpage" and a fade transition.
 */
package acr.browser.proxybrowser_globalappstudio.adapter;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> searches = new ArrayList();

    public class SearchHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SearchHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
        }
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        // Paper returns a new empty list when nothing has been stored yet, so the adapter then
        // shows no rows.
        this.searches = Paper.book().read("searches", new ArrayList());
        // The order is reversed in memory only, so the last stored entry comes first. Nothing is
        // written back to Paper.
        Collections.reverse(this.searches);
    }

    @Override
    public int getItemCount() {
        return this.searches.size();
    }

    public SearchHolder createHolder(ViewGroup parent, int viewType) {
        return new SearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.searches_item_rv, parent, false));
    }

    public void bindHolder(SearchHolder holder, final int position) {
        holder.title.setText(this.searches.get(position));
        // The tap target is the title view, not the whole row.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchHistoryAdapter.this.context.startActivity(new Intent(SearchHistoryAdapter.this.context, MainActivity.class).putExtra("tosearchfrontpage", SearchHistoryAdapter.this.searches.get(position)));
                ((AppCompatActivity) SearchHistoryAdapter.this.context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SearchHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
