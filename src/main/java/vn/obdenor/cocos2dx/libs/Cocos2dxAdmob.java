/*
 * Keeps one shared object that places an ad banner over the game view and manages an interstitial
 * ad, using the Mobile Ads library. Native code reaches it through the static jni methods. initAds
 * must run first to store the activity and the GL view. initBanner and initInterstitialAd then
 * create the ads. View work is posted to the UI thread with runOnUiThread, and ad events are
 * reported to native code on the GL thread through gameView.queueEvent. The interstitial reloads
 * after it is closed and after any load failure other than no-fill. loadingInterstitialAd keeps
 * those reloads from overlapping.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import vn.obdenor.libs.startapp.MyAdsManager;

public class Cocos2dxAdmob {

	// Enum
	public enum AdBannerSize {
		BANNER, SMARTBANNER
	};

	// instance of this class
	private static Cocos2dxAdmob instance = null;

	// for bridges to running on main thread
	private Activity mActivity = null;

	// callback
	private GLSurfaceView gameView = null;

	// variable
	private AdView banner = null;
	private InterstitialAd interstitialAd = null;
	private String bannerAdsID;
	private String interstitialAdID;
	/**
	 * True while a request is in flight. loadInterstitialAd sets it, and onAdLoaded or
	 * onAdFailedToLoad clears it, so calls made in between are ignored.
	 */
	private boolean loadingInterstitialAd = false;
	/**
	 * Static, written inside a UI-thread runnable and read by showInterstitialAd on the calling
	 * thread.
	 */
	private static boolean isShow = false;

	// private constructor
	private Cocos2dxAdmob() {
		mActivity = null;
		gameView = null;

		banner = null;
		interstitialAd = null;
		loadingInterstitialAd = false;
	}

	// instance of this class of Java
	public static Cocos2dxAdmob getInstance() {
		if (instance == null) {
			instance = new Cocos2dxAdmob();
		}
		return instance;
	}

	// init the import object
	public void initAds(Activity activity, GLSurfaceView gameView) {
		mActivity = activity;
		this.gameView = gameView;
	}

	public void initBanner(AdBannerSize size, String adsID) {
		// Returns without effect if initAds was not given both values. banner then stays null, and
		// showAd and hideAd do nothing.
		if (mActivity == null || gameView == null)
			return;

		bannerAdsID = adsID;
		RelativeLayout adsLayout = new RelativeLayout(mActivity);
		adsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Create the adView
		banner = new AdView(mActivity);

		if (size == AdBannerSize.BANNER)
			banner.setAdSize(AdSize.BANNER);
		if (size == AdBannerSize.SMARTBANNER)
			banner.setAdSize(AdSize.SMART_BANNER);

		banner.setAdUnitId(bannerAdsID);

		// Create an ad listener to get notified of banner ad events.
		banner.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// After a no-fill error the banner is left alone. Any other error code posts a new
				// request to the UI thread.
				if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
					return;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Request for Ads
						AdRequest adRequest = new AdRequest.Builder().build();

						// Load ads into Banner Ads
						banner.loadAd(adRequest);
					}
				});
			}

			@Override
			public void onAdOpened() {
				gameView.queueEvent(new Runnable() {
					@Override
					public void run() {
						nativeOnPresentScreen();
					}
				});
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
				gameView.queueEvent(new Runnable() {
					@Override
					public void run() {
						nativeOnLeaveApplication();
					}
				});
			}
		});

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		banner.loadAd(adRequest);

		// The full-size layout is added to the game view's parent, which must be a FrameLayout or
		// the cast throws. showAd later positions the banner inside this layout.
		adsLayout.addView(banner);		
		((FrameLayout) gameView.getParent()).addView(adsLayout);
		
		// Hidden until showAd is called
		banner.setVisibility(View.INVISIBLE);
	}

	/**
	 * Must run after initAds, because createInterstitialAd builds the ad from mActivity.
	 */
	public void initInterstitialAd(String adsID) {
		interstitialAdID = adsID;
		createInterstitialAd();
		loadInterstitialAd();
	}

	// Create the interstitial when you want to show a ads
	private void createInterstitialAd() {
		// If no interstitial id was set, the banner unit id is used instead.
		if (interstitialAdID == null)
			interstitialAdID = bannerAdsID;

		// Create an interstitial
		interstitialAd = new InterstitialAd(mActivity);
		interstitialAd.setAdUnitId(interstitialAdID);
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				loadingInterstitialAd = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				loadingInterstitialAd = false;
				// The flag is cleared before this check, so after a no-fill a later
				// loadInterstitialAd call can still start a new request.
				if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
					return;
				loadInterstitialAd();
			}

			@Override
			public void onAdOpened() {
				gameView.queueEvent(new Runnable() {
					@Override
					public void run() {
						nativeOnPresentScreen();
					}
				});
			}

			@Override
			public void onAdClosed() {
				// On the GL thread, native code is told about the dismissal first. A new ad is
				// then requested so one can be ready for the next showInterstitialAd call.
				gameView.queueEvent(new Runnable() {
					@Override
					public void run() {
						nativeOnDismissScreen();
						loadInterstitialAd();
					}
				});
			}

			@Override
			public void onAdLeftApplication() {
				gameView.queueEvent(new Runnable() {
					@Override
					public void run() {
						nativeOnLeaveApplication();
					}
				});
			}
		});
	}

	private void loadInterstitialAd() {
		// The flag is set before the request is posted, so a second call that arrives before the
		// UI thread runs the request is dropped.
		if (loadingInterstitialAd)
			return;
		loadingInterstitialAd = true;

		if (interstitialAd != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
			});
		}
	}

	public void hideAd() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (banner != null)
					banner.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * position is matched against the MyAdsManager constants. A value that matches none leaves the
	 * params without rules, so RelativeLayout places the banner at its default top-left corner.
	 */
	public void showAd(final int position) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (banner != null) {
					banner.setVisibility(View.VISIBLE);
					// New params are built on each call and replace the old ones, so alignment
					// rules from an earlier position do not carry over.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					switch (position) {
					case MyAdsManager.ADS_BOTTOM_LEFT:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						break;
					case MyAdsManager.ADS_BOTTOM_CENTER:
						params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						break;
					case MyAdsManager.ADS_TOP_LEFT:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						break;
					case MyAdsManager.ADS_TOP_CENTER:
						params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						break;
					case MyAdsManager.ADS_TOP_RIGHT:
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						break;
					case MyAdsManager.ADS_BOTTOM_RIGHT:
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						break;
					}
					banner.setLayoutParams(params);
				}
			}
		});
	}

	// Called from the GL thread, the ad shows later on the UI thread, so this normally returns
	// false; nativeOnShowInterstitialAd tells when it shows.
	public boolean showInterstitialAd() {
		// Reset before the runnable is posted, so a stale true from an earlier call is not
		// returned.
		isShow = false;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						isShow = true;
						gameView.queueEvent(new Runnable() {
							@Override
							public void run() {
								nativeOnShowInterstitialAd();
							}
						});
					} else {
						// When the ad is not loaded yet, a load is started unless one is already
						// running, and nothing is shown on this call.
						loadInterstitialAd();
					}
				} else {
					// If no interstitial exists yet, one is created here but not loaded, so this
					// call shows nothing.
					createInterstitialAd();
				}
			}
		});
		return isShow;
	}

	// Pause & resume
	public void onResume() {
		// Forwards the activity lifecycle to the banner. These calls do nothing before initBanner
		// has created it.
		if (banner != null)
			banner.resume();
	}

	public void onPause() {
		if (banner != null) {
			banner.pause();
		}
	}

	public void onDestroy() {
		if (banner != null) {
			banner.destroy();
		}
	}

	// callbacks into native code, queued on the GL thread
	public static native void nativeOnPresentScreen();

	public static native void nativeOnDismissScreen();

	public static native void nativeOnLeaveApplication();

	public static native void nativeOnShowInterstitialAd();

	// submit for Java
	public static void jniShowAdMob(int position) {
		// Each jni entry point forwards to the singleton, so all of them depend on initAds having
		// run first.
		getInstance().showAd(position);
	}

	public static void jniHideAdMob() {
		getInstance().hideAd();
	}

	public static boolean jniShowInterstitialAd() {
		return getInstance().showInterstitialAd();
	}
}
