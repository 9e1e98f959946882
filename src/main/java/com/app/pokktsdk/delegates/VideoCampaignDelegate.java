package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

/**
 * Video callbacks; the implementing class is named by the videoDelegate meta-data.
 */
public interface VideoCampaignDelegate {

	void onDownloadCompleted(float videoVc);

	void onDownloadFailed(String reason);

	void onVideoDisplayed();

	void onVideoCompleted();

	void onVideoSkipped();

	void onVideoGratified(VideoResponse videoResponse);

	/**
	 * backButtonPressed tells whether the back button closed the video.
	 */
	void onVideoClosed(boolean backButtonPressed);
}
