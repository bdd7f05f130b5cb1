/*
 * Reads the orientation preference and applies it to the activity passed in, so every screen that
 * calls it during setup follows the same setting.
 */
package util;

import android.app.Activity;

import androidx.preference.PreferenceManager;

/**
 * Settings shared by the launcher's screens.
 */
public class ActivityUtils {

    /**
     * Applies the screen orientation chosen in the settings panel ("orientation", an
     * ActivityInfo.SCREEN_ORIENTATION_* value stored as a string, -1 = follow the device). It does
     * not touch the window decor, so it may run before requestWindowFeature.
     */
    public static void applySettings(Activity activity) {
        // The default "-1" is used only when the key is absent; a stored value that is not an
        // integer makes parseInt throw NumberFormatException.
        int orientation = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("orientation", "-1"));
        activity.setRequestedOrientation(orientation);
    }
}
