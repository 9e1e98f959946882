package com.app.pokktsdk.util;

import android.content.Context;
import android.database.SQLException;

import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.model.TellalinNotification;

/**
 * Writes offer and notification rows. A row whose key (the first column given) is already
 * stored is updated, otherwise a new row is inserted.
 */
public class DbManager {

	/**
	 * Marks the offer as used now and records the downloaded file in the column of its type.
	 */
	public static void addOrUpdateOffer(Context context, String offerId, String expiryDays, String campaignFormUrl, String fileName, DownloadType downloadType) throws PokktRuntimeException {
		// Any download type other than IMAGE_DOWNLOAD is stored in the video column.
		String fileColumn = downloadType == DownloadType.IMAGE_DOWNLOAD ? "image_file_name" : "video_file_name";
		// use_date is stored as epoch milliseconds in text. On an update, the file column of the
		// other type keeps its value.
		addOrUpdate(context, "tbl_offer", new String[] { "offer_id", "expiry_days", "url", "use_date", fileColumn },
				new String[] { offerId, expiryDays, campaignFormUrl, Long.toString(System.currentTimeMillis()), fileName });
	}

	public static void addOrUpdateNotification(Context context, TellalinNotification notification) throws PokktRuntimeException {
		addOrUpdate(context, "tbl_notification",
				new String[] { "notification_id", "update_time", "header", "body", "image_local_path", "uuid", "timestamp", "repeat_by" },
				new String[] { notification.getId(), notification.getUpdatedTime(), notification.getHeader(), notification.getBody(),
						notification.getImageLocalPath(), notification.getUUID(), notification.getTimeStamp(), notification.getRepeatBy() });
	}

	private static void addOrUpdate(Context context, String table, String[] columns, String[] values) throws PokktRuntimeException {
		// A new helper is opened for each write and closed in the finally block.
		DataBase db = new DataBase(context);
		try {
			db.open();
			// The key is columns[0]. An insert happens only when no stored row matched it.
			if (db.update(table, columns, values, columns[0] + "=?", new String[] { values[0] }) == 0) {
				db.insert(table, columns, values);
			}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			// The SQLException is only logged; callers receive the key and table name in the
			// message.
			throw new PokktRuntimeException("Could not store " + columns[0] + " " + values[0] + " in " + table);
		} finally {
			db.close();
		}
	}
}
