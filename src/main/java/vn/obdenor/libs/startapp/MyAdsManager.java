/*
 * Picks between the StartApp and AdMob networks for banners and interstitials. init stores the
 * activity, loads network IDs and a campaign number from the private "adsnetowrk" preferences,
 * keeping the built-in defaults for missing keys, and starts StartApp. loadAds then sets up AdMob
 * through Cocos2dxAdmob and creates the StartApp banner and interstitial. campaign 1 shows
 * StartApp banners and 2 shows AdMob banners. For interstitials, 1 and 3 try StartApp first and
 * fall back to AdMob, while 2 and 4 go the other way.
 */
package vn.obdenor.libs.startapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import vn.obdenor.cocos2dx.libs.Cocos2dxAdmob;

public class MyAdsManager{
    /**
     * Position codes passed to showAds and matched case by case in StartAppManager.showBanner and Cocos2dxAdmob.showAd.
     */
    public static final int ADS_BOTTOM_LEFT = 1;
    public static final int ADS_BOTTOM_CENTER = 2;
    public static final int ADS_TOP_LEFT = 3;
    public static final int ADS_TOP_CENTER = 4;
    public static final int ADS_TOP_RIGHT = 5;
    public static final int ADS_BOTTOM_RIGHT = 6;
    
    
    /**
     * Set by init. Almost every method dereferences it, so init must come first.
     */
    private static Activity activity_;
    private static SharedPreferences sharedPref;
    /**
     * Created in getAllAdsNetWork. resetAdsNetworkId needs it, so it only works after init.
     */
    private static SharedPreferences.Editor editor;
	
    /**
     * These are fallbacks, used only when the matching preference key (for example
     * "startapp_devID") is missing.
     */
    private static String  STARTAPP_DeveloperID = "STARTAPP_DEVELOPER_ID";
    private static String STARTAPP_ApplicationID = "STARTAPP_APPLICATION_ID";
    
    private static String ADMOB_SMARTBANNER="ADMOB_BANNER_UNIT_ID";
    private static String ADMOB_FULLBANNER = "ADMOB_INTERSTITIAL_UNIT_ID";
    
    private static String VSERV_BANNER="VSERV_BANNER_ID";
    private static String VSERV_BILLBOARD="VSERV_BILLBOARD_ID";
    
    private static String SMAATO_PUBID= "SMAATO_PUBLISHER_ID";
    private static String SMAATO_ADSPACE= "SMAATO_ADSPACE_ID";
    
    
    /**
     * Replaced in getAllAdsNetWork by the stored "campaign" value, default "2". So after init with
     * no stored value, banners come from AdMob.
     */
    public static int campaign = 1;
    
    /**
     * Outcome flag of the latest interstitial attempt. It is reset to false at the start of each
     * attempt and set inside the posted task.
     */
    public static boolean isShowInterstitialAds = false;

    /**
     * Stores only IDs of four or more characters, so "ab12" is saved and "abc" is ignored. The key
     * must match one read in getAllAdsNetWork, such as "admob_bannerID". The current fields change
     * only the next time getAllAdsNetWork runs.
     */
    public static void resetAdsNetworkId(String key, String id){
    	if(id != ""&&id!=null&&id.length()>=4){
    		Log.e("","reset adsnetwork "+key+":"+id);
    		editor.putString(key, id);
    		editor.apply();
    	}
    }
    
    public static void getAllAdsNetWork(){
    	sharedPref = activity_.getSharedPreferences("adsnetowrk", Context.MODE_PRIVATE);
    	editor  = sharedPref.edit();
    	STARTAPP_DeveloperID = 	sharedPref.getString("startapp_devID", STARTAPP_DeveloperID);
    	STARTAPP_ApplicationID = sharedPref.getString("startapp_appID", STARTAPP_ApplicationID);
    	
    	VSERV_BANNER = 	sharedPref.getString("vserv_bannerID", VSERV_BANNER);
    	VSERV_BILLBOARD = sharedPref.getString("vserv_interstitialID", VSERV_BILLBOARD);
    	
    	ADMOB_SMARTBANNER = 	sharedPref.getString("admob_bannerID", ADMOB_SMARTBANNER);
    	ADMOB_FULLBANNER = sharedPref.getString("admob_interstitialID", ADMOB_FULLBANNER);
    	
    	SMAATO_PUBID = 	sharedPref.getString("smaato_pubID", SMAATO_PUBID);
    	SMAATO_ADSPACE = sharedPref.getString("smaato_adspace", SMAATO_ADSPACE);
    	
    	// Throws NumberFormatException if the stored campaign is not an integer string.
    	campaign = Integer.parseInt(sharedPref.getString("campaign", "2"));
    }
    
    
    public static void init(Activity activity, Bundle savedInstanceState){
    	activity_ = activity;
    	getAllAdsNetWork();
    	// StartAppManager.init sets the activity that StartAppManager.createBannerAndInterstitials
    	// later uses, so init must precede loadAds.
    	StartAppManager.init(activity,savedInstanceState,STARTAPP_DeveloperID, STARTAPP_ApplicationID);
    	
    	Log.e("", "STARTAPP_DeveloperID"+STARTAPP_DeveloperID);
    	Log.e("", "STARTAPP_ApplicationID"+STARTAPP_ApplicationID);
    	
    	Log.e("", "ADDMOB_SMARTBANNER"+ADMOB_SMARTBANNER);
    	Log.e("", "ADDMOB_FULLBANNER"+ADMOB_FULLBANNER);
    	
    	
    }
    /**
     * Requires a live Cocos2dxGLSurfaceView instance. The StartApp banner is anchored at the
     * bottom and starts hidden until showAds.
     */
    public static void loadAds(){
    	Cocos2dxAdmob.getInstance().initAds(activity_, Cocos2dxGLSurfaceView.getInstance());
    	Cocos2dxAdmob.getInstance().initBanner(Cocos2dxAdmob.AdBannerSize.SMARTBANNER, ADMOB_SMARTBANNER);
    	Cocos2dxAdmob.getInstance().initInterstitialAd(ADMOB_FULLBANNER);
    	StartAppManager.createBannerAndInterstitials(Cocos2dxGLSurfaceView.getInstance(), StartAppManager.BANNER_BOTTOM);
    }

    /**
     * Hides both networks' banners whatever the campaign.
     */
    public static void hideAds(){
       StartAppManager.hideBanner();
       Cocos2dxAdmob.jniHideAdMob();
    }
    
    /**
     * place is one of the ADS_* codes. Campaigns other than 1 and 2 show no banner.
     */
    public static void showAds(int place){
    	if(campaign==1){
    		StartAppManager.showBanner(place);
    	}
    	if(campaign==2){
    		Cocos2dxAdmob.jniShowAdMob(place);
    	}
    }
    
    /**
     * The chosen network is tried first, and the other network only if it reports no interstitial
     * shown.
     */
    public static boolean showInterstitials(){
    	isShowInterstitialAds = false;
    	activity_.runOnUiThread(new Runnable() {  
            public void run() {  
            	
                if((campaign==1)||(campaign==3)){
                	Log.e("", " campign " + campaign);
                	isShowInterstitialAds = StartAppManager.showInterstitials();
            		if(!isShowInterstitialAds){
            			isShowInterstitialAds = Cocos2dxAdmob.jniShowInterstitialAd();
            		}
                }
                
                if((campaign==2)||(campaign==4)){
                	Log.e("", " campign " + campaign);
                	isShowInterstitialAds = Cocos2dxAdmob.jniShowInterstitialAd();
            		if(!isShowInterstitialAds){
            			isShowInterstitialAds = StartAppManager.showInterstitials();
            		}
            	}
            }  
        });
    	return isShowInterstitialAds;
    }

    public static void onResume(){
    	Cocos2dxAdmob.getInstance().onResume();
    	StartAppManager.onResume();
    }
    
    /**
     * A single call pauses only one network: true pauses AdMob, false pauses StartApp.
     */
    public static void onPause(boolean pauseBeforeSuperOnPause){
    	if(pauseBeforeSuperOnPause){
    		Cocos2dxAdmob.getInstance().onPause();
    	}else{
    		StartAppManager.onPause();
    	}
    }
    
    public static void onDestroy(){
    	Cocos2dxAdmob.getInstance().onDestroy();
    }
    
    
    /**
     * Returns the Configuration orientation constant of the stored activity.
     */
    public static int getScreenOrientation() {
    	return activity_.getResources().getConfiguration().orientation; 
    }
    
    

}
