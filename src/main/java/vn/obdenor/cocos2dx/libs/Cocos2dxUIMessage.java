/*
 * Shows short toasts for native code; constructing an instance stores the Activity that the static
 * showToast relies on.
 */
package vn.obdenor.cocos2dx.libs;

import android.app.Activity;
import android.widget.Toast;

public class Cocos2dxUIMessage {

	static Activity mActivity;

	public Cocos2dxUIMessage(Activity activity) {
		mActivity = activity;
	}

	public static void showToast(final String text) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
