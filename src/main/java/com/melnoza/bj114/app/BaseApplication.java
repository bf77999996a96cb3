package com.melnoza.bj114.app;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * The app's Application. It starts xUtils and keeps the list of open screens, so that one screen,
 * every screen, or the whole app can be closed from anywhere.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        // Screens closed through a plain finish() are dropped here, once destroyed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finish(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /**
     * Finishes every registered screen; the process keeps running, so the caller may start a new
     * screen right after.
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Finishes every screen and ends the app's process.
     */
    public void exit() {
        finishAll();
        Process.killProcess(Process.myPid());
    }
}
