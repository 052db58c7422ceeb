/*
 * The host implements this. The SDK supplies a callback that receives the capture's file path.
 */
package com.talrolix.sdk;

public interface GameCaptureClickListener {//客户实现截屏功能
    void screenCapture(GameCaptureClickCallback callback);
}
