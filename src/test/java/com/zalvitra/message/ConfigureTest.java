/*
 * Checks configure against the test back end. A reachable back end authenticates the SDK and
 * receives /auth/app and /auth/etc with device and app details, and the config values can be read
 * back from the SDK's settings. A granted last known GPS location reaches the deviceInfo of the LC
 * event. An unreachable back end leaves the SDK unauthenticated, and later events then send
 * nothing.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.gson.JsonObject;

import org.junit.Test;

public class ConfigureTest extends BackendTestBase {

    @Test
    public void configureAuthenticatesAndSendsStartupEvents() throws Exception {
        // The version name and label are changed in place before configure, so the values it reads
        // for /auth/etc are these.
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.versionName = "2.4.1";
        app.getApplicationInfo().nonLocalizedLabel = "Shop";
        ZalvitraConfig config = config();
        config.handlePushDeepLinks = true;
        configure(config);

        assertTrue(sdk.authenticated);
        JsonObject auth = waitFor(r -> r.path.equals("/auth/app"));
        assertEquals("AS", auth.get("appType").getAsString());
        // Compared with Build.MODEL itself, since DeviceUtils reads the model from that field.
        assertEquals(Build.MODEL, auth.getAsJsonObject("deviceInfo").get("deviceModel").getAsString());
        // the ad id task ends in the exception that it catches, and the next task still runs
        JsonObject etc = waitFor(r -> r.path.equals("/auth/etc")).getAsJsonObject("deviceInfo");
        assertEquals(Build.VERSION.SDK_INT, etc.get("apiLevel").getAsInt());
        assertEquals("2.4.1", etc.get("appVersion").getAsString());
        assertEquals("Shop", etc.get("appName").getAsString());
        // configure stores each value under a key taken from the string resources, so the test
        // reads it back with the same keys.
        assertTrue(sdk.settings.getBoolean(app.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS), false));
        assertEquals("test-key", sdk.settings.getString(app.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), null));
    }

    @Test
    public void configureSendsLastKnownLocation() throws Exception {
        // The grants and the GPS fix are set before configure. LocationFetchThread asks the GPS
        // provider first, so this fix is the one it returns.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        configure(config());

        JsonObject deviceInfo = waitForEvent("LC").getAsJsonObject("deviceInfo");
        // A delta of 0 works because 37.5 and 127.25 are exact in binary, so they pass through
        // JSON unchanged.
        assertEquals(37.5, deviceInfo.get("latitude").getAsDouble(), 0);
        assertEquals(127.25, deviceInfo.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void unreachableBackendLeavesSdkUnauthenticated() throws Exception {
        // Stopping the back end first makes the auth request fail.
        backend.stop();
        configure(config());

        assertFalse(sdk.authenticated);
        sdk.setSearchKeyword("shoes");
        // settledPaths waits for the worker and the looper first, so an empty list means the
        // keyword event was never sent, not that it was still on its way.
        assertTrue(settledPaths().isEmpty());
    }
}
