/*
 * Checks the offer cache. RemoveExpiredOffersTask drops offers left unused longer than their
 * expiry days, along with their video files. deleteExtraCachedCampaigns trims the cache to the
 * stored maximum by use date. Parser turns a video-list response into the current campaign. The
 * offer helper writes a tbl_offer row and an empty file under .PV_app1, and offerIds reads the
 * rows back ordered by use_date.
 */
package com.app.pokktsdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.midasgame.spectre.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheRulesTest {

	/**
	 * One day in milliseconds, 86,400,000; the L makes the last multiplication long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final Context context = Host.start().top();

	/** Stores an offer last used `age` ms ago, with a video file of its own. */
	private File offer(String id, long age, String expiryDays) throws Exception {
		File video = new File(FileUtils.getFilePath(context, ".PV_app1"), id + ".mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		DataBase db = new DataBase(context);
		db.open();
		// use_date is stored as text holding epoch milliseconds `age` before now, and the file
		// path is stored in the row so that removing an offer can remove its video.
		db.insert("tbl_offer", new String[] { "offer_id", "use_date", "expiry_days", "video_file_name" },
				new String[] { id, Long.toString(System.currentTimeMillis() - age), expiryDays, video.getPath() });
		db.close();
		return video;
	}

	private List<String> offerIds() {
		DataBase db = new DataBase(context);
		db.open();
		List<String> ids = new ArrayList<>();
		// Rows are ordered by use_date, so ids come back with the oldest use first; column 1 is
		// read as the offer id.
		Cursor c = db.query("tbl_offer", 1, null, "use_date");
		while (c.moveToNext())
			ids.add(c.getString(1));
		c.close();
		db.close();
		return ids;
	}

	@Test
	public void expiredOffersGoAfterTheirTtlInWholeDaysAndTheFoldersAreClearedWhenNoOfferIsLeft() throws Exception {
		TellalinConfig config = new TellalinConfig();
		config.setApplicationId("app1");
		// With 3 expiry days, 4 days unused is expired but 3 days and one hour is kept: the time
		// is counted in whole days, 3, which is not over the limit.
		File old = offer("old", 4 * DAY, "3"), edge = offer("edge", 3 * DAY + 3600000, "3");
		new RemoveExpiredOffersTask(context, config, null).execute().get();
		assertEquals(List.of("edge"), offerIds());
		assertFalse(old.exists());
		assertTrue(edge.exists());

		File banner = new File(FileUtils.getFilePath(context, ".PIP_app1"), "part.png");
		banner.getParentFile().mkdirs();
		banner.createNewFile();
		// Removing the last offer's row and recreating its file leaves a video with no offer,
		// which the next task run must delete together with the banner folder.
		TellalinUtils.deleteVideoOffer(context, "edge");
		edge.createNewFile();
		new RemoveExpiredOffersTask(context, config, null).execute().get();
		assertFalse(edge.exists() || banner.exists());
	}

	@Test
	public void extraCachedOffersArePrunedLeastRecentlyUsedFirstButNeverTheCurrentOne() throws Exception {
		// With a cap of 2 and four offers, two must go; a is the least recently used but is the
		// current campaign, so b and c, the next oldest, are the ones removed.
		TellalinStorage.getStore(context).setMaxCachedVideos("2");
		File a = offer("a", 4000, "3"), b = offer("b", 3000, "3"), c = offer("c", 2000, "3"), d = offer("d", 1000, "3");
		TellalinUtils.currentVideoCampaign = new VideoCampaign();
		TellalinUtils.currentVideoCampaign.setOfferId("a");
		TellalinUtils.deleteExtraCachedCampaigns(context);
		assertEquals(List.of("a", "d"), offerIds());
		assertTrue(a.exists() && d.exists() && !b.exists() && !c.exists());
	}

	/**
	 * Parses a one-offer list and returns the skip time the parser stored on the current campaign.
	 */
	private int skip(String skip) {
		Parser.parseVideoListResponse("{\"status\":\"1\",\"message\":\"m\",\"others\":[{\"offer_id\":\"1\",\"campaign_id\":\"2\",\"skip\":\"" + skip + "\"}]}", context);
		return TellalinUtils.currentVideoCampaign.getSkip();
	}

	@Test
	public void theSkipTimeIsSecondsOrASecondsOnlyClockTimeAndBadTextGivesNone() {
		// A plain number is seconds; a clock time is read only when it is 00:00:ss, so 00:01:15
		// and 1:30 give 0, and so does text that is not a number.
		assertArrayEquals(new int[] { 7, 15, 0, 0, 0 }, new int[] { skip("7"), skip("00:00:15"), skip("00:01:15"), skip("1:30"), skip("soon") });
	}

	@Test
	public void aListWhoseStatusIsNot1LeavesNoCampaign() {
		// A first parse sets a campaign, so the null afterwards shows that a status other than 1
		// clears it.
		skip("7");
		Parser.parseVideoListResponse("{\"status\":\"0\",\"message\":\"m\",\"others\":[{\"offer_id\":\"1\",\"campaign_id\":\"2\"}]}", context);
		assertNull(TellalinUtils.currentVideoCampaign);
	}
}
