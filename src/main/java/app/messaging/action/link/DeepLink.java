package app.messaging.action.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.messaging.net.MessageType;
import notification.receiver.NotificationIntentFactory;

/**
 * What a tapped message opens: a URI (deep link or web address) in the app that handles it, or,
 * with no URI, the app itself in a new task.
 */
public class DeepLink {

    public final Uri uri;
    public final Bundle extras;
    public final MessageType type;
    public final boolean startNewTask;

    public DeepLink(Uri uri, Bundle extras, MessageType type) {
        this.uri = uri;
        this.extras = extras;
        this.type = type;
        this.startNewTask = false;
    }

    public DeepLink(boolean startNewTask, Intent intent, MessageType type) {
        this.uri = null;
        this.extras = intent.getExtras();
        this.type = type;
        this.startNewTask = startNewTask;
    }

    public void execute(Context context) {
        Intent intent;
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                intent.putExtras(extras);
            }
        } else {
            intent = NotificationIntentFactory.createOpenIntent(context, extras != null ? extras : new Bundle());
            if (startNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        context.startActivity(intent);
    }
}
