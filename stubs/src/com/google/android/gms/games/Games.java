// Stand-in for Google Play games' com.google.android.gms.games.Games: Leaderboards and Achievements keep
// what was submitted (refused, as by Play games, while the client is not connected) and give intents
// that name the screen to show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();
	public static final AchievementsClient Achievements = new AchievementsClient();

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class LeaderboardsClient {
		public final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			if (!scores.containsKey(leaderboardId))
				scores.put(leaderboardId, new ArrayList<Long>());
			scores.get(leaderboardId).add(score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
		}
	}

	public static final class AchievementsClient {
		public final Set<String> unlocked = new HashSet<String>();
		public final Map<String, Integer> steps = new HashMap<String, Integer>();

		public void unlock(GoogleApiClient client, String achievementId) {
			checkConnected(client);
			unlocked.add(achievementId);
		}

		public void increment(GoogleApiClient client, String achievementId, int numSteps) {
			checkConnected(client);
			Integer done = steps.get(achievementId);
			// Steps add up here with no upper limit, unlike Play games, where an incremental
			// achievement's steps stop at its total and reaching that total unlocks it.
			steps.put(achievementId, (done == null ? 0 : done) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
