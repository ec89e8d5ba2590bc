/*
 * When authenticated, posts an "ASS" event to the /appcampaign endpoint with the device id, a
 * UUID, the user id and the member id; otherwise it logs a warning and sends nothing. Any
 * exception, from reading preferences, building the payload or posting it, is caught and logged.
 */
package app.tasks;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.EventPayload;

public class SessionStartLogTask implements Runnable {
    public final Zalvitra zalvitra;

    public SessionStartLogTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            if(Zalvitra.getInstance().authenticated) {
                // With no stored user id, getOrCreateUuid() is sent in its place; memberId is
                // passed on even when null.
                String userId = zalvitra.preferences.getString("preference_user_id", null);
                String memberId = zalvitra.preferences.getString("preference_member_id", null);
                if (Utils.isEmpty(userId))
                    userId = zalvitra.getOrCreateUuid();

                // createSimpleMessage takes memberId before the event code, the reverse of
                // createMessageWithButtons. The flag is false here.
                EventPayload payload = Utils.createSimpleMessage(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, memberId, "ASS", false);
                // The Gson output is reparsed into a JSONObject, the form handed to
                // apiClient.post.
                JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));
                zalvitra.apiClient.post(Zalvitra.getInstance().campaignBaseUrl + "/appcampaign", jsonObject);
            } else {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error logging call logSessionStarted", e);
        }
    }
}
