package com.app.pokktsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;

/**
 * Records a pending transaction when the package of the last offer clicked on the offerwall
 * gets installed; CheckTransactionOperationTask later settles it with the server.
 */
public class AppInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		Store store = TellalinStorage.getStore(context);
		// Only an install of the package remembered from the last offer click records a
		// transaction. Any other broadcast, any other package, or an intent without data is
		// ignored.
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || packageName == null || !packageName.equals(store.getPackageInstall())) {
			Logger.i("Installed package " + packageName + " is not an offerwall offer");
			return;
		}
		// Column 0 is left out of the insert. Columns 1 to 6 take the transaction id, package,
		// application id, Android id, timestamp and the string "0", in that order.
		String[] columns = DataBase.tables[0];
		DataBase db = new DataBase(context);
		try {
			db.open();
			db.insert("tbl_transaction", new String[] { columns[1], columns[2], columns[3], columns[4], columns[5], columns[6] },
					new String[] { store.getTransactionId(), packageName, store.getApplicationId(), AndroidDeviceInfo.getAndroidId(context),
							Long.toString(AndroidDeviceInfo.getTimestamp()), "0" });
			// Recorded once: a later reinstall or update of the same package is not a new transaction.
			store.setPackageInstall("");
			Logger.i("Pending transaction " + store.getTransactionId() + " recorded for " + packageName);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			// Closed on every path, including after a failed insert.
			db.close();
		}
	}

	/**
	 * Logs the transaction table; does nothing while logging is off.
	 */
	public static void printAllDbRecords(Context context) {
		if (!Logger.getShouldLog()) {
			return;
		}
		DataBase db = new DataBase(context);
		Cursor cursor = null;
		try {
			db.open();
			cursor = db.query("tbl_transaction", 0, null, null);
			Logger.i(DatabaseUtils.dumpCursorToString(cursor));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
}
