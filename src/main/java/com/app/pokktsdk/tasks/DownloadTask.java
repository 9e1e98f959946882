package com.app.pokktsdk.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * This class of tellalin SDK is responsible to perform downloading or caching of
 * either Video or Image onto devices's local storage. It extends
 * BaseAsyncTask, A custom Asynctask class.
 * 
 * {@link DownloadTask#onPreExecute()} method acquires WakeLock; a video
 * download first sets a boolean isVideoAvailable to false.
 * 
 * {@link DownloadTask#doInBackground(DownloaderInfo...)} perform downloading
 * and caching for both Video and Image.
 * 
 * On Result of downloading /caching done, the TaskResult is returned and
 * handed to the task callback as success / failure with the task results.
 * 
 * This class results on following TaskCallback method :
 * {@link TaskCallback#success(Context, TellalinConfig, String[])}
 * {@link TaskCallback#failure(Context, TellalinConfig, String[])}
 * 
 *
 */

public class DownloadTask extends BaseAsyncTask<DownloaderInfo> {

	private PowerManager.WakeLock mWakeLock;

	public DownloadTask(Context context, TellalinConfig tellalinConfig,
			TaskCallback callback) {
		super(context, tellalinConfig, callback);
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to keep the CPU running during download
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may turn off, so the download
		// is not suspended.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
	}

	@Override
	protected TaskResult doInBackground(DownloaderInfo... downloaderInfo) {
		String error = null;
		HttpURLConnection connection = null;

		InputStream input = null;
		OutputStream output = null;

		// Only the first argument is used, so one task downloads one file.
		DownloaderInfo dInfo = downloaderInfo[0];

		String fileNameFolder = "";
		String fileNamePartFolder = "";

		String fileName = "";
		String partFileName = "";

		DownloadType downloadType = dInfo.getDownLoadType();

		switch (downloadType) {

		case VIDEO_DOWNLOAD:
			// Cleared before a video download starts, so the video counts as available only after
			// a successful copy below; an image download leaves it as it is.
			TellalinState.isVideoAvailable = false;
			fileNameFolder = FileUtils.getVideoFolderName(tellalinConfig
					.getApplicationId());

			fileNamePartFolder = FileUtils.getVideoPartFolderName(tellalinConfig
					.getApplicationId());
			break;
		case IMAGE_DOWNLOAD:
			fileNameFolder = FileUtils.getImageFolderName(tellalinConfig
					.getApplicationId());

			fileNamePartFolder = FileUtils.getImagePartFolderName(tellalinConfig
					.getApplicationId());
			break;
		case NOTIFICATION_IMAGE_DOWNLOAD:
			fileNameFolder = FileUtils.getNotiImageFolderName(tellalinConfig
					.getApplicationId());

			fileNamePartFolder = FileUtils.getNotiImagePartFolderName(tellalinConfig
					.getApplicationId());
			break;
		}

		int fileLength, count;
		double startTime = 0, endTime;

		double timeElapsed = 0;
		try {

			connection = (HttpURLConnection) new URL(dInfo.getUrl())
					.openConnection();

			// Times are in milliseconds: 10 s read timeout and 15 s connect timeout.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);

			startTime = System.currentTimeMillis();
			Logger.e("downloading startTime :: " + startTime);
			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e("Server returned HTTP "
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage());
				// Handled below as a failed download: the video's offer is deleted and the
				// failure result returned.
				throw new IOException("HTTP " + connection.getResponseCode());
			}

			// Returns -1 when the server sends no length. Progress is then not published, but the
			// download continues.
			fileLength = connection.getContentLength();

			input = connection.getInputStream();
			fileName = FileUtils.getFileName(context, dInfo.getUrl(),
					fileNameFolder, true);

			partFileName = FileUtils.getFileName(context, dInfo.getUrl(),
					fileNamePartFolder, true);

			File f = new File(partFileName);
			// A part file left by an earlier attempt is removed so the new data is not mixed with
			// old bytes.
			if (f.exists()) {
				if (!f.delete()) {
					Logger.e("With downloadType " + downloadType.getDescription()
							+ " could not delete existing part file.");
				}
			}

			// Data is written to the part folder first, so the real folder never holds a partly
			// written file.
			output = new FileOutputStream(partFileName);

			byte data[] = new byte[4096];
			long total = 0;

			while ((count = input.read(data)) != -1) {
				// stop when the task is cancelled
				if (isCancelled()) {
					input.close();
					error = "Cancelled";
					break;
				}

				total += count;

				// publishing the progress, only if total length is known
				if (fileLength > 0) {
					// Multiplies as long before dividing, e.g. 2048 bytes of 8192 gives 25 without
					// int overflow.
					int percentInt = (int) (total * 100 / fileLength);
					publishProgress(percentInt);
					Logger.e("downloading progress :: " + percentInt + "%"
							+ " in " + System.currentTimeMillis() + " secs");
				}

				output.write(data, 0, count);
			}

		} catch (FileNotFoundException e) {
			Logger.printStackTrace(e);
			error = "DownloadTask File not found !";
		} catch (IOException e) {
			Logger.printStackTrace(e);
			error = "DownloadTask IOException !";
		} catch (Exception e) {
			Logger.printStackTrace(e);
			error = "DownloadTask Exception !";

		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException ignored) {
			}

			if (connection != null) {
				connection.disconnect();
			}

			// Released here so every path out of the try drops the lock.
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		endTime = System.currentTimeMillis();
		Logger.e("downloading endTime :: " + endTime);
		timeElapsed = (endTime - startTime) / 1000.0; // div by 1000 to get in
														// sec
		timeElapsed = Math.round(timeElapsed * 1000) / 1000.0;

		Logger.e("downloading result :: " + error);

		// Cancellation sets an error too, so a cancelled download is cleaned up like a failed one.
		// For a video, the offer is also deleted.
		if (error != null) {
			error = "cache error: " + error;
			if (downloadType == DownloadType.VIDEO_DOWNLOAD) {
				TellalinState.isVideoAvailable = false;

				// when video download failed,
				// delete video campaign
				TellalinUtils.deleteVideoOffer(context, dInfo.getOfferId());
			}
			File f = new File(partFileName);

			// The part file is deleted even if the main file was never written.
			boolean deleteResult = f.delete();
			if (!deleteResult) {
				Logger.e("With downloadType " + downloadType.getDescription()
						+ " could not delete downloaded part file for error.");
			}

			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { error });

		} else {

			// push this file from partFolder to actually folder
			// then to database

			boolean copyResult = FileUtils.copyFile(new File(partFileName),
					new File(fileName));

			// remove the part file
			boolean deleteResult = new File(partFileName).delete();
			if (!deleteResult) {
				Logger.e("With downloadType " + downloadType.getDescription()
						+ " could not delete downloaded part file for error.");
			}

			if (copyResult) {

				if (downloadType == DownloadType.VIDEO_DOWNLOAD) {
					TellalinState.isVideoAvailable = true;

					// when video download success,
					// set video vc in preference
					if (TellalinUtils.currentVideoCampaign != null) {
						TellalinUtils.setVideoVc(context,
								TellalinUtils.currentVideoCampaign.getVc());
					}
				}
				return addOfferInDataBase(context, tellalinConfig, dInfo, fileName,
						timeElapsed);
			} else {
				return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
						new String[] { "File Downloaded but copy failed!!" });
			}
		}

	}

	private static TaskResult addOfferInDataBase(Context context,
			TellalinConfig tellalinConfig, DownloaderInfo dInfo, String fileName,
			double timeElapsed) {
		// Notification images are not stored as offers. The success result carries the file path
		// instead of the elapsed time.
		if (dInfo.getDownLoadType() == DownloadType.NOTIFICATION_IMAGE_DOWNLOAD) {
			
			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
					new String[] { fileName });
		} else {

			try {
				
				DbManager.addOrUpdateOffer(context, dInfo.getOfferId(),
						dInfo.getExpiryDays(), dInfo.getCampaignFormUrl(),
						fileName, dInfo.getDownLoadType());
				
				// On success the result holds the elapsed seconds as a string.
				return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
						new String[] { Double.toString(timeElapsed) });
			} catch (PokktRuntimeException e) {
				Logger.printStackTrace(e);
				return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
						new String[] { e.getMessage() });
			}

		}
	}

}
