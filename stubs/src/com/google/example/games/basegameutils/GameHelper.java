// Stand-in for the Play games sample's com.google.example.games.basegameutils.GameHelper: it holds the
// games client, which is signed in once connect() is called (its listener then hears of it). Stopping
// disconnects; starting again reconnects a player who was signed in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;
	static final int RC_RESOLVE = 9001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient client;
	private GameHelperListener listener;
	private boolean reconnectOnStart;

	/**
	 * Both arguments are ignored.
	 */
	public GameHelper(Activity activity, int clientsToUse) {
		client = new GoogleApiClient(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected() {
				if (listener != null)
					listener.onSignInSucceeded();
			}
		});
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public void onStart(Activity activity) {
		// Only reconnects; the real helper also signs in on first start.
		if (reconnectOnStart)
			client.connect();
	}

	public void onStop() {
		reconnectOnStart = client.isConnected();
		client.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE)
			return;
		if (resultCode == Activity.RESULT_OK)
			client.connect();
		else if (listener != null)
			listener.onSignInFailed();
	}
}
