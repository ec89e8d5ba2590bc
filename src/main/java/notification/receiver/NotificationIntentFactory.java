package notification.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the intents that open the app from a notification.
 */
public class NotificationIntentFactory {

    // The app's launch activity with the notification's extras. A receiver has no task of its own,
    // so the activity starts in a new one.
    public static Intent createOpenIntent(Context context, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
