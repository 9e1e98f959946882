/*
 * Drives GooglePlayManager through Host console lines. Achievement, leaderboard and share calls
 * are checked against the static records of the Games class and the intents Host prints. Sign-in
 * happens by clicking "Sign-In" in the dialog that a show call brings up before sign-in. Score
 * tests snapshot leaderboard01's recorded list first, so they assert only what they add. A further
 * test checks that a leave and return cycle with Play services marked missing prints nothing.
 */
package vn.obdenor.libs.googleplayservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.midasgame.spectre.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayManagerTest {
	private static final String SIGN_IN = "dialog: title=\"\" message=\"You need Sign-In first\" buttons=[Close, Sign-In]";
	/**
	 * A fresh id per test instance keeps the checks on Games.Achievements' static collections from
	 * matching entries recorded under another id.
	 */
	private final String id = "ach" + System.nanoTime();

	/**
	 * A copy of the scores recorded for leaderboard01, or an empty list if none were sent, so
	 * later submissions do not change a snapshot already taken.
	 */
	private static List<Long> sent() {
		return new ArrayList<>(Games.Leaderboards.scores.getOrDefault("leaderboard01", new ArrayList<>()));
	}

	@Test
	public void boardsAndAchievementsNeedSignInFirst() {
		Host host = Host.start();
		host.run("GooglePlayManager.unlockAchiement " + id);
		host.run("GooglePlayManager.incrementalAchiement " + id);
		// Before sign-in, neither the unlock nor the increment reaches Games.
		assertFalse(Games.Achievements.unlocked.contains(id) || Games.Achievements.steps.containsKey(id));
		assertEquals(Arrays.asList(SIGN_IN), host.run("GooglePlayManager.showAchiement"));
		host.run("click Close");
		// Close only dismisses the dialog, so the next show call asks again; clicking Sign-In is
		// what lets the later calls through.
		assertEquals(Arrays.asList(SIGN_IN), host.run("GooglePlayManager.showLeatherBoard"));
		host.run("click Sign-In");

		assertEquals(Arrays.asList("intent: act=com.google.android.gms.games.VIEW_LEADERBOARD leaderboard_id=leaderboard01"),
				host.run("GooglePlayManager.showLeatherBoard"));
		assertEquals(Arrays.asList("intent: act=com.google.android.gms.games.VIEW_ACHIEVEMENTS"), host.run("GooglePlayManager.showAchiement"));
		host.run("GooglePlayManager.unlockAchiement " + id);
		host.run("GooglePlayManager.incrementalAchiement " + id);
		host.run("GooglePlayManager.incrementalAchiement " + id);
		assertTrue(Games.Achievements.unlocked.contains(id));
		assertEquals(2, (int) Games.Achievements.steps.get(id));
		String plus = host.run("GooglePlayManager.shareInPlus New record").get(0);
		assertTrue(plus, plus.startsWith("intent: act=android.intent.action.SEND typ=text/plain android.intent.extra.TEXT=New record "));
	}

	private static void signIn(Host host) {
		host.run("GooglePlayManager.showLeatherBoard");
		host.run("click Sign-In");
	}

	@Test
	public void onlyAScoreAboveTheStoredBestIsSentAndOneRefusedBeforeSignInIsNotKeptAsTheBest() {
		Host host = Host.start();
		// The expectation starts from what earlier runs already recorded, so only this test's
		// submissions are compared.
		List<Long> expected = sent();
		host.run("GooglePlayManager.submitScore 900");
		assertEquals(expected, sent());
		signIn(host);
		// Trace with 900 refused before sign-in and not kept: 500 is sent and becomes the best,
		// 200 is lower, the second 500 is equal, 501 and then 900 are higher. So 500, 501 and 900
		// are sent.
		for (long score : new long[] { 500, 200, 500, 501, 900 })
			host.run("GooglePlayManager.submitScore " + score);
		expected.addAll(Arrays.asList(500L, 501L, 900L));
		assertEquals(expected, sent());
		// A new Host resets the app's statics but keeps this test's stored preferences, so the
		// best stays 900 and 300 is not sent.
		host = Host.start(); // the best is kept for the next start
		signIn(host);
		host.run("GooglePlayManager.submitScore 300");
		assertEquals(expected, sent());
	}

	@Test
	public void servicesMissingAtTheStartStayUnusedWhenTheGameComesBack() {
		Host host = Host.start();
		// as initManager leaves them when Play services are missing
		ReflectionHelpers.setStaticField(GooglePlayManager.class, "mHelper", null);
		ReflectionHelpers.setStaticField(GooglePlayManager.class, "isGooglePlayServicesAvailable", false);
		host.run("leave");
		host.run("return");
		// An empty result means the second leave printed nothing, not even a "threw:" line.
		assertEquals(Arrays.asList(), host.run("leave"));
	}
}
