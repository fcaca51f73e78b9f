package com.elberel.saylan.common.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities so they can all be finished at once.
 */
public class AppManager {

    private static AppManager instance;

    /**
     * Activities stay referenced here until removeActivity is called, so each one must call it in
     * onDestroy.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Intent of the running NotificationService, kept so it can be stopped on logout.
     */
    public Intent intent;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called from an activity's onCreate.
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Called from an activity's onDestroy.
     */
    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the stack does nothing.
        activityStack.remove(activity);
    }

    /**
     * Finishes every activity still open.
     */
    public void finishAllActivity() {
        // A copy is walked, since finish() may lead to removeActivity while looping.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Cleared here because onDestroy, and with it removeActivity, comes later than finish().
        activityStack.clear();
    }

    /**
     * Leaves the app by finishing all activities; services keep running.
     */
    public void AppExit() {
        // Does not stop the NotificationService kept in intent.
        finishAllActivity();
    }
}
