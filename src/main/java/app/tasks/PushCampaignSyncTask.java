/*
 * Reports a batch of push campaigns as one "PO" event to the /appcampaign endpoint, after emptying
 * the stored campaign list in preferences. It runs only when authenticated and falls back to
 * getOrCreateUuid() when no user id is stored. Any failure, including a Gson parse error on the
 * array, is logged instead of thrown.
 */
package app.tasks;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.List;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.EventPayload;
import app.messaging.model.MessageButton;

import sdk.internal.core.config.RuntimeConfigProvider;

public class PushCampaignSyncTask implements Runnable {
    public final JsonArray campaigns;
    public final Zalvitra zalvitra;

    public PushCampaignSyncTask(Zalvitra zalvitra,
                                JsonArray campaigns) {
        this.zalvitra = zalvitra;
        this.campaigns = campaigns;
    }

    @Override
    public void run() {
        try {
            if (!Zalvitra.getInstance().authenticated) {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }
            String userId = zalvitra.preferences.getString("preference_user_id", null);
            String memberId = zalvitra.preferences.getString("preference_member_id", null);
            if (Utils.isEmpty(userId))
                userId = zalvitra.getOrCreateUuid();

            // Gson maps each element of the JsonArray to a MessageButton; the anonymous TypeToken
            // subclass keeps the generic List type available at runtime.
            List<MessageButton> messageButtonList = new Gson().fromJson(campaigns, new TypeToken<List<MessageButton>>() {
            }.getType());
            SharedPreferences.Editor editor = zalvitra.preferences.edit();
            // The stored list is emptied before the post, so it stays cleared even if the request
            // fails; an empty string is the form the delivery task reads as no list.
            RuntimeConfigProvider.putValue(editor, "preference_push_campaign_list", "");
            editor.apply();

            // The whole batch goes out as buttons of one payload, with memberId passed as read,
            // null or empty included.
            EventPayload payload = Utils.createMessageWithButtons(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, "PO", memberId, false, messageButtonList);
            JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));
            zalvitra.apiClient.post(Zalvitra.getInstance().campaignBaseUrl + "/appcampaign", jsonObject);
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error logging push notification", e);
        }
    }
}
