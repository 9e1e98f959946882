/*
 * Static helpers that drive video-ad caching and playback: they check manifest permissions and
 * connectivity, copy configuration values into persistent storage, fetch a campaign list, download
 * the video and its banner, and launch the playback activity. startVideoCaching uses a stored
 * access key, or first registers the user to get one, then runs GetVideoListTask. That task's
 * success path calls checkVideoCached, which either reports an already saved file or hands off to
 * downloadVideo. The static currentVideoCampaign is shared by playback, caching, event sending and
 * deletion, and the completion and error paths release TellalinState's cache-task lock. Cached
 * offers live in tbl_offer, and deleteExtraCachedCampaigns prunes them by use_date.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.AnalyticsDelegate;
import com.app.pokktsdk.delegates.AnalyticsDelegateFactory;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.GetVideoListTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.tasks.SendUserInfoTask;
import com.app.pokktsdk.tasks.SuccessfulCompletionTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TellalinUtils {

    /**
     * Campaign that caching, playback and start events work on; null means none is held.
     * startVideoCaching's failure path and deleteVideoOffer reset it to null.
     */
    public static VideoCampaign currentVideoCampaign;

    /**
     * Treats null, blank and the literal word null (any case, surrounding spaces ignored) as
     * missing. For example "  NULL " gives false and " a " gives true. Every optional config field
     * and file name in this class is filtered through it.
     */
    public static boolean hasValue(String content) {
        return (content != null && !"".equalsIgnoreCase(content.trim()) && !"null".equalsIgnoreCase(content.trim()));
    }

    /**
     * Checks five permissions in a fixed order and throws on the first one missing, so the
     * exception names only that permission. Network availability is checked only after all five
     * pass, and its failure also shows a toast before throwing.
     */
    public static void checkPermissions(Context context) throws PokktException {
        Logger.e("checking permissions...");

        if (!ManifestData.checkPermission(context, Manifest.permission.INTERNET)) {
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_INTERNET.getErrorDescription());
        }

        if (!ManifestData.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_READ_PHONE_STATE.getErrorDescription());
        }
        if (!ManifestData.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_ACCESS_NETWORK_STATE.getErrorDescription());
        }

        if (!ManifestData.checkPermission(context, Manifest.permission.WAKE_LOCK)) {
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_WAKE_LOCK.getErrorDescription());
        }
        if (!ManifestData.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_WRITE_EXTERNAL_STORAGE.getErrorDescription());
        }


        if (!AndroidDeviceInfo.isNetworkAvailable(context)) {
            Logger.e("Problem connecting to the internet. Please Check your Internet connection.");
            Logger.showToast(context, "Problem connecting to the internet. Please Check your Internet connection.");
            throw new PokktException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
        }
    }

    /**
     * errorCode starts at 0, which is ConnectionResult.SUCCESS. If the availability check itself
     * throws, no error dialog is shown.
     */
    public static void initGooglePlayServices(Context context) {
        Logger.e("initialising Google Play services...");
        int errorCode = 0;

        try {
            errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Throwable e) {
            Logger.printStackTrace("Google Play service Error 1 ", e);
            Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
        }

        Logger.e("Google Play service Error Code is " + errorCode);

        if (errorCode != ConnectionResult.SUCCESS) {

            try {

                // The resolution dialog needs an Activity. If the context is not one, the cast
                // fails and the catch below logs the failure instead of showing anything.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) context,
                        99);
                errorDialog.show();

            } catch (Throwable e) {
                Logger.printStackTrace("Google Play service Error 2", e);
                Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
            }
        }
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so this is called from the
     * background task in fetchGoogleAdSetting. Any failure yields null, which callers must handle.
     */
    public static Info getAdvertisingIdThread(Context context) {
        Info adInfo = null;
        try {

            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        } catch (Throwable e) {

            Logger.printStackTrace(e);
        }
        Logger.e("getAdvertisingIdThread() :: got Info " + adInfo);

        return adInfo;
    }

    /**
     * The application id and security key are required and are checked in that order. Every other
     * field is copied only when hasValue accepts it, so a blank field leaves the previously stored
     * value in place rather than clearing it.
     */
    public static void populateConfigOptionalParams(Context context, TellalinConfig tellalinConfig) throws PokktException {
        if (!hasValue(tellalinConfig.getApplicationId())) {
            throw new PokktException(ErrorCode.ERROR_APPLICATION_ID.getErrorDescription());
        }

        TellalinStorage.getStore(context).setApplicationId(tellalinConfig.getApplicationId());

        // By the time this check can throw, the application id has already been written to the
        // store.
        if (!hasValue(tellalinConfig.getSecurityKey())) {
            throw new PokktException(ErrorCode.ERROR_SECURITY_KEY.getErrorDescription());
        }

        TellalinStorage.getStore(context).setSecurityKey(tellalinConfig.getSecurityKey());

        if (hasValue(tellalinConfig.getThirdPartyUserId())) {
            TellalinStorage.getStore(context).setThirdPartyUserId(tellalinConfig.getThirdPartyUserId());
        }

        if (hasValue(tellalinConfig.getEmailAddress())) {
            TellalinStorage.getStore(context).setEmailAddress(tellalinConfig.getEmailAddress());
        }

        if (hasValue(tellalinConfig.getMaturityRating())) {
            TellalinStorage.getStore(context).setMaturityRating(tellalinConfig.getMaturityRating());
        }

        if (hasValue(tellalinConfig.getMobileNo())) {
            TellalinStorage.getStore(context).setMobileNumber(tellalinConfig.getMobileNo());
        }

        // From here on, profile fields go to the user-details store rather than the main store.
        if (hasValue(tellalinConfig.getName())) {
            TellalinStorage.getUserDetails(context).setName(tellalinConfig.getName());
        }

        if (hasValue(tellalinConfig.getAge())) {
            TellalinStorage.getUserDetails(context).setAge(tellalinConfig.getAge());
        }


        if (hasValue(tellalinConfig.getSex())) {
            TellalinStorage.getUserDetails(context).setSex(tellalinConfig.getSex());
        }

        if (hasValue(tellalinConfig.getLocation())) {
            TellalinStorage.getUserDetails(context).setLocation(tellalinConfig.getLocation());
        }

        if (hasValue(tellalinConfig.getMaritalStatus())) {
            TellalinStorage.getUserDetails(context).setMaritalStatus(tellalinConfig.getMaritalStatus());
        }
        if (hasValue(tellalinConfig.getBirthday())) {
            TellalinStorage.getUserDetails(context).setBirthday(tellalinConfig.getBirthday());
        }
        if (hasValue(tellalinConfig.getFacebookId())) {
            TellalinStorage.getUserDetails(context).setFacebookID(tellalinConfig.getFacebookId());
        }
        if (hasValue(tellalinConfig.getTwitterHandle())) {
            TellalinStorage.getUserDetails(context).setTwitterHandle(tellalinConfig.getTwitterHandle());
        }
        if (hasValue(tellalinConfig.getEducation())) {
            TellalinStorage.getUserDetails(context).setEducationInformation(tellalinConfig.getEducation());
        }
        if (hasValue(tellalinConfig.getNationality())) {
            TellalinStorage.getUserDetails(context).setNationality(tellalinConfig.getNationality());
        }

        if (hasValue(tellalinConfig.getEmployment())) {
            TellalinStorage.getUserDetails(context).setEmploymentStatus(tellalinConfig.getEmployment());
        }
    }

    public static String getSdkVersion() {
        return TellalinConstants.SDK_VERSION;
    }

    /**
     * The delegate is chosen by the config's analytics type; a null delegate means nothing is
     * sent. init runs before every send. Any exception is logged and swallowed, so analytics
     * failures never reach the caller. params may be null, as the failure paths pass.
     */
    public static void sendAnalyticsEvent(Context context, TellalinConfig runTimeConfig, String event, Map<String, String> params) {
        try {
            AnalyticsDelegate selectedAnalytics = AnalyticsDelegateFactory.getAnalyticsDelegate(runTimeConfig.getSelectedAnalyticsType());

            if (selectedAnalytics != null) {
                selectedAnalytics.init(context, runTimeConfig);
                selectedAnalytics.sendEvent(event, params);
            }
        } catch (Exception e) {
            Logger.printStackTrace("Analytics Exeception::", e);
        }
    }

    /**
     * Stored value that downloadVideo resets to 0 before a download and that checkVideoCached sets
     * from the campaign when its file already exists.
     */
    public static void setVideoVc(Context context, float value) {
        TellalinStorage.getStore(context).setVideoVC(value);
    }

    public static float getVideoVc(Context context) {
        return TellalinStorage.getStore(context).getVideoVC();
    }

    /**
     * Starts up to two downloads keyed by the trimmed campaign URL. The video download carries the
     * callback that releases the cache lock, notifies the video delegate, sends analytics and
     * prunes old offers. The banner download has no callback, so its outcome affects none of
     * these.
     */
    public static void downloadVideo(final Context context, final TellalinConfig tellalinConfig, final VideoCampaign videoCampaign) {
        Logger.e("GetVideoListTask results :: new DownloadTask :: " + videoCampaign.getCampaignFormUrl().trim());

        String videoUrl = videoCampaign.getCampaignFormUrl().trim();

        TaskCallback downloadVideoTaskCallback = new TaskCallback() {
            @Override
            public void success(final Context ctx, TellalinConfig config, String[] results) {

                // The lock is released before notifying anyone, so a delegate that starts a new
                // caching run is not blocked.
                TellalinState.releaseCacheTaskLock();

                // results[0] is the download time, reported in seconds by the toast below and sent
                // as the DownloadTime analytics parameter.
                String downloadTime = results[0];
                if (DelegateFactory.getVideoDelegate(context) != null) {
                    DelegateFactory.getVideoDelegate(context).onDownloadCompleted(getVideoVc(ctx));
                }

                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("DownloadTime", downloadTime);
                eventParams.put("ConnectionType", AndroidDeviceInfo.getNetworkClass(ctx));
                sendAnalyticsEvent(context, config, "Video download completed", eventParams);

                // Pruning runs off the callback thread because it opens the database and deletes
                // files.
                execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteExtraCachedCampaigns(ctx);
                    }
                });

                // Toasts appear only when logging is enabled.
                if (Logger.getShouldLog()) {
                    Toast.makeText(context, "caching completed in " + downloadTime + " secs", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Context ctx, TellalinConfig config, String[] message) {

                // message[0] carries the error text that is forwarded to the delegate and shown in
                // the toast.
                TellalinState.releaseCacheTaskLock();
                if (DelegateFactory.getVideoDelegate(context) != null) {
                    DelegateFactory.getVideoDelegate(context).onDownloadFailed(message[0]);
                }

                sendAnalyticsEvent(context, config, "Video download failed", null);

                if (Logger.getShouldLog()) {
                    Toast.makeText(context, message[0], Toast.LENGTH_LONG).show();
                }
            }
        };

        // A blank URL skips both downloads, so the lock has to be released in the else branch.
        if (hasValue(videoUrl)) {
            TellalinUtils.setVideoVc(context, 0);
            DownloaderInfo downloaderInfo = new DownloaderInfo();
            downloaderInfo.setCampaignFormUrl(videoUrl);
            downloaderInfo.setUrl(videoUrl);
            downloaderInfo.setDownLoadType(DownloadType.VIDEO_DOWNLOAD);
            downloaderInfo.setOfferId(videoCampaign.getOfferId());
            downloaderInfo.setExpiryDays(videoCampaign.getExpiryDays());
            new DownloadTask(context, tellalinConfig, downloadVideoTaskCallback).execute(downloaderInfo);

            String bannerSrc = videoCampaign.getBannerSrc();
            if (hasValue(bannerSrc)) {
                DownloaderInfo downloaderInfoImage = new DownloaderInfo();
                // The banner is tagged with the video's URL and offer id so both files belong to
                // the same offer.
                downloaderInfoImage.setCampaignFormUrl(videoUrl);
                downloaderInfoImage.setUrl(bannerSrc);
                downloaderInfoImage.setDownLoadType(DownloadType.IMAGE_DOWNLOAD);
                downloaderInfoImage.setOfferId(videoCampaign.getOfferId());
                downloaderInfoImage.setExpiryDays(videoCampaign.getExpiryDays());
                new DownloadTask(context, tellalinConfig, null).execute(downloaderInfoImage);
            } else {
                Logger.i("Banner Source Not Found !");
            }
        } else {
            // No download task will call back on this path, so the lock is released here.
            TellalinState.releaseCacheTaskLock();
            Logger.i("Campaign URL Not Found !");
        }
    }

    /**
     * Playback needs a current campaign and at least one file in the app's video folder. On
     * success it records the play time, sends the start event and opens PlayVideoCampaignActivity.
     * Any other outcome, including an exception, sets isVideoAvailable to false.
     */
    public static void playVideo(final Context context, final TellalinConfig tellalinConfig) {
        try {

            if (currentVideoCampaign != null) {
                List<String> filelist = FileUtils.getAllFiles(context, FileUtils.getVideoFolderName(tellalinConfig.getApplicationId()));
                if (!filelist.isEmpty()) {
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs in the background so the database write does not delay opening
                            // the player.
                            DataBase dataBase = new DataBase(context);
                            try {
                                dataBase.open();
                                // use_date is the ordering deleteExtraCachedCampaigns uses, so a
                                // played offer moves behind all unplayed or older-played ones and
                                // is pruned last.
                                dataBase.update("tbl_offer", new String[]{"use_date"}, new String[]{Long.toString(System.currentTimeMillis())}, "url=?", new String[]{currentVideoCampaign.getCampaignFormUrl().trim()});
                            } catch (Exception e) {
                                Logger.printStackTrace("failed to update offer table", e);
                            } finally {
                                dataBase.close();
                            }
                        }
                    });
                    // The start event is sent before the activity launches, so it is recorded even
                    // if playback later fails.
                    sendVideoStartEvent(context, tellalinConfig);
                    Intent cachedVideoIntent = new Intent(context, PlayVideoCampaignActivity.class);
                    cachedVideoIntent.putExtra("isCached", true);
                    cachedVideoIntent.putExtra("isIncentivised", tellalinConfig.isIncentivised());
                    cachedVideoIntent.putExtra("videoCampaign", currentVideoCampaign);
                    cachedVideoIntent.putExtra("screenName", tellalinConfig.getScreenName());
                    cachedVideoIntent.putExtra("tellalinConfig", tellalinConfig);
                    // setFlags replaces any flags and addFlags then adds NEW_TASK. Android
                    // requires NEW_TASK when the context is not an Activity.
                    cachedVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    cachedVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(cachedVideoIntent);
                } else {
                    TellalinState.isVideoAvailable = false;
                    Logger.e("No video campaign available !");
                }
            } else {
                TellalinState.isVideoAvailable = false;
                Logger.e("No video campaign cached !");

            }

        } catch (Exception e) {
            TellalinState.isVideoAvailable = false;
            Logger.printStackTrace("Inside playVideo :: ", e);
        }
    }

    /**
     * Counts the play-button click in the session and sends a play-click event at video time 0
     * with status INCOMPLETE. The stored incentive option overrides the config: "1" forces true,
     * "-1" forces false, and any other value such as "0" falls back to
     * tellalinConfig.isIncentivised().
     */
    private static void sendVideoStartEvent(Context context, TellalinConfig tellalinConfig) {
        SessionManager.logEventCount(context, tellalinConfig, PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK.getValue());
        EventInfo eventInfo = new EventInfo();
        eventInfo.setCurrentVideoTime(0);
        eventInfo.setEventType(PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        eventInfo.setVideoCampaign(currentVideoCampaign);
        String incentiveOption = TellalinStorage.getStore(context).getIncentivisedOption();
        switch (incentiveOption) {
            case "1":
                eventInfo.setIsIncentivized(true);
                break;

            case "-1":
                eventInfo.setIsIncentivized(false);
                break;

            default:
                eventInfo.setIsIncentivized(tellalinConfig.isIncentivised());
                break;
        }

        String screenName = tellalinConfig.getScreenName();
        // A null screen name is replaced so the event always carries one.
        if (screenName == null) {
            screenName = "NO_SCREEN";
        }
        eventInfo.setScreenName(screenName);
        eventInfo.setVideoStatus(VideoPlayerState.INCOMPLETE);
        // No callback is passed, so the event's result is neither awaited nor checked.
        new SendEventTask(context, tellalinConfig, null).execute(eventInfo);
    }

    /**
     * prepare runs first. A non-blank stored access key leads straight to the list fetch;
     * otherwise the user is registered, and the key from the response is stored before fetching.
     * Both routes share getVideoTaskCallback. Every exception here releases the cache lock.
     */
    public static void startVideoCaching(final Context context, final TellalinConfig tellalinConfig) {
        try {
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);

            // Success resets the current campaign's gratified flag, then checks or downloads its
            // video. Failure clears the campaign, releases the lock and reports the first message
            // to the delegate. Both outcomes remove expired offers and refresh the advertising id.
            final TaskCallback getVideoTaskCallback = new TaskCallback() {
                @Override
                public void success(Context context, TellalinConfig tellalinConfig, String[] results) {

                    if (currentVideoCampaign != null) {
                        currentVideoCampaign.setGratified(false);
                    }
                    checkVideoCached(context, tellalinConfig);
                    new RemoveExpiredOffersTask(context, tellalinConfig, null).execute();
                    fetchGoogleAdSetting(context);
                }

                @Override
                public void failure(Context context, TellalinConfig tellalinConfig, String[] message) {
                    TellalinState.releaseCacheTaskLock();
                    currentVideoCampaign = null;
                    if (message != null && message.length > 0) {
                        if (DelegateFactory.getVideoDelegate(context) != null) {
                            Logger.e("getVideoTaskCallback failure message: " + message[0]);
                            DelegateFactory.getVideoDelegate(context).onDownloadFailed(message[0]);
                        }
                    }
                    new RemoveExpiredOffersTask(context, tellalinConfig, null).execute();
                    /**
                     * fire the failed analytics.
                     */
                    sendAnalyticsEvent(context, tellalinConfig, "Video download failed", null);

                    fetchGoogleAdSetting(context);
                }
            };

            // A null key is treated as empty, and the trim makes a whitespace-only key count as
            // missing too.
            String accessKey;
            if (TellalinStorage.getStore(context).getAccessKey() != null) {
                accessKey = TellalinStorage.getStore(context).getAccessKey().trim();
            } else {
                accessKey = "";
            }
            if (accessKey.length() > 0) {
                Logger.e("Start GetVideoListTask in startVideoCaching()");
                // A stored pending success parameter is posted to the status endpoint before the
                // list is fetched. The two tasks are started one after the other, with no wait
                // between them.
                String sentOfferId = TellalinStorage.getStore(context).getPendingSuccessParam();
                if (hasValue(sentOfferId)) {
                    new SuccessfulCompletionTask(context, tellalinConfig, null).execute("https://video-api.example/index.php/api/getVideoStatus", TellalinStorage.getStore(context).getPendingSuccessParam());
                }
                new GetVideoListTask(context, tellalinConfig, getVideoTaskCallback).execute();
            } else {
                Logger.e("Start registerUser() in startVideoCaching()");

                TaskCallback sendUserInfoTaskCallback = new TaskCallback() {
                    @Override
                    public void success(Context context, TellalinConfig tellalinConfig, String[] results) {
                        try {
                            // The response must hold "status" and "others". "others" is read as
                            // text and parsed again, so it can be a nested object or JSON in a
                            // string. Only status "1" stores the "accesskey" inside it and starts
                            // the list fetch; any other status ends this caching run.
                            JSONObject mainJson = new JSONObject(results[0]);
                            String status = mainJson.getString(TellalinConstants.URL_VIDEO_REST_STATUS).trim();
                            String others = mainJson.getString(TellalinConstants.URL_VIDEO_REST_OTHERS).trim();

                            if (hasValue(status) && status.equalsIgnoreCase("1")) {
                                JSONObject othersJson = new JSONObject(others);
                                String accessKey = othersJson.getString(TellalinConstants.URL_VIDEO_REST_ACCESS_KEY).trim();
                                TellalinStorage.getStore(context).setAccessKey(accessKey);
                                new GetVideoListTask(context, tellalinConfig, getVideoTaskCallback).execute();
                            } else {
                                // Any status other than "1" means no key was issued, so no list
                                // fetch follows and the lock is released.
                                TellalinState.releaseCacheTaskLock();
                            }
                        } catch (Exception e) {
                            // Reached on a missing field or malformed JSON in the registration
                            // response; the lock is released so caching is not left held.
                            TellalinState.releaseCacheTaskLock();
                            Logger.printStackTrace(e);
                        }
                    }

                    @Override
                    public void failure(Context context, TellalinConfig tellalinConfig, String[] message) {
                        TellalinState.releaseCacheTaskLock();
                        Logger.e(message[0]);
                    }
                };
                registerUser(context, tellalinConfig, sendUserInfoTaskCallback);
            }
        } catch (Exception e) {
            // Covers failures in prepare or while setting up the tasks, before any callback can
            // release the lock.
            TellalinState.releaseCacheTaskLock();
            Logger.printStackTrace("startVideoCaching() :: ", e);
        }
    }

    /**
     * Builds the request body from the config and posts it with SendUserInfoTask. The callback
     * receives the raw response text in results[0].
     */
    public static void registerUser(Context context, TellalinConfig tellalinConfig, TaskCallback callback) {
        String parameters = TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig);

        new SendUserInfoTask(context, tellalinConfig, callback).execute("https://video-api.example/index.php/api/userInfo/register", parameters);
    }

    /**
     * Reports only whether a campaign is held in memory, not whether its video file exists on
     * disk.
     */
    public static boolean isVideoInfoInCache() {
        return currentVideoCampaign != null;
    }

    /**
     * Does nothing when no campaign is current. If the campaign's file is found, this method
     * finishes the run itself: it marks the video available, stores the campaign's value, notifies
     * the delegate, releases the lock and prunes. Otherwise downloadVideo takes over, including
     * releasing the lock.
     */
    public static void checkVideoCached(Context context, TellalinConfig tellalinConfig) {
        Logger.e("Inside isVideoCached ");

        if (currentVideoCampaign != null) {

            try {
                String videoLocation = FileUtils.getFileName(context, currentVideoCampaign.getCampaignFormUrl().trim(), FileUtils.getVideoFolderName(tellalinConfig.getApplicationId()), false);
                Logger.e("Inside isVideoCached: video path: " + videoLocation);
                List<String> fileList = FileUtils.getAllFiles(context, FileUtils.getVideoFolderName(tellalinConfig.getApplicationId()));

                // Only the last path segment is compared with the folder listing. For example,
                // "/data/videos/abc.mp4" becomes "abc.mp4".
                String filename = videoLocation.substring(videoLocation.lastIndexOf("/") + 1).trim();

                if (fileList.contains(filename)) {
                    TellalinState.isVideoAvailable = true;
                    Logger.e("Inside isVideoCached:  video is cached : ");

                    if (Logger.getShouldLog()) {
                        Toast.makeText(context, "video is Cached ", Toast.LENGTH_SHORT).show();
                    }

                    Logger.e("GetVideoListTask results :: Already downloaded");

                    setVideoVc(context, currentVideoCampaign.getVc());
                    if (DelegateFactory.getVideoDelegate(context) != null) {
                        DelegateFactory.getVideoDelegate(context).onDownloadCompleted(currentVideoCampaign.getVc());
                    }
                    TellalinState.releaseCacheTaskLock();

                    execute(new Runnable() {
                        @Override
                        public void run() {
                            deleteExtraCachedCampaigns(context);
                        }
                    });
                } else {
                    downloadVideo(context, tellalinConfig, currentVideoCampaign);
                }
            } catch (PokktRuntimeException e) {
                TellalinState.releaseCacheTaskLock();
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Keeps at most the stored number of cached offers, deleting the least recently used first but
     * never the current campaign. A limit of 0 or less disables pruning. Example: limit 3 with 5
     * rows, where the oldest is current, skips row 1 and deletes rows 2 and 3, leaving 3.
     */
    public static void deleteExtraCachedCampaigns(Context context) {
        Logger.e("deleteExtraCachedCampaigns if any");
        // The stored limit must parse as an int.
        int videoCacheLimit = Integer.parseInt(TellalinStorage.getStore(context).getMaxCachedVideos());
        DataBase dataBase = new DataBase(context);
        Cursor cursor = null;
        Logger.e("videoCachelimit: " + videoCacheLimit);

        if (videoCacheLimit > 0) {

            try {
                dataBase.open();
                // offers ordered by last use, so the least recently used are removed first
                cursor = dataBase.query("tbl_offer", 1, null, "use_date");

                // When the count equals the limit, the check passes but the loop below deletes
                // nothing.
                if (cursor != null && cursor.getCount() >= videoCacheLimit) {
                    int deleteCounter = cursor.getCount();
                    Logger.e("Cached offers count: " + deleteCounter);
                    cursor.moveToFirst();

                    while (deleteCounter > videoCacheLimit) {
                        String offerId = cursor.getString(cursor.getColumnIndex("offer_id"));

                        // The current campaign's row is skipped without decrementing the counter,
                        // so the next row is considered in its place.
                        if (currentVideoCampaign != null && currentVideoCampaign.getOfferId().equalsIgnoreCase(offerId)) {
                            Logger.e("Exceeding caching limit but not deleting current campaign. Moving to next");
                        } else {
                            Logger.e("Deleting offer : " + offerId);
                            deleteVideoOffer(context, offerId);
                            deleteCounter--;
                        }

                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace("Inside deleteExtraCachedCampaigns() :: ", e);
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
                dataBase.close();
            }
        }
    }

    /**
     * A blank id does nothing. If the id matches the current campaign, the in-memory campaign is
     * cleared and marked unavailable first. The row's video and image files are then deleted, and
     * only after that the row itself.
     */
    public static void deleteVideoOffer(final Context context, String offerId) {
        DataBase dataBase = new DataBase(context);
        Cursor c = null;
        try {
            if (hasValue(offerId)) {
                if (currentVideoCampaign != null && currentVideoCampaign.getOfferId().equalsIgnoreCase(offerId)) {
                    currentVideoCampaign = null;
                    TellalinState.isVideoAvailable = false;
                }
                dataBase.open();

                c = dataBase.query("tbl_offer", 1, "offer_id=?", new String[]{offerId}, null, null, null);

                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    String videoFileName = c.getString(c.getColumnIndex("video_file_name"));
                    String imageFileName = c.getString(c.getColumnIndex("image_file_name"));

                    if (hasValue(videoFileName)) {
                        FileUtils.deleteFiles(new File(videoFileName));
                        Logger.e("Deleted file: " + videoFileName);
                    }
                    if (hasValue(imageFileName)) {
                        FileUtils.deleteFiles(new File(imageFileName));
                        Logger.e("Deleted file: " + imageFileName);
                    }
                    boolean isDeleted = dataBase.delete("tbl_offer", "offer_id=?", new String[]{offerId});
                    Logger.e("Deleted offer with id:" + offerId + isDeleted);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Logger.getShouldLog()) {
                                Toast.makeText(context, "No offers to delete !", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace("Inside deleteVideoOffer() :: ", e);
        } finally {

            if (c != null) {
                c.close();
            }
            dataBase.close();
        }

    }

    /**
     * Each call creates its own single-thread executor, so tasks from separate calls run
     * concurrently with no ordering between them. Calling shutdown right after submit still lets
     * the submitted task run to completion.
     */
    public static void execute(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
        // its thread ends once the task has run
        executor.shutdown();
    }

    /**
     * The advertising id lookup blocks, so it runs on a background thread. If the lookup fails, an
     * empty id and limited tracking set to false are stored, so earlier values are overwritten.
     */
    public static void fetchGoogleAdSetting(final Context context) {
        TellalinUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.e("Inside run of Thread after gettng getAdvertisingIdThread 2 :: ");
                Info adInfo = getAdvertisingIdThread(context);
                TellalinStorage.getStore(context).setAdId(adInfo != null ? adInfo.getId() : "");
                TellalinStorage.getStore(context).setLimitedTracking(adInfo != null && adInfo.isLimitAdTrackingEnabled());
            }

        });
    }
}
