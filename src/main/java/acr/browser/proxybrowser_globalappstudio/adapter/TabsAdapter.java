/*
 * Lists open browser tabs inside a dialog, with one row per Tab from TabManager. Tapping a row
 * dismisses the dialog and switches to that tab. From FrontHome this starts MainActivity with an
 * "openTab" extra; from anywhere else it sends a local "opentabatpos" broadcast. The cancel button
 * closes the tab through TabManager, saves the tabs and sends local broadcasts so listeners can
 * move to the current tab and refresh. The dialog and recycler passed in are the ones this adapter
 * refreshes and closes.
 */
package acr.browser.proxybrowser_globalappstudio.adapter;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.FrontHome;
import acr.browser.proxybrowser_globalappstudio.activity.MainActivity;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class TabsAdapter extends RecyclerView.Adapter {
    private Context context;
    private Dialog dialog;
    private RecyclerView recycler;
    /**
     * The list is taken from TabManager.getTabs() once, when the adapter is created. removeTab
     * reads its size after a close and asks TabManager again before dismissing.
     */
    private List<Tab> tabs = TabManager.getTabs();

    public class TabHolder extends RecyclerView.ViewHolder {
        public ImageButton cancelButton;
        public TextView link;
        public TextView title;

        public TabHolder(View itemView) {
            super(itemView);
            this.cancelButton = itemView.findViewById(R.id.cancel);
            this.link = itemView.findViewById(R.id.link);
            this.title = itemView.findViewById(R.id.title);
        }
    }

    public TabsAdapter(Context context, RecyclerView recycler, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.recycler = recycler;
    }

    @Override
    public int getItemCount() {
        return this.tabs.size();
    }

    public TabHolder createHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tabsitem, parent, false));
    }

    public void bindHolder(TabHolder holder, final int position) {
        Tab tab = this.tabs.get(position);
        holder.title.setText(tab.getTitle());
        holder.link.setText(tab.getUrl());
        // The listeners capture the position from bind time. After a close, notifyDataSetChanged
        // rebinds the rows so the positions line up with the list again.
        holder.cancelButton.setOnClickListener(v -> removeTab(position, v));
        holder.itemView.setOnClickListener(v -> openTab(position, v));
    }

    private void openTab(int position, View v) {
        // The dialog is dismissed before switching, so the tab list never stays over the newly
        // shown tab.
        this.dialog.dismiss();
        if (this.context instanceof FrontHome) {
            this.context.startActivity(new Intent(this.context, MainActivity.class).putExtra("openTab", position));
        } else {
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("opentabatpos").putExtra("pos", position));
        }
    }

    /**
     * The tabs are saved and the count and change broadcasts sent after every close; the new
     * current tab is opened only while at least one tab remains. Once the last tab is gone the
     * dialog closes.
     */
    private void removeTab(int position, View v) {
        TabManager.closeTab(this.tabs.get(position));
        TabManager.saveTabs();
        if (this.tabs.size() != 0) {
            // The position sent is the index of TabManager's current tab in this list.
            // List.indexOf gives -1 if that tab is not in the list.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("opentabatpos").putExtra("pos", this.tabs.indexOf(TabManager.getCurrentTab())));
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("refreshtabscount"));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("tabschanged"));
        // The adapter is reached through the recycler, which here is expected to hold this same
        // adapter, so every row is rebound with fresh positions.
        this.recycler.getAdapter().notifyDataSetChanged();
        if (TabManager.getTabs().isEmpty()) {
            this.dialog.dismiss();
            // When the last tab closes inside MainActivity, the activity finishes. From any other
            // context, only the dialog closes.
            if (this.context instanceof MainActivity) ((MainActivity) this.context).finish();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TabHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
