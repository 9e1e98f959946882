/*
 * Kinds of download, each with a readable label that getDescription returns, for example "banner
 * image".
 */
package com.app.pokktsdk.enums;

public enum DownloadType {
	VIDEO_DOWNLOAD("video"), IMAGE_DOWNLOAD("banner image"), NOTIFICATION_IMAGE_DOWNLOAD("notification image");

	private final String description;

	DownloadType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
