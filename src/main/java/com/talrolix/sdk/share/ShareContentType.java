/*
 * MIME type strings for text, image, audio, video and any-file shares, held as constants of a
 * source-retention annotation that is discarded after compilation.
 */
package com.talrolix.sdk.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    /**
     * 分享文字
     */

    public static final String TEXT = "text/plain";
    /**
     * 分享图片
     */

    public static final String IMAGE = "image/*";
    /**
     * 分享文件
     */

    public static final String FILE = "*/*";
    /**
     * 分享音频
     */

    public static final String AUDIO = "audio/*";
    /**
     * 分享视频
     */

    public static final String VIDEO = "video/*";
}
