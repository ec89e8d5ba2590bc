package app.messaging.util;

import android.location.Location;
import android.location.LocationManager;

/**
 * Puts the device's last known location into result[0]: GPS first, then the network provider.
 * result[0] stays null when neither knows one or the permission is missing.
 */
public class LocationFetchThread extends Thread {

    public final Location[] result;
    public final LocationManager locationManager;

    public LocationFetchThread(Location[] result, LocationManager locationManager) {
        this.result = result;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        try {
            result[0] = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (result[0] == null) {
                result[0] = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
