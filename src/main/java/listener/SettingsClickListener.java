/*
 * Starts SettingPanelActivity from the MainActivity it was built with. Because the start comes
 * from an Activity, it needs no NEW_TASK flag, unlike the helpers in TouchAssistant and
 * AppGridAdapter.
 */
package listener;

import android.content.Intent;
import android.view.View;

import com.ixdera.activity.MainActivity;
import com.ixdera.activity.SettingPanelActivity;

/**
 * The home screen's settings button: opens the settings panel.
 */
public class SettingsClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, SettingPanelActivity.class));
    }
}
