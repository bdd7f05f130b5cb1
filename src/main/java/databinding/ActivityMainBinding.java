/*
 * Holds the views of the main layout, handed in ready-made. The constructor only stores them and
 * checks none of them, so any field is null exactly when the caller passed null.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views of R.layout.activity_main, the launcher home screen.
 */
public final class ActivityMainBinding {

    /**
     * Kept private and read only through getRoot, which returns the outermost view of the layout.
     */
    private final LinearLayout rootView;
    public final FloatingActionButton floatSettings;
    public final ConstraintLayout appCard;
    public final RecyclerView favdrawer;
    public final LinearLayout mainLayout;
    /**
     * A nested binding for the player card; its own fields reach the card's views.
     */
    public final MusicPlayerViewBinding musicPlayer;

    public ActivityMainBinding(LinearLayout rootView, FloatingActionButton floatSettings, ConstraintLayout appCard,
                               RecyclerView favdrawer, LinearLayout mainLayout, MusicPlayerViewBinding musicPlayer) {
        this.rootView = rootView;
        this.floatSettings = floatSettings;
        this.appCard = appCard;
        this.favdrawer = favdrawer;
        this.mainLayout = mainLayout;
        this.musicPlayer = musicPlayer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
