/*
 * Marks the session as ended in preferences, then, when authenticated, posts an "ASE" event with
 * the flag set to true to the /appcampaign endpoint; otherwise it logs a warning. Exceptions are
 * logged, not thrown.
 */
package app.tasks;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.EventPayload;

import sdk.internal.core.config.RuntimeConfigProvider;

public class SessionTerminateLogTask implements Runnable {
    public final Zalvitra zalvitra;

    public SessionTerminateLogTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            // The session flag is cleared before the auth check, so it is reset even when nothing
            // is sent or the post fails.
            SharedPreferences.Editor editor = zalvitra.preferences.edit();
            RuntimeConfigProvider.putValue(editor, "preference_session", false);
            editor.apply();

            if(Zalvitra.getInstance().authenticated) {
                String userId = zalvitra.preferences.getString("preference_user_id", null);
                String memberId = zalvitra.preferences.getString("preference_member_id", null);
                if (Utils.isEmpty(userId))
                    userId = zalvitra.getOrCreateUuid();

                // Only the last argument differs from the call in SessionEndLogTask, so the true
                // flag is what sets this event apart from a plain session end.
                EventPayload payload = Utils.createSimpleMessage(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, memberId, "ASE", true);
                JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));
                zalvitra.apiClient.post(Zalvitra.getInstance().campaignBaseUrl + "/appcampaign", jsonObject);
            } else {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error logging call logSessionTerminate", e);
        }
    }
}
