/*
 * Shows a single centred TextView filled from R.string.ixdera_about, built in code without a
 * layout file.
 */
package launcher;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdelia.R;

/**
 * The "about" page.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.ixdera_about);
        return text;
    }
}
