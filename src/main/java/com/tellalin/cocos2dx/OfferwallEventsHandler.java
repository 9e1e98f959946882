/*
 * Forwards offerwall callbacks from the SDK to native code by calling NotifyCPP with an event name
 * from TellalinEvents and a string payload. When Logger.getShouldLog() is true, each callback also
 * shows a toast.
 */
package com.tellalin.cocos2dx;

import android.content.Context;
import android.widget.Toast;

import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.app.pokktsdk.util.Logger;

public class OfferwallEventsHandler implements OfferwallCampaignDelegate {

	@Override
	public void earnedCoins(int coins) {
		TellalinNativeExtension.NotifyCPP(TellalinEvents.CoinResponseEvent, String.valueOf(coins));
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Points earned " + coins, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void earnedCoins(int coins, String transactionId) {
		// The payload joins the coin count and the transaction id with a comma, for example 50 and
		// "tx9" give "50,tx9". A null id is appended as the text "null".
		String coinsAndTransactionId = new StringBuilder(String.valueOf(coins)).append(",").append(transactionId).toString();
		TellalinNativeExtension.NotifyCPP(TellalinEvents.CoinResponseWithTransIdEvent, coinsAndTransactionId);
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Points earned " + coins + " with transaction id " + transactionId ,Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void requestFailed(String reason) {
		// The failure reason is not sent to native code. The payload is always "0", and the reason
		// appears only in the toast.
		TellalinNativeExtension.NotifyCPP(TellalinEvents.CoinResponseFailedEvent, "0");
		if (Logger.getShouldLog()) {
			Toast.makeText(TellalinState.getActivity(), "Request not successful :" + reason ,Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onOfferwallCampaignCheck(Context context, boolean isCampaignsAvailable) {
		// The boolean is sent as the literal text "true" or "false".
		TellalinNativeExtension.NotifyCPP(TellalinEvents.CampaignAvailabilityEvent, isCampaignsAvailable ? "true" : "false");
		if (Logger.getShouldLog()) {
			if(isCampaignsAvailable){
				// This handler and onOfferwallClosed toast on the Context the SDK passes in, while
				// the coin callbacks use the activity from TellalinState.
				Toast.makeText(context, "Campaigns Available!!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "No Campaigns Available!!",Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onOfferwallClosed(Context context) {
		TellalinNativeExtension.NotifyCPP(TellalinEvents.OfferwallClosedEvent, "");
		if (Logger.getShouldLog()) {
			Toast.makeText(context, "Offer wall is closed!!",Toast.LENGTH_LONG).show();
		}
	}
}
