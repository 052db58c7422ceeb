/*
 * Connects JavaScript in a WebView, through DSBridge completion handlers, to native SDK services:
 * flag and device queries, account storage, social sign-in, in-app payments, analytics, language
 * switching and UI control. Each bridge method reads a JSONObject `msg` and answers through
 * successed, failed or failed2. These wrap the result with CrzyUtils.getCallback2H5Data, using
 * status 1, 0 and 2 respectively. Long-running requests (sign-in, purchases, price queries) park
 * their handler in `maps` under a fixed key, and native code later completes it through callback
 * or googleBiilingCallback. Shared state lives in the static Constant.FLAG_VALUES map, the
 * AccountManager singleton and the host `iWebViewActivity`.
 */
package com.talrolix.sdk.web;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.collection.ArrayMap;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.EventName;
import com.talrolix.sdk.analytics.EventParameter;
import com.talrolix.sdk.analytics.PropertyName;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.net.NetDetection;
import com.talrolix.sdk.share.ShareUtil;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.IpUtils;
import com.talrolix.sdk.uitl.LanguageType;

import wendu.dsbridge.CompletionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the set of JavaScript-callable methods and as the billing callback target, which
 * getIGoogleBillingJsApi returns as `this`.
 */
public class JsApi implements IGoogleBilllingJsApi, IJsApi {
    public static final int PAY_TYPE_OTHER = 0;//HUAWEI和GOOGLE之外支付的渠道都为OTHER
    public static final int PAY_TYPE_HUAWEI = 1;//华为渠道
    public static final int PAY_TYPE_GOOGLE = 2;//GOOGLE渠道

    private static String TAG = "JsApi";
    private IWebViewActivity iWebViewActivity;
    /**
     * Only getPayType and setPayType read or write this field; the price lookup in
     * getProductPriceInfo picks its store from Constant.gameChannelId instead.
     */
    private int payType = PAY_TYPE_GOOGLE;

    /**
     * Holds at most one pending handler per fixed key, such as "js_call_login_facebook" or
     * "js_call_pay_googlebilling". A second request under the same key replaces the first handler,
     * and the first is never completed.
     */
    private ArrayMap<String, CompletionHandler<JSONObject>> maps = new ArrayMap<>();

    /**
     * Seeds three self-named entries into the static FLAG_VALUES map so checkFlag can find them.
     * Because the map is static, each new JsApi re-adds entries that an earlier removeFlag call
     * deleted.
     */
    public JsApi(IWebViewActivity iWebViewActivity) {
        this.iWebViewActivity = iWebViewActivity;
        Constant.FLAG_VALUES.put("accountSetting", "accountSetting");
        Constant.FLAG_VALUES.put("isSdk", "isSdk");
        Constant.FLAG_VALUES.put("gameId", "gameId");
    }

    @Override
    public void callback(String key, JSONObject data) {
        CrzyLog.d(TAG, "native call js callback");
        iWebViewActivity.showLogMsg("native call js callback");
        if (maps.get(key) == null) {
            return;
        }
        CrzyLog.d(TAG, "key = " + key + " json = " + data);
        iWebViewActivity.showLogMsg("key = " + key + " json = " + data);
        maps.get(key).complete(data);
        maps.remove(key);
    }

    @JavascriptInterface
    public void checkFlag(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native checkFlag ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native checkFlag ,msg = " + msg);
        if (msg instanceof JSONObject) {
            String flag = ((JSONObject) msg).optString("name");
            if (flag.equals("isHuaWei")) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", "1");
                successed(handler, parms);
                return;
            } else if (flag.equals("platformType")) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", "2");
                successed(handler, parms);
                return;
            } else if (flag.equals("isFirstTimeComeIn")) {
                Map<String, Object> parms = new HashMap<>();
                // Reads the counter that loginSuccess sets to 2 under the same key, which lets the
                // page tell a first visit from a later one.
                parms.put("value", AccountManager.getInstance().getSecondLoginTime("firstTimeCameIn"));
                successed(handler, parms);
                return;
            } else if (flag.equals("userAgent")) {
                Map<String, Object> parms = new HashMap<>();
                // Reports the JVM's default HTTP user-agent system property rather than the
                // WebView's user agent.
                parms.put("value", System.getProperty("http.agent"));
                successed(handler, parms);
                return;
            }
            // optString returns "" for a missing key, so `flag` is never null here, and an absent
            // name falls back to the default flag.
            if (TextUtils.isEmpty(flag)) {
                flag = "accountSetting";
            }
            boolean hasFlag = Constant.FLAG_VALUES.containsKey(flag);
            if (!hasFlag) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", Constant.FLAG_VALUES.get(flag));
                failed2(handler);
                return;
            }
            String value = Constant.FLAG_VALUES.get(flag);
            Map<String, Object> parms = new HashMap<>();
            parms.put("value", value);
            // For "gameId" the reply carries the live game id instead of the placeholder string
            // stored in the map.
            if (flag.equals("gameId")) {
                parms.put("value", Constant.gameId);
            }
            successed(handler, parms);
        }
    }

    @JavascriptInterface
    public void checkFlagNew(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native checkFlagNew ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native checkFlagNew ,msg = " + msg);
        if (msg instanceof JSONObject) {
            String flag = ((JSONObject) msg).optString("name");
            if (flag.equals("screenType")) {
                Map<String, Object> parms = new HashMap<>();
                int orientation = iWebViewActivity.getContextx().getResources().getConfiguration().orientation;
                // Landscape maps to 1 and portrait to 2. Any other orientation value leaves
                // "value" unset but still replies success.
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        parms.put("value", 1);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        parms.put("value", 2);
                        break;
                }
                successed(handler, parms);
                return;
            } else if (flag.equals("gameVersion")) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", CrzyUtils.getVersion(iWebViewActivity.getContextx()));
                successed(handler, parms);
                return;
            } else if (flag.equals("language")) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", Locale.getDefault().getLanguage());
                successed(handler, parms);
                return;
            } else if (flag.equals("isHuaWei")) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", "1");
                successed(handler, parms);
                return;
            } else if (flag.equals("channelType")) {
                Map<String, Object> parms = new HashMap<>();
                parms.put("value", Constant.gameChannelId);
                successed(handler, parms);
                return;
            }
            failed2(handler);
        }
    }

    @JavascriptInterface
    public void checkGlobalNet(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native checkGlobalNet ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native checkGlobalNet ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        if (msg instanceof JSONObject) {
            String url = ((JSONObject) msg).optString("url");
            if (url.equals("")) {
                failed(handler);
                return;
            }
            NetDetection netDetection = new NetDetection();
            netDetection.httpCall(url, new NetDetection.IRequestListner() {
                @Override
                public void onFailed() {
                    failed(handler);
                }

                @Override
                public void onSuccess() {
                    successed(handler, null);
                }
            });
        } else {
            failed(handler);
        }
    }

    @JavascriptInterface
    public void checkIsBangs(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native checkIsBangs ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("isBangs", Constant.IS_SHORT_CUT_EDGE);
        successed(handler, params);
    }

    @JavascriptInterface
    public void closeDialog(Object msg) {
        CrzyLog.d(TAG, "js call native closeDialog ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native closeDialog ,msg = " + msg);
        if (iWebViewActivity != null) {
            iWebViewActivity.close();
        }
    }

    @JavascriptInterface
    public void eventTracking(Object msg, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.showLogMsg("js call native eventTracking ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            String eventName = ((JSONObject) msg).optString("event");
            JSONObject property = ((JSONObject) msg).optJSONObject("property");
            String type = ((JSONObject) msg).optString("type");
            if (!TextUtils.isEmpty(type) && type.equals("event")) {
                // optString returns "" and never null, so the second branch runs only when
                // "property" is missing or is not an object, and the event is then logged with no
                // parameters.
                if (eventName != null && property != null) {
                    Map<EventParameter, Object> params = new HashMap<>();
                    Iterator<String> itr = property.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        Object value = property.opt(key);
                        // The match is case-sensitive, so only the exact key "IP" is swapped for
                        // the device address, while "ip" is kept as sent.
                        if (key.equals("IP")) {
                            // Replace the reported IP with the device's own address when available
                            if (iWebViewActivity != null && iWebViewActivity.getContextx() != null) {
                                value = IpUtils.getIPAddress(iWebViewActivity.getContextx());
                            }
                        } else {
                            value = (value == null) ? "" : value;
                        }
                        // Every value is stored as its string form; for example, a numeric 3
                        // becomes "3".
                        params.put(new EventParameter(key), String.valueOf(value));
                    }
                    // Each of the four identity properties is set on every logged event, to ""
                    // when its key is absent from "property".
                    Object phone = property.has("phone") ? property.optString("phone") : "";
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.PHONE, phone);
                    Object email = property.has("email") ? property.optString("email") : "";
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.EMAIL, email);
                    Object fbId = property.has("fbId") ? property.optString("fbId") : "";
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.FACEBOOK_ID, fbId);
                    Object googleId = property.has("googleId") ? property.optString("googleId") : "";
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.GOOGLE_ID, googleId);
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).logEvent(new EventName(eventName), params);
                } else if (eventName != null) {
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).logEvent(new EventName(eventName), null);
                }
            } else {
                // In property mode the "property" field is read as a plain string, not as an
                // object.
                if (!TextUtils.isEmpty(type) && type.equals("property")) {
                    String propertyName = ((JSONObject) msg).optString("event");
                    String propertyValue = ((JSONObject) msg).optString("property");
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(new PropertyName(propertyName), propertyValue);
                }
            }
        }
    }


    @JavascriptInterface
    public void facebookLogin(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native facebookLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_facebook")) {
                maps.remove("js_call_login_facebook");
            }
            maps.put("js_call_login_facebook", handler);
            iWebViewActivity.getFacebookClient().login();
        }
    }

    @JavascriptInterface
    public void getLoginAccount(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native getLoginAccount ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native getLoginAccount ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("account", AccountManager.getInstance().getAccountName());
        successed(handler, params);
    }

    @JavascriptInterface
    public void getLoginData(Object msg, CompletionHandler<JSONObject> handler) {
        String loginUserInfo = AccountManager.getInstance().getUser().getOrgInfo();
        CrzyLog.d(TAG, "js call native getLoginData ,loginUserInfo = " + loginUserInfo);
        CrzyLog.d(TAG, "msg = " + msg);
        iWebViewActivity.showLogMsg("js call native getLoginData ,loginUserInfo = " + loginUserInfo);
        if (handler == null) {
            return;
        }
        if (loginUserInfo == null || msg == null) {
            failed(handler);
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userInfo", new JSONObject(loginUserInfo));
            successed(handler, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getLoginHistoryData(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native getLoginHistoryData ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native getLoginHistoryData ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (AccountManager.getInstance() != null) {
            CrzyLog.d(TAG, AccountManager.getInstance().getAccountName());
            CrzyLog.d(TAG, AccountManager.getInstance().getCountryCode());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", AccountManager.getInstance().getCountryCode());
        params.put("text", AccountManager.getInstance().getAccountName());
        params.put("password", AccountManager.getInstance().getPassW());
        successed(handler, params);
    }

    @JavascriptInterface
    public void getMacCode(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native getMacCode ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native getMacCode ,msg = " + msg);
        if (msg == null || handler == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("macCode", CrzyUtils.getDeviceID());
        successed(handler, params);
    }

    public int getPayType() {
        return payType;
    }

    @JavascriptInterface
    public void getProductPriceInfo(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native getProductPriceInfo ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native getProductPriceInfo ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity == null || msg == null) {
            failed(handler);
            return;
        }
        if (maps.containsKey("js_call_get_product_price_info")) {
            maps.remove("js_call_get_product_price_info");
        }
        maps.put("js_call_get_product_price_info", handler);
        JSONObject msgx = (JSONObject) msg;
        List<String> skus = new ArrayList<>();
        String gameChannelProductId = msgx.optString("gameChannelProductId");
        // Exactly one SKU is queried per call. A missing "gameChannelProductId" yields a list
        // holding "".
        skus.add(gameChannelProductId.trim());
        // Channel id 4 takes the Huawei path, and any other channel uses Google billing. The
        // Huawei path receives no handler, and the Google path uses its handler only to report a
        // client that failed to start.
        if (Constant.gameChannelId == 4) {
            huaweiGetProductPriceInfo(skus, null);
        } else {
            googleGetProductPriceInfo(skus, handler);
        }
    }

    @Override
    public void googleBiilingCallback(String key, JSONObject data) {
        callback(key, data);
    }

    @JavascriptInterface
    public void googleInAppPay(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native googleInAppPay ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native googleInAppPay ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity == null) {
            failed(handler);
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        if (maps.containsKey("js_call_pay_googlebilling")) {
            maps.remove("js_call_pay_googlebilling");
        }
        maps.put("js_call_pay_googlebilling", handler);
        JSONObject msgx = (JSONObject) msg;
        String sku = msgx.optString("channelProductId");
        String orderNo = msgx.optString("orderNo");
        iWebViewActivity.getGooglePlayBillingClient().pay(sku, orderNo);
    }

    @JavascriptInterface
    public void googleInAppPayFailed(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native huaweiInAppPayFailed ,msg = " + msg);
        iWebViewActivity.getGooglePlayBillingClient().verifyOrderFailed();
    }

    @JavascriptInterface
    public void googleInAppPaySuccess(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native googleInAppPaySuccess ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native googleInAppPaySuccess ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity == null) {
            failed(handler);
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        JSONObject msgx = (JSONObject) msg;
        String orderNo = msgx.optString("orderNo");
        String signData = msgx.optString("payToken");
        iWebViewActivity.getGooglePlayBillingClient().verifyOrderSuccess(signData, orderNo);
        successed(handler);
    }

    @JavascriptInterface
    public void googleLogin(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native googleLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_google")) {
                maps.remove("js_call_login_google");
            }
            maps.put("js_call_login_google", handler);
            iWebViewActivity.getGoogleSignInClient().signIn();
        }
    }

    @JavascriptInterface
    public void googlePlayLogin(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native googlePlayLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_google")) {
                maps.remove("js_call_login_google");
            }
            maps.put("js_call_login_google", handler);
            iWebViewActivity.getGooglePlayGameSignInClient().signIn();
        }
    }

    @JavascriptInterface
    public void guestLogoutConfirm(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native guestLogoutConfirm ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            String isConfirm = ((JSONObject) msg).optString("event");
            if (isConfirm.equals("confirm")) {
                iWebViewActivity.getTalroLixLoginClient().guestLogoutComfirm(1);
            } else if (isConfirm.equals("cancel")) {
                iWebViewActivity.getTalroLixLoginClient().guestLogoutComfirm(0);
                iWebViewActivity.close();
            }
            successed(handler);
        }
    }


    @JavascriptInterface
    public void hideBackBtn(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native hideBackBtn");
        iWebViewActivity.showLogMsg("js call native hideBackBtn");
        if (iWebViewActivity == null || msg == null) {
            failed(handler);
            return;
        }
        iWebViewActivity.hideActionBarClose();
        successed(handler);
    }

    @JavascriptInterface
    public void hideLoading(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native hideLoading ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native hideLoading ,msg = " + msg);
        if (iWebViewActivity != null) {
            iWebViewActivity.hideLoading();
        }
    }

    @JavascriptInterface
    public void hideWebview(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native hideWebview ,msg = " + msg);
    }

    @JavascriptInterface
    public void huaweiInAppPay(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native huaweiInAppPay ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native huaweiInAppPay ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity == null) {
            failed(handler);
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        if (maps.containsKey("js_call_pay_huaweiiap")) {
            maps.remove("js_call_pay_huaweiiap");
        }
        maps.put("js_call_pay_huaweiiap", handler);
        JSONObject msgx = (JSONObject) msg;
        String sku = msgx.optString("channelProductId");
        String orderNo = msgx.optString("orderNo");
        iWebViewActivity.getHuaWeiIapClient().buy(sku, orderNo);
    }

    @JavascriptInterface
    public void huaweiInAppPayFailed(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native huaweiInAppPayFailed ,msg = " + msg);
        iWebViewActivity.getHuaWeiIapClient().verifyOrderFailed();
    }

    @JavascriptInterface
    public void huaweiInAppPaySuccess(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native huaweiInAppPaySuccess ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native huaweiInAppPaySuccess ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity == null) {
            failed(handler);
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        JSONObject msgx = (JSONObject) msg;
        String orderNo = msgx.optString("orderNo");
        String signData = msgx.optString("payToken");
        iWebViewActivity.getHuaWeiIapClient().verifyOrderSuccess(signData, orderNo);
        successed(handler);
    }

    @JavascriptInterface
    public void huaweiLogin(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native huaweiLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_huawei")) {
                maps.remove("js_call_login_huawei");
            }
            maps.put("js_call_login_huawei", handler);
            iWebViewActivity.getHuaweiSignInClient().signIn();
        }
    }

    @JavascriptInterface
    public void loginSuccess(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native loginSuccess ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native loginSuccess ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        if (msg instanceof JSONObject) {
            int code = ((JSONObject) msg).optInt("code");
            if (code != 1) {//登录操作失败
                failed(handler);
                return;
            }
            JSONObject result = ((JSONObject) msg).optJSONObject("result");
            if (result == null) {
                failed(handler);
                return;
            }
            String loginType = result.optString("loginType");
            // optString never returns null, so a missing loginType becomes "" and matches no
            // branch below. In that case no client is notified and no reply is sent, yet the
            // account name, first-visit counter and analytics are still updated.
            if (loginType == null) {
                failed(handler);
                return;
            }
            JSONObject userInfo = result.optJSONObject("userInfo");

            User user = new User(userInfo.optString("userName"), userInfo.optLong("userId"), userInfo.optString("accessToken"), userInfo.optString("refreshToken"));
            user.setSignInToken(userInfo.optString("signInToken"));
            user.setHasAskedRate(userInfo.optBoolean("hasAskedRate"));
            user.setDefaultGameUserId(userInfo.optInt("defaultGameUserId"));
            // Stamps the device's local time in the pattern "yyyy-MM-dd HH:mm:ss". This same
            // string is later sent as the last-login analytics property.
            user.setLastLoginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            JSONArray gameUserIds = userInfo.optJSONArray("gameUserIds");
            List<String> gameUserIdsTmp = new ArrayList<>();
            // Each id is read with optInt, so [101, 102] becomes ["101", "102"], and a non-numeric
            // entry becomes "0".
            for (int i = 0; gameUserIds != null && i < gameUserIds.length(); i++) {
                gameUserIdsTmp.add(String.valueOf(gameUserIds.optInt(i)));
            }
            user.setGameUserIds(gameUserIdsTmp);
            user.setAvatar(userInfo.optString("avatar"));
            user.setNewUserRegistration(userInfo.optBoolean("isNewUserRegistration"));
            user.setGuest(userInfo.optBoolean("isGuest"));
            user.setAccountScore(userInfo.optInt("accountScore"));
            user.setLanguageType(userInfo.optInt("languageType"));
            // Keeps the raw userInfo JSON so getLoginData can return it unchanged.
            user.setOrgInfo(userInfo.toString());
            String useAccount = result.optString("account");
            // The account name is only overwritten when the result carries a non-empty "account".
            if (!TextUtils.isEmpty(useAccount)) {
                AccountManager.getInstance().saveAccountName(useAccount);
            }
            // "updateUser" is handled like a normal login but leaves the saved login type
            // unchanged; only "normal" and "guest" record a type in this branch.
            if (loginType.equals("normal") || loginType.equals("guest") || loginType.equals("updateUser")) {
                normalLoginSuccess(user, handler);
                if (loginType.equals("normal"))
                    AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_NORMAL);
                if (loginType.equals("guest"))
                    AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GUEST);
            } else if (loginType.equals("facebook")) {
                facebookLoginSuccess(user, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_FACEBOOK);
            } else if (loginType.equals("google")) {
                googleLoginSuccess(user, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GOOGLE);
            } else if (loginType.equals("googlePlay")) {
                googlePlayLoginSuccess(user, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GOOGLEPLAY);
            } else if (loginType.equals("huawei")) {
                huaweiLoginSuccess(user, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_HUAWEI);
            }
            //用來區分是否第一次進入登入頁
            AccountManager.getInstance().saveSecondLoginTime("firstTimeCameIn", 2);
            // optString already turned a missing account into "", so String.valueOf sends ""
            // rather than the text "null".
            CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.USERNAME, String.valueOf(user.getUserName()));
            CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.GAME_ACCOUNT, String.valueOf(useAccount));
            CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperty(PropertyName.LAST_LOGIN_TIME, user.getLastLoginTime());
        } else {
            failed(handler);
        }
    }

    @JavascriptInterface
    public void logout(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native logout ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native logout ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg != null) {
            successed(handler);
            iWebViewActivity.getTalroLixLoginClient().logout();
        } else {
            failed(handler);
        }
    }

    @JavascriptInterface
    public void openDownloadPage(final Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native openDownloadPage ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = ((JSONObject) msg).optString("url");
                    CrzyUtils.go2Web(iWebViewActivity.getContextx(), url);
                }
            });
        }
        successed(handler);
    }


    @JavascriptInterface
    public void packFn(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native packFn");
        iWebViewActivity.showLogMsg("js call native packFn");
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        successed(handler);
    }

    @JavascriptInterface
    public void removeFlag(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native removeFlag ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native removeFlag ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            successed(handler);
            return;
        }
        if (msg instanceof JSONObject) {
            String flag = ((JSONObject) msg).optString("name");
            if (Constant.FLAG_VALUES.containsKey(flag)) {
                Constant.FLAG_VALUES.remove(flag);
                CrzyLog.d(TAG, "remove " + flag);
            }
            successed(handler);
        } else {
            successed(handler);
        }
    }

    @JavascriptInterface
    public void screenshotAndShare(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native screenshotAndShare ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        successed(handler);
    }

    @JavascriptInterface
    public void setIsGuest(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native setIsGuest ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            int isGuest = ((JSONObject) msg).optInt("isGuest");
            if (isGuest == 1) {
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GUEST);
            } else {
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_DEFAULT);
            }
            successed(handler);
        }
    }

    /**
     * 0:繁体
     * 1：简体
     * 2：英文
     */
    @JavascriptInterface
    public void setLanguage(Object msg, CompletionHandler<JSONObject> handler) {
        // The language change runs on the UI thread, but success is replied immediately, before it
        // takes effect. Values outside 0 to 2 change nothing and still reply success. Only the
        // traditional-Chinese branch catches exceptions thrown while switching.
        CrzyLog.d(TAG, "js call native setLanguage ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            int language = ((JSONObject) msg).optInt("language");
            if (language == 0) {
                iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            iWebViewActivity.changeLanguage(LanguageType.CHINESE_TRADITIONAL.getLanguage());
                            AccountManager.getInstance().saveLanguageType(0);
                            Constant.language = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (language == 1) {
                iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iWebViewActivity.changeLanguage(LanguageType.CHINESE.getLanguage());
                        AccountManager.getInstance().saveLanguageType(1);
                        Constant.language = 1;
                    }
                });
            } else if (language == 2) {
                iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iWebViewActivity.changeLanguage(LanguageType.ENGLISH.getLanguage());
                        AccountManager.getInstance().saveLanguageType(2);
                        Constant.language = 2;
                    }
                });
            }
            successed(handler);
        }
    }

    @JavascriptInterface
    public void setLoginData(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native setLoginData ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native setLoginData ,msg = " + msg);
        if (msg instanceof JSONObject) {
            String countryCode = ((JSONObject) msg).optString("countryCode");
            String accountName = ((JSONObject) msg).optString("text");
            String pwd = ((JSONObject) msg).optString("password");
            AccountManager.getInstance().saveAccountName(accountName);
            AccountManager.getInstance().saveCountryCode(countryCode);
            AccountManager.getInstance().savePassW(pwd);
            CrzyLog.d(TAG, AccountManager.getInstance().getAccountName());
            CrzyLog.d(TAG, AccountManager.getInstance().getCountryCode());
        }
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @JavascriptInterface
    public void showBackBtn(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native showBackBtn");
        iWebViewActivity.showLogMsg("js call native showBackBtn");
        if (iWebViewActivity == null || msg == null) {
            failed(handler);
            return;
        }
        iWebViewActivity.showActionBarClose();
        successed(handler);
    }

    @JavascriptInterface
    public void showChargeFailDialog(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native showChargeFailDialog ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native showChargeFailDialog ,msg = " + msg);
        if (iWebViewActivity.getGooglePlayBillingClient() != null) {
            iWebViewActivity.getGooglePlayBillingClient().showAlertDialog();
        }
        successed(handler);
    }

    @JavascriptInterface
    public void showEnvDialog(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native showEnvDialog ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native showEnvDialog ,msg = " + msg);
        successed(handler);
    }

    @JavascriptInterface
    public void showWebview(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native showWebview ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native showWebview ,msg = " + msg);
        if (iWebViewActivity != null) {
            iWebViewActivity.showWebviewx();
        }
    }

    @JavascriptInterface
    public void task4comment(final Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native task4comment ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int missionid = ((JSONObject) msg).optInt("missionId");
                    GetRateAwardFragment getRateAwardFragment=new GetRateAwardFragment();
                    getRateAwardFragment.setiCubeFragment(iWebViewActivity.getICubeFragment());
                    Bundle args=new Bundle();
                    args.putInt(GetRateAwardFragment.ARGUMENT_LKEY,missionid);
                    getRateAwardFragment.setArguments(args);
                    getRateAwardFragment.show(iWebViewActivity.getChildWebFragmentManager(),"v");
                }
            });
        }
        successed(handler);
    }

    @JavascriptInterface
    public void task4share(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native guestLogoutConfirm ,msg = " + msg);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            ShareUtil shareUtil = new ShareUtil(iWebViewActivity.getContextx());
            shareUtil.shareRemoteImage(Constant.SHARE_DEFAULT_PIC_URL);
        }
        successed(handler);
    }

    @JavascriptInterface
    public void userInfoInspect(Object msg, CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native userInfoInspect ,msg = " + msg);
        iWebViewActivity.showLogMsg("js call native userInfoInspect ,msg = " + msg);
        if (iWebViewActivity == null || msg == null) {
            failed(handler);
            iWebViewActivity.close();
            return;
        }
        if (msg instanceof JSONObject) {
            Boolean isPass = ((JSONObject) msg).optBoolean("isPass");
            if (isPass) {
                iWebViewActivity.getTalroLixLoginClient().inspectAccountSuccess();
                successed(handler);
            } else {
                iWebViewActivity.getTalroLixLoginClient().inspectAccountFailed();
                failed(handler);
            }
        }
        iWebViewActivity.close();
    }

    @JavascriptInterface
    public void writeLog(Object msg, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.showLogMsg("js call native writeLog ,msg = " + msg);
    }

    /**
     * Hands the user to the Facebook client and replies {"msg":"success"} on loginSuccess's
     * handler, not on the handler parked by facebookLogin.
     */
    private void facebookLoginSuccess(User u, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getFacebookClient().loginSuccess(u);
        Map<String, Object> params = new HashMap<>();
        params.put("msg", "success");
        successed(handler, params);
    }

    /**
     * Replies with status 0 and no data; it is the general failure path for missing or invalid
     * input.
     */
    private void failed(CompletionHandler<JSONObject> handler) {
        JSONObject retJSON = CrzyUtils.getCallback2H5Data(0, null);
        CrzyLog.d(TAG, "js call back failed parms = " + retJSON);
        iWebViewActivity.showLogMsg("js call back failed parms = " + retJSON);
        handler.complete(retJSON);
    }

    /**
     * Replies with status 2. Only checkFlag and checkFlagNew use it, to signal an unknown flag
     * name, as distinct from failure status 0.
     */
    private void failed2(CompletionHandler<JSONObject> handler) {
        JSONObject retJSON = CrzyUtils.getCallback2H5Data(2, null);
        CrzyLog.d(TAG, "js call back failed parms = " + retJSON);
        iWebViewActivity.showLogMsg("js call back failed parms = " + retJSON);
        handler.complete(retJSON);
    }

    /**
     * Obtains the Google billing client asynchronously. On success it queries the SKUs, and the
     * price result reaches the page through the handler parked by getProductPriceInfo, not through
     * this method. The handler here is only failed when a null client is delivered. dismissDialog
     * clears the host's client and closes its dialog without replying.
     */
    private void googleGetProductPriceInfo(final List<String> skus, final CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getGooglePlayBillingClient(new IWebViewActivity.IGoolgePlayBillingInitListener() {
            @Override
            public void dismissDialog() {
                if (iWebViewActivity != null) {
                    iWebViewActivity.setGooglePlayBillingClient(null);
                    iWebViewActivity.dismissDialog();
                }
            }

            @Override
            public void initSuccess(IGooglePlayBillingClient client) {
                if (client == null) {
                    failed(handler);
                    return;
                }
                client.querySkuList(skus);
            }
        });
    }

    /**
     * Passes the user to the Google sign-in client, then replies {"msg":"success"} to the page.
     */
    private void googleLoginSuccess(User u, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getGoogleSignInClient().loginSuccess(u);
        Map<String, Object> params = new HashMap<>();
        params.put("msg", "success");
        successed(handler, params);
    }

    /**
     * Same as googleLoginSuccess but uses the Play Games sign-in client.
     */
    private void googlePlayLoginSuccess(User u, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getGooglePlayGameSignInClient().loginSuccess(u);
        Map<String, Object> params = new HashMap<>();
        params.put("msg", "success");
        successed(handler, params);
    }

    /**
     * The handler argument is unused, and null is passed on, so Huawei price results can only come
     * back through the parked handler and callback.
     */
    private void huaweiGetProductPriceInfo(List<String> skus, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getHuaWeiIapClient().queryProducts(skus, null);
    }

    /**
     * Passes the user to the Huawei sign-in client and replies {"msg":"success"}.
     */
    private void huaweiLoginSuccess(User u, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getHuaweiSignInClient().loginSuccess(u);
        Map<String, Object> params = new HashMap<>();
        params.put("msg", "success");
        successed(handler, params);
    }

    /**
     * Handles the "normal", "guest" and "updateUser" login types by passing the user to the SDK's
     * own login client, then replying success.
     */
    private void normalLoginSuccess(User u, CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getTalroLixLoginClient().loginSuccess(u);
        Map<String, Object> params = new HashMap<>();
        params.put("msg", "success");
        successed(handler, params);
    }


    /**
     * Replies success with status 1 and no parameters.
     */
    private void successed(CompletionHandler<JSONObject> handler) {
        successed(handler, null);
    }

    /**
     * Wraps params, which may be null, with status 1 using the same helper as the failure paths,
     * logs the result and completes the handler.
     */
    private void successed(CompletionHandler<JSONObject> handler, Map<String, Object> params) {
        JSONObject retJSON = CrzyUtils.getCallback2H5Data(1, params);
        CrzyLog.d(TAG, "js call back success parms = " + retJSON);
        iWebViewActivity.showLogMsg("js call back success parms = " + retJSON);
        handler.complete(retJSON);
    }

    /**
     * Exposes this instance to billing code, whose results then flow through googleBiilingCallback
     * into callback.
     */
    public IGoogleBilllingJsApi getIGoogleBillingJsApi() {
        return this;
    }
}
