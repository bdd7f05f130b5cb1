/*
 * Moves the overlay window by changing the x and y of the layout params it was given and pushing
 * each change through the assistant's WindowManager. Down records where the window and finger
 * started, every move applies the finger's offset from that start, and up saves the final
 * position. One drag therefore needs the actions in that order.
 */
package launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

/**
 * The touch assistant's move handle: dragging it moves the overlay, and where it is let go is
 * kept in "ta_x" / "ta_y" for the next time it is shown.
 */
public class MoveTouchListener implements View.OnTouchListener {

    private final TouchAssistant assistant;
    private final WindowManager.LayoutParams params;
    private int startX;
    private int startY;
    private float touchX;
    private float touchY;

    public MoveTouchListener(TouchAssistant assistant, WindowManager.LayoutParams params) {
        this.assistant = assistant;
        this.params = params;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so they do not shift as the window
                // moves under the finger the way view-relative ones would.
                startX = params.x;
                startY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: window at x 100 and finger down at raw x 500, moved to 530, gives x
                // 130; the cast truncates sub-pixel offsets.
                params.x = startX + (int) (event.getRawX() - touchX);
                params.y = startY + (int) (event.getRawY() - touchY);
                assistant.windowManager.updateViewLayout(assistant.floatingView, params);
                return true;
            case MotionEvent.ACTION_UP:
                // Saved as strings. Only ACTION_UP saves, so a drag ended by ACTION_CANCEL moves
                // the window without keeping the spot.
                PreferenceManager.getDefaultSharedPreferences(assistant.context).edit()
                        .putString("ta_x", String.valueOf(params.x))
                        .putString("ta_y", String.valueOf(params.y))
                        .apply();
                return true;
        }
        // Any other action is left unconsumed.
        return false;
    }
}
