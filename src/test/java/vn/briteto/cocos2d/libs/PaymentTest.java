/*
 * Checks that Payment.showStore and Payment.showWebsite each produce one VIEW intent as their only
 * output: the publisher search on the market scheme and the studio's website.
 */
package vn.briteto.cocos2d.libs;

import static org.junit.Assert.assertEquals;

import com.midasgame.spectre.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void storeOpensTheStudiosSearchAndWebsiteItsViewIntent() {
		Host host = Host.start();
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=market://search?q=pub:SampleStudio"), host.run("Payment.showStore"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=http://studio.example/"), host.run("Payment.showWebsite"));
	}
}
