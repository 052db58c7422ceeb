/*
 * Uploads crash logs stored as JSON text files. uploadLog starts a background thread that finds
 * the crzy_exception_log folder under the external cache directory and hands it to getFileName.
 * getFileName reads each file through readTxtFile and parses it into a LogList array. It then
 * posts the array asynchronously through the mission service, with headers built from the user's
 * access token and the body text. readTxtFile deletes each file right after reading it unless
 * debug mode is on, so outside debug a log is consumed whether or not its upload succeeds.
 */
package com.talrolix.sdk.exception;

import android.content.Context;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadExceptionLog {

    /**
     * The returned vector is always empty: nothing is ever added to it, and the method's effect is
     * the upload it starts.
     */
    public static Vector<String> getFileName(String dirPath) {
        final Vector<String> vector = new Vector<>();
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files == null) {// no log folder yet
            return vector;
        }
        try {
            JSONObject params = new JSONObject();
            // AppDeviceType goes out as the string "1", not as a number.
            params.put("AppDeviceType", "1");
            params.put("AppName", Constant.APP_NAME);
            JSONArray arr = new JSONArray();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    files[i].getName();
                    String str = readTxtFile(files[i].getAbsolutePath());
                    // i counts every listing entry, directories included, so only entries at index
                    // 0 to 20 are sent, at most 21 logs; files at later indexes are still read by
                    // the line above.
                    if (i <= 20) {//限制最20个错误log
                        // Text that is not a JSON object throws, and the catch then drops the
                        // whole upload; the empty string that readTxtFile returns for an
                        // unreadable file throws here too.
                        JSONObject json = new JSONObject(str);
                        arr.put(json);
                    }

                }
            }
            params.put("LogList", arr);
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString
                            ());
            // The header is built from the same serialized text as the request body.
            Map<String, String> headers = CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), params.toString());
            Call<ResponseBody> call = TalroLixApplication.getApplication().getMissionService().reportLog(requestBody, headers);
            // enqueue returns at once and the result arrives on a callback; both outcomes are only
            // logged, and nothing is written back to disk on failure.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CrzyLog.d("UploadExceptionLog", " Throwable = " + t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    CrzyLog.d("UploadExceptionLog", " response = " + response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrzyLog.e("UploadExceptionLog", e.getMessage());
        }
        return vector;
    }

    /**
     * Returns the file's lines joined with no separator, or "" when the path is a directory, is
     * missing or cannot be read; for example, lines {"a":1, and "b":2} become {"a":1,"b":2}, which
     * still parses.
     */
    public static String readTxtFile(String filePath) {

        StringBuffer sb = new StringBuffer();
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {
                CrzyLog.e("UploadExceptionLog", "The File doesn't not exist.");
            } else {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = null;
                while (null != (line = buffreader.readLine())) {
                    sb.append(line);
                }

                instream.close();//关闭输入流
                // In debug mode the files stay on disk, so each later upload sends the same logs
                // again.
                if (!CrzyUtils.isDebug()) {//调试模式下crash的文档不删除
                    file.delete();//删除该文件 防止下次调用
                }
            }
        } catch (FileNotFoundException e) {
            CrzyLog.d("UploadExceptionLog", "The File doesn't not exist.");
        } catch (IOException e) {
            CrzyLog.d("UploadExceptionLog", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * Runs on a new thread because getFileName does file and network work. Without external
     * storage (getExternalCacheDir gives null) there are no logs to upload.
     */
    public static void uploadLog(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context.getExternalCacheDir() == null) {
                    return;
                }
                String filePath = context.getExternalCacheDir().getAbsolutePath();
                // The folder is named here, and getFileName is called only for its upload; its
                // return value is dropped.
                String dirPath = new File(filePath, "crzy_exception_log").getAbsolutePath();
                UploadExceptionLog.getFileName(dirPath);
            }
        }).start();

    }
}
