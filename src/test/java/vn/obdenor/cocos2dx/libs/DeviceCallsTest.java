/*
 * Checks device helpers called by name through host.run: a toast, a vibration, a folder made on
 * external storage whose path is returned, and a fan page opened on the web or, once its app is
 * installed, through the fb scheme.
 */
package vn.obdenor.cocos2dx.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import com.midasgame.spectre.host.Host;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {

	@Test
	public void toastVibrationFolderAndFanPage() {
		Host host = Host.start();
		assertEquals(Arrays.asList("toast: well done"), host.run("Cocos2dxUIMessage.showToast well done"));

		host.run("Cocos2dxVibrator.vibrate 2000");
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Asked for 2000 ms, the vibrator is expected to run 100 ms, so the argument does not set
		// the length.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		File folder = new File(Environment.getExternalStorageDirectory(), "saves");
		assertEquals(Arrays.asList("returned: " + folder), host.run("Storage.requestCreateFolderExternalStorage saves"));
		// The folder must really be created, not only have its path returned.
		assertTrue(folder.isDirectory());

		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=https://www.facebook.com/4242"), host.run("FacebookManager.showFanpage 4242"));
		host.run("install com.facebook.katana");
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=fb://page/4242"), host.run("FacebookManager.showFanpage 4242"));
	}
}
