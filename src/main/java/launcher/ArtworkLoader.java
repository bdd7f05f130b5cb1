/*
 * Stores one artwork bitmap per kind as a PNG in the app's files directory and decodes it back by
 * the same kind. MusicController saves it before sending its custom action, so writer and reader
 * must agree on ALBUM or ART.
 */
package launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the mirrored track's artwork from the home screen to MediaPlaybackService through a file
 * (a bitmap is too large for the custom action's bundle). ALBUM is the album art, ART the track art.
 */
public class ArtworkLoader {

    public static final int ALBUM = 0;
    public static final int ART = 1;

    private static File file(Context context, int kind) {
        // Any kind other than ALBUM maps to art.png, and each save overwrites the previous file of
        // that kind.
        return new File(context.getFilesDir(), kind == ALBUM ? "album.png" : "art.png");
    }

    public static boolean save(Context context, int kind, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file(context, kind))) {
            // PNG is lossless, so the quality of 100 has no effect. The result is compress's
            // success flag, and an IOException from opening or closing the stream also yields
            // false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The saved artwork, or null when there is none. */
    public static Bitmap load(Context context, int kind) {
        // decodeFile also returns null when the file exists but cannot be decoded.
        return BitmapFactory.decodeFile(file(context, kind).getPath());
    }
}
