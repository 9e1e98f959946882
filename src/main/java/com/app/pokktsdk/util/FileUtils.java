/*
 * Builds on-device paths for cached downloads: a path or URL is mapped to a hidden file name made
 * from its MD5 hash plus its extension, inside a per-app folder. The folder sits on external
 * storage when it is writable and in the app's internal files directory otherwise. getFileName
 * asks getFilePath for that folder and creates it if missing; when no path is given, it falls back
 * to the first name getAllFiles lists. Helpers also copy a file, delete a folder's contents, and
 * compose folder names from a prefix and an application id.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.os.Environment;

import com.app.pokktsdk.exceptions.PokktRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /**
     * Returns the folder path, then "/", then a name. The name is hashed from path when path has a
     * value, else it is the first file already in the folder, or "" when that folder is empty, so
     * the result then ends in "/". Any failure, including in hashing or listing, surfaces as
     * PokktRuntimeException.
     */
    public static String getFileName(Context context, String path, String folderName, boolean shouldDelete) throws PokktRuntimeException {
        String fileName;
        String filePath;
        try {
            String ext = "";
            if (TellalinUtils.hasValue(path)) {
                try {
                    // Hashing the decoded form makes the encoded and plain spellings of one URL
                    // map to the same file; if decoding fails, the raw path is hashed instead.
                    path = URLDecoder.decode(path, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Logger.printStackTrace(ex);
                }
                if (path.contains(".")) {
                    ext = path.substring(path.lastIndexOf(".")).trim();
                }
                if (TellalinUtils.hasValue(ext)) {
                    // Cuts at the first '?', '&' or '$', so ".mp4?x=1" becomes ".mp4".
                    String[] tokens = ext.split("[?&$]");
                    ext = tokens[0];
                }
                // hidden file named after the MD5 of the decoded path, keeping its extension
                String hashGen = HashGeneratorUtils.generateMD5(path);
                fileName = "." + hashGen + ext;
            } else {
                // The order File.list returns is not specified, so "first" here is whatever the
                // file system lists first.
                List<String> files = getAllFiles(context, folderName);
                if (files.isEmpty()) {
                    fileName = "";
                } else {
                    fileName = files.get(0);
                }
            }
            filePath = getFilePath(context, folderName);

            File file = new File(filePath);
            // mkdir creates only the last directory level, not missing parents.
            if (!file.exists()) {
                if (file.mkdir()) {
                    Logger.e("Folder Created !!");
                } else {
                    // The flag only matters when creation fails; the returned path is the same
                    // either way.
                    if (shouldDelete) {
                        deleteFiles(file);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("Exception in getting file name !");
        }
        return filePath + "/" + fileName;
    }

    /**
     * Uses the same storage choice as getAllFiles, so both point at the same folder for a given
     * storage state; it builds the path but creates nothing.
     */
    public static String getFilePath(Context context, String folderName) throws PokktRuntimeException {
        String filePath;
        try {
            if (AndroidDeviceInfo.isExternalStorageWritable()) {
                filePath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName;
            } else {
                filePath = context.getFilesDir() + "/" + folderName;
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("Exception in getting file path !");
        }
        return filePath;

    }

    /**
     * For a directory, deletes each direct child one level deep and logs each result, leaving the
     * directory itself in place; for a plain file, deletes it if it exists.
     */
    public static void deleteFiles(File file) {
        if (file.isDirectory()) {
            String[] filesList = file.list();
            for (String fileName : filesList) {
                File myFile = new File(file, fileName);
                boolean response = myFile.delete();
                Logger.e("Delete :: " + fileName + " :: " + response);
            }
        } else if (file.exists()) {
            if (!file.delete()) {
                Logger.e("Could not delete file " + file);
            }
        }
    }

    /**
     * Creates the folder when it is missing. Returns a new empty ArrayList for an empty folder,
     * otherwise a fixed-size list backed by the name array, so callers cannot add or remove
     * entries.
     */
    public static List<String> getAllFiles(Context context, String folderName) throws PokktRuntimeException {
        List<String> response = new ArrayList<>();
        try {
            File f;
            if (AndroidDeviceInfo.isExternalStorageWritable()) {
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName;
                f = new File(filePath);
            } else {
                f = new File(context.getFilesDir().getPath() + "/" + folderName);
            }
            if (!f.exists() && !f.mkdir()) {
                throw new PokktRuntimeException("Could not create the videos folder!!.");
            }
            if (f.isDirectory()) {
                String filesList[] = f.list();
                int count = filesList.length;
                if (count > 0) {
                    response = Arrays.asList(filesList);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("Exception in getting files !");
        }
        return response;

    }

    /**
     * Streams source into dest, replacing dest's contents. Returns true only if every chunk was
     * read and written without an IOException; both streams are closed in finally whether or not
     * copying succeeded.
     */
    public static boolean copyFile(File source, File dest) {
        boolean successfulCopy = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);

            byte[] buffer = new byte[4096];
            int length = 0;
            // read returns -1 at end of stream; writing only length bytes keeps leftover bytes
            // from an earlier, fuller pass out of the last chunk.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            successfulCopy = true;
        } catch (IOException e) {
            Logger.printStackTrace(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
        return successfulCopy;
    }

    /**
     * Each folder name is a prefix, "_" and the application id, so an id of "42" gives
     * "<prefix>_42" and keeps each app's files apart; the five methods below follow the same
     * pattern.
     */
    public static String getVideoFolderName(String applicationId) {
        return TellalinConstants.VideoFolderPrefix + "_" + applicationId;
    }

    public static String getVideoPartFolderName(String applicationId) {
        return TellalinConstants.VideoPartFolderPrefix + "_" + applicationId;
    }

    public static String getImageFolderName(String applicationId) {
        return TellalinConstants.ImageFolderPrefix + "_" + applicationId;
    }

    public static String getImagePartFolderName(String applicationId) {
        return TellalinConstants.ImagePartFolderPrefix + "_" + applicationId;
    }

    public static String getNotiImageFolderName(String applicationId) {
        return TellalinConstants.NotiImageFolderPrefix + "_" + applicationId;
    }

    public static String getNotiImagePartFolderName(String applicationId) {
        return TellalinConstants.NotiImagePartFolderPrefix + "_" + applicationId;
    }
}
