package com.misarel.gsp.android.dc.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners when the app moves to the background (its last started activity stopped) and
 * back to the foreground (an activity started again), from the application's activity callbacks.
 */
public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * The last instance made; get registers it for the application's callbacks.
     */
    private static ApplicationLifeCycle instance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Started activities. Starts at 1: the environment is created while the game's activity is
     * already started, so the first stop after that is a move to the background.
     */
    private int startedActivities = 1;
    private Application application;

    public ApplicationLifeCycle() {
        synchronized (ApplicationLifeCycle.class) {
            instance = this;
        }
    }

    /**
     * The one instance registered for the application's activity callbacks (a new one for another
     * application).
     */
    public static synchronized ApplicationLifeCycle get(Application application) {
        if (instance == null || (instance.application != null && instance.application != application)) {
            new ApplicationLifeCycle();
        }
        if (instance.application == null) {
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
