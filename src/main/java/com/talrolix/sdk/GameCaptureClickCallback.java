package com.talrolix.sdk;

/**
 * The host app returns the path of its screenshot file here.
 */
public interface GameCaptureClickCallback {//客户实现截屏功能，并返回给我们
     void screenCaptureCallback(String screenCapturePath);
}
