/*
 * Shows a grid of apps in picker mode, with the column count read from the launcher_col
 * preference.
 */
package launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The "add apps" page: every app, a tap adds it to or removes it from the home screen.
 */
public class AddAppsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        // The setting is stored as a string and defaults to "5". Text that is not a number makes
        // parseInt throw NumberFormatException.
        int count = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("launcher_col", "5"));
        list.setLayoutManager(new GridLayoutManager(requireContext(), count));
        // The adapter gets the fragment's context and the PICKER mode constant.
        list.setAdapter(new AppGridAdapter(requireContext(), AppGridAdapter.PICKER));
        return list;
    }
}
