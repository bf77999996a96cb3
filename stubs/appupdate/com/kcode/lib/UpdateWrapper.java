// Stand-in for the AppUpdate library (com.kcode.lib): UpdateWrapper.
package com.kcode.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kcode.lib.utils.ToastUtils;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Update check. start() GETs the JSON at the url off the main thread:
 * {"versionCode": int, "versionName": "...", "content": "line#line", "url": "download page"}.
 * If versionCode is above the installed one, a dialog titled with versionName lists the content
 * lines; its positive button opens url in a browser. Otherwise a "no update" toast shows when
 * setIsShowToast(true). Failures are silent.
 */
public class UpdateWrapper {
    private final Context context;
    private final int icon;
    private final String url;
    private final boolean showToast;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UpdateWrapper(Builder b) {
        context = b.context;
        icon = b.icon;
        url = b.url;
        showToast = b.showToast;
    }

    public void start() {
        new Thread(() -> {
            try {
                String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
                JSONObject json = new JSONObject(body);
                long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                main.post(() -> show(json, json.optLong("versionCode") > installed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void show(JSONObject json, boolean newer) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!newer) {
            if (showToast) {
                ToastUtils.show(context, "当前已是最新版本");
            }
            return;
        }
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle("发现新版本 " + json.optString("versionName"))
                .setMessage(json.optString("content").replace("#", "\n"))
                .setPositiveButton("立即更新", (d, w) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")))))
                .setNegativeButton("以后再说", null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private int icon;
        private String url;
        private boolean showToast;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setIsShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public UpdateWrapper build() {
            return new UpdateWrapper(this);
        }
    }
}
