/*
 * A process-wide list of activities, kept in the order they were added, with every public method
 * synchronized on the single instance. Finished or destroyed entries are pruned before each
 * lookup, so currentActivity returns the newest live one and falls back to defaultActivity only
 * when the list is empty.
 */
package com.xd.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the SDK's own activities. The current activity is the newest one still alive, or else
 * the game's activity set as default at init.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Static and kept apart from the list, so it is never pruned; it is null if setDefaultActivity
     * was not called.
     */
    private static Activity defaultActivity;

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public static void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized Activity currentActivity() {
        prune();
        return activities.isEmpty() ? defaultActivity : activities.get(activities.size() - 1);
    }

    public synchronized Activity fetchActivity(Class<?> cls) {
        prune();
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Matches the exact class, so a subclass of cls is not found. Searching from the end
            // returns the newest match.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Finishes every tracked activity of this class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.getClass() == cls) {
                activity.finish();
                it.remove();
            }
        }
    }

    private void prune() {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
