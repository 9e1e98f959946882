/*
 * Takes operation-name and parameter string pairs from native code. It either stores the parameter
 * on the shared TellalinState.config or calls the matching TellalinManagerHandler action with that
 * config. The getCoins, getVideo and getVideoNonIncent operations first write extra fields: the
 * asset value, the screen name and the incentive flag. Query methods give native code video
 * availability, video value and the SDK version, and the native NotifyCPP method carries
 * TellalinEvents names back the other way.
 */
package com.tellalin.cocos2dx;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.util.Logger;

/**
 * Bridge from native code. Setters change the shared TellalinState.config, and actions pass that same
 * object, so setters must run before the action they affect, e.g. setApplicationId and
 * setSecurityKey before initTellalin.
 */
public class TellalinNativeExtension {

	/**
	 * Operations are matched exactly and case-sensitively. Unknown names reach the default case
	 * and are only logged. Parameters arrive as text and are converted case by case, and
	 * conversion errors are not caught here.
	 */
	public static void NotifyAndroid(String operation, String param) {
		Logger.d("[TELLALIN-JAVA] operation: " + operation + ", param: " + param);
		switch (operation) {
		case "setGoogleAnalyticsID":
			TellalinState.config.setGoogleAnalyticsID(param);
			break;

		case "endSession":
			TellalinManagerHandler.endSession();
			break;

		case "cacheVideoCampaign":
			TellalinManagerHandler.cacheVideoCampaign(TellalinState.config);
			break;

		case "setIntegrationType":
			// Integer.parseInt throws NumberFormatException for non-numeric text such as "2a".
			// Otherwise the int is mapped by PokktIntegrationType.tryParse.
			TellalinState.config.setIntegrationType(PokktIntegrationType.tryParse(Integer.parseInt(param)));
			break;

		case "setMixPanelProjectToken":
			TellalinState.config.setMixPanelProjectToken(param);
			break;

		case "showToast":
			TellalinManagerHandler.showToast(param);
			break;

		case "setThirdPartyUserId":
			TellalinState.config.setThirdPartyUserId(param);
			break;

		case "setSkipEnabled":
			// Boolean.valueOf returns true only for "true" in any letter case. Any other text,
			// including null, gives false. The same rule holds for the other Boolean.valueOf
			// setters below.
			TellalinState.config.setSkipEnabled(Boolean.valueOf(param));
			break;
			
		case "setBirthday":
			TellalinState.config.setBirthday(param);
			break;
		case "setMaritalStatus":
			TellalinState.config.setMaritalStatus(param);
			break;
		case "checkOfferWallCampaign":
			TellalinManagerHandler.checkOfferWallCampaign(TellalinState.config);
			break;

		case "sendAppInfo":
			TellalinManagerHandler.sendAppInfo(TellalinState.config);
			break;
			
		case "setAge":
			TellalinState.config.setAge(param);
			break;
		case "setSex":
			TellalinState.config.setSex(param);
			break;
		case "setSecurityKey":
			TellalinState.config.setSecurityKey(param);
			break;
		case "setLocation":
			TellalinState.config.setLocation(param);
			break;
		case "initTellalin":
			TellalinManagerHandler.initTellalin(TellalinState.config);
			break;
		case "setTwitterHandle":
			TellalinState.config.setTwitterHandle(param);
			break;
		case "getVideoNonIncent":
			playVideo(param, false);
			break;
		case "setCloseOnSuccessFlag":
			TellalinState.config.setCloseOnSuccessFlag(Boolean.valueOf(param));
			break;
		case "setMaturityRating":
			TellalinState.config.setMaturityRating(param);
			break;
		case "setDefaultSkipTime":
			// As with setIntegrationType, non-numeric text throws NumberFormatException.
			TellalinState.config.setDefaultSkipTime(Integer.valueOf(param));
			break;
		case "setApplicationId":
			TellalinState.config.setApplicationId(param);
			break;

		case "exportLog":
			TellalinManagerHandler.exportLog();
			break;

		case "setCustomSkipMessage":
			TellalinState.config.setCustomSkipMessage(param);
			break;

		case "setEmployment":
			TellalinState.config.setEmployment(param);
			break;

		case "setBackButtonDisabled":
			TellalinState.config.setBackButtonDisabled(Boolean.valueOf(param));
			break;
			
		case "setSelectedAnalyticsType":
			// The parameter must match an AnalyticsType constant name exactly. Otherwise valueOf
			// throws IllegalArgumentException, and a null parameter throws NullPointerException.
			TellalinState.config.setSelectedAnalyticsType(AnalyticsType.valueOf(param));
			break;			
		
		case "setAutoCaching":
			TellalinState.config.setAutoCacheVideo(Boolean.valueOf(param));
			break;
			
		case "setEducation":
			TellalinState.config.setEducation(param);
			break;
		
		case "setMobileNo":
			TellalinState.config.setMobileNo(param);
			break;
		case "setDebug":
			// Only the exact lowercase "true" turns debug on. "TRUE" gives false, unlike the
			// Boolean.valueOf setters.
			TellalinManagerHandler.setDebug(param.equals("true"));
			break;
		case "setEmailAddress":
			TellalinState.config.setEmailAddress(param);
			break;
		
		case "setFacebookId":
			TellalinState.config.setFacebookId(param);
			break;
		
		case "setFlurryApplicationKey":
			TellalinState.config.setFlurryApplicationKey(param);
			break;
		
		case "getPendingCoins":
			TellalinManagerHandler.getPendingCoins(TellalinState.config);
			break;

		case "startSession":
			TellalinManagerHandler.startSession(TellalinState.config);
			break;

		case "getCoins":
			// For this operation the parameter is the offerwall asset value, not a coin count.
			showOfferwall(param);
			break;
			
		case "getVideo":
			// Both video operations pass their parameter as the screen name and differ only in the
			// incentive flag.
			playVideo(param, true);
			break;
			
		case "setNationality":
			TellalinState.config.setNationality(param);
			break;
			
		case "setName":
			TellalinState.config.setName(param);
			break;

			
		case "showLog":
			TellalinManagerHandler.showLog(param);
			break;

		default:
			Logger.d("Unknown operation requested : " + operation + ", with param: " + param);
			break;
		}		
	}
	
	/**
	 * These queries run synchronously on the caller's thread and return the SDK's value directly.
	 */
	public static boolean isVideoAvailableOnAndroid() {
		return TellalinManagerHandler.isVideoAvailable();
	}
	
	public static float getVideoVcOnAndroid() {
		return TellalinManagerHandler.getVideoVc();
	}
	
	public static String getTellalinSDKVersionOnAndroid() {
		return TellalinManagerHandler.getSDKVersion();
	}
	
	/**
	 * Writes both fields onto the shared config before the request, so they stay set for later
	 * calls that use the config.
	 */
	private static void playVideo(String screenName, boolean isIncentivised) {
		TellalinState.config.setScreenName(screenName);
		TellalinState.config.setIncentivised(isIncentivised);
		TellalinManagerHandler.getVideo(TellalinState.config);
	}
	
	private static void showOfferwall(String assetValue) {
		TellalinState.config.setOfferWallAssetValue(assetValue);
		TellalinManagerHandler.getCoins(TellalinState.config);
	}
	
	/**
	 * Its body is supplied by native code through JNI. The event handlers call it with a
	 * TellalinEvents name and a text payload.
	 */
	public static native void NotifyCPP(String operation, String param);
}
