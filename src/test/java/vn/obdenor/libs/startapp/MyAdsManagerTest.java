/*
 * Checks MyAdsManager's choice between AdMob and StartApp for banners and interstitials. The
 * choice follows the "campaign" value stored in the "adsnetowrk" preferences, read at Host.start.
 * Banners are found in the top activity's view tree; their placement is read from their
 * RelativeLayout rules. Interstitials are judged by the Cocos2dxAdmob native callbacks and the
 * returned boolean that Host prints. The static StartAppManager.isInterstitialLoaded flag is
 * cleared to simulate StartApp having no ad ready.
 */
package vn.obdenor.libs.startapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.midasgame.spectre.host.Host;

import vn.obdenor.cocos2dx.libs.Cocos2dxAdmob;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAdsManagerTest {
	private static final String A = "Cocos2dxAdmob.nativeOnShowInterstitialAd";

	/**
	 * commit writes the value synchronously, so the Host started next reads it.
	 */
	private static void storeCampaign(String campaign) {
		RuntimeEnvironment.getApplication().getSharedPreferences("adsnetowrk", Context.MODE_PRIVATE).edit().putString("campaign", campaign).commit();
	}

	/**
	 * Depth-first search from the top activity's decor view; gives the first AdView found, or null
	 * if there is none.
	 */
	private static AdView admob(Host host) {
		return find((ViewGroup) host.top().getWindow().getDecorView());
	}

	private static AdView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			AdView a = v instanceof AdView ? (AdView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (a != null) return a;
		}
		return null;
	}

	private static View startApp(Host host) {
		return host.top().findViewById(StartAppManager.BANNER_TOP);
	}

	/**
	 * Each entry is the rule's value: -1 (RelativeLayout.TRUE) when set and 0 when not. The order
	 * is top, bottom, left, centre-horizontal, right.
	 */
	private static List<Integer> rules(View banner) {
		int[] r = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		return Arrays.asList(r[RelativeLayout.ALIGN_PARENT_TOP], r[RelativeLayout.ALIGN_PARENT_BOTTOM], r[RelativeLayout.ALIGN_PARENT_LEFT],
				r[RelativeLayout.CENTER_HORIZONTAL], r[RelativeLayout.ALIGN_PARENT_RIGHT]);
	}

	@Test
	public void bannersShowAndHideAndTheAdmobInterstitialReportsToTheNativeSide() throws Exception {
		Host host = Host.start();
		assertEquals(View.INVISIBLE, admob(host).getVisibility());
		assertEquals(View.GONE, startApp(host).getVisibility());

		host.run("MyAdsManager.showAds 2");
		assertEquals(View.VISIBLE, admob(host).getVisibility());
		assertEquals(View.GONE, startApp(host).getVisibility());
		host.run("MyAdsManager.hideAds");
		assertEquals(View.INVISIBLE, admob(host).getVisibility());

		List<String> out = host.run("MyAdsManager.showInterstitials");
		// containsAll leaves the order of the native callbacks unchecked.
		assertTrue(out.containsAll(Arrays.asList("native: Cocos2dxAdmob.nativeOnPresentScreen", "native: " + A, "returned: true")));
		assertEquals(Arrays.asList("native: Cocos2dxAdmob.nativeOnLeaveApplication"), host.run("click Ad"));
		assertEquals(Arrays.asList("native: Cocos2dxAdmob.nativeOnDismissScreen"), host.run("click Close"));
		// the dismissed ad was reloaded: the next one is AdMob's again, and back closes it
		assertTrue(host.run("MyAdsManager.showInterstitials").contains("native: " + A));
		assertEquals(Arrays.asList("native: Cocos2dxAdmob.nativeOnDismissScreen"), host.run("back"));
		// the native game's call from its GL thread shows the ad on the UI thread
		Thread gl = new Thread(Cocos2dxAdmob::jniShowInterstitialAd);
		gl.start();
		gl.join();
		// The GL thread's call is only queued for the main looper, which Host runs during settle;
		// without this step there would be no ad for "click Close" to close.
		host.settle();
		assertEquals(Arrays.asList("native: Cocos2dxAdmob.nativeOnDismissScreen"), host.run("click Close"));
	}

	@Test
	public void eachPositionPlacesTheBannerOfEitherNetwork() {
		// Position 1 is bottom left, 2 bottom centre, 3 top left, 4 top centre, 5 top right, 6
		// bottom right. For example, 2 gives (0, -1, 0, -1, 0): bottom and centre-horizontal set.
		List<List<Integer>> expected = Arrays.asList(
				Arrays.asList(0, -1, -1, 0, 0), Arrays.asList(0, -1, 0, -1, 0), Arrays.asList(-1, 0, -1, 0, 0),
				Arrays.asList(-1, 0, 0, -1, 0), Arrays.asList(-1, 0, 0, 0, -1), Arrays.asList(0, -1, 0, 0, -1));
		Host host = Host.start();
		for (int place = 1; place <= 6; place++) {
			host.run("MyAdsManager.showAds " + place);
			assertEquals("AdMob at " + place, expected.get(place - 1), rules(admob(host)));
		}
		// With campaign "1" stored, the next start places StartApp's banner and leaves AdMob's
		// invisible.
		storeCampaign("1");
		host = Host.start();
		for (int place = 1; place <= 6; place++) {
			host.run("MyAdsManager.showAds " + place);
			assertEquals("StartApp at " + place, expected.get(place - 1), rules(startApp(host)));
		}
		assertEquals(View.VISIBLE, startApp(host).getVisibility());
		assertEquals(View.INVISIBLE, admob(host).getVisibility());
		host.run("MyAdsManager.hideAds");
		assertEquals(View.GONE, startApp(host).getVisibility());
	}

	@Test
	public void theInterstitialOfTheCampaignsFirstNetworkShowsElseTheOthers() {
		// Campaigns "2" and "4" try AdMob first, falling back to StartApp; "1" and "3" are checked
		// the other way round below.
		for (String campaign : new String[] { "2", "4" }) {
			storeCampaign(campaign);
			Host host = Host.start();
			assertTrue(host.run("MyAdsManager.showInterstitials").contains("native: " + A));
			// AdMob's ad was shown and is not loaded again until closed: StartApp's shows
			List<String> out = host.run("MyAdsManager.showInterstitials");
			assertTrue(out.contains("returned: true") && !out.contains("native: " + A));
			// neither ready
			StartAppManager.isInterstitialLoaded = false;
			assertTrue(host.run("MyAdsManager.showInterstitials").contains("native: " + A));
			StartAppManager.isInterstitialLoaded = false;
			assertEquals(Arrays.asList("returned: false"), host.run("MyAdsManager.showInterstitials"));
		}
		for (String campaign : new String[] { "1", "3" }) {
			storeCampaign(campaign);
			Host host = Host.start();
			// StartApp's ad shows with no AdMob callback, so "returned: true" is the only line.
			assertEquals(Arrays.asList("returned: true"), host.run("MyAdsManager.showInterstitials"));
			StartAppManager.isInterstitialLoaded = false; // StartApp has no ad ready
			assertTrue(host.run("MyAdsManager.showInterstitials").contains("native: " + A));
		}
	}

	@Test
	public void onlyAnIdOfFourOrMoreCharactersIsStoredForTheNextStart() {
		Host host = Host.start();
		// A three-character id is not stored; four characters is the shortest that is.
		host.run("MyAdsManager.resetAdsNetworkId admob_bannerID abc");
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("adsnetowrk", Context.MODE_PRIVATE).contains("admob_bannerID"));
		host.run("MyAdsManager.resetAdsNetworkId admob_bannerID abcd");
		assertEquals("abcd", RuntimeEnvironment.getApplication().getSharedPreferences("adsnetowrk", Context.MODE_PRIVATE).getString("admob_bannerID", null));
		// The stored campaign changes only the network chosen at the next start: the running
		// session keeps AdMob, and after a restart the StartApp banner shows.
		host.run("MyAdsManager.resetAdsNetworkId campaign 0001");
		host.run("MyAdsManager.showAds 2");
		assertEquals(View.GONE, startApp(host).getVisibility());
		host = Host.start();
		host.run("MyAdsManager.showAds 2");
		assertEquals(View.VISIBLE, startApp(host).getVisibility());
	}
}
