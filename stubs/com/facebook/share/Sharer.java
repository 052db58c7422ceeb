// Stand-in for the Facebook SDK's Sharer: Result is a finished share.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
