/*
 * Offers typed static reads and writes on the obdeliaData preferences. getValue and putValue pick
 * int or string storage from the runtime type of the default or the value. Other helpers hold the
 * first-start flag and the last chosen catalog id. Every write is committed at once on the calling
 * thread.
 */
package com.obdelia.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdelia.parser.CatalogParser;

/**
 * Static access to the "obdeliaData" preferences, the file SdkPreferences uses, so a value put
 * here reads the same through SdkPreferences (ints stay ints, strings strings).
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "obdeliaData";
    private static final String KEY_FIRST_START = "key_app_first_start";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored int (when def is an Integer) or string, or def when the key is absent.
     */
    public static Object getValue(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        // The type of def decides the read. SharedPreferences throws ClassCastException when the
        // stored value has the other type, for example an int read with a String default.
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        }
        // A null def returns null for a missing key.
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Any non-Integer value is stored as its string form, so a Long 5 is saved as "5" and
        // reading it back with an Integer default throws.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Putting a null string in SharedPreferences removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes to disk before returning; its success result is ignored.
        editor.commit();
    }

    /**
     * True until setAppFirstStart has been called.
     */
    public static boolean isAppFirstStart(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_START, true);
    }

    public static void setAppFirstStart(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_START, false).commit();
    }

    public static String getLastSelectedCatalog(Context context) {
        // Shares the key CatalogParser.CATALOG_ID_KEY with the parser, so both read the same
        // stored value.
        return prefs(context).getString(CatalogParser.CATALOG_ID_KEY, "");
    }

    public static void setLastSelectedCatalog(Context context, String key) {
        prefs(context).edit().putString(CatalogParser.CATALOG_ID_KEY, key).commit();
    }
}
