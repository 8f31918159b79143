/*
 * Declares the navigation operations over the app's stack of open activities: finishing back to a
 * target, going home, and reading the top two entries.
 */
package com.solvirio;

import android.app.Activity;
import android.content.Intent;

/**
 * ActivityManager
 */
public interface ActivityLifeManager {
    public boolean setSlideLeftExit(Activity activity);

    public void popToActivity(Intent intent);

    public void goHomeActivity();

    public boolean popToActivity(Class<?> activityClass);

    public boolean popToActivityIndex(int index);

    Activity getCurrentActivity();

    Activity getPreviousActivity();
}
