/*
 * Receiver-side notification helpers: cancelling posted notifications, handling delivery, open and
 * delete events, choosing a channel and id, and building broadcast intents. The open and delete
 * handlers queue a log task on the Zalvitra instance's executor before sending a package-prefixed
 * broadcast. The open handler may then launch a deep link, a URL or the open activity through
 * openNotificationIntent. cancelNotification only broadcasts
 * "com.zalvitra.action.CANCEL_NOTIFICATION" with a "nid" extra to ZalvitraFirebaseReceiver, while
 * cancelNotificationFromIntent does the actual cancel for an intent carrying "nid". The handle
 * methods catch and log their own exceptions.
 */
package notification.receiver;

import app.tasks.PushClickLogTask;
import app.tasks.PushDisplayLogTask;
import app.tasks.PushDeliveryLogTask;
import app.messaging.action.link.DeepLink;
import sdk.internal.core.config.RuntimeConfigProvider;
import app.sdk.core.system.IntentUtils;
import app.messaging.net.MessageType;
import app.messaging.net.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.ZalvitraFirebaseReceiver;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

public class NotificationUtils {

    public static final String TAG = LoggerUtils.makeTag(NotificationUtils.class);

    public static void cancelNotificationFromIntent(Context context, Intent intent) {
        try {
            // Nothing is cancelled without "nid". The cancel uses the fixed tag
            // "push_notification_tag", and NotificationManager removes only a notification posted
            // with that same tag and id.
            if (intent.hasExtra("nid")) {
                int notificationId = intent.getIntExtra("nid", -1);
                LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_HANDLE_CANCEL_NOTIFICATION_ACTION, String.valueOf(notificationId)));
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel("push_notification_tag", notificationId);
            }
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_HANDLE_CANCEL_NOTIFICATION_ACTION_EXCEPTION), e);
        }
    }

    public static void handleNotificationReceived(Context context, Intent intent) {
        try {
            // Delivery logging needs only the extras; a null bundle is handled inside
            // logPushDeliveryEvent.
            logPushDeliveryEvent(context, intent.getExtras());
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_RECEIVED_EXCEPTION), e);
        }
    }

    public static void handleNotificationOpened(Context context, Intent intent) {
        try {

            Zalvitra instance = Zalvitra.getInstance();
            // The click log is queued before anything below runs, so a later failure while opening
            // a link does not prevent it.
            instance.executor.execute(new PushClickLogTask(instance, intent));

            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_SEND_NOTIFICATION_OPENED_BROADCAST));
            sendPackageBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());

            RuntimeConfigProvider prefs = new RuntimeConfigProvider(context);
            // Nothing is opened unless deep-link handling is enabled in the runtime config or the
            // open action is enabled. The open action setting also decides whether an intent
            // without links opens through a DeepLink for the whole intent.
            if (prefs.getBoolean(prefs.context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS), false) || prefs.isOpenActionEnabled()) {
                openNotificationIntent(context, intent, prefs.isOpenActionEnabled());
            }
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_OPENED_EXCEPTION), e);
        }
    }

    public static void handleNotificationDeleted(Context context, Intent intent) {
        try {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_DELETED));
            Zalvitra instance = Zalvitra.getInstance();
            // Queues a PushDisplayLogTask with the intent, then sends the deleted broadcast with
            // the intent's extras.
            instance.executor.execute(new PushDisplayLogTask(instance, intent));
            sendPackageBroadcast(context, ".intent.PUSH_NOTIFICATION_DELETED", intent.getExtras());
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_DELETED_EXCEPTION), e);
        }
    }

    /**
     * Tries these in order: a non-blank "deep_link", then a non-blank "url_link", then a DeepLink
     * built from the whole intent when startNewTask is true, then the activity intent from
     * NotificationIntentFactory. This method itself catches no exceptions.
     */
    public static void openNotificationIntent(Context context, Intent intent, boolean startNewTask) {
        // The extras passed on come from the nested "extra" bundle, not the intent's top-level
        // extras; "cid" is copied in, possibly as null.
        Bundle extras = intent.getBundleExtra("extra");
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("cid", intent.getStringExtra("cid"));

        String deepLink = intent.getStringExtra("deep_link");
        String urlLink = intent.getStringExtra("url_link");

        if (!Utils.isBlank(deepLink)) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_NOTIFICATION_OPENED_INTENT_FOUND_DEEP_LINK, deepLink));
            extras.putString("deep_link", deepLink);
            Utils.createDeepLink(deepLink, extras, MessageType.PUSH).execute(context);
        } else if (Utils.isBlank(deepLink) && !Utils.isBlank(urlLink)) {
            extras.putString("url_link", urlLink);
            Utils.createDeepLink(urlLink, extras, MessageType.PUSH).execute(context);
        } else if (startNewTask) {
            // Unlike the link branches, this DeepLink gets the intent itself rather than the
            // assembled extras.
            new DeepLink(true, intent, MessageType.PUSH).execute(context);
        } else {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_NOTIFICATION_OPENED_INTENT));
            Intent notificationOpenedIntent = NotificationIntentFactory.createOpenIntent(context, extras);
            context.startActivity(notificationOpenedIntent);
        }
    }

    public static void logPushDeliveryEvent(Context context, Bundle extras) {
        // Delivery is logged only with a non-blank "cid"; "type" and "push_msg_cnt" are passed as
        // found, possibly null.
        if (extras != null) {
            String cid = extras.getString("cid");
            String campaignType = extras.getString("type");
            String msgCnt = extras.getString("push_msg_cnt");
            if (!Utils.isBlank(cid)) {
                Zalvitra instance = Zalvitra.getInstance();
                instance.executor.execute(new PushDeliveryLogTask(instance, cid, campaignType, msgCnt));
            } else {
                LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_LOG_PUSH_DELIVERY_EVENT_CAMPAIGN_ID_IS_NULL, cid));
            }
        } else {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_LOG_PUSH_DELIVERY_EVENT_EXTRA_IS_NULL));
        }
    }

    /**
     * Returns the requested "pn_cid" channel when usable, otherwise
     * "default_notification_channel". Before Android O the requested id is returned without
     * checks. From O on, it is returned only if that channel already exists, and the default
     * channel is created when first needed. Example: "pn_cid" = "promo" with no such channel on
     * Android O+ returns the default id.
     */
    public static String getNotificationChannelId(Context context, RuntimeConfigProvider preferences, Bundle data) {
        String notificationChannelID = null;
        // A missing bundle and a blank "pn_cid" both count as no request.
        if (data == null || Utils.isBlank(notificationChannelID = data.getString("pn_cid", null))) {
            notificationChannelID = null;
        }

        final String defaultChannelID = "default_notification_channel";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return notificationChannelID != null ? notificationChannelID : defaultChannelID;
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationChannelID != null) {
                if (notificationManager.getNotificationChannel(notificationChannelID) != null) {
                    LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_GET_ON_CREATE_NOTIFICATION_CHANNEL_ID, notificationChannelID));
                    return notificationChannelID;
                } else {
                    LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_GET_ON_CREATE_NOTIFICATION_CHANNEL_ID_IS_NULL, notificationChannelID));
                }
            }

            // Name and description are read from preferences only while the default channel is
            // missing, so later changes to those settings do not reach an existing channel through
            // this method.
            if (notificationManager.getNotificationChannel(defaultChannelID) == null) {
                LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_GET_ON_CREATE_NOTIFICATION_CHANNEL_ID_DEFAULT_NOT_EXIST));
                // "General" and "" are the defaults passed to the preference lookups when the
                // settings are unset.
                CharSequence channelName = preferences.getString(preferences.context.getString(R.string.KEY_VARIABLE_DEFAULT_NOTIFICATION_CHANNEL_NAME), "General");
                String channelDescription = preferences.getString(preferences.context.getString(R.string.KEY_VARIABLE_DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION), "");
                NotificationChannel channel = new NotificationChannel(defaultChannelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(channel);
            }

            return defaultChannelID;
        }
    }

    /**
     * Cancellation is requested by broadcast to ZalvitraFirebaseReceiver, with the id in "nid";
     * failures are only logged.
     */
    public static void cancelNotification(Context context, int notificationId) {
        try {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_CANCEL_NOTIFICATION, String.valueOf(notificationId)));
            Intent intent = new Intent("com.zalvitra.action.CANCEL_NOTIFICATION").setClass(context, ZalvitraFirebaseReceiver.class);
            intent.putExtra("nid", notificationId);
            IntentUtils.sendBroadcast(context, intent);
        } catch (Exception e) {
            LoggerUtils.debug(TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_CANCEL_NOTIFICATION_EXCEPTION), e);
        }
    }


    /**
     * Returns the parsed "n" value. It returns -1 when data is null or "n" is not an integer (a
     * null value also fails parsing), and otherwise a hash of title plus body.
     */
    public static int getNotificationId(Bundle data) {
        int notificationId = -1;
        if (data != null) {
            if (data.containsKey("n")) {
                try {
                    int notificationIdInt = Integer.parseInt(data.getString("n"));
                    LoggerUtils.debug(TAG, "Using notification id provided in the message's extras bundle: " + notificationIdInt);
                    notificationId = notificationIdInt;
                } catch (NumberFormatException e) {
                    LoggerUtils.debug(TAG, "Unable to parse notification id provided in the message's extras bundle. Using default notification id instead: " + notificationId, e);
                }
            } else {
                // Without an explicit id, title and body identify the notification
                String fallbackIdString = data.getString("title", "") + data.getString("body", "");
                // Example: title "Hi" with no body hashes "Hi" to 72*31+105 = 2337. Messages with
                // equal title and body get the same id, and the hash may be negative.
                notificationId = fallbackIdString.hashCode();
                LoggerUtils.debug(TAG, "Message without notification id provided in the extras bundle received. Using a hash of the message: " + notificationId);
            }
        } else {
            LoggerUtils.debug(TAG, "Message without extras bundle received. Using default notification id: ");
        }

        return notificationId;
    }

    public static PendingIntent createReceiverPendingIntent(Context context, String action, Bundle extras) {
        // FLAG_ONE_SHOT lets this pending intent fire once, and the random request code keeps it
        // from replacing other pending intents with the same action.
        Intent actionIntent = new Intent(action).setClass(context, ZalvitraFirebaseReceiver.class);
        if (extras != null) {
            actionIntent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, IntentUtils.random.nextInt(), actionIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * addAction sends its click broadcasts to this class.
     */
    public static Class<?> getReceiverClass() {
        return ZalvitraFirebaseReceiver.class;
    }

    public static void sendPackageBroadcast(Context context, String action, Bundle extras) {
        // The action is appended directly, so callers pass it with a leading dot: package
        // "com.example" and ".intent.PUSH_NOTIFICATION_DELETED" give
        // "com.example.intent.PUSH_NOTIFICATION_DELETED".
        String newAction = context.getPackageName() + action;
        Intent intent = new Intent(newAction);
        if (extras != null) {
            intent.putExtras(extras);
        }

        IntentUtils.sendBroadcast(context, intent);
    }
}
