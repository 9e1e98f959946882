/*
 * Checks that each analytics event goes to whichever library type is selected. Each library is set
 * up with its own key or id before its first event is recorded. Before any type is selected
 * nothing is recorded. Switching types sends later events to the new library only. The libraries'
 * received lists are static, so received() drains all three after each step, keeping each
 * assertion to that step.
 */
package com.app.pokktsdk.delegates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.pokktsdk.enums.AnalyticsType;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.midasgame.spectre.host.Host;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tellalin.cocos2dx.TellalinState;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics events through the delegate AnalyticsDelegateFactory loads for the chosen type. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

	/** What the three libraries received since the last call. */
	private static List<String> received() {
		List<String> all = new ArrayList<>();
		for (List<String> library : List.of(MixpanelAPI.received, FlurryAgent.received, GoogleAnalytics.received)) {
			all.addAll(library);
			library.clear();
		}
		return all;
	}

	@Test
	public void eachEventReachesTheChosenLibraryWithItsNameAndParameters() {
		Host host = Host.start();
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("initTellalin");
		// Drains whatever initTellalin recorded, so the next check starts empty.
		received();
		host.run("checkOfferWallCampaign");
		assertEquals(List.of(), received());

		host.run("setSelectedAnalyticsType MIXPANEL");
		host.run("setMixPanelProjectToken tok1");
		host.run("cacheVideoCampaign");
		List<String> mixpanel = received();
		assertEquals(2, mixpanel.size());
		assertEquals("getInstance token=tok1", mixpanel.get(0));
		// DownloadTime varies between runs, so the track call is matched with a pattern rather
		// than compared exactly.
		assertTrue(mixpanel.get(1).matches("track token=tok1 event=Video download completed properties=\\{\"DownloadTime\":\"[\\d.]+\",\"ConnectionType\":\"2g\"\\}"));

		host.run("setSelectedAnalyticsType FLURRY");
		host.run("setFlurryApplicationKey key2");
		host.run("getPendingCoins");
		assertEquals(List.of("init key=key2", "logEvent key=key2 event=getPendingCoins call failed parameters={}"), received());

		host.run("setSelectedAnalyticsType GOOGLE_ANALYTICS");
		host.run("setGoogleAnalyticsID UA-3");
		host.run("checkOfferWallCampaign");
		assertEquals(List.of("newTracker id=UA-3", "send id=UA-3 hit={&ea=checkCampaignAvailable success, &ec=Tellalin, &t=event}"), received());
	}

	@Test
	public void anUnknownTypeNameIsRefused() {
		Host host = Host.start();
		host.run("setSelectedAnalyticsType FLURRY");
		// The exact enum name is required: mixed case throws IllegalArgumentException and leaves
		// the earlier FLURRY selection in place.
		assertTrue(host.run("setSelectedAnalyticsType Mixpanel").get(0).startsWith("threw: java.lang.IllegalArgumentException"));
		assertEquals(AnalyticsType.FLURRY, TellalinState.config.getSelectedAnalyticsType());
	}
}
