/*
 * Reads a JSON array of PickerItem from a named asset file with Gson. getProvince and getVocation
 * each name one file and share load. Any nesting, such as cities within provinces, comes from the
 * structure of PickerItem as Gson fills it.
 */
package com.bigkoo.pickerview.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.model.PickerItem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the option lists of the profile screen's pickers from the app's assets: provinces with
 * their cities and each city's districts, and industries with their sub-industries.
 */
public class PickUtil {
    private static final String PROVINCE_FILE = "pick_province.json";
    private static final String VOCATION_FILE = "pick_vocation.json";

    public static List<PickerItem> getProvince(Context context) {
        return load(context, PROVINCE_FILE);
    }

    public static List<PickerItem> getVocation(Context context) {
        return load(context, VOCATION_FILE);
    }

    /** An unreadable file gives an empty list. */
    private static List<PickerItem> load(Context context, String file) {
        // try-with-resources closes the reader and the asset stream it wraps even when parsing
        // throws.
        try (Reader reader = new InputStreamReader(context.getAssets().open(file), StandardCharsets.UTF_8)) {
            List<PickerItem> items = new Gson().fromJson(reader, new TypeToken<List<PickerItem>>() {}.getType());
            // Gson returns null for an empty file, so callers always receive a list, never null.
            return items != null ? items : new ArrayList<PickerItem>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
