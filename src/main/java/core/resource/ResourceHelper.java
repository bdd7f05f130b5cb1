/*
 * Gives static access to colours, dimensions and strings through App.context.
 */
package core.resource;

import androidx.core.content.ContextCompat;

import com.obdelia.App;

/**
 * Resource values read through the application context, for code that holds no Context of its
 * own. App.onCreate must have run.
 */
public class ResourceHelper {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(App.context, colorRes);
    }

    /**
     * Returns the unrounded pixel value as a float, while getDimensionPixelSize rounds to an int
     * and turns any non-zero size into at least 1 pixel.
     */
    public static float getDimension(int dimenRes) {
        return App.context.getResources().getDimension(dimenRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return App.context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static String getString(int stringRes) {
        return App.context.getString(stringRes);
    }
}
