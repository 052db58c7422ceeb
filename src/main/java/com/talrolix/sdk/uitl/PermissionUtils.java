package com.talrolix.sdk.uitl;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talrolix.sdk.talrolix.GuideFragment;

/**
 * Storage permission checks, and the guide that asks for them (the guide requests the
 * permission when tapped, and the result comes back with the given request code).
 */
public class PermissionUtils {

    public static final String[] PERMISSIONS_WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_READ_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean isGrantExternalR(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantExternalW(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the write-storage guide on the activity and returns it, so the caller can hand it
     * the permission result or dismiss it.
     */
    public static GuideFragment requestExternalWPermission(Activity activity, int requestCode) {
        GuideFragment guideFragment = GuideFragment.getInstance(GuideFragment.STORAGE_PERMISSION_WRITE, requestCode);
        guideFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "guide");
        CrzyLog.d("PermissionUtils", "requestExternalWPermission requestCode = " + requestCode);
        return guideFragment;
    }
}
