/*
 * Caches one SharedPreferences wrapper per file name, created on first request, and offers typed
 * getters and putters. Null or blank names all map to one default file, and getDefault and
 * getNamed open files with MODE_PRIVATE. Each put and clear opens a new editor. It applies
 * asynchronously by default, or commits synchronously when isCommit is true; the commit result is
 * discarded in both cases.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fc.tjlib.base.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A helper for {@link SharedPreferences}.
 */
@SuppressLint("ApplySharedPref")
public final class SpHelper {

    /**
     * Keyed by the normalized file name. Entries are never removed, so a helper lives as long as
     * the process.
     */
    private static final Map<String, SpHelper> instances = new ConcurrentHashMap<>();
    private SharedPreferences preferences;

    private SpHelper(String spName, int mode) {
        preferences = AppContext.getContext().getSharedPreferences(spName, mode);
    }

    /**
     * 获取默认的实例
     */
    public static SpHelper getDefault() {
        return getNamed("setting");
    }

    /**
     * 创建/获取一个命名空间的SpHelper
     */
    public static SpHelper getNamed(String spName) {
        return getOrCreate(spName, Context.MODE_PRIVATE);
    }

    /**
     * The mode matters only when an instance is first created. A later call with the same name but
     * another mode gets the existing instance.
     */
    public static SpHelper getOrCreate(String spName, int mode) {
        if (isBlank(spName)) {
            spName = "SDDefaltSP";
        }
        // The lock-free read serves names already cached. The second read under the lock stops two
        // threads from both creating a helper for the same name.
        SpHelper spHelper = instances.get(spName);
        if (spHelper == null) {
            synchronized (SpHelper.class) {
                spHelper = instances.get(spName);
                if (spHelper == null) {
                    spHelper = new SpHelper(spName, mode);
                    instances.put(spName, spHelper);
                }
            }
        }
        return spHelper;
    }

    /**
     * Null, empty and whitespace-only names count as blank; for example "  " maps to the default
     * file.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The one-argument form clears asynchronously with apply.
     */
    public void clear() {
        clear(false);
    }
    public void clear(boolean isCommit) {
        if (isCommit) {
            // Removes every key in this file only, leaving other named files untouched.
            preferences.edit().clear().commit();
        } else {
            preferences.edit().clear().apply();
        }
    }

    /**
     * Getters return the default when the key is absent; a key stored as a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(@NonNull String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The two-argument variants always use apply. Use the isCommit variant with true when the
     * value must be on disk before continuing.
     */
    public void putInt(@NonNull String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(@NonNull String key, int value, boolean isCommit) {
        if (isCommit) {
            // commit blocks until the value is written, but its success flag is not returned to
            // the caller.
            preferences.edit().putInt(key, value).commit();
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public void putLong( @NonNull String key, long value) {
        putLong(key, value, false);
    }

    public void putLong( @NonNull String key, long value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putLong(key, value).commit();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void putString(@NonNull String key, String value) {
        putString(key, value, false);
    }

    public void putString(@NonNull String key, String value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public void putBoolean(@NonNull String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(@NonNull String key, boolean value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
