/*
 * Logging gated by one static switch: when it is on, each message goes to logcat under one tag and
 * is also appended to pokktlogs.txt with a millisecond timestamp. When it is off, nothing is
 * logged, written or toasted. The log file lives on external storage when that is mounted, else
 * under the data directory. exportLog lets the user pick a folder through FolderChooser and copies
 * the file there.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	
	/**
	 * Off by default and shared by the whole process; nothing is output until setShouldLog(true)
	 * is called.
	 */
	private static boolean shouldLog = false;
	private static String TAG = "[TELLALIN-LOG]";

	public static void setShouldLog(boolean value) {
		shouldLog = value;
	}

	public static boolean getShouldLog(){
		return shouldLog;
	}
	
	public static void v(String message) {
		if (shouldLog) {
			// The file write runs first and on the caller's thread, so every log call pays for a
			// file open and close.
			saveToFile(message);
			Log.v(TAG, message);
		}
	}

	public static void e(String message) {
		if (shouldLog) {
			saveToFile(message);
			Log.e(TAG, message);
		}
	}

	public static void d(String message) {
		if (shouldLog) {
			saveToFile(message);
			Log.d(TAG, message);
		}
	}

	public static void i(String message) {
		if (shouldLog) {
			saveToFile(message);
			Log.i(TAG, message);
		}
	}

	public static void w(String message) {
		if (shouldLog) {
			saveToFile(message);
			Log.w(TAG, message);
		}
	}

	/**
	 * The message is placed directly before the stack trace text with no separator.
	 */
	public static String buildExceptionString(String message, Throwable e) {
		StringWriter stringWriter = new StringWriter();
		stringWriter.write(message);
		e.printStackTrace(new PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	public static void printStackTrace(Throwable e) {
		// An empty message means only the trace is recorded.
		printStackTrace("", e);	
	}

	public static void printStackTrace(String message, Throwable e) {
		if (shouldLog) {
			saveToFile(buildExceptionString(message, e));
			Log.e(TAG, message, e);
		}
	}

    public static void showToast(Context context, String message){
 	    if (getShouldLog()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }   
    }

    private static File getLogFile() throws IOException{
		File myFile;
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
			myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pokktlogs.txt");
		}
		else {
			myFile = new File(Environment.getDataDirectory().getAbsolutePath() + "/pokktlogs.txt");
		}

		if (!myFile.exists()) {
			// createNewFile returns false when it cannot create the file, and the method then
			// returns null.
			boolean isFileCreated = myFile.createNewFile();
			if(!isFileCreated){
				myFile = null;
			}
		}
		return myFile;
    }

	private static void saveToFile(String data) {
        
        BufferedWriter writer = null;
        try {
            File myFile = getLogFile();

	        // Append mode lets entries build up across calls and app runs.
	        writer = new BufferedWriter( new FileWriter(myFile, true));
	        // Each entry is epoch milliseconds, a space and the text, followed by a blank line
	        // between entries.
	        writer.write(System.currentTimeMillis() + " " + data);
	        writer.newLine();
	        writer.newLine();

	        writer.flush();
	    } catch (Exception e) {
	        // Calls Log directly rather than e(), so a failing file write does not loop back into
	        // saveToFile.
	        Log.e(TAG, "Could not log to file with debug on" , e);
	    } finally {
	    	 if (writer != null) {
	    	 	try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "Could not close file writer with debug on" , e);
				}
	    	 }
	    }
    }

    public static void exportLog(Context context) {
    	File logFile = null;
	   	try {
			logFile = getLogFile();
		} catch(IOException e) {
			Log.e(TAG, "Could not export log to file with debug on" , e);
		}

		if (logFile == null) {
			Log.e(TAG, "Could not export log as log file is not initialized yet !!");
		}
		else {
			final File myFile = logFile;
			// Runs once the user chooses a folder; an existing pokktlogs.txt there is kept and
			// then overwritten by the copy.
			FolderChooser folderChooserDialog = new FolderChooser(context, new FolderChooser.Callback() {
	            @Override
	            public void onFolderSelected(String chosenFolder) {
	            	Logger.e(chosenFolder);
	            	if (TellalinUtils.hasValue(chosenFolder)) {
	            		boolean isFileCreated;
	            		File targetFile = new File(chosenFolder + "/pokktlogs.txt");
	            		try {
	            			if (!targetFile.exists()) {
		                		isFileCreated = targetFile.createNewFile();
		                		if(!isFileCreated){
		                			Logger.e("Could not create target file.. choose a different folder.");
		                			return ;
		                		}
		            		}	
						} catch(IOException e) {
							Logger.e("Could not create target file.. choose a different folder.");
							return ;
						}
	            		
	            		if (targetFile.exists()) {
	            			FileUtils.copyFile(myFile, targetFile);
	            		}
	            		else {
	            			Logger.e("Failed to copy log file");
	            		}
	            	}
	            	else {
	            		Logger.e("Invalid chosen directory");
	            	}
	            }
	        });
	        folderChooserDialog.chooseFolder(); 
	    }
	}
}
