/*
 * Keeps the one Application instance in a static field, sets up the image loader, the file
 * downloader and a receiver for connectivity changes, and tracks activities through lifecycle
 * callbacks. The activity list puts the most recently created or resumed activity at index 0, and
 * an activity leaves the list when it is destroyed. getInstance returns null until onCreate has
 * run, so helpers that reach the Context through it must not run before then.
 */
package com.briberix.manager;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.briberix.util.WiFiBroadcastReceiver;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a Context reachable from anywhere, the image loaders and downloader set up once,
 * and the list of live activities with the one in front first.
 */
public class GlobalContext extends Application {

    private static GlobalContext instance;

    /**
     * Returned as is, so callers share the same list the callbacks change.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static GlobalContext getInstance() {
        return instance;
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FileDownloader.setup(this);
        registerReceiver(new WiFiBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Newest first; a later resume moves an activity back to the front.
                activityList.add(0, activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Removing first keeps each activity in the list once; e.g. [B, A] with A resumed
                // becomes [A, B].
                activityList.remove(activity);
                activityList.add(0, activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
