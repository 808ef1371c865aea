package cn.selbelor.carebed.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class MyUtils {
    private static final String TAG = "carebed";

    public static void log(String msg) {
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
        return String.format(Locale.US, "%.2f", value);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Upper-case hex of the bytes, skipping 0x00 bytes, as BluetoothGattFragment.bytesToHexString. */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) return sb.toString();
        for (byte b : src) {
            if (b != 0) {
                String temp = Integer.toHexString(0xFF & b);
                if (temp.length() < 2) sb.append(0);
                sb.append(temp.toUpperCase());
            }
        }
        return sb.toString();
    }

    /** Hex pairs to characters: "4142" gives "AB". */
    public static String hex2Str(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
