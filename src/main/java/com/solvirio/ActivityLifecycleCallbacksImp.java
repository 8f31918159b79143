/*
 * Keeps its own stack of live activities by listening to application-wide lifecycle callbacks, and
 * implements the navigation operations over that stack. Each activity is pushed when it is created
 * and removed when it is destroyed, so the last entry is the current screen. The pop and home
 * methods walk the stack from the top and call finish(). They never edit the list themselves, so
 * the indices stay stable while they loop. Creation also turns on a translucent status bar and
 * runs xUtils view injection for every activity.
 */
package com.solvirio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solvirio.view.SwipeExitActivityView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ActivityLifecycleCallbacksImp implements Application.ActivityLifecycleCallbacks, ActivityLifeManager {
    /**
     * Ordered by creation: index 0 is the bottom activity and the last index is the top.
     */
    private List<Activity> activities = new ArrayList<>();
    private Application application;

    public ActivityLifecycleCallbacksImp(Application application) {
        this.application = application;
    }

    /**
     * Sets or clears the translucent-status window flag with a bit mask, and only on KitKat or
     * later, where that flag exists.
     */
    private void setTranslucentStatus(boolean on, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    @Override
    public boolean setSlideLeftExit(Activity activity) {
        // Swipe-to-exit only makes sense when there is an activity beneath to reveal, so nothing
        // is built for the bottom activity and false is returned.
        Activity preActivity = getPreviousActivity();
        if (preActivity != null) {
            new SwipeExitActivityView(activity);
            return true;
        }
        return false;
    }

    @Override
    public void popToActivity(Intent intent) {
        // Finishes every tracked activity from top to bottom. The bottom one starts the intent
        // just before it finishes, so a live context launches it. For example, with [A, B, C], C
        // and B finish, then A starts the intent and finishes. An empty stack does nothing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity ac = activities.get(i);
            if (i == 0) {
                ac.startActivity(intent);
            }
            ac.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        setTranslucentStatus(true, activity);
        x.view().inject(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal happens here rather than in the pop methods, so the stack shrinks only once the
        // system reports the destroy.
        activities.remove(activity);
    }

    @Override
    public Activity getCurrentActivity() {
        if (activities.size() == 0) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    @Override
    public Activity getPreviousActivity() {
        if (activities.size() >= 2) {
            return activities.get(activities.size() - 2);
        }
        return null;
    }

    @Override
    public boolean popToActivity(Class<?> activityClass) {
        // Finishes activities from the top until one whose class exactly equals the target;
        // subclasses do not match. With [A, B, C] and target B, C finishes and true is returned.
        // If nothing matches, the bottom activity starts a new instance of the target, finishes,
        // and false is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity ac = activities.get(i);
            if (ac.getClass().equals(activityClass)) {
                return true;
            }
            if (i == 0) {
                ac.startActivity(new Intent(ac, activityClass));
            }
            ac.finish();
        }
        return false;
    }

    @Override
    public void goHomeActivity() {
        if (activities.size() <= 1) {
            return;
        }
        // The loop stops before index 0, so only the bottom activity survives; with one activity
        // or none there is nothing to do.
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity ac = activities.get(i);

            ac.finish();
        }
    }

    @Override
    public boolean popToActivityIndex(int index) {
        // Finishes the top index activities, and only when at least one would remain. With 4
        // tracked and index 2, positions 3 and 2 finish and true is returned. An index of 0
        // finishes nothing and still returns true.
        if (activities.size() <= index) {
            return false;
        }
        for (int i = 1; i <= index; i++) {
            Activity ac = activities.get(activities.size() - i);
            ac.finish();
        }
        return true;
    }

    @Override
    public void onActivityStarted(Activity arg) {

    }

    @Override
    public void onActivityResumed(Activity arg) {

    }

    @Override
    public void onActivityPaused(Activity arg) {

    }

    @Override
    public void onActivityStopped(Activity arg) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity arg, Bundle bundle) {

    }
}
