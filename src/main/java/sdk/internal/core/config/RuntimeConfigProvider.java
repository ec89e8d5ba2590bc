package sdk.internal.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvitra.message.utils.LoggerUtils;

/**
 * Reads and writes the SDK's one preferences file, rebuild_preference, which also holds the
 * configuration that configure stores.
 */
public class RuntimeConfigProvider {

    public static final String TAG = LoggerUtils.makeTag(RuntimeConfigProvider.class);

    public final Context context;
    public final SharedPreferences preferences;

    public RuntimeConfigProvider(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("rebuild_preference", Context.MODE_PRIVATE);
    }

    // A null value removes the key, so a later read gets its default.
    public static void putValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    public static void putValue(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean isOpenActionEnabled() {
        return preferences.getBoolean("preference_open_action_enabled", false);
    }
}
