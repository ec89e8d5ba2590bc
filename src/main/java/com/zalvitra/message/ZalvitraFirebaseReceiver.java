/*
 * Routes each broadcast by its action to a handler in NotificationUtils or
 * NotificationActionUtils, and ignores any action that matches none of the five constants. An
 * incoming push goes first to the received handler and is then posted by showNotification. The
 * content and delete PendingIntents it builds carry the opened and deleted actions back to this
 * same receiver, so a later tap or swipe re-enters onReceive on another branch.
 */
package com.zalvitra.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zalvitra.message.utils.LoggerUtils;

import notification.receiver.NotificationActionUtils;
import notification.receiver.NotificationUtils;
import notification.style.NotificationStyleFactory;
import sdk.internal.core.config.RuntimeConfigProvider;

/**
 * Takes the push messages that Google's push service delivers and the SDK's own notification
 * actions: opened, dismissed, action button clicked and cancel.
 */
public class ZalvitraFirebaseReceiver extends BroadcastReceiver {

    /**
     * The simple class name, as every LoggerUtils tag is made.
     */
    public static final String TAG = LoggerUtils.makeTag(ZalvitraFirebaseReceiver.class);

    /**
     * Google's push service delivers messages with this action. The other four are the SDK's own
     * and only reach this receiver through the intents it builds.
     */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_PUSH_NOTIFICATION_OPENED = "com.zalvitra.action.PUSH_NOTIFICATION_OPENED";
    public static final String ACTION_PUSH_NOTIFICATION_DELETED = "com.zalvitra.action.PUSH_NOTIFICATION_DELETED";
    public static final String ACTION_CANCEL_NOTIFICATION = "com.zalvitra.action.CANCEL_NOTIFICATION";
    public static final String ACTION_PUSH_ACTION_CLICKED = "com.zalvitra.action.PUSH_ACTION_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // equals is called on the constant, so an intent with a null action passes through every
        // branch and does nothing.
        if (ACTION_RECEIVE.equals(action)) {
            NotificationUtils.handleNotificationReceived(context, intent);
            // An intent without extras gives a null bundle; showNotification then fails inside its
            // try and only logs.
            showNotification(context, intent.getExtras());
        } else if (ACTION_PUSH_NOTIFICATION_OPENED.equals(action)) {
            NotificationUtils.handleNotificationOpened(context, intent);
        } else if (ACTION_PUSH_NOTIFICATION_DELETED.equals(action)) {
            NotificationUtils.handleNotificationDeleted(context, intent);
        } else if (ACTION_CANCEL_NOTIFICATION.equals(action)) {
            NotificationUtils.cancelNotificationFromIntent(context, intent);
        } else if (ACTION_PUSH_ACTION_CLICKED.equals(action)) {
            NotificationActionUtils.handleActionClicked(context, intent);
        }
    }

    /**
     * Posts the push as a notification with tag "push_notification_tag". Its open, delete and
     * action intents come back to this receiver with the push's extras and the id in "nid".
     */
    public static void showNotification(Context context, Bundle extras) {
        try {
            // A fresh RuntimeConfigProvider reads the stored configuration, so the channel can
            // depend on both the push extras and what configure saved.
            String channelId = NotificationUtils.getNotificationChannelId(context, new RuntimeConfigProvider(context), extras);
            int notificationId = NotificationUtils.getNotificationId(extras);
            // This must come before the builder and addActions, because they receive this same
            // bundle and their intents copy what it holds at that moment.
            extras.putInt("nid", notificationId);

            // setAutoCancel dismisses the notification when it is tapped. The small icon is the
            // application's own icon from its ApplicationInfo.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(extras.getString("title"))
                    .setContentText(extras.getString("body"))
                    .setSubText(extras.getString("sub_txt"))
                    .setAutoCancel(true)
                    .setStyle(NotificationStyleFactory.createStyle(context, extras))
                    .setContentIntent(NotificationUtils.createReceiverPendingIntent(context, ACTION_PUSH_NOTIFICATION_OPENED, extras))
                    .setDeleteIntent(NotificationUtils.createReceiverPendingIntent(context, ACTION_PUSH_NOTIFICATION_DELETED, extras));
            // addActions adds to the same builder, so it has to run before build below.
            NotificationActionUtils.addActions(context, builder, extras);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag and id together name the notification: a later push with the same id under this
            // tag replaces it rather than adding a second one.
            notificationManager.notify("push_notification_tag", notificationId, builder.build());
        } catch (Exception e) {
            // Any exception from building or posting is logged here, so a bad push doesn't throw
            // out of onReceive.
            LoggerUtils.error(TAG, "Error showing push notification", e);
        }
    }
}
