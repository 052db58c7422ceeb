/*
 * Holds what the share UI needs for one target app: its label, icon, package and component, the
 * text and image to send, and pixel margins for landscape grid cells. Fields are public and
 * mutable; each constructor fills a subset and leaves the rest null or 0.
 */
package com.talrolix.sdk.share;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 分享对象模型
 */

public class ShareItemData {
    /**
     * 应用名称
     */

    public String appName;
    /**
     * 应用包名
     */

    public String pkgName;
    /**
     * 目标组件的全限定类名
     */

    public String componentName;
    /**
     * 分享内容的标题
     */

    public String shareTitle;
    /**
     * 分享内容
     */

    public String shareText;
    /**
     * 分享图片文件
     */

    public File shareImg;
    /**
     * 应用显示的图标
     */

    public Drawable appIcon;
    /**
     * Left and right margins in pixels, applied only by the grid adapter in landscape; both stay 0
     * unless a margin constructor sets them.
     */
    public int extraMarginLeft;
    public int extraMarginRight;

    /**
     * Sets only what the grid shows; shareText and shareImg stay null, so shareImage2App needs
     * them set first.
     */
    public ShareItemData(String appName, String pkgName, String componentName, Drawable appIcon) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.componentName = componentName;
        this.appIcon = appIcon;
    }

    public ShareItemData(String appName, String pkgName, String componentName, Drawable appIcon,String shareText,File shareImg,int extraMarginLeft,int extraMarginRight) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.componentName = componentName;
        this.appIcon = appIcon;
        this.shareText = shareText;
        this.shareImg = shareImg;
        this.extraMarginLeft = extraMarginLeft;
        this.extraMarginRight = extraMarginRight;
    }

    public ShareItemData(String appName, String pkgName, String componentName, Drawable appIcon,String shareText,File shareImg) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.componentName = componentName;
        this.appIcon = appIcon;
        this.shareText = shareText;
        this.shareImg = shareImg;
    }
    /**
     * The only constructor that sets shareTitle.
     */
    public ShareItemData(String appName, String pkgName, String componentName, Drawable appIcon,String shareTitle,String shareText,File shareImg) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.componentName = componentName;
        this.appIcon = appIcon;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareImg = shareImg;
    }
    public ShareItemData(String appName,String pkgName, String componentName, Drawable appIcon,int extraMarginLeft,int extraMarginRight) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.componentName = componentName;
        this.appIcon = appIcon;
        this.extraMarginLeft = extraMarginLeft;
        this.extraMarginRight = extraMarginRight;
    }

    /**
     * Leaves every field at its default for the caller to fill.
     */
    public ShareItemData(){

    }
}
