/*
 * Static helpers with no shared state besides the log tag; the two hex helpers delegate to
 * BluetoothGattFragment.
 */
package cn.selbelor.carebed.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.selbelor.carebed.fragment.BluetoothGattFragment;

import java.util.Locale;

public class MyUtils {
    private static final String TAG = "carebed";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null, so Log never gets null; every
        // message goes out at error level under one tag.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /** "12.5" gives "12.50"; an empty value gives "0.00", a non-numeric one is returned as is. */
    public static String get2Point(String value) {
        if (TextUtils.isEmpty(value)) return "0.00";
        try {
            return get2Point(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String get2Point(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the device language: 3 gives
        // 3.00 and 1.456 gives 1.46.
        return String.format(Locale.US, "%.2f", value);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // versionCode is the legacy int code; 0 is returned when the package cannot be found.
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** BluetoothGattFragment.bytesToHexString: upper-case hex of the bytes, 0x00 bytes skipped; null gives "". */
    public static String bytesToHexString(byte[] src) {
        return src == null ? "" : BluetoothGattFragment.bytesToHexString(src);
    }

    /** Hex pairs to characters, as BluetoothGattFragment.hex2Str: "4142" gives "AB". */
    public static String hex2Str(String hex) {
        return BluetoothGattFragment.hex2Str(hex);
    }
}
