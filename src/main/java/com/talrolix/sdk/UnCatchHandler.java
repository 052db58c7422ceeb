package com.talrolix.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Writes each uncaught exception as a JSON file in the external cache dir, then hands it on to the
 * handler installed before, or ends the process when there was none.
 */
public class UnCatchHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;

    /** The handler installed before this one (the system's or another crash reporter's). */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Created eagerly; init must be called before mContext is set, or saveSD writes nothing.
     */
    private static UnCatchHandler mUnCatchHandler = new UnCatchHandler();


    public static UnCatchHandler getInstance() {
        return mUnCatchHandler;
    }


    private void saveSD(Throwable ex) throws Exception {

        if (ex == null)
            return;

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            CrzyLog.i("unCatchException","return");
            return;
        }

        if (mContext == null) {
            CrzyLog.i("unCatchException","return");
            return;
        }

        CrzyLog.e("unCatchException", "unCatchException", ex);

        //获取当前应用版本等信息
        String versionName = "";
        int versionCode = 0;
        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;

        int androidAPI =  Build.VERSION.SDK_INT;
        String androidAPIVersion =  Build.VERSION.RELEASE;
        String mobileType = Build.MODEL;
        String mobileName = Build.MANUFACTURER;

        String dirPath = mContext.getExternalCacheDir().getAbsolutePath();
        CrzyLog.i("unCatchException","path = "+dirPath);
        // DD is day of year and MM month, so names look like exception2024_03_075_...; two crashes
        // in one second share a file name and the later one overwrites.
        String time = new SimpleDateFormat("yyyy_MM_DD_HH_mm_ss").format(new Date());
        //文件位于外部缓存目录的crzy_exception_log文件夹下
        File dirFile = new File(dirPath, "crzy_exception_log");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile.getAbsolutePath(), "exception" + time + ".txt");
        if (!file.exists()) {
            file.createNewFile();
        }

        StringWriter writer = new StringWriter();
        PrintWriter pWriter = new PrintWriter(writer);
        ex.printStackTrace(pWriter);
        Throwable cause = ex.getCause();
        // printStackTrace already prints the "Caused by" chain, so each cause appears twice in the
        // log.
        while (cause != null) {
            cause.printStackTrace(pWriter);
            cause = cause.getCause();
        }
        pWriter.close();

        String data = "\nMobile型号："+mobileType+"\nMobileName："+mobileName+"\nSDK版本："+androidAPI+"\n版本名称："+versionName+"\n版本号："+versionCode+"\n异常信息："+writer.toString();
        CrzyLog.i("unCatchException","data = "+data);

        JSONObject object = new JSONObject();
        object.put("logTime",System.currentTimeMillis());
        // Release mode logs as is; any other mode is marked "developing".
        if (Constant.SDK_MODE == Constant.SDK_MODE_RELEASE) {
            object.put("logContent", data);
        } else {
            object.put("logContent", "developing | " + data);
        }
        byte[] bytes = object.toString().getBytes();

        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(bytes, 0, bytes.length);
        outStream.flush();
        outStream.close();

    }

    /**
     * 初始化，并注册为默认的未捕获异常处理器
     */
    public void init(Context context) {
        // This handler replaces the previous default and keeps it, to hand each crash on to it.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = context.getApplicationContext();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            saveSD(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // handleException is true for any non-null ex; the crash is then handed on to the handler
        // installed before this one, and the process is killed only when there was none.
        if (handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        return true;
    }
}
