/*
 * Builds WeChat share requests for images, plain text and web pages and hands each to the WeChat
 * SDK, aimed at either a one-to-one chat (WXSceneSession) or the timeline (WXSceneTimeline). Every
 * share method first checks that WeChat is installed and returns silently if it is not, so callers
 * get no signal that nothing was sent. The image methods create a fresh IWXAPI from the caller's
 * context and app id, while the text and web methods reuse the API object held by
 * TalroLixApplication. Each request carries a transaction string made by buildTransaction from a
 * per-kind prefix and the current time.
 */
package com.talrolix.sdk.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.uitl.CrzyLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WxShareUtils {
    /**
     * Encodes the bitmap as PNG into memory; PNG is lossless, so the quality value 100 has no
     * effect on the output. A null bitmap yields null. When needRecycle is true the bitmap is
     * recycled only after compress has read it, and the caller must not draw or reuse it
     * afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp ==null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // The bytes are copied out before close, and closing a ByteArrayOutputStream does not
        // affect that copy.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current time in milliseconds to the prefix, so "webpage" at 1234 ms gives
     * "webpage1234"; a null prefix gives just the digits. Two calls of the same kind within one
     * millisecond get the same string.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void shareImage2Friend(Context context,String appid, String desc, Bitmap imageb, Bitmap thumb) {
        // A new API object is made on each call and bound to the given appid, not the
        // application's shared instance.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appid);
        final boolean appInstalled = msgApi.isWXAppInstalled();
        if(!appInstalled) return;
        // imageb is the full picture and thumb the small preview set through setThumbImage; desc
        // fills both title and description.
        WXImageObject imgObj = new WXImageObject(imageb);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description=desc;
        msg.title=desc;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img_friend");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        msgApi.sendReq(req);
    }

    public static void shareImage2TimeLine(Context context,String appid, String desc, Bitmap imageb, Bitmap thumb) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appid);
        final boolean appInstalled = msgApi.isWXAppInstalled();
        if(!appInstalled) return;
        WXImageObject imgObj = new WXImageObject(imageb);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description=desc;
        msg.title=desc;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction =buildTransaction("img_time_line");
        req.message = msg;
        // The message matches shareImage2Friend; only the transaction prefix and this timeline
        // scene differ.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        msgApi.sendReq(req);
    }

    public static void shareText2Friend(String text) {
        IWXAPI api = TalroLixApplication.getApplication().getmWxApi();
        final boolean appInstalled = api.isWXAppInstalled();
        if (!appInstalled) return;

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // Text shares set only description; title is left unset.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text_friend");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    public static void shareText2TimeLine(String text) {
        IWXAPI api = TalroLixApplication.getApplication().getmWxApi();
        final boolean appInstalled = api.isWXAppInstalled();
        if (!appInstalled) return;

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text_time_line");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    public static void shareWeb2TimeLime(String webUrl, String title, String content, Bitmap thumb) {

        // Logged before the install check, so this line appears even when nothing is sent.
        CrzyLog.d("WxShareUtils", " webUrl = " + webUrl + " title = " + title + " content = " + content);

        IWXAPI api = TalroLixApplication.getApplication().getmWxApi();
        final boolean appInstalled = api.isWXAppInstalled();
        if (!appInstalled) return;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;

        // The constructor attaches webpage as the media object, in place of the explicit
        // mediaObject assignment the other methods use.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Web pages go only to the timeline; no chat variant exists here.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
