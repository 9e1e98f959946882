package vn.obdenor.libs.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class FacebookManager {
	private static Activity mActivity = null;
	public static void initManager(Activity activity,GLSurfaceView view,Bundle bundle){
		mActivity = activity;
	}
	public static void showFanpage(final String fanpageId){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ApplicationInfo info = null;
					// A missing Facebook app leaves info null, which selects the web address
					// below.
					try {
					    info = mActivity.getPackageManager().getApplicationInfo(
					    		"com.facebook.katana", 0 );
					} catch( PackageManager.NameNotFoundException e ){}
					    if(info!=null){
					    	String url = "fb://page/"+fanpageId;
					    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    	mActivity.startActivity(intent);
					    }else{
					    	String url = "https://www.facebook.com/"+fanpageId;
					    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    	mActivity.startActivity(intent);
					    }
				}
			});
		}
	}
	
}
