// Stand-in for the AppUpdate library (com.kcode.lib): utils.ToastUtils.
package com.kcode.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
