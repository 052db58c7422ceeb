// Stand-in for the Facebook SDK's ShareDialog. show starts the Facebook share screen for result
// (request code SHARE_REQUEST_CODE, action ACTION_SHARE, package com.facebook.katana, with
// extra "content_url" for a link or "photo_count" for photos). The result comes back through
// CallbackManager.onActivityResult: RESULT_OK is a success, RESULT_CANCELED a cancel, anything
// else an error. Photos can be shown only when the Facebook app is installed; a link always can.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static final int SHARE_REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";

    // The app context of the last dialog made, for the static canShow.
    private static Context appContext;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (ShareLinkContent.class.equals(contentType)) {
            return true;
        }
        // Photos give false until a ShareDialog has been made, since appContext is unset.
        if (!SharePhotoContent.class.equals(contentType) || appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("share failed, result " + resultCode));
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(FACEBOOK_PACKAGE);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_CONTENT_URL, String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
        }
        // Throws ActivityNotFoundException without the Facebook app, even for a link; the real
        // dialog shows links on the web.
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
