/*
 * Makes sure a folder of the given name exists under external storage and returns its path whether
 * or not mkdirs succeeded.
 */
package vn.obdenor.cocos2dx.libs;

import android.os.Environment;

import java.io.File;

public class Storage {

	public static String requestCreateFolderExternalStorage(String folderName) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		if (!folder.exists()) {
			if (folder.mkdirs()) {
				// folder was created
			}
		}
		return folder.toString();
	}

}
