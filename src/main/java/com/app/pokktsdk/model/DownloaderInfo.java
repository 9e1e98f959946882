/*
 * Mutable holder for one download request: its URL, DownloadType, offer ID, expiry days and
 * campaign form URL, each set and read through plain accessors with no checks.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.DownloadType;

public class DownloaderInfo {
    private String url;
    private DownloadType downLoadType;
    private String offerId;
    /**
     * Kept as text exactly as given; nothing here parses it as a number.
     */
    private String expiryDays;
    private String campaignFormUrl;

    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    public void setCampaignFormUrl(String campaignFormUrl) {
        this.campaignFormUrl = campaignFormUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadType getDownLoadType() {
        return downLoadType;
    }

    public void setDownLoadType(DownloadType downLoadType) {
        this.downLoadType = downLoadType;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }
}
