// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (shortened name b_2): the deep link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class b_2 {
    private final Uri link;

    b_2(Uri link) {
        this.link = link;
    }

    /** getLink */
    public Uri a() {
        return link;
    }
}
