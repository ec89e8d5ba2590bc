package app.messaging.util;

import android.content.Context;

public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // The package name without its last part: "com.example" for "com.example.app".
    public static String getPackagePrefix(Context context) {
        String packageName = getPackageName(context);
        int lastDot = packageName.lastIndexOf('.');
        return lastDot < 0 ? packageName : packageName.substring(0, lastDot);
    }
}
