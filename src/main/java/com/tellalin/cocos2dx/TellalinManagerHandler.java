/*
 * Wraps TellalinManager calls for TellalinNativeExtension, logs each call and passes the activity
 * held by TellalinState. The toast, coins, pending coins, campaign check, video, caching and log
 * export calls go through runOnUiHelper, so they return at once and their work runs later on the
 * activity's UI thread. The session, debug, app info and query methods run synchronously on the
 * caller's thread. Every method passes along the config object it is given.
 */
package com.tellalin.cocos2dx;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

public class TellalinManagerHandler {

	/**
	 * An action deferred by runOnUiHelper and run on the UI thread.
	 */
	interface IUIHelperFunction {
		void execute();
	}
	
	/**
	 * Posts a Runnable to the UI thread. The Runnable builds a Handler on that thread's Looper and
	 * sends it one message tagged arg1 = 1. The UI thread already has a Looper, so func runs on a
	 * later turn of its message loop, not inside run(). The Message is created on the calling
	 * thread, but it is filled in and sent only inside run().
	 */
	private static void runOnUiHelper(final IUIHelperFunction func)
	{
		final Message msg = new Message();
		TellalinState.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A Handler built with no arguments needs a Looper on the current thread, so one
				// is prepared if missing; only a looper prepared here is looped below.
				boolean prepared = Looper.myLooper() == null;
				if (prepared) {
					Looper.prepare();
				}
				
				Handler handler = new Handler()
				{
		            @Override
		            public void handleMessage(Message msg) {
		                // Any message whose arg1 is not 1 is ignored.
		                if(msg.arg1 == 1)
		                    func.execute();
		            }
		        };
		        
		        
		        msg.arg1 = 1;
		        handler.sendMessage(msg);
		        if (prepared) {
		        	Looper.loop();
		        }
			}
		});
	}
	
	public static void initTellalin(TellalinConfig tellalinConfig) {
		Logger.d("initTellalin method Called");
		try {
			// The checks run in this order, so a null config short-circuits before its getters are
			// called. An invalid config is only logged, and the caller gets no result.
			if (tellalinConfig == null || tellalinConfig.getSecurityKey().length() == 0 || tellalinConfig.getApplicationId().length() == 0) {
				Logger.d("cannot initialize tellalin, invalid configuration!");
			} else {
				TellalinManager.initTellalin(TellalinState.getActivity(), tellalinConfig);
			}
		} catch (Exception e) {
			// Any exception from the checks or from SDK initialization is logged and swallowed
			// here, so native code sees no failure.
			Logger.printStackTrace("Exception occured in initTellalin ", e);
		}
	}

	
	public static void setDebug(boolean mode) {
		Logger.d("set DEBUG method Called");
		TellalinManager.setDebug(mode);
	}

	public static void showLog(String message) {
		Logger.d("showLog method Called");
		Logger.e(message);
	}
	
	public static void showToast(final String message) {
		Logger.d("showToast method Called");
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				Toast.makeText(TellalinState.getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public static void startSession(TellalinConfig tellalinConfig) {
		Logger.d("startSession method Called");
		// Runs on the caller's thread. Unlike initTellalin, it does no validation and catches
		// nothing.
		TellalinManager.startSession(TellalinState.getActivity(), tellalinConfig);
	}

	public static void endSession() {
		Logger.d("endSession method Called");
		TellalinManager.endSession();
	}

	public static void getCoins(final TellalinConfig tellalinConfig) {
		Logger.d("getCoins method Called");
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.getCoins(TellalinState.getActivity(), tellalinConfig);
			}
		});
	}

	public static void getPendingCoins(final TellalinConfig tellalinConfig) {
		Logger.d("getPendingCoins method Called");
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.getPendingCoins(TellalinState.getActivity(), tellalinConfig);
			}
		});
	}
	
	public static void checkOfferWallCampaign(final TellalinConfig tellalinConfig) {
		Logger.d("checkOfferWallCampaign method Called");
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.checkCampaignAvailable(TellalinState.getActivity(), tellalinConfig);
			}
		});
	}
	
	
	public static void getVideo(final TellalinConfig tellalinConfig) {
		Logger.d("getVideo method Called");
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				// Availability is checked when the task runs on the UI thread, not when getVideo
				// is called. If no video is available, nothing is played, no event goes to native
				// code, and the toast appears only when logging is on.
				if (TellalinManager.isVideoAvailable()) {
					TellalinManager.playVideoCampaign(TellalinState.getActivity(), tellalinConfig);
				}
				else {
					if (Logger.getShouldLog()) {
						Toast.makeText(TellalinState.getActivity(), "No Videos Available Right Now!!",Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}


	public static void cacheVideoCampaign(final TellalinConfig tellalinConfig) {
		Logger.d("cacheVideoCampaign method Called");		
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.cacheVideoCampaign(TellalinState.getActivity(), tellalinConfig);
			}
		});
	}
	
	public static void sendAppInfo(TellalinConfig tellalinConfig) {
		Logger.d("sendAppInfo method Called");
		TellalinManager.sendAppInfo(TellalinState.getActivity(), tellalinConfig);
	}
	
	public static void exportLog() {
		Logger.d("exportLog method Called");		
		runOnUiHelper(new IUIHelperFunction() {
			@Override
			public void execute() {
				TellalinManager.exportLog(TellalinState.getActivity());	
			}
		});
	}
	
	/**
	 * The query methods return their values directly to the caller, with no UI-thread hop.
	 */
	public static boolean isVideoAvailable() {
		Logger.d("isVideoAvailable method Called");
		return TellalinManager.isVideoAvailable();
	}
	
	public static float getVideoVc() {
		Logger.d("getVideoVC method Called");
		return TellalinManager.getVideoVc(TellalinState.getActivity());
	}
	
	public static String getSDKVersion(){
		Logger.d("getSDKVersion method Called");
		return TellalinUtils.getSdkVersion();
	}
}
