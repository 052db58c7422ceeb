// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (shortened name a_2). An intent whose
// data is a long dynamic link (a URL with a "link" query parameter) yields that deep link;
// any other intent yields no link data (null), as for an app not opened by a dynamic link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 a() {
        return INSTANCE;
    }

    /** getDynamicLink */
    public Task<b_2> a(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = null;
        if (data != null && data.isHierarchical()) {
            link = data.getQueryParameter("link");
        }
        return Tasks.forResult(link == null ? null : new b_2(Uri.parse(link)));
    }
}
