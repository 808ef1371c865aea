/*
 * Reads and writes the app's default SharedPreferences. putData stores Integer values as ints and
 * everything else as String.valueOf text, so a null becomes the text null and only keys written as
 * Integer can be read back with getInt; apply writes in the background.
 */
package cn.selbelor.carebed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SpUtils {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String def) {
        return getDefaultSharedPreferences(context).getString(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return getDefaultSharedPreferences(context).getInt(key, def);
    }

    public static void putData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
