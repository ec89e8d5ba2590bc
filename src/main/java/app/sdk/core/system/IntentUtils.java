package app.sdk.core.system;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class IntentUtils {

    // Request codes that keep PendingIntents apart
    public static final Random random = new Random();

    // The broadcast is limited to this app's package, so its manifest receivers get it too.
    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
