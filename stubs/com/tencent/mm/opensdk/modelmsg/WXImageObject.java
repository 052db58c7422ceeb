// Stand-in for WeChat OpenSDK WXImageObject: a picture to share, kept as PNG bytes.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        this.imageData = WXMediaMessage.toPng(bitmap);
    }
}
