/*
 * Builds the device state that the launcher tests depend on. It adds apps to Robolectric's package
 * manager with a MAIN/LAUNCHER filter and writes this app's NotificationListener into the secure
 * setting. Through reflection it swaps a binder field for a dynamic proxy that records method
 * names. item() forces a layout so a RecyclerView has child views to search.
 */
package com.ixdera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

/** The device around the launcher: other apps, the user's grants, other apps' media sessions. */
final class Fakes {

    /** Installs an app with a launcher activity, labelled with its package name. */
    static void installApp(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // addActivityIfNotPresent returns the ActivityInfo, so its label can be set in place.
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = packageName;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The app list's item labelled {@code label}, after laying the list out on a 1000 x 1000 screen. */
    static View item(RecyclerView list, String label) {
        // A RecyclerView creates its children only during layout, so without this step
        // getChildCount is zero. Only items that fit in 1000 x 1000 get laid out, so an item
        // further down throws the AssertionError.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.launcher_app_label);
            // contentEquals compares against any CharSequence, so a styled label still matches.
            if (label.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in the list");
    }

    /**
     * Overwrites the whole setting with this one component, which drops any other listener grant.
     */
    static void grantNotificationAccess() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationListener.class).flattenToString());
    }

    /**
     * Replaces the system-side binder in {@code field} of {@code owner} (a session or a controller)
     * with one that writes down the name of each call, as the other end of the binder would see it
     * (callback registrations left out; a session event is written down by its name).
     */
    static void recordBinderCalls(Object owner, String field, List<String> calls) throws Exception {
        // getDeclaredField looks only at the owner's runtime class, so the field must be declared
        // there and not in a superclass.
        Field binder = owner.getClass().getDeclaredField(field);
        binder.setAccessible(true);
        Class<?> type = binder.getType();
        binder.set(owner, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods whose names end in Callback are not recorded.
            if (!method.getName().endsWith("Callback")) {
                // A sendEvent call is recorded with its first argument, e.g. sendEvent("play",
                // ...) becomes "event play".
                calls.add(method.getName().equals("sendEvent") ? "event " + args[0] : method.getName());
            }
            Class<?> returns = method.getReturnType();
            // Returns false for boolean, zero for other primitives, and null for objects and void.
            return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
        }));
    }
}
