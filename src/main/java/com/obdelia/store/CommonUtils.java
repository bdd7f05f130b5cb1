/*
 * Formats play times as text, resolves image uris, and keeps the subscribed-catalog set in step
 * with the user's choices, both locally and on the server.
 */
package com.obdelia.store;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lib.photo.PhotoPicker;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.parser.CatalogParser;
import com.obdelia.module.Category;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers for time text, content uris and the subscribed catalogs.
 */
public class CommonUtils {

    /**
     * Seconds as "mm:ss", e.g. 599 gives "09:59".
     */
    public static String formatDuration(long seconds) {
        // Minutes are not wrapped into hours, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as "mm:ss", e.g. 61000 gives "01:01".
     */
    public static String formatMilliseconds(int ms) {
        // The part below a second is dropped: 61999 gives "01:01".
        return formatDuration(ms / 1000);
    }

    /**
     * The file path behind an image uri; null when there is none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        return PhotoPicker.getPathFromUri(context, uri);
    }

    /**
     * Stores the selected categories as the subscribed catalogs, locally and on the server. An
     * empty list clears them.
     */
    public static void updateSelectedCatalogs(List<Category> categories) {
        Set<String> ids = CatalogParser.getInstance().catalogIds;
        // The set belongs to CatalogParser and is shared, so it is cleared and refilled in place
        // rather than replaced.
        ids.clear();
        for (Category category : categories) {
            // Every category saves its selection, selected or not, so deselections are stored too.
            category.saveSelection();
            if (category.selected) {
                ids.add(category.id);
            }
        }
        ObdeliaSdk.getInstance().subscribeCatalog(TextUtils.join(",", ids));
    }
}
