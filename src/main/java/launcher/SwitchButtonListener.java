/*
 * Toggles the visibility of the assistant's shared app strip, the same view DrawerAppAdapter hides
 * after a launch.
 */
package launcher;

import android.view.View;

/**
 * The touch assistant's drawer button: shows or folds the app strip.
 */
public class SwitchButtonListener implements View.OnClickListener {

    private final TouchAssistant assistant;

    public SwitchButtonListener(TouchAssistant assistant) {
        this.assistant = assistant;
    }

    @Override
    public void onClick(View view) {
        // Only VISIBLE counts as shown, so an INVISIBLE strip is made visible rather than gone.
        boolean shown = assistant.appList.getVisibility() == View.VISIBLE;
        assistant.appList.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}
