/*
 * Checks where each button sends the player, with every host.run call here expected to give one
 * intent or dialog line. The first test also shows the fan page switching from its web address to
 * the app scheme once that app is installed. The second makes unresolved intents fail and installs
 * only an http browser, so the market links fall back to http store addresses.
 */
package vn.obdenor.cocos2dx.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.midasgame.spectre.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxButtonTest {

	@Test
	public void eachButtonOpensItsPage() {
		Host host = Host.start();
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=market://details?id=com.midasgame.spectre"),
				host.run("Cocos2dxButton.rateButton"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=https://www.facebook.com/examplegamepage"),
				host.run("Cocos2dxButton.facebookButton"));
		// With the app package installed, the page link switches to the fb scheme.
		host.run("install com.facebook.katana");
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=fb://page/YOUR_FACEBOOK_PAGE_ID"),
				host.run("Cocos2dxButton.facebookButton"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=market://search?q=pub:SampleStudio"),
				host.run("Cocos2dxButton.downloadButton"));
		// The share text is compared by prefix only, leaving open whatever follows "Play with me :
		// ".
		String share = host.run("Cocos2dxButton.shareButton").get(0);
		assertTrue(share, share.startsWith("intent: act=android.intent.action.CHOOSER android.intent.extra.INTENT={act=android.intent.action.SEND typ=text/plain"
				+ " android.intent.extra.SUBJECT=Doraemon and the Half-Blood Dragon android.intent.extra.TEXT=Play with me : "));
		// The words after the operation name arrive as one text, so "Top score 9" is shared whole.
		String plus = host.run("Cocos2dxButton.shareInPlus Top score 9").get(0);
		assertTrue(plus, plus.startsWith("intent: act=android.intent.action.SEND typ=text/plain android.intent.extra.TEXT=Top score 9 "));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=http://studio.example/promo"),
				host.run("Cocos2dxButton.promoteClick http://studio.example/promo"));
		assertEquals(Arrays.asList("dialog: title=\"\" buttons=[Sign in, Sign up, Close] fields=[text_login_name, text_login_password]"),
				host.run("Cocos2dxButton.loginButton"));
	}

	@Test
	public void withoutAStoreAppTheStorePagesOpenInTheBrowser() {
		Host host = Host.start();
		// a device with a browser and no store app: an intent no app takes is refused
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(browser);
		// The filter takes only VIEW on http in the default category, which implicit intents
		// carry, so market URIs find no activity.
		packages.addIntentFilterForActivity(browser, web);
		String view = "intent: act=android.intent.action.VIEW dat=http://play.google.com/store/";
		assertEquals(Arrays.asList(view + "search?q=pub:SampleStudio"), host.run("Cocos2dxButton.downloadButton"));
		assertEquals(Arrays.asList(view + "search?q=pub:SampleStudio"), host.run("Payment.showStore"));
		// A single package gets the apps/details path instead of the publisher search.
		assertEquals(Arrays.asList(view + "apps/details?id=com.example.castle"), host.run("PromotionSystem.jniShowStore com.example.castle"));
	}
}
