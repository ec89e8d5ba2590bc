/*
 * Builds notification action buttons from numbered push extras and handles taps on them.
 * addActions walks action numbers from 0, and addAction turns each one into a button whose
 * PendingIntent broadcasts "com.zalvitra.action.PUSH_ACTION_CLICKED" to the receiver class from
 * NotificationUtils. That broadcast carries a copy of all extras plus "push_action_*" keys for the
 * action. handleActionClicked reads those keys back from a tapped intent to decide whether to
 * cancel the notification, send the opened broadcast and which deep link it carries.
 * getActionExtra resolves numbered keys such as "pa_type_*" for both steps.
 */
package notification.receiver;

import app.sdk.core.system.IntentUtils;
import app.messaging.net.Utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

public class NotificationActionUtils {

    public static final String TAG = LoggerUtils.makeTag(NotificationActionUtils.class);

    /**
     * Reads actions by number, stopping at the first number n whose "pa_type_n" value is blank. An
     * exception stops the loop and is only logged, so actions already added stay on the builder.
     */
    public static void addActions(
            Context context, NotificationCompat.Builder builder, Bundle extras) {
        try {
            if(extras == null){
                LoggerUtils.error(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_EXTRA_IS_NULL));
                return;
            }
            int actionNumber = 0;
            // Numbering starts at 0 and must have no gaps: with pa_type_0 and pa_type_1 set but no
            // pa_type_2, two buttons are added, while a pa_type_1 without pa_type_0 adds none.
            while (!Utils.isBlank(getActionExtra(actionNumber, extras, "pa_type_*"))) {
                addAction(context, builder, extras, actionNumber);
                actionNumber++;
            }
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_EXCEPTION), e);
        }
    }

    /**
     * Dispatches on "push_action_type" as stored by addAction. "pa_open" and "pa_uri" cancel the
     * notification, close system dialogs and send the opened broadcast; "pa_none" only cancels;
     * any other value is logged. Exceptions are logged, not thrown.
     */
    public static void handleActionClicked(Context context, Intent intent) {
        try {
            String actionType;
            if(Utils.isBlank(actionType = intent.getStringExtra("push_action_type"))){
                LoggerUtils.error(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_HANDLE_NOTIFICATION_ACTION_CLICKED_ACTION_TYPE_IS_NULL));
                return;
            }

            // A missing "nid" gives -1, which is still passed on to cancelNotification.
            int notificationId = intent.getIntExtra("nid", -1);
            LoggerUtils.debug(Zalvitra.logTag, "call method logPushNotificationActionClicked");

            if (actionType.equals("pa_open") || actionType.equals("pa_uri")) {
                NotificationUtils.cancelNotification(context, notificationId);
                // Asks the system to close open system dialogs such as the notification shade.
                context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                // A deep link is carried only for "pa_uri" with a uri extra, and it is the action's
                // own uri. Otherwise any "deep_link" is removed so the opened broadcast does not
                // carry it.
                if (actionType.equals("pa_uri") && intent.getExtras().containsKey("push_action_uri")) {
                    // addAction always stores "push_action_uri" and "push_action_use_webview",
                    // using "" when the numbered key is missing, so for its intents both checks
                    // pass and "deep_link" may be set to "".
                    intent.putExtra("deep_link", intent.getStringExtra("push_action_uri"));

                    if (intent.getExtras().containsKey("push_action_use_webview")) {
                        intent.putExtra(
                                "push_use_webview",
                                intent.getStringExtra("push_action_use_webview"));
                    }
                } else {
                    intent.removeExtra("deep_link");
                }

                LoggerUtils.debug(NotificationUtils.TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_SEND_NOTIFICATION_OPENED_BROADCAST));
                // sendPackageBroadcast prefixes the action with the package name and sends the
                // intent's extras, including the adjusted "deep_link".
                NotificationUtils.sendPackageBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
            } else if (actionType.equals("pa_none")) {
                // No broadcast is sent for "pa_none"; the tap only dismisses the notification.
                NotificationUtils.cancelNotification(context, notificationId);
            } else {
                LoggerUtils.error(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_HANDLE_NOTIFICATION_ACTION_CLICKED_UNKNOWN_ACTION));
            }
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_HANDLE_NOTIFICATION_ACTION_CLICKED_EXCEPTION), e);
        }
    }

    public static void addAction(Context context, NotificationCompat.Builder builder, Bundle extras, int actionNumber) {
        // Works on a copy so the per-action keys stay out of the caller's extras and out of the
        // other buttons' intents.
        Bundle actionExtras = new Bundle(extras);
        String notificationAction = getActionExtra(actionNumber, extras, "pa_type_*");
        // handleActionClicked reads these keys when the button is tapped; numbered values that are
        // missing are stored as "".
        actionExtras.putInt("push_action_index", actionNumber);
        actionExtras.putString("push_action_type", notificationAction);
        actionExtras.putString("push_action_id", getActionExtra(actionNumber, extras, "pa_id_*"));
        actionExtras.putString("push_action_uri", getActionExtra(actionNumber, extras, "pa_uri_*"));
        actionExtras.putString("push_action_use_webview", getActionExtra(actionNumber, extras, "push_action_use_webview_*"));

        // Every action type gets a button.
        LoggerUtils.verbose(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_ADD_NOTIFICATION_ACTION, notificationAction));
        // The explicit target class means the click broadcast goes only to that receiver.
        Intent actionIntent = new Intent("com.zalvitra.action.PUSH_ACTION_CLICKED").setClass(context, NotificationUtils.getReceiverClass());
        actionIntent.putExtras(actionExtras);

        // A random request code keeps the PendingIntents of different buttons distinct; with
        // FLAG_UPDATE_CURRENT, a matching request code and intent would make a later button
        // overwrite the extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, IntentUtils.random.nextInt(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String actionText = getActionExtra(actionNumber, extras, "pa_txt_*");

        // Icon 0 gives the button no icon; the label comes from "pa_txt_N" and is "" when missing.
        NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(0, actionText, pendingIntent);
        actionBuilder.addExtras(new Bundle(actionExtras));
        builder.addAction(actionBuilder.build());
    }

    // A "*" in the key is replaced by the action number; a missing value yields ""
    public static String getActionExtra(int actionNumber, Bundle extras, String key) {
        String defaultValue = "";
        String value;
        // Example: "pa_uri_*" with action 2 reads "pa_uri_2"; a null result, whether the key is
        // absent or holds null, becomes "".
        if ((value = extras.getString(key.replace("*", String.valueOf(actionNumber)))) == null) {
            value = defaultValue;
        }
        return value;
    }

}
