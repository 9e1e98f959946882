/*
 * Forwards video callbacks from the SDK to native code through NotifyCPP, using the TellalinEvents
 * video and download names. When logging is on, each callback also shows a toast on the
 * TellalinState activity. Gratification is the only callback that filters: it forwards the coin
 * amount only when the response reports a successful coin status.
 */
package com.tellalin.cocos2dx;

import android.widget.Toast;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.util.Logger;

public class VideoEventsHandler implements VideoCampaignDelegate {

	@Override
	public void onDownloadCompleted(float videoVc) {
		// The float is sent as its decimal text, for example 2.5f becomes "2.5".
		TellalinNativeExtension.NotifyCPP(TellalinEvents.DownloadCompletedEvent, String.valueOf(videoVc));
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "downloaded complete", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDownloadFailed(String reason) {
		// The failure reason is not forwarded, and the payload is empty.
		TellalinNativeExtension.NotifyCPP(TellalinEvents.DownloadFailedEvent, "");
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "video download error: " + reason, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onVideoClosed(boolean backButtonPressed) {
		// The payload is a message chosen by whether the back button closed the video.
		TellalinNativeExtension.NotifyCPP(TellalinEvents.VideoClosedEvent, backButtonPressed ? "You closed the video with back press!" : "Video closed!");
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Video Closed", Toast.LENGTH_LONG).show();
		}	
	}

	@Override
	public void onVideoCompleted() {
		TellalinNativeExtension.NotifyCPP(TellalinEvents.VideoCompletedEvent, "Video completed!");
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Video Completed", Toast.LENGTH_LONG).show();
		}	
	}

	@Override
	public void onVideoDisplayed() {
		TellalinNativeExtension.NotifyCPP(TellalinEvents.VideoDisplayedEvent, "true");
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Video Displayed", Toast.LENGTH_LONG).show();
		}	
		
	}

	@Override
	public void onVideoGratified(VideoResponse videoResponse) {
		Logger.e("video gratified, response: " + videoResponse.toString());
		// An event is sent only when the coin status is "1". Any other status, or null, sends
		// nothing and shows no toast.
		if("1".equalsIgnoreCase(videoResponse.getCoinStatus())) {
			TellalinNativeExtension.NotifyCPP(TellalinEvents.VideoGratifiedEvent, String.valueOf(videoResponse.getCoins()));
			if (Logger.getShouldLog()) {
				String message = "";
				// An empty transaction id leaves the id out of the message. A null id fails this
				// test and shows as "null".
				if ("".equalsIgnoreCase(videoResponse.getTransactionId())) {
					message = "Points earned " + videoResponse.getCoins();
				} else {
					message = "Points earned " + videoResponse.getCoins() + " with transaction id " + videoResponse.getTransactionId();
				}				
				Toast.makeText(TellalinState.getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}	
	}

	@Override
	public void onVideoSkipped() {
		TellalinNativeExtension.NotifyCPP(TellalinEvents.VideoSkippedEvent, "You skipped the video!");
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Video Skipped", Toast.LENGTH_LONG).show();
		}	
		
	}
	
	
}
