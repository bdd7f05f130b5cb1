package util;

import android.app.Activity;

/**
 * Settings shared by the launcher's screens.
 */
public class ActivityUtils {

    /**
     * None of the launcher's settings applies to a whole screen: each is read where it is used
     * (columns, card opacity, background, player card, touch assistant), so there is nothing to do
     * here. It does not touch the window decor, so it may run before requestWindowFeature.
     */
    public static void applySettings(Activity activity) {
    }
}
