/*
 * Holds a Context in a mutable field and defines the log tag that AdIdTask uses.
 */
package app.messaging.net;

import android.content.Context;

import com.zalvitra.message.utils.LoggerUtils;

public class ContextHolder {
    public static final String TAG = LoggerUtils.makeTag(ContextHolder.class);

    public Context context = null;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
