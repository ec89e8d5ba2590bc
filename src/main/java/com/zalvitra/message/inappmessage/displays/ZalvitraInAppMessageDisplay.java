package com.zalvitra.message.inappmessage.displays;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalvitra.message.Zalvitra;

import app.tasks.SessionEndLogTask;
import app.tasks.SessionStartLogTask;
import app.tasks.SessionTerminateLogTask;

/**
 * The activity lifecycle callbacks that the app registers: they count the app's activities and
 * log a session start when the first one starts, a session end when the last one stops and a
 * session terminate when the last one is destroyed.
 */
public class ZalvitraInAppMessageDisplay implements Application.ActivityLifecycleCallbacks {

    public static final ZalvitraInAppMessageDisplay INSTANCE = new ZalvitraInAppMessageDisplay();

    // The callbacks all run on the main thread.
    public int createdActivities = 0;
    public int startedActivities = 0;

    public static ZalvitraInAppMessageDisplay getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            Zalvitra.getInstance().executor.execute(new SessionStartLogTask(Zalvitra.getInstance()));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            Zalvitra.getInstance().executor.execute(new SessionEndLogTask(Zalvitra.getInstance()));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (--createdActivities == 0) {
            Zalvitra.getInstance().executor.execute(new SessionTerminateLogTask(Zalvitra.getInstance()));
        }
    }
}
