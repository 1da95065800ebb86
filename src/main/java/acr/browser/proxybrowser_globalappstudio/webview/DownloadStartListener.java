/*
 * Asks the user to confirm each WebView download in a dialog. The dialog's title is the guessed
 * file name, and its message is the download text plus the size when one is known. On OK, the
 * download is queued with the system DownloadManager. It is saved to the public Downloads
 * directory and shows a notification that stays after completion. Cancel does nothing beyond
 * closing the dialog.
 */
package acr.browser.proxybrowser_globalappstudio.webview;

import acr.browser.proxybrowser_globalappstudio.R;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

public class DownloadStartListener implements DownloadListener {

	private android.support.v7.app.AppCompatActivity activity;
	private WebView view;

	public DownloadStartListener 
                        (final android.support.v7.app.AppCompatActivity activity,                                                final WebView webView) {
		this.activity = activity;
		view = webView;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent, 
                                    String contentDisposition, String mimetype, 
                                    long contentLength) {
		// The guess is based on the URL, the Content-Disposition header and the MIME type. It
		// becomes both the dialog title and the saved file name.
		final String filename = URLUtil.guessFileName(url, contentDisposition, 
                                                              mimetype);
         
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

		String sizeText = "";

		// An unknown length, zero or negative, leaves sizeText empty, so the message is just the
		// download text followed by " ?".
		if (contentLength > 0) { 
                    sizeText = Formatter.formatFileSize(activity, 
                                                         contentLength);
                }

		String downloadText = activity.getResources().getString(R.string.download);
		builder.setTitle(filename);
		builder.setMessage(downloadText + sizeText + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadManager.Request request;
						try {
							request = new DownloadManager.Request(Uri.parse(url));
						} catch (IllegalArgumentException e) {
							// DownloadManager takes only http and https links.
							Toast.makeText(activity, "This link can't be downloaded", Toast.LENGTH_SHORT).show();
							// Returning here shows only the toast and queues nothing.
							return;
						}
						// The media scanner may index the file once done, and the notification
						// shows during the download and after it completes.
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
						DownloadManager dm = 
                                                    (DownloadManager) activity.
                                                            getSystemService(Context.DOWNLOAD_SERVICE);
						// Once queued, the download runs in the system service, independent of
						// this activity; the returned id is not kept.
						dm.enqueue(request);
						return;
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.create();
		builder.show();
	}
}
