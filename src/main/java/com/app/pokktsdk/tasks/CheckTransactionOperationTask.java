package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class of tellalin SDK is responsible to perform checkTransaction operations
 * with background thread.
 * 
 * Calls --- checkTransactionStatusOnDatabase, a private method, responsible
 * to make a local database call to fetch the transaction ids that are still
 * pending.
 * 
 * Calls --- checkTransactionStatusOnServer, a private method, responsible to
 * fetch the details ( status / coins ) of those transactions from the server
 * and to update each transaction id in the local database accordingly.
 * 
 * Transactions for which the server returns status '1' are deleted from the
 * local database and their coins are summed up; transactions with status
 * '-1' get their state updated to '-1'.
 * 
 */

public class CheckTransactionOperationTask extends BaseAsyncTask<Void> {

	private DataBase db;
	/**
	 * Reused across calls: it is queried only while null, and it is closed after the first pass
	 * without being reset.
	 */
	private Cursor pendingTransCursor = null;

	/**
	 * Ids are appended and never cleared, so running this instance again adds to the earlier list.
	 */
	private String t_ids = "";

	public CheckTransactionOperationTask(Context context,
			TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		return checkTransactionStatusOnDatabase();
	}

	private TaskResult checkTransactionStatusOnDatabase() {

		Logger.e("checkTransactionStatusOnDatabase called");

		TaskResult taskResult;

		if (db == null) {
			db = new DataBase(context);
			db.open();
		}
		if (pendingTransCursor == null) {

			Logger.e("when pending transaction cursor [c] is null");
			// Selects rows whose state column equals "0", meaning still pending.
			pendingTransCursor = db.query("tbl_transaction", 0,
					DataBase.tables[0][6] + "=?",
					new String[] { "0" }, null, null, null);

		}
		if (pendingTransCursor == null || pendingTransCursor.getCount() == 0) {

			if (pendingTransCursor != null) {
				pendingTransCursor.close();
			}
			db.close();
			taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { "No pending coins available" });

		} else {
			// dump the pending transactions when logging is enabled
			if (Logger.getShouldLog()) {
				DatabaseUtils.dumpCursor(pendingTransCursor);
			}

			if (pendingTransCursor.moveToFirst()) {
				do {
					Logger.e("getting data from cursor");
					String transaction_id = pendingTransCursor.getString(1);

					// Builds a comma-separated list, e.g. ids 12 and 15 give "12,15," before the
					// trailing comma is removed.
					t_ids = t_ids + transaction_id + ",";

					Logger.e("processing pending t_id " + transaction_id);

				} while (pendingTransCursor.moveToNext());

			}

			// After the do/while loop the cursor is past the last row, so the database is closed
			// once every row has been read.
			if (pendingTransCursor.isAfterLast()) {
				if (db != null) {
					db.close();

				}
			}
			if (pendingTransCursor != null) {
				pendingTransCursor.close();
			}
			// removed the last unwanted ","
			if (TellalinUtils.hasValue(t_ids)) {

				int lastIndex = t_ids.lastIndexOf(",");
				if (lastIndex != -1) {
					t_ids = t_ids.substring(0, lastIndex);
				}
			}
			// checking result
			taskResult = checkTransactionStatusOnServer();

		}
		return taskResult;

	}

	private TaskResult checkTransactionStatusOnServer() {

		int total_coins = 0;
		StringBuilder settledIds = new StringBuilder();

		try {
			JSONObject data = new JSONObject();

			data.put("t_ids", t_ids);
			Logger.e("checkTransactionStatusOnServer request "
					+ data.toString());

			// If encoding fails, encVal stays null, no request is sent and the task ends with zero
			// coins, which is reported as failure.
			String encVal = null;
			try {
				encVal = HashGeneratorUtils.getEncodedValue(data.toString());
			} catch (Throwable e) {
				Logger.printStackTrace(
						"CheckTransactionOperationTask Encoding Failed ... retry ...",
						e);
			}

			StringBuilder param = new StringBuilder();
			HttpUtils.appendRequestParam(param, "fields=", encVal);

			// now we are fetching parameters from where we initialized it.
			param.append(SessionManager.getUserInfoRequestString());

			String response;

			List<String[]> transaction = new ArrayList<String[]>();

			if (encVal != null) {

				response = HttpUtils
						.reqPostORPut(
								"https://www.adserver.example/mobile/checkTransaction?fields=",
								param.toString(), RequestMethodType.POST);

				if (TellalinUtils.hasValue(response)) {
					transaction = Parser.parseTransaction(response, context,
							tellalinConfig);
				}

			}

			String status;
			String t_id;
			String coins;

			// Each row is read as status, coins and transaction id, in that order.
			for (String[] rows : transaction) {

				status = rows[0];
				coins = rows[1];
				t_id = rows[2];

				switch (status) {
				case "-1":
					// this t_id needs to updated with -1 state
					updateTransactionTable(context, t_id, TransactionAction.UPDATE);

					break;
				case "1":
					// delete transaction from db and go with
					// success
					// flow
					int toAdd = 0;
					// Coins that cannot be parsed add 0, but the transaction is still deleted.
					try {
						toAdd = Integer.parseInt(coins);
					} catch (NumberFormatException e) {
						Logger.printStackTrace(
								"CheckTransactionOperationTask Error while parsing coins ",
								e);
					}
					total_coins = total_coins + toAdd;
					Logger.e("CheckTransactionOperationTask " + coins);
					updateTransactionTable(context, t_id, TransactionAction.DELETE);
					settledIds.append(settledIds.length() > 0 ? "," : "").append(t_id);
					break;

				}
			}

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		TaskResult taskResult;
		// A sum of zero, including when no rows matched, is reported as failure.
		if (total_coins == 0) {

			taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { " put msg here" });
		} else {
			taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
					new String[] { total_coins + "", settledIds.toString() });
		}

		return taskResult;

	}

	/**
	 * Opens its own connection for each call and always closes it in finally, so it does not
	 * depend on the task's db field.
	 */
	private static void updateTransactionTable(final Context context,
			String transactionId, TransactionAction updateOrDelete) {
		DataBase db = null;
		try {
			Logger.e("updateTransactionTable");
			db = new DataBase(context);
			db.open();
			if (updateOrDelete == TransactionAction.UPDATE) {

				db.update(
						"tbl_transaction",
						new String[] { DataBase.tables[0][6] },
						new String[] { "-1" }, DataBase.tables[0][1]
								+ "=? ", new String[] { transactionId });
			} else {
				db.delete("tbl_transaction",
						DataBase.tables[0][1] + "=? ",
						new String[] { transactionId });
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	private enum TransactionAction {
		DELETE, UPDATE;
	}

}
