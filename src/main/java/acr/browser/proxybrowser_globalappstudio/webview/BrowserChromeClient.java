/*
 * Connects one tab's WebView to the browser UI. Page progress drives a shared progress bar, but
 * only while this tab is active, and each new page title refreshes the tab titles. A full-screen
 * custom view, such as video, replaces the tab's container contents and is later removed again.
 * onShowCustomView must run before onHideCustomView, because it stores the callback that hide
 * invokes. File uploads go to the system picker with request code 2, and the static
 * pendingFileCallback links the picker result back to the page.
 */
package acr.browser.proxybrowser_globalappstudio.webview;

import acr.browser.proxybrowser_globalappstudio.core.TabManager;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class BrowserChromeClient extends WebChromeClient {

	private Tab tab;
	/**
	 * True from onShowCustomView until onHideCustomView, and exitCustomView uses it to decide
	 * whether there is anything to close.
	 */
	boolean inCustomView;
	private ProgressBar progressBar;
	private View customView;
	private CustomViewCallback customViewCallback;
	private android.support.v7.app.AppCompatActivity activity;
	/**
	 * The upload field's callback while its file picker (request code 2) is open. MainActivity's
	 * onActivityResult hands it the pick.
	 */
	public static ValueCallback<Uri[]> pendingFileCallback;

	public BrowserChromeClient(final ProgressBar progressBar, 
                                   final Tab tab, 
                                   final android.support.v7.app.AppCompatActivity activity) {
		this.tab = tab;
		this.progressBar = progressBar;
		this.activity = activity;
		inCustomView = false;
	}

	/**
	 * Animates the bar from its current value to the new one over 600 ms, slowing as it ends; a
	 * jump from 20 to 60 is eased rather than snapping.
	 */
	private void animateProgress(ProgressBar bar, int progress) {
		ObjectAnimator animation = 
                        ObjectAnimator.ofInt(bar, "progress", 
                                             bar.getProgress(), progress);
		animation.setDuration(600);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	/**
	 * Returns true when a custom view was showing and has now been hidden, otherwise false, so the
	 * caller knows whether the event was consumed.
	 */
	public boolean exitCustomView() {
		if(inCustomView) {
			onHideCustomView();
			return true;
		}
		return false;
	}

	@Override
	public void onHideCustomView() {

		// Relies on customViewCallback having been set by onShowCustomView.
		customViewCallback.onCustomViewHidden();
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// From API 21 the translucent status bar flag is restored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
                                          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// The container that holds the tab's web view and the custom view
		ViewGroup parent = (ViewGroup)tab.getParent().getParent().getParent();
		parent.setBackgroundColor(Color.WHITE);

		// Makes every child visible again, including the custom view, which is then removed below.
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setVisibility(View.VISIBLE);
		}
		parent.removeView(customView);
		inCustomView = false;
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (tab.isActive()) {
			// Below 80 the bar is shown and animated; from 80 up it is reset and hidden, so 79
			// animates but 80 hides it. Inactive tabs leave the bar alone.
			if (newProgress < 80) {
				progressBar.setVisibility(View.VISIBLE);
				animateProgress(progressBar, newProgress);
			} else {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
    public void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);
        TabManager.updateTabTitles();    
    }

	@Override
	public void onShowCustomView(View view, int requestedOrientation, 
                                 CustomViewCallback callback) {
		// The requested orientation is ignored.
		onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customView = view;
		customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                        ViewGroup.LayoutParams.MATCH_PARENT));

		ViewGroup parent = (ViewGroup) tab.getParent().getParent().getParent();

            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                                                                      View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		view.setFitsSystemWindows(true);
		parent.setBackgroundColor(Color.BLACK);

		// Hides every existing child, so the custom view added below is the only visible child on
		// the black background.
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setVisibility(View.GONE);
		}

            customViewCallback = callback;
            inCustomView = true;

            parent.addView(view);
	}

	@Override
	public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, 
                                    WebChromeClient.FileChooserParams fileChooserParams){
		// Below API 21 the method returns false, leaving the callback unused so the WebView
		// applies its default handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = fileChooserParams.createIntent();
			// Being static, a new chooser replaces any callback still waiting for a result.
			pendingFileCallback = filePathCallback;
			activity.startActivityForResult(intent, 2);
			return true;
		} else{
			return false;
		}
	}
}
