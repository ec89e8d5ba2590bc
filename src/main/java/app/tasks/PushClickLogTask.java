/*
 * Handles a tapped push notification. When the intent carries the campaign id, type and push count
 * extras, and the id is not blank, it removes that campaign from the stored list, saves what
 * remains, and posts a "PO" event for that one campaign to the /appcampaign endpoint. The extra
 * keys are read from string resources, so the extras must have been put under those same strings.
 * Nothing is sent when not authenticated or when any extra is absent; a blank id only logs an info
 * line.
 */
package app.tasks;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.messaging.net.Utils;
import app.messaging.model.EventPayload;
import app.messaging.model.MessageButton;

public class PushClickLogTask implements Runnable {
    public final Intent intent;
    public final Zalvitra zalvitra;

    public PushClickLogTask(Zalvitra zalvitra, Intent intent) {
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

            String userId = zalvitra.preferences.getString("preference_user_id", null);
            String memberId = zalvitra.preferences.getString("preference_member_id", null);
            if (Utils.isEmpty(userId)) {
                userId = zalvitra.getOrCreateUuid();
            }
            // All three extras must be present; a missing one ends the task silently, with no log,
            // unlike the blank-id case below.
            if (intent.hasExtra(campaignIdKey) && intent.hasExtra(campaignTypeKey) && intent.hasExtra(pushCountKey)) {
                String campaignId = intent.getStringExtra(campaignIdKey);
                String campaignType = intent.getStringExtra(campaignTypeKey);
                String pushCount = intent.getStringExtra(pushCountKey);

                if (!Utils.isBlank(campaignId)) {
                    // removeCampaign yields the list that is then stored back here; this task
                    // writes it itself through its own editor.
                    JsonArray campaignList = Zalvitra.removeCampaign(zalvitra, campaignId);
                    SharedPreferences.Editor editor = zalvitra.preferences.edit();

                    LoggerUtils.debug(Zalvitra.logTag, "Logging push click to notification. Campaign Id: " + campaignList);

                    // An empty result is saved as "" rather than "[]", the form the delivery task
                    // treats as no stored list.
                    if (campaignList.size() > 0) {
                        editor.putString("preference_push_campaign_list", campaignList.toString());
                    } else {
                        editor.putString("preference_push_campaign_list", "");
                    }
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the post below does not wait on storage.
                    editor.apply();

                    // Type and count are taken as the intent strings and not checked; only the id
                    // was tested for blank.
                    MessageButton button = new MessageButton(campaignId, campaignType, pushCount);

                    List<MessageButton> messageButtonList = new ArrayList<>();
                    messageButtonList.add(button);

                    // The flag is true for the click and dismiss events; the delivery and sync
                    // events pass false.
                    EventPayload payload = Utils.createMessageWithButtons(zalvitra.deviceIdProvider.getDeviceId(), zalvitra.getOrCreateUuid(), userId, "PO", memberId, true, messageButtonList);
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
