// Stand-in for Google+ com.google.android.gms.plus.PlusShare: its Builder makes the ACTION_SEND intent
// for the Google+ app, with the type, text, content URL and deep link.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
	private static final String KEY_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
	private static final String KEY_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		/**
		 * The activity argument is ignored here.
		 */
		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri url) {
			intent.putExtra(KEY_CONTENT_URL, url.toString());
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId) {
			intent.putExtra(KEY_CONTENT_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
