/*
 * Builds the offerwall screen in show(): it puts the app's web_layout into the activity, finds the
 * web view and progress bar by resource name, and installs a WebViewClient that routes clicks and
 * toggles the spinner. It then loads the campaign URL. Each clicked offer leaves its package and
 * transaction id in the shared Store, where AppInstallBroadcastReceiver later looks for a matching
 * install.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinConstants;
import com.app.pokktsdk.util.TellalinStorage;

/**
 * The offerwall page in a web view. An offer link (market://details?id=<package>&t_id=<transaction
 * id>) remembers the package and transaction for AppInstallBroadcastReceiver and opens the store;
 * every other link opens in the web view.
 */
public class GetCoinScreen {

	/**
	 * Null until show() runs.
	 */
	public WebView adview;
	private final Activity activity;
	private final TellalinPackage tellalinPackage;

	public GetCoinScreen(Activity activity, TellalinPackage tellalinPackage) {
		this.activity = activity;
		this.tellalinPackage = tellalinPackage;
	}

	/**
	 * Shows the offerwall of the package prepared for it; throws when the app has no web_layout.
	 */
	public void show(TellalinConfig tellalinConfig) throws PokktException {
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		int resourceId = resources.getIdentifier("web_layout", "layout", packageName);
		if (resourceId == 0) {
			throw new PokktException("Layout web_layout not found in " + packageName);
		}
		activity.setContentView(resourceId);
		adview = activity.findViewById(resources.getIdentifier("id_web_redirect", "id", packageName));
		final ProgressBar progress = activity.findViewById(resources.getIdentifier("id_indeterminate_progress", "id", packageName));

		adview.getSettings().setJavaScriptEnabled(true);
		adview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if ("market".equalsIgnoreCase(uri.getScheme())) {
					String offerPackage = uri.getQueryParameter("id");
					Logger.i("Offer clicked: " + offerPackage + " transaction " + uri.getQueryParameter("t_id"));
					Store store = TellalinStorage.getStore(activity);
					// Only the last clicked offer is kept; a later click overwrites both package
					// and transaction id. A link without id hands null to setPackageInstall,
					// because getQueryParameter returns null for a missing parameter.
					store.setPackageInstall(offerPackage);
					store.setTransactionId(uri.getQueryParameter("t_id"));
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + offerPackage)));
				} else {
					view.loadUrl(url);
				}
				// Returns true on both paths, so the web view never loads a URL on its own: market
				// links go to the store and every other link goes through the loadUrl call above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});

		// The query is built in this order: the campaign base URL, then the package's request
		// string for this config, then the session's user info.
		String url = TellalinConstants.URL_CALL_CAMPAIGN + tellalinPackage.getAsRequestString(tellalinConfig) + SessionManager.getUserInfoRequestString();
		Logger.e("Offerwall url " + url);
		// Shown here as well, because onPageStarted fires only once loading begins.
		progress.setVisibility(View.VISIBLE);
		adview.loadUrl(url);
	}
}
