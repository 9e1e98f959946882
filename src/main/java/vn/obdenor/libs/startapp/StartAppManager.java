/*
 * Wraps the StartApp SDK: one banner placed in an overlay layout above the GL view, and one
 * interstitial that reloads after each use. init must run first, because every other method uses
 * the activity it stores. createBannerAndInterstitials creates the StartAppAd that the load, show,
 * resume and pause methods depend on. The banner has no stored reference; the show and hide
 * methods find it later by view ID. isInterstitialLoaded tracks whether an interstitial is ready,
 * and failed loads are retried a limited number of times.
 */
package vn.obdenor.libs.startapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class StartAppManager {
	/**
	 * Cleared when each load begins and set true only when the ad arrives.
	 */
	public static boolean isInterstitialLoaded = false;
    /**
     * BANNER_TOP's value also serves as the banner's view ID.
     */
    public static int STARTAPP_BANNER=1;
    public static int BANNER_TOP=1;
    public static int BANNER_BOTTOM=2;
    
    private static StartAppAd startAppAd = null;
    private static Activity activity_ = null;
    
	public static void init(Activity activity, Bundle savedInstanceState,String devID, String appID){
		activity_ = activity;
		StartAppSDK.init(activity, devID, appID, false);
	}
	public static void showSplashAd(Bundle savedInstanceState){
	}
	/**
	 * The GL view's parent must be a FrameLayout, or the cast throws ClassCastException. A
	 * full-screen RelativeLayout is stacked above the GL view to hold the banner.
	 */
	public static void createBannerAndInterstitials(Cocos2dxGLSurfaceView glview,final int topOrBottom){
		startAppAd = new StartAppAd(activity_);
		loadInterstitials();
		
		ViewGroup.LayoutParams layoutParams =
		        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout mainLayout = new RelativeLayout(activity_);
		mainLayout.setLayoutParams(layoutParams);
		((FrameLayout)glview.getParent()).addView(mainLayout);
		Banner startAppBanner = new Banner(activity_);
		// This ID lets hideBanner and showBanner find the banner through findViewById.
		startAppBanner.setId(BANNER_TOP);
		RelativeLayout.LayoutParams bannerParameters =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if(topOrBottom==BANNER_TOP){
			bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else{
			bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		
		mainLayout.addView(startAppBanner, bannerParameters);
		// The banner starts hidden until showBanner is called.
		hideBanner();
	}
	
	public static void hideBanner(){
        activity_.runOnUiThread(new Runnable() {  
            public void run() {  
                // Null if createBannerAndInterstitials has not run, in which case nothing happens.
                Banner banner = activity_.findViewById(BANNER_TOP);
                if(banner!=null){
                	banner.hideBanner();
                }
            }  
        });
	}

	/**
	 * Replaces the banner's layout params on every call, dropping the rules set in
	 * createBannerAndInterstitials. A position outside the ADS_* codes adds no rules, so the
	 * banner sits at the overlay's top-left corner.
	 */
	public static void showBanner(final int position){
        activity_.runOnUiThread(new Runnable() {  
            public void run() {  
                Banner banner = activity_.findViewById(BANNER_TOP);
                if(banner!=null){
                	RelativeLayout.LayoutParams params = 
                			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                	switch(position){
                	case MyAdsManager.ADS_BOTTOM_LEFT:
            			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            			break;
                	case MyAdsManager.ADS_BOTTOM_CENTER:
                		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            			break;
                	case MyAdsManager.ADS_BOTTOM_RIGHT:
                		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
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
                	}
                	banner.setLayoutParams(params);
                }
                if(banner!=null){
                	banner.showBanner();
                }
            }  
        });
		
	}
	
	public static void showSlider(){
		StartAppAd.showSlider(activity_);
	}
	
	/**
	 * Needs startAppAd from createBannerAndInterstitials.
	 */
	public static void loadInterstitials(){
		isInterstitialLoaded = false;
		startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
            	Log.e("","seccess full start app full ads");
            	isInterstitialLoaded = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            	Log.e("","onFailedToReceiveAd startapp");
            	// The counter covers the whole process. The first five failures each start a new
            	// load, and the sixth and later failures do not.
            	StartAppManager.numberRetryLoadInterstitials++;
            	if(numberRetryLoadInterstitials<=5){
            		loadInterstitials();
            	}
            }
        });
	}
	public static int numberRetryLoadInterstitials = 0; 
	/**
	 * Returns true only if an ad was already loaded when called. It then starts a new load either
	 * way, which clears isInterstitialLoaded at once. A second call before that load arrives
	 * therefore returns false.
	 */
	public static boolean showInterstitials(){
		boolean shown = false;
		if(isInterstitialLoaded){
			shown = true;
			startAppAd.showAd(new AdDisplayListener() {
	            @Override
	            public void adHidden(Ad ad) {
	            	// Hiding or clicking the ad also starts a fresh load.
	            	loadInterstitials();
	            }

	            @Override
	            public void adDisplayed(Ad ad){
	            	
	            }
	            
	            @Override
	            public void adClicked(Ad ad) {
	            	loadInterstitials();
	            }
	        	});
		}
		loadInterstitials();
		return shown;
	}

	/**
	 * Both lifecycle calls need startAppAd, so they must follow createBannerAndInterstitials.
	 */
	public static void onResume() {
		startAppAd.onResume();
	}
	public static void onPause() {
		startAppAd.onPause();
	}


}
