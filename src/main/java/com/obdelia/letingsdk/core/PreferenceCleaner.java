/*
 * Empties the SDK's "obdeliaData" shared-preferences file in two stages. First it clears the file
 * through an editor, commits, and checks the result by reading every entry back. If that check
 * fails, it deletes the backing XML file from the app's shared_prefs directory.
 * logPreferencesState is a separate diagnostic that logs the entry count, any leftover entries and
 * whether the file exists; every method is static and no state is kept.
 */
package com.obdelia.letingsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.Map;

/**
 * SharedPreferences清空工具类
 */
public class PreferenceCleaner {

    /**
     * Tag for every log message in this class.
     */
    private static final String TAG = "PreferenceManager";

    /**
     * 清空SharedPreferences中的所有数据
     * @param context 上下文对象
     * @return 是否清空成功
     */
    public static boolean clearPreferences(Context context) {
        // Clears the same "obdeliaData" file that SdkPreferences uses. Any exception, including one
        // from a null context, gives false.
        try {
            // 获取SharedPreferences实例
            SharedPreferences prefs = context.getSharedPreferences("obdeliaData", Context.MODE_PRIVATE);

            // 获取编辑器并清空所有数据
            SharedPreferences.Editor editor = prefs.edit();
            // commit, unlike apply, writes synchronously and returns whether it succeeded, which
            // the check that follows relies on.
            editor.clear();

            // 提交更改
            boolean success = editor.commit();

            // 验证是否清空成功
            if (success && isPreferencesEmpty(prefs)) {
                return true;
            }
            // Reached when the commit fails or entries remain after it; deleting the backing file
            // is the fallback.
            Log.w(TAG, "Clear failed, trying to delete file");
            return deletePreferencesFile(context);

        } catch (Exception e) {
            Log.e(TAG, "Error clearing preferences", e);
            return false;
        }
    }

    /**
     * 检查SharedPreferences是否为空
     */
    private static boolean isPreferencesEmpty(SharedPreferences prefs) {
        Map<String, ?> allEntries = prefs.getAll();
        return allEntries.isEmpty();
    }

    /**
     * 直接删除SharedPreferences文件
     */
    private static boolean deletePreferencesFile(Context context) {
        try {
            // 构建文件路径：/data/data/package_name/shared_prefs/obdeliaData.xml
            File prefDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            // The path is built from the app data directory and the file name with the .xml suffix
            // that Android gives preference files.
            File prefFile = new File(prefDir, "obdeliaData.xml");

            // A file that does not exist counts as already cleared, so true is returned.
            if (prefFile.exists()) {
                boolean deleted = prefFile.delete();
                Log.d(TAG, "File deletion result: " + deleted);
                return deleted;
            }
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error deleting preferences file", e);
            return false;
        }
    }

    /**
     * 验证清空结果
     */
    public static void logPreferencesState(Context context) {
        // Reads the same file name and needs a non-null context; unlike clearPreferences, this
        // method does not catch exceptions.
        SharedPreferences prefs = context.getSharedPreferences("obdeliaData", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = prefs.getAll();

        Log.d(TAG, "=== Preferences Verification ===");
        Log.d(TAG, "Total entries: " + allEntries.size());

        if (allEntries.isEmpty()) {
            Log.d(TAG, "Preferences cleared successfully");
        } else {
            Log.w(TAG, "Preferences not fully cleared:");
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                Log.w(TAG, " - " + entry.getKey() + ": " + entry.getValue());
            }
        }

        // 检查文件是否存在
        File prefDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File prefFile = new File(prefDir, "obdeliaData.xml");
        Log.d(TAG, "Preferences file exists: " + prefFile.exists());
    }
}
