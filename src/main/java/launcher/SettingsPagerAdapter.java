/*
 * Maps each of the panel's pages to a new fragment by position. ViewPager2 asks only for positions
 * below getItemCount, so the count and the switch must change together.
 */
package launcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixdera.activity.SettingPanelActivity;

/**
 * The settings panel's three pages: add apps, settings, about.
 */
public class SettingsPagerAdapter extends FragmentStateAdapter {

    public SettingsPagerAdapter(SettingPanelActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 2, and any other value, falls through to AboutFragment.
        switch (position) {
            case 0:
                return new AddAppsFragment();
            case 1:
                return new SettingsFragment();
            default:
                return new AboutFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
