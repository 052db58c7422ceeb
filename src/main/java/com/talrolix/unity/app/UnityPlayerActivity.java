/*
 * Bridges a Unity game and the TalroLix SDK inside one Android activity. Unity calls UnityMessage
 * with a JSON string whose "type" picks an SDK action. Results come back asynchronously through
 * SDK listeners, and each is sent to the Unity object "Root" via its "SdkBroadcast" method. Most
 * replies are JSON with a "type" field, but payment results are raw strings. The activity also
 * forwards its lifecycle, input, intent, permission and activity-result events to both the
 * UnityPlayer and the SDK. The SDK is initialised in onCreate, and every other method relies on
 * that having happened.
 */
package com.talrolix.unity.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.CrzyActivity;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.GameCaptureClickCallback;
import com.talrolix.sdk.GameCaptureClickListener;
import com.talrolix.sdk.ITalroLixSDK;
import com.talrolix.sdk.IRateAndCommentClient;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.EventName;
import com.talrolix.sdk.analytics.EventParameter;
import com.talrolix.sdk.analytics.PropertyName;
import com.talrolix.sdk.callback.LoginListener;
import com.talrolix.sdk.callback.LogoutListener;
import com.talrolix.sdk.callback.PayListener;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.talrolix.notify.data.GoMarketNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.GoUrlNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends CrzyActivity implements IUnityPlayerLifecycleEvents {

    /**
     * SDK singleton, set in onCreate; every handler and lifecycle override dereferences it.
     */
    protected ITalroLixSDK sdk;

    protected UnityPlayer mUnityPlayer;

    /**
     * Copied from Constant at construction; the GetENVType and GetSDKMode replies read Constant
     * directly, not these fields.
     */
    public int ENVType = Constant.ENV_TYPE;
    public int SDKMode = Constant.SDK_MODE;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate and setContentView, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The "unity" extra is rewritten through the overridable hook before the UnityPlayer is
        // built, so the player is created with the hook's result already in the intent.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // The SDK is initialised after the player view is in place, and the capture listener is
        // registered only after initSDK.
        sdk = TalroLixSDKClient.getInstance();
        sdk.initSDK(this);
        sdk.setGameCaptureClickListener(getGameCaptureClickListener());
    }

    /**
     * Unknown "type" values match no case and are ignored silently. Any exception from parsing or
     * from a missing required key sends a plain-text, non-JSON error string to Root.SdkBroadcast.
     * For example, {"type":"Pay","itemId":"a"} lacks "order", so getString throws and that string
     * is sent.
     */
    public void UnityMessage(String message){

        try
        {
            JSONObject info = new JSONObject(message);
            String type = info.getString("type");
            switch (type)
            {
                case "Login":
                    Login();
                    break;
                case "Bind":
                    Bind();
                    break;
                case "Logout":
                    Logout();
                    break;
                case "Quit":
                    // finish is posted to the UI thread so the call works whichever thread
                    // delivers the Unity message.
                    runOnUiThread(this::finish);
                    break;
                case "Pay":
                    Pay(info.getString("itemId"), info.getString("order"));
                    break;
                case "Rate":
                    Rate(info.getInt("rate"), info.getString("content"));
                    break;
                case "Share":
                    Share(info.getString("title"), info.getString("content"));
                    break;
                case "ShareImage":
                    ShareImage(info.getString("content"), info.getString("path"));
                    break;
                case "GameNotifi":
                    // An explicit JSON null or a missing "content" becomes a Java null, which only
                    // operate 2 tolerates.
                    JSONObject content = info.isNull("content") ? null: info.getJSONObject("content");
                    SystemNotifi(info.getInt("operate"), content);
                    break;
                case "GameEvent":
                    GameEvent(info);
                    break;
                case "Copy":
                    Copy(info.getString("content"));
                    break;
                case "ENVType":
                    GetENVType();
                    break;
                case "SDKMode":
                    GetSDKMode();
                    break;
                case "GetSKUS":
                    GetSKUS();
                    break;
                case "InAppReview":
                    sdk.appRaise();
                    break;
                case "customService":
                    sdk.customService(false);
                    break;
                case "ActivityWeb":
                    sdk.openUrlByWebView(info.getString("activityWebUrl"));
                    break;
                case "SDKCapture":
                    SDKCaptureHandle(info.getString("path"));
                    break;
                case "RequestNotification":
                    sdk.requestNotificationPermission();
                    break;
                case "LogEvent":
                    LogEvent(info.getString("eventName"), info.optJSONObject("eventParams"));
                    break;
                case "SetUserProperty":
                    SetProperty(info.getString("propertyName"), info.opt("propertyValue"));
                    break;

            }

        } catch (Exception e)
        {
            UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "解析Unity传入数据失败");
        }

    }
    /**
     * Both success paths reply with type "Login". loginSuccess adds the avatar;
     * accountInspectSuccess takes its token from getUserSignInToken instead. A session ended by
     * the SDK during login is reported as a plain Logout.
     */
    private void Login()
    {
        sdk.login(new LoginListener()
        {
            @Override
            public void loginSuccess(String token)
            {
                try
                {
                    JSONObject message = new JSONObject();
                    message.put("type", "Login");
                    message.put("accessToken", token);
                    // If getUser() returns null, the resulting exception is caught below and
                    // reported as a LoginError.
                    message.put("accessAvatar", sdk.getUser().getAvatar());
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", message.toString());


                } catch (Exception e)
                {
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"LoginError\",\"explain\":\"数据转化失败\"}");
                }

            }

            @Override
            public void accountInspectSuccess()
            {
                try
                {
                    JSONObject message = new JSONObject();
                    message.put("type", "Login");
                    message.put("accessToken", sdk.getUserSignInToken());

                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", message.toString());

                } catch (Exception e)
                {
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"LoginError\",\"explain\":\"数据转化失败\"}");
                }
            }

            @Override
            public void hadLogout() {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Logout\"}");
            }

            @Override
            public void loginFail(String explain)
            {
                // quote escapes the explanation so quotes or backslashes in it cannot break the
                // JSON; for example, bad "x" becomes "bad \"x\"".
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"LoginError\",\"explain\":"+ JSONObject.quote(explain) +"}");
            }
        });
    }
    /**
     * Unity receives the same Logout message whether the SDK logout succeeds or fails, so the game
     * always treats the user as logged out.
     */
    private void Logout()
    {
        sdk.logout(new LogoutListener()
        {
            @Override
            public void logoutSuccess()
            {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Logout\"}");
            }

            @Override
            public void logoutFail(String explain)
            {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Logout\"}");
            }
        });
    }
    /**
     * Replies carry no "type" field: success sends the order id string as-is, and failure sends
     * the SDK's explanation as-is.
     */
    private void Pay(String itemId, String orderid)
    {
        sdk.buyItem(itemId, orderid, new PayListener()
        {
            @Override
            public void paySuccess(String orderid) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", orderid);
            }

            @Override
            public void payFail(String explain) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", explain);
            }
        });
    }
    private void  Bind()
    {
        sdk.accountSetting();
    }
    /**
     * The award info is fetched first because its isFirstRate flag is needed when submitting the
     * rating. Neither step reports anything back to Unity.
     */
    private void Rate(int rate,String content){
        sdk.getRateAwardInfos(new IRateAndCommentClient.GetRateAwardInfosListener() {
            @Override
            public void onSuccess(String activityId, int isFirstRate) {
                sdk.sendCommentAndRate(isFirstRate, rate, content, new IRateAndCommentClient.SendCommentAndRateListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }
    private void Share(String title,String content){
        sdk.shareText(title, content, new ShareListener() {
            @Override
            public void shareSuccess() {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Share\",\"result\":\"success\"}");
            }

            @Override
            public void shareFail() {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Share\",\"result\":\"fail\"}");
            }

            @Override
            public void onDynamicLinkCallback(String deepLink) {

            }
        });
    }
    /**
     * Unity passes the text first and the image path second, but sharePhoto takes the path first;
     * the order is swapped here.
     */
    private void ShareImage(String content,String url){
        sdk.sharePhoto(url, content, new ShareListener() {
            @Override
            public void shareSuccess() {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"ShareImage\",\"result\":\"success\"}");
            }

            @Override
            public void shareFail() {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"ShareImage\",\"result\":\"fail\"}");
            }

            @Override
            public void onDynamicLinkCallback(String deepLink) {

            }
        });

    }
    /**
     * Each key of eventParams becomes an EventParameter, and its value keeps its JSON type, which
     * may be a nested JSONObject, a JSONArray or JSONObject.NULL. A key whose value cannot be read
     * is skipped while the rest are kept. A null eventParams logs the event with an empty map.
     */
    private void LogEvent(String eventName, JSONObject eventParams)
    {
        if (eventName == null) {
            return;
        }
        Map<EventParameter, Object> params = new HashMap<EventParameter, Object>();

        EventName _eventName = new EventName(eventName);
        if (eventParams != null) {
            Iterator<String> iter = eventParams.keys();
            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    Object value = eventParams.get(key);
                    params.put(new EventParameter(key), value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // get CrzyCubeAnalyticsProxy instance and log event
        CrzyCubeAnalyticsProxy.getInstance(this).logEvent(_eventName, params);
    }
    private void SetProperty(String propertyName, Object propertyValue)
    {
        if (propertyName == null) {
            return;
        }
        // propertyValue comes from opt, so a missing "propertyValue" key passes null to the
        // analytics proxy.
        CrzyCubeAnalyticsProxy.getInstance(this).setProperty(new PropertyName(propertyName), propertyValue);
    }
    /**
     * 用户属性
     * @param info
     */
    private void GameEvent(JSONObject info){
        // Reads "data" as a JSON string holding seven fixed user fields, each sent as a string;
        // missing fields become "". If "data" is absent or not valid JSON, the constructor throws.
        // The partly filled (here empty) map is then still logged under eventType, because
        // optString never throws and at worst returns "".
        String eventType = null;
        Map<EventParameter, Object> params = new HashMap<EventParameter, Object>();
        try {
            eventType = info.optString("eventType");
            String data = info.optString("data");
            JSONObject userinfo = new JSONObject(data);
            params.put(new EventParameter("uid"), userinfo.optString("uid"));
            params.put(new EventParameter("name"), userinfo.optString("name"));
            params.put(new EventParameter("lv"), userinfo.optString("lv"));
            params.put(new EventParameter("gold"), userinfo.optString("gold"));
            params.put(new EventParameter("diamond"), userinfo.optString("diamond"));
            params.put(new EventParameter("cup"), userinfo.optString("cup"));
            params.put(new EventParameter("honour"), userinfo.optString("honour"));

        } catch (Exception e) {
            Log.d("GameEventMsg","Fail Exception: "+e.getMessage());
        }

        if (eventType != null) {
            EventName _eventName = new EventName(eventType);
            CrzyCubeAnalyticsProxy.getInstance(this).logEvent(_eventName, params);

        }

    }
    /**
     * The label passed with the clip is only metadata; the text placed on the clipboard is str.
     */
    private void Copy(String str)
    {
        ClipboardManager clip = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("复制", str));
    }

    /**
     * operate 0 schedules a notification, 1 cancels one by "noticeId", and 2 cancels all. Any
     * other value does nothing. Every failure, including a null content for 0 or 1, is swallowed
     * with no reply to Unity.
     */
    private void SystemNotifi(int operate, JSONObject content){
        switch(operate){
            case 0:
                try {
                    AddNotifi(content);
                }catch (Exception error){

                }
                break;
            case 1:
                try {

                    sdk.cancelNotify(content.getString("noticeId"));
                }catch (Exception error){

                }
                break;
            case 2:
                try {

                    sdk.cancelAllNotify();
                }catch (Exception error){

                }
                break;
        }
    }



    /**
     * Required keys are noticeId, title, message, delayTime, repeats and actionType. If any is
     * missing or has the wrong type, the exception is swallowed and no task is added. The optional
     * string keys fall back to "".
     */
    void AddNotifi(JSONObject content){
        Log.d("-------------AddNotifi",""+content);
        try {
            String noticeId = content.getString("noticeId");
            String title = content.getString("title");
            String contentInfo = content.getString("message");
            int delayTimeSecs = content.getInt("delayTime");
            int repeats = content.getInt("repeats");
            int actionType = content.getInt("actionType");
            String UrlScheme ="";
            if(!content.isNull("urlSchemes")){
                UrlScheme = content.getString("urlSchemes");
            }
            String appStoreDownloadUrl ="";
            if(!content.isNull("appStoreDownloadUrl")){
                appStoreDownloadUrl = content.getString("appStoreDownloadUrl");
            }
            String openUrl = content.isNull("openUrl")?"":content.getString("openUrl");
            String img = !content.isNull("img")?content.getString("img"):"";
            NotificationAction action  = null;
            // actionType 0 and 1 both build a market action aimed back at this activity class and
            // package, differing only in the data constant and the referrer. Type 2 opens openUrl.
            // Any other value leaves action null, and the task is still added without an action.
            switch (actionType){
                case 0:
                    action=new GoMarketNotificationAction();
                    action.data= NotificationAction.ACTION_TYPE_GAME;
                    ((GoMarketNotificationAction) action).class_name=getClass().getName();
                    ((GoMarketNotificationAction)action).package_name=getPackageName();
                    ((GoMarketNotificationAction) action).referrer ="goGameNotificationAction";
                    break;
                case 1:
                    action=new GoMarketNotificationAction();
                    action.data=NotificationAction.ACTION_TYPE_MARKET;
                    ((GoMarketNotificationAction) action).class_name=getClass().getName();
                    ((GoMarketNotificationAction) action).package_name =getPackageName();
                    ((GoMarketNotificationAction) action).referrer="goMarketNotificationAction";
                    break;
                case 2:
                    action=new GoUrlNotificationAction();
                    action.data=NotificationAction.ACTION_TYPE_WEB;
                    ((GoUrlNotificationAction) action).url =openUrl;
                    break;
                default:
                    break;
            }
            // The app icon resource is used as the notification icon for every scheduled task.
            sdk.addNotifyTask(noticeId,R.mipmap.app_icon,title,contentInfo,img,action,true,delayTimeSecs,repeats);
        }catch (Exception error){

        }

    }
    /**
     * Replies with the compile-time environment constant as a string, e.g.
     * {"type":"ENVType","result":"1"} when the constant is 1.
     */
    void GetENVType(){
        try {
            JSONObject result = new JSONObject();
            result.put("type","ENVType");
            result.put("result",""+Constant.ENV_TYPE);
            UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", result.toString());

        }catch (Exception e){

        }
    }
    void GetSDKMode(){
        try {
            JSONObject result = new JSONObject();
            result.put("type","SDKMode");
            result.put("result",""+Constant.SDK_MODE);
            UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", result.toString());

        }catch (Exception e){

        }
    }
    /**
     * The SDK-supplied object is reused and tagged with type "GetSKUS" before being sent. A null
     * data throws inside the try block, so nothing is sent.
     */
    void GetSKUS(){
        sdk.getHuaweiSkus(new ITalroLixSDK.OnGetHwSkuListener() {
            @Override
            public void onCheckCallback(JSONObject data) {
                try {
                    data.put("type","GetSKUS");
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", data.toString());

                }catch (Exception e){

                }
            }
        });
    }
    /**
     * Holds the most recent callback the SDK passed to screenCapture. It stays null until the SDK
     * first requests a capture, and each new request replaces it.
     */
    private GameCaptureClickCallback gameCaptureClickHandle = null;
    /**
     * Second half of the capture round trip: Unity answers the SDKCapture request with the saved
     * image path, and the path goes to the stored callback. A path arriving before any request is
     * dropped.
     */
    void SDKCaptureHandle(String path){
        try{
            if(gameCaptureClickHandle == null)
                return;
            gameCaptureClickHandle.screenCaptureCallback(path);
        }catch (Exception e){

        }

    }
    /**
     * First half of the capture round trip: when the SDK asks for a screenshot, its callback is
     * stored and Unity is told to take one. Subclasses may override this to supply a different
     * listener.
     */
    protected GameCaptureClickListener getGameCaptureClickListener(){
        return new GameCaptureClickListener() {
            @Override
            public void screenCapture(GameCaptureClickCallback callback) {
                gameCaptureClickHandle = callback;
                try{
                    JSONObject result = new JSONObject();
                    result.put("type","SDKCapture");
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", result.toString());
                }catch (Exception e){

                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before the base class does, so its own login or payment flows
        // can react.
        sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK's permission guides (picture share, picture save) go on from the answer.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // When Unity player unloaded move task to background
    @Override public void onUnityPlayerUnloaded() {
        // Unloading Unity sends the whole task to the background while the activity itself stays
        // alive.
        moveTaskToBack(true);
    }

    @Override public void onUnityPlayerQuitted() {
    }

    @Override protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent rather than the launch
        // one.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
        sdk.onNewIntent(intent);


    }

    @Override protected void onDestroy ()
    {
        Log.d("UnityPlayerTwActivity","onDestroy");
        // The player is destroyed before the activity's own teardown, and the SDK is released
        // last.
        mUnityPlayer.destroy();
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override protected void onPause()
    {
        Log.d("UnityPlayerTwActivity","onPause");
        // Both the player and the SDK are paused only after the base class has handled onPause.
        super.onPause();
        mUnityPlayer.pause();
        sdk.onPause();
    }

    @Override protected void onResume()
    {
        Log.d("UnityPlayerTwActivity","onResume");

        super.onResume();
        mUnityPlayer.resume();
        // iniShortEdge runs on every resume, before the SDK's own onResume.
        sdk.iniShortEdge();
        sdk.onResume();
    }

    @Override public void onLowMemory()
    {
        Log.d("UnityPlayerTwActivity","onLowMemory");
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        Log.d("UnityPlayerTwActivity","onTrimMemory");

        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity; lower trim levels reach only the
        // base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("UnityPlayerTwActivity","onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        // Unity and the SDK each get the new configuration after the base class has processed it.
        mUnityPlayer.configurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);

    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d("UnityPlayerTwActivity","onWindowFocusChanged");

        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event)     { if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event); return super.dispatchKeyEvent(event); }
    /**
     * Key, touch and generic-motion events that reach the activity go straight to Unity, and
     * Unity's return value decides whether the event counts as handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

    /**
     * Hook for subclasses to change the Unity command line; by default it returns its input
     * unchanged, including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
}
