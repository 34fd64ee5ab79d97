/*
 * Stores int and string settings in the private SharedPreferences file FCLibSetting, through a
 * single lazily created instance holding the AppContext context. Each call fetches the preferences
 * by name. Each put writes synchronously with commit and returns whether the write succeeded.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fc.tjlib.base.AppContext;

public class SettingStore {

	private Context context;

	private static SettingStore instance;

	private SettingStore() {
		context = AppContext.getContext();

	}

	public static SettingStore getInstance() {
		if (instance == null) {
			instance = new SettingStore();
		}
		return instance;
	}

	public int getInt(String key, int defValue) {
		SharedPreferences settings = context.getSharedPreferences("FCLibSetting",
				Context.MODE_PRIVATE);
		// Returns defValue when the key is absent; a key stored with another type makes
		// SharedPreferences throw ClassCastException.
		return settings.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		SharedPreferences settings = context.getSharedPreferences("FCLibSetting",
				Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}

	public boolean putInt(String key, int value) {
		SharedPreferences settings = context.getSharedPreferences("FCLibSetting",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(key, value);
		// commit blocks the calling thread until the value is written, unlike apply.
		return editor.commit();
	}

	public boolean putString(String key, String value) {
		SharedPreferences settings = context.getSharedPreferences("FCLibSetting",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(key, value);
		return editor.commit();
	}
}
