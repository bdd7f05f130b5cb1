/*
 * Inflates the preference screen from XML, fills the "jump_pkg_lp" list with every launchable app
 * and watches two switches. Turning a switch on sends the user to the system page or picker it
 * needs. The picker's result returns through onActivityResult, which copies the picture into the
 * files directory under a fixed name.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ixdera.NotificationListener;
import com.ixdera.adapter.AppInfo;
import com.obdelia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The "settings" page: the preferences the home screen reads in onStart.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * Request code that ties the picker's result to onActivityResult.
     */
    static final int PICK_BACKGROUND = 1;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ixdera_settings, rootKey);
        // The two arrays run in parallel: entry i shows label i and stores package i, in the label
        // order loadApps gives.
        List<AppInfo> apps = AppGridAdapter.loadApps(requireContext(), null);
        CharSequence[] labels = new CharSequence[apps.size()];
        CharSequence[] packages = new CharSequence[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            labels[i] = apps.get(i).label;
            packages[i] = apps.get(i).packageName;
        }
        ListPreference jumpApp = findPreference("jump_pkg_lp");
        jumpApp.setEntries(labels);
        jumpApp.setEntryValues(packages);
        // Only these two keys are watched; other preferences are saved without passing through
        // onPreferenceChange.
        findPreference("showcontroller").setOnPreferenceChangeListener(this);
        findPreference("cusbackground").setOnPreferenceChangeListener(this);
    }

    /**
     * Turning the music card on asks for the notification-listener grant it needs to see other
     * apps' sessions; turning the custom background on asks for the picture.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only turning a switch on acts. Turning one off just saves false, and an earlier bg.png
        // stays in place.
        if (Boolean.TRUE.equals(newValue)) {
            if ("showcontroller".equals(preference.getKey())
                    && !NotificationListener.isNotificationListenerEnabled(requireContext())) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
            if ("cusbackground".equals(preference.getKey())) {
                // The value is accepted before any picture arrives, so if the pick is cancelled
                // the switch can be on while bg.png is missing.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_BACKGROUND);
            }
        }
        // Returning true always saves the new value, even when the user then declines the grant or
        // the picker.
        return true;
    }

    /** Copies the picked picture to filesDir/bg.png, where the home screen reads it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an unrelated request leaves any earlier bg.png as it was.
        if (requestCode != PICK_BACKGROUND || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Each successful pick overwrites the previous background. The bytes are copied as they
        // are, whatever the picture's format; the name only fixes where it is read.
        File target = new File(requireContext().getFilesDir(), "bg.png");
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; with a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy deletes the partly written file, so no truncated picture is left for
            // the home screen.
            target.delete();
        }
    }
}
