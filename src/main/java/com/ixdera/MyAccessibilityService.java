/*
 * Turns Integer codes posted on the default EventBus into system-wide actions: 1 is back, 2 is
 * home and 3 is recents. Registration happens in onCreate. Accessibility events and interrupts are
 * received but ignored.
 */
package com.ixdera;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyAccessibilityService extends AccessibilityService {

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Subscribe
    public void onReceive(Integer action) {
        // Codes other than 1, 2 and 3 match no case and do nothing.
        switch (action) {
            case 1 :
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 2 :
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 3 :
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
        }
    }
}
