/*
 * Holds the views of the player card, handed in ready-made. The capitalised field names are kept
 * as they stand.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the music player card (the musicplayerview part of R.layout.activity_main).
 */
public final class MusicPlayerViewBinding {

    /**
     * Public here, unlike the private root of the other bindings; getRoot returns the same object.
     */
    public final LinearLayout root;
    public final ImageView AlbumImage;
    public final Button LastMusic;
    public final TextView MusicArtist;
    public final TextView MusicName;
    public final TextView MusicSessionName;
    public final Button NextMusic;
    public final Button PlayOrPauseMusic;
    public final LinearLayout musicplayerview;
    public final ImageButton SwitchSource;

    /**
     * Stores each argument unchanged and checks none of them, so a null passed in stays null in
     * its field.
     */
    public MusicPlayerViewBinding(LinearLayout root, ImageView AlbumImage, Button LastMusic, TextView MusicArtist,
                                  TextView MusicName, TextView MusicSessionName, Button NextMusic,
                                  Button PlayOrPauseMusic, LinearLayout musicplayerview, ImageButton SwitchSource) {
        this.root = root;
        this.AlbumImage = AlbumImage;
        this.LastMusic = LastMusic;
        this.MusicArtist = MusicArtist;
        this.MusicName = MusicName;
        this.MusicSessionName = MusicSessionName;
        this.NextMusic = NextMusic;
        this.PlayOrPauseMusic = PlayOrPauseMusic;
        this.musicplayerview = musicplayerview;
        this.SwitchSource = SwitchSource;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
