/*
 * Robolectric tests of the floating touch assistant that MainActivity shows as an overlay. The
 * setup switches the assistant and its back and app buttons on and grants overlay permission. Each
 * test then builds the activity and works its floatingView directly. One test checks that the
 * buttons become back, home and recents global actions through a running accessibility service.
 * Another checks that without the service a tap opens the accessibility settings instead. A third
 * checks that dragging the move handle shifts the overlay and saves its place in the default
 * preferences.
 */
package com.ixdera;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.ixdera.activity.MainActivity;
import com.obdelia.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TouchAssistantTest {

    /**
     * The default preferences belong to this application, so the activity built in each test reads
     * the same values that showAssistant writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void showAssistant() {
        // commit rather than apply makes the writes land before the test body builds MainActivity,
        // which reads these flags when it sets up the overlay.
        prefs.edit().putBoolean("touchassistant", true).putBoolean("show_back", true)
                .putBoolean("show_app", true).commit();
        // Without overlay permission the floating view could not be added as a window, and the
        // tests would have no floatingView to click.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void buttonsActAsBackHomeAndRecents() {
        // The service must be running before the clicks, because the second test shows that
        // without it a click opens the accessibility settings instead.
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        try {
            View overlay = Robolectric.buildActivity(MainActivity.class).setup().get().touchAssistant.floatingView;
            overlay.findViewById(R.id.ta_back).performClick();
            overlay.findViewById(R.id.ta_home).performClick();
            overlay.findViewById(R.id.ta_app).performClick();
            // The shadow records every global action in order, so the list checks both which
            // actions ran and that each click produced exactly one.
            assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS),
                    shadowOf(service).getGlobalActionsPerformed());
        } finally {
            // The service is registered on the process-wide default EventBus. Unregistering it
            // keeps later tests from delivering events to this dead instance.
            EventBus.getDefault().unregister(service);
        }
    }

    @Test
    public void withoutTheAccessibilityServiceAButtonOpensItsSettings() {
        View overlay = Robolectric.buildActivity(MainActivity.class).setup().get().touchAssistant.floatingView;
        overlay.findViewById(R.id.ta_home).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void draggingTheMoveHandleMovesTheOverlayAndKeepsThePlace() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View handle = activity.touchAssistant.floatingView.findViewById(R.id.ta_move);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at (10, 10) and ends at (60, 30), a travel of 50 px right and 20 px
        // down. The asserted 350 and 320 are that travel added to a place of 300, 300.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 30, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 30, 0));
        assertEquals(350, ((WindowManager.LayoutParams) activity.touchAssistant.floatingView.getLayoutParams()).x);
        // The place is saved as strings under ta_x and ta_y, so it is read back with getString.
        assertEquals("350", prefs.getString("ta_x", null));
        assertEquals("320", prefs.getString("ta_y", null));
    }
}
