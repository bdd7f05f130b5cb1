/*
 * Checks the home screen's app grids. Two apps are installed and one is saved as a favourite; the
 * favourites grid shows only that one, and clicking it starts its launcher activity. The touch
 * assistant's drawer lists every app, opens from its switch button, starts the picked app and then
 * hides itself.
 */
package com.ixdera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.activity.MainActivity;
import com.obdelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import launcher.AppGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppGridTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreShownAndLaunchedAndTheDrawerHoldsEveryApp() {
        Fakes.installApp("com.example.maps");
        Fakes.installApp("com.example.radio");
        // commit() writes synchronously, so MainActivity reads these values during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet(AppGridAdapter.FAVORITE_APPS, Collections.singleton("com.example.maps"))
                .putBoolean("touchassistant", true).commit();
        // The overlay grant is set before the activity is built, so MainActivity sees it when it
        // starts.
        ShadowSettings.setCanDrawOverlays(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.favdrawer);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Items are found by label, and installApp labels each app with its package name.
        Fakes.item(grid, "com.example.maps").performClick();
        // getNextStartedActivity removes the intent it returns, so the later check sees only the
        // drawer's launch.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.maps", launched.getComponent().getPackageName());

        RecyclerView drawer = activity.touchAssistant.appList;
        activity.touchAssistant.switchButton.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        Fakes.item(drawer, "com.example.radio").performClick();
        assertEquals("com.example.radio", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.GONE, drawer.getVisibility());
    }
}
