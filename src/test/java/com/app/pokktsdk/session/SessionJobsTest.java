/*
 * Checks that a session saved to the app's files by one run is posted to the session tracker by
 * the next run and then dropped from the files, and that a session whose post fails stays saved
 * for a later run. Each test drives the app through host.run commands and then reads two things:
 * the requests recorded in StandInServers.REQUESTS and the serialized session list in
 * "savedTellalinSession". newRun sets the app id and key before initTellalin.
 */
package com.app.pokktsdk.session;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.pokktsdk.util.TellalinStorage;
import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.StandInServers;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	/** A new run of the app, configured and initialised (which starts its session). */
	private static Host newRun() {
		return init(Host.start());
	}

	private static Host init(Host host) {
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("initTellalin");
		return host;
	}

	/** The ids of the sessions in the app's files. */
	private static List<String> saved() throws Exception {
		List<String> ids = new ArrayList<>();
		// The file holds one serialized SessionDetails, and readObject is cast straight to it, so
		// any other content fails the test with a ClassCastException.
		try (ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("savedTellalinSession"))) {
			for (SessionData s : ((SessionDetails) in.readObject()).getSessions())
				ids.add(s.getSessionId());
		}
		return ids;
	}

	/** The session records the tracker received. */
	private static List<String> tracked() {
		// The record is the URL-decoded value after "&stat=", where 6 is the length of "&stat=";
		// taking the rest of the body means stat must be the last parameter.
		return StandInServers.REQUESTS.stream().filter(r -> r.uri().endsWith("/sessionTracker/track"))
				.map(r -> URLDecoder.decode(r.body().substring(r.body().indexOf("&stat=") + 6), UTF_8)).collect(Collectors.toList());
	}

	private static String userInfo(String stored) {
		Calendar now = Calendar.getInstance();
		// Builds a regex: uud_n accepts any day number, while the week and month come from the
		// test clock; MONTH is zero-based, so March gives 2 and is expected as 3.
		return "&ru=0&uud=" + stored + "&uud_n=\\d+&uuw=" + stored + "&uuw_n=" + now.get(Calendar.WEEK_OF_YEAR)
				+ "&uum=" + stored + "&uum_n=" + (now.get(Calendar.MONTH) + 1);
	}

	private static boolean sentWith(String regex) {
		// The pattern may start anywhere but must end at a parameter boundary, so "ru=0" does not
		// match "ru=01".
		return StandInServers.REQUESTS.stream().anyMatch(r -> (r.uri() + r.body()).matches(".*" + regex + "([&].*|$)"));
	}

	@Test
	public void aSessionSavedByOneRunIsSentByTheNextAndThenRemoved() throws Exception {
		// REQUESTS is static and shared by all tests, so it is cleared before counting what this
		// run sends.
		StandInServers.REQUESTS.clear();
		Host host = newRun();
		host.run("endSession");
		host.run("sendAppInfo");
		// The first sendAppInfo in a period is expected to count the user with 1, and the second
		// with 0.
		assertTrue(sentWith(userInfo("1")));
		host.run("sendAppInfo");
		assertTrue(sentWith(userInfo("0")));
		String first = saved().get(0);
		assertTrue(tracked().isEmpty());

		StandInServers.REQUESTS.clear();
		// restart followed by init starts the next run on the same files; its first request must
		// be the user-info registration.
		host.run("restart");
		init(host);
		assertEquals(1, tracked().size());
		JSONObject sent = new JSONObject(tracked().get(0));
		assertEquals(first, sent.getString("s_id"));
		assertTrue(sent.getLong("s_et") >= sent.getLong("s_ct"));
		// Key "8" of s_ec is expected to hold 2, matching the two sendAppInfo calls.
		assertEquals(2, sent.getJSONObject("s_ec").getInt("8"));
		assertTrue(StandInServers.REQUESTS.get(0).uri().endsWith("/userInfo/register"));
		assertTrue(StandInServers.REQUESTS.get(0).body().contains("&appId=app1&"));
		List<String> left = saved();
		assertEquals(1, left.size());
		assertFalse(left.contains(first));
	}

	@Test
	public void aSessionStaysSavedUntilTheTrackerAnswers() throws Exception {
		newRun();
		TellalinStorage.getStore(RuntimeEnvironment.getApplication()).setAccessKey("ak1");
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(uri.getHost().equals("vdo.videoads.example") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			newRun();
		} finally {
			// Restored in finally because the default selector is JVM-wide and would otherwise
			// leak into later tests.
			ProxySelector.setDefault(direct);
		}
		List<String> kept = saved();
		// Both sessions stay saved: the one whose post failed and the one the second run started.
		assertEquals(2, kept.size());

		StandInServers.REQUESTS.clear();
		newRun();
		List<String> sent = tracked();
		assertEquals(2, sent.size());
		for (String id : kept)
			assertTrue(sent.stream().anyMatch(stat -> stat.contains("\"s_id\":\"" + id + "\"")));
		// The tracker URI carries the access key set through TellalinStorage; URI and body are
		// matched joined with no separator.
		assertTrue(sentWith("/sessionTracker/trackkey=ak1&appId=app1&os_version=15"));
		assertEquals(1, saved().size());
		assertFalse(kept.contains(saved().get(0)));
	}
}
