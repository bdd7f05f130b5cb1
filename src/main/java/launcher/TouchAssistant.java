/*
 * Holds the overlay's window manager, inflated view, app strip and showing flag as public fields
 * that the button listeners and MoveTouchListener read and change directly. The constructor only
 * inflates the layout. Adding the view to the window, wiring the listeners and setting showing are
 * left to the caller, and remove undoes only what the flag says was done. The static helpers check
 * and request the permission to draw over other apps, which is needed before the view can be
 * added.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.activity.MainActivity;
import com.obdelia.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The floating touch assistant: an overlay of back / home / recents buttons, a move handle and an
 * app drawer. MainActivity sets it up and shows it; the buttons post their action code on the
 * default EventBus, where MyAccessibilityService performs it.
 */
public class TouchAssistant {

    /**
     * Action codes are posted as boxed Integer events, so a subscriber receives the plain number.
     */
    public static final int BACK = 1;
    public static final int HOME = 2;
    public static final int RECENTS = 3;

    public Context context;
    public WindowManager windowManager;
    public View floatingView;
    public RecyclerView appList;
    public ImageButton switchButton;
    /**
     * Must be set to true by whoever adds floatingView, since remove relies on it.
     */
    public boolean showing;

    public TouchAssistant(MainActivity activity) {
        context = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because it becomes the root of its own window, so the layout
        // root's own params are not applied here.
        floatingView = LayoutInflater.from(activity).inflate(R.layout.touch_assistant, null);
    }

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Context context) {
        // The package URI opens this app's own entry instead of the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed because context may be any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Takes the overlay off the screen when it is showing. */
    public void remove() {
        // The flag keeps removeView from being called on a view that is not attached, which
        // WindowManager rejects with an exception.
        if (showing) {
            windowManager.removeView(floatingView);
            showing = false;
        }
    }

    /**
     * Hands a global action to the accessibility service; while that service is not enabled
     * (nothing listens), opens the accessibility settings so the user can enable it.
     */
    public void perform(int action) {
        // The check is by event type only: any registered subscriber for Integer events makes the
        // action be posted.
        if (EventBus.getDefault().hasSubscriberForEvent(Integer.class)) {
            EventBus.getDefault().post(action);
        } else {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
