package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;

/**
 * Plain holder for the state attached to one SDK event; fields are unset until their setters are
 * called.
 */
public class EventInfo {
    private boolean isIncentivized;
    private VideoPlayerState videoStatus;
    /**
     * No unit or range is enforced here; callers decide what the number means.
     */
    private int currentVideoTime;
    private VideoCampaign videoCampaign;
    private String screenName;
    /**
     * The notification id, timestamp and UUID are kept as given and never parsed here.
     */
    private String notificationId;
    private String notificationTimestamp;
    private String notificationUUID;

    /**
     * Determines nature of the current video ad
     *
     * @param isIncentivized <code>true</code> if current video ad is incentivized.
     */
    public void setIsIncentivized(boolean isIncentivized) {
        this.isIncentivized = isIncentivized;
    }

    /**
     * Determines nature of the current video ad
     *
     * @return <code>true</code> if current video ad is incentivized.
     */
    public boolean isIncentivized() {
        return isIncentivized;
    }

    /**
     * The playback time from the start of the ad.
     *
     * @param currentVideoTime
     */
    public void setCurrentVideoTime(int currentVideoTime) {
        this.currentVideoTime = currentVideoTime;
    }

    public int getCurrentVideoTime() {
        return this.currentVideoTime;
    }

    /**
     * Current state of the video player
     *
     * @param videoStatus
     */
    public void setVideoStatus(VideoPlayerState videoStatus) {
        this.videoStatus = videoStatus;
    }

    public VideoPlayerState getVideoStatus() {
        return this.videoStatus;
    }

    public void setScreenName(String name) {
        this.screenName = name;
    }

    public String getScreenName() {
        return this.screenName;
    }

    public void setVideoCampaign(VideoCampaign videoCampaign) {
        this.videoCampaign = videoCampaign;
    }

    public VideoCampaign getVideoCampaign() {
        return videoCampaign;
    }

    /**
     * Null until setEventType is called.
     */
    private PokktEvents eventType;

    public void setEventType(PokktEvents eventType) {
        this.eventType = eventType;
    }

    public PokktEvents getEventType() {
        return eventType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationTimestamp() {
        return notificationTimestamp;
    }

    public void setNotificationTimestamp(String notificationTimestamp) {
        this.notificationTimestamp = notificationTimestamp;
    }

    public String getNotificationUUID() {
        return notificationUUID;
    }

    public void setNotificationUUID(String notificationUUID) {
        this.notificationUUID = notificationUUID;
    }

}
