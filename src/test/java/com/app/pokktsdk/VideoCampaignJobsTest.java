/*
 * Drives the video campaign jobs end to end through Host commands and StandInServers. Caching
 * covers register, list fetch, and video and banner downloads into the .PV_ and .PI_ folders.
 * Playback covers playing, skipping, back handling, the banner, survey and calendar follow-ups,
 * player errors and the stored incentive option. Most tests build the served list with list() and
 * start a new Host run with cache(). They then compare native calls, request paths sent since a
 * recorded REQUESTS index, screen lines and DataBase rows. The served list is static state, so the
 * @After method clears what a test set.
 */
package com.app.pokktsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.webkit.WebView;
import android.view.View;
import android.widget.VideoView;

import com.app.pokktsdk.util.DataBase;
import com.midasgame.spectre.R;
import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.NativeSide;
import com.midasgame.spectre.host.StandInServers;
import com.tellalin.cocos2dx.TellalinNativeExtension;

import java.io.File;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoCampaignJobsTest {

	private static final String MEDIA = "https://vdo.videoads.example/media/";
	/**
	 * Extra campaign fields, spliced in after skip by list(); they give a banner image and the
	 * market link it opens.
	 */
	private static final String BANNER = ",\"video_banner_src\":\"" + MEDIA + "banner.png\",\"video_banner_click_thru\":\"market://details?id=com.example.castle\"";
	/**
	 * Host output expected whenever the video screen closes; skip, error and back tests look for
	 * it in the run's lines.
	 */
	private static final String CLOSED = "native: NotifyCPP videoClosed \"Video closed!\"";
	private static final String GRATIFIED = "native: NotifyCPP videoGratified \"10.0\"";
	/**
	 * Replaced by each cache() or Host.start(), so later calls always go to the most recent run.
	 */
	private Host host;

	@After
	public void serveTheStubList() {
		// StandInServers keeps the list across tests, so a list set here must not reach the next
		// test.
		StandInServers.setVideoList(null);
	}

	/** A video list of one campaign (video, vc 10, skip 5, and the given fields) with the given settings. */
	private static String list(String settings, String id, String fields) {
		// settings is spliced in after message and fields after skip, so each must be empty or
		// start with a comma. For example, list("", "2001", "") gives one campaign with offer_id
		// 2001, campaign_id c2001 and a video URL ending video.mp4?campaign=2001.
		return "{\"status\":\"1\",\"message\":\"ok\"" + settings + ",\"others\":[{\"offer_id\":\"" + id + "\",\"campaign_id\":\"c" + id
				+ "\",\"campaign_form_url\":\"" + MEDIA + "video.mp4?campaign=" + id + "\",\"vc\":\"10\",\"skip\":\"5\"" + fields + "}]}";
	}

	/** A new run of the app serving this list: the lines, then the start, then caching. */
	private void cache(String list, String... lines) {
		// The list must be set before Host.start. The extra lines run before the ids and
		// initTellalin, and cacheVideoCampaign always comes last.
		StandInServers.setVideoList(list);
		host = Host.start();
		for (String line : lines)
			host.run(line);
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("initTellalin");
		host.run("cacheVideoCampaign");
	}

	/** Starts the video as the operation asks and lets the player get ready with a 15 s video. */
	private List<String> play(String operation) {
		host.run(operation);
		// Playback only proceeds once the player reports prepared. 15 is the video length in
		// seconds, from which the countdown is derived.
		return host.run("video prepared 15");
	}

	private View view(int id) {
		return host.top().findViewById(id);
	}

	private void wait(int seconds) {
		host.run("wait " + seconds);
	}

	private boolean sent(int from, String part) {
		// Joins uri and body so the part can match a query string or a POST body.
		return StandInServers.REQUESTS.subList(from, StandInServers.REQUESTS.size()).stream().anyMatch(r -> (r.uri() + r.body()).contains(part));
	}

	/** The paths of the requests since `from` that match the pattern. */
	private static List<String> paths(int from, String pattern) {
		// Paths are cut at the first '?' and the pattern is wrapped as .*(pattern).*. For example,
		// "register|getVideoList|media" keeps any path containing one of the three.
		return StandInServers.REQUESTS.subList(from, StandInServers.REQUESTS.size()).stream().map(r -> r.uri().split("\\?")[0])
				.filter(p -> p.matches(".*(" + pattern + ").*")).collect(Collectors.toList());
	}

	@Test
	public void cachingRegistersFetchesAndDownloadsOnceAndTellsTheNativeSide() {
		StandInServers.setVideoList(list("", "2001", BANNER));
		host = Host.start();
		// Recorded before configuring, so only this run's requests are compared.
		int from = StandInServers.REQUESTS.size();
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("setAutoCaching true");
		host.run("initTellalin");
		// With auto caching on, initTellalin alone registers, fetches the list, and downloads the
		// video and then the banner, in that order.
		assertEquals(List.of("/index.php/api/userInfo/register", "/index.php/api/getVideoList/user", "/media/video.mp4", "/media/banner.png"),
				paths(from, "register|getVideoList|media"));
		// Exactly one native call: downloadCompleted with the campaign's vc of 10.
		assertEquals(List.of("NotifyCPP downloadCompleted \"10.0\""), NativeSide.calls);
		assertEquals(List.of("returned: true"), host.run("TellalinNativeExtension.isVideoAvailableOnAndroid"));
		assertEquals(List.of("returned: 10.0"), host.run("TellalinNativeExtension.getVideoVcOnAndroid"));
		// the pull's notification image, downloaded later, leaves the video available
		host.run("alarm");
		assertEquals(List.of("returned: true"), host.run("TellalinNativeExtension.isVideoAvailableOnAndroid"));
		DataBase db = new DataBase(host.top());
		db.open();
		// Columns 5 and 6 of the offer row hold the stored video and banner file paths checked
		// below.
		Cursor c = db.query("tbl_offer", 1, "offer_id=?", new String[] { "2001" }, null, null, null);
		assertTrue(c.moveToFirst());
		File video = new File(c.getString(5)), banner = new File(c.getString(6));
		c.close();
		db.close();
		assertTrue(video.isFile() && video.getParent().endsWith("/.PV_app1"));
		assertTrue(banner.isFile() && banner.getParent().endsWith("/.PI_app1"));

		// a new run: a second call while the first runs is refused; the list's video is found, not downloaded again
		host = Host.start();
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("initTellalin");
		host.run("setDebug true");
		from = StandInServers.REQUESTS.size();
		// Both calls go straight to NotifyAndroid without settling in between, so the second
		// arrives while the first fetch is still running; settle() then lets the first finish.
		TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
		TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
		host.settle();
		assertTrue(ShadowLog.getLogsForTag("[TELLALIN-LOG]").stream().anyMatch(l -> l.msg.equals("SDK is in process of fetching video list !!")));
		// Only the list is fetched. The video already in .PV_app1 from the first run is reused,
		// and downloadCompleted is reported once.
		assertEquals(List.of("/index.php/api/getVideoList/user"), paths(from, "register|getVideoList|media"));
		assertEquals(List.of("NotifyCPP downloadCompleted \"10.0\""), NativeSide.calls);
	}

	@Test
	public void anEmptyListOrAFailedDownloadGivesDownloadFailedAndFreesCaching() {
		// A list whose others array is empty fails at once with downloadFailed.
		cache("{\"status\":\"1\",\"message\":\"none\",\"others\":[]}");
		assertEquals(List.of("NotifyCPP downloadFailed \"\""), NativeSide.calls);
		// Pointing the campaign at missing.mp4 makes its download fail, as the next assertion
		// expects.
		StandInServers.setVideoList(list("", "2002", "").replace("video.mp4", "missing.mp4"));
		assertEquals(List.of("native: NotifyCPP downloadFailed \"\""), host.run("cacheVideoCampaign"));
		int from = StandInServers.REQUESTS.size();
		// The call after the failure reaches getVideoList again, showing the failure released
		// caching.
		host.run("cacheVideoCampaign");
		assertEquals(List.of("/index.php/api/getVideoList/user"), paths(from, "getVideoList"));
		// the failed campaign was dropped: no video info is cached
		assertTrue(sent(from, "&preroll=0&"));
	}

	@Test
	public void aRefusedRegistrationFreesCaching() {
		StandInServers.setVideoList(list("", "2010", ""));
		host = Host.start();
		ContentResolver resolver = host.top().getContentResolver();
		String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, ""); // the server refuses a device without an id
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		host.run("initTellalin");
		// The refused registration yields no native call at all. Once the id is restored, the very
		// next call reaches downloadCompleted.
		assertEquals(List.of(), host.run("cacheVideoCampaign"));
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, androidId);
		assertEquals(List.of("native: NotifyCPP downloadCompleted \"10.0\""), host.run("cacheVideoCampaign"));
	}

	@Test
	public void playingToTheEndGratifiesThenTheBannerOpensItsLinkAndCloses() {
		cache(list("", "2003", BANNER), "setAutoCaching true");
		int from = StandInServers.REQUESTS.size();
		assertEquals(List.of("native: NotifyCPP videoDisplayed \"true\""), play("getVideo menu"));
		String video = shadowOf((VideoView) view(R.id.id_videoview)).getVideoURIString();
		assertTrue(video.endsWith(".mp4") && new File(video).getParent().endsWith("/.PV_app1"));
		assertTrue(sent(from, "event_type=1&"));
		// After 2 s of a 15 s video the duration text reads 15 - 2 = 13, and the skip text reads 5
		// - 2 = 3 seconds.
		assertEquals(List.of("screen: PlayVideoCampaignActivity: id_videoview, id_tvduration \"13\", id_skiptext \"You can skip video in 3 seconds\", id_progress_bar"),
				host.run("wait 2"));
		// Gratification with the vc comes before the completed event.
		assertEquals(List.of("native: NotifyCPP videoGratified \"10.0\"", "native: NotifyCPP videoCompleted \"Video completed!\""), host.run("video completed"));
		assertEquals(List.of("intent: act=android.intent.action.VIEW dat=market://details?id=com.example.castle"), host.run("click id_imageview"));
		from = StandInServers.REQUESTS.size();
		assertTrue(host.run("click id_closebutton").containsAll(List.of(CLOSED, "closed: PlayVideoCampaignActivity")));
		// Closing after the banner starts a new getVideoList, with auto caching on for this run.
		assertEquals(List.of("/index.php/api/getVideoList/user"), paths(from, "getVideoList"));
	}

	@Test
	public void theSurveyFollowUpLoadsTheSurveyWithItsParametersAndCancelCloses() {
		cache(list("", "2004", ",\"follow_up\":{\"type\":\"survey\",\"survey_url\":\"" + MEDIA + "survey.html\"}"), "setThirdPartyUserId u7");
		play("getVideo menu");
		host.run("video completed");
		String url = shadowOf((WebView) view(R.id.id_web)).getLastLoadedUrl();
		// The survey URL must carry a key, the campaign and offer ids, the user id set before
		// init, event_type=6, the app id and the app's bundle name.
		assertTrue(url, url.matches(Pattern.quote(MEDIA) + "survey\\.html\\?key=\\w+&campaign_id=c2004&offer_id=2004&opt_userid=u7&event_type=6&appId=app1&.*&app_bundle_name=com\\.midasgame\\.spectre&.*"));
		assertTrue(host.run("click id_cancel_button").contains(CLOSED));
	}

	@Test
	public void theCalendarBannerAddsTheEventStoresItsUriAndSendsTheEvent() {
		// frequency WEEKLY with count 2 must become the RRULE "FREQ=WEEKLY;COUNT=2". start_time is
		// read in the device's default zone, as the DTSTART check below shows.
		cache(list("", "2005", ",\"follow_up\":{\"type\":\"calendar\",\"title\":\"Premiere\",\"banner_src\":\"" + MEDIA
				+ "banner.png\",\"frequency\":\"WEEKLY\",\"frequency_count\":\"2\",\"start_time\":\"2030-01-15 12:30\",\"end_time\":\"2030-01-15 14:00\"}"));
		play("getVideo menu");
		host.run("video completed");
		int from = StandInServers.REQUESTS.size();
		assertTrue(host.run("click id_imageview").contains(CLOSED));
		assertTrue(sent(from, "offer_id=2005&event_type=7&"));
		InsertStatement insert = shadowOf(host.top().getContentResolver()).getInsertStatements().get(0);
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getUri());
		assertEquals("Premiere", insert.getContentValues().getAsString(CalendarContract.Events.TITLE));
		assertEquals("FREQ=WEEKLY;COUNT=2", insert.getContentValues().getAsString(CalendarContract.Events.RRULE));
		assertEquals(LocalDateTime.of(2030, 1, 15, 12, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				(long) insert.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
		DataBase db = new DataBase(host.top());
		db.open();
		Cursor c = db.query("tbl_offer", 1, "offer_id=?", new String[] { "2005" }, null, null, null);
		// Column 2 of the offer row holds the URI of the inserted calendar event.
		assertTrue(c.moveToFirst() && c.getString(2).startsWith(CalendarContract.Events.CONTENT_URI + "/"));
		c.close();
		db.close();
	}

	@Test
	public void skippingAfterTheDefaultSkipTimeAsksThenNoResumesAndYesClosesWithoutReward() {
		// The campaign gives skip 0 and the game a default of 3. The button must be hidden at 2 s,
		// then visible by 4 s with the skip text gone.
		cache(list("", "2006", "").replace("\"skip\":\"5\"", "\"skip\":\"0\""), "setDefaultSkipTime 3");
		play("getVideo menu");
		wait(2);
		assertEquals(View.GONE, view(R.id.id_btn_skip).getVisibility());
		wait(2);
		assertEquals(View.VISIBLE, view(R.id.id_btn_skip).getVisibility());
		assertEquals(View.GONE, view(R.id.id_skiptext).getVisibility());
		assertEquals(List.of("dialog: title=\"\" message=\"Skipping this video will earn you NO rewards. Are you sure?\" buttons=[No, Yes]"), host.run("click id_btn_skip"));
		// Answering No resumes playback; a second skip answered Yes closes with no reward.
		host.run("click No");
		assertTrue(((VideoView) view(R.id.id_videoview)).isPlaying());
		host.run("click id_btn_skip");
		List<String> out = host.run("click Yes");
		assertTrue(out.containsAll(List.of("native: NotifyCPP videoSkipped \"You skipped the video!\"", CLOSED)));
		assertFalse(out.contains(GRATIFIED));
	}

	@Test
	public void theSkipMessageIsTheServersElseTheGamesAndSkippingCanBeTurnedOff() {
		// Without a server message the game's custom text is shown. In the second run the server's
		// custom_skip_message replaces it.
		cache(list("", "2007", ""), "setCustomSkipMessage From game");
		play("getVideo menu");
		wait(6);
		assertEquals(List.of("dialog: title=\"\" message=\"From game\" buttons=[No, Yes]"), host.run("click id_btn_skip"));
		cache(list(",\"custom_skip_message\":\"From server\"", "2007", ""), "setCustomSkipMessage From game");
		play("getVideo menu");
		wait(6);
		assertEquals(List.of("dialog: title=\"\" message=\"From server\" buttons=[No, Yes]"), host.run("click id_btn_skip"));
		// Skip is turned off either by the game with skip 5, or by skip -1 even when the game
		// enables it; after 10 s the button is still not shown.
		for (String[] off : new String[][] { { "5", "false" }, { "-1", "true" } }) {
			cache(list("", "2007", "").replace("\"skip\":\"5\"", "\"skip\":\"" + off[0] + "\""), "setSkipEnabled " + off[1]);
			play("getVideo menu");
			wait(10);
			assertEquals(List.of("not shown: id_btn_skip"), host.run("click id_btn_skip"));
		}
	}

	@Test
	public void backClosesTheVideoWithTheBackPressPayload() {
		cache(list("", "2008", ""));
		play("getVideo menu");
		List<String> out = host.run("back");
		assertTrue(out.containsAll(List.of("native: NotifyCPP videoClosed \"You closed the video with back press!\"", "closed: PlayVideoCampaignActivity")));
	}

	@Test
	public void backOnTheBannerOrTheSurveyClosesTheVideoSoTheNextCanBeCached() {
		for (String followUp : new String[] { BANNER, ",\"follow_up\":{\"type\":\"survey\",\"survey_url\":\"" + MEDIA + "survey.html\"}" }) {
			cache(list("", "2012", followUp));
			play("getVideo menu");
			host.run("video completed");
			List<String> out = host.run("back");
			assertTrue(out.toString(), out.containsAll(List.of("native: NotifyCPP videoClosed \"You closed the video with back press!\"", "closed: PlayVideoCampaignActivity")));
			assertFalse(out.contains(GRATIFIED));
			assertEquals(List.of("returned: false"), host.run("TellalinNativeExtension.isVideoAvailableOnAndroid"));
			assertEquals(List.of("native: NotifyCPP downloadCompleted \"10.0\""), host.run("cacheVideoCampaign"));
		}
	}

	@Test
	public void backIsDisabledByTheCampaignFlagOrForFlag0ByTheGame() {
		// Each run gives back_disable_flag, the game's setBackButtonDisabled value and the
		// expected non-native output. -1 with false and 0 with true both block back; 1 with true
		// closes.
		String[][] runs = { { "-1", "false", "" }, { "0", "true", "" }, { "1", "true", "closed: PlayVideoCampaignActivity" } };
		for (String[] run : runs) {
			cache(list("", "2008", ",\"back_disable_flag\":" + run[0]), "setBackButtonDisabled " + run[1]);
			play("getVideo menu");
			// The regex drops each "native: ..." line up to its last quote, leaving only lines
			// such as "closed: ...".
			assertEquals(run[2], String.join("", host.run("back")).replaceAll("native: .*\"", ""));
		}
	}

	@Test
	public void aPlayerErrorDeletesTheOfferAndItsFilesSendsTheEventAndCloses() {
		cache(list("", "2009", BANNER));
		play("getVideoNonIncent menu");
		int from = StandInServers.REQUESTS.size();
		assertTrue(host.run("video error").contains(CLOSED));
		assertTrue(sent(from, "event_type=5&"));
		DataBase db = new DataBase(host.top());
		db.open();
		// After the error the offer table holds no rows and both media folders are empty.
		Cursor c = db.query("tbl_offer", 1, null, null);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
		for (String folder : new String[] { ".PV_app1", ".PI_app1" })
			assertEquals(0, new File(host.top().getFilesDir(), folder).list().length);
		// With no offer left, getVideo produces no output.
		assertEquals(List.of(), host.run("getVideo menu"));
	}

	@Test
	public void theStoredIncentiviseOptionOverridesTheCall() {
		// The stored incentivise_option decides gratification whatever call plays the video. Only
		// "1" gratifies, even through getVideoNonIncent, while "-1" gives none even through
		// getVideo.
		String[][] runs = { { "1", "getVideoNonIncent menu" }, { "-1", "getVideo menu" }, { "0", "getVideoNonIncent menu" } };
		for (String[] run : runs) {
			cache(list(",\"incentivise_option\":\"" + run[0] + "\"", "2010", ""));
			play(run[1]);
			List<String> out = host.run("video completed");
			assertTrue(out.containsAll(List.of("native: NotifyCPP videoCompleted \"Video completed!\"", CLOSED)));
			assertEquals(run[0].equals("1"), out.contains(GRATIFIED));
		}
	}

	@Test
	public void theAppInstallEventReachesTheServerAndIsCountedInTheSession() {
		cache(list("", "2011", ""));
		int from = StandInServers.REQUESTS.size();
		host.run("sendAppInfo");
		assertTrue(sent(from, "event_type=8&"));
		// the next run sends the finished session
		cache(list("", "2011", ""));
		// The session JSON sent by the next run must contain "8":1, URL-encoded, counting the one
		// event_type 8 sent earlier.
		assertTrue(sent(from, URLEncoder.encode("\"8\":1,", UTF_8)));
	}
}
