/*
 * Builds the settings screen from the settings XML resource and ties each preference key to one
 * action: opening another activity with a fade transition, showing a dialog, sharing, opening the
 * store page, or wiping app data. Every listener returns true, so the click counts as handled. The
 * reset path runs deleteAppData, which walks the app's data directory through deleteRecursively,
 * then clears stored state and restarts through KillThisApp in a fresh task. A result for request
 * code 1 is saved as the drawer image on a worker thread. The "second" key swaps the whole screen
 * for the settings3 resource.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.core.SearchMode;
import acr.browser.proxybrowser_globalappstudio.dialogs.NightModeDialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {
    // Deletes the files below a directory; directories themselves are left in place
    public static boolean deleteRecursively(File file) {
        // Starts true, so a null argument or an empty directory reports success; it only turns
        // false once some file delete fails.
        boolean deleted = true;
        if (file != null) {
            if (file.isDirectory()) {
                for (String str : file.list()) {
                    // The recursive call sits before the && so it still runs after an earlier
                    // failure; with deleted on the left, one failed file would short-circuit and
                    // skip the rest of the tree. Example: for entries a (delete fails) and b, the
                    // flag becomes false, yet b is still attempted.
                    deleted = deleteRecursively(new File(file, str)) && deleted;
                }
            } else {
                // A plain file's delete result replaces the flag directly.
                deleted = file.delete();
            }
        }
        // True only when every file reached was deleted.
        return deleted;
    }

    private void openThemeChooser() {
        startActivity(new Intent(getActivity(), ChooseTheme.class));
        // overridePendingTransition applies to the transition just started, so it has to follow
        // startActivity directly.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showTerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons only close the dialog; declining adds a toast, and nothing is recorded or
        // enforced here.
        builder.setTitle("Terms and Conditions");
        builder.setMessage(getString(R.string.terms));
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Toast.makeText(SettingsFragment.this.getActivity(), "You can close and uninstall the app", Toast.LENGTH_LONG).show();
            }
        });
        builder.create().show();
    }

    private void openConsentWithdraw() {
        startActivity(new Intent(getActivity(), ConsentWithdraw.class));
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openMarketPage() {
        // Tries the store app's market scheme first; when no activity handles it,
        // ActivityNotFoundException sends the same package id to the store web page instead.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("market://details?id=");
            sb.append("acr.browser.proxybrowser_globalappstudio");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
        } catch (ActivityNotFoundException e) {
            StringBuilder webUrl = new StringBuilder();
            webUrl.append("https://play.google.com/store/apps/details?id=");
            webUrl.append("acr.browser.proxybrowser_globalappstudio");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl.toString())));
        }
    }

    public void deleteAppData() {
        // The parent of the cache directory is the app's own data directory, so cache itself and
        // every sibling of it are candidates.
        File cacheDir = getActivity().getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            for (String str : appDir.list()) {
                // The lib entry is skipped and survives the reset; every other top-level entry has
                // its files removed.
                if (!str.equals("lib")) {
                    // The boolean result is discarded, so a failure on one entry does not stop the
                    // others.
                    deleteRecursively(new File(appDir, str));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Only request code 1 with a result intent is handled; the bitmap comes from the "data"
        // extra, and a missing extras bundle throws into the empty catch below.
        if (requestCode == 1 && intent != null) {
            try {
                final Bitmap bitmap = intent.getExtras().getParcelable("data");
                // Compression runs off the main thread; onActivityResult returns at once and the
                // write finishes later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Same file name each time, and append is false, so a new image replaces
                        // the previous one.
                        File file = new File(SettingsFragment.this.getActivity().getFilesDir(), "drawer_image.png");
                        // The stream is closed even when the bitmap is missing or writing fails.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                            // PNG is lossless, so the quality argument of 100 does not change the
                            // output for this format.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before any findPreference call, since those keys only exist once the settings
        // resource is inflated.
        addPreferencesFromResource(R.xml.settings);
        findPreference("applock").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                // A new pattern is created unless patternset is "yes" and the stored pattern list
                // is non-empty; only then is the existing lock confirmed first. Example:
                // patternset "yes" with an empty list still goes to CreateNewPatternLock.
                if (AppState.getPref(SettingsFragment.this.getActivity(), "patternset") != null) {
                    // Reads the saved pattern from the Paper store and falls back to an empty list
                    // when nothing is stored.
                    List list = Paper.book().read("patternbookname", new ArrayList());
                    if (!AppState.getPref(SettingsFragment.this.getActivity(), "patternset").equals("yes") || list.isEmpty()) {
                        intent = new Intent(SettingsFragment.this.getActivity(), CreateNewPatternLock.class);
                    } else {
                        intent = new Intent(SettingsFragment.this.getActivity(), ConfirmAppLockFirst.class);
                    }
                } else {
                    intent = new Intent(SettingsFragment.this.getActivity(), CreateNewPatternLock.class);
                }
                SettingsFragment.this.startActivity(intent);
                SettingsFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        findPreference("new").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), WhatsNew.class));
                SettingsFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        findPreference("consent").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.openConsentWithdraw();
                return true;
            }
        });
        findPreference("night").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Constructing the dialog is the whole action; the instance is not kept.
                new NightModeDialog(SettingsFragment.this.getActivity());
                return true;
            }
        });
        findPreference("support").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), CustomerSupport.class));
                SettingsFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        findPreference("license").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), LicenseClass.class));
                SettingsFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        // Rating and the update check below both open the same store listing.
        findPreference("rating").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.openMarketPage();
                return true;
            }
        });
        findPreference("checkupdates").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.openMarketPage();
                return true;
            }
        });
        findPreference("theme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.openThemeChooser();
                return true;
            }
        });
        findPreference("terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.showTerms();
                return true;
            }
        });
        findPreference("delete").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks for confirmation first; only the positive button erases anything.
                new AlertDialog.Builder(SettingsFragment.this.getActivity()).setTitle("Reset the app to default?").setMessage("This will erase everything.").setPositiveButton("Reset now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // File deletion failures are swallowed so the preference reset and the
                        // relaunch below still happen.
                        try {
                            SettingsFragment.this.deleteAppData();
                        } catch (Exception e) {
                        }
                        AppState.setPref(SettingsFragment.this.getActivity(), "accepted", "no");
                        AppState.clearData(SettingsFragment.this.getActivity());
                        Intent intent = new Intent(SettingsFragment.this.getActivity(), KillThisApp.class);
                        // NEW_TASK with CLEAR_TASK starts KillThisApp in a fresh task with the old
                        // task's activities removed, so no settings screen remains behind it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SettingsFragment.this.startActivity(intent);
                        SettingsFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        SettingsFragment.this.getActivity().finish();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setIcon(R.drawable.ic_phonelink_erase).show();
                return true;
            }
        });
        findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                StringBuilder sb = new StringBuilder();
                // The share text is the sharee string resource followed directly by the store web
                // link, with no separator added here.
                sb.append(SettingsFragment.this.getActivity().getResources().getString(R.string.sharee));
                sb.append("https://play.google.com/store/apps/details?id=");
                sb.append("acr.browser.proxybrowser_globalappstudio");
                String shareText = sb.toString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Unblock websites now !");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // A chooser shows the app picker every time instead of using a default handler.
                SettingsFragment.this.startActivity(Intent.createChooser(intent, "Share using"));
                return true;
            }
        });
        findPreference("privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/policy.html"));
                SettingsFragment.this.getActivity().startActivity(intent);
                return true;
            }
        });
        findPreference("information").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getActivity(), PermissionsInfo.class));
                SettingsFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        final Preference secondPreference = findPreference("second");
        secondPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The screen is cleared and refilled from settings3, so the new preferences are
                // fresh objects without any of the listeners set above, and this preference is
                // gone too.
                SettingsFragment.this.getPreferenceScreen().removeAll();
                SettingsFragment.this.addPreferencesFromResource(R.xml.settings3);
                // secondPreference is captured as final so its title can still be read after
                // removeAll detaches it from the screen.
                SettingsFragment.this.getActivity().setTitle(secondPreference.getTitle());
                // Sets a global flag in SearchMode; nothing in this class resets it.
                SearchMode.setSecondMode(true);
                return true;
            }
        });
    }
}
