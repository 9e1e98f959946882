/*
 * Plays a locally cached campaign video full screen, with a progress bar, a countdown and an
 * optional skip control. After playback it moves on to a banner, a survey page or a calendar
 * event, depending on the campaign's follow-up type. onCreate reads the config, campaign and
 * screen name from the intent and works out the incentive, skip and back-button settings.
 * initVideoView then registers the player listeners and sets the video URI; when the player is
 * prepared it starts playback and a 100 ms CountDownTimer that advances currentVideoTime and
 * redraws progress. playerState is shared by the lifecycle callbacks, listeners and gratifyUser,
 * and most exits call onVideoClosed before finish so the delegate is notified and the shared
 * current campaign is cleared.
 */
package com.app.pokktsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.ManifestData;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Class PlayVideoCampaignActivity.
 */
public class PlayVideoCampaignActivity
		extends
        Activity
{

	/**
	 * The tellalinConfig.
	 */
	private TellalinConfig tellalinConfig;

	/**
	 * The video foldername.
	 */
	private String		videoFoldername;

	/**
	 * The image foldername.
	 */
	private String		imageFoldername;

	/**
	 * The is incentivised.
	 */
	private boolean		isIncentivised;

	/**
	 * The current video time.
	 */
	private int			currentVideoTime	= 0;

	/**
	 * The player state.
	 */
	private VideoPlayerState playerState;

	/**
	 * The is banner visible.
	 */
	private boolean		isBannerVisible		= false;

	/**
	 * The is survey visible.
	 */
	private boolean		isSurveyVisible		= false;

	/**
	 * The is skip enabled.
	 */
	private boolean		shouldSkip			= true;

	/**
	 * The timer.
	 */
	private CountDownTimer	timer;

	/**
	 * The back button disabled.
	 */
	private boolean		backButtonDisabled;

	/**
	 * The video campaign.
	 */
	private VideoCampaign		videoCampaign	= new VideoCampaign();

	/**
	 * The screen name.
	 */
	private String screenName;

	/** The tv total duration. */
	private TextView tvTotalDuration;
	/** The skip button. */
	private ImageButton skipButton;
	/** The skip text. */
	private TextView skipText;
	/** The progress bar. */
	private ProgressBar progressBar;
	/** The video view. */
	private VideoView videoView;
    /** The incent text. */
    private TextView incentText;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.e("creating PlayVideoCampaignActivity...");

		// Layout and view ids are looked up by name with getIdentifier, against the application's
		// package name. If any step throws, the method logs and returns without calling finish and
		// without reading the intent.
		try
		{
			// requestWindowFeature has to run before setContentView, because Android rejects
			// window feature requests once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			int resourceId = getResources().getIdentifier("video_layout", "layout", getApplicationContext().getPackageName());
			setContentView(resourceId);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			resourceId = getResources().getIdentifier("id_tvduration", "id", getApplicationContext().getPackageName());
			tvTotalDuration = findViewById(resourceId);
			resourceId = getResources().getIdentifier("id_btn_skip", "id", getApplicationContext().getPackageName());
			skipButton = findViewById(resourceId);
			resourceId = getResources().getIdentifier("id_skiptext", "id", getApplicationContext().getPackageName());
			skipText = findViewById(resourceId);
			resourceId = getResources().getIdentifier("id_progress_bar", "id", getApplicationContext().getPackageName());
			progressBar = findViewById(resourceId);
			resourceId = getResources().getIdentifier("id_videoview", "id", getApplicationContext().getPackageName());
			videoView = findViewById(resourceId);
            resourceId = getResources().getIdentifier("id_incent_text", "id", getApplicationContext().getPackageName());
            incentText = findViewById(resourceId);
        }
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			return;
		}

		try
		{
			// If the config extra is missing, the getApplicationId call below throws, and the
			// catch at the end of onCreate finishes the activity.
			tellalinConfig = (TellalinConfig)getIntent().getSerializableExtra("tellalinConfig");
			screenName = getIntent().getStringExtra("screenName");
			videoCampaign = (VideoCampaign)getIntent().getSerializableExtra("videoCampaign");
			// The stored option overrides the caller's flag: "1" forces incentivised, "-1" forces
			// not incentivised, and "0" or any other value falls back to the intent extra, which
			// defaults to false. A null option makes the string switch throw, and the activity
			// finishes.
			String option = TellalinStorage.getStore(this).getIncentivisedOption();

			switch (option)
			{
				case "1" :
					isIncentivised = true;
					break;
				case "-1" :
					isIncentivised = false;
					break;
				case "0" :
				default :
					isIncentivised = getIntent().getBooleanExtra("isIncentivised", false);
			}

			videoFoldername = FileUtils.getVideoFolderName(tellalinConfig.getApplicationId());
			imageFoldername = FileUtils.getImageFolderName(tellalinConfig.getApplicationId());
			// INCOMPLETE keeps resumeVideoPlayback from starting the player when onResume runs
			// straight after onCreate. Only the prepared listener moves the state to PLAYING.
			playerState = VideoPlayerState.INCOMPLETE;

			if (screenName == null)
				screenName = "NO_SCREEN";

			// shouldSkip must be settled before initVideoView, because the skip button's click
			// listener is attached only when it is true at that moment.
			shouldSkip = tellalinConfig.isSkipEnabled();

			Logger.e("videoUrl: " + videoCampaign.getVideoUrl(this, videoFoldername));

			Logger.d("video skip time is: " + videoCampaign.getSkip());

			// The skip value is in seconds. A value of 0 is replaced by the config default when
			// that default is positive, so a default of 5 shows the skip button after 5000 ms. A
			// value of -1 becomes 0 and turns skipping off, and any other value is kept.
			if (videoCampaign.getSkip() == 0 && tellalinConfig.getDefaultSkipTime() > 0)
			{
				videoCampaign.setSkip(tellalinConfig.getDefaultSkipTime());
				Logger.d("video skip time is set to default skip time: " + videoCampaign.getSkip());
			}
			else if (videoCampaign.getSkip() == -1)
			{
				videoCampaign.setSkip(0);
				shouldSkip = false;
			}

			// A flag of -1 disables back, 1 enables it and 0 defers to the config. Any other value
			// leaves backButtonDisabled at false, so back is allowed.
			switch (videoCampaign.getBackButtonDisableFlag())
			{
				case -1 :
					backButtonDisabled = true;
					break;
				case 0 :
					backButtonDisabled = tellalinConfig.isBackButtonDisabled();
					break;
				case 1 :
					backButtonDisabled = false;
					break;
			}

			// Runs last because the listeners it installs read shouldSkip, the skip time and the
			// other settings above.
			initVideoView();
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Inits the video view.
	 */
	private void initVideoView()
	{
		Logger.e("initializing video view...");

		// Listeners are installed before setVideoURI so the prepared, error and completion
		// callbacks are in place before the player starts loading.
		setUpVideoEventListeners();

		try {

			// The campaign's URL is treated as a local file path: it is checked with File.exists
			// and, if the file is present, handed to the VideoView as a Uri.
			String videoName = videoCampaign.getVideoUrl(this, videoFoldername);

			File videoFile = new File(videoName);
			if (videoFile.exists())
			{
				Uri videoUri = Uri.parse(videoName);
				if (videoView != null)
				{
					videoView.setVideoURI(videoUri);
				}
			}
			else
			{
				//Video file not exist
				Logger.e("Video File does not exist");

				// When the file is missing, playback never starts. The delegate is told the video
				// closed, a file-error event is reported, and the activity finishes.
				onVideoClosed(this, tellalinConfig, false);
				callVideoEventApi(PokktEvents.VIDEO_EVENT_FILE_ERROR);
				finish();
			}

		}
		catch (Exception e) {
			Logger.printStackTrace(e);
			finish();
		}

	}

	/**
	 * Sets the up video event listeners.
	 */
	private void setUpVideoEventListeners()
	{
		// stopTimer runs before startTimer because startTimer does nothing while a timer already
		// exists; the new timer counts down the whole duration in milliseconds.
		videoView.setOnPreparedListener(new OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				Logger.e("video player is prepared, video duration is: " + videoView.getDuration());

				videoView.start();
				playerState = VideoPlayerState.PLAYING;

				stopTimer();
				startTimer(videoView.getDuration());

				// The duration in milliseconds is stored on the campaign as a string before the
				// impression event is sent, so that event carries it.
				videoCampaign.setVideoTime("" + videoView.getDuration());
				callVideoEventApi(PokktEvents.VIDEO_EVENT_IMPRESSION);

				if(DelegateFactory.getVideoDelegate(getApplicationContext()) != null){
					DelegateFactory.getVideoDelegate(getApplicationContext()).onVideoDisplayed();
				}

				TellalinUtils.sendAnalyticsEvent(PlayVideoCampaignActivity.this, tellalinConfig, "Video displayed", null);
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// COMPLETE must be set before gratifyUser runs, since it credits the reward only
				// in this state.
				playerState = VideoPlayerState.COMPLETE;
				Logger.e("video playback completed!");
				Logger.e("------------------------------");
				Logger.e("current position is: " + mp.getCurrentPosition());
				Logger.e("video duration is: " + mp.getDuration());
				Logger.e("video playback: " + videoView.isPlaying());
				Logger.e("------------------------------");

				if(videoView.isPlaying()) {
					videoView.stopPlayback();
				}

				SessionManager.increaseVideoWatchedCount(PlayVideoCampaignActivity.this, tellalinConfig);

				gratifyUser();

				if(DelegateFactory.getVideoDelegate(getApplicationContext()) != null){
					DelegateFactory.getVideoDelegate(getApplicationContext()).onVideoCompleted();
				}

				TellalinUtils.sendAnalyticsEvent(PlayVideoCampaignActivity.this, tellalinConfig, "Video completed", null);
				stopTimer();

				// NONE closes at once. CALENDAR and BANNER show the banner only if the campaign
				// flags one and its image file exists, otherwise they close. The calendar event
				// itself is added only later, from the banner's click handler.
				switch (videoCampaign.getFollowUpType())
				{
					case NONE :
						Logger.e("no followup is available!");
						onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
						finish();
						break;
					case CALENDAR:
					case BANNER :
						Logger.e("checking for banner to show...");
						try
						{
							// A PokktRuntimeException from the banner lookup closes the activity
							// in the same way as a missing banner.
							if (videoCampaign.isBannerAvailable())
							{
								Logger.e("banner available, displaying!");

								String bannerUrl = videoCampaign.getBannerUrl(PlayVideoCampaignActivity.this, imageFoldername);

								File banner = new File(bannerUrl);
								if (banner.exists())
								{
									showBanner(bannerUrl);
								}
								else
								{
									Logger.e("no banner is available!");
									onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
									finish();
								}
							}
							else
							{
								Logger.e("no banner is available!");
								onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
								finish();
							}
						}
						catch (PokktRuntimeException e)
						{
							Logger.printStackTrace(e);
							onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
							finish();
						}
						break;
					case SURVEY :

						try
						{
							// For SURVEY an available banner takes precedence, and the survey is
							// then reached from the banner's click handler. Only without a banner
							// is the survey page shown directly.
							if (videoCampaign.isBannerAvailable())
							{
								String bannerUrl = videoCampaign.getBannerUrl(PlayVideoCampaignActivity.this, imageFoldername);

								File banner = new File(bannerUrl);
								if (banner.exists())
								{
									showBanner(bannerUrl);
								}
								else
								{
									onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
									finish();
								}
							}
							else
							{
								showSurvey(videoCampaign.getSurveyUrl());
							}
						}
						catch (PokktRuntimeException e)
						{
							Logger.printStackTrace(e);
							onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
							finish();
						}
						break;
				}
			}
		});

		// Every touch is consumed. On ACTION_UP the click URL is checked after 100 ms; if one
		// exists, the video pauses with state PAUSED, so onResume continues from currentVideoTime
		// when the user returns.
		videoView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent event)
			{
				Logger.e("tap detected during video play, checking for url to open...");
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The Handler is created on the UI thread that delivers touch events, so the
					// delayed Runnable can touch the VideoView.
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							if (TellalinUtils.hasValue(videoCampaign.getVideoClickUrl()))
							{
								Logger.e("url found, opening it...");
								videoView.pause();
								playerState = VideoPlayerState.PAUSED;
								stopTimer();

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(videoCampaign.getVideoClickUrl()));
								startActivity(intent);
								callVideoEventApi(PokktEvents.VIDEO_EVENT_VIEW_CLICK);
							}
						}
					}, 100L);
				}
				return true;
			}
		});

		// Any player error deletes the offer on a background task, closes the ad, stops the timer,
		// reports a play error and finishes. Returning true marks the error as handled, so
		// MediaPlayer does not go on to call the completion listener.
		videoView.setOnErrorListener(new OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Logger.e("Media Player Error. what : " + what + " extra : " + extra);
				Logger.e("error playing video media, try again later!");

				if (videoView.isPlaying())
				{
					videoView.stopPlayback();
				}

				TellalinUtils.execute(new Runnable()
				{
					public void run(){
						TellalinUtils.deleteVideoOffer(PlayVideoCampaignActivity.this, videoCampaign.getOfferId());
					}
				});

				onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
				stopTimer();
				callVideoEventApi(PokktEvents.VIDEO_EVENT_PLAY_ERROR);

				finish();

				return true;
			}
		});

		// Only the click listener depends on shouldSkip here; whether the button is visible is
		// decided tick by tick in onProgressUpdate.
		if (shouldSkip)
		{
			skipButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				public void onClick(View view)
				{
					Logger.e("video skip requested! confirming...");

					// Playback and the timer stop while the dialog is open, so currentVideoTime
					// freezes and the resume can seek back to it.
					videoView.pause();
					playerState = VideoPlayerState.PAUSED;
					stopTimer();

					AlertDialog.Builder alert = new AlertDialog.Builder(PlayVideoCampaignActivity.this);
					// The message is chosen in order: the stored custom message, then the config's
					// custom message, then the built-in text.
					String message = TellalinStorage.getStore(PlayVideoCampaignActivity.this).getCustomSkipMessage();

					if (!TellalinUtils.hasValue(message))
					{
						if (TellalinUtils.hasValue(tellalinConfig.getCustomSkipMessage()))
						{
							message = tellalinConfig.getCustomSkipMessage();
						}
						else
						{
							message = "Skipping this video will earn you NO rewards. Are you sure?";
						}
					}

					alert.setMessage(message);
					alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Logger.e("video skip confirmed!");
							// SKIPPED makes gratifyUser credit nothing and only report an event.
							// It also keeps resumeVideoPlayback from restarting when the dialog's
							// dismiss listener fires afterwards.
							playerState = VideoPlayerState.SKIPPED;

							gratifyUser();

							if(DelegateFactory.getVideoDelegate(getApplicationContext()) != null){
								DelegateFactory.getVideoDelegate(getApplicationContext()).onVideoSkipped();
							}

							TellalinUtils.sendAnalyticsEvent(PlayVideoCampaignActivity.this, tellalinConfig, "Video skipped", null);
							onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
							finish();
						}
					});
					// No, cancel and (on newer APIs) dismiss all resume playback from the paused
					// position.
					alert.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Logger.e("video skip rejected! resuming video...");
							resumeVideoPlayback();
						}
					});
					alert.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							Logger.e("video skip rejected! resuming video...");
							resumeVideoPlayback();
						}
					});

					// Builder.setOnDismissListener exists only from API 17, hence the version
					// check. On those devices the listener also runs after either button closes
					// the dialog.
					if (AndroidDeviceInfo.getApiVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						alert.setOnDismissListener(new OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								Logger.e("video skip rejected! resuming video...");
								resumeVideoPlayback();
							}
						});
					}

					alert.show();
				}
			});
		}
	}

	/**
	 * Resume video playback.
	 */
	private void resumeVideoPlayback()
	{
		// Playback restarts only from PAUSED or PLAYING. It seeks to the timer-tracked
		// currentVideoTime rather than the player's own position, so a pause at 4200 ms resumes
		// with seekTo(4200), and the timer restarts for the full duration.
		if (!(playerState == VideoPlayerState.COMPLETE
						|| playerState == VideoPlayerState.SKIPPED
						|| playerState == VideoPlayerState.INCOMPLETE))
		{
			videoView.start();
			videoView.seekTo(currentVideoTime);
			playerState = VideoPlayerState.PLAYING;
			startTimer(videoView.getDuration());
		}

		// Once the video has completed, any resume closes the activity, for example when returning
		// from a banner's click URL.
		if (playerState == VideoPlayerState.COMPLETE)
		{
			onVideoClosed(this, tellalinConfig, false);
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing from PLAYING or INCOMPLETE marks the state PAUSED and stops the timer; COMPLETE,
		// SKIPPED and an existing PAUSED state are left as they are.
		if (!(playerState == VideoPlayerState.COMPLETE
						|| playerState == VideoPlayerState.SKIPPED
						|| playerState == VideoPlayerState.PAUSED))
		{
			videoView.pause();
			playerState = VideoPlayerState.PAUSED;
			stopTimer();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		Logger.i("Stopped Play Video Activity");
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// While the banner or survey is showing, back always closes, with backButtonPressed true.
		// During playback it closes only when back is not disabled, and gratifyUser then credits
		// nothing unless the video already completed.
		if( isBannerVisible || isSurveyVisible){
			onVideoClosed(this, tellalinConfig, true);
			super.onBackPressed();
			finish();
		}
		else{
			if(!backButtonDisabled){
				stopTimer();
				gratifyUser();
				onVideoClosed(this, tellalinConfig, true);
				finish();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Also runs right after onCreate, when the state is still INCOMPLETE, so nothing happens
		// until the player is prepared.
		resumeVideoPlayback();
	}

	/**
	 * On progress update.
	 *
	 * @param videoDuration the video duration
	 */
	public void onProgressUpdate(int videoDuration){

		try {

			// Float division keeps the fraction: 4500 ms of 30000 ms gives 0.15 * 100 = 15
			// percent.
			int progress = (int) (((float)currentVideoTime / videoDuration) * 100.0);
			progressBar.setMax(100);
			progressBar.setProgress(progress);

			// Integer division truncates: (30000 - 4500) / 1000 = 25 seconds. The value is clamped
			// at 0 because the timer can step currentVideoTime past the duration.
			int remainingSeconds = (videoDuration - currentVideoTime) / 1000;
			if (remainingSeconds < 0) {
				remainingSeconds = 0;
			}
			tvTotalDuration.setText(String.valueOf(remainingSeconds));

			// Skip UI changes only when skipping is allowed and both times are positive. With a
			// skip of 5 s and currentVideoTime of 2300, the text reads (5000 - 2300) / 1000 = 2
			// seconds; from 5000 ms on, the button replaces the text.
			if (shouldSkip && videoCampaign.getSkip() >= 0 && currentVideoTime > 0 && videoDuration > 0) {
				if (currentVideoTime >= (videoCampaign.getSkip() * 1000)) {
					skipText.setVisibility(View.GONE);
					skipButton.setVisibility(View.VISIBLE);
					// The incentive text is shown only alongside an available skip button, and
					// only for incentivised videos.
					if(isIncentivised){
						incentText.setVisibility(View.VISIBLE);
						incentText.setText(" more seconds only for your reward!!");
					}
				} else {
					skipText.setVisibility(View.VISIBLE);
					skipText.setText("You can skip video in "
							+ ((videoCampaign.getSkip() * 1000) - currentVideoTime) / 1000 + " seconds");
					skipButton.setVisibility(View.GONE);
				}
			}

		}catch (Exception e){
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Show survey.
	 *
	 * @param surveyUrl the survey url
	 */
	private void showSurvey(String surveyUrl)
	{
		try
		{
			// Orientation is released and the survey layout replaces the video layout, so the
			// video views are no longer displayed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			int resourceId = getResources().getIdentifier("survey_layout", "layout", getPackageName());
			setContentView(resourceId);

			resourceId = getResources().getIdentifier("id_web", "id", getPackageName());
			final WebView webview = findViewById(resourceId);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);

			// Page script can call Android.closeVideoActivity() through this bridge to close the
			// ad.
			webview.addJavascriptInterface(new CloseVideoInterface(this), "Android");

			resourceId = getResources().getIdentifier("id_cancel_button", "id", getPackageName());
			ImageButton btn = findViewById(resourceId);
			btn.setVisibility(View.VISIBLE);
			// The cancel button closes the ad without counting as a back press.
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
					finish();
				}
			});

			resourceId = getResources().getIdentifier("id_progress", "id", getPackageName());

			final ProgressBar progress = findViewById(resourceId);
			// The bar starts at 10; onProgressChanged re-shows it and hides it again once loading
			// reaches 100.
			progress.setProgress(10);
			progress.setMax(100);

			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					if (progress.getVisibility() == View.GONE)
						progress.setVisibility(View.VISIBLE);
					Logger.i("Survey loading : " + newProgress);
					setValue(newProgress);
					if (newProgress == 100) {
						progress.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}

				public void setValue(int progress1) {
					progress.setProgress(progress1);
				}
			});


			// Every navigation is intercepted and true is returned. tel links open the dialer,
			// mailto links open a send intent, intent links are rebuilt by hand, and anything else
			// is loaded again into this WebView.
			webview.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Logger.i("Override :" + url);
					try{

						Uri uri = Uri.parse(url);

						if( "tel".equalsIgnoreCase(uri.getScheme()) ){
							webview.stopLoading();
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(uri);
							startActivity(intent);
						}
						else if( "mailto".equalsIgnoreCase(uri.getScheme()) ){
							webview.stopLoading();
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setData(uri);
							startActivity(intent);
						}
						else if( "intent".equalsIgnoreCase(uri.getScheme()) ){
							webview.stopLoading();
							try {
								String[] actionParam = url.split(";");
								if( actionParam.length > 0){
									Intent intent = new Intent();
									for(int i=1 ; ( i < actionParam.length - 1 ) ; i++ ){
										// A middle piece without '=' makes keyValue[1] throw,
										// which falls through to the fallback URL below.
										String keyValue[] = actionParam[i].split("=");
										if( "action".equalsIgnoreCase(keyValue[0])){
											intent.setAction(keyValue[1]);
										}
										else if( "category".equalsIgnoreCase(keyValue[0])){
											intent.addCategory (keyValue[1]);
										}
										else{
											if( TellalinUtils.hasValue(keyValue[0]) && ! "package".equalsIgnoreCase(keyValue[0])){
												Logger.i("Extra parameters in survey action. key :" + keyValue[0] + " value: " + keyValue[1]);
												intent.putExtra(keyValue[0], keyValue[1]);
											}
										}
									}
									// With CATEGORY_BROWSABLE added and no explicit component, the
									// intent resolves only through intent filters that accept its
									// action and the browsable category.
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setComponent(null);
									startActivity(intent);
								}
								else{
									Logger.i("Invalid Survey Follow up action!");
								}
							}
							catch (Exception e){
								Logger.printStackTrace(e);
								String followupUrl = videoCampaign.getSurveyFallbackUrl();
								Logger.i("Survey fallback URL is: " + followupUrl);
								if (TellalinUtils.hasValue(followupUrl))
									webview.loadUrl(followupUrl);
								else
									Logger.e("Survey fallback URL is empty");
							}
						}
						else{
							webview.loadUrl(url);
						}

					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
					return true;
				}
			});

			// A '?' is added unless the URL already has a query, in which case '&' is used. The
			// key, campaign, offer, user and event-type parameters follow, then the package and
			// user-info request strings.
			StringBuilder buffer = new StringBuilder(surveyUrl);

			if (surveyUrl.contains("?"))
				buffer.append("&");
			else
				buffer.append("?");

			// The survey-shown event is counted before the page is requested.
			SessionManager.logEventCount(this, tellalinConfig, PokktEvents.SURVEY_SHOWN_EVENT.getValue());

			HttpUtils.appendRequestParam(buffer, "key=", TellalinStorage.getStore(this).getAccessKey());

			HttpUtils.appendRequestParam(buffer, "&campaign_id=", videoCampaign.getCampaignId());
			HttpUtils.appendRequestParam(buffer, "&offer_id=", videoCampaign.getOfferId());
			HttpUtils.appendRequestParam(buffer, "&opt_userid=", TellalinStorage.getStore(this).getThirdPartyUserId());
			HttpUtils.appendRequestParam(buffer, "&event_type=", Integer.toString(PokktEvents.SURVEY_SHOWN_EVENT.getValue()));

			// prepare fills the package data before getAsRequestString reads it.
			TellalinPackage.getTellalinPackage().prepare(this, tellalinConfig, false);
			buffer.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
			buffer.append(SessionManager.getUserInfoRequestString());

			webview.loadUrl(buffer.toString());
			Logger.i("survey url: " + buffer.toString());

			// Set only after the load call returns without error; onBackPressed relies on it to
			// close instead of applying the back-button rule.
			isSurveyVisible = true;

		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
			finish();
		}

	}

	/**
	 * Show banner.
	 *
	 * @param bannerUrl the banner url
	 */
	@SuppressLint("NewApi")
	private void showBanner(String bannerUrl)
	{
		try
		{
			// Orientation is released and the banner image is decoded from the local file. If the
			// file cannot be decoded, BitmapFactory returns null and the ImageView shows nothing.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			int resourceId = getResources().getIdentifier("banner_layout", "layout", getPackageName());
			setContentView(resourceId);

			resourceId = getResources().getIdentifier("id_imageview", "id", getPackageName());
			ImageView iv = findViewById(resourceId);
			iv.setScaleType(ScaleType.FIT_CENTER);

			Bitmap bm = BitmapFactory.decodeFile(bannerUrl);
			iv.setImageBitmap(bm);

			// A click chooses the first match in order: open the banner click URL and report a
			// banner click, otherwise show the survey, otherwise add a calendar event for CALENDAR
			// follow-ups. With none of these, the click does nothing.
			iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (TellalinUtils.hasValue(videoCampaign.getBannerClickUrl()))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(videoCampaign.getBannerClickUrl()));
						startActivity(intent);
						callVideoEventApi(PokktEvents.VIDEO_EVENT_BANNER_CLICK);
					}
					else if (TellalinUtils.hasValue(videoCampaign.getSurveyUrl()))
					{
						showSurvey(videoCampaign.getSurveyUrl());
					}
					else if(videoCampaign.getFollowUpType() == FollowUpType.CALENDAR){
						addBannerEventInCalendar();
					}
				}
			});

			resourceId = getResources().getIdentifier("id_closebutton", "id", getPackageName());
			ImageButton btn = findViewById(resourceId);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
					finish();
				}
			});

			// Makes back press close the ad unconditionally from now on.
			isBannerVisible = true;
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
			finish();
		}
	}

    /**
     * Gratifies the user once the video has been completed.
     */
	private void gratifyUser()
	{
		// Credits at most once per campaign. It requires COMPLETE, a non-null shared current
		// campaign and that campaign not yet gratified. Because onVideoClosed clears the shared
		// campaign, calling this after a close credits nothing.
		Logger.i("gratifying the user...");
		try
		{
			if (playerState == VideoPlayerState.COMPLETE && TellalinUtils.currentVideoCampaign != null && !TellalinUtils.currentVideoCampaign.isGratified())
			{
				Logger.i("video playback completed but not yet gratified! checking if incentivised...");
				if (isIncentivised)
				{
					Logger.i("video is incentivised!");
					// A campaign reward of 0 is replaced by the stored points value before it is
					// reported as coins and added to total revenue.
					if(videoCampaign.getVc() == 0){
						videoCampaign.setVc(TellalinStorage.getStore(this).getPoints());
						Logger.i("video vc is taken from TellalinStorage. vc: " + videoCampaign.getVc());
					}

					VideoResponse videoResponse = new VideoResponse("1", "0", "", "");
					videoResponse.setCoins(videoCampaign.getVc()+"");

					Logger.i("finally, video vc is " + videoCampaign.getVc() + "! notify user...");

					SessionManager.updateTotalRevenue(this, tellalinConfig, videoCampaign.getVc());

					if(DelegateFactory.getVideoDelegate(getApplicationContext()) != null)
					{
						DelegateFactory.getVideoDelegate(getApplicationContext()).onVideoGratified(videoResponse);
					}

					TellalinUtils.sendAnalyticsEvent(this, tellalinConfig, "Video gratified", null);
				}
				else
				{
					Logger.i("video is not incentivised!");
				}

				// The flag is set even for non-incentivised videos, so the completion path
				// followed by a back press cannot run this branch twice.
				TellalinUtils.currentVideoCampaign.setGratified(true);
			}
			else
			{
				Logger.e("------------------------------");
				Logger.e("video playback status is: " + playerState);
				if(TellalinUtils.currentVideoCampaign != null)
					Logger.e("video is gratified: " + TellalinUtils.currentVideoCampaign.isGratified());
				Logger.e("video is incentivised and vc is: " + videoCampaign.getVc());
				Logger.e("------------------------------");
			}

			// An event with a null type is sent on every call, whether or not anything was
			// credited; callVideoEventApi skips the count log for null.
			callVideoEventApi(null);
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Call video event api.
	 *
	 * @param tellalinEvent the tellalin event
	 */
	private void callVideoEventApi(PokktEvents tellalinEvent)
	{
		// Only typed events are counted locally. The EventInfo snapshots the current time,
		// campaign, incentive flag, screen name and player state at the moment of the call.
		if (tellalinEvent != null)
		{
			SessionManager.logEventCount(this, tellalinConfig, tellalinEvent.getValue());
		}

		EventInfo eventInfo = new EventInfo();
		eventInfo.setCurrentVideoTime(currentVideoTime);
		eventInfo.setEventType(tellalinEvent);
		eventInfo.setVideoCampaign(videoCampaign);
		eventInfo.setIsIncentivized(isIncentivised);
		eventInfo.setScreenName(screenName);
		eventInfo.setVideoStatus(playerState);

		new SendEventTask(this, tellalinConfig, null).execute(eventInfo);
	}

	/**
	 * On video closed.
	 *
	 * @param context the context
	 * @param tellalinConfig the tellalin config
	 * @param backButtonPressed the back button pressed
	 */
	private void onVideoClosed(Context context, TellalinConfig tellalinConfig, boolean backButtonPressed)
	{
		// Clears the shared current campaign and the availability flag after notifying the
		// delegate, so gratifyUser credits nothing afterwards. When auto-cache is on, it starts
		// caching the next campaign.
		if(DelegateFactory.getVideoDelegate(getApplicationContext()) != null)
		{
			DelegateFactory.getVideoDelegate(getApplicationContext()).onVideoClosed(backButtonPressed);
		}
		TellalinUtils.currentVideoCampaign = null;
		TellalinState.isVideoAvailable = false;

		if (tellalinConfig.isAutoCacheVideo())
		{
			TellalinManager.cacheVideoCampaign(context, tellalinConfig);
		}
	}

	/**
	 * Start timer.
	 *
	 * @param duration the video duration
	 */
	private void startTimer(final int duration)
	{
		Logger.i("start timer");
		// Does nothing if a timer exists, so callers run stopTimer first to restart it. Each 100
		// ms tick redraws progress from the current value, then adds 100 only while the view is
		// playing, so currentVideoTime tracks the position in 100 ms steps.
		if(timer == null)
		{
			timer = new CountDownTimer(duration, 100L)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					if(videoView.isPlaying())
					{
						onProgressUpdate(duration);
						currentVideoTime += 100;
					}
				}

				@Override
				public void onFinish() {
					Logger.i("Timer Finished");
				}
			};
			timer.start();
		}
	}

	/**
	 * Stop timer.
	 */
	private void stopTimer()
	{
		Logger.i("stop timer");
		if(timer != null)
		{
			// Nulling the field is what lets the next startTimer create a fresh timer.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Adds the event into calendar if Calendar has been configured as FollowUp Type.
	 */
	private void addBannerEventInCalendar()
	{
		try
		{
			// Without WRITE_CALENDAR permission the ad closes and no event is added.
			if(ManifestData.checkPermission(this, Manifest.permission.WRITE_CALENDAR))
			{
				ContentResolver cr = PlayVideoCampaignActivity.this.getContentResolver();
				ContentValues values = new ContentValues();

				TimeZone timeZone = TimeZone.getDefault();
				// Start and end times are parsed as year-month-day hour:minute. Unparsable text
				// throws into the outer catch, which closes the ad.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

				Date startDateTime = formatter.parse(videoCampaign.getCalendarEventInfo().getStartTime());
				Date endDateTime = formatter.parse(videoCampaign.getCalendarEventInfo().getEndTime()); //Event End Date and Time

				// From API 14 the CalendarContract column constants are used; older devices get
				// the same columns by their raw names. Both write to calendar id 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					values.put(CalendarContract.Events.DTSTART, startDateTime.getTime());
					values.put(CalendarContract.Events.DTEND, endDateTime.getTime()); //Event End Date and Time
					values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
					values.put(CalendarContract.Events.TITLE, videoCampaign.getCalendarEventInfo().getTitle()); //Event Title
					values.put(CalendarContract.Events.DESCRIPTION, videoCampaign.getCalendarEventInfo().getDescription()); //Event Description
					values.put(CalendarContract.Events.CALENDAR_ID, 1);

					if( TellalinUtils.hasValue(videoCampaign.getCalendarEventInfo().getFrequency() ) )
					{
						// Recurrence is added only when a frequency is set. For example, frequency
						// WEEKLY with count 4 gives "FREQ=WEEKLY;COUNT=4".
						String recurringRule = "FREQ=" + videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT=" + videoCampaign.getCalendarEventInfo().getFrequencyCount();
						values.put(CalendarContract.Events.RRULE, recurringRule);
					}
				} else {

					values.put("dtstart", startDateTime.getTime());
					values.put("dtend", endDateTime.getTime()); //Event End Date and Time
					values.put("eventTimezone", timeZone.getID());
					values.put("title", videoCampaign.getCalendarEventInfo().getTitle()); //Event Title
					values.put("description", videoCampaign.getCalendarEventInfo().getDescription()); //Event Description
					values.put("calendar_id", 1);
					
					if( TellalinUtils.hasValue(videoCampaign.getCalendarEventInfo().getFrequency() ) )
					{
						String recurringRule = "FREQ=" + videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT=" + videoCampaign.getCalendarEventInfo().getFrequencyCount();
						values.put("rrule", recurringRule);
					}
				}


				DataBase tellalinDb = new DataBase(PlayVideoCampaignActivity.this);
				Uri eventUri = null;

				Cursor c = null;
				try{
					tellalinDb.open();

					// The offer's stored event_uri decides the action: an existing event is
					// updated rather than duplicated, otherwise a new one is inserted. If the
					// offer row is missing, nothing is written.
					c = tellalinDb.query("tbl_offer", 1,
							"offer_id=?", new String[]{videoCampaign.getOfferId()}, null, null, null);

					if (c != null && c.getCount() > 0)
					{
						c.moveToFirst();
						String alreadyEventUri = c.getString(c.getColumnIndex("event_uri"));

						if( TellalinUtils.hasValue(alreadyEventUri)){
							Logger.i("Updating Event into Calendar !");
							eventUri = Uri.parse(alreadyEventUri);
							cr.update(eventUri, values, null, null);
						}
						else{
							Logger.i("Adding Event into Calendar !");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
							} else {
								Uri calendarContentUri = Uri.parse("content://com.android.calendar/events");
								eventUri = cr.insert(calendarContentUri, values);
							}
						}

						// The URI is saved back to the offer row so later clicks update the same
						// event. If the insert returns null, toString throws into the inner catch
						// and the toast is skipped.
						tellalinDb.update("tbl_offer", new String[]{"event_uri"},
								new String[]{eventUri.toString()}, "offer_id=?", new String[]{ videoCampaign.getOfferId() });

						Toast.makeText(PlayVideoCampaignActivity.this, "Event has been successfully added in Calendar.", Toast.LENGTH_LONG).show();
					}
					else
					{
						Logger.e("Offer id not Found in DB!");
					}
				}
				catch (Exception e)
				{
					Logger.printStackTrace(e);
				}
				finally{
					// The cursor and the database are closed whether or not the calendar write
					// succeeded.
					if(c != null)
						c.close();
					tellalinDb.close();
				}

				// Runs even when the database step failed; the calendar-added event is counted,
				// sent and followed by a close.
				SessionManager.logEventCount(PlayVideoCampaignActivity.this, tellalinConfig, PokktEvents.CALENDAR_EVENT_ADDED.getValue());

				EventInfo eventInfo = new EventInfo();
				eventInfo.setEventType(PokktEvents.CALENDAR_EVENT_ADDED);
				eventInfo.setVideoCampaign(videoCampaign);

				new SendEventTask(this, tellalinConfig, null).execute(eventInfo);
				onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
				finish();
			}
			else
			{
				onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
				finish();
			}
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
			finish();
		}
	}

	/**
	 * The Class CloseVideoInterface.
	 */
	class CloseVideoInterface
	{

		/** The m context. */
		Context mContext;

		/**
		 * Instantiates a new close video interface.
		 *
		 * @param c The Context
		 */
		CloseVideoInterface(Context c){
			mContext = c;
		}

		/**
		 * Close video activity.
		 */
		@JavascriptInterface
		public void closeVideoActivity() {
			// Runs when page script calls Android.closeVideoActivity(), closing the ad in the same
			// way as the cancel button.
			onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
			finish();
		}

	}

}
