package sdk.internal.core.config;

import android.content.Context;
import android.provider.Settings;

/**
 * Gives the device id that the event requests carry: the Android id of this app on this device.
 */
public class DeviceIdProvider {

    public final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
