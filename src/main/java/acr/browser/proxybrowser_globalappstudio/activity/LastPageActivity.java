/*
 * Acts as the exit screen: checkboxes choose whether browsing data and stored searches are wiped
 * before the app closes, and a native ad already loaded elsewhere is reused when it is ready.
 * onCreate either fills the ad container through showNativeAd or shows a fallback image. exit
 * applies the chosen wipes and then hands off to KillThisApp in a fresh task, while cancel and
 * back only close this screen.
 */
package acr.browser.proxybrowser_globalappstudio.activity;

import acr.browser.proxybrowser_globalappstudio.R;
import acr.browser.proxybrowser_globalappstudio.core.AppState;
import acr.browser.proxybrowser_globalappstudio.tabs.BrowserDataCleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class LastPageActivity extends AppCompatActivity {

    /**
     * Container the inflated ad view is added to; set in onCreate before showNativeAd reads it.
     */
    private NativeAdLayout adLayout;

    @Override
    public void onBackPressed() {

        finish();

    }

    public void cancel(View view) {

        finish();

    }

    /**
     * Bound from the layout as a click handler. Both wipes run before the hand-off, so they finish
     * before the task is cleared.
     */
    public void exit(View view) {

        CheckBox historyCheckBox = findViewById(R.id.history);
        CheckBox searchesCheckBox = findViewById(R.id.searches);

        if(historyCheckBox.isChecked()) {

            clearBrowsingData();

        }

        if(searchesCheckBox.isChecked()) {

            // Removes the whole search list stored under this key, the same key SearchAnimated
            // appends to.
            Paper.book().delete("searches");

        }

        Intent intent = new Intent(LastPageActivity.this,KillThisApp.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so nothing from the
        // browser is left on the back stack behind KillThisApp.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    private void clearBrowsingData() {

        // One try covers all three steps, so an exception in an earlier step skips the later ones
        // with no message.
        try {

            new BrowserDataCleaner(getApplicationContext()).clearAllExceptBookmarks();
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookie();

        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        try {

            findViewById(R.id.framell).setBackgroundResource(AppState.getThemeDrawable(this));
            AppState.setViewVisibility(findViewById(R.id.night));

        } catch (Exception ignored) { }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.lastpageactivity);

        adLayout = findViewById(R.id.native_ad_container);

        NativeAd nativeAd = FrontHome.getLoadedNativeAd();

        // The ad is shown only when it exists, has finished loading and the shared cooldown flag
        // is set; every other case shows the placeholder image.
        if(nativeAd != null && nativeAd.isAdLoaded() && AppState.interstitialCooldown){

            showNativeAd(nativeAd);

        } else {

            findViewById(R.id.image).setVisibility(View.VISIBLE);

        }

    }

    private void showNativeAd(NativeAd nativeAd) {

        // Releases any views the ad was registered with before, so it can be registered with this
        // screen's views below.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Add the Ad view into the ad container.

        View adView = inflater.inflate(R.layout.native_sample_facebook, adLayout, false);

        // The view is inflated with attachToRoot false and added here, so the ad_choices_container
        // lookup below can only find it after this line.
        adLayout.addView(adView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, adLayout);

        // Emptying first leaves exactly one options view in the container.
        adChoicesContainer.removeAllViews();

        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction()? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

}
