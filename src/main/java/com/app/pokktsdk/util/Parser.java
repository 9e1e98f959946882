/*
 * Turns server JSON into SDK state and model objects. Campaign lists are parsed, and
 * response-level flags are persisted through TellalinStorage. Campaigns whose package is already
 * installed are dropped by collecting their indexes and passing them to removeFromJSONArray, a
 * step both public campaign methods depend on. The video list response stores settings, deletes
 * expired cached offers and sets TellalinUtils.currentVideoCampaign from the first entry.
 * Transaction and notification responses become lists, with notifications filtered by platform,
 * app version, country and days since last seen. On failure a method either logs and returns a
 * fallback result or rethrows a PokktRuntimeException.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.model.CalendarEventInfo;
import com.app.pokktsdk.model.TellalinNotification;
import com.app.pokktsdk.model.VideoCampaign;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * Returns how many campaigns remain after filterCampaignList drops installed apps, or 0 if
	 * parsing or filtering fails; filtering also persists the close and coin-limit settings as a
	 * side effect.
	 */
	public static int getCampaignAvailableCount(final String campaignListJson, final Context context) {
		
		int noOfCampaigns = 0;

		JSONObject filteredCampaignList;
		try {			
			filteredCampaignList = Parser.filterCampaignList(campaignListJson, context);
			// The campaigns key is always present here because filterCampaignList writes the
			// filtered array back before returning.
			JSONArray campaignArray = filteredCampaignList.getJSONArray("campaigns");
			noOfCampaigns = campaignArray.length();			
		} 
		catch (PokktRuntimeException tellalinRuntimeException) {
			Logger.printStackTrace(tellalinRuntimeException);
		}
		catch (JSONException ex) {			
			Logger.printStackTrace("MyJavaScriptInterface:: filtering campaign_list_json gave error ...", ex);
		}
			
		return noOfCampaigns;
	}
	
	/**
	 * Returns the filtered list, with installed apps removed, serialized back to JSON text, or
	 * null when filtering throws.
	 */
	public static String getCampaignAvailable(final String campaignListJson, final Context context) {
		
		String finalJson = null;

		JSONObject filteredCampaignList;
		try {			
			filteredCampaignList = Parser.filterCampaignList(campaignListJson, context);
			finalJson = filteredCampaignList.toString();
		} 
		catch (PokktRuntimeException tellalinRuntimeException) {
			Logger.printStackTrace(tellalinRuntimeException);
		}
			
		return finalJson;
	}

	/**
	 * Keeps only campaigns whose package_name is not installed and returns the same parsed object
	 * with its campaigns array replaced; any error, including a campaign without package_name, is
	 * rethrown as PokktRuntimeException.
	 */
	private static JSONObject filterCampaignList(final String campaignListJson, final Context context) throws PokktRuntimeException {
		
		// Indexes of installed campaigns, added in ascending order because the loop walks the
		// array forward, which removeFromJSONArray needs.
		final ArrayList<Integer> pos = new ArrayList<Integer>();
		
		try {
			JSONObject obj= new JSONObject(campaignListJson);

			//Closing pre close flag
			final String isCloseOnSuccess = obj.optString("close_on_success");
			// A missing or empty close_on_success leaves the stored flag unchanged; exactly "1",
			// ignoring case, sets true and any other value sets false.
			if (TellalinUtils.hasValue(isCloseOnSuccess)) {
				if (isCloseOnSuccess.equalsIgnoreCase("1")) {
					TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(true);
				} else {
					TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(false);
				}
			}

			//Persisting pre asset value.
			final String coinValueLimit = obj.optString("coin_value_limit");
			// A missing or empty coin_value_limit keeps the previously stored value.
			if (TellalinUtils.hasValue(coinValueLimit)) {
				TellalinStorage.getStore(context).setPreAssetValue(coinValueLimit);
			}

			JSONArray array= obj.getJSONArray("campaigns");
			for (int i = 0; i < array.length(); i++) {
				String pack =array.getJSONObject(i).getString("package_name");
				boolean result = AndroidDeviceInfo.isPackageInstalled(context, pack);
				// Recording installed apps for removal means the result keeps only apps not yet on
				// the device.
				if(result) // installed, add to list
				{
					pos.add(i);
				}				
			}
			// Example: with four campaigns where those at 1 and 3 are installed, pos is [1, 3] and
			// the array written back holds original entries 0 and 2.
			JSONArray finalArray = Parser.removeFromJSONArray(array, pos);
			obj.put("campaigns", finalArray);
			return obj;
		} 
		catch (JSONException ex) {
			Logger.printStackTrace(ex);
			throw new PokktRuntimeException("JSON Exception while filtering campaign list");
		}
		catch (Exception ex) {
			Logger.printStackTrace(ex);
			throw new PokktRuntimeException("Exception in filtering campaign list !");
		}
	}

	/**
	 * Copies every element whose index is not in pos into a new array in one pass, comparing each
	 * index with the head of pos. pos must be ascending with no repeats for every listed index to
	 * be dropped, and it is consumed, since matched entries are removed from the caller's list. A
	 * null or empty pos returns the input array itself, not a copy.
	 */
	public static JSONArray removeFromJSONArray(JSONArray jsonArray,ArrayList<Integer> pos) throws PokktRuntimeException {
		JSONArray finalJsonArray = new JSONArray();
		try {
			
			if (pos != null && pos.size() > 0) {
				int len = jsonArray.length();            
				for (int i = 0; i < len; i++) {
					// Once all listed indexes are matched pos is empty and the rest are copied
					// unchanged; example: length 5 with pos [0, 2] gives elements 1, 3 and 4.
					if (pos.size() > 0)  {
						// skip the next index to remove, copy everything else
						if (pos.get(0) != i) {
							finalJsonArray.put(jsonArray.get(i));
						}
						else {
							// Removing the head brings the next index to drop into position 0 for
							// a later i.
							pos.remove(0);
						}
					}
					else {
						finalJsonArray.put(jsonArray.get(i));
					}
				}
			}
			else {
				finalJsonArray = jsonArray;
			}

			return finalJsonArray;	
		}
		catch(Exception ex)
		{
			Logger.printStackTrace(ex);
			throw new PokktRuntimeException("Exception in removing from JSON Array !");
		}
	}

	/**
	 * Stores the response-level settings and keeps only the first campaign in
	 * TellalinUtils.currentVideoCampaign. The status, message and others keys are required, and any
	 * failure, including a non-numeric pull frequency, is thrown as PokktRuntimeException.
	 */
	public static void parseVideoListResponse(final String results, final Context context) throws PokktRuntimeException {

		try {

			final JSONObject mainJson = new JSONObject(results);
			final String status = mainJson.getString(TellalinConstants.URL_VIDEO_REST_STATUS);
			// The value is discarded; getString is called only so a response without a message
			// throws and is reported as a parse failure.
			mainJson.getString(TellalinConstants.URL_VIDEO_REST_MESSAGE);
			
			final JSONArray others = mainJson.getJSONArray(TellalinConstants.URL_VIDEO_REST_OTHERS);
			
			final String customSkipMessage = mainJson.optString("custom_skip_message", "").trim();
			if (TellalinUtils.hasValue(customSkipMessage)) {
				TellalinStorage.getStore(context).setCustomSkipMessage(customSkipMessage);
			}
			
			final String incentiviseOption = mainJson.optString("incentivise_option", "").trim();
			if (TellalinUtils.hasValue(incentiviseOption)) {
				TellalinStorage.getStore(context).setIncentivisedOption(incentiviseOption);
			}

			// The expiry is applied to the campaign later.
			final String offerExpiry = mainJson.optString("video_cache_ttl", TellalinConstants.OFFER_EXPIRY).trim();
			
			// Unlike the optional strings above, the cache limit is always stored, falling back to
			// VIDEO_CACHE_LIMIT when the key is missing.
			final String cacheLimit = mainJson.optString("max_cached_videos", TellalinConstants.VIDEO_CACHE_LIMIT).trim();
			TellalinStorage.getStore(context).setMaxCachedVideos(cacheLimit);

			final String expiredOffers = mainJson.optString("invalid_cached_offerids", "").trim();
			
			if (TellalinUtils.hasValue(expiredOffers)) {
				Logger.e("Expired offers: "+expiredOffers);
				// IDs are split on commas without trimming, so "a, b" deletes "a" and " b".
				final List<String> expiredOffersList = Arrays.asList(expiredOffers.split("\\,"));
				for (String expiredOfferId: expiredOffersList) {
					TellalinUtils.deleteVideoOffer(context, expiredOfferId);
				}
			}
			
			// Defaults to 60 when the key is absent.
			final String notificationPullFrequency = mainJson.optString("notification_pull_frequency", "60").trim();
			TellalinStorage.getStore(context).setNotificationFrequency(Integer.parseInt(notificationPullFrequency));
			
			for (int i = 0; i < others.length(); i++) {
				final JSONObject jsonObj = (JSONObject) others.get(i);
				VideoCampaign videoCampaign = new VideoCampaign();
				
				// A status other than "1" clears currentVideoCampaign for every entry and builds
				// nothing; with an empty others array the field keeps its earlier value whatever
				// the status.
				if (!status.equalsIgnoreCase("1")) {
					TellalinUtils.currentVideoCampaign = null;
					continue;
				}
				
				// offer_id and campaign_id are required: getString throws when either is missing,
				// failing the whole parse.
				final String offerId = jsonObj.getString("offer_id").trim();
				videoCampaign.setOfferId(offerId);
				Logger.e("Current offer id: " + offerId);
				if (TellalinUtils.hasValue(offerId)) {
					TellalinStorage.getStore(context).setOfferId(offerId);
				}
				
				final String campaignId = jsonObj.getString("campaign_id").trim();
				videoCampaign.setCampaignId(campaignId);
				
				final String offerTitle = jsonObj.optString("offer_title", "").trim();
				videoCampaign.setOfferTitle(offerTitle);

				final String campaignDescription = jsonObj.optString("campaign_description", "").trim();
				videoCampaign.setCampaignDescription(campaignDescription);

				final String campaignFormUrl = jsonObj.optString("campaign_form_url", "").trim();
				videoCampaign.setCampaignFormUrl(campaignFormUrl);

				final String maxLead = jsonObj.optString("maxlead", "").trim();
				videoCampaign.setMaxLead(maxLead);
				
				final String videoTime = jsonObj.optString("video_time", "").trim();
				videoCampaign.setVideoTime(videoTime);

				final String campaignSuccessLimit = jsonObj.optString("camp_success_limit", "").trim();
				videoCampaign.setCampSuccessLimit(campaignSuccessLimit);

				final String videoType = jsonObj.optString("video_type", "").trim();
				videoCampaign.setVideoType(videoType);

				final String adId = jsonObj.optString("adid", "").trim();
				videoCampaign.setAdId(adId);

				final String skip = jsonObj.optString("skip", "").trim();
				videoCampaign.setSkip(skip);

				final String trackId = jsonObj.optString("track_id", "").trim();
				videoCampaign.setTrackId(trackId);

				final String bannerSrc = jsonObj.optString("video_banner_src", "").trim();
				videoCampaign.setBannerSrc(bannerSrc);

				final String bannerClickUrl = jsonObj.optString("video_banner_click_thru", "").trim();
				videoCampaign.setBannerClickUrl(bannerClickUrl);
				
				// BANNER is the default; only a follow_up of type "survey" or "calendar" changes
				// it, and any other type keeps the banner fields from video_banner_src.
				videoCampaign.setFollowUpType(FollowUpType.BANNER);
				
				final String followUp = jsonObj.optString("follow_up");
				
				if (TellalinUtils.hasValue(followUp)) {
					JSONObject followUpObj;
					// optString returns a nested object as its JSON text, so it is parsed again
					// here; a follow_up that is not object text throws and fails the whole
					// response.
					followUpObj = new JSONObject(followUp);
					if (followUpObj != null)
					{
						final String followUpType = followUpObj.optString("type");
						
						// optString gives "" for a missing type, so the switch never sees null and
						// simply matches no case.
						switch (followUpType) {
						case "survey":
							// Replaces the banner taken from video_banner_src, with an empty
							// string when banner_src is missing.
							final String bannerSrcFollow = followUpObj.optString("banner_src", "").trim();
							videoCampaign.setBannerSrc(bannerSrcFollow);
							
							final String surveyUrl = followUpObj.optString("survey_url", "").trim();
							videoCampaign.setSurveyUrl(surveyUrl);

							final String surveyFallbackUrl = followUpObj.optString("fallback_url", "").trim();
							videoCampaign.setSurveyFallbackUrl(surveyFallbackUrl);

							videoCampaign.setFollowUpType(FollowUpType.SURVEY);
							break;
						case "calendar":
							final CalendarEventInfo calendarEventInfo = new CalendarEventInfo();
							
							final String title = followUpObj.optString("title", "").trim();
							calendarEventInfo.setTitle(title);
							
							final String description = followUpObj.optString("description", "").trim();
							calendarEventInfo.setDescription(description);

							final String bannerSource = followUpObj.optString("banner_src", "").trim();
							calendarEventInfo.setBannerSource(bannerSource);

							final String frequency = followUpObj.optString("frequency", "").trim();
							calendarEventInfo.setFrequency(frequency);
							
							final String frequencyCount = followUpObj.optString("frequency_count", "").trim();
							calendarEventInfo.setFrequencyCount(frequencyCount);

							final String startTime = followUpObj.optString("start_time", "").trim();
							calendarEventInfo.setStartTime(startTime);

							final String endTime = followUpObj.optString("end_time", "").trim();
							calendarEventInfo.setEndTime(endTime);
							
							videoCampaign.setCalendarEventInfo(calendarEventInfo);
							// The campaign's banner comes from the calendar event's own
							// banner_src.
							videoCampaign.setBannerSrc(calendarEventInfo.getBannerSource());
							videoCampaign.setFollowUpType(FollowUpType.CALENDAR);
							break;
						}
					}
				}
				
				final String vc = jsonObj.optString("vc", "").trim();
				videoCampaign.setVc(vc);
				// vc is also stored as the current points value, overwriting what was stored
				// before.
				TellalinStorage.getStore(context).setPoints(vc);

				final String contentTargetingId = jsonObj.optString("ctid", "").trim();
				videoCampaign.setContentTargetingId(contentTargetingId);

				final String videoClickThru = jsonObj.optString("video_click_thru", "").trim();
				videoCampaign.setVideoClickUrl(videoClickThru);
				
				// A missing or non-numeric flag yields 0.
				final int backDisableFlag = jsonObj.optInt("back_disable_flag", 0);
				videoCampaign.setBackButtonDisableFlag(backDisableFlag);

				videoCampaign.setExpiryDays(offerExpiry);
				
				// With the break below, only the first entry in others is converted and later
				// entries are never read.
				TellalinUtils.currentVideoCampaign = videoCampaign;
				// Just to get the first video offer
				break;
			}
			

		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktRuntimeException("Failed to parse the response");
		}
	}

	/**
	 * Decodes the response with HashGeneratorUtils and turns each array element into a {status,
	 * points, t_id} triple, a missing key giving "". If decoding throws, the undecoded text is
	 * parsed instead; an empty response gives an empty list, and a JSON error returns the triples
	 * collected before it.
	 */
	public static List<String[]> parseTransaction(String response, 
			final Context context,
			final TellalinConfig tellalinConfig) {
		Logger.e("parseServerResponse result " + response);

		try {
			response= HashGeneratorUtils.getDecodedValue(response); 
		}
		catch(Throwable e) {
			Logger.printStackTrace("CheckTransactionOperationTask Decoding Failed .. retry ...", e);
		}

		final List<String[]> transactionsList = new ArrayList<String[]>();
		
		final JSONArray jsonArrResponse;
		JSONObject jsonObjTransaction;
		if (TellalinUtils.hasValue(response)) {
			Logger.e("Parser: CheckTransactionOperationTask response for check transaction is " + response);
			try {
				jsonArrResponse= new JSONArray(response);
				for (int i = 0; i < jsonArrResponse.length(); i++) {
					jsonObjTransaction = jsonArrResponse.getJSONObject(i);

					final String status = jsonObjTransaction.optString("status");
					final String points = jsonObjTransaction.optString("points");
					final String transactionId = jsonObjTransaction.optString("t_id");
					transactionsList.add(new String[]{status, points, transactionId});
				}
				
				
			} catch (JSONException jsonEx) {
				Logger.printStackTrace(jsonEx);
			}
		}
		
		return transactionsList;
		
	}
	
	/**
	 * Builds a notification for each object that passes the platform, app version, country and
	 * last-seen filters, stamping each with the current time and a random UUID; non-object
	 * elements are skipped and malformed top-level JSON is rethrown as PokktRuntimeException.
	 */
	public static List<TellalinNotification> parseNotification(final String response, final Context context) throws PokktRuntimeException {

		final List<TellalinNotification> notificationList;
		notificationList = new ArrayList<TellalinNotification>();
		try {
			final JSONArray mainArray= new JSONArray(response);
			// whole days since the app was last seen
			final float days = (System.currentTimeMillis() - TellalinStorage.getStore(context).getLastSeen())/( 24 * 60 * 60 * 1000L);
			for (int i = 0; i < mainArray.length(); i++) {

				final JSONObject notiObj = mainArray.optJSONObject(i);
				if (notiObj != null) {
					TellalinNotification notification = new TellalinNotification();

					final String platform = notiObj.optString("platform");
					// An empty or missing platform matches every device; otherwise it must equal
					// "Android" ignoring case.
					if (!"Android".equalsIgnoreCase(platform) &&
							TellalinUtils.hasValue(platform)) {
						Logger.e("This notification is not for android platform !");
						continue;
					}

					final String appVersion = notiObj.optString("app_version");
					// Same rule for app_version: empty matches all, otherwise it must equal the
					// installed version ignoring case.
					if (!AndroidDeviceInfo.appVersion(context).equalsIgnoreCase(appVersion) &&
							TellalinUtils.hasValue(appVersion)) {
						Logger.e("This notification is not for this application version !");
						continue;
					}

					final JSONArray countriesJson= notiObj.optJSONArray("country");
					if (countriesJson != null) {
						final ArrayList<String> countryList = new ArrayList<String>();
						for (int j=0; j<countriesJson.length(); j++) {
							// A device whose country reads "Unknown" matches the first entry of
							// any non-empty list, while an empty country array matches no device
							// and skips the notification.
							if (AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase(countriesJson.optString(j)) || AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase("Unknown")) {
								countryList.add(countriesJson.optString(j));
								break;
							}
						}
						if (countryList.size() == 0) {
							Logger.e("This notification is not for this country !");
							continue;
						}
					}

					final String lastSeenMin = notiObj.optString("last_seen_min_days");
					if ( TellalinUtils.hasValue(lastSeenMin)) {
						Logger.e("days : "+days+" lastSeenMin: "+lastSeenMin);
						// Both bounds are inclusive: with days 1.0, a minimum of 1 and a maximum
						// of 1 both pass. A non-numeric bound throws NumberFormatException, which
						// the JSONException handler does not catch.
						if (days < Long.parseLong(lastSeenMin) ) { 
							Logger.e("user has launched application before min range !");
							continue;
						}
					}

					final String lastSeenMax = notiObj.optString("last_seen_max_days");
					if ( TellalinUtils.hasValue(lastSeenMax)) {
						Logger.e("days : "+days+" lastSeenMax: "+lastSeenMax);
						if (days > Long.parseLong(lastSeenMax) ) {
							Logger.e("user has launched application after max range !");
							continue;
						}
					}

					notification.setId(notiObj.optString("id"));	
					notification.setAppId(notiObj.optString("app_id"));
					notification.setHeader(notiObj.optString("header"));
					notification.setBody(notiObj.optString("body"));
					notification.setImageUrl(notiObj.optString("image"));
					notification.setTimeStamp(Long.toString(System.currentTimeMillis()));
					notification.setUUID(UUID.randomUUID().toString());
					
					notification.setRepeatBy(notiObj.optString("repeat_by"));
					notification.setFrequency(notiObj.optString("frequency"));
					notification.setDates(notiObj.optString("dates"));
					notification.setHour(notiObj.optString("hour"));
					notification.setDays(notiObj.optString("days"));

					final String updateTime = notiObj.optString("insertdatetime");
					if (TellalinUtils.hasValue(updateTime)) {
						// Parsed in the default time zone into epoch milliseconds; a missing or
						// unparseable value falls back to the current time.
						final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); 
						try {
							final Date date = dateFormat.parse(updateTime);
							notification.setUpdatedTime(Long.toString(date.getTime()));
						} catch (ParseException pe) {
							Logger.e("Parsing of insertdatetime failed : "+updateTime);
							notification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
						}
					} else {
						notification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
					}

					notificationList.add(notification);
				}
			}
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			throw new PokktRuntimeException("Failed To Parse Notification Response !");
		}
		return notificationList;
	}

	
}
