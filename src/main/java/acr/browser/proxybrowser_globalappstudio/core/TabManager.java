package acr.browser.proxybrowser_globalappstudio.core;

import acr.browser.proxybrowser_globalappstudio.tabs.TabInfo;
import acr.browser.proxybrowser_globalappstudio.webview.Tab;

import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs of the process. getTabs returns the live list.
 */
public class TabManager {

    /**
     * Paper key of the saved tabs (a List of TabInfo).
     */
    public static final String TABS_KEY = "tabs";

    private static final List<Tab> tabs = new ArrayList<>();
    private static Tab currentTab;

    public static List<Tab> getTabs() {
        return tabs;
    }

    public static Tab getTab(int position) {
        return tabs.get(position);
    }

    public static void addTab(Tab tab) {
        tabs.add(tab);
    }

    /**
     * Closing the current tab makes the last remaining tab current, or none when the list is
     * empty.
     */
    public static void closeTab(Tab tab) {
        tabs.remove(tab);
        if (tab == currentTab) {
            setCurrentTab(tabs.isEmpty() ? null : tabs.get(tabs.size() - 1));
        }
    }

    public static void clearTabs() {
        tabs.clear();
        currentTab = null;
    }

    public static Tab getCurrentTab() {
        return currentTab;
    }

    public static void setCurrentTab(Tab tab) {
        if (currentTab != null && currentTab != tab) {
            currentTab.setIsCurrentTab(false);
        }
        currentTab = tab;
        if (tab != null) {
            tab.setIsCurrentTab(true);
        }
    }

    /**
     * Points every tab at the new activity's progress bar and URL bar. The boolean is not used.
     */
    public static void attachActivity(AppCompatActivity activity, ProgressBar progressBar,
                                      boolean unused, EditText urlBar) {
        for (Tab tab : tabs) {
            tab.attachActivity(activity, progressBar, urlBar);
        }
    }

    public static void resumeTabs() {
        for (Tab tab : tabs) {
            tab.onResume();
        }
    }

    public static void pauseTabs() {
        for (Tab tab : tabs) {
            tab.onPause();
        }
    }

    /**
     * Applies the settings again, e.g. after the settings screen or the No images dialog.
     */
    public static void refreshTabs() {
        for (Tab tab : tabs) {
            tab.applySettings();
        }
    }

    /**
     * Called when a tab receives a title; the saved tabs take the new titles.
     */
    public static void updateTabTitles() {
        saveTabs();
    }

    /**
     * Keeps the URL and title of each tab in Paper. Private tabs are left out.
     */
    public static void saveTabs() {
        List<TabInfo> saved = new ArrayList<>();
        for (Tab tab : tabs) {
            if (!tab.isPrivate()) {
                saved.add(new TabInfo(tab.getUrl(), tab.getTitle()));
            }
        }
        Paper.book().write(TABS_KEY, saved);
    }

    public static void setCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }
}
