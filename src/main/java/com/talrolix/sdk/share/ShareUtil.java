/*
 * Downloads a remote image on a background thread, saves it as a PNG in the Activity's external
 * cache directory, and returns to the main thread with the saved path. There a registered listener
 * receives the path; with none, the image goes to ShareFileUtils.shareImage for a chooser share.
 * The listener is stored on the instance, so once the two-argument overload has set it, later
 * one-argument calls also go to it. The path is an empty string when the download, decode or save
 * fails.
 */
package com.talrolix.sdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ShareUtil {

    private Activity context;
    public IonGetShareImgListener ionGetShareImgListener;
    public interface IonGetShareImgListener{
         void onGetShareImgLocation(String location);
    }
    public ShareUtil(Activity context){
        this.context = context;
    }
    public class BitmapTask extends AsyncTask<String, Integer, String> {

        private BitmapTask() {}

        @Override
        public String doInBackground(String... imgUrl) {
            // The file name is the last path segment, so a/b/pic.png becomes pic.png; two URLs
            // ending in the same name share one cached file.
            String url = imgUrl[0];
            String[] urlStr = url.split("/");
            String imgName = urlStr[urlStr.length - 1];
            Bitmap bitmap = getImageInputStream(url);
            String location = cacheBitmap(imgName, bitmap);
            if (bitmap != null) {
                // Only the saved file is needed afterwards, so the pixel memory is released at
                // once.
                bitmap.recycle();
            }
            System.out.println("location = " + location);
            return location;
        }

        /**
         * Runs on the main thread; context is the Activity, which shareImage needs for its cast.
         */
        @Override
        public void onPostExecute(String location) {

            if (ionGetShareImgListener==null){
                ShareFileUtils.shareImage(context, location, "");

            }else {
                ionGetShareImgListener.onGetShareImgLocation(location);
            }
        }
    }

    public void shareRemoteImage(String remoteImgUrl){
        // Each call creates a new cached thread pool for its single task.
        Executor executor = Executors.newCachedThreadPool();
        new BitmapTask().executeOnExecutor(executor, remoteImgUrl);

    }
    public void shareRemoteImage(String remoteImgUrl, IonGetShareImgListener ionGetShareImgListener){
        this.ionGetShareImgListener=ionGetShareImgListener;
        Executor executor = Executors.newCachedThreadPool();
        new BitmapTask().executeOnExecutor(executor, remoteImgUrl);

    }

    private String cacheBitmap(String imgName, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String path = context.getExternalCacheDir().getAbsolutePath();
        File myCaptureFile = new File(path, imgName);
        // Any file of the same name is deleted first, so each download replaces the cached copy.
        if (myCaptureFile.exists())
            myCaptureFile.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            CrzyLog.i("", "已经保存");
            return myCaptureFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the URL is malformed, the connection or read fails, or the data cannot be
     * decoded as an image; exceptions are only printed.
     */
    private Bitmap getImageInputStream(String remoteUrl) {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        Bitmap bm = null;
        try {
            url = new URL(remoteUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            is = connection.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream when the read or the decode threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bm;
    }
}
