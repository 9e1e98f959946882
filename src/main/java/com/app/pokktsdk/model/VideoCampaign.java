/*
 * Holds one video ad campaign as a Serializable set of fields, most of them strings that default
 * to "" instead of null. Two setters take text and turn it into typed values. setSkip(String)
 * accepts either plain seconds or a colon form, and setVc(String) parses a float. When parsing
 * fails, either setter keeps the previous value. getVideoUrl and getBannerUrl pass the stored
 * video and banner addresses to FileUtils.getFileName to get local file names inside a
 * caller-given folder.
 */
package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.Serializable;

public class VideoCampaign implements Serializable {
    /**
     * The fixed serialVersionUID lets serialized instances load again as long as the field layout
     * stays compatible; an incompatible change breaks deserialization of stored copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These string fields start as "" so their getters return non-null until a setter is given
     * null. expiryDays, surveyUrl and surveyFallbackUrl have no initializer and start as null.
     */
    private String offerId = "";
    private String campaignId = "";
    private String offerTitle = "";
    private String campaignDescription = "";
    private String campaignFormUrl = "";
    private String videoTime = "";
    private String maxLead = "";
    private String videoType = "";
    private String campSuccessLimit = "";
    private String adId = "";
    private String trackId = "";
    private String bannerSrc = "";
    private String bannerClickUrl = "";
    private String videoClickUrl = "";
    private String contentTargetingId = "";
    private String expiryDays;
    private String surveyUrl;
    private String surveyFallbackUrl;

    private int backButtonDisableFlag = 0;

    /**
     * Skip time in seconds, 0 by default; it is set directly as an int or parsed from text by
     * setSkip(String).
     */
    private int skip = 0;

    /**
     * Starts at 0 and is set directly or parsed by setVc(String).
     */
    private float vc = 0;

    private boolean isGratified = false;

    /**
     * Defaults to FollowUpType.NONE, so callers get a value even when no follow-up was set.
     */
    private FollowUpType followUpType = FollowUpType.NONE;
    private CalendarEventInfo calendarEventInfo;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getCampaignDescription() {
        return campaignDescription;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    public void setCampaignFormUrl(String campaignFormUrl) {
        this.campaignFormUrl = campaignFormUrl;
    }

    public String getMaxLead() {
        return maxLead;
    }

    public void setMaxLead(String maxLead) {
        this.maxLead = maxLead;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getCampSuccessLimit() {
        return campSuccessLimit;
    }

    public void setCampSuccessLimit(String campSuccessLimit) {
        this.campSuccessLimit = campSuccessLimit;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /*
     * Accepts plain seconds or an hh:mm:ss value; the latter is only used
     * when hours and minutes are zero.
     */
    public void setSkip(String aSkip) {
        // A null argument leaves skip unchanged. Text that TellalinUtils.hasValue rejects resets
        // skip to 0.
        if (aSkip != null) {
            try {
                if (!TellalinUtils.hasValue(aSkip)) {
                    this.skip = 0;
                } else if (aSkip.contains(":")) {
                    // Example: "00:00:15" gives 15. "00:01:30" gives 0, because parseSkipTime only
                    // keeps the seconds when hours and minutes are zero.
                    this.skip = parseSkipTime(aSkip);
                } else {
                    this.skip = Integer.parseInt(aSkip);
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Trims the text and splits it on colons. Only exactly three parts are read; any other count,
     * such as "1:30", returns 0. Non-numeric parts throw, and that exception reaches the catch in
     * setSkip(String).
     */
    private int parseSkipTime(String skipTimeStr) {
        skipTimeStr = skipTimeStr.trim();
        String[] skipTimeParts = skipTimeStr.split(":");
        if (skipTimeParts.length == 3) {
            int skipTimeHours = Integer.parseInt(skipTimeParts[0].trim());
            int skipTimeMinutes = Integer.parseInt(skipTimeParts[1].trim());
            int skipTimeSecond = Integer.parseInt(skipTimeParts[2].trim());
            if (skipTimeHours == 0 && skipTimeMinutes == 0) {
                return skipTimeSecond;
            }
            Logger.d("Skip time is coming in minutes and hours .. fix it .. " + skipTimeStr);
        }

        return 0;
    }

    public float getVc() {
        return vc;
    }

    public void setVc(float vc) {
        this.vc = vc;
    }

    /**
     * A null argument is ignored. "2.5" sets vc to 2.5f, while unparsable text is logged and vc
     * keeps its earlier value.
     */
    public void setVc(String aVc) {
        if (aVc != null) {
            try {
                this.vc = Float.parseFloat(aVc);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getBannerSrc() {
        return bannerSrc;
    }

    public void setBannerSrc(String bannerSrc) {
        this.bannerSrc = bannerSrc;
    }

    public String getBannerClickUrl() {
        return bannerClickUrl;
    }

    public void setBannerClickUrl(String bannerClickUrl) {
        this.bannerClickUrl = bannerClickUrl;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public void setVideoClickUrl(String videoClickUrl) {
        this.videoClickUrl = videoClickUrl;
    }

    public String getContentTargetingId() {
        return contentTargetingId;
    }

    public void setContentTargetingId(String contentTargetingId) {
        this.contentTargetingId = contentTargetingId;
    }

    public boolean isBannerAvailable() {
        // Needs both hasValue and a length over 6 characters; for example "a.png" (5 characters)
        // counts as unavailable.
        return TellalinUtils.hasValue(bannerSrc) && bannerSrc.length() > 6;
    }

    /**
     * The local video file name comes from campaignFormUrl, not from videoClickUrl. The result is
     * whatever FileUtils.getFileName returns for that address in folderName with its last flag set
     * to false.
     */
    public String getVideoUrl(Context context, String folderName) throws PokktRuntimeException {
        return FileUtils.getFileName(context, campaignFormUrl, folderName, false);
    }

    /**
     * Same mapping as getVideoUrl, applied to bannerSrc.
     */
    public String getBannerUrl(Context context, String folderName) throws PokktRuntimeException {
        return FileUtils.getFileName(context, bannerSrc, folderName, false);
    }

    public int getBackButtonDisableFlag() {
        return backButtonDisableFlag;
    }

    public void setBackButtonDisableFlag(int backButtonDisableFlag) {
        this.backButtonDisableFlag = backButtonDisableFlag;
    }

    public boolean isGratified() {
        return isGratified;
    }

    public void setGratified(boolean val) {
        this.isGratified = val;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public FollowUpType getFollowUpType() {
        return followUpType;
    }

    public void setFollowUpType(FollowUpType followUpType) {
        this.followUpType = followUpType;
    }

    public CalendarEventInfo getCalendarEventInfo() {
        return calendarEventInfo;
    }

    public void setCalendarEventInfo(CalendarEventInfo calendarEventInfo) {
        this.calendarEventInfo = calendarEventInfo;
    }

    public String getSurveyFallbackUrl() {
        return surveyFallbackUrl;
    }

    public void setSurveyFallbackUrl(String surveyFallbackUrl) {
        this.surveyFallbackUrl = surveyFallbackUrl;
    }
}
