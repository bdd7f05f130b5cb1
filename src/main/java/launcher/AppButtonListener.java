/*
 * Forwards a tap on the recents button to TouchAssistant.perform with the RECENTS code, so the
 * listener keeps no state beyond its assistant.
 */
package launcher;

import android.view.View;

/**
 * The touch assistant's recent apps button.
 */
public class AppButtonListener implements View.OnClickListener {

    private final TouchAssistant assistant;

    public AppButtonListener(TouchAssistant assistant) {
        this.assistant = assistant;
    }

    @Override
    public void onClick(View view) {
        assistant.perform(TouchAssistant.RECENTS);
    }
}
