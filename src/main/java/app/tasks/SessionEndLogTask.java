/*
 * When authenticated, posts an "ASE" event with the flag false to the /appcampaign endpoint,
 * carrying the device id, a UUID, the stored user id or getOrCreateUuid() without one, and the
 * member id. Otherwise it only logs a warning. Unlike the terminate task, it leaves the stored
 * session flag alone.
 */
package app.tasks;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.EventPayload;

public class SessionEndLogTask implements Runnable {
    public final Zalvitra zalvitra;

    public SessionEndLogTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            if(Zalvitra.getInstance().authenticated) {
                String userId = zalvitra.preferences.getString("preference_user_id", null);
                String memberId = zalvitra.preferences.getString("preference_member_id", null);
                if (Utils.isEmpty(userId))
                    userId = zalvitra.getOrCreateUuid();

                // SessionTerminateLogTask sends the same "ASE" code with identical arguments
                // except that it passes true where this passes false.
                EventPayload payload = Utils.createSimpleMessage(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, memberId, "ASE", false);
                JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));
                zalvitra.apiClient.post(Zalvitra.getInstance().campaignBaseUrl + "/appcampaign", jsonObject);
            } else {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error logging call logSessionEnded", e);
        }
    }
}
