/*
 * Shares one in-memory message count across processes through ContentProvider.call(): "setMsgNum"
 * stores the msg_num value from extras and notifies observers of the fcm_msg URI, and "getMsgNum"
 * returns the current count in a Bundle. The standard query, insert, update, delete and getType
 * operations do nothing and return null or 0.
 */
package com.talrolix.sdk.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class TalroLixContentProvider extends ContentProvider {

    private Context context;
    /**
     * Held only in memory, so it resets to 0 whenever the provider's process restarts.
     */
    private int msgNum = 0;

    @Override
    public boolean onCreate() {
        context = getContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        if (method.equals("getMsgNum")) {
            Bundle bundle = new Bundle();
            bundle.putInt("msg_num", msgNum);
            return bundle;
        } else if (method.equals("setMsgNum")) {
            // A missing msg_num key reads as 0; extras must not be null.
            msgNum = extras.getInt("msg_num");
            Uri uri = Uri.parse("content://com.talrolix.sdk.data.TalroLixContentProvider/fcm_msg");
            context.getContentResolver().notifyChange(uri, null);
        }
        // For setMsgNum and unknown method names, the base implementation's result is returned,
        // which is null.
        return super.call(method, arg, extras);
    }
}
