/*
 * Checks offerwall rules under Robolectric. Parser's campaign filter is tested against packages
 * installed in the shadow package manager. A Host prepared by OfferwallJobsTest.ready is used to
 * check how pending-coin checks pay confirmed transactions and keep rejected or unknown ones
 * stored. The same Host checks how the close-on-success flag and the back key close the offerwall.
 * The transaction test sets a status in the static StandInServers state before clicking, then
 * reads the last checkTransaction request back from StandInServers.REQUESTS.
 */
package com.app.pokktsdk;

import static com.app.pokktsdk.OfferwallJobsTest.offer;
import static com.app.pokktsdk.OfferwallJobsTest.ready;
import static com.app.pokktsdk.OfferwallJobsTest.transactions;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.NativeSide;
import com.midasgame.spectre.host.StandInServers;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferwallRulesTest {

	@Test
	public void theCampaignFilterDropsInstalledPackagesAndKeepsTheRestInOrder() throws Exception {
		// Installs p0, p2 and p3, so of the five campaigns p0 to p4 only p1 and p4 should remain,
		// still in their original order.
		for (String pkg : new String[] { "p0", "p2", "p3" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < 5; i++) list.put(new JSONObject().put("package_name", "p" + i));

		String kept = Parser.getCampaignAvailable(new JSONObject().put("campaigns", list).toString(), RuntimeEnvironment.getApplication());

		assertEquals("[{\"package_name\":\"p1\"},{\"package_name\":\"p4\"}]", new JSONObject(kept).getJSONArray("campaigns").toString());
	}

	@Test
	public void confirmedTransactionsPayRejectedOnesStayAsMinusOneUnknownOnesStayPending() {
		Host host = ready();
		List<String> page = host.run("getCoins 100");
		String paid = offer(page, "com.example.puzzlekingdom"), unknown = offer(page, "com.example.chefstory");
		// The transaction id is everything after "t_id=" in the offer link; the +5 skips exactly
		// those five characters.
		String paidId = paid.substring(paid.indexOf("t_id=") + 5), unknownId = unknown.substring(unknown.indexOf("t_id=") + 5);
		// Set before any click, so the server answers this id with "0" while the other offer's
		// transaction is confirmed.
		StandInServers.setTransactionStatus(unknownId, "0");
		for (String click : new String[] { paid, "market://details?id=com.example.speedracer&t_id=9999", unknown }) {
			host.run("link " + click);
			host.run("install " + click.substring(click.indexOf("id=") + 3, click.indexOf('&')));
		}

		// The first check pays only the confirmed id, as "50,<id>". 9999 stays stored as -1 and
		// the unknown id as 0.
		assertTrue(host.run("getPendingCoins").contains("native: NotifyCPP coinResponseWithTrId \"50," + paidId + "\""));
		assertEquals(Map.of("9999", "-1", unknownId, "0"), transactions());

		// A second check has nothing new to pay and reports failure with "0", and the stored map
		// stays the same.
		assertTrue(host.run("getPendingCoins").contains("native: NotifyCPP coinResponseFailed \"0\""));
		assertEquals(Map.of("9999", "-1", unknownId, "0"), transactions());
		// Takes the last checkTransaction request. Its fields parameter is URL-decoded, then MIME
		// Base64-decoded, and must list only the id still at 0, not 9999.
		String body = StandInServers.REQUESTS.stream().filter(r -> r.uri().startsWith("/mobile/checkTransaction")).reduce((a, b) -> b).orElseThrow().body();
		String fields = URLDecoder.decode(body.replaceAll(".*fields=([^&]*).*", "$1"), UTF_8);
		assertEquals("{\"t_ids\":\"" + unknownId + "\"}", new String(Base64.getMimeDecoder().decode(fields), UTF_8));
	}

	@Test
	public void closeOnSuccessClosesTheOfferwallOnceOnReturnNeverOnFirstLaunch() {
		Host host = ready();
		host.run("setCloseOnSuccessFlag true");
		host.run("getCoins 100");
		assertTrue(host.top() instanceof ShowOfferwallActivity);

		// "leave" then "return" sends the app away and back. The close event must come on return
		// and appear only once among all native calls. Afterwards the stored pre-close flag must
		// read false.
		host.run("leave");
		List<String> out = host.run("return");
		assertTrue(out.contains("native: NotifyCPP offerwallClosedEvent \"\"") && out.contains("closed: ShowOfferwallActivity"));
		assertEquals(1, NativeSide.calls.stream().filter(c -> c.startsWith("NotifyCPP offerwallClosedEvent")).count());
		assertFalse(TellalinStorage.getStore(RuntimeEnvironment.getApplication()).getPreCloseOnSuccessFlag());
	}

	@Test
	public void backStepsBackThroughTheWebHistoryBeforeClosing() {
		Host host = ready();
		host.run("getCoins 100");
		// Loading a second page gives the web view history, so the first back goes back within it
		// and only the second one closes the offerwall.
		host.run("link http://www.adsdk.example/mobile/userInfo?page=2");

		assertFalse(host.run("back").stream().anyMatch(l -> l.contains("offerwallClosedEvent")));
		assertTrue(host.top() instanceof ShowOfferwallActivity);
		assertTrue(host.run("back").contains("native: NotifyCPP offerwallClosedEvent \"\""));
		assertFalse(host.top() instanceof ShowOfferwallActivity);
	}
}
