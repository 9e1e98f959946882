/*
 * Shows a one-shot list dialog of the folders directly under external storage and reports the
 * outcome through a single callback. Clicking an item passes that folder's absolute path. The
 * cancel button cancels the dialog, which runs the same cancel listener as the back key, so both
 * pass the empty string.
 */
package com.app.pokktsdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * A dialog listing the visible folders at the top of external storage. Picking one hands its
 * absolute path to the callback; cancelling (the button or back) hands an empty path.
 */
public class FolderChooser {

	public interface Callback {
		void onFolderSelected(String chosenFolder);
	}

	private final Context context;
	private final Callback callback;

	public FolderChooser(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void chooseFolder() {
		File[] folders = Environment.getExternalStorageDirectory().listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory() && !file.isHidden();
			}
		});
		// listFiles returns null when the directory cannot be read. Here that becomes an empty
		// list instead of a crash.
		final File[] choices = folders == null ? new File[0] : folders;
		// Sorted by File's path order, which is case-sensitive on Android, so "Zed" comes before
		// "alpha".
		Arrays.sort(choices);
		String[] names = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			names[i] = choices[i].getName();
		}
		new AlertDialog.Builder(context).setTitle("Choose a folder").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked row. It matches choices because names was filled in the
				// same order.
				callback.onFolderSelected(choices[which].getAbsolutePath());
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onFolderSelected("");
			}
		}).show();
	}
}
