package vn.obdenor.cocos2dx.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midasgame.spectre.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxButtonTest {

	@Test
	public void eachButtonOpensItsPage() {
		Host host = Host.start();
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=market://details?id=com.midasgame.spectre"),
				host.run("Cocos2dxButton.rateButton"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=https://www.facebook.com/examplegamepage"),
				host.run("Cocos2dxButton.facebookButton"));
		host.run("install com.facebook.katana");
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=fb://page/YOUR_FACEBOOK_PAGE_ID"),
				host.run("Cocos2dxButton.facebookButton"));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=market://search?q=pub:SampleStudio"),
				host.run("Cocos2dxButton.downloadButton"));
		String share = host.run("Cocos2dxButton.shareButton").get(0);
		assertTrue(share, share.startsWith("intent: act=android.intent.action.CHOOSER android.intent.extra.INTENT={act=android.intent.action.SEND typ=text/plain"
				+ " android.intent.extra.SUBJECT=Doraemon and the Half-Blood Dragon android.intent.extra.TEXT=Play with me : "));
		String plus = host.run("Cocos2dxButton.shareInPlus Top score 9").get(0);
		assertTrue(plus, plus.startsWith("intent: act=android.intent.action.SEND typ=text/plain android.intent.extra.TEXT=Top score 9 "));
		assertEquals(Arrays.asList("intent: act=android.intent.action.VIEW dat=http://studio.example/promo"),
				host.run("Cocos2dxButton.promoteClick http://studio.example/promo"));
		assertEquals(Arrays.asList("dialog: title=\"\" buttons=[Sign in, Sign up, Close] fields=[text_login_name, text_login_password]"),
				host.run("Cocos2dxButton.loginButton"));
	}
}
