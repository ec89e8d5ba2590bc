/*
 * Looks up the device's advertising ID through Google Play services, using the application context
 * from the holder, and passes it to the Zalvitra singleton. getAdvertisingIdInfo blocks and throws
 * IllegalStateException when called on the main thread, so run() belongs on a worker thread. Each
 * of the four caught failures is printed and logged under ContextHolder.TAG, and no ID is stored.
 * Any other runtime exception leaves run().
 */
package app.messaging.net;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zalvitra.message.Zalvitra;

import java.io.IOException;

public class AdIdTask implements Runnable {

    public final ContextHolder holder;

    public AdIdTask(ContextHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            // The application context is used so that the lookup does not hold on to an activity
            // passed into the holder.
            String identifier = AdvertisingIdClient.getAdvertisingIdInfo(holder.context.getApplicationContext()).getId();
            Zalvitra.getInstance().setAdvertisingId(identifier);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(ContextHolder.TAG,  "IllegalStateException");
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Log.e(ContextHolder.TAG,  "GooglePlayServicesRepairableException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(ContextHolder.TAG,  "IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Log.e(ContextHolder.TAG,  "GooglePlayServicesNotAvailableException");
        }
    }
}
