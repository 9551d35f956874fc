/*
 * Static helpers for the app: device and package queries, an MD5 checksum, a dotted-version
 * comparison, and typed getters and setters over SharedPreferenceUtil keys such as id, login_type,
 * is_auth and the search history. Most of the other methods build a string map of form fields and
 * start one HttpPostCommAsyncTask against a fixed or StaticValue-built endpoint, setting the
 * caller's listener before execute(). The login variants all go through getLogin, which appends
 * device identity fields. getIsLogin(Context) reads the stored id that clearUserInfo removes, and
 * clearUserInfo also signs out of the Facebook, Naver, Kakao and Google SDKs. Shared state lives
 * only in preference keys, never in fields.
 */
package com.jalrorio.n301.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonObject;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Info.UserInfo;
import com.jalrorio.n301.R;
import com.jalrorio.n301.Static.StaticValue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Has no fields and only static methods, so every call reads fresh values from the Context, the
 * preference store or the package manager.
 */
public class PanUtil {

    /*
     * =============================
     * =====     기   타       =====
     * =============================
     */

    protected static String getLauncherClassName(Context context) {
        // Queries activities of this package that answer MAIN with the LAUNCHER category; setBadge
        // sends the first match's class name as badge_count_class_name.
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(localIntent, 0);
        // A null or empty result gives an empty string rather than null, so the badge broadcast
        // still carries a non-null class name.
        if ((resolveInfos == null) || (resolveInfos.size() <= 0)) {
            return "";
        }
        return resolveInfos.get(0).activityInfo.name;
    }

    public static void setBadge(int count, Context context) {
        // Only a non-negative count is broadcast, but the "badge" preference is written for any
        // count, so a negative value is stored without reaching the launcher.
        if (count >= 0) {
            // The broadcast carries the count, this app's package name and its launcher class
            // name, which is empty when no launcher activity was found.
            Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            localIntent.putExtra("badge_count", count);
            localIntent.putExtra("badge_count_package_name", context.getPackageName());
            localIntent.putExtra("badge_count_class_name", getLauncherClassName(context));
            context.sendBroadcast(localIntent);
        }

        SharedPreferenceUtil.putInt(context, "badge", count);
    }

    public static boolean checkNetworkState(Context context) {

        // 통신수단을 뭐 쓰는지 알려면
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null for a network type the device does not support, so each
        // result is null-checked before isConnected().
        NetworkInfo dialNetwork = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 모바일망을 통한
        // 네트워크 접속 시도

        NetworkInfo wifiNetwork = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi망을 통한 네트워크
        // 접속 시도

        NetworkInfo wimaxNetwork = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIMAX); // WiMAX망을
        // 통한 네트워크 접속
        // 시도
        boolean is4GEnable = wimaxNetwork != null && wimaxNetwork.isConnected();

        // True as soon as any one of mobile, Wi-Fi or WiMAX reports connected; other transport
        // types are not queried and give false on their own.
        return ((dialNetwork != null && dialNetwork.isConnected())
                || (wifiNetwork != null && wifiNetwork.isConnected()) || is4GEnable);
    }

    public static boolean getIsHaveApp(Context context, String packageName) {
        boolean isExist = false;

        PackageManager pkManager = context.getPackageManager();
        // Lists launcher activities of all installed packages, so an installed app that has no
        // launcher activity counts as absent.
        Intent appSearchIntent = new Intent(Intent.ACTION_MAIN, null);
        appSearchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkAppsInfoList = pkManager.queryIntentActivities(appSearchIntent, 0);
        for (ResolveInfo appInfo : pkAppsInfoList) {
            String pakageName = appInfo.activityInfo.packageName;

            // equals is called on packageName, so it must be non-null once any activity is listed;
            // the loop stops at the first match.
            if (packageName.equals(pakageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public static String getPackageName(Context context) {
        try {
            // Looks up this app's own package, so on success the result equals
            // context.getPackageName(); null comes back only when NameNotFoundException is thrown.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCheckSum(String data) {
        String salt = "CHECKSUM_SALT";
        // The salt is appended after data, not before it; swapping the order changes every
        // checksum.
        String checkSum = data + salt;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(checkSum.getBytes(), 0, checkSum.length());
            // Signum 1 makes BigInteger read the 16 digest bytes as a positive number, and
            // toString(16) drops any leading zeros.
            checkSum = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            checkSum = null;
        }
        // Puts back the dropped zeros: a digest whose first byte is 0x0F prints as 31 digits
        // starting with f, and one 0 is prepended to make 32.
        while (checkSum.length() < 32) {
            checkSum = "0" + checkSum;
        }
        return checkSum;

    }

    public static String getVersionName(Context context) {
        // "2.0.0" is returned only when this app's own package lookup fails; otherwise the
        // manifest versionName replaces it.
        String versionName = "2.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Compares dotted versions part by part as numbers, so "2.10.0" is newer than "2.9.0". A part
     * that is not a number makes parseInt throw.
     */
    public static boolean isNewerVersion(String version, String installedVersion) {
        String[] parts = version.split("\\.");
        String[] installedParts = installedVersion.split("\\.");
        // Runs over the longer part list and treats a missing part as 0: "2.1" against "2.1.0"
        // finds every part equal and returns false, while "2.1.1" against "2.1" compares 1 with 0
        // at index 2 and returns true.
        for (int i = 0; i < Math.max(parts.length, installedParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            // The first differing part decides and later parts are never read, so "3.0" against
            // "2.99.99" returns true at index 0.
            if (part != installedPart) {
                return part > installedPart;
            }
        }
        return false;
    }

    public static String getVersionCode(Context context) {
        // The integer versionCode is returned as a decimal string, and "10" only when the lookup
        // fails.
        String versionCode = "10";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }


    public static int getLoginType(Context context) {
        // Reads 0 when nothing has been stored, which is also the state after clearUserInfo
        // removes the key.
        return SharedPreferenceUtil.getInt(context, "login_type", 0);
    }

    public static void setLoginType(Context context, int loginType) {
        SharedPreferenceUtil.putInt(context, "login_type", loginType);
    }

    public static String getId(Context context) {
        // Defaults to an empty string, which getIsLogin(Context) treats as logged out.
        return SharedPreferenceUtil.getString(context, "id", "");
    }

    public static void setId(Context context, String id) {
        SharedPreferenceUtil.putString(context, "id", id);
    }

    public static String getPassword(Context context) {
        // Stored and read exactly as given under "password"; clearUserInfo removes the key.
        return SharedPreferenceUtil.getString(context, "password", "");
    }

    public static void setPassword(Context context, String password) {
        SharedPreferenceUtil.putString(context, "password", password);
    }


    public static String getGuid(Context context) {
        // Unlike id and password, the default here is null, and clearUserInfo does not remove
        // "ajax_guid", so a stored guid survives logout.
        return SharedPreferenceUtil.getString(context, "ajax_guid", null);
    }

    public static void setGuid(Context context, String guid) {
        SharedPreferenceUtil.putString(context, "ajax_guid", guid);
    }

    public static boolean getIsAuth(Context context) {
        // Reads false until set and again after clearUserInfo removes "is_auth".
        return SharedPreferenceUtil.getBoolean(context, "is_auth", false);
    }

    public static void setIsAuth(Context context, boolean isAuth) {
        SharedPreferenceUtil.putBoolean(context, "is_auth", isAuth);
    }

    /*
     * =================================
     * =====        로그인         =====
     * =================================
     */

    public static void getLogin(Context context, String url, Map<String, String> dataMap, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        // Device fields are added only when both the push token and the device id are non-null;
        // otherwise the request still goes out with just the caller's fields.
        String devicetoken = PanFirebaseGetToken.getToken();
        String deviceid = PanUtil.getDeviceId(context);

        if (devicetoken != null&& deviceid != null) {

            // Writes into the caller's map, so the map passed in is changed and any existing keys
            // with these names are overwritten; the login helpers below each pass a fresh map.
            dataMap.put("devicetoken", devicetoken);
            dataMap.put("deviceid", deviceid);
            dataMap.put("ostype", "2");
            dataMap.put("mtype", "2");
            dataMap.put("appvr", PanUtil.getVersionName(context));
        }


        // The listener is registered before execute(), so it is already in place when the task
        // starts.
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, url, dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();

    }

    public static void getLogout(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        // Builds a fresh map with the same device fields as getLogin except appvr; with no push
        // token or device id, the logout posts an empty form.
        Map<String, String> dataMap = new HashMap<>();

        String devicetoken = PanFirebaseGetToken.getToken();
        String deviceid = PanUtil.getDeviceId(context);

        if (devicetoken != null&& deviceid != null) {

            dataMap.put("devicetoken", devicetoken);
            dataMap.put("deviceid", deviceid);
            dataMap.put("ostype", "2");
            dataMap.put("mtype", "2");

        }
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/mobile/user/logout", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    /**
     * Local session keys are removed before any SDK call, so they are gone even if a later call
     * throws; search history, the ads flags, the badge and ajax_guid stay.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferenceUtil.removeKey(context, "cookie");
        SharedPreferenceUtil.removeKey(context, "id");
        SharedPreferenceUtil.removeKey(context, "password");
        SharedPreferenceUtil.removeKey(context, "login_type");
        SharedPreferenceUtil.removeKey(context, "is_auth");

        LoginManager.getInstance().logOut();

        // The Naver client is initialised with its client id, secret and app name from resources
        // before logout is called on it.
        OAuthLogin.getInstance().init(context, context.getString(R.string.naver_client_id), context.getString(R.string.naver_client_secret), context.getString(R.string.app_name));
        OAuthLogin.getInstance().logout(context);

        // Kakao's logout runs asynchronously and its callback only logs the outcome; returning
        // null satisfies the Kotlin function type the SDK takes.
        UserApiClient.getInstance().logout(throwable -> {
            if (throwable != null) {
                Log.d("######", "kakaoLogout error", throwable);
            } else {
                Log.d("######", "kakaoLogout success");
            }
            return null;
        });

        // GoogleSignIn.getClient needs an options object, so one is built with the server client
        // id for both the id token and the server auth code; signOut() starts sign-out without
        // waiting on the Task it returns.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_server_client_id))
                .requestServerAuthCode(context.getString(R.string.google_server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        googleSignInClient.signOut();

    }

    /**
     * The two ads flags use separate keys, attach_ads and attach_DOWNLOAD_ads, and each reads
     * false until set.
     */
    public static void setAttachAds(Context context, boolean attachAds) {
        SharedPreferenceUtil.putBoolean(context, "attach_ads", attachAds);
    }

    public static boolean getAttachAds(Context context) {
        return SharedPreferenceUtil.getBoolean(context, "attach_ads", false);
    }

    public static void setAttachDownloadAds(Context context, boolean attachAds) {
        SharedPreferenceUtil.putBoolean(context, "attach_DOWNLOAD_ads", attachAds);
    }

    public static boolean getAttachDownloadAds(Context context) {
        return SharedPreferenceUtil.getBoolean(context, "attach_DOWNLOAD_ads", false);
    }

    /**
     * Notice values use three keys and types: the show time is an int defaulting to 0, the
     * tutorial flag a boolean defaulting to false, and the close time a long defaulting to 0.
     */
    public static void setNoticePopupShowTime(Context context, int value) {
        SharedPreferenceUtil.putInt(context, "notice_popup_show_time", value);
    }

    public static int getNoticePopupShowTime(Context context) {
        return SharedPreferenceUtil.getInt(context, "notice_popup_show_time", 0);
    }

    public static void setNoticeTutorialShowTime(Context context, boolean value) {
        SharedPreferenceUtil.putBoolean(context, "notice_tutorial_show_time", value);
    }

    public static boolean getNoticeTutorialShowTime(Context context) {
        return SharedPreferenceUtil.getBoolean(context, "notice_tutorial_show_time", false);
    }

    public static void setNoticePopupCloseTime(Context context, long value) {
        SharedPreferenceUtil.putLong(context, "notice_popup_close_time", value);
    }

    public static long getNoticePopupCloseTime(Context context) {
        return SharedPreferenceUtil.getLong(context, "notice_popup_close_time", 0);
    }

    /*
     * =============================
     * =====   최 근 검 색 어   =====
     * =============================
     */

    public static ArrayList<String> getSearchHistoryList(Context context) {

        // History is kept as one JSON array string under "search_history", newest first as
        // insertSearchHistory writes it.
        String strHistory = SharedPreferenceUtil.getString(context, "search_history", "");
        JSONArray history;
        try {
            // A missing or malformed stored value lands in the catch and yields an empty array, so
            // callers get an empty list, never null.
            history = new JSONArray(strHistory);
        } catch (JSONException e) {
            e.printStackTrace();
            history = new JSONArray();
        }

        ArrayList<String> list = new ArrayList<>();

        // If reading an entry throws, the loop stops and the list keeps only the entries read
        // before it.
        try {
            for (int i = 0; i < history.length(); i++) {
                list.add(history.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static void setSearchHistoryList(Context context, ArrayList<String> list) {
        JSONArray history = new JSONArray();

        // Trims the caller's list in place to its first 10 entries by dropping from the end, so
        // the oldest go and the caller also sees the shorter list.
        while (list.size() > 10) {
            list.remove(list.size() - 1);
        }

        for (String value : list) {
            history.put(value);
        }


        // The whole stored array is replaced on each call.
        SharedPreferenceUtil.putString(context, "search_history", history.toString());
    }

    public static void insertSearchHistory(Context context, String text) {
        // Reads the stored list, removes every entry equal to text, puts text at index 0 and
        // saves, so a repeated search moves to the front instead of appearing twice: [a, b, c]
        // with b inserted becomes [b, a, c].
        ArrayList<String> history = getSearchHistoryList(context);

        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<String> it = history.iterator(); it.hasNext();)
        {
            String value = it.next();

            if (value.equals(text))
                it.remove();	//erase비슷함
        }

        // With 10 entries already stored, adding a new text makes 11, and setSearchHistoryList
        // drops the last, oldest one.
        history.add(0, text);
        setSearchHistoryList(context, history);
    }


    /*
     * =============================
     * =====         POST        =====
     * =============================
     */

    /**
     * 메시지 방의 총 메시지 수와 받은 알림 수 체크.
     */
    public static void getNotificationCheckCount(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        HashMap<String, String> dataMap = new HashMap<>();
        // Posts an empty form map to a fixed endpoint; the listener is set before the task starts.
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/mobile/notification", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    /**
     * 레이아웃 메세지 카운트
     */
    public static void getMessageSetView(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        HashMap<String, String> dataMap = new HashMap<>();
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/mobile/messagecheck", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    /*
     * =============================
     * =====       ETC          =====
     * =============================
     */
    public static void getUpdateCheck(Context context,HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener){
        // Sends three form fields: mode, head and body; head is a Gson JsonObject of device,
        // service and app details serialized to a string, and body is the literal "N/A".
        Map<String,String> dataMap = new HashMap<>(3);

        dataMap.put("mode", "GetConData");

        String deviceId = PanUtil.getDeviceId(context);
        // Unlike getLogin, neither the push token nor the device id is null-checked before it is
        // added to head.
        String pushToken = PanFirebaseGetToken.getToken();
        String service = StaticValue.APP_SERVICE_CODE;
        String loginId = PanUtil.getId(context);
        String os = PanUtil.getOSVersion();
        String model = PanUtil.getPhoneModel();
        String appVersion = PanUtil.getVersionName(context);

        // Loginid is the stored id, an empty string when nobody is logged in; the key names are
        // sent with exactly this capitalization.
        JsonObject head = new JsonObject();
        head.addProperty("deviceToken", pushToken);
        head.addProperty("Deviceid", deviceId);
        head.addProperty("Ostype", "2");
        head.addProperty("Service", service);
        head.addProperty("Mtype", "2");
        head.addProperty("Loginid", loginId);
        head.addProperty("Os", os);
        head.addProperty("Language", "Korean");
        head.addProperty("Model", model);
        head.addProperty("AppVersion", appVersion);

        dataMap.put("head", head.toString());
        dataMap.put("body", "N/A");

        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context,StaticValue.HTTP_URL.CONNECT, dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();

    }

    public static void getCrossPopupCheck(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String,String> dataMap = new HashMap<>(5);

        String deviceId = PanUtil.getDeviceId(context);
        String service = StaticValue.APP_SERVICE_CODE;
        String version = PanUtil.getVersionName(context);

        // The JSON object goes out as the data field and its getCheckSum value as the check field.
        JsonObject data = new JsonObject();
        data.addProperty("Deviceid", deviceId);
        // The cast selects the addProperty(String, String) overload; a bare null would be
        // ambiguous among the String, Number, Boolean and Character overloads.
        data.addProperty("ADID", (String) null);
        data.addProperty("Ostype", "2");
        data.addProperty("Service", service);
        data.addProperty("Mtype", "2");
        data.addProperty("Language", "ko");
        data.addProperty("Country", "kr");
        data.addProperty("AppVersion", version);

        String strData = data.toString();
        // The checksum is taken over the exact string placed in data, so any change to data after
        // this line would leave check out of step with it.
        String strCheckSum = getCheckSum(strData);

        dataMap.put("data", strData);
        dataMap.put("check", strCheckSum);

        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "http://gamehub.example/cross_popup/popup_info.php", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }



    /**
     * Local check only: true when a non-empty id is stored, which setId writes and clearUserInfo
     * removes; no network call is made.
     */
    public static boolean getIsLogin(Context context) {
        String id = getId(context);
        return id != null && !id.equals("");
    }

    /**
     * Same name, but this overload asks the server, posting an empty form to StaticValue's
     * login-check URL instead of reading preferences.
     */
    public static void getIsLogin(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        HashMap<String, String> dataMap = new HashMap<>();
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, StaticValue.HTTP_URL.MOBILE_CHECK_LOGIN, dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void getNormalLogin(Context context, String username, String password, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        // Each login variant fills a fresh map with its credential fields and hands it to
        // getLogin, which adds the device fields and posts to that variant's endpoint.
        Map<String, String> dataMap = new HashMap<>(5);
        dataMap.put("username", username);
        dataMap.put("password", password);
        getLogin(context, "https://consult.example/action/mobile/user/login", dataMap, listener);
    }

    public static void getNaverLogin(Context context, String access_token, String token_type, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String, String> dataMap = new HashMap<>(5);
        dataMap.put("access_token", access_token);
        dataMap.put("token_type", token_type);
        getLogin(context, "https://consult.example/action/mobile/naver/callback", dataMap, listener);
    }

    public static void getKakaoLogin(Context context, String access_token, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String, String> dataMap = new HashMap<>(5);
        dataMap.put("access_token", access_token);
        getLogin(context, "https://consult.example/action/mobile/kakaotalk/callback", dataMap, listener);
    }

    public static void getFacebookLogin(Context context, String access_token, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String, String> dataMap = new HashMap<>(5);
        dataMap.put("access_token", access_token);
        getLogin(context, "https://consult.example/action/mobile/facebook/callback", dataMap, listener);
    }

    public static void getGoogleLogin(Context context, String id_token, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String, String> dataMap = new HashMap<>(5);
        // The Google id token goes under the access_token key, the same key the other social
        // logins use.
        dataMap.put("access_token", id_token);
        getLogin(context, "https://consult.example/google/fetchedmobilecallback", dataMap, listener);
    }



    public static void exitMessageRoom(Context context, UserInfo userInfo, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        // Nothing is sent when userInfo or its guid is null, and then the listener is never
        // called; the guid goes in the "to" field.
        if (userInfo != null && userInfo.getGuid() != null) {
            Map<String, String> dataMap = new HashMap<>(1);
            dataMap.put("to", userInfo.getGuid());
            HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/message/delete", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
            task.setOnHttpPostCommAsyncTaskListener(listener);
            task.execute();
        }
    }

    public static void getMessageUser(Context context, String username, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        HashMap<String, String> dataMap = new HashMap<>();
        // This request is a GET: the username is built into the URL by
        // StaticValue.HTTP_URL.MOBILE_ACTION_GET_USER and the form map stays empty.
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, StaticValue.HTTP_URL.MOBILE_ACTION_GET_USER(username), dataMap, HttpPostCommAsyncTask.RequestMethod.GET);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void getPushInfo(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String, String> dataMap = new HashMap<>(1);
        // Both push calls identify the device only by its ANDROID_ID, not by the stored login id.
        dataMap.put("deviceid", PanUtil.getDeviceId(context));
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/mobile/checkpush", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void updatePushInfo(Context context, int value, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("deviceid", PanUtil.getDeviceId(context));
        // The int value is sent as its decimal string in the onoff field.
        dataMap.put("onoff", String.valueOf(value));
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/mobile/push", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void getSignUp(Context context, String id, String nickname, String eMail, String password, String profileText, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        // All five arguments are put into the map unchanged, with no checks on them here.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("username", id);
        dataMap.put("nickname", nickname);
        dataMap.put("email", eMail);
        dataMap.put("password", password);
        dataMap.put("profile_text", profileText);
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/mobile/user/register", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void updateNickname(Context context, String nickname, UserInfo userInfo, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        // The three profile-edit calls post the full profile to one endpoint: the changed field
        // comes from the argument and the rest from userInfo, which must be non-null. Only
        // updatePassword adds a password field.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("nickname", nickname);
        dataMap.put("email", userInfo.getEmail());
        dataMap.put("language", "ko");
        dataMap.put("username", userInfo.getUsername());
        dataMap.put("profile_text", userInfo.getProfileText());
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/profile/edit", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void updatePassword(Context context, String password, UserInfo userInfo, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("nickname", userInfo.getNickname());
        dataMap.put("email", userInfo.getEmail());
        dataMap.put("language", "ko");
        dataMap.put("username", userInfo.getUsername());
        dataMap.put("password", password);
        dataMap.put("profile_text", userInfo.getProfileText());
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/profile/edit", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void updateProfileText(Context context, String text, UserInfo userInfo, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("nickname", userInfo.getNickname());
        dataMap.put("email", userInfo.getEmail());
        dataMap.put("language", "ko");
        dataMap.put("username", userInfo.getUsername());
        dataMap.put("profile_text", text);
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/profile/edit", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }


    public static void getProfileInfo(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        HashMap<String, String> dataMap = new HashMap<>();
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/mobile/profile", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void getPostInfo(Context context, String postId, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        HashMap<String, String> dataMap = new HashMap<>();
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, StaticValue.HTTP_URL.MOBILE_POST(postId), dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void updateProfilePhoto(Context context, Uri uri, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        HashMap<String, String> dataMap = new HashMap<>();
        // Sent as multipart: the content at uri goes under the field name userphoto, alongside an
        // empty form map.
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/profile/photo/upload", dataMap, uri, "userphoto", HttpPostCommAsyncTask.RequestMethod.MULTIPART);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void updateProfileCover(Context context, Uri uri, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {

        HashMap<String, String> dataMap = new HashMap<>();
        // Same multipart upload as the photo, but to the cover endpoint under the field name
        // coverphoto.
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/profile/cover/upload", dataMap, uri, "coverphoto", HttpPostCommAsyncTask.RequestMethod.MULTIPART);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }


    // 포인트 구매
    public static void chargePoint(Context context, Map<String, String> dataMap, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        // The caller's map is posted as it is; this method adds no fields of its own.
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/points/create", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

    public static void postWithdrawal(Context context, HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener listener) {
        // Posts an empty form and does not touch local data; clearUserInfo is a separate call.
        HashMap<String, String> dataMap = new HashMap<>();
        HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context, "https://consult.example/action/mobile/user/withdrawal", dataMap, HttpPostCommAsyncTask.RequestMethod.POST);
        task.setOnHttpPostCommAsyncTaskListener(listener);
        task.execute();
    }

}
