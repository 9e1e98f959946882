/*
 * Vibrates for a fixed 100 ms once an instance has cached the system vibrator; before that,
 * vibrate does nothing.
 */
package vn.obdenor.cocos2dx.libs;

import android.content.Context;
import android.os.Vibrator;

public class Cocos2dxVibrator {

	public final static long VIBRATE_TIME = 100;

	private static Vibrator vibrator = null;

	public Cocos2dxVibrator(Context context) {
		if (vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public static void vibrate(long interval) {
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_TIME);
		}
	}
}
