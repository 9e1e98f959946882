/*
 * Robolectric tests that drive the game through Host text commands and check the offerwall flow
 * from start to finish: opening the offers page, recording an install as a pending transaction,
 * settling pending coins and reporting whether offers remain. Each test starts a fresh Host
 * through ready(). Each command returns the lines it printed, and the tests search those lines for
 * native bridge calls, links and page titles. transactions() reads tbl_transaction directly
 * through DataBase, so the stored state is checked without the SDK's own code.
 */
package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.app.pokktsdk.util.DataBase;
import com.midasgame.spectre.R;
import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.NativeSide;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OfferwallJobsTest {

	/** A new run of the game with the SDK set up and initialised. */
	static Host ready() {
		Host host = Host.start();
		// Application id and security key are set before initTellalin, so the initialisation sees
		// them.
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("initTellalin");
		return host;
	}

	/** The offer link of the package on the offerwall page the stand-in served. */
	static String offer(List<String> out, String pkg) {
		// Picks the first line that offers this package's link with a t_id parameter. orElseThrow
		// fails the test when there is none, and substring(6) drops the "link: " prefix.
		return out.stream().filter(l -> l.startsWith("link: market://details?id=" + pkg + "&t_id=")).findFirst().orElseThrow().substring(6);
	}

	/** Transaction id -> state, as tbl_transaction holds them. */
	static Map<String, String> transactions() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.open();
		Map<String, String> rows = new TreeMap<>();
		// Table index 0 selects the transaction projection, so column 1 is transaction_id and
		// column 6 is state. The TreeMap keeps ids sorted and compares equal to Map.of in
		// assertEquals.
		try (Cursor c = db.query("tbl_transaction", 0, null, null)) {
			while (c.moveToNext()) rows.put(c.getString(1), c.getString(6));
		}
		db.close();
		return rows;
	}

	@Test
	public void getCoinsShowsTheOfferwallPageAndBackClosesIt() {
		Host host = ready();
		List<String> out = host.run("getCoins 100");

		assertTrue(host.top() instanceof ShowOfferwallActivity);
		// The web view's last loaded URL carries the app id, token, asset value and return
		// parameters built from the getCoins request.
		String url = shadowOf((WebView) host.top().findViewById(R.id.id_web_redirect)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.adsdk.example/mobile/userInfo?&appId=app1&"));
		assertTrue(url, url.contains("&token=") && url.contains("&asset_value=100") && url.contains("&ru="));
		assertTrue(out.contains("page: Offers (http://www.adsdk.example/mobile/userInfo)"));
		assertEquals(View.GONE, host.top().findViewById(R.id.id_indeterminate_progress).getVisibility());

		// Back closes the page and notifies native code with an empty argument.
		assertTrue(host.run("back").contains("native: NotifyCPP offerwallClosedEvent \"\""));
		assertFalse(host.top() instanceof ShowOfferwallActivity);
	}

	@Test
	public void anInstalledOfferIsRecordedAsAPendingTransaction() {
		Host host = ready();
		String link = offer(host.run("getCoins 100"), "com.example.speedracer");
		// Everything after "t_id=" is the transaction id, starting five characters past where that
		// text begins.
		String tid = link.substring(link.indexOf("t_id=") + 5);

		assertTrue(host.run("link " + link).contains("intent: act=android.intent.action.VIEW dat=market://details?id=com.example.speedracer"));
		host.run("leave");
		// Installing a package whose link was not followed records nothing. Only the linked
		// package is stored, with state "0".
		host.run("install com.example.puzzlekingdom");
		assertTrue(transactions().isEmpty());
		host.run("install com.example.speedracer");
		assertEquals(Map.of(tid, "0"), transactions());

		host.run("setDebug true");
		host.run("return");
		// With debug on, returning to the game logs the pending transaction at INFO level.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.INFO && l.msg.contains("transaction_id=" + tid)));
	}

	@Test
	public void getPendingCoinsSettlesTheInstalledOffers() {
		Host host = ready();
		String link = offer(host.run("getCoins 100"), "com.example.puzzlekingdom");
		host.run("link " + link);
		host.run("install com.example.puzzlekingdom");

		String tid = link.substring(link.indexOf("t_id=") + 5);
		// Settling reports the amount and the transaction id joined by a comma, and removes the
		// row. A second call therefore finds nothing and reports failure with "0".
		assertTrue(host.run("getPendingCoins").contains("native: NotifyCPP coinResponseWithTrId \"50," + tid + "\""));
		assertTrue(transactions().isEmpty());
		assertTrue(host.run("getPendingCoins").contains("native: NotifyCPP coinResponseFailed \"0\""));
	}

	@Test
	public void checkOfferWallCampaignTellsWhetherAnyOfferIsLeft() {
		Host host = ready();
		host.run("install com.example.puzzlekingdom");
		// With only one offered package installed, offers are still available.
		assertTrue(host.run("checkOfferWallCampaign").contains("native: NotifyCPP campaignAvailability \"true\""));

		host.run("install com.example.speedracer");
		host.run("install com.example.chefstory");
		assertTrue(host.run("checkOfferWallCampaign").contains("native: NotifyCPP campaignAvailability \"false\""));
		// Exactly two availability notifications were sent, one for each check.
		assertEquals(2, NativeSide.calls.stream().filter(c -> c.startsWith("NotifyCPP campaignAvailability")).count());
	}
}
