package com.talrolix.sdk.screencapture;

import android.content.Context;

import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the screenshot and share flows.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Copies a bundled asset into the app's cache folder and returns that file (not yet there
     * if the copy failed).
     */
    public static File getImageFromAssetsFile(Context context, String fileName) {
        // The cache file keeps the asset's name, so a later call overwrites the earlier copy.
        File file = new File(context.getCacheDir(), fileName);
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The failure is only logged; the returned file may be missing or partly written.
            CrzyLog.e(TAG, "getImageFromAssetsFile " + fileName, e);
        }
        return file;
    }

    /**
     * Removes a screenshot file once it is no longer shown or shared.
     */
    public static void deleteScreenShot(Context context, String path) {
        // A null path has nothing to delete.
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A file that is already gone is not an error; only a failed delete of an existing file is
        // logged.
        if (file.exists() && !file.delete()) {
            CrzyLog.w(TAG, "deleteScreenShot failed: " + path);
        }
    }
}
