/*
 * Holds the four gratification values as strings. Only coins can change after construction, and
 * message can be read only through toString.
 */
package com.app.pokktsdk.model;

/**
 * Gratification details handed to the video delegate.
 */
public class VideoResponse {

	private String coinStatus;
	private String coins;
	private String transactionId;
	private String message;

	public VideoResponse(String coinStatus, String coins, String transactionId, String message) {
		this.coinStatus = coinStatus;
		this.coins = coins;
		this.transactionId = transactionId;
		this.message = message;
	}

	public String getCoinStatus() {
		return coinStatus;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	public String getTransactionId() {
		return transactionId;
	}

	@Override
	public String toString() {
		// For example, ("1", "10", "t1", "ok") prints "coin_status=1, coins=10, transaction_id=t1,
		// message=ok".
		return "coin_status=" + coinStatus + ", coins=" + coins + ", transaction_id=" + transactionId + ", message=" + message;
	}
}
