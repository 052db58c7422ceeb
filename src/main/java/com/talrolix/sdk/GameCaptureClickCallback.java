package com.talrolix.sdk;

/**
 * The host app returns its screenshot here as a Base64 string.
 */
public interface GameCaptureClickCallback {//客户实现截屏功能，并返回给我们
     void screenCaptureCallback(String screenCaptureBase64);
}
