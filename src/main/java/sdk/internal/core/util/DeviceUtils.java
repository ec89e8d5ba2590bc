/*
 * Gives the model name that the system reports in Build.MODEL.
 */
package sdk.internal.core.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }
}
