/*
 * Lets native code check whether a package name is this app's own, open another app's store page,
 * or open a link. The static jni methods forward to a lazily created instance, which needs
 * initWithActivity first. Without an Activity, the check returns false and the show methods do
 * nothing. Store pages and links are opened on the UI thread.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PromotionSystem {
	static PromotionSystem instance = null;
	private Activity mActivity = null;

	public static PromotionSystem getInstance() {
		if (instance == null) {
			instance = new PromotionSystem();
		}
		return instance;
	}

	public void initWithActivity(Activity activity) {
		mActivity = activity;

	}

	/**
	 * Only the argument is trimmed, so " com.a.b " matches the package com.a.b.
	 */
	public boolean checkPackage(String packageName) {
		if (mActivity != null) {
			String myPackage = mActivity.getPackageName();
			if (myPackage.equals(packageName.trim())) {
				return true;
			}
		}
		return false;
	}

	public void showStore(final String packageName) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = "market://details?id=" + packageName.trim();
					intent.setData(Uri.parse(url));
					try {
						mActivity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + packageName.trim())));
					}

				}
			});

		}
	}

	/**
	 * The link is opened as given, with no fallback.
	 */
	public void showLink(final String link) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link));
					mActivity.startActivity(intent);
				}
			});
		}

	}

	/*
	 * JNI calls
	 */
	public static boolean jniCheckPackage(String packageString) {
		return getInstance().checkPackage(packageString);
	}

	public static void jniShowStore(String packageName) {
		getInstance().showStore(packageName);
	}

	public static void jniShowLink(String link) {
		getInstance().showLink(link);
	}

}
