/*
 * Forwards a tap on the back button to TouchAssistant.perform with the BACK code; the assistant
 * then decides whether to post it or open settings.
 */
package launcher;

import android.view.View;

/**
 * The touch assistant's back button.
 */
public class BackButtonListener implements View.OnClickListener {

    private final TouchAssistant assistant;

    public BackButtonListener(TouchAssistant assistant) {
        this.assistant = assistant;
    }

    @Override
    public void onClick(View view) {
        assistant.perform(TouchAssistant.BACK);
    }
}
