/*
 * Static helpers for an Android SDK: signed request headers, device and app identifiers, package
 * and version lookups, Play Store and settings launches, pixel and screen metrics, WebView cookie
 * clearing, and replies to a JS bridge. createHeader gets its Signature from createSignature and
 * its device-uuid from AccountManager. reportFrontEndLog builds a JSON log, passes that same
 * string to createHeader, and sends it on Constant's shared single-thread executor. getMacAddress
 * falls back to createDeviceID, and isNewInstall compares getFirstInstallTime with
 * getLastUpdateTime. The preference helpers and isNewInstall read TalroLixApplication's app
 * context, so that context must be set before they are called.
 */
package com.talrolix.sdk.uitl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class CrzyUtils {

	public static int getImageID(String imageName)
	{
		int ret = -1;
		try
		{
			// Looks up the static field named imageName on the generated R.drawable class and
			// parses its int value, so the name must match the resource name exactly. A missing
			// name throws NoSuchFieldException, which is caught, and the method returns -1.
			ret = Integer.parseInt(R.drawable.class.getDeclaredField(imageName).get(null).toString());
		}
		catch(Exception ex)
		{
			ret = -1;
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * createHeader:(创建Header). <br/> 
	 *  
	 * @param body 请求参数内容
	 */
	public static Map<String, String> createHeader(String token,String body) {
		// The same timestamp goes into both the Timestamp header and the signature, so a server
		// can rebuild the signed string from these headers.
		long timestamp = System.currentTimeMillis();
		Map<String, String> header = new HashMap<>();

		header.put("Authorization", "Bearer " + token);
		header.put("Timestamp", String.valueOf(timestamp));
		header.put("Signature", createSignature(body, timestamp));
		// Sends an empty string rather than omitting the header when AccountManager has no UUID.
		header.put("device-uuid",TextUtils.isEmpty(AccountManager.getInstance().getUUid())?"":AccountManager.getInstance().getUUid());
		return header;
	}

	/**
	 * Same device-uuid header as createHeader, without Authorization, Timestamp or Signature.
	 */
	public static Map<String, String> createHeaderUUid() {
		Map<String, String> header = new HashMap<>();
		header.put("device-uuid",TextUtils.isEmpty(AccountManager.getInstance().getUUid())?"":AccountManager.getInstance().getUUid());
		return header;
	}

	// 键名排序后把Timestamp放在最前，拼成key=value&...，加盐后取MD5
	public static String createSignature(String body, long timestamp) {
		// A null or empty body is signed as an empty object, so the signed string is just
		// "Timestamp=<ms>".
		String jsonString = "{}";
		if (body != null && !body.equals("")) {
			jsonString = body;
		}

		try {
			// The body must be a JSON object. A JSON array or invalid text throws JSONException,
			// and the method returns null, so createHeader then stores a null Signature.
			JSONObject jsonObject = new JSONObject(jsonString);

			ArrayList<String> list = new ArrayList<>();
			Iterator iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String json_key = (String) iterator.next();
				list.add(json_key);
			}
			Collections.sort(list);
			// If the body already has a Timestamp key, its value is replaced here and the key is
			// then listed twice: once at the front and once in its sorted place.
			jsonObject.put("Timestamp", timestamp);

			// Example: body {"b":2,"a":"x"} and timestamp 1000 give the list [Timestamp, a, b] and
			// the string "Timestamp=1000&a=x&b=2". Nested objects or arrays are appended as their
			// JSON text.
			list.add(0, "Timestamp");
			StringBuilder result = new StringBuilder();
			for (String key : list) {
				result.append(key);
				result.append("=");
				result.append(jsonObject.get(key));
				result.append("&");
			}

			// Drops the trailing "&". The list always holds Timestamp, so the builder is never
			// empty here.
			String data = result.substring(0, result.length() - 1);
			// Appends a fixed salt string to the joined text before MD5Util hashes it.
			return MD5Util.MD5Encode(data + "YOUR_SIGNATURE_SALT");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static long getFirstInstallTime(Context context){
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 when the package lookup fails. isNewInstall compares this value with
		// getLastUpdateTime.
		return 0;
	}

	public static long getLastUpdateTime(Context context){
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static synchronized Drawable getDrawable(Context context) {
		PackageManager pm = null;
		ApplicationInfo appinfo = null;
		try {
			pm = context.getApplicationContext().getPackageManager();
			appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Loads the icon from the application context's PackageManager, using the ApplicationInfo
		// of the caller's own package.
		return pm.getApplicationIcon(appinfo);
	}

	// 用wlan0的MAC和序列号生成设备UUID，取不到MAC时随机生成
	public static String getMacAddress() {
		String macAddress;
		try {
			// Scans every interface and logs each hardware address, but keeps only the one on the
			// interface named wlan0.
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			macAddress = null;
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				byte[] addr = networkInterface.getHardwareAddress();
				if (addr != null && addr.length != 0) {
					StringBuilder buf = new StringBuilder();
					for (byte b : addr) {
						// Formats each byte as two uppercase hex digits followed by a colon. The
						// last colon is removed just below, giving the AA:BB:CC:DD:EE:FF form.
						buf.append(String.format("%02X:", b));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					String mac = buf.toString();
					CrzyLog.d("mac", "interfaceName=" + networkInterface.getName() + ", mac=" + mac);
					if (networkInterface.getName().equals("wlan0")) {
						macAddress = mac;
					}
				}
			}
		} catch (SocketException e) {
			// If the interfaces cannot be listed, a fixed constant address is used, so all such
			// devices share the MAC half of the UUID.
			macAddress = "02:00:00:00:00:00";
		}
		if (TextUtils.isEmpty(macAddress)) {
			// With no wlan0 address, the result is a random UUID, which changes on every call.
			return createDeviceID();
		}
		String serial = Build.SERIAL;
		// Builds the UUID from the hash of the MAC text and the hash of Build.SERIAL, so the same
		// device gives the same value across calls.
		return new UUID(macAddress.hashCode(), serial.hashCode() << 32).toString();
	}

	public static String getCurrentTime() {
		// A new formatter is made on each call, since SimpleDateFormat is not thread-safe. It
		// formats in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		java.util.Date date=new java.util.Date(System.currentTimeMillis());
		return df.format(date);
	}

	public static String getDeviceID() {		
		SharedPreferences preference =  PreferenceManager.getDefaultSharedPreferences(TalroLixApplication.getAppContext());
		// Returns an empty string until setDeviceID has stored a value.
		return preference.getString("crzy_ace_device_id", "");
	}

	public static void setDeviceID(String device_id) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(TalroLixApplication.getAppContext());
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("crzy_ace_device_id", device_id);
		// commit writes synchronously, so a getDeviceID right after this call sees the new value.
		edit.commit();
	}

	public static String createDeviceID(){
		return UUID.randomUUID().toString();
	}

	public static synchronized Bitmap getBitmap(Context context) {
		// The app icon must be a BitmapDrawable; any other drawable type makes this cast throw
		// ClassCastException.
		return ((BitmapDrawable) CrzyUtils.getDrawable(context)).getBitmap();
	}

	public static String getPublicKey(Context context) {
		Properties properties = new Properties();
		try {
			// Reads sdk.properties from the APK assets. A missing file returns an empty string.
			InputStream in = context.getAssets().open("sdk.properties");
			properties.load(in);
			in.close();

		} catch (IOException e) {
			return "";
		}
		// Returns null when the file exists but lacks this key.
		return properties.getProperty("BASE_64_ENCODED_PUBLIC_KEY");
	}

	public static Object getBuildConfigValue(Context context, String fieldName) {
		try {
			// The BuildConfig class is looked up in the package of the context's runtime class,
			// not the application package name. For example, an Activity in com.x.ui is looked up
			// as com.x.ui.BuildConfig. Returns null if the class or field is missing.
			return Class.forName(context.getClass().getPackage().getName() + ".BuildConfig").getField(fieldName).get(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 将Dp转成px
	 */
	public static int dp2px(Context context, float dipValue) {
		// Scales by densityDpi/160. For example, densityDpi 480 gives a scale of 3.0, and 10 dp
		// becomes (int)(30 + 0.5) = 30 px.
		final float scale = context.getResources().getDisplayMetrics().densityDpi/160f;
		return (int) (dipValue * scale + 0.5f);
	}

	public static boolean IsAirModeOn(Context context) {
		// Reads the system setting and treats a missing value as 0, meaning off.
		int v = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return v == 1;
	}
	
	public static void go2Web(Context context,String url) {
		// Does nothing for a null context or an empty URL. FLAG_ACTIVITY_NEW_TASK lets a
		// non-Activity context start the viewer.
		if (context!=null && !TextUtils.isEmpty(url)) {
			Uri u = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, u);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	public static Intent newFacebookIntent(Context context, String url) {
		try
		{
			Uri uri = Uri.parse(url);
	        // Returns a plain VIEW intent with no target package or flags, and null if parsing
	        // throws.
	        return new Intent(Intent.ACTION_VIEW, uri);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the platform has no such dimen, and getDimensionPixelSize
		// then throws Resources.NotFoundException.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	private void jumpToAppMarket(final Context context, final String pkg, final String marketPkg) {
		try {
			if (TextUtils.isEmpty(pkg)) {
				return;
			}
			// An empty marketPkg leaves the choice of store app to the system. Otherwise only that
			// package may handle the market link.
			Uri uri = Uri.parse("market://details?id=" + pkg);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg)) {
				goToMarket.setPackage(marketPkg);
			}
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void launchAppDetail(final Context context, final String pkg) {
		try {
			if (TextUtils.isEmpty(pkg)) {
				return;
			}
			Uri uri = Uri.parse("market://details?id=" + pkg);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// Pins the intent to the Play Store app. If it is not installed, startActivity throws,
			// and the catch below shows a toast instead.
			goToMarket.setPackage("com.android.vending");
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.tips_page_switch_failed), Toast.LENGTH_SHORT).show();
		}
	}

	public static void launchGooglePlaySearchByAppName(final Context context, final String appName) {
		try {
			if (TextUtils.isEmpty(appName)) {
				return;
			}
			// appName is put into the query as-is, with no URI encoding.
			Uri uri = Uri.parse("market://search?q=" + appName);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.setPackage("com.android.vending");
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
		} catch (Exception e) {
			Toast.makeText(context, context.getResources().getString(R.string.tips_page_switch_failed), Toast.LENGTH_SHORT).show();
		}
	}

	public static void launchGooglePlaySearchByAuthorName(final Context context, final String authorName) {
		try {
			if (TextUtils.isEmpty(authorName)) {
				return;
			}
			Uri uri = Uri.parse("market://search?q=" + authorName);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.setPackage("com.android.vending");
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
		} catch (Exception e) {
			Toast.makeText(context, context.getResources().getString(R.string.tips_page_switch_failed), Toast.LENGTH_SHORT).show();
		}
	}

	// 打开系统设置中该应用的详情页
	public static void launchLocalAppDetail(Context context, String pkg) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int currentVersion = Build.VERSION.SDK_INT;
		// GINGERBREAD and later open the platform's application-details settings screen for pkg.
		// Older releases use the legacy InstalledAppDetails component with the package passed as
		// an extra.
		if (currentVersion >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", pkg, "null"));
		} else if (currentVersion <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", pkg);
		}
		context.startActivity(intent);
	}
	
	public static int dip2px(Context context, float dpValue) {
		// Uses the density factor rather than densityDpi/160 as dp2px does. For example, density
		// 2.0 turns 10 dp into (int)(20 + 0.5) = 20 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(final Context context) {
		// Stays -1 if reading the display metrics throws.
		int screenWidth = -1;
		try {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			screenWidth = dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenWidth;
	}
	public static int getScreenHeight(final Context context) {
		int screenHeight = -1;
		try {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			screenHeight = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenHeight;
	}
	public static void saveBitmap(final Context context, Bitmap b,String file){
		String path;
		// Xiaomi devices save into DCIM/Camera, and other brands save into DCIM.
		if(Build.BRAND.equals("Xiaomi")){ // 小米手机
			path = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/";
		}else{
			path = Environment.getExternalStorageDirectory().getPath()+"/DCIM/";
		}
		FileOutputStream fos = null;
		try {

			File img = new File(path+file);
			img.createNewFile();
			fos = new FileOutputStream(img);
			// Writes a JPEG at quality 90.
			if(b.compress(Bitmap.CompressFormat.JPEG, 90, fos)){
				fos.flush();
				fos.close();
			}
			// Asks the media scanner to index the new file so it shows up in the gallery.
			Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(img);
			intent.setData(uri);
			context.sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) { // 处理图片文件存储时的IOException 
			e.printStackTrace();
		}
	}

	public static String getGoogleAdId(Activity context) {
		try {
			// This call blocks, and the library rejects calls from the main thread, so it must run
			// on a worker thread. Returns null if Play Services is missing or the lookup fails.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return adInfo.getId();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap getImageFromDisk(String localPath) {
		Bitmap bitmap = null;
		File path = new File(localPath);
		if (path.exists()) {
			// Returns null when the file does not exist or cannot be decoded.
			bitmap = BitmapFactory.decodeFile(path.getAbsolutePath(), null);
		}
		return bitmap;
	}

	public static void callback2H5(int err , Map<String , Object> params , CompletionHandler<String> handler) {
		if (handler != null) {
			JSONObject json = getCallback2H5Data(err, params);
			// The reply is null only when building the JSON failed; the handler is then never
			// completed.
			if (json == null) {
				return;
			}
			handler.complete(json.toString());
		}
	}

	public static JSONObject getCallback2H5Data(int err, Map<String, Object> params) {
		try {
			JSONObject json = new JSONObject();
			// The JS side receives {"code": err, "result": {...params}}.
			json.put("code", err);
			json.put("result", map2JsonObject(params));
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONObject map2JsonObject(Map<String, Object> params) {
		JSONObject json = new JSONObject();
		if (params != null) {
			for (String key : params.keySet()) {
				try {
					// A key whose value JSONObject rejects is skipped, and the other keys are
					// still copied. A null map gives an empty object.
					json.put(key, params.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	public static void clearCookie(Context ctx)
	{
		// 同步cookie失效
		CookieSyncManager.createInstance(ctx
				.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// On Lollipop and later, the removals run asynchronously with no callback, and flush
		// persists the result. Older releases use the CookieSyncManager path created above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(null);
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
		} else {
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	public static void syncCookie(Context ctx,String url){
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		// Enables cookie acceptance, then clears every cookie. The two log lines show the cookies
		// for url before and after the clear.
		cookieManager.setAcceptCookie(true);
		CrzyLog.d("WebViewActivity", "cookies 1  = " + cookieManager.getCookie(url));
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(null);
		} else {
			cookieManager.removeAllCookie();
		}

		CrzyLog.d("WebViewActivity", "cookies 2 = " + cookieManager.getCookie(url));

		if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}
	}

	public static String getVersion(Context context){
		PackageManager pm = context.getPackageManager();
		String versionName = null;
		String pkName = context.getPackageName();
		try {
			PackageInfo info = pm.getPackageInfo(pkName, 0);
			// The loaded label is discarded; only versionName is returned, or null if the package
			// lookup fails.
			info.applicationInfo.loadLabel(pm).toString();
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return versionName;
	}

	public static boolean checkAppInstalled(Context ctx, String packageName)  {
		if((packageName == null) || packageName.isEmpty())
			return false;
		PackageManager packageManager = ctx.getPackageManager();
		// 获取系统中安装的所有软件信息
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		if ((installedPackages != null) && !installedPackages.isEmpty()) {
			for(int i=0;i<installedPackages.size();i++) {
				if (packageName.equals(installedPackages.get(i).packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	// Shows a short toast from any thread: it is posted to the main thread.
	public static void showToastOnMain(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static int getVersionCode(Context context){
		PackageManager pm = context.getPackageManager();
		int versionCode = 0;
		String pkName = context.getPackageName();
		try {
			PackageInfo info = pm.getPackageInfo(pkName, 0);
			// The loaded label is discarded. The result is versionCode, or 0 if the package lookup
			// fails.
			info.applicationInfo.loadLabel(pm).toString();
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		return versionCode;
	}

	public static boolean isInTarget(float eventX, float eventY,View view){
		int height=view.getHeight();
		int width=view.getWidth();
		// Uses view.getX and getY, which include translation, so the event coordinates must be in
		// the parent's space. The edges are inclusive: with x = 10 and width 100, eventX from 10
		// to 110 counts as inside. The Y bounds are truncated to int first.
		if(eventX<view.getX()||eventX>view.getX()+width||eventY<(int)view.getY()||eventY>(int)(view.getY()+height)){
			return false;
		}
		return true;

	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// False when there is no active network, or when the active network is not connected.
		return ni != null && ni.isConnected();
	}

	public  static void reportFrontEndLog(final JSONObject msg){

		// The single-thread executor sends logs one at a time, in the order they were submitted,
		// off the caller's thread.
		Constant.singleThreadExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try{
					JSONObject json = new JSONObject();
					// Payload shape: {AppDeviceType:1, AppName, LogList:[{LogTime: millis as a
					// string, LogContent: msg text}]}.
					json.put("AppDeviceType", 1);
					json.put("AppName", Constant.APP_NAME);
					JSONArray jsonArr = new JSONArray();
					JSONObject log = new JSONObject();
					log.put("LogTime", String.valueOf(System.currentTimeMillis()));
					log.put("LogContent", msg.toString());
					jsonArr.put(log);
					json.put("LogList", jsonArr);
					RequestBody body = RequestBody.create(
							MediaType.parse("application/json; charset=utf-8"),
							json.toString());

					// The same JSON string is both the request body and the signed text, so the
					// Signature matches the body. execute runs the call synchronously on the
					// executor thread.
					TalroLixApplication.getApplication().getMissionService().reportFrontEndLog(body, CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), json.toString())).execute();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static boolean isDebug(){
		return Constant.SDK_MODE==Constant.SDK_MODE_DEBUG;
	}

	public static boolean isNewInstall(){
		long firstInstallTime = getFirstInstallTime(TalroLixApplication.getAppContext());
		long lastUpdateTime = getLastUpdateTime(TalroLixApplication.getAppContext());
		// True when the app has not been updated since install. It is also true when both lookups
		// fail, since each then returns 0.
		return (firstInstallTime==lastUpdateTime);
	}
}
