/*
 * Reads the same notify_content_all JSON that NotificationTaskBuildWorker places in each
 * notification's click PendingIntent. It parses that JSON into NotifyMsgData, picks the URL or
 * market action fields, launches the matching activity through createPendingIntent, and then
 * deletes the message's stored copy by cache_key. Despite its name, createPendingIntent creates no
 * PendingIntent; it starts activities directly from the receiver's context, which is why every
 * intent it fires carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.talrolix.sdk.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.talrolix.notify.NotifyManagement;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;
import com.google.gson.Gson;

import java.util.List;

public class NotificationClickEventBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotifiCliEventBroadcast","onReceive");
        String content_all = intent.getStringExtra("notify_content_all");
        Log.d("NotifiCliEventBroadcast","content = "+content_all);
        NotifyMsgData data = (new Gson()).fromJson(content_all,NotifyMsgData.class);
        String action_data=null;
        String action_packagename=null;
        String action_classname=null;
        String action_referrer=null;
        String action_url=null;
        // The URL action is used only when isGoMarket is false and a URL action exists; otherwise
        // the market action is used if it is present. For example, isGoMarket false with only a
        // market action still takes the market branch. With neither action, action_data stays null
        // and nothing is launched.
        if(!data.isGoMarket && data.goUrlNotificationAction != null) {
            action_data = data.goUrlNotificationAction.data;
            action_url = data.goUrlNotificationAction.url;
        } else if(data.goMarketNotificationAction != null){
            action_data = data.goMarketNotificationAction.data;
            action_packagename = data.goMarketNotificationAction.package_name;
            action_classname = data.goMarketNotificationAction.class_name;
            action_referrer = data.goMarketNotificationAction.referrer;
        }
        String cacheKey = data.cache_key;
        createPendingIntent(context,"1",action_data,action_packagename,action_classname,action_referrer,action_url);
        Log.d("NotifiCliEventBroadcast","cacheKey = "+cacheKey);
        // Removal runs after the launch attempt and only for a non-empty cache_key; the getMessage
        // call just logs the stored value before it is removed.
        if(!TextUtils.isEmpty(cacheKey)){
            Log.d("NotifiCliEventBroadcast","cache message = "+new NotifyManagement().getMessage(cacheKey));
            new NotifyManagement().remove(cacheKey);
        }
    }


    //判断该应用程序是否已经安装
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> info = packageManager.getInstalledPackages(0);
        if (info == null || info.isEmpty())
            return false;
        for (int i = 0; i < info.size(); i++) {
            if (pkgName.equals(info.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }
    private void toGGPlayStore(Context context, String packageName){
        try{
            if(TextUtils.isEmpty(packageName))return;
            Uri uri = Uri.parse("market://details?id="+packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void createPendingIntent(Context context, String id,String action_data,String action_packagename,String action_classname,String action_referrer,String action_url){
        /***
         *  data typ:  1.open url
         *  2.googleplay
         *  4.customer service
         *  other: open app action referrer
         */
        if(TextUtils.isEmpty(action_data)){
            return;
        }
        // Each type branch returns, so only one action runs per tap.
        if(action_data.equals("1")){
            if(!TextUtils.isEmpty(action_url)){
                Uri googleURI = Uri.parse(action_url);
                final Intent toGoogle = new Intent(Intent.ACTION_VIEW,googleURI);
                toGoogle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(toGoogle);
                } catch (ActivityNotFoundException e) {// no app handles the link's scheme
                    e.printStackTrace();
                }
            }
            return;
        }
        if(action_data.equals("2")){
            if(!TextUtils.isEmpty(action_packagename)){
                toGGPlayStore(context,action_packagename);
            }
            return;
        }
        if (action_data.equals("4")) {
            if(!(new TalroLixSDKInnerProxy().customService(true))){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("talrolix://customer.service"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return;
        }

        // Any other type needs package, class and referrer all non-empty; if any one is missing,
        // the tap does nothing and there is no store fallback.
        if(TextUtils.isEmpty(action_packagename)||TextUtils.isEmpty(action_classname)||TextUtils.isEmpty(action_referrer)){
            return;
        }
        // If the app is not installed, the user is sent to its store page instead of the component
        // being launched.
        if(!checkAppInstalled(context,action_packagename)){
            toGGPlayStore(context,action_packagename);
            return;
        }

        // The explicit component bypasses intent resolution, and the referrer travels as the
        // string extra action_referrer.
        ComponentName action_component = new ComponentName(action_packagename,action_classname);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action_referrer",action_referrer);
        intent.putExtras(bundle);
        intent.setComponent(action_component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
