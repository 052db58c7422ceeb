/*
 * Holds process-wide SDK settings as static fields. The mutable ones (environment, SDK mode, game
 * and channel ids, version, language, last login time) start at the defaults below and are read
 * and overwritten at runtime. The final ones are fixed codes: intent extra names, handler message
 * codes, JS call tokens, request codes and login types. TalroLixApplication.onCreate sets SDK_MODE
 * and ENV_TYPE from build config first, and only then picks the server host from ENV_TYPE.
 */
package com.talrolix.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constant {
    /**
     * Starts at 1 (RELEASE_ENV). TalroLixApplication.setHost maps 1 to HOST_RELEASE and 2 to
     * HOST_DEVELOP. Every other value, including DEBUG_ENV (0), gets HOST_DEBUG.
     */
    public static int ENV_TYPE = 1;
    public static final int DEBUG_ENV = 0;
    public static final int RELEASE_ENV = 1;
    public static final int DEVELOP_ENV = 2;
    public static final String HOST_DEBUG = "https://uat.game-portal.example";//测试域名
    public static final String HOST_RELEASE = "https://www.game-portal.example";//正式域名
    public static final String HOST_DEVELOP = "https://dev.game-portal.example";//开发域名
    /**
     * Starts at SDK_MODE_RELEASE. TalroLixApplication.onCreate changes it to SDK_MODE_DEBUG only
     * when the build config DEBUG flag is present and true. Nothing in onCreate sets it back.
     */
    public static int SDK_MODE = 1;
    /**
     * 是否调试模式
     */
    public static final int SDK_MODE_DEBUG = 2;
    /**
     * 是否正式模式
     */
    public static final int SDK_MODE_RELEASE = 1;
    /**
     * 显示日志
     */
    public static final int IS_LOG = 1;
    public static final String FLAG_EXTRA_KEY = "flag_extra_key";
    public static final String URL_EXTRA_KEY = "url_extra_key";
    public static final String FLAG_EXTRA_VALUE_IS_SDK = "isSdk";
    public static final String FLAG_EXTRA_VALUE_GAME_ID = "gameId";
    public static final String FLAG_EXTRA_VALUE_FIRST_TIME_CAME_IN = "firstTimeCameIn";
    public static final String FLAG_EXTRA_VALUE_F_SDK = "accountSetting";
    /**
     * A single shared, mutable map that starts empty. It is created with the raw HashMap
     * constructor and assigned to a String-to-String reference.
     */
    public static final Map<String, String> FLAG_VALUES = new HashMap();
    /**
     * Fourteen handler message codes, 0 through 13. Each value is distinct, so a handler can
     * switch on Message.what without clashes.
     */
    public static final int HANDLER_MSG_WHAT_LOADING = 0;
    public static final int HANDLER_MSG_WHAT_DISS_LOADING = 1;
    public static final int HANDLER_MSG_WHAT_INIT = 2;
    public static final int HANDLER_MSG_WHAT_ADD_FLOAT_VIEW = 3;
    public static final int HANDLER_MSG_WHAT_LOGIN_SUCCESS = 4;
    public static final int HANDLER_MSG_WHAT_LOGIN_FAIL = 5;
    public static final int HANDLER_MSG_WHAT_REINIT = 6;
    public static final int HANDLER_MSG_WHAT_LOGOUT = 7;
    public static final int HANDLER_MSG_WHAT_PAY_SUCCESSED = 8;
    public static final int HANDLER_MSG_WHAT_PAY_FAILED = 9;
    public static final int HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED = 10;
    public static final int HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED = 11;
    public static final int HANDLER_MSG_WHAT_CHECK_GUEST = 12;
    public static final int HANDLER_MSG_WHAT_GET_CUBE_MSG = 13;

    /**
     * Ten distinct string tokens, compared by value. Changing a string breaks any code that
     * matches against the old text.
     */
    public static final String JS_CALL_FB_LOGIN_SUCCESS = "js_call_facebook_login_success";
    public static final String JS_CALL_NORMAL_LOGIN_SUCCESS = "js_call_normal_login_success";
    public static final String JS_CALL_GOOGLE_LOGIN_SUCCESS = "js_call_google_login_success";
    public static final String JS_CALL_PAY_GOOGLEBILLING = "js_call_pay_googlebilling";
    public static final String JS_CALL_PAY_HUAWEIIAP = "js_call_pay_huaweiiap";
    public static final String JS_CALL_INSPECT_ACCOUNT_SUCCESS = "js_call_inspect_account_success";
    public static final String JS_CALL_GET_PRODUCT_PRICE_INFO = "js_call_get_product_price_info";
    public static final String JS_CALL_LOGIN_FACEBOOK = "js_call_login_facebook";
    public static final String JS_CALL_LOGIN_GOOGLE = "js_call_login_google";
    public static final String JS_CALL_LOGIN_HUAWEI = "js_call_login_huawei";
    /**
     * Mutable defaults for the game and payment ids. They are plain statics, so any class can
     * overwrite them at runtime.
     */
    public static int gameChannelId = 1;
    public static int gameId = 25;
    public static int payGameChannelId = 1;
    public static int payGameId = 18;
    public static String HW_CLIENT_ID = "YOUR_HW_CLIENT_ID";
    public static String serverClientId = "";

    /**
     * The version name and code are mutable statics here, not read from the package manifest.
     */
    public static String VERSION_NAME = "2.1.7-SNAPSHOT";
    public static int VERSION_CODE = 15;
    public static String SHARE_DEFAULT_PIC_URL = "https://www.game-portal.example/staticFile/game/preview00ace17969864259bc293a4eaf63d747.png";
    public static final String SELF_UPGRADE_ACTION = "crzy.intent.action.CRZY_PACKAGE_REPLACED";
    public static final String BROAD_CLASS_NAME = "com.talrolix.sdk.crazycude.mission.InstallUninstallBroadcastReceiver";
    /**
     * Millisecond durations. Each is computed in int arithmetic, then widened to long. The
     * largest, ONE_DAY, is 24 × 60 × 60 × 1000 = 86,400,000, which still fits in an int.
     */
    public static long ONE_SEC = 1 * 1 * 1000;
    public static long ONE_MIN = 1 * 60 * 1000;
    public static long ONE_HOUR = 1 * 60 * 60 * 1000;
    public static long ONE_DAY = 1 * 24 * 60 * 60 * 1000;
    public static int safeInsect = 0;
    public static String APP_NAME = "";
    /**
     * The two request codes, 1002 and 1003, are distinct, so activity results for each can be told
     * apart.
     */
    public static final int REQUEST_SIGN_IN_LOGIN = 1002;
    //请求码
    public static final int REQUEST_SIGN_IN_LOGIN_CODE = 1003;
    //登录sdk是否弹框快捷方式
    public static final int SHORT_CUT_EDGE = 1;
    public static final int SHORT_CUT_EDGE_NOT = 0;
    /**
     * Starts at SHORT_CUT_EDGE_NOT (0). Code that assigns it should use SHORT_CUT_EDGE or
     * SHORT_CUT_EDGE_NOT.
     */
    public static int IS_SHORT_CUT_EDGE = SHORT_CUT_EDGE_NOT;
    /**
     * Created when the class loads. It has one worker thread, so submitted tasks run one at a time
     * in submission order.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    //几种登录类型
    public static final int LOGIN_TYPE_DEFAULT = 0;
    /**
     * Together with LOGIN_TYPE_DEFAULT these are seven distinct codes, 0 through 6.
     */
    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;
    public static final int LOGIN_TYPE_GUEST = 4;
    public static final int LOGIN_TYPE_GOOGLEPLAY = 5;
    public static final int LOGIN_TYPE_HUAWEI = 6;

    public static final String ID_TOKEN_ISSUE = "https://accounts.huawei.com";

    public static final String CERT_URL = "https://oauth-login.cloud.huawei.com/oauth2/v3/certs";

    public static int language = 0;


    /**
     * Null until assigned. Readers must handle the unset case.
     */
    public static String CHANNEL_CURRENCY_CODE = null;

    /**
     * Zero until code records a login time.
     */
    public static long last_login_time = 0;
}
