/*
 * Gives EventBus a prebuilt table of subscriber classes and their handler methods, so they can be
 * looked up by class instead of by scanning annotations. A static block fills one map once, when
 * the class loads, through putIndex. getSubscriberInfo then answers each lookup from that map.
 * Each entry gives a method name, event type and thread mode, and these must match the real
 * @Subscribe methods, because the names are resolved against the class.
 */
package com.example.myapp;

import com.dramelia.android.smartcommunity.AuthDeviceQRActivity;
import com.dramelia.android.smartcommunity.common.DoorPasswordEvent;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.ui.AuthCardActivity;
import com.dramelia.android.smartcommunity.ui.AuthHouseActivity;
import com.dramelia.android.smartcommunity.ui.AuthSelectCommunityActivity;
import com.dramelia.android.smartcommunity.ui.ForgetPasswordActivity;
import com.dramelia.android.smartcommunity.ui.HomePageFragment;
import com.dramelia.android.smartcommunity.ui.LoginActivity;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.PersonalCenterFragment;
import com.dramelia.android.smartcommunity.ui.RegisterActivity;
import com.dramelia.android.smartcommunity.ui.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class. Each of the 11 classes is added once, so no entry replaces
     * another.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument tells EventBus to also check the superclasses of this class for
        // subscriber methods.
        putIndex(new SimpleSubscriberInfo(SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessage", GEvent.class, ThreadMode.MAIN),
        }));

        // With no thread mode given, the entry uses POSTING, which delivers on the poster's
        // thread; this matches the plain @Subscribe on this class's onEvent.
        putIndex(new SimpleSubscriberInfo(AuthDeviceQRActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(AuthSelectCommunityActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class),
        }));

        // HomePageFragment has two onEvent overloads that differ only in event type. MAIN_ORDERED
        // queues delivery on the main thread even when the event is posted from it.
        putIndex(new SimpleSubscriberInfo(HomePageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DoorPasswordEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", GEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(RegisterActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(PersonalCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(AuthCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(AuthHouseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(ForgetPasswordActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GEvent.class, ThreadMode.MAIN_ORDERED),
        }));
    }

    /**
     * Map.put replaces any earlier entry for the same class, so listing a class twice would keep
     * only the last one.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for classes not in the table, in which case EventBus by default falls back
        // to finding their methods by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
