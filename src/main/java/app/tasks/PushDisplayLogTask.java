/*
 * Reads the campaign id, type and push count from a notification intent, using keys from string
 * resources, and posts them as a single-button "PD" event to the /appcampaign endpoint. It stops
 * with a warning when not authenticated, does nothing when any of the three extras is missing, and
 * logs an info line when the id is blank. Exceptions are caught and logged.
 */
package app.tasks;

import android.content.Intent;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.EventPayload;
import app.messaging.model.MessageButton;

/**
 * Records a dismissed push notification as a "PD" event. Unlike the click task, it leaves the stored
 * campaign list untouched.
 */
public class PushDisplayLogTask implements Runnable {
    public final Intent intent;
    public final Zalvitra zalvitra;

    public PushDisplayLogTask(Zalvitra zalvitra, Intent intent) {
        this.zalvitra = zalvitra;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            if (!Zalvitra.getInstance().authenticated) {
                LoggerUtils.warn(Zalvitra.logTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }
            String campaignIdKey = zalvitra.context.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
            String campaignTypeKey = zalvitra.context.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
            String pushCountKey = zalvitra.context.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);

            // The stored user id is used when present, otherwise getOrCreateUuid(); memberId is
            // passed on as read, even when null.
            String userId = zalvitra.preferences.getString("preference_user_id", null);
            String memberId = zalvitra.preferences.getString("preference_member_id", null);
            if (Utils.isEmpty(userId)) {
                userId = zalvitra.getOrCreateUuid();
            }
            // Each key must be present; a missing one ends the task with no log at all, unlike a
            // blank id below.
            if (intent.hasExtra(campaignIdKey) && intent.hasExtra(campaignTypeKey) && intent.hasExtra(pushCountKey)) {
                String campaignId = intent.getStringExtra(campaignIdKey);
                String campaignType = intent.getStringExtra(campaignTypeKey);
                String pushCount = intent.getStringExtra(pushCountKey);

                if (!Utils.isBlank(campaignId)) {
                    // Type and count are not checked and may be null or empty here; only the id
                    // was tested.
                    MessageButton button = new MessageButton(campaignId, campaignType, pushCount);

                    List<MessageButton> messageButtonList = new ArrayList<>();
                    messageButtonList.add(button);

                    // Same call shape as the click task, differing only in the "PD" code; the uuid
                    // argument comes from a second getOrCreateUuid() call, separate from the
                    // userId fallback.
                    EventPayload payload = Utils.createMessageWithButtons(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, "PD", memberId, true, messageButtonList);
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(payload));
                    zalvitra.apiClient.post(Zalvitra.getInstance().campaignBaseUrl + "/appcampaign", jsonObject);
                } else {
                    LoggerUtils.info(Zalvitra.logTag, "Not Found campaign Id with this notification");
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.logTag, "Error logging push notification", e);
        }
    }
}
