/*
 * Drives SettingPanelActivity together with MainActivity. The tests open the panel from the home
 * screen, turn the music card on from the settings tab, toggle a favourite on the add-apps page,
 * move the card with left_music, and choose an orientation. The home screen picks up these
 * preferences only after it goes through pause, stop, restart, start and resume, so the tests run
 * that cycle after each change.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixdera.activity.MainActivity;
import com.ixdera.activity.SettingPanelActivity;
import com.obdelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import launcher.SettingsFragment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Switches pages without animation and idles so the pager adds the fragment. ViewPager2's
     * FragmentStateAdapter tags each fragment "f" plus its item id, which is the position here.
     * The caller picks T, so a wrong type throws ClassCastException at the call site.
     */
    private static <T> T page(SettingPanelActivity panel, int position) {
        panel.binding.viewPager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return (T) panel.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    @Test
    public void tabsAndSwitchesChangeWhatTheHomeScreenShows() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View card = home.get().findViewById(R.id.musicplayerview);
        // The card starts hidden because showcontroller is off.
        assertEquals(View.GONE, card.getVisibility());

        home.get().findViewById(R.id.FloatSettings).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingPanelActivity.class.getName(), opened.getComponent().getClassName());
        SettingPanelActivity panel = Robolectric.buildActivity(SettingPanelActivity.class, opened).setup().get();
        TabLayout tabs = panel.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The settings tab is the second of three, and its label is compared as literal text.
        assertEquals("设置", tabs.getTabAt(1).getText().toString());

        SettingsFragment settings = page(panel, 1);
        SwitchPreferenceCompat showController = settings.findPreference("showcontroller");
        // The switch turns on and, because access has not been granted, also opens the
        // notification-listener settings screen.
        showController.performClick();
        assertTrue(showController.isChecked());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        panel.findViewById(R.id.backbtn).performClick();
        assertTrue(panel.isFinishing());

        // Only after this cycle does the home screen reread showcontroller and show the card.
        home.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void addAppsPageAddsAndRemovesAFavourite() {
        Fakes.installApp("com.example.maps");
        SettingPanelActivity panel = Robolectric.buildActivity(SettingPanelActivity.class).setup().get();
        // Page 0 is created during setup, so its view is already there and is itself the
        // RecyclerView.
        RecyclerView apps = (RecyclerView) panel.getSupportFragmentManager().findFragmentByTag("f0").getView();
        // An alpha of 0.4 marks an app that is not a favourite, and 1 marks a favourite.
        assertEquals(0.4f, Fakes.item(apps, "com.example.maps").getAlpha(), 0f);

        Fakes.item(apps, "com.example.maps").performClick();
        // Advances the main looper by one second so delayed work queued by the click runs before
        // the alpha is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, Fakes.item(apps, "com.example.maps").getAlpha(), 0f);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("favorite_apps", null).contains("com.example.maps"));
        // A new home screen reads the saved set and shows the one favourite.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.favdrawer)).getAdapter().getItemCount());

        Fakes.item(apps, "com.example.maps").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0.4f, Fakes.item(apps, "com.example.maps").getAlpha(), 0f); // dimmed again once removed
        // After removal the set is still stored but empty, so getStringSet returns an empty set
        // rather than the null default.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favorite_apps", null).isEmpty());
    }

    @Test
    public void leftMusicPutsTheCardFirstAndTurningItOffPutsItBack() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout main = home.get().viewHolder.mainLayout;
        View card = home.get().findViewById(R.id.musicplayerview);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("left_music", true).commit();
        home.pause().stop().restart().start().resume();
        // With left_music on, the card is the first child of the main layout; turned off, it
        // returns to index 1.
        assertEquals(card, main.getChildAt(0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("left_music", false).commit();
        home.pause().stop().restart().start().resume();
        assertEquals(card, main.getChildAt(1));
    }

    @Test
    public void orientationChosenInTheSettingsTurnsTheLauncherScreens() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        SettingPanelActivity panel = Robolectric.buildActivity(SettingPanelActivity.class).setup().get();
        SettingsFragment settings = page(panel, 1);
        ListPreference orientation = settings.findPreference("orientation");
        // The value is stored as the string form of the int constant.
        orientation.setValue(String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));

        home.pause().stop().restart().start().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.get().getRequestedOrientation());
        // A panel created after the change applies the same orientation.
        panel = Robolectric.buildActivity(SettingPanelActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, panel.getRequestedOrientation());
    }
}
