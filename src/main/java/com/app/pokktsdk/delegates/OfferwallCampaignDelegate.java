package com.app.pokktsdk.delegates;

import android.content.Context;

/**
 * Offerwall callbacks; the implementing class is named by the offerwallDelegate meta-data.
 */
public interface OfferwallCampaignDelegate {

	void earnedCoins(int coins);

	/**
	 * This overload also carries the transaction id of the earned coins.
	 */
	void earnedCoins(int coins, String transactionId);

	void requestFailed(String reason);

	void onOfferwallCampaignCheck(Context context, boolean isCampaignsAvailable);

	void onOfferwallClosed(Context context);
}
