/*
 * Stores the SDK's local settings and session values in the private "obdeliaData"
 * SharedPreferences file through a lazily created singleton. init must run before use: until then
 * every put method does nothing and every get method returns its default, and clear needs it too
 * because clear does not check for null preferences. Writes go through commit, so each one is
 * written synchronously. Lists are stored as string sets whose entries carry an index prefix,
 * which the reader sorts on and then strips to rebuild the order.
 */
package com.obdelia.letingsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * preferences存储类
 */
public class SdkPreferences {
    private static SdkPreferences instance;

    public static SdkPreferences getInstance() {
        if(instance==null)
            instance = new SdkPreferences();

        return instance;
    }

    /**
     * Calling init again replaces both fields, so later reads and writes use the new context's
     * file.
     */
    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("obdeliaData", Context.MODE_PRIVATE);
    }

    private Context context = null;
    private SharedPreferences preferences = null;

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public void putString2(String key, String value) {
        if (preferences != null)
            preferences.edit().putString(key, value).commit();

    }

    public String getString(String key) {
        // Thanks to the contains check, a missing key gives "" rather than null; a key stored with
        // another type makes SharedPreferences throw ClassCastException.
        return (preferences != null && preferences.contains(key)) ? preferences.getString(key, "") : "";
    }

    public void putLong2(String key, long value) {
        if (preferences != null)
            preferences.edit().putLong(key, value).commit();

    }

    public long getLong(String key) {
        return (preferences != null && preferences.contains(key)) ? preferences.getLong(key, 0) : 0;
    }

    public void putInt2(String key, int value) {
        if (preferences != null)
            preferences.edit().putInt(key, value).commit();

    }

    public int getInt(String key) {
        return (preferences != null && preferences.contains(key)) ? preferences.getInt(key, 0) : 0;
    }

    public int getIntWithDefault(String key, int value) {
        // The caller's default is returned both before init and when the key is absent.
        return (preferences != null && preferences.contains(key)) ? preferences.getInt(key, value) : value;
    }

    // StringList特殊处理(保存顺序)
    public List<String> getStringList(String key) {
        List<String> items = new ArrayList<>();
        if (preferences != null && preferences.contains(key)) {
            Set<String> set = preferences.getStringSet(key, null);
            if (set != null) {
                List<String> list = new ArrayList<>();
                list.addAll(set);
                // Entries sort by plain string order, so {"1b", "0a"} becomes "0a", "1b", and
                // cutting the first character yields ["a", "b"].
                Collections.sort(list);

                for (String str : list) {
                    items.add(str.substring(1, str.length()));
                }
            }
        }
        return items;
    }

    public void putStringList(String key, List<String> values) {
        if (preferences != null) {
            Set<String> set = new HashSet<>();
            int count = 0;
            for (String name : values) {
                // Each value is prefixed with its position, so ["a", "a"] becomes {"0a", "1a"} and
                // both duplicates survive in the set.
                set.add(String.format("%d%s", count++, name));
            }

            // The new set replaces any earlier value under the key, and an empty list stores an
            // empty set; values must not be null.
            preferences.edit().putStringSet(key, set).commit();
        }
    }

    public boolean getBoolean(String key) {
        return (preferences != null && preferences.contains(key)) ? preferences.getBoolean(key, false) : false;
    }

    public void putBoolean2(String key, boolean value) {
        if (preferences != null)
            preferences.edit().putBoolean(key, value).commit();

    }

    /**
     * Keys in the "obdeliaData" file, which PreferenceCleaner clears or deletes as a whole.
     */
    public static String logIdKey = "app_log_id";
    public static String tokenKey = "app_token";
    public static String expireKey = "app_expire";
    public static String hasLaunchedKey = "key_has_launched";
    public static String hasAgreementKey = "key_has_agreement";
    /**
     * Holds the catalog id string saved by ObdeliaSdk.subscribeCatalog.
     */
    public static String preferenceKey = "key_preference";
    /**
     * Holds the comma-joined followed names written by ObdeliaSdk.setAttention.
     */
    public static String attentionKey = "key_attention";
    /**
     * This key and lockScreenKey hold the ints saved by ObdeliaSdk.updateSettings.
     */
    public static String autoPlayKey = "key_auto_play";
    public static String lockScreenKey = "key_lock_screen";
    public static String recFlagKey = "key_rec_flag";
    public static String phoneStateKey = "key_phone_state";
    public static String loginStateKey = "key_login_state";

    public static String searchHistoryKey = "key_search_history";
}
