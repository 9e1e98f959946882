/*
 * Cleans up stored offers in the background. When tbl_offer has rows, each row's use_date is
 * compared with the current time, and offers older than their expiry_days are removed through
 * TellalinUtils.deleteVideoOffer. When the table is empty, every file listed in the application's
 * video, image, video-part and image-part folders is deleted instead. Any exception ends the pass
 * with a failure result, and the cursor and database are closed either way.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.util.List;

public class RemoveExpiredOffersTask extends BaseAsyncTask<Void> {

	public RemoveExpiredOffersTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {

		String offerId;
		Cursor cursor = null;
		String usedDate;
		String expiredDays;

		DataBase dbUtil = new DataBase(context);
		try {
			dbUtil.open();
			cursor = dbUtil.query("tbl_offer", 1, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				// Visits each row once and stops after the last; the count check guarantees a
				// first row.
				for (cursor.moveToFirst();; cursor.moveToNext()) {
					/** Get Used date data and compare with system date **/
					usedDate = cursor.getString(cursor.getColumnIndex("use_date"));
					Logger.e("Used date: " + usedDate);
					expiredDays = cursor.getString(cursor.getColumnIndex("expiry_days"));
					// use_date is treated as epoch milliseconds because it is subtracted from
					// System.currentTimeMillis. A non-numeric value throws and aborts the whole
					// pass as a failure.
					long difference = System.currentTimeMillis() - Long.parseLong(usedDate);
					Logger.e("Used date difference: " + difference);
					/** whole days only **/
					float days = difference / (1000 * 60 * 60 * 24);
					Logger.e("Used days: " + days);
					// The comparison is strict. With expiry_days "2", an offer is deleted only
					// once 3 whole days have passed.
					if (days > Float.parseFloat(expiredDays)) {
						offerId = cursor.getString(cursor.getColumnIndex("offer_id"));
						Logger.e("Expired offer : deleting: " + offerId);
						TellalinUtils.deleteVideoOffer(context, offerId);
					}
					if (cursor.isLast()) {
						break;
					}
				}
			} else {
				// With no offer rows, all four media folders are emptied of every file they list.
				Logger.i("Offer Table Empty !");
				String videoFolder = FileUtils.getVideoFolderName(tellalinConfig.getApplicationId());
				String imageFolder = FileUtils.getImageFolderName(tellalinConfig.getApplicationId());
				String videoPartFolder = FileUtils.getVideoPartFolderName(tellalinConfig.getApplicationId());
				String imagePartFolder = FileUtils.getImagePartFolderName(tellalinConfig.getApplicationId());

				List<String> videoList = FileUtils.getAllFiles(context, videoFolder);
				List<String> imageList = FileUtils.getAllFiles(context, imageFolder);
				List<String> videopartList = FileUtils.getAllFiles(context, videoPartFolder);
				List<String> imagepartList = FileUtils.getAllFiles(context, imagePartFolder);
				if (!videoList.isEmpty()) {
					for (String fileName : videoList) {
						// Each path is the folder's path, then "/", then the listed file name.
						File fileToBeDeleted = new File(FileUtils.getFilePath(context, videoFolder) + "/" + fileName);
						FileUtils.deleteFiles(fileToBeDeleted);
					}
				}
				if (!imageList.isEmpty()) {
					for (String fileName : imageList) {
						File fileToBeDeleted = new File(FileUtils.getFilePath(context, imageFolder) + "/" + fileName);
						FileUtils.deleteFiles(fileToBeDeleted);
					}
				}
				if (!videopartList.isEmpty()) {
					for (String fileName : videopartList) {
						File fileToBeDeleted = new File(FileUtils.getFilePath(context, videoPartFolder) + "/" + fileName);
						FileUtils.deleteFiles(fileToBeDeleted);
					}
				}
				if (!imagepartList.isEmpty()) {
					for (String fileName : imagepartList) {
						File fileToBeDeleted = new File(FileUtils.getFilePath(context, imagePartFolder) + "/" + fileName);
						FileUtils.deleteFiles(fileToBeDeleted);
					}
				}
			}
			// Success is reported even when nothing was deleted.
			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, "Removed expired campaign if any");
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "Removing expired campaign failed : ");
		} finally {
			if (cursor != null)
				cursor.close();
			dbUtil.close();
		}
	}
}
