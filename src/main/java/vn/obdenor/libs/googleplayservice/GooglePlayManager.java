/*
 * Wraps Google Play Games sign-in, the leaderboard, achievements and Google+ sharing behind static
 * methods that a host activity calls. initManager must run first. It stores the activity, surface
 * and preferences and checks Play Services, and only when they are available does it build the
 * GameHelper and read the leaderboard ID from manifest meta-data. The host then forwards lifecycle
 * events through resume, start, stop and activityResult. Each public action first checks
 * isGooglePlayServicesAvailable, then posts its Games call to the UI thread and prints any
 * exception. The leaderboard and achievement screens show a sign-in prompt instead when the helper
 * is not signed in.
 */
package vn.obdenor.libs.googleplayservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusShare;
import com.google.example.games.basegameutils.GameHelper;

/**
 * All shared state lives in static fields. The static methods reach an instance only through
 * getInstance, to call checkPlayServices.
 */
public class GooglePlayManager extends FragmentActivity{
   
    /**
     * Stays null unless initManager found Play Services available.
     */
    private static GameHelper mHelper;
    /**
     * Set from the manifest application meta-data key LEADERBOARD_ID by onLoadLeatherBoard. It
     * stays null if the key is absent or the lookup fails.
     */
    private static String LEADERBOARD_ID ;
    /**
     * Default shared preferences of the activity, used to keep the best submitted score under
     * "bestScoreGPM".
     */
    private static SharedPreferences sharedPreferences;
    private static GLSurfaceView mGLSurfaceView = null;
    private static Activity mActivity = null;
    private static boolean isGooglePlayServicesAvailable = false;
    public static GooglePlayManager instance = null;


    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Bundle key that carries the error code from showErrorDialog to ErrorDialogFragment.
     */
    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Request code for the leaderboard screen; the achievements screen uses 1000 instead.
     */
    private static final int REQUEST_LEADERBOARD = 1607;
    
    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static GooglePlayManager getInstance() {
        if (instance == null)
            instance = new GooglePlayManager();
        return instance;
    }
    /**
     * Must be called before any other method, since every other method reads mActivity, mHelper or
     * sharedPreferences.
     */
    public static void initManager(Activity activity,GLSurfaceView gameGLSurfaceView, Bundle savedInstanceState) {
    	mActivity = activity;
    	mGLSurfaceView = gameGLSurfaceView;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // checkPlayServices reads mActivity, so this must follow the assignment above.
        isGooglePlayServicesAvailable = getInstance().checkPlayServices();
        
        if (isGooglePlayServicesAvailable) {
        	// CLIENT_GAMES asks the helper for a Games API client only.
        	mHelper = new GameHelper(mActivity, GameHelper.CLIENT_GAMES);
        	GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
        		@Override
        		public void onSignInSucceeded() {
	        		// Both callbacks only log; sign-in results change no state here.
	        		Log.e("","sign in success");
        		}
        		@Override
        		public void onSignInFailed() {
	        		Log.e("","sign in fail");
        		}
        	};
        	mHelper.setup(listener);
        	// The leaderboard ID is only loaded when services are available, so it stays null
        	// otherwise.
        	onLoadLeatherBoard();
        }
    }
    /**
     * If the manifest has no meta-data, metaData is null, and getString throws a
     * NullPointerException that the inner catch prints, leaving LEADERBOARD_ID unchanged.
     */
    public static void onLoadLeatherBoard(){
    	try {
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
	    	Bundle metaData = appInfo.metaData;
	        try {
	        	LEADERBOARD_ID = metaData.getString("LEADERBOARD_ID");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    public static void resume(){
    	// Recomputed on resume; it stays false while mHelper was never built.
    	isGooglePlayServicesAvailable = mHelper != null && getInstance().checkPlayServices();
    }
    /**
     * Forwarded from the host's onStart. It is skipped entirely when services were unavailable.
     */
    public static void start() {
        if (isGooglePlayServicesAvailable) {
            mHelper.onStart(mActivity);
        }
    }
    public static void stop() {
        if (isGooglePlayServicesAvailable) {
            mHelper.onStop();
        }
    }

    /**
     * True only for SUCCESS. Any other status turns off every feature, because each method checks
     * the flag this sets.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        return (status == com.google.android.gms.common.ConnectionResult.SUCCESS);
    }

    /**
     * Packs the error code into the fragment's arguments and shows it through this instance's
     * fragment manager.
     */
    private void showErrorDialog(int errorCode) {
    	ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }
    public static class ErrorDialogFragment extends DialogFragment {
    	@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads back the code stored by showErrorDialog.
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
        	((GooglePlayManager)getActivity()).onDialogDismissed();
        }
    }
    public void onDialogDismissed(){
    	
    }
    /**
     * Forwards activity results to GameHelper so it can handle the results of activities it
     * started.
     */
    public static void activityResult(int requestCode, int resultCode, Intent data){
    	if (isGooglePlayServicesAvailable) {
    		mHelper.onActivityResult(requestCode, resultCode, data);
    	}
    }
    public static void onSaveInstanceStateGG(Bundle outState){
    	
    }

    /**
     * Submits only when the score beats the stored best. For example, with a stored best of 120, a
     * score of 100 does nothing, while 150 is submitted and 150 becomes the new best. With no
     * stored value the best is 0, so any positive first score is sent.
     */
    public static void submitScore(final long score) {
        if (isGooglePlayServicesAvailable) {
        	long bestScore = sharedPreferences.getLong("bestScoreGPM", 0);
        	if(score>bestScore){
        		Log.e("", "call submit score "+score);
        		if(mActivity!=null){
	        		mActivity.runOnUiThread(new Runnable() {  
			            public void run() {  
			            	try{
			            		Games.Leaderboards.submitScore(mHelper.getApiClient(), LEADERBOARD_ID, score);
			            		// Stored as the best only once submitted, so a score whose
			            		// submit failed can still be sent.
			            		SharedPreferences.Editor editor = sharedPreferences.edit();
			            		editor.putLong("bestScoreGPM", score);
			            		// commit writes to disk synchronously, here on the UI thread.
			            		editor.commit();
    			    		}catch (Exception e) {
    							e.printStackTrace();
    						}
			            }  
			        });
        		}
        	}
        }
    }
    
	/**
	 * Builds a Google+ share intent with the title as text, a fixed content URL and a deep link
	 * made from this app's package name, and starts it with request code 0.
	 */
	public static void shareInPlus(final String title) {	
       	if (isGooglePlayServicesAvailable) {
       		Log.e("", "share plus");
       		if(mActivity!=null){
        		mActivity.runOnUiThread(new Runnable() {  
		            public void run() {  
		            	try{
		            		Intent shareIntent = new PlusShare.Builder(mActivity)
		                    .setType("text/plain")
		                    .setText(title)
		                    .setContentUrl(Uri.parse("http://studio.example/game.html"))
		                    .setContentDeepLinkId("http://play.google.com/store/apps/details?id="+mActivity.getPackageName())
		                    .getIntent(); 
		            	mActivity.startActivityForResult(shareIntent, 0);
		            	Log.e("", "aaaa");
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
		            } 
		        });   
        	} 
        }
	}
	
    /**
     * When not signed in, this shows the sign-in prompt instead of the leaderboard.
     */
    public static void showLeatherBoard() {
        if (isGooglePlayServicesAvailable) {
        	if(mActivity!=null){
        		mActivity.runOnUiThread(new Runnable() {  
		            public void run() {  
		            	try{
			            	if (!mHelper.isSignedIn()) {
			            		makeReSignInDialog().show();
			                } else {
			                	// Uses the LEADERBOARD_ID loaded during initManager.
			                	mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), LEADERBOARD_ID), REQUEST_LEADERBOARD);
			                }
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
		            }  
		        });
        	} 
        }
    }
    
    
    
    
	/**
	 * Unlike the leaderboard screen, this does nothing when not signed in. The sign-in check runs
	 * on the calling thread, before the task is posted.
	 */
	public static void unlockAchiement(final String achievementId) {
		if (isGooglePlayServicesAvailable && mHelper.isSignedIn()) {
			if(mActivity!=null){
        		mActivity.runOnUiThread(new Runnable() {  
		            public void run() {  
		            	try{
			            	Games.Achievements.unlock(mHelper.getApiClient(), achievementId);
		    			}catch (Exception e) {
								e.printStackTrace();
						}
		            }  
		        });
			}
	    }
	}
	
    /**
     * Each call adds one step to the incremental achievement.
     */
    public static void incrementalAchiement(final String achievementId) {
        if (isGooglePlayServicesAvailable && mHelper.isSignedIn()) {
        	if(mActivity!=null){
        		mActivity.runOnUiThread(new Runnable() {  
		            public void run() {  
		            	try{
		            		Games.Achievements.increment(mHelper.getApiClient(), achievementId, 1);
		    			}catch (Exception e) {
		    					e.printStackTrace();
		    			}
		            }  
		        });
        	}
        	// Logged on the calling thread right after posting, so it does not show that the
        	// increment itself succeeded.
        	Log.e("", "google play service Increse achiment");
        }
    }
    public static void showAchiement(){
    	if (isGooglePlayServicesAvailable) {
    		if(mActivity!=null) {
		    	mActivity.runOnUiThread(new Runnable() {  
		            public void run() {  
		            	try{
			            	if (!mHelper.isSignedIn()) {
				                makeReSignInDialog().show();
			                } else {
			                	// Uses request code 1000, which differs from REQUEST_LEADERBOARD.
			                	mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 1000);
			                	Log.v("GooglePlayManager", "show Achievenet done");
			                }
		                }catch (Exception e) {
		    				e.printStackTrace();
		    			}
		            }  
		        });

        	}
    	}
    }
    
    /**
     * The Sign-In button calls connect on the helper's API client, and Close only dismisses. The
     * dialog must be shown on the UI thread, as both callers do.
     */
    public static Dialog makeReSignInDialog() {
        return new AlertDialog.Builder(mActivity).setMessage("You need Sign-In first")
                .setPositiveButton("Sign-In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mHelper.getApiClient().connect();
                    }
                })
                .setNegativeButton("Close", null).create();
    }
}
