/*
 * Bridges the game's native code to Android actions: opening a Facebook page, this app's store
 * rating page, a publisher search, a promo link, plain-text sharing, a Google+ share and a login
 * dialog. The static methods are the entry points and forward to one lazily created instance,
 * which must first be given an Activity through init. Every action checks that Activity and posts
 * its work to the UI thread. Calling release clears the Activity, so later calls do nothing. Login
 * results go back to native code through nativeOnLogin on the GL thread.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;

import java.io.Serializable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import vn.briteto.cocos2d.libs.ShowDialog;

public class Cocos2dxButton implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * The single instance shared by every static entry point, created on the first getInstance
	 * call.
	 */
	private static Cocos2dxButton instance = null;
	
	private final String FanPageID = "YOUR_FACEBOOK_PAGE_ID";
	/**
	 * Default publisher name, replaced in init by a "publisher" meta-data value when one exists,
	 * and used in the store search query of showMarket.
	 */
	private String GooglePlayPublisher = "abc";
	
	private final String ShareSubject = "Doraemon and the Half-Blood Dragon";
	private final String ShareBody = "Play with me : https://play.google.com/store/apps/details?id=vn.obdenor.game.doraemon";
	
	/**
	 * Set by init and cleared by release; each action method checks it and does nothing while it
	 * is null.
	 */
	private Activity mActivity = null;
	
	private Cocos2dxButton(){

	}
	
	public static Cocos2dxButton getInstance(){
		if(instance == null){
			instance = new Cocos2dxButton();
		}
		return instance;
	}
	
	/**
	 * If the app's own package lookup fails, the exception is swallowed and the default publisher
	 * stays.
	 */
	public void init(Activity activity){
		mActivity = activity;
		try {
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			// A "publisher" meta-data entry overrides the default publisher name.
			if(aBundle!=null){
				GooglePlayPublisher = aBundle.getString("publisher", GooglePlayPublisher);
			}
		} catch (PackageManager.NameNotFoundException e) {
			//ignore
		}
		
	}
	public void release(){
		mActivity=null;
	}
	/**
	 * The installed check relies on getApplicationInfo throwing NameNotFoundException when the
	 * Facebook app is absent; only then does the browser open the fixed web page.
	 */
	public void showFacebook(){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
					    ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(
					    		"com.facebook.katana", 0 );
					    if(info!=null){
					    	String url = "fb://page/"+FanPageID;
					    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    	mActivity.startActivity(intent);
					    }
					} catch( PackageManager.NameNotFoundException e ){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://www.facebook.com/examplegamepage"));
						mActivity.startActivity(intent);
					}
				
				}
			});
		}
	}
	public void showRate(){
		
		 if(mActivity!=null){
			 mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
		                            Uri.parse("market://details?id=" + mActivity.getPackageName())));
		            	} catch (android.content.ActivityNotFoundException anfe) {
		            		mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
		                            Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
		            	}
					
					}
			 });
			
				
		 }
	}
	
	
	/**
	 * The url is used unchanged, and on failure it is retried through a chooser.
	 */
	public void showPromoLink(final String url) {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					} catch (android.content.ActivityNotFoundException anfe) {
						// The chooser tells the user that no app can open the link.
						mActivity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)), null));
					}

				}
			});

		}
	}
	public void showMarket(){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = "market://search?q=pub:"+GooglePlayPublisher;
					intent.setData(Uri.parse(url));
					try {
						mActivity.startActivity(intent);
					} catch (android.content.ActivityNotFoundException anfe) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/search?q=pub:" + GooglePlayPublisher)));
					}
				
				}
			});
			
		}
	}
	/**
	 * Builds a Google+ share with title as the text, a fixed content URL, and this app's store
	 * address as the deep link id.
	 */
	public void sharePlusGoogle(final String title){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("", "aaaaaaa");
					Intent shareIntent = new PlusShare.Builder(mActivity)
				    .setType("text/plain")
				    .setText(title)
				    .setContentUrl(Uri.parse("http://studio.example/game.html"))
				    .setContentDeepLinkId("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())
				    .getIntent();
			
					Log.e("","create intent suscess");
					mActivity.startActivity(shareIntent);
				}
			});
		}
	}
	/**
	 * Sends the fixed subject and body through a chooser titled "Share", so the user picks the
	 * target app.
	 */
	public void shareContent(){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
					sharingIntent.setType("text/plain"); 
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ShareSubject); 
					sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody); 
					mActivity.startActivity(Intent.createChooser(sharingIntent, "Share"));  

				}
			});
		}
	}	
	/**
	 * Shows the login dialog; each result is reported both to native code and to the user.
	 */
	public void showLogin(){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShowDialog.showLoginDialog(mActivity, new ShowDialog.LoginListener(){
						@Override
						public void onLoginSuccess(final String username, final String password) {
							// Success is reported as code 1 with the entered credentials, and
							// queueEvent runs it on the GL thread where the native game runs.
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								public void run() {
									nativeOnLogin(1,username, password);
								}
							});
							
							// Posted to the UI thread so the toast works whichever thread calls
							// the listener.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mActivity, "Login Successful", Toast.LENGTH_SHORT).show();
								}
							});
						}
						@Override
						public void onLoginFailure(final int errCode) {
							// Failure passes the listener's error code with null credentials.
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								public void run() {
									nativeOnLogin(errCode,null,null);
								}
							});
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mActivity, "Login Failue", Toast.LENGTH_SHORT).show();
								}
							});
						}
					},true);
				}
			});
			
		}

	}
	// jni invoke
	public static void rateButton(){
		getInstance().showRate();
	}
	public static void facebookButton(){
		getInstance().showFacebook();
	}
	public static void downloadButton(){
		getInstance().showMarket();
	}
	public static void shareButton(){
		getInstance().shareContent();
	}
	/**
	 * The title becomes the share text.
	 */
	public static void shareInPlus(String title){
		getInstance().sharePlusGoogle(title);
		
	}
	public static void loginButton(){
		getInstance().showLogin();
	}
	//native method jni call
	public static native void nativeOnLogin(int errCode,String username, String password);
	/**
	 * The url is handed on to showPromoLink unchanged.
	 */
	public static void promoteClick(String url) {
		getInstance().showPromoLink(url);
	}
	
	

}
