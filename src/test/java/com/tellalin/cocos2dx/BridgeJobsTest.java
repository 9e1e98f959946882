/*
 * Calls the native bridge's operations by name through host.run and checks their effects in four
 * places: the requests in StandInServers.REQUESTS, the lines host.run returns, TellalinState, and
 * the "[TELLALIN-LOG]" entries ShadowLog captured. The app id and key are set before initTellalin;
 * with an empty key, initialisation is refused and guarded calls only log.
 */
package com.tellalin.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.pokktsdk.enums.ErrorCode;
import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.StandInServers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The native game's calls through NotifyAndroid: configure, initialise, log, toast, version. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[TELLALIN-LOG]")) {
			// An entry matches by text in its message, or by an exception whose message equals the
			// text; && binds before ||.
			if (item.msg.contains(text) || item.throwable != null && text.equals(item.throwable.getMessage())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void initWithIdAndKeyStartsTheSdk() {
		Host host = Host.start();
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		List<String> out = host.run("initTellalin");
		// Passing out as the assertion message prints every output line if no pull-notification
		// alarm was set.
		assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("alarm set:") && l.contains("PULL_NOTIFICATION")));
		assertEquals("app1", TellalinState.config.getApplicationId());
		assertTrue(com.app.pokktsdk.session.SessionManager.hasSessionStarted());
	}

	@Test
	public void theEmailAddressAndEmploymentReachTheRequestsAndALaterAddressReplacesIt() {
		Host host = Host.start();
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("setEmailAddress p42@mail.test");
		host.run("setEmployment student");
		host.run("initTellalin");
		// Only requests made after this point are searched, so those sent by initTellalin do not
		// count.
		int from = StandInServers.REQUESTS.size();
		host.run("sendAppInfo");
		// The address is sent URL-encoded, with @ as %40.
		assertTrue(sent(from, "getVideoStatus", "email_address=p42%40mail.test"));
		assertTrue(sent(from, "getVideoStatus", "&employment=student"));
		host.run("setEmailAddress q7@mail.test");
		// A second initTellalin after a new address makes later requests carry the new one in
		// place of the old.
		host.run("initTellalin");
		from = StandInServers.REQUESTS.size();
		host.run("sendAppInfo");
		assertTrue(sent(from, "getVideoStatus", "email_address=q7%40mail.test"));
	}

	private static boolean sent(int from, String path, String part) {
		// The path is matched in the URI only, but the part in URI and body together, since a
		// parameter may travel in either.
		return StandInServers.REQUESTS.subList(from, StandInServers.REQUESTS.size()).stream().anyMatch(r -> r.uri().contains(path) && (r.uri() + r.body()).contains(part));
	}

	@Test
	public void initWithEmptyKeyIsRefusedAndGuardedCallsOnlyLog() {
		Host host = Host.start();
		host.run("setDebug true");
		host.run("setApplicationId app1");
		// With no argument the key is left empty.
		host.run("setSecurityKey");
		List<String> out = host.run("initTellalin");
		assertTrue(logged("cannot initialize tellalin"));
		assertFalse(out.toString(), out.stream().anyMatch(l -> l.startsWith("alarm set:")));
		out = host.run("getCoins 10");
		// Before initialisation getCoins starts no activity and only logs the uninitialised error.
		assertTrue(out.toString(), out.stream().noneMatch(l -> l.startsWith("started activity:")));
		assertTrue(logged(ErrorCode.ERROR_TELLALIN_UNINITIALIZED.getErrorDescription()));
	}

	@Test
	public void uiWrappedToastReturnsAndShows() {
		Host host = Host.start();
		assertTrue(host.run("showToast hello").contains("toast: hello"));
		assertTrue(host.run("showToast again").contains("toast: again"));
	}

	@Test
	public void debugSwitchesLoggingAndUnknownOperationsAreOnlyLogged() {
		Host host = Host.start();
		host.run("setDebug true");
		host.run("showLog first line");
		host.run("noSuchOperation x");
		host.run("setDebug false");
		host.run("showLog second line");
		assertTrue(logged("first line"));
		assertTrue(logged("Unknown operation requested : noSuchOperation"));
		// Nothing is logged once setDebug false has been run.
		assertFalse(logged("second line"));
	}

	@Test
	public void versionIsAnswered() {
		Host host = Host.start();
		assertEquals(List.of("returned: 3.1.0"), host.run("TellalinNativeExtension.getTellalinSDKVersionOnAndroid"));
	}
}
