/*
 * Opens the dialer with the number filled in through ACTION_DIAL, which does not place the call
 * itself, and reads the installed version name, giving an empty string when the package is not
 * found.
 */
package cn.selbelor.carebed.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AtyUtils {

    public static void callPhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
