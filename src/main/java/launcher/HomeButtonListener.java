/*
 * Forwards a tap on the home button to TouchAssistant.perform with the HOME code.
 */
package launcher;

import android.view.View;

/**
 * The touch assistant's home screen button.
 */
public class HomeButtonListener implements View.OnClickListener {

    private final TouchAssistant assistant;

    public HomeButtonListener(TouchAssistant assistant) {
        this.assistant = assistant;
    }

    @Override
    public void onClick(View view) {
        assistant.perform(TouchAssistant.HOME);
    }
}
