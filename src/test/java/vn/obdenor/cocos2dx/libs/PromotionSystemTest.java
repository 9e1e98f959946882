/*
 * Drives PromotionSystem through Host console lines and one direct call. It checks that the
 * package check is true only for the app's own package, and that the store and link calls each
 * start one VIEW intent carrying a market or web URI.
 */
package vn.obdenor.cocos2dx.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midasgame.spectre.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionSystemTest {

	@Test
	public void onlyTheAppsOwnPackageChecksAndStoreAndLinkOpen() {
		Host host = Host.start();
		// Host passes the rest of the line as the single String argument and prints the boolean
		// result as "returned: true".
		assertEquals(Arrays.asList("returned: true"), host.run("PromotionSystem.jniCheckPackage com.midasgame.spectre"));
		assertTrue(PromotionSystem.jniCheckPackage(" com.midasgame.spectre\n")); // the console trims its lines
		assertEquals(Arrays.asList("returned: false"), host.run("PromotionSystem.jniCheckPackage com.midasgame.spectre2"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=market://details?id=com.other.game"),
				host.run("PromotionSystem.jniShowStore com.other.game"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=http://studio.example/news"),
				host.run("PromotionSystem.jniShowLink http://studio.example/news"));
	}
}
