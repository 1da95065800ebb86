/*
 * Hosts the theme picker screen. Each public handler takes a View, which is the signature that
 * layout onClick attributes need, and opens a ThemeChooserDialog for this activity with its own
 * fixed number. No state is kept here, so what happens after a choice is left entirely to the
 * dialog.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.dialogs.ThemeChooserDialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ChooseTheme extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.choosetheme);
    }

    /**
     * This name breaks the gradientN pattern of the others, so any layout onClick must use this
     * exact spelling to reach it; it passes 13.
     */
    public void grdient13(View view) {
        new ThemeChooserDialog(this, 13);
    }

    /**
     * The handlers are not in numeric order and not every number has one; each passes exactly the
     * number in its name, for example gradient7 passes 7.
     */
    public void gradient7(View view) {
        new ThemeChooserDialog(this, 7);
    }

    public void gradient8(View view) {
        new ThemeChooserDialog(this, 8);
    }

    public void gradient6(View view) {
        new ThemeChooserDialog(this, 6);
    }

    public void gradient5(View view) {
        new ThemeChooserDialog(this, 5);
    }

    public void gradient2(View view) {
        new ThemeChooserDialog(this, 2);
    }

    public void gradient9(View view) {
        new ThemeChooserDialog(this, 9);
    }

    public void gradient10(View view) {
        new ThemeChooserDialog(this, 10);
    }

    public void gradient11(View view) {
        new ThemeChooserDialog(this, 11);
    }

    public void gradient12(View view) {
        new ThemeChooserDialog(this, 12);
    }

    public void gradient14(View view) {
        new ThemeChooserDialog(this, 14);
    }

    public void gradient15(View view) {
        new ThemeChooserDialog(this, 15);
    }

    public void gradient17(View view) {
        new ThemeChooserDialog(this, 17);
    }

    public void gradient18(View view) {
        new ThemeChooserDialog(this, 18);
    }

    public void gradient19(View view) {
        new ThemeChooserDialog(this, 19);
    }
}
