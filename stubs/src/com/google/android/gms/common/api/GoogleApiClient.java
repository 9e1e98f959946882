// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: connect()
// connects at once and tells its callbacks; disconnect() signs out.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected();
	}

	private final ConnectionCallbacks callbacks;
	private boolean connected;

	public GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		// Synchronous here, unlike the real connect.
		callbacks.onConnected();
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
