/*
 * Gives a game one entry point to the SDK. It keeps the current Context and uses it to show web
 * pages for login, payment, account and similar screens. It also drives the floating menu, share
 * dialogs, screenshot sharing, notifications and customer-service chat, and passes Activity
 * lifecycle, permission and result callbacks on to whichever of those is open. Login and payment
 * outcomes arrive as messages on its handler, which initSDKx hands to the application object; the
 * handler then calls the game's listeners and starts the per-user services. initSDK has to run
 * first with the Activity as context, because nearly every method checks or casts that context.
 */
package com.talrolix.sdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.account.request.RateAskedRequest;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.EventName;
import com.talrolix.sdk.analytics.PropertyName;
import com.talrolix.sdk.callback.LoginListener;
import com.talrolix.sdk.callback.LogoutListener;
import com.talrolix.sdk.callback.PayListener;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.chatui.enity.MessageEvent;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivity;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivityStandar;
import com.talrolix.sdk.talrolix.GuideFragment;
import com.talrolix.sdk.talrolix.acemsg.AceMsg;
import com.talrolix.sdk.talrolix.acemsg.CubeMsg;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.talrolix.mission.CubeFragment;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;
import com.talrolix.sdk.talrolix.mission.data.EmptyCallback;
import com.talrolix.sdk.talrolix.notify.InotifyClient;
import com.talrolix.sdk.talrolix.notify.NotifyClientBroadcast;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.data.CheckGuestResponse;
import com.talrolix.sdk.data.RegsiterPushTokenRequest;
import com.talrolix.sdk.data.UUIDResultData;
import com.talrolix.sdk.exception.MyException;
import com.talrolix.sdk.exception.UploadExceptionLog;
import com.talrolix.sdk.facebook.FacebookClient;
import com.talrolix.sdk.facebook.IFacebookClient;
import com.talrolix.sdk.google.billing.GooglePlayBillingClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.HuaWeiIAPClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.screencapture.FileUtil;
import com.talrolix.sdk.screencapture.GlobalScreenShot;
import com.talrolix.sdk.screencapture.ScreenCaptureClient;
import com.talrolix.sdk.service.NotificationMonitor;
import com.talrolix.sdk.share.BottomShareDialogView;
import com.talrolix.sdk.share.WxShareUtils;
import com.talrolix.sdk.storage.SharePreferenceCubeMessageStorage;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.IpUtils;
import com.talrolix.sdk.uitl.LanguageType;
import com.talrolix.sdk.uitl.PermissionUtils;
import com.talrolix.sdk.view.FloatingTipsView;
import com.talrolix.sdk.view.FloatingTipsViewNew;
import com.talrolix.sdk.view.IFloatingNotifyView;
import com.talrolix.sdk.view.TipsViewMsgDispatcher;
import com.talrolix.sdk.web.IWebViewActivity;
import com.talrolix.sdk.web.WebViewFragment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A single instance lives in TalroLixSDKClientInternal and is reached through two interfaces:
 * getInstance for the game-facing API and getInstanceInternal for SDK code.
 */
public class TalroLixSDKClient implements ITalroLixSDK, ITalroLixSDKInner {
 private static String TAG = TalroLixSDKClient.class.getSimpleName();
 /**
  * Secure-settings key whose value isNotificationListenersEnabled splits and scans.
  */
 private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
 /**
  * Request code matched in onActivityResult. Both an OK and a cancelled result with it dismiss the
  * guide fragment, and OK also builds the ScreenCaptureClient from the returned Intent.
  */
 public static final int REQUEST_MEDIA_PROJECTION = 18;
 /**
  * Uri from the last intent seen by switch2CSFromFCM. If its host is customer.service when the
  * login-success message arrives, the handler opens customer service and clears it, so a link
  * received before login is still honored once.
  */
 private Uri data;
 private BottomShareDialogView dialogView;
 /**
  * Set when a share path reports success and reset by each new share dialog. The text-share
  * dialog's dismiss listener reports failure only while this is still false.
  */
 private boolean isShared;
 private ISystemOverlayMenu iSystemOverlayMenu;
 /**
  * Non-null while a payment page is open; buyItem opens no second payment page until that page's
  * close listener clears the field.
  */
 private WebViewFragment webViewFragmentInap;//iap
 private WebViewFragment webViewFragmentUserInfo;//user info
 /**
  * Shared by login() and accountSetting(), so opening one replaces the reference to the other.
  * onActivityResult and onDestroy forward to whichever page is held.
  */
 private WebViewFragment webViewFragmentLogin;//login
 private WebViewFragment webViewFragmentUserInfoInspect;//userinfo inspect
 private DialogFragment cubeFragment;
 private Context context;
 private LoginListener normalLoginListener;
 private LogoutListener normalLogoutListener;
 private PayListener normalPayListener;
 /**
  * Holds the listener only while the guest dialog from checkGuest is pending; the handler's
  * guest-check message calls it once and then clears it.
  */
 private CheckGustListener checkGustListener;
 private GameCaptureClickListener gameCaptureClickListener;
 private InotifyClient inotifyClient;
 private IFacebookClient iFacebookClient;//facebook share
 private IHuaWeiIAPClient iHuaWeiIAPClient;//huawei iap
 private ShareListener shareListener;//share
 /**
  * These three hold the arguments of a share waiting for read permission;
  * onRequestPermissionsResult with request code 1 replays shareImage with them.
  */
 private ShareListener shareListenerTemp;
 private String imgPathTemp, extraTextTemp;
 /**
  * Permission guide dialog returned by PermissionUtils. It is set by reqReadImgPermission and by
  * the EventBus handler, receives permission results, and is dismissed after a media-projection
  * result or an event of type 3.
  */
 private GuideFragment guideFragment;
 /**
  * Keeps attachFloatMenu from attaching the menu twice; detachFloatMenu resets it to false.
  */
 private boolean isFloatMenuAttach = false;

 private ScreenCaptureClient screenCaptureClient;
 private ScreenCaptureClient.OnCaptureListener mOnCaptureListener;
 private TipsViewMsgDispatcher tipsViewMsgDispatcher;
 private IRateAndCommentClient iRateAndCommentClient;

 /**
  * Holder class: the instance is built the first time talroLixSDK is read, which is the first
  * getInstance or getInstanceInternal call.
  */
 public static class TalroLixSDKClientInternal {
  private static TalroLixSDKClient talroLixSDK = new TalroLixSDKClient();
 }

 /**
  * Set by login(LoginListener) and cleared when the handler passes a result to a listener, or in
  * onDestroy; while it is set, further login calls return at once.
  */
 private boolean isLoginIng = false;

 private TalroLixSDKClient() {
 }

 /**
  * Runs on the thread that created it; the instance is built on first access to
  * TalroLixSDKClientInternal, so that first access must happen on the main thread, because the
  * handler touches views and listeners directly.
  */
 private Handler handler = new Handler() {
  @Override
  public void handleMessage(Message msg) {
   // Message codes are shared with whatever code posts to this handler through
   // TalroLixApplication.setHandler: 4 login success, 5 login fail, 7 logout, 8 pay success with
   // the token in obj, 9 pay fail, 10 account inspect success, 11 inspect failed, 12 guest check
   // with the code in arg1.
   switch (msg.what) {
    // On login success the game is told first. A welcome-back tip is shown, and the menu and
    // message loop wait for the tip's callback. Then cube messages are synced, the login time is
    // recorded, payment is set up and the push token is registered.
    case Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS:
     CrzyLog.d(TAG, "login success");
     User user = AccountManager.getInstance().getUser();
     if (normalLoginListener != null) {
      normalLoginListener.loginSuccess(user.getSignInToken());
      isLoginIng = false;
     }
     if (getActivity() != null) {
      String welcomeBack = getContext().getResources().getString(R.string.tips_login_success_welcome_back);

      IFloatingNotifyView iFloatingNotifyView = new FloatingTipsViewNew.Builder(getContext())
              .setWindowManager(getActivity().getWindowManager())
              .build();
      // The menu and message loop start inside this callback, so they begin only after the tip has
      // been shown.
      iFloatingNotifyView.showLoginMessage(welcomeBack + " " + user.getUserName(), new IFloatingNotifyView.ITipShow() {

       @Override
       public void tipShowCallback() {
        CrzyLog.d(TAG, "tipShowCallback");
        attachFloatMenu();
        showFloatMenu();
        iFloatingNotifyView.destroyViews();
        // A logout between the login message and this callback leaves no access token, and then
        // neither the loop nor the dispatcher is started.
        if (AccountManager.getInstance().getUser().getAccessToken() == null) {
         return;
        }
        AceMsg.getInstance().startMessageLoop();
        // Created once and reused; onDestroy disposes it and clears the field.
        if (tipsViewMsgDispatcher == null) {
         tipsViewMsgDispatcher = new TipsViewMsgDispatcher(getContext());
        }
       }
      });

     }
     try {
      CubeMsg.getCubeMsgInstance().synCubeMsg();
     } catch (MyException e) {
      CrzyLog.d(TAG, e.getMessage());
     }
     // Stores true under the cube_msg_delay_time key and commits it immediately.
     SharePreferenceCubeMessageStorage.getSpStorage().saveFirstDelayTime("cube_msg_delay_time", true);
     SharePreferenceCubeMessageStorage.getSpStorage().commit();

     AccountManager.getInstance().saveLoginTime(System.currentTimeMillis());
     // The login time is kept both on disk through AccountManager and in memory in Constant.
     Constant.last_login_time = System.currentTimeMillis();
     //初始化支付配置
     initPayProcedure();
     // The push token is registered here because sendRegistrationToServer sends nothing until the
     // user is verified and holds a token.
     getFcmTokenAndSend();

     // A customer-service deep link that arrived before login is honored here; clearing data makes
     // it open only once.
     if (data != null && "customer.service".equals(data.getHost())) {
      customService(true);
      data = null;
     }
     break;
    // The game's listener receives the fixed text "error"; isLoginIng is cleared only when a
    // listener is set.
    case Constant.HANDLER_MSG_WHAT_LOGIN_FAIL:
     CrzyLog.d(TAG, "login fail");
     if (normalLoginListener != null) {
      normalLoginListener.loginFail("error");
      isLoginIng = false;
     }
     break;
    // logout() clears the stored account and the menu before the listener hears hadLogout.
    case Constant.HANDLER_MSG_WHAT_LOGOUT:
     CrzyLog.d(TAG, "logout");
     logout();
     if (normalLoginListener != null) {
      normalLoginListener.hadLogout();
      isLoginIng = false;
     }
     break;
    // The pay token travels in msg.obj as a String. The listener is the last non-null one passed
    // to buyItem.
    case Constant.HANDLER_MSG_WHAT_PAY_SUCCESSED:
     CrzyLog.d(TAG, "pay success 支付成功");
     String token = (String) msg.obj;
     CrzyLog.d(TAG, "pay token = " + token);
     if (normalPayListener != null) {
      normalPayListener.paySuccess(token);
     }
     break;
    // A pay failure is only logged; the pay listener is not told.
    case Constant.HANDLER_MSG_WHAT_PAY_FAILED:
     CrzyLog.d(TAG, "pay fail 支付失败");
     break;
    // The stored token passed inspection, so the floating menu is attached and shown directly,
    // without the welcome tip.
    case Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED:
     CrzyLog.d(TAG, "inspect account success token 成功");
     if (normalLoginListener != null) {
      normalLoginListener.accountInspectSuccess();
      isLoginIng = false;
     }
     attachFloatMenu();
     showFloatMenu();
     break;
    // A rejected token clears the stored account and then opens the login page again.
    case Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED:
     CrzyLog.d(TAG, "inspect account failed token失效");
     logout();
     login();
     break;
    // arg1 carries the code from the guest dialog. Dropping the listener after one call means a
    // later guest-check message with no pending checkGuest does nothing.
    case Constant.HANDLER_MSG_WHAT_CHECK_GUEST:
     CrzyLog.d(TAG, "check guest");
     int code = msg.arg1;
     if (checkGustListener != null) {
      checkGustListener.onCheckCallback(code);
      checkGustListener = null;
     }
     break;
   }
  }
 };

 /**
  * The setting lists enabled listeners as colon-separated flattened component names, for example
  * pkg/.Service:other/.X. The method returns true when any entry's package equals this app's
  * package. An empty or missing setting gives false, and entries that fail to parse are skipped.
  */
 private boolean isNotificationListenersEnabled() {
  String pkgName = getContext().getPackageName();
  final String flat = Settings.Secure.getString(getContext().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
  if (!TextUtils.isEmpty(flat)) {
   final String[] names = flat.split(":");
   for (int i = 0; i < names.length; i++) {
    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
    if (cn != null) {
     if (TextUtils.equals(pkgName, cn.getPackageName())) {
      return true;
     }
    }
   }
  }
  return false;
 }

 /**
  * First tries the notification-listener settings action. If no activity handles it, it falls back
  * to an explicit settings component. It returns false, after a short toast, only when both starts
  * fail.
  */
 private boolean gotoNotificationAccessSetting(Context context) {
  try {
   Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   context.startActivity(intent);
   return true;
  } catch (ActivityNotFoundException e) {
   try {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
    intent.setComponent(cn);
    intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
    context.startActivity(intent);
    return true;
   } catch (Exception ex) {
    ex.printStackTrace();
    Toast.makeText(context, "对不起，您的手机暂不支持", Toast.LENGTH_SHORT).show();
    e.printStackTrace();
    return false;
   }
  }
 }

 /**
  * Turns the NotificationMonitor component off and then on again. DONT_KILL_APP keeps the app
  * process alive through both changes.
  */
 private void toggleNotificationListenerService() {
  PackageManager pm = getContext().getPackageManager();
  pm.setComponentEnabledSetting(new ComponentName(getContext(), NotificationMonitor.class),
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
  pm.setComponentEnabledSetting(new ComponentName(getContext(), NotificationMonitor.class),
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
 }

 /**
  * Both accessors return the same object, typed by the interface the caller needs.
  */
 public static ITalroLixSDK getInstance() {
  return TalroLixSDKClientInternal.talroLixSDK;
 }

 public static ITalroLixSDKInner getInstanceInternal() {
  return TalroLixSDKClientInternal.talroLixSDK;
 }

 @Override
 public void setContext(Context context) {
  this.context = context;
 }

 /**
  * Null whenever the stored context is not an Activity, such as an application context. Callers
  * that need windows, fragments or runOnUiThread check this first.
  */
 @Override
 public Activity getActivity() {
  if (this.context instanceof Activity) {
   return (Activity) this.context;
  } else {
   return null;
  }
 }

 @Override
 public Context getContext() {
  return context;
 }

 /**
  * Returns null instead of a user without an access token, so callers can treat null as logged
  * out.
  */
 @Override
 public User getUser() {
  CrzyLog.w(TAG, "getUser");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  } else {
   return AccountManager.getInstance().getUser();
  }
 }

 @Override
 public User getUserFromDisk() {
  CrzyLog.w(TAG, "getUserFromDisk");
  return AccountManager.getInstance().getUserFromDisk();
 }

 @Override
 public ISystemOverlayMenu getSystemOverlayMenu() {
  return iSystemOverlayMenu;
 }

 /**
  * Steps run in this order: a device UUID is requested even when context is null, then the
  * instance registers with EventBus, stores the context, reads resource config into Constant and
  * runs initSDKx. The message loop and tip dispatcher start here only for a user who already has a
  * token.
  */
 @Override
 public void initSDK(Context context) {
  CrzyLog.d(TAG, "initSDK");
  // The UUID is requested only while none is stored; getUUid saves the server's answer
  // asynchronously.
  if (TextUtils.isEmpty(AccountManager.getInstance().getUUid())) {
   getUUid();
  }
  if (context == null) {
   return;
  }
  // Registered here and unregistered in onDestroy; MessageEventBus receives the events.
  org.greenrobot.eventbus.EventBus.getDefault().register(this);
  setContext(context);
  // A missing resource makes parseConfig throw. The exception is only printed, and any Constant
  // fields not yet reached keep their old values.
  try {
   parseConfig(getContext());
  } catch (Exception e) {
   e.printStackTrace();
  }
  initSDKx(getContext());
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  AceMsg.getInstance().startMessageLoop();
  if (tipsViewMsgDispatcher == null) {
   tipsViewMsgDispatcher = new TipsViewMsgDispatcher(getContext());
  }
 }

 /**
  * Looks up the host app's own resources by name through getIdentifier. The app must define the
  * integers game_id, game_channel_id, pay_game_id and pay_game_channel_id, and the strings
  * server_client_id and app_name. An absent name yields id 0, and the following getInteger or
  * getString call then throws Resources.NotFoundException.
  */
 private void parseConfig(Context context) throws Exception {
  CrzyLog.d(TAG, "parseConfig");
  Resources resources = context.getResources();
  String packageName = context.getPackageName();
  int gameIdRes = resources.getIdentifier("game_id", "integer", packageName);
  int gameChannelIdRes = resources.getIdentifier("game_channel_id", "integer", packageName);
  Constant.gameId = resources.getInteger(gameIdRes);
  // Constant.gameChannelId later selects the payment path in initPayProcedure: 2 uses
  // GooglePlayBillingClient and 4 uses HuaWeiIAPClient.
  Constant.gameChannelId = resources.getInteger(gameChannelIdRes);
  int payGameIdRes = resources.getIdentifier("pay_game_id", "integer", packageName);
  int payGameChannelIdRes = resources.getIdentifier("pay_game_channel_id", "integer", packageName);
  Constant.payGameId = resources.getInteger(payGameIdRes);
  Constant.payGameChannelId = resources.getInteger(payGameChannelIdRes);
  int serverClientIdRes = resources.getIdentifier("server_client_id", "string", packageName);
  Constant.serverClientId = resources.getString(serverClientIdRes);
  int appNameRes = resources.getIdentifier("app_name", "string", packageName);
  Constant.APP_NAME = resources.getString(appNameRes);
 }

 /**
  * Without a TalroLixApplication to receive the handler, no login or pay messages can arrive, so
  * the rest of setup is skipped.
  */
 private void initSDKx(Context context) {
  CrzyLog.d(TAG, "initSDKx");
  // A new menu object is made on each init; openMenu also recreates it if closeMenu has cleared
  // it.
  iSystemOverlayMenu = new SystemOverlayMenu();
  // Uses the static application instance when there is one. Otherwise it casts the Activity's
  // application, and that cast throws ClassCastException if the app's Application class is not
  // TalroLixApplication.
  if (TalroLixApplication.getApplication() != null) {
   TalroLixApplication.getApplication().setHandler(handler);
  } else if (getActivity() != null) {
   ((TalroLixApplication) getActivity().getApplication()).setHandler(handler);
  } else {
   return;
  }
  iRateAndCommentClient = new RateAndCommentClient(context);
  //parse link across firebase
  registerDynamicLinkCallback();

  //上传sdk打开次数
  CrzyCubeAnalyticsProxy.getInstance(context).setProperty(PropertyName.IP, IpUtils.getIPAddress(context));
  CrzyCubeAnalyticsProxy.getInstance(context).logEvent(EventName.APP_OPEN, null);
  long now = System.currentTimeMillis();
  // Logs are uploaded at most once per Constant.ONE_SEC interval, counted from the stored last
  // upload time. That time is saved right after the upload is started.
  if (now > AccountManager.getInstance().getLastLogUploadTime() + Constant.ONE_SEC) {
   UploadExceptionLog.uploadLog(context);
   AccountManager.getInstance().saveLastLogUploadTime(now);
  }
  // Measures the cutout inset for the current orientation into Constant.safeInsect.
  getNotchParams(context.getResources().getConfiguration().orientation);

  // Copies the stored version into the previous-version slot before writing Constant.VERSION_CODE.
  // Afterwards the previous slot holds the version from the last run and the current slot holds
  // this build's code.
  int sdkVersionCode = AccountManager.getInstance().getSDKVersionCode();
  AccountManager.getInstance().saveSDKPreVersionCode(sdkVersionCode);
  AccountManager.getInstance().saveSDKVersionCode(Constant.VERSION_CODE);

  //初始化语言
  initLanguage();

  //初始化推送
  inotifyClient = new NotifyClientBroadcast(context);
  // Payment is set up here only for a user who already holds a token; otherwise the login-success
  // handler does it.
  if (!TextUtils.isEmpty(AccountManager.getInstance().getUser().getAccessToken())) {
   //初始化支付配置
   initPayProcedure();
  }
  //初始化通知中心消息
  try {
   CubeMsg.getCubeMsgInstance().synCubeMsg();
  } catch (MyException e) {
   CrzyLog.d(TAG, e.getMessage());
  }
  // The Facebook client needs an Activity, so the Facebook share methods do nothing when init ran
  // with a non-Activity context.
  if (getActivity() != null) {
   iFacebookClient = FacebookClient.getFacebookClient(getActivity());
  }
 }

 private void closeLoginAndIapWebFragment() {
 }

 @Override
 public void cancelAllNotify() {
  CrzyLog.w(TAG, "cancelAllNotify");
  // Every notification call is ignored until initSDKx has created inotifyClient.
  if (inotifyClient == null) {
   return;
  }
  inotifyClient.cancelAllNotification();
 }

 @Override
 public void cancelNotify(String notificationId) {
  CrzyLog.w(TAG, "cancelNotify id = " + notificationId);
  if (inotifyClient == null) {
   return;
  }
  inotifyClient.cancelNotification(notificationId);
 }

 /**
  * Reapplies the saved SDK language, then picks the chat screen: isNewVer true opens
  * IMNewActivity, false opens IMNewActivityStandar. It returns true even when the start method
  * bails out because there is no Activity or no logged-in user.
  */
 @Override
 public boolean customService(boolean isNewVer) {
  if (getContext() == null) {
   return false;
  }
  initLanguage();
  if (isNewVer) {
   start2CustomService(null);
  } else {
   start2CustomServiceStandar(null);
  }
  return true;
 }

 @Override
 public void addNotifyTask(String taskId, int icon, String title, String message, String pictureURL, NotificationAction notificationAction, boolean forceShow, int delay, int repeatInterval) {
  CrzyLog.w(TAG, "addNotifyTask");
  if (inotifyClient == null) {
   return;
  }
  inotifyClient.addNotificationTask(taskId, icon, title, message, pictureURL, notificationAction, forceShow, delay, repeatInterval);
 }

 /**
  * Recreates the menu object if closeMenu nulled it. Attaching and showing still need an Activity
  * and a token.
  */
 @Override
  public void openMenu() {
  if (iSystemOverlayMenu == null) {
   iSystemOverlayMenu = new SystemOverlayMenu();
  }
  attachFloatMenu();
  showFloatMenu();
 }

 /**
  * Removes every queued handler message, including any pending login or pay result, before hiding
  * and detaching the menu.
  */
 @Override
 public void closeMenu() {
  CrzyLog.w(TAG, "closeMenu");
  if (handler != null) {
   handler.removeCallbacksAndMessages(null);
  }
  closeMenuInternal();
 }

 /**
  * Acts only when a menu exists; afterwards the field stays null until openMenu or initSDKx makes
  * a new one.
  */
 private void closeMenuInternal() {
  CrzyLog.w(TAG, "closeMenuInternal");
  if (iSystemOverlayMenu != null) {
   hideFloatMenu();
   detachFloatMenu();
   iSystemOverlayMenu = null;
  }
 }

 /**
  * On Android P and later, lets the window draw into the short-edge cutout area; the attributes
  * are written back on every version. It then marks short-edge mode in Constant and measures the
  * inset again.
  */
 @Override
 public void iniShortEdge() {
  CrzyLog.w(TAG, "iniShortEdge");
  if (getActivity() == null) {
   return;
  }
  WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
   lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }
  getActivity().getWindow().setAttributes(lp);
  Constant.IS_SHORT_CUT_EDGE = Constant.SHORT_CUT_EDGE;
  getNotchParams(getContext().getResources().getConfiguration().orientation);
 }

 /**
  * With no token it also drops any pending logout listener and returns null. The page is held in
  * webViewFragmentLogin so activity results reach it, and its close listener clears the field.
  */
 @Override
 public WebViewFragment accountSetting() {
  CrzyLog.w(TAG, "accountSetting");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   normalLogoutListener = null;
   return null;
  }
  webViewFragmentLogin = null;
  String url = "/accountsetting_wv";
  webViewFragmentLogin = WebViewFragment.getInstance(url);
  webViewFragmentLogin.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
   @Override
   public void onWebFragmentClose() {
    webViewFragmentLogin = null;
   }
  });
  // Every page method casts the stored context to AppCompatActivity to reach its fragment manager,
  // so the context must be one.
  webViewFragmentLogin.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragmentLogin;
 }

 @Override
 public WebViewFragment community() {
  CrzyLog.w(TAG, "community");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  }
  // The URL ends in the game id read from resources; for example, gameId 12 gives /community/12.
  String url = "/community/" + Constant.gameId;
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 /**
  * Unlike community, the game id comes from the caller. With no token the user sees the login tip
  * as a toast.
  */
 @Override
 public WebViewFragment gameDetail(int gameId) {
  CrzyLog.w(TAG, "gameDetail");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   Toast.makeText(getContext(), getContext().getResources().getString(R.string.tips_login), Toast.LENGTH_SHORT).show();
   return null;
  }
  String url = "/gamedetail/" + gameId;
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 @Override
 public WebViewFragment achievement() {
  CrzyLog.w(TAG, "achievement");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   Toast.makeText(getContext(), getContext().getResources().getString(R.string.tips_login), Toast.LENGTH_SHORT).show();
   return null;
  }
  String url = "/achievement_wv";
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 @Override
 public WebViewFragment taskCenter() {
  CrzyLog.w(TAG, "taskCenter");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  }
  String url = "/taskcenter_wv";
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 /**
  * Returns the shown fragment, or null with no token and no message to the user.
  */
 @Override
 public WebViewFragment rankList() {
  CrzyLog.w(TAG, "rankList");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  }
  String url = "/ranklist_wv";
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 /**
  * The page is held in webViewFragmentUserInfo, so permission and activity results are forwarded
  * to it until its close listener clears the field.
  */
 @Override
 public WebViewFragment userInfo() {
  CrzyLog.w(TAG, "userInfo");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  }
  webViewFragmentUserInfo = null;
  String url = "/userinfo_wv";
  webViewFragmentUserInfo = WebViewFragment.getInstance(url);
  webViewFragmentUserInfo.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
   @Override
   public void onWebFragmentClose() {
    webViewFragmentUserInfo = null;
   }
  });
  webViewFragmentUserInfo.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragmentUserInfo;
 }

 /**
  * As in accountSetting, a missing token also clears the pending logout listener.
  */
 @Override
 public WebViewFragment referralPage() {
  CrzyLog.w(TAG, "referralPage");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   normalLogoutListener = null;
   return null;
  }
  String url = "/mydownline_wv";
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  return webViewFragment;
 }

 /**
  * Opens the login page without checking for a token and keeps it in webViewFragmentLogin so
  * activity results reach it.
  */
 @Override
 public void login() {
  CrzyLog.w(TAG, "login");
  webViewFragmentLogin = null;
  String url = "/login_wv_checkglobalnet";
  webViewFragmentLogin = WebViewFragment.getInstance(url);
  webViewFragmentLogin.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
   @Override
   public void onWebFragmentClose() {
    webViewFragmentLogin = null;
   }
  });
  webViewFragmentLogin.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
 }

 /**
  * Only one login can be pending; while isLoginIng is set the call returns at once. A null
  * listener keeps the previous one. With no token it opens the account inspect page, and the
  * outcome comes later through the handler's inspect or login messages. With a token it reports
  * success immediately with the sign-in token.
  */
 @Override
 public void login(LoginListener normalLoginListener) {
  if (isLoginIng) {
   return;
  }
  isLoginIng = true;
  if (normalLoginListener != null) {
   this.normalLoginListener = normalLoginListener;
  }
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   inspectAccount();
   return;
  }
  if (this.normalLoginListener != null) {
   this.normalLoginListener.loginSuccess(AccountManager.getInstance().getUser().getSignInToken());
   isLoginIng = false;
  }
 }

 /**
  * Asks the server whether the current user is a guest. Only a 200 reply with a body whose code is
  * 1 goes further. Any other reply, and any network failure, calls no listener.
  */
 @Override
 public void checkGuest(final boolean showBottomDialog,final CheckGustListener checkGustListener){
  CrzyLog.w(TAG,"checkGuest");
  if(AccountManager.getInstance().getUser().getAccessToken() ==null)
   return;
  TalroLixApplication.getApplication().getMissionService()
          .checkGuest(CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(),""))
          .enqueue(new retrofit2.Callback<CheckGuestResponse>() {
           @Override
           public void onResponse(Call<CheckGuestResponse> call, Response<CheckGuestResponse> response) {
            if(response.code()!=200){
             return;
            }
            if(response.body()==null){
             return;
            }
            if(response.body().code!=1){
             return;
            }
            boolean isGuest = response.body().result.isGuest;
            CrzyLog.d(TAG,isGuest?"当前用户是游客":"当前用户不是游客");
            // The callback codes sent to this call's listener are 2 for a guest without the dialog
            // and 0 for a non-guest. When the dialog is shown, the listener is kept for the page's
            // answer, which reaches it through handler message 12.
            if(showBottomDialog && isGuest){
             // Stored in the field so the handler can answer it later; a second call before then
             // overwrites it.
             TalroLixSDKClient.this.checkGustListener = checkGustListener;
             String url = "/beforeguestlogout_wv";
             WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
             webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
             CrzyLog.d(TAG,url);
            }else if(!showBottomDialog && isGuest){
             if(checkGustListener!=null){
              checkGustListener.onCheckCallback(2);
             }
            }else if(!showBottomDialog && !isGuest){
             if(checkGustListener!=null){
              checkGustListener.onCheckCallback(0);
             }
            }else{
             if(checkGustListener!=null){
              checkGustListener.onCheckCallback(0);
             }
            }
           }

           @Override
           public void onFailure(Call<CheckGuestResponse> call, Throwable t) {
            CrzyLog.d(TAG,"onFailure");
           }
          });
 }
 /**
  * Checks the token before calling getUser, which would otherwise return null.
  */
 @Override
 public String getUserSignInToken () {
  CrzyLog.w(TAG, "getUserSignInToken");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  }
  return getUser().getSignInToken();
 }

 /**
  * Needs a token and a non-null item code. The URL carries product, pay channel id, game order,
  * pay game id and currency. For example, itemCode gem1 with order A7 gives
  * /pay_wv?productCode=gem1&gameChannelId=…&gameOrderNo=A7&…. While a payment page is open nothing
  * more happens, although a non-null listener has already replaced the stored one.
  */
 @Override
 public void buyItem(String itemCode, String gameOrderId, PayListener normalPayListener) {
  CrzyLog.w(TAG, "buyItem productCode = " + itemCode + " orderNum = " + gameOrderId);
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  if (itemCode == null) {
   return;
  }
  if (normalPayListener != null) {
   this.normalPayListener = normalPayListener;
  }
  CrzyLog.w(TAG, "currencyCode = " + Constant.CHANNEL_CURRENCY_CODE);
  String url;
  if (webViewFragmentInap == null) {
   url = "/pay_wv?productCode=" + itemCode + "&gameChannelId=" + Constant.payGameChannelId + "&gameOrderNo=" + gameOrderId + "&gameId=" + Constant.payGameId + "&channelCurrencyCode=" + Constant.CHANNEL_CURRENCY_CODE;
   webViewFragmentInap = WebViewFragment.getInstance(url);
   webViewFragmentInap.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
    @Override
    public void onWebFragmentClose() {
     webViewFragmentInap = null;
    }
   });
   webViewFragmentInap.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
   CrzyLog.d(TAG, url);
  }
 }

 @Override
 public void launchMissionPage() {
  CrzyLog.w(TAG, "launchMissionPage");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  // Kept in cubeFragment so closeMissionPage can dismiss it; each call shows a new dialog.
  cubeFragment = new CubeFragment();
  cubeFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "view");
 }

 @Override
 public void launchRateAndFeedback() {
  CrzyLog.w(TAG, "launchRateAndFeedback");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  // Shows the rate-reward dialog, and only for logged-in users.
  new GetRateAwardFragment().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "v");
 }

 @Override
 public void closeMissionPage() {
  CrzyLog.w(TAG, "closeMissionPage");
  // a page the user already closed is not dismissed again
  if (cubeFragment != null && cubeFragment.isAdded()) {
   cubeFragment.dismiss();
  }
 }

 @Override
 public void logout(LogoutListener normalLogoutListener) {
  // A null listener keeps any listener set earlier.
  if (normalLogoutListener != null) {
   this.normalLogoutListener = normalLogoutListener;
  }
  logout();
 }

 /**
  * With no token there is nothing to clear, and the pending listener is dropped without being
  * called. Otherwise it logs a logout event, removes the stored account and login type, tells and
  * then drops the listener, and hides and detaches the menu.
  */
 @Override
 public void logout() {
  CrzyLog.w(TAG, "logout");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   if (getActivity() == null) {
    return;
   }
   getActivity().runOnUiThread(new Runnable() {
    @Override
    public void run() {
    }
   });
   normalLogoutListener = null;
   return;
  }
  Map<String, String> eventValue = new HashMap<>();
  eventValue.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
  eventValue.put("username", AccountManager.getInstance().getUser().getUserName());
  eventValue.put("logoutDateTime ", CrzyUtils.getCurrentTime());
  CrzyCubeAnalyticsProxy.getInstance(getContext()).logEvent(EventName.USER_LOGOUT, null);
  AccountManager.getInstance().removeUserAccount();
  AccountManager.getInstance().removeLoginType();
  if (normalLogoutListener != null) {
   normalLogoutListener.logoutSuccess();
   normalLogoutListener = null;
  }
  // Hide and detach do not require a logged-in user, so the menu is still removed after the
  // account has just been cleared.
  hideFloatMenu();
  detachFloatMenu();
 }

 /**
  * Looks up a stored message by track id synchronously. A MyException becomes a CubeMsgData built
  * from its error code, and any other exception becomes null, so a set listener is called exactly
  * once.
  */
 @Override
 public void getCubeMsg(String trackId, final OnGetCubeMsgListener onGetCubeMsgListener) {
  try {
   CubeMsgData cubeMsgData = CubeMsg.getCubeMsgInstance().getCubeMsg(trackId);
   if (onGetCubeMsgListener != null) {
    onGetCubeMsgListener.onCubeMsg(cubeMsgData);
   }
  } catch (MyException e) {
   if (onGetCubeMsgListener != null) {
    onGetCubeMsgListener.onCubeMsg(new CubeMsgData(e.errorCode));
   }
  } catch (Exception ex) {
   if (onGetCubeMsgListener != null) {
    onGetCubeMsgListener.onCubeMsg(null);
   }
  }
 }

 /**
  * initPayProcedure calls this with a null listener to fetch the SKUs after login.
  */
 @Override
 public void getGoogleSkus(OnGetSkuListener onGetSkuListener) {
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  GetSkusClient client = new GetSkusClient();
  client.getGoogleSkus(onGetSkuListener);
 }

 @Override
 public void getRateAwardInfos(IRateAndCommentClient.GetRateAwardInfosListener rateAwardInfosListener) {
  CrzyLog.w(TAG, "getRateAwardInfos");
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  // Wraps the caller's listener so a null one is skipped rather than called.
  iRateAndCommentClient.getRateAwardInfos(new IRateAndCommentClient.GetRateAwardInfosListener() {

   @Override
   public void onSuccess(String description, int missionId) {
    if (rateAwardInfosListener != null) {
     rateAwardInfosListener.onSuccess(description, missionId);
    }
   }

   @Override
   public void onFailed() {
    if (rateAwardInfosListener != null) {
     rateAwardInfosListener.onFailed();
    }
   }
  });
 }

 /**
  * Needs a token and the rate client created by initSDKx; results go to the caller's listener when
  * one is given.
  */
 @Override
 public void sendCommentAndRate(int missionId, float rating, String content, IRateAndCommentClient.SendCommentAndRateListener sendCommentAndRateListener) {
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  if (iRateAndCommentClient == null) {
   return;
  }
  iRateAndCommentClient.sendCommentAndRate(missionId, rating, content, new IRateAndCommentClient.SendCommentAndRateListener() {
   @Override
   public void onSuccess() {
    if (sendCommentAndRateListener != null) {
     sendCommentAndRateListener.onSuccess();
    }
   }

   @Override
   public void onFailed() {
    if (sendCommentAndRateListener != null) {
     sendCommentAndRateListener.onFailed();
    }
   }
  });
 }

 @Override
 public void getHuaweiSkus(final ITalroLixSDK.OnGetHwSkuListener onGetHwSkuListener) {
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return;
  }
  // The IAP client exists only after initPayProcedure ran for channel 4 with an Activity; until
  // then nothing happens.
  if (iHuaWeiIAPClient == null) {
   return;
  }
  GetSkusClient client = new GetSkusClient();
  client.getHuaweiSkus(iHuaWeiIAPClient, onGetHwSkuListener);
 }

 /**
  * Posts to the decor view so the insets are read on the UI thread once the view is attached and
  * getRootWindowInsets has a value. Portrait uses the top cutout inset, or the bottom one when top
  * is 0. Landscape uses the left inset, or the right one when left is 0. No cutout, or a cutout
  * with no rects, gives 0, and other orientations leave Constant.safeInsect unchanged.
  */
 private void getNotchParams(int orientation) {
  if (getActivity() == null) {
   return;
  }
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
   final View decorView = getActivity().getWindow().getDecorView();
   decorView.post(new Runnable() {
    @Override
    public void run() {
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
       if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
        if (displayCutout != null) {
         if (displayCutout.getBoundingRects().size() == 0) {
          Constant.safeInsect = 0;
          return;
         } else {
          // For example, a portrait cutout with top inset 0 and bottom inset 80 stores 80.
          if (displayCutout.getSafeInsetTop() == 0) {
           Constant.safeInsect = displayCutout.getSafeInsetBottom();
          } else {
           Constant.safeInsect = displayCutout.getSafeInsetTop();
          }
         }
        } else {
         Constant.safeInsect = 0;
        }
       } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
        if (displayCutout != null) {
         if (displayCutout.getBoundingRects().size() == 0) {
          Constant.safeInsect = 0;
         } else {
          if (displayCutout.getSafeInsetLeft() == 0) {
           Constant.safeInsect = displayCutout.getSafeInsetRight();
          } else {
           Constant.safeInsect = displayCutout.getSafeInsetLeft();
          }
         }
        } else {
         Constant.safeInsect = 0;
        }
       }
      }
     }
    }
   });
  }
 }

 /**
  * Runs only while a share dialog exists, 400 ms later on its window. A negative request code
  * reports failure and stops. Codes 100, 101 and 102 report success and set isShared. Every
  * non-negative code is then passed to the dialog.
  */
 @Override
 public void onActivityResult2ShareDialog(final int requestCode, final int resultCode, final Intent data) {
  if (dialogView != null) {
   dialogView.getWindow().getDecorView().postDelayed(new Runnable() {
    @Override
    public void run() {
     if (requestCode < 0) {
      if (shareListener != null) {
       shareListener.shareFail();
      }
      return;
     }

     if (shareListener != null && requestCode == 100) {
      shareListener.shareSuccess();
      isShared = true;
     }
     if (shareListener != null && requestCode == 101) {
      shareListener.shareSuccess();
      isShared = true;
     }
     if (shareListener != null && requestCode == 102) {
      shareListener.shareSuccess();
      isShared = true;
     }
     // onActivityResult sends every result through here, so the dialog sees request codes that
     // belong to other components too.
     dialogView.onActivityResult(requestCode, resultCode, data);
    }
   }, 400);

  }
 }

 /**
  * Asks for a rating at most once. The asked flag is saved first, then the server is told with an
  * empty callback and the review client starts. Later calls do nothing.
  */
 @Override
 public void appRaise() {
  if (getActivity() == null) {
   return;
  }
  if (!AccountManager.getInstance().getRateAsked()) {
   AccountManager.getInstance().saveRateAsked();
   RateAskedRequest rateAskedRequest = new RateAskedRequest(Constant.gameId, Constant.gameChannelId);
   TalroLixApplication.getApplication().getMissionService().rateAsked(rateAskedRequest, CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), rateAskedRequest.toJson())).enqueue(new EmptyCallback<>());
   new ReviewManagerClient(getActivity()).commentAndRate2GooglePlay();
  }

 }

 @Override
 public WebViewFragment newList() {
  CrzyLog.w(TAG, "newList");
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   return null;
  }
  String url = "/newslist_wv";
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 @Override
 public WebViewFragment openUrlByWebView(String url) {
  CrzyLog.w(TAG, "openUrlByWebView " + url);
  closeLoginAndIapWebFragment();
  if (AccountManager.getInstance().getUser().getAccessToken() == null) {
   // Unity calls from its own thread; a toast shows on the main thread
   CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.tips_login));
   return null;
  }
  WebViewFragment webViewFragment = WebViewFragment.getInstance(url);
  webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  CrzyLog.d(TAG, url);
  return webViewFragment;
 }

 @Override
 public boolean isNetworkConnected() {
  if (CrzyUtils.isNetworkConnected(getContext())) {
   return true;
  }
  return false;
 }

 @Override
 public void shareText(final String title, final String message, final ShareListener shareListener) {
  CrzyLog.w(TAG, "shareText title = " + title + " message = " + message);
  // Same as the four-argument form with no thumbnail.
  shareText(title, message, null, shareListener);

 }

 @Override
 public void shareText(final String title, final String message, final String thumb, final ShareListener shareListener) {
  CrzyLog.w(TAG, "shareText title = " + title + " message = " + message + " thumb = " + thumb);
  if (getActivity() == null) {
   return;
  }
  // Posting to the decor view builds the dialog on the UI thread even when the caller is on
  // another thread; an Activity is required.
  getActivity().getWindow().getDecorView().post(new Runnable() {
   @Override
   public void run() {
    shareMsg(title, message, thumb, shareListener);
   }
  });
 }

 /**
  * Launches the chat activity with extras for language, token, user id, device UUID, avatar and
  * the application's socket URL. imgPath is passed through and is null when called from
  * customService. Needs an Activity and a logged-in user.
  */
 private void start2CustomService(String imgPath) {
  Log.d(TAG, "start2CustomService");
  if (getActivity() == null) {
   return;
  }
  if (getUser() == null) {
   return;
  }
  Intent intent = new Intent(getContext(), IMNewActivity.class);
  intent.putExtra("language_type", Constant.language);
  intent.putExtra("access_token", getUser().getAccessToken());
  intent.putExtra("user_id", getUser().getUserId());
  intent.putExtra("sdk_client_uuid", AccountManager.getInstance().getUUid());
  intent.putExtra("user_avatar_url", getUser().getAvatar());
  intent.putExtra("web_socket_url", ((TalroLixApplication) getActivity().getApplication()).getWebSocketUrl());
  intent.putExtra("image_file_path", imgPath);
  getContext().startActivity(intent);
 }

 /**
  * Same extras as start2CustomService, but opens IMNewActivityStandar.
  */
 private void start2CustomServiceStandar(String imgPath) {
  Log.d(TAG, "start2CustomServiceStandar");
  if (getActivity() == null) {
   return;
  }
  if (getUser() == null) {
   return;
  }
  Intent intent = new Intent(getContext(), IMNewActivityStandar.class);
  intent.putExtra("language_type", Constant.language);
  intent.putExtra("access_token", getUser().getAccessToken());
  intent.putExtra("user_id", getUser().getUserId());
  intent.putExtra("sdk_client_uuid", AccountManager.getInstance().getUUid());
  intent.putExtra("user_avatar_url", getUser().getAvatar());
  intent.putExtra("web_socket_url", ((TalroLixApplication) getActivity().getApplication()).getWebSocketUrl());
  intent.putExtra("image_file_path", imgPath);
  getContext().startActivity(intent);
 }

 /**
  * The menu helpers run on the UI thread and check the field again inside the runnable, because
  * closeMenuInternal can null it before the runnable runs.
  */
 private void hideFloatMenu() {
  if (getActivity() == null) {
   return;
  }
  getActivity().runOnUiThread(new Runnable() {
   @Override
   public void run() {
    if (iSystemOverlayMenu == null) {
     return;
    }
    iSystemOverlayMenu.hideMenuButton();
   }
  });
 }

 /**
  * Showing and attaching also require a logged-in user; hiding and detaching do not.
  */
 private void showFloatMenu() {
  if (getActivity() == null) {
   return;
  }
  if (getUser() == null || getUser().getAccessToken() == null) {
   return;
  }
  getActivity().runOnUiThread(new Runnable() {
   @Override
   public void run() {
    if (iSystemOverlayMenu == null) {
     return;
    }
    iSystemOverlayMenu.showMenuButton();
   }
  });
 }

 /**
  * Attaches at most once until detachFloatMenu resets isFloatMenuAttach.
  */
 private void attachFloatMenu() {
  if (getActivity() == null) {
   return;
  }
  if (getUser() == null || getUser().getAccessToken() == null) {
   return;
  }
  getActivity().runOnUiThread(new Runnable() {
   @Override
   public void run() {
    if (iSystemOverlayMenu == null) {
     return;
    }
    if (!isFloatMenuAttach) {
     CrzyLog.d(TAG, "SystemOverlayMenu attach");
     iSystemOverlayMenu.attachMenu();
     isFloatMenuAttach = true;
    }
   }
  });

 }

 private void detachFloatMenu() {
  if (getActivity() == null) {
   return;
  }
  getActivity().runOnUiThread(new Runnable() {
   @Override
   public void run() {
    if (iSystemOverlayMenu == null) {
     return;
    }
    iSystemOverlayMenu.detachMenu();
    isFloatMenuAttach = false;
   }
  });
 }

 /**
  * Maps the code to a Locale and a Constant.language number: traditional Chinese 0, simplified
  * Chinese 1, English 2, and anything unknown falls back to traditional Chinese, 0. The three
  * branches set the locale with the API each Android level offers. updateConfiguration then writes
  * it into the context's resources so later string lookups use it. A null language throws at the
  * first equals call.
  */
 @Override
 public void setLanguage(String language) {
  CrzyLog.w(TAG, "setLanguage language = " + language);
  Resources resources = getContext().getResources();
  DisplayMetrics metrics = resources.getDisplayMetrics();
  Configuration configuration = resources.getConfiguration();
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
   Locale newLocale = Locale.TRADITIONAL_CHINESE;
   if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
    newLocale = Locale.TRADITIONAL_CHINESE;
    Constant.language = 0;
   } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
    newLocale = Locale.ENGLISH;
    Constant.language = 2;
   } else if (language.equals(LanguageType.CHINESE.getLanguage())) {
    newLocale = Locale.SIMPLIFIED_CHINESE;
    Constant.language = 1;
   } else {
    newLocale = Locale.TRADITIONAL_CHINESE;
    Constant.language = 0;
   }
   configuration.setLocale(newLocale);
   configuration.setLocales(new LocaleList(newLocale));
   getContext().createConfigurationContext(configuration);
  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
   if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
    configuration.setLocale(Locale.TRADITIONAL_CHINESE);
    Constant.language = 0;
    CrzyLog.w(TAG, "language = 繁体中文");
   } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
    configuration.setLocale(Locale.ENGLISH);
    Constant.language = 2;
    CrzyLog.w(TAG, "language = 英文");
   } else if (language.equals(LanguageType.CHINESE.getLanguage())) {
    configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
    Constant.language = 1;
    CrzyLog.w(TAG, "language = 简体中文");
   } else {
    configuration.setLocale(Locale.TRADITIONAL_CHINESE);
    Constant.language = 0;
    CrzyLog.w(TAG, "language = 繁体中文");
   }
  } else {
   if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
    configuration.locale = Locale.TRADITIONAL_CHINESE;
    Constant.language = 0;
    CrzyLog.w(TAG, "language = 繁体中文");
   } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
    configuration.locale = Locale.ENGLISH;
    CrzyLog.w(TAG, "language = 英文");
    Constant.language = 2;
   } else if (language.equals(LanguageType.CHINESE.getLanguage())) {
    configuration.locale = Locale.SIMPLIFIED_CHINESE;
    CrzyLog.w(TAG, "language = 简体中文");
    Constant.language = 1;
   } else {
    configuration.locale = Locale.TRADITIONAL_CHINESE;
    Constant.language = 0;
    CrzyLog.w(TAG, "language = 繁体中文");
   }
  }
  resources.updateConfiguration(configuration, metrics);
 }

 /**
  * The game does the capture itself. Its listener gets a callback, and when the game reports the
  * saved file path the SDK shows the screenshot and offers to share it. With no listener set,
  * nothing happens.
  */
 @Override
 public void screenCapture() {
  if (gameCaptureClickListener != null) {
   gameCaptureClickListener.screenCapture(getScreenShotCallBack());
  }
 }

 @Override
 public void setGameCaptureClickListener(GameCaptureClickListener gameCaptureClickListener) {
  this.gameCaptureClickListener = gameCaptureClickListener;
 }

 @Override
 public void refreshMenuButton() {
  if (iSystemOverlayMenu != null) {
   iSystemOverlayMenu.refreshButton();
  }
 }

 /**
  * The path the game returns is read from disk on the UI thread and animated by GlobalScreenShot.
  * When the animation finishes, the capture listener opens the share dialog for that same path.
  */
 private GameCaptureClickCallback getScreenShotCallBack() {
  return new GameCaptureClickCallback() {
   @Override
   public void screenCaptureCallback(final String path) {
    if (getActivity() == null) {
     return;
    }
    getActivity().runOnUiThread(new Runnable() {
     @Override
     public void run() {
      Bitmap imageFromDisk = CrzyUtils.getImageFromDisk(path);
      GlobalScreenShot screenshot = new GlobalScreenShot(getContext());
      mOnCaptureListener = getOnCaptureListener(screenshot);
      screenshot.takeScreenshot(imageFromDisk, new GlobalScreenShot.OnScreenShotListener() {
       @Override
       public void onStartShot() {
        Log.e("shotdebug", "onSta`rtShot");
        if (mOnCaptureListener != null) {
         mOnCaptureListener.onStartCap();
        }
       }

       @Override
       public void onFinishShot(boolean success) {
        Log.e("shotdebug", "onFinishShot");
        if (mOnCaptureListener != null) {
         mOnCaptureListener.onFinishCap(success, path, new ScreenCaptureClient.OnCaptureListener.CaptureListenerCallback() {
          @Override
          public void onCapSuccess() {

          }
         });
        }
       }
      }, true, true);
     }
    });

   }
  };
 }

 /**
  * Only onFinishCap acts. It opens the image share dialog and closes the screenshot window on
  * success, failure or window close. On close it also deletes the screenshot file and signals the
  * callback. It returns false only when there is no Activity.
  */
 private ScreenCaptureClient.OnCaptureListener getOnCaptureListener(final GlobalScreenShot screenshot) {
  return new ScreenCaptureClient.OnCaptureListener() {
   @Override
   public void preStartCap() {
   }

   @Override
   public void onStartCap() {
   }

   @Override
   public boolean onFinishCap(boolean isSuccess, final String imagePath, final CaptureListenerCallback captureListenerCallback) {
    if (getActivity() == null) {
     return false;
    }
    getActivity().runOnUiThread(new Runnable() {
     @Override
     public void run() {
      shareImage(imagePath, "", new ShareListener() {
       @Override
       public void shareSuccess() {
        getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
          screenshot.closeScreenShotWindow();
         }
        });
       }

       @Override
       public void shareFail() {
        getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
          screenshot.closeScreenShotWindow();
         }
        });
       }

       @Override
       public void shareWindowClose() {
        CrzyLog.w(TAG, "shareWindowClose");
        getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
          screenshot.closeScreenShotWindow();
         }
        });
        // The file is deleted only when the share window closes, after any share has had the
        // chance to read it.
        FileUtil.deleteScreenShot(getContext(), imagePath);
        if (captureListenerCallback != null) {
         captureListenerCallback.onCapSuccess();
        }
       }

       @Override
       public void onDynamicLinkCallback(String link) {

       }
      });
     }
    });
    return true;
   }
  };
 }

 /**
  * Messages are dropped until the dispatcher exists, which happens only after init with a
  * logged-in user or after the login tip callback.
  */
 @Override
 public void showNormalMessage(String msg) {
  if (tipsViewMsgDispatcher != null) {
   tipsViewMsgDispatcher.addNormalMessage(msg);
  }
 }

 @Override
 public void sharePhoto(final String imgPath, final String extraText, final ShareListener shareListener) {
  CrzyLog.d(TAG, "sharePhoto imgPath = " + imgPath + " extraText = " + extraText);
  if (getActivity() == null) {
   return;
  }
  getActivity().getWindow().getDecorView().post(new Runnable() {
   @Override
   public void run() {
    if (TextUtils.isEmpty(imgPath)) {
     reqReadImgPermission(imgPath, extraText, shareListener);
     return;
    } else if (!imgPath.contains("http") && !PermissionUtils.isGrantExternalR(getActivity()) && !imgPath.contains(getContext().getPackageName())) {
     reqReadImgPermission(imgPath, extraText, shareListener);
    } else {
     shareImage(imgPath, extraText, shareListener);
    }
   }
  });
 }

 /**
  * Forwards to the share dialog and the user-info page first. Request code 1 is the read
  * permission asked for by reqReadImgPermission; when granted it replays the stored share,
  * otherwise it shows a failure toast. An empty grantResults counts as denied.
  */
 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  if (dialogView != null) {
   dialogView.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  if (webViewFragmentUserInfo != null) {
   webViewFragmentUserInfo.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  if (requestCode == 1) {
   if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    shareImage(imgPathTemp, extraTextTemp, shareListenerTemp);
   } else {
    Toast.makeText(getContext(), getContext().getResources().getString(R.string.permission_get_fail_tips), Toast.LENGTH_SHORT).show();
   }
  }
  if (guideFragment != null) {
   guideFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
 }

 /**
  * Every open web page, the Facebook client and the share dialog see each result. Only
  * REQUEST_MEDIA_PROJECTION is handled here: it closes the guide and, on OK, builds the capture
  * client from the returned Intent.
  */
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  CrzyLog.w(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
  if (webViewFragmentLogin != null) {
   webViewFragmentLogin.onActivityResult(requestCode, resultCode, data);
  }
  if (webViewFragmentInap != null) {
   webViewFragmentInap.onActivityResult(requestCode, resultCode, data);
  }
  if (webViewFragmentUserInfo != null) {
   webViewFragmentUserInfo.onActivityResult(requestCode, resultCode, data);
  }
  if (webViewFragmentUserInfoInspect != null) {
   webViewFragmentUserInfoInspect.onActivityResult(requestCode, resultCode, data);
  }
  if (iFacebookClient != null) {
   iFacebookClient.onActivityResult(requestCode, resultCode, data);
  }
  onActivityResult2ShareDialog(requestCode, resultCode, data);
  if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_CANCELED) {
   if (guideFragment != null) {
    guideFragment.dismiss();
   }
  }
  if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK) {
   if (guideFragment != null) {
    guideFragment.dismiss();
   }
   screenCaptureClient = new ScreenCaptureClient(getContext(), data);
  }
 }

 /**
  * Keeps the floating menu in step with the Activity's pause and resume.
  */
 @Override
 public void onPause() {
  if (iSystemOverlayMenu != null) {
   iSystemOverlayMenu.onActivityPause();
  }
 }

 @Override
 public void onResume() {
  if (iSystemOverlayMenu != null) {
   iSystemOverlayMenu.onActivityResume();
  }

 }

 @Override
 public void onNewIntent(Intent intent) {
  // With a null intent, switch2CSFromFCM reads the Activity's own intent instead.
  switch2CSFromFCM(intent);
 }

 /**
  * Records the Uri even for a logged-out user, so the login-success handler can open customer
  * service later. A logged-in user is taken there right away when the host is customer.service.
  * The null-intent path reads getActivity().getIntent().
  */
 private void switch2CSFromFCM(Intent intent) {
  if (intent == null) {
   data = getActivity().getIntent().getData();
  } else {
   data = intent.getData();
  }
  if (getUser() == null) {
   return;
  }
  if (TextUtils.isEmpty(getUser().getAccessToken())) {
   return;
  }
  if (data != null && "customer.service".equals(data.getHost())) {
   CrzyLog.d(TAG, "data host =" + data.getHost());
   customService(true);
  }
 }

 /**
  * Reapplies the saved SDK language. It runs on init, before opening chat and on every orientation
  * change.
  */
 private void initLanguage() {
  CrzyLog.w(TAG, "initLanguage");
  if (getContext() == null) {
   return;
  }
  String language = AccountManager.getInstance().getSDKLanguage();
  setLanguage(language);
 }

 /**
  * For channel 2, starts a billing client that, once ready, rechecks purchased items and orders
  * and is destroyed 700 ms later on the main looper; Google SKUs are then fetched. For channel 4,
  * builds the IAP client (this needs an Activity) and fetches its SKUs. Any other channel id sets
  * up nothing.
  */
 private void initPayProcedure() {
  int gameChannelId = Constant.gameChannelId;
  //google iap初始化
  if (gameChannelId == 2) {
   new GooglePlayBillingClient(new IWebViewActivity.IGoolgePlayBillingInitListener() {
    @Override
    public void initSuccess(final IGooglePlayBillingClient iGooglePlayBillingClient) {
     iGooglePlayBillingClient.checkPurchasedItem();
     iGooglePlayBillingClient.checkPurchasedOrders();
     new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
       iGooglePlayBillingClient.onDestroy();
      }
     }, 700);
    }

    @Override
    public void dismissDialog() {

    }
   });
   getGoogleSkus(null);
  } else if (gameChannelId == 4) {
   if (getActivity() == null) {
    return;
   }
   iHuaWeiIAPClient = new HuaWeiIAPClient(getActivity());
   getHuaweiSkus(null);
  }
 }

 /**
  * Results go to the listener of the last share dialog, not to one passed here; success also sets
  * isShared.
  */
 @Override
 public void shareFacebookImg(List<String> path) {
  if (iFacebookClient != null) {
   iFacebookClient.clickPostPhoto(path, new IFacebookClient.ShareListener() {
    @Override
    public void shareSuccess() {
     if (shareListener != null) {
      isShared = true;
      shareListener.shareSuccess();
     }
    }

    @Override
    public void shareFail() {
     if (shareListener != null) {
      shareListener.shareFail();
     }
    }
   });
  }
 }

 @Override
 public void shareFacebookContentLink(String link) {
  if (iFacebookClient != null) {
   iFacebookClient.shareLinkContent(link, new IFacebookClient.ShareListener() {
    @Override
    public void shareSuccess() {
     if (shareListener != null) {
      isShared = true;
      shareListener.shareSuccess();
     }
    }

    @Override
    public void shareFail() {
     if (shareListener != null) {
      shareListener.shareFail();
     }
    }
   });
  }
 }

 /**
  * Fetches a device UUID. Only a 200 reply whose body code is 1 is saved, and a missing result
  * object saves null.
  */
 private void getUUid() {
  TalroLixApplication.getApplication().getMissionService().getDeviceUuid().enqueue(new retrofit2.Callback<UUIDResultData>() {
   @Override
   public void onResponse(Call<UUIDResultData> call, Response<UUIDResultData> response) {
    if (response == null) {
     return;
    }
    if (response.code() != 200) {
     return;
    }
    UUIDResultData resultData = response.body();
    if (resultData.code == 1) {
     UUIDResultData.UUIDResultDataResult uuidResultDataResult = resultData.result;
     String uuid = null;
     if (uuidResultDataResult != null) {
      uuid = uuidResultDataResult.uuid;
     }
     AccountManager.getInstance().saveUUid(uuid);
     AccountManager.getInstance().getUUid();
    }
   }

   @Override
   public void onFailure(Call<UUIDResultData> call, Throwable t) {
    CrzyLog.d(TAG, t.getMessage());
   }
  });
 }

 /**
  * Closes an open payment page when the Activity stops.
  */
 @Override
 public void onStop() {
  if (webViewFragmentInap != null) {
   webViewFragmentInap.close();
  }
 }

 /**
  * Tears down per-Activity state: clears the login guard, destroys open pages, stops the message
  * loop, removes the stored user account, and through closeMenu drops queued handler messages and
  * the menu. It then disposes tip views and the capture client and leaves the EventBus; a later
  * initSDK registers again.
  */
 @Override
 public void onDestroy() {
  CrzyLog.w(TAG, "onDestroy");
  isLoginIng = false;
  if (webViewFragmentLogin != null) {
   webViewFragmentLogin.onDestroy();
  }
  if (webViewFragmentUserInfoInspect != null) {
   webViewFragmentUserInfoInspect.onDestroy();
  }
  if (webViewFragmentInap != null) {
   webViewFragmentInap.onDestroy();
  }
  if (webViewFragmentUserInfo != null) {
   webViewFragmentUserInfo.onDestroy();
  }
  AceMsg.getInstance().destroy();
  AccountManager.getInstance().removeUserAccount();
  CubeMsg.getCubeMsgInstance().destroy();
  closeMenu();
  if (tipsViewMsgDispatcher != null) {
   tipsViewMsgDispatcher.dispose();
   tipsViewMsgDispatcher = null;
  }
  FloatingTipsView.dispose();
  CubeMsg.getCubeMsgInstance().destroy();
  if (screenCaptureClient != null) {
   screenCaptureClient.onDestroy();
  }
  org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(this);
  org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
 }

 /**
  * Reads a Firebase dynamic link from the Activity's launch intent, with the listeners bound to
  * that Activity. A found link goes to the current share listener, so it is not delivered if no
  * share has set one yet.
  */
 private void registerDynamicLinkCallback() {
  if (getActivity() == null) {
   return;
  }
  FirebaseDynamicLinks.getInstance().getDynamicLink(getActivity().getIntent())
          .addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
           @Override
           public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
            Uri deepLink = null;
            if (pendingDynamicLinkData != null) {
             deepLink = pendingDynamicLinkData.getLink();
            }
            if (deepLink != null && shareListener != null) {
             shareListener.onDynamicLinkCallback(deepLink.toString());
            }
           }
          })
          .addOnFailureListener(getActivity(), new OnFailureListener() {
           @Override
           public void onFailure(Exception e) {
            CrzyLog.w(TAG, "getDynamicLink:onFailure", e);
           }
          });
 }

 /**
  * Fetches the FCM token asynchronously. A failure is only logged; on success the token is handed
  * to sendRegistrationToServer.
  */
 private void getFcmTokenAndSend() {
  FirebaseMessaging.getInstance().getToken()
          .addOnCompleteListener(new OnCompleteListener<String>() {
           @Override
           public void onComplete(Task<String> task) {
            if (!task.isSuccessful()) {
             CrzyLog.w(TAG, "getInstanceId failed", task.getException());
             return;
            }
            String token = task.getResult();
            sendRegistrationToServer(token);
           }
          });
 }

 /**
  * Skipped unless the account is verified and logged in. The advertising id is read on an io
  * thread, since the Play services call blocks. After 500 ms the registration request runs
  * synchronously with that id and the push token, and the reply is logged on the main thread. If
  * the id lookup throws one of the caught exceptions, nothing is emitted and no request is sent.
  */
 private void sendRegistrationToServer(final String token) {
  CrzyLog.w(TAG, "sendRegistrationToServer, token = " + token);
  if (!AccountManager.getInstance().isVerifySuccessed()) {
   return;
  }
  if (getUser() == null) {
   return;
  }
  if (TextUtils.isEmpty(getUser().getAccessToken())) {
   return;
  }
  Observable.create(new ObservableOnSubscribe<String>() {
   @Override
   public void subscribe(ObservableEmitter<String> emitter) throws Exception {
    try {
     AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
     emitter.onNext(adInfo.getId());
    } catch (IOException e) {
     e.printStackTrace();
    } catch (GooglePlayServicesNotAvailableException unavailable) {
     unavailable.printStackTrace();
    } catch (com.google.android.gms.common.GooglePlayServicesRepairableException failure) {
     failure.printStackTrace();
    }
   }
  }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .delay(500, TimeUnit.MILLISECONDS)
          .map(new Function<String, JSONObject>() {
           @Override
           public JSONObject apply(String advertisingId) throws Exception {
            long userId = getUser().getUserId();
            long gameUserId = getUser().getDefaultGameUserId();
            retrofit2.Response<JSONObject> response = TalroLixApplication.getApplication().getMissionService().registerPushTokenId(new RegsiterPushTokenRequest(advertisingId, token, userId, gameUserId), CrzyUtils.createHeaderUUid()).execute();
            return response.body();
           }
          }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new Consumer<JSONObject>() {
           @Override
           public void accept(JSONObject content) throws Exception {
            CrzyLog.d(TAG, "succesed ,notification token = " + content);
           }
          }, new Consumer<Throwable>() {
           @Override
           public void accept(Throwable throwable) throws Exception {
            CrzyLog.d(TAG, "failed,notification Throwable = " + throwable);
           }
          });
 }

 /**
  * Runs on the main thread. Event type 2 with an Activity asks for external write permission using
  * request code 169 and keeps the guide fragment; type 3 dismisses it.
  */
 @Subscribe(threadMode = ThreadMode.MAIN)
 public void MessageEventBus(MessageEvent event) {
  if (event.type == 2) {
   if (event.activity != null) {
    guideFragment = PermissionUtils.requestExternalWPermission(event.activity, 169);
   }
  }
  if (event.type == 3) {
   if (event.activity != null && guideFragment != null) {
    guideFragment.dismiss();
   }
  }
 }

 @Override
 public void requestNotificationPermission() {
  OneSignal.promptForPushNotifications();
 }

 /**
  * Opens the account inspect page and holds it so activity results and onDestroy reach it. The
  * returned URL is used only for logging.
  */
 private String initUserInfoInspectFragment() {

  String url = "/userinfoinspect_wv";
  webViewFragmentUserInfoInspect = null;
  webViewFragmentUserInfoInspect = WebViewFragment.getInstance(url);
  webViewFragmentUserInfoInspect.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
   @Override
   public void onWebFragmentClose() {
    webViewFragmentUserInfoInspect = null;
   }
  });
  webViewFragmentUserInfoInspect.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
  return url;
 }

 private void inspectAccount() {
  CrzyLog.w(TAG, "inspectAccount");
  String url = initUserInfoInspectFragment();
  CrzyLog.d(TAG, url);
 }

 /**
  * Finds this app's launcher activity and sends the count to the launcher badge provider. It then
  * posts the same count to the SDK's content provider under setMsgNum; the zero delay runs it on
  * the next turn of the looper. Any failure, such as no launcher activity or no such provider, is
  * caught and printed.
  */
 private void setBadgeNum(final int num) {
  try {
   Intent intent = new Intent(Intent.ACTION_MAIN);
   intent.setPackage(getContext().getPackageName());
   intent.addCategory(Intent.CATEGORY_LAUNCHER);
   ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL);
   String title = resolveInfo.activityInfo.name;
   Bundle localBundle = new Bundle();
   localBundle.putString("package", getContext().getPackageName());//包名字
   localBundle.putString("class", title);//类名
   localBundle.putInt("badgenumber", num);
   getContext().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge",
           null, localBundle);

   new Handler().postDelayed(new Runnable() {
    @Override
    public void run() {
     Uri uri = Uri.parse("content://com.talrolix.sdk.data.TalroLixContentProvider/fcm_msg");
     Bundle localBundle = new Bundle();
     localBundle.putInt("msg_num", num);
     getContext().getContentResolver().call(uri, "setMsgNum", null, localBundle);
    }
   }, 0);

  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * Builds a fresh bottom share dialog for an image. Its dismiss calls shareWindowClose rather than
  * shareFail and disposes the dialog. A non-null listener becomes the shared shareListener that
  * the Facebook, timeline and activity-result paths report to.
  */
 private void shareImage(final String imgPath, final String extraText, final ShareListener shareListener) {
  CrzyLog.w(TAG, "sharePhoto imgPath = " + imgPath + " extraText = " + extraText);
  isShared = false;
  dialogView = null;
  dialogView = new BottomShareDialogView.Builder(getContext())
          .setBackCancelable(true)
          .setCancelable(true)
          .setExtra(false)
          .setContentType("image/*")
          .setShareText(extraText)
          .setImage(imgPath).build();
  dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface dialog) {
    if (shareListener != null) {
     shareListener.shareWindowClose();
    }
    dialogView.dispose();
   }
  });

  dialogView.show();
  if (shareListener != null) {
   this.shareListener = shareListener;
  }
 }


 /**
  * Text version of shareImage. Its dismiss listener reports shareFail unless some path has set
  * isShared, so closing without sharing counts as a failure.
  */
 private void shareMsg(final String title, final String message, final String thumb, final ShareListener shareListener) {
  CrzyLog.w(TAG, "shareText title = " + title + " message = " + message + " thumb = " + thumb);
  isShared = false;
  dialogView = null;
  dialogView = new BottomShareDialogView.Builder(getContext())
          .setBackCancelable(true)
          .setCancelable(true)
          .setExtra(false)
          .setContentType("text/plain")
          .setImage(thumb)
          .setShareText(message)
          .setTitle(title)
          .build();
  dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface dialog) {
    if (shareListener != null && !isShared) {
     shareListener.shareFail();
    }
    dialogView.dispose();
   }
  });
  dialogView.show();
  if (shareListener != null) {
   this.shareListener = shareListener;
  }
 }

 /**
  * Stores the share for replay. Request code 1 passed here is the code onRequestPermissionsResult
  * checks.
  */
 private void reqReadImgPermission(String imgPath, String extraText, ShareListener shareListener) {
  if (getActivity() == null) {
   return;
  }
  imgPathTemp = imgPath;
  extraTextTemp = extraText;
  shareListenerTemp = shareListener;
  guideFragment = PermissionUtils.requestExternalWPermission(getActivity(), 1);
 }

 /**
  * After starting the timeline share, waits 400 ms on the dialog window, reports success and sets
  * isShared so the text dialog's dismiss does not also report failure, then closes the dialog.
  */
 @Override
 public void shareText2WXTimeLine(String msg) {
  WxShareUtils.shareText2TimeLine(msg);
  if (dialogView != null) {
   dialogView.getWindow().getDecorView().postDelayed(new Runnable() {
    @Override
    public void run() {
     if (shareListener != null) {
      shareListener.shareSuccess();
      isShared = true;
     }
     dialogView.dismiss();
    }
   }, 400);
  }
 }

 /**
  * Same flow as shareText2WXTimeLine, for a web page with title, description and bitmap.
  */
 @Override
 public void shareWeb2WXTimeLine(String url, String title, String description, Bitmap bitmap) {
  WxShareUtils.shareWeb2TimeLime(url, title, description, bitmap);
  if (dialogView != null) {
   dialogView.getWindow().getDecorView().postDelayed(new Runnable() {
    @Override
    public void run() {
     if (shareListener != null) {
      shareListener.shareSuccess();
      isShared = true;
     }
     dialogView.dismiss();
    }
   }, 400);

  }
 }

 /**
  * Acts only for portrait or landscape. The menu gets the new orientation after 500 ms on the main
  * thread, while the language and cutout inset are redone right away; getNotchParams itself posts
  * to the decor view.
  */
 @Override
 public void onConfigurationChanged(final Configuration newConfig) {
  CrzyLog.d(TAG, "onConfigurationChanged");
  if (getContext() == null) {
   return;
  }
  if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
   Observable.create(new ObservableOnSubscribe<Object>() {
             @Override
             public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
              emitter.onNext("");
             }
            }).delay(500, TimeUnit.MILLISECONDS)
           .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
           .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
           .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object content) throws Exception {
             if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
              if (iSystemOverlayMenu != null) {
               iSystemOverlayMenu.setOrientation(Configuration.ORIENTATION_PORTRAIT);
              }
             } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
              if (iSystemOverlayMenu != null) {
               iSystemOverlayMenu.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
              }
             }
            }
           }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
             CrzyLog.e(TAG, "", throwable);
            }
           });
   initLanguage();
   getNotchParams(newConfig.orientation);
  }

 }
}
