/*
 * Bottom sheet listing the open tabs from TabManager, with buttons to add a tab or close all of
 * them. When there are no tabs, or TabManager returns null, it shows a placeholder that only
 * dismisses the sheet when tapped. The list is driven by TabsAdapter, which receives the activity,
 * the recycler view and the dialog. Closing all tabs clears and saves TabManager's list,
 * broadcasts "refreshtabscount" and "tabschanged", dismisses the sheet and finishes the host when
 * it is MainActivity.
 */
package acr.browser.proxybrowser_globalappstudio.dialogs;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.activity.MainActivity;
import acr.browser.proxybrowser_globalappstudio.adapter.TabsAdapter;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.TabManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public class TabsSheet extends BottomSheetDialogFragment
{
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_tabs, null);
        dialog.setContentView(contentView);

        final RecyclerView rv = dialog.findViewById(R.id.rv);

        // Null and empty tab lists are handled the same way: the list area is hidden and the
        // placeholder shown.
        if(TabManager.getTabs() != null)
        {
            if(!TabManager.getTabs().isEmpty())
            {
                dialog.findViewById(R.id.rvll).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.nothingll).setVisibility(View.GONE);

                rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv.setAdapter(new TabsAdapter(getActivity(), rv, dialog));

                dialog.findViewById(R.id.add).setOnClickListener(v -> TabsSheet.this.openNewTab(dialog, v));

                dialog.findViewById(R.id.remove).setOnClickListener(v -> {
                    TabsSheet.this.closeAllTabs(dialog, v);
                });
            }

            else
            {
                rv.setVisibility(View.GONE);
                dialog.findViewById(R.id.nothingll).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.rvll).setVisibility(View.GONE);

                dialog.findViewById(R.id.nothingll).setOnClickListener(v -> {
                    TabsSheet.this.dismissSheet(dialog, v);
                });

            }
        }

        else
        {
            rv.setVisibility(View.GONE);
            dialog.findViewById(R.id.nothingll).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.rvll).setVisibility(View.GONE);

            dialog.findViewById(R.id.nothingll).setOnClickListener(v -> {
                TabsSheet.this.dismissSheet(dialog, v);
            });

        }

        try
        {
            // Any failure applying the themed background is swallowed, and the sheet keeps the
            // layout's background.
            dialog.findViewById(R.id.main).setBackgroundResource(AppState.getThemeDrawable(getActivity()));
        }

        catch (Exception e)
        {

        }

    }

    private void closeAllTabs(Dialog dialog, View v)
    {
        // Clearing comes before saveTabs, so the save sees no tabs.
        TabManager.clearTabs();
        TabManager.saveTabs();
        // Both broadcasts carry no extras, so listeners learn only that the tab list changed.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("refreshtabscount"));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("tabschanged"));
        dialog.dismiss();

        // Only a MainActivity host is finished; from any other host the sheet just closes.
        if(getActivity() instanceof MainActivity)
        {
            getActivity().finish();
        }
    }

    private void openNewTab(Dialog dialog, View v)
    {
        // No tab is created in this method: it only closes the sheet and, for a MainActivity host,
        // finishes it.
        dialog.dismiss();
        if(getActivity() instanceof MainActivity)
        {
            getActivity().finish();
        }

    }

    private static void dismissSheet(Dialog dialog, View v)
    {
        dialog.dismiss();
    }

}
