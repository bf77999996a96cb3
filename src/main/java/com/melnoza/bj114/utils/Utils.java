package com.melnoza.bj114.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.melnoza.bj114.app.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Static helpers: saved strings (login token, flags, hospital image URLs), toasts, input checks,
 * app info, dates and dialing.
 */
public class Utils {

    private static final String PREFS = "bj114";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_HOSPITAL_URL = "hospital_url_";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved login token, or "" when logged out. */
    public static String getToken() {
        return getString(KEY_TOKEN);
    }

    public static void saveToken(String token) {
        saveString(KEY_TOKEN, token);
    }

    /** The saved value, or "" when absent. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The image URL last shown for this hospital, or "" when it was never listed. */
    public static String getHospitalUrl(String hospitalName) {
        return getString(KEY_HOSPITAL_URL + hospitalName);
    }

    public static void saveHospitalUrl(String url, String hospitalName) {
        saveString(KEY_HOSPITAL_URL + hospitalName, url);
    }

    public static void showShortText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** An 11-digit mainland mobile number: 1, then 3-9, then 9 digits. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The distribution channel from the manifest meta-data UMENG_CHANNEL, "official" if absent. */
    public static String channel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "official";
    }

    /** "星期一".."星期天" for a yyyy-MM-dd date. */
    public static String getWeekOfDate(String date) {
        return TimeUtils.getWeek(date);
    }

    /** Local midnight of a yyyy-MM-dd date. */
    public static Date stringToDate(String date) {
        return TimeUtils.getChangeStringToDate(date);
    }

    public static void callPhone(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /** The text of an asset file (UTF-8), or "" when it cannot be read. */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
